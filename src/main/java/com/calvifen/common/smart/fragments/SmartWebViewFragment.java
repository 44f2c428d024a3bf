/*
 * Web view fragment base that adds smart status reporting. While it is resumed, its lifecycle
 * methods register the fragment, and any adapter offered by getSmartAdapter, as providers on a
 * SmartActivityBase host. Readiness is changed only by setSmartReady, and SmartFragmentTools turns
 * each change into a status event for the listener set on this fragment.
 */
package com.calvifen.common.smart.fragments;

import android.util.Log;
import android.webkit.WebViewFragment;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

@SuppressWarnings({"UnusedDeclaration", "unused"})
/*
 * 	See android.webkit.WebViewFragment
 * */ public abstract class SmartWebViewFragment extends WebViewFragment implements SmartInfoProvider
{
	private boolean isSmartReady = false;
	
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartWebViewFragment() { super(); }
	
	public void onResume()
	{
		super.onResume();
		// Everything below needs an activity, so a detached fragment is neither registered nor
		// notified on resume.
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
	
	protected void setSmartReady(boolean isReady) { setSmartReady(isReady, false); }
	
	protected void setSmartReady(boolean isReady, boolean forceMaster)
	{
		// Example: with the flag false, setSmartReady(true) sends one event, and calling
		// setSmartReady(true) again only logs and returns.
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
		// Without a listener the helper only logs a warning. The change is replayed on a later
		// resume only if the fragment is still ready and no earlier event was delivered.
		smartFragmentTools.notifySmartStateListener(object, oldValue, newValue, masterCall);
	}
	
	@Override
	public void setSmartStatusChangeListener(SmartStatusChangeListener newListener)
	{
		smartFragmentTools.setSmartStatusChangeListener(newListener);
	}
	
	public SmartBaseAdapter<?> getSmartAdapter() { return null; }
}
