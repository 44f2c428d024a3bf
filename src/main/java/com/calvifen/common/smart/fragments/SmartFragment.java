/*
 * Base platform fragment that takes part in smart status reporting. Its onResume and onPause hand
 * the fragment to SmartFragmentTools, which adds it to or removes it from a SmartActivityBase
 * host, and then do the same for an optional adapter. setSmartReady records readiness and sends
 * each change to the listener through that helper.
 */
package com.calvifen.common.smart.fragments;

import android.app.Fragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/*
 * 	See android.app.Fragment
 * */
public abstract class SmartFragment extends Fragment implements SmartInfoProvider
{
	private boolean isSmartReady = false;
	
	/**
	 * One helper per fragment, so the listener and its delivered-once flag are never shared
	 * between fragments.
	 */
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartFragment() { super(); }
	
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
		if(getActivity() != null)
		{
			smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);
		
			if(getSmartAdapter() != null && getActivity() instanceof SmartActivityBase)
				((SmartActivityBase)getActivity()).removeSmartInfoProvider(getSmartAdapter());
		}
	}
	
	protected void setSmartReady(boolean isReady)
	{
		// The single-argument form never forces a master call.
		setSmartReady(isReady, false);
	}
	
	protected void setSmartReady(boolean isReady, boolean forceMaster)
	{
		if(isSmartReady == isReady)
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		else
		{
			boolean oldValue = isSmartReady;
			// The new value is stored before the event goes out, so every later onResume hands the
			// current state to the helper.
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
