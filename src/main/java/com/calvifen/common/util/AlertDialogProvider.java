package com.calvifen.common.util;

/**
 * Marks the provider handed to the common screens that may alert the user.
 */
public interface AlertDialogProvider {
}
