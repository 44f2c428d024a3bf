/*
 * Support-library fragment base that reports smart status to its host. Lifecycle callbacks
 * register and unregister the fragment with a SmartActivityBase, along with an adapter when
 * getSmartAdapter supplies one; any other host only gets a debug log from the helper. Readiness
 * changes made through setSmartReady become events sent by the private SmartFragmentTools. A ready
 * state set before any listener existed is sent again on the next resume.
 */
package com.calvifen.common.smart.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/*
 * 	You should use this class only if you need to support Android version below 3.0
 * 	Otherwise, refer to android.app.Fragment
 * */
public abstract class SmartFragmentV4 extends Fragment implements SmartInfoProvider
{
	private boolean isSmartReady = false;
	
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartFragmentV4() { super(); }
	
	public void onResume()
	{
		super.onResume();
		if(getActivity() != null)
		{
			smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);
			// Repeats the host type test because the helper registers only on a SmartActivityBase,
			// and the cast below would throw on any other activity.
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
		setSmartReady(isReady, false);
	}
	
	protected void setSmartReady(boolean isReady, boolean forceMaster)
	{
		// Unchanged values stop here, so repeated calls send no duplicate events.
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
