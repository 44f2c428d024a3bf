package com.calvifen.beautiful.controller;

import com.calvifen.common.smart.fragments.SmartFragmentV4;

/**
 * A screen fragment whose action (its analytics hits and its ads) runs once it is ready and its content is
 * there.
 */
public abstract class ActionFragment extends SmartFragmentV4 {
    private boolean actionDone = false;

    /**
     * @return true when the fragment holds what its action needs
     */
    protected abstract boolean isFillActionCondition();

    /**
     * The fragment's action, run once each time it becomes ready.
     */
    protected abstract void onActionCall();

    /**
     * @param ready true when the fragment shows, false when it stops showing
     */
    public void setActionReady(boolean ready) {
        if (!ready) {
            actionDone = false;
            setSmartReady(false);
        } else if (!actionDone && isFillActionCondition()) {
            actionDone = true;
            onActionCall();
            setSmartReady(true);
        }
    }
}
