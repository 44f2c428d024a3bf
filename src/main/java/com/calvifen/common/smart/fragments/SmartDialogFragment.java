/*
 * Adds smart status reporting to a platform dialog fragment. While it is resumed inside a
 * SmartActivityBase, the fragment and any adapter returned by getSmartAdapter are registered as
 * info providers, and onPause removes them again. Subclasses report readiness through
 * setSmartReady, which passes each real change to a private SmartFragmentTools; that helper builds
 * the event for whichever listener was set.
 */
package com.calvifen.common.smart.fragments;

import android.app.DialogFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

@SuppressWarnings({"UnusedDeclaration", "unused"})
/*
 * 	See android.app.DialogFragment
 * */ public abstract class SmartDialogFragment extends DialogFragment implements SmartInfoProvider {
    // Begins false, so nothing is reported or replayed on resume until a subclass calls
    // setSmartReady(true).
    private boolean isSmartReady = false;
    private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();

    protected SmartDialogFragment() {
        super();
    }

    public void onResume() {
        // Android throws if a fragment skips the superclass lifecycle call, so that call comes
        // before the smart registration.
        super.onResume();
        if (getActivity() != null) {
            smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);

            // Runs after the helper has registered the fragment itself. onPause calls
            // getSmartAdapter again to remove the adapter, so an override should return the same
            // instance each time.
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

    public SmartBaseAdapter<?> getSmartAdapter() {
        return null;
    }
}
