package com.calvifen.common.smart.activities;

import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;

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
public abstract class SmartActionBarActivity extends ActionBarActivity implements
        SmartActivityBase {

    /**
     * Every Smart call below is forwarded to this single helper, built with this activity. Most
     * forwards are final so a subclass cannot bypass the helper.
     */
    private SmartActivityTools smartActivityTools = new SmartActivityTools(this);

    @Override
    public final void addSmartCallListener(SmartCallListener smartCallListener) {
        smartActivityTools.addSmartCallListeners(smartCallListener);
    }

    @Override
    public final void addSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        smartActivityTools.addSmartInfoProvider(smartInfoProvider);
    }

    /**
     * Not final, unlike the add methods. An override that does not call super leaves the provider
     * registered with the helper.
     */
    @Override
    public void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        smartActivityTools.removeSmartInfoProvider(smartInfoProvider);
    }

    @Override
    public final void setNetmetrixEnabled(boolean enabled) {
        smartActivityTools.setNetmetrixEnabled(enabled);
    }

    /**
     * The timeout is in milliseconds, per SmartActivityBase.
     */
    @Override
    public final void setSmartTimeout(int timeout) {
        smartActivityTools.setSmartTimeout(timeout);
    }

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
