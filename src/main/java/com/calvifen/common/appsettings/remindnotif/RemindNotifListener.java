/*
 * Lets the app handle a sent reminder and style its notification.
 */
package com.calvifen.common.appsettings.remindnotif;

public interface RemindNotifListener {

	void onRemindNotifSend(RemindNotif remindNotif);
	
	int getSmallIconRes();
	
	int getColor();
	
	Class getClassRemindNotif();
}
