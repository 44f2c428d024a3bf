package com.calvifen.common.smart.activities;

import android.support.annotation.NonNull;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.SASInterstitialView;

/**
 * Common contract of the Smart base activities. SmartBaseAdapter's constructor calls
 * addSmartInfoProvider and addSmartCallListener with itself. Any implementation must therefore
 * accept both calls as soon as it exists. It then holds a reference to each registered adapter
 * until removeSmartInfoProvider is called.
 */
public interface SmartActivityBase {

    /**
     * Ajout un listener de notification lorsqu'un appel smart est terminé.
     *
     * @param smartCallListener Listener à ajouter.
     */
    void addSmartCallListener(SmartCallListener smartCallListener);

    /**
     * Ajout d'un provider de SmartInfo.
     *
     * @param smartInfoProvider Provider supposé envoyé au moins à une view smart (adapter par exemple).
     */
    void addSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider);


    /**
     * Suppression d'un provider de SmartInfo.
     *
     * @param smartInfoProvider Provider supposé envoyé au moins à une view smart (adapter par exemple).
     */
    void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider);

    /**
     * Active (ou désactive) la remonté de statistique netMetrix.
     *
     * @param enabled Vrai si la remonté netmetrix doit être active.
     */
    void setNetmetrixEnabled(boolean enabled);

    /**
     * Mise à jour du timeout par défaut pour le smartbannière.
     *
     * @param timeout Nouveau timeout en millisecondes.
     */
    void setSmartTimeout(int timeout);

    /**
     * Active la levée d'un interticiel.
     *
     * @param isInterticial       vrai si la levée d'un interticiel doit être autorisée.
     * @param interstitialView    Interticiel à montrer.
     * @param callingProviderInfo Info complémentaire envoyées au provider de l'interticiel à savoir par qui la récupération de l'interticiel a été demandé.
     */
    void enableInterticial(boolean isInterticial, SASInterstitialView interstitialView, SmartInfo callingProviderInfo);

    /***
     * Permet de préciser si le smart est ready ou non
     */
    void setSmartReady(boolean isReady);

    /**
     * Reset the Smart Master.
     */
    void resetSmartMaster();
}
