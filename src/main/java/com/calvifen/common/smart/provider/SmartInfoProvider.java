package com.calvifen.common.smart.provider;

import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;

/**
 * A provider of banner SMART
 */
public interface SmartInfoProvider {

    /**
     * Returns all information retated to the banner call SMART.
     * This method can return <b>null</b>
     * @see {@link com.calvifen.common.smart.object.SmartInfo}
     * @return The SMART information package.
     */
    SmartInfo getSmartInfo();

    /**
     * Return all adView mobile web ready for the SMART banner request.
     * This method SHOULD return a empty array and should NOT return null
     * @return All {@link com.calvifen.common.smart.object.SmartAdViewReference} of this provider.
     */
    SmartAdViewReference[] getSmartViewReferences();

    /**
     * Set the {@link com.calvifen.common.smart.listener.SmartStatusChangeListener} of this provider.
     * The Listener will be called by the AdTools implementation when a SMART request is done for this SMART banner
     * of subscribe as a Master network call.
     * You need to use this method only if you want to reset the listener.
     * The call to this method with the null value is supported
     * @param newListener The new SmartStatusChangeListener
     */
    void setSmartStatusChangeListener(SmartStatusChangeListener newListener);

    /**
     * Notify the SmartAdTools implementations that the status of this provider has changed.
     * Developer SHOULD always call this method after any state modification of this provider.
     * Developer SHOULD also call this method of the provider when the View is resumed and a new
     * call is needed.
     * This is method is <b>NOT</b> a getter on the state and it does not stop the current SMART call.
     * @param object The {@link com.calvifen.common.smart.provider.SmartInfoProvider} that is notifying
     *               the state change. This parameter is useful when you register in multiple implementation
     *               of SmartAdTools. You have to pass the provider itself when you call it yourself.
     * @param oldValue The old state of the provider
     * @param newValue The new state of the provider
     * @param masterCall true if this provider must become the Master SmartProvider for the call you want
     */
    void notifySmartStateListener(SmartInfoProvider object,
                                  boolean oldValue, boolean newValue, boolean masterCall);
}
