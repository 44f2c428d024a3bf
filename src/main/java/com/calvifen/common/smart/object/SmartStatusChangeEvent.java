/*
 * Carries a provider's readiness change to SmartActivityTools.statusChanged. Nothing happens there
 * when oldValue equals newValue, and a change to true loads the provider's ad views. Options and
 * param can ask for a resize after loading.
 */
package com.calvifen.common.smart.object;

import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * Useful class wrapper to notify a SMART status modification.
 */
public class SmartStatusChangeEvent {

    private SmartInfoProvider provider;
    private boolean oldValue;
    private boolean newValue;
    private boolean masterCall;
    private int options;
    private Object param;
    /**
     * When true and the tools are no longer master, statusChanged makes them master again before
     * loading.
     */
    private boolean useTheForce = false;

    /**
     * Leaves options at 0 and param null, so no resize is requested.
     */
    public SmartStatusChangeEvent(SmartInfoProvider provider,
                                  boolean oldValue, boolean newValue, boolean masterCall) {
        this.provider = provider;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.masterCall = masterCall;
    }

    public SmartStatusChangeEvent(SmartInfoProvider provider,
                                  boolean oldValue, boolean newValue, boolean masterCall,
                                  int options, Object param) {
        this.provider = provider;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.masterCall = masterCall;
        this.options = options;
        this.param = param;
    }

    public SmartInfoProvider getProvider() {
        return provider;
    }

    public boolean getOldValue() {
        return oldValue;
    }

    public boolean getNewValue() {
        return newValue;
    }

    public boolean isMasterCall() {
        return masterCall;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public boolean shouldUseTheForce () {
        return useTheForce;
    }

    public void useTheForce (boolean useTheForce) {
        this.useTheForce = useTheForce;
    }

    /**
     * The resize applies only with an Integer param, which gives the target width; a width of 1 or
     * less means match parent.
     */
    public final static int OPTIONS_RESIZE_AD = 0x0001;
}
