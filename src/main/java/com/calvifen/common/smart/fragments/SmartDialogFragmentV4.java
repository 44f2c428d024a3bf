/*
 * Support-library twin of the platform smart dialog fragment, for hosts that use
 * android.support.v4. Resume registers the fragment, then any adapter from getSmartAdapter, with a
 * SmartActivityBase host, and pause unregisters them in the same order. Readiness lives in one
 * private flag that only setSmartReady changes. Each change goes through the owned
 * SmartFragmentTools, so the listener receives a SmartStatusChangeEvent.
 */
package com.calvifen.common.smart.fragments;

import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

@SuppressWarnings({"UnusedDeclaration", "unused"})
/*
 * 	You should use this class only if you need to support Android version below 3.0
 * 	Otherwise, refer to android.app.DialogFragment
 * */ public abstract class SmartDialogFragmentV4 extends DialogFragment implements SmartInfoProvider {
    private boolean isSmartReady = false;
    private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();

    protected SmartDialogFragmentV4() {
        super();
    }

    public void onResume() {
        super.onResume();
        // A detached fragment skips all registration here, and onPause makes the same check, so
        // adding and removing stay paired.
        if (getActivity() != null) {
            smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);

            if (getSmartAdapter() != null && getActivity() instanceof SmartActivityBase)
                ((SmartActivityBase) getActivity()).addSmartInfoProvider(getSmartAdapter());
        }
    }

    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);

            if (getSmartAdapter() != null && getActivity() instanceof SmartActivityBase)
                ((SmartActivityBase) getActivity()).removeSmartInfoProvider(getSmartAdapter());
        }
    }

    protected void setSmartReady(boolean isReady) {
        setSmartReady(isReady, false);
    }

    // Example: with the flag false, setSmartReady(true, true) stores true and sends an event from
    // false to true with masterCall true. A second identical call only logs.
    protected void setSmartReady(boolean isReady, boolean forceMaster) {
        if (isSmartReady == isReady)
            Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
        else {
            boolean oldValue = isSmartReady;
            isSmartReady = isReady;
            notifySmartStateListener(this, oldValue, isSmartReady, forceMaster);
        }
    }

    @Override
    public void notifySmartStateListener(SmartInfoProvider object, boolean oldValue, boolean newValue, boolean masterCall) {
        smartFragmentTools.notifySmartStateListener(object, oldValue, newValue, masterCall);
    }

    @Override
    public void setSmartStatusChangeListener(SmartStatusChangeListener newListener) {
        smartFragmentTools.setSmartStatusChangeListener(newListener);
    }

    // Returning null means only the fragment itself is registered. Subclasses override this to
    // expose an adapter as a second provider.
    public SmartBaseAdapter<?> getSmartAdapter() {
        return null;
    }
}
