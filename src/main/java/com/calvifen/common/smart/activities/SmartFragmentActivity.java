package com.calvifen.common.smart.activities;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.calvifen.common.smart.tools.SmartActivityTools;
import com.smartadserver.android.library.SASInterstitialView;

/**
 * Activité prenant en charge la gestion du SmartBanner.
 * <p/>
 * Les activités souhaitant utiliser un SmartBanner disposant des fonctionnalités suivantes :
 * <ul>
 * <li>Annulation du chargement du bandeaux si celui-ci prend trop de temps. (timeout)</li>
 * <li>Possibilité d'enregistrer des actions dans netmetrix</li>
 * <li>Possibilité d'activer / désactiver un interticiel</li>
 * </ul>
 * doivent être des filles de cette classe.
 * </p>
 */
public abstract class SmartFragmentActivity extends
        FragmentActivity implements SmartActivityBase {

    /**
     * All Smart calls are delegated to this per-instance helper, created at construction.
     * Fragments and adapters must reach it only through the methods below.
     */
    private SmartActivityTools smartActivityTools = new SmartActivityTools(this);

    @Override
    public void addSmartCallListener(SmartCallListener smartCallListener) {
        smartActivityTools.addSmartCallListeners(smartCallListener);
    }

    @Override
    public void addSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        smartActivityTools.addSmartInfoProvider(smartInfoProvider);
    }

    @Override
    public void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        smartActivityTools.removeSmartInfoProvider(smartInfoProvider);
    }

    @Override
    public void setNetmetrixEnabled(boolean enabled) {
        smartActivityTools.setNetmetrixEnabled(enabled);
    }

    /**
     * The timeout is in milliseconds, per SmartActivityBase. This method is not final, so an
     * override must call super for the helper to see the value.
     */
    @Override
    public void setSmartTimeout(int timeout) {
        smartActivityTools.setSmartTimeout(timeout);
    }

    /**
     * Final, like setSmartReady, so interstitial state and ready state always go through the
     * helper.
     */
    @Override
    public final void enableInterticial(boolean state, SASInterstitialView interstitialView, SmartInfo smartInfo) {
        smartActivityTools.enableInterticial(state, interstitialView, smartInfo);
    }

    @Override
    public final void setSmartReady(boolean isReady) {
        smartActivityTools.setSmartReady(isReady);
    }

    @Override
    public void resetSmartMaster() {
        smartActivityTools.resetSmartMaster();
    }
}
