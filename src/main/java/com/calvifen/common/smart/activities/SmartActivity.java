package com.calvifen.common.smart.activities;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.calvifen.common.smart.tools.SmartActivityTools;
import com.smartadserver.android.library.SASInterstitialView;

/**
 * Activité prenant en charge la gestion du SmartBanner.
 * <p>
 * Les activités souhaitant utiliser un SmartBanner disposant des fonctionnalités suivantes :
 * <ul>
 * <li>Annulation du chargement du bandeaux si celui-ci prend trop de temps. (timeout)</li>
 * <li>Possibilité d'enregistrer des actions dans netmetrix</li>
 * <li>Possibilité d'activer / désactiver un interticiel</li>
 * </ul>
 * doivent être des filles de cette classe.
 * </p>
 */
public abstract class SmartActivity extends Activity implements
        SmartActivityBase {
    /**
     * One helper per activity instance, created during field initialisation, so it exists before
     * onCreate. Adapters built in onCreate can therefore register at once.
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

    /**
     * Not final here. An override that skips super keeps the helper on its previous netmetrix
     * setting.
     */
    @Override
    public void setNetmetrixEnabled(boolean enabled) {
        smartActivityTools.setNetmetrixEnabled(enabled);
    }

    @Override
    public void setSmartTimeout(int timeout) {
        smartActivityTools.setSmartTimeout(timeout);
    }

    /**
     * Only the interstitial and ready-state forwards are final in this class. The other forwards
     * may be overridden, but only by also calling super.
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
