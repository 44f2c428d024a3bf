/*
 * Holds one fragment's status listener and turns readiness changes into SmartStatusChangeEvent
 * objects. Fragments call onFragmentResumed and onFragmentPaused from their lifecycle methods to
 * add a provider to, or remove it from, a SmartActivityBase host. They call
 * notifySmartStateListener when readiness flips.
 */
package com.calvifen.common.smart.fragments;

import android.app.Activity;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/*
 * 	Use this class if the parent class can't be SmartFragment / SmartFragmentV4 (Existing code, Unit Testing, ...)
 * */
public class SmartFragmentTools
{
	private SmartStatusChangeListener smartStatusChangeListener;
	
	/**
	 * Turns true only once an event reaches a listener, and nothing here resets it.
	 */
	private boolean notifyComplete = false;
	
	public SmartFragmentTools() {}

	public void onFragmentResumed(Activity activity, SmartInfoProvider provider, boolean isSmartReady)
	{
		if(activity instanceof SmartActivityBase)
		{
			((SmartActivityBase)activity).addSmartInfoProvider(provider);
			// Replays a missed ready state. If setSmartReady(true) ran before any listener was
			// set, only the warning was logged, so the first later resume sends false to true with
			// masterCall false.
			if(!notifyComplete & isSmartReady)
				notifySmartStateListener(provider, false, true, false);
		}
		else
			Log.d(getClass().getSimpleName(), "To avoid bad behaviour, it strongly recommended to use an extension of SmartActivity for the FragmentActivity");		
	}
	
	public void onFragmentPaused(Activity activity, SmartInfoProvider provider, boolean isSmartReady)
	{
		if(activity instanceof SmartActivityBase)
			((SmartActivityBase)activity).removeSmartInfoProvider(provider);
		else
			Log.d(getClass().getSimpleName(), "To avoid bad behaviour, it strongly recommended to use an extension of SmartActivity for the FragmentActivity");
	}
	
	public final void notifySmartStateListener(SmartInfoProvider object, boolean oldValue, boolean newValue, boolean masterCall)
	{
		if(smartStatusChangeListener == null)
			Log.w(getClass().getSimpleName(), "This fragment has no SmartStatusChangeListener. This may cause no call to Smart");
		else
		{
			SmartStatusChangeEvent event = new SmartStatusChangeEvent(object, oldValue, newValue, masterCall);
			event.useTheForce(masterCall);
			smartStatusChangeListener.statusChanged(event);
			// Skipped if statusChanged throws, which leaves a later resume free to replay the
			// event.
			notifyComplete = true;
		}
	}

	public final void setSmartStatusChangeListener(SmartStatusChangeListener listener) { smartStatusChangeListener = listener; }
}
