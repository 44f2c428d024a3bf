/*
 * Preference fragment base that reports smart readiness to its host activity. Each resume
 * registers the fragment with a SmartActivityBase, plus an adapter if getSmartAdapter returns one,
 * and each pause takes them off again. The readiness flag changes only through setSmartReady, and
 * the fragment's own SmartFragmentTools passes every change to the listener.
 */
package com.calvifen.common.smart.fragments;

import android.preference.PreferenceFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

@SuppressWarnings({"UnusedDeclaration", "unused"})
/*
 * 	See android.preference.PreferenceFragment
 * */ public abstract class SmartPreferenceFragment extends PreferenceFragment implements SmartInfoProvider
{
	private boolean isSmartReady = false;
	
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartPreferenceFragment() { super(); }
	
	public void onResume()
	{
		// Android requires the superclass lifecycle call, so it runs before any smart
		// registration.
		super.onResume();
		if(getActivity() != null)
		{
			smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);
		
			if(getSmartAdapter() != null && getActivity() instanceof SmartActivityBase)
				((SmartActivityBase)getActivity()).addSmartInfoProvider(getSmartAdapter());
		}
	}
	
	public void onPause()
	{
		super.onPause();
		
		if(getActivity() != null)
		{
			// Passes the current flag, although pausing only unregisters and never notifies.
			smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);
			
			if(getSmartAdapter() != null && getActivity() instanceof SmartActivityBase)
				((SmartActivityBase)getActivity()).removeSmartInfoProvider(getSmartAdapter());
		}
	}
	
	protected void setSmartReady(boolean isReady) { setSmartReady(isReady, false); }
	
	protected void setSmartReady(boolean isReady, boolean forceMaster)
	{
		if(isSmartReady == isReady)
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		else
		{
			boolean oldValue = isSmartReady;
			// The flag is changed before the listener runs, so the event's new value and the
			// stored flag already match when the listener is called.
			isSmartReady = isReady;
			notifySmartStateListener(this, oldValue, isSmartReady, forceMaster);
		}
	}
	
	@Override
	public void notifySmartStateListener(SmartInfoProvider object, boolean oldValue, boolean newValue, boolean masterCall)
	{
		smartFragmentTools.notifySmartStateListener(object, oldValue, newValue, masterCall);
	}
	
	@Override
	public void setSmartStatusChangeListener(SmartStatusChangeListener newListener)
	{
		smartFragmentTools.setSmartStatusChangeListener(newListener);
	}
	
	public SmartBaseAdapter<?> getSmartAdapter() { return null; }
}
