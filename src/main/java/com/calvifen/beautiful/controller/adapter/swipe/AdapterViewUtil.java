package com.calvifen.beautiful.controller.adapter.swipe;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Utility to get position in the specified adapter.
 */
public class AdapterViewUtil {

	/**
	 * Returns the adapter position of the view, without the ListView headers.
	 * 
	 * @param adapterView
	 * @param v
	 * @return the position in the adapter, or -1 if it can't be retrieved
	 */
	public static int getPositionForView(AdapterView<?> adapterView, View v) {
		// Stays -1 when either argument is null or the lookup throws, so callers only need to
		// check for a negative value.
		int pos = -1;
		if (adapterView != null && v != null) {
			try {
				pos = adapterView.getPositionForView(v);
				if (adapterView instanceof ListView) {
					// Subtracting the header count turns a list position into an adapter index; a
					// header row comes out negative, which callers reject.
					pos -= ((ListView) adapterView).getHeaderViewsCount();
				}
			} catch (Exception e) {
				Log.e("AUFBEA", "Erreur while getting the view position in the adapter: " + e.getMessage());
				return -1;
			}
		} else {
			Log.e("AUFBEA", "Error: view or adapter null. Impossible to retrieve position");
		}
		return pos;
	}
}
