/*
 * Support-library list fragment that joins the smart status scheme. onResume first lets
 * SmartFragmentTools add the fragment to a SmartActivityBase host and replay a ready state that no
 * listener has heard yet. It then adds any adapter from getSmartAdapter, and onPause removes both.
 * Subclasses flip readiness with setSmartReady, and every actual flip becomes a status event
 * through the same helper instance.
 */
package com.calvifen.common.smart.fragments;

import android.support.v4.app.ListFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

@SuppressWarnings({"UnusedDeclaration", "unused"})
/*
 *    You should use this class only if you need to support Android version below 3.0
 *    Otherwise, refer to android.app.ListFragment
 * */ public abstract class SmartListFragmentV4 extends ListFragment implements SmartInfoProvider
{
    private boolean isSmartReady = false;

    // Created with the fragment and never reassigned, so the listener set here survives pause and
    // resume cycles.
    private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();

    protected SmartListFragmentV4() { super(); }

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

    protected void setSmartReady(boolean isReady) { setSmartReady(isReady, false); }

    // forceMaster becomes the event's masterCall value. A false-to-true flip with forceMaster true
    // sends oldValue false, newValue true and masterCall true.
    protected void setSmartReady(boolean isReady, boolean forceMaster)
    {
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

    // The default null keeps the adapter steps in onResume and onPause inactive.
    public SmartBaseAdapter<?> getSmartAdapter() { return null; }
}
