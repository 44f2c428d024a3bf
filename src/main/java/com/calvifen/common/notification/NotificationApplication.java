package com.calvifen.common.notification;

/**
 * An application that keeps the push registration id of this install.
 */
public interface NotificationApplication {

    void setRegistrationId(String registrationId);

    String getRegistrationId();
}
