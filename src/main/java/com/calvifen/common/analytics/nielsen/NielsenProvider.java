/*
 * Supplies the URL that NielsenHelper.sendNielsen fetches and checks for success.
 */
package com.calvifen.common.analytics.nielsen;

public interface NielsenProvider {

	String getNielsenUrl();
	
}
