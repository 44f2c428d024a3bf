package com.calvifen.common.smart.activities;

import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;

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
public abstract class SmartPreferenceActivity extends PreferenceActivity implements
        SmartActivityBase {

    /**
     * Same delegation as the other Smart base activities. One helper per PreferenceActivity
     * instance, created at construction before onCreate.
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

    /**
     * Removal goes through the same helper as addSmartInfoProvider. Otherwise a provider added
     * there stays registered.
     */
    @Override
    public void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        smartActivityTools.removeSmartInfoProvider(smartInfoProvider);
    }

    @Override
    public void setNetmetrixEnabled(boolean enabled) {
        smartActivityTools.setNetmetrixEnabled(enabled);
    }

    @Override
    public void setSmartTimeout(int timeout) {
        smartActivityTools.setSmartTimeout(timeout);
    }

    /**
     * Final, as is setSmartReady. The remaining forwards can be overridden but must call super to
     * reach the helper.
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
