/*
 * Platform list fragment extended with smart status reporting. When resumed in a SmartActivityBase
 * it registers itself and an optional adapter as info providers, and it removes both when paused.
 * setSmartReady keeps a private readiness flag and passes each change to an owned
 * SmartFragmentTools. That helper creates the event and calls the listener set through
 * setSmartStatusChangeListener.
 */
package com.calvifen.common.smart.fragments;

import android.app.ListFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

@SuppressWarnings({"UnusedDeclaration", "unused"})
/*
 * 	See android.app.ListFragment
 * */ public abstract class SmartListFragment extends ListFragment implements SmartInfoProvider
{
	private boolean isSmartReady = false;
	
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartListFragment() { super(); }
	
	public void onResume()
	{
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
		
		// With no attached activity nothing is added or removed, which keeps unregistration in
		// step with onResume.
		if(getActivity() != null)
		{
			smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);
			
			if(getSmartAdapter() != null && getActivity() instanceof SmartActivityBase)
				((SmartActivityBase)getActivity()).removeSmartInfoProvider(getSmartAdapter());
		}
	}
	
	// Plain readiness changes are sent with masterCall false.
	protected void setSmartReady(boolean isReady) { setSmartReady(isReady, false); }
	
	protected void setSmartReady(boolean isReady, boolean forceMaster)
	{
		// Example: calling setSmartReady(false) on a new fragment only logs, because the flag
		// already starts false, so no event is sent.
		if(isSmartReady == isReady)
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		else
		{
			boolean oldValue = isSmartReady;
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
