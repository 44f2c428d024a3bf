package com.calvifen.common.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Offre la possibilité à n'importe quelle adapteur de devenir smart.
 * <p/>
 * Un adapteur smart doit :
 * <ul>
 * <li>S'enregistrer comme provider d'une SmartActivité</li>
 * <li>S'enregistrer comme listener de la même SmartActivité</li>
 * <li>Possibilité de lancer un AutoResize des pubs</li>
 * </ul>
 * Lors de chaques appels de {@link android.widget.BaseAdapter#getView} l'adapteur devrait :
 * <ul>
 * <li>si une view est prête à être montré alors l'afficher</li>
 * <li>sinon afficher la view demandée</li>
 * </ul>
 */
public abstract class SmartBaseAdapter<T> extends BaseAdapter implements SmartInfoProvider, SmartCallListener {

    /**
     * Type d'item non smart.
     */
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Type d'item représentant la pub smart.
     */
    private static final int VIEW_TYPE_AD = 0;

    /**
     * Vrai si le smart est prêt.
     */
    private boolean isSmartReady;

    /**
     * Nombre de bandeaux prêt à être affichés.
     */
    private int completeAdCount;

    /**
     * Contexte de l'app
     */
    private Context context;

    /**
     * Le SmartActivity suivie
     */
    private SmartActivityBase smartActivityBase;

    /**
     * Liste des positions qui sont smart (+ leurs statuts)
     */
    private HashMap<Integer, SmartAdViewReference> adsReferences;

    /**
     * Les différentes positions identifiables  comme smartBanner
     */
    private List<Integer> smartPositions;

    /**
     * Listener à appeler lorsque le statut smart change.
     */
    private SmartStatusChangeListener smartStatusChangeListener;

    /**
     * Sémaphore protégeant l'accès aux collections de pubs.
     */
    private Semaphore mutex;

    /**
     * Constructeur de l'adapter et enregistrement dans la la smartActivité.
     *
     * @param context Contexte de l'app.
     * @param smart   SmartActivité à suivre pour obtenir les pubs.
     */
    public SmartBaseAdapter(Context context, SmartActivityBase smart) {
        isSmartReady = false;
        completeAdCount = 0;

        this.context = context;

        smartActivityBase = smart;
        // Registers this adapter with the activity both as provider and as call listener. The
        // activity holds on to the adapter from here on.
        smartActivityBase.addSmartInfoProvider(this);
        smartActivityBase.addSmartCallListener(this);

        // Fair binary semaphore guarding adsReferences and smartPositions. Waiting threads acquire
        // it in arrival order.
        mutex = new Semaphore(1, true);
    }

    /**
     * Vue d'un item non publicitaire.
     *
     * @see #getView(int, android.view.View, android.view.ViewGroup)
     */
    public abstract View getSmartView(int position, View view, ViewGroup viewGroup);

    /**
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public View getSmartDropDownView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * @see #getItem(int)
     */
    public abstract T getSmartItem(int position);

    /**
     * @see #getItemId(int)
     */
    public long getSmartItemId(int position) {
        return 0;
    }

    /**
     * @see #getItemViewType(int)
     */
    public int getSmartItemViewType(int position) {
        // Subclass view types must lie in 1..getSmartViewTypeCount(). Type 0 is reserved for ads,
        // and getViewTypeCount adds one for it.
        return VIEW_TYPE_ITEM;
    }

    /**
     * @see #getViewTypeCount()
     */
    public int getSmartViewTypeCount() {
        return 1;
    }

    /**
     * Nombre d'items non publicitaires.
     *
     * @see #getCount()
     */
    public abstract int getSmartCount();

    /**
     * Active ou non l'option d'auto-resize des pubs lors d'un changement de statut smart.
     * <p/>
     * Note : il est néceassaire de surdéfinir {@link #getListViewWidth()}
     */
    public boolean enableAutoResizeAd() {
        return true;
    }

    /**
     * Renvois la taille de la liste viewant dans laquelle sont inscrites les vues.
     * <p/>
     * Information previligié en cas de resize automatique.
     */
    public int getListViewWidth() {
        return -1;
    }

    /**
     * Renvoie la vue du bandeau si la position est celle d'une pub, sinon celle de
     * {@link #getSmartDropDownView(int, android.view.View, android.view.ViewGroup)}.
     */
    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;

        if (isAdPosition(position)) {
            view = adsReferences.get(position).getAdView();
        } else {
            position = getPositionWithoutAds(position);
            view = getSmartDropDownView(position, convertView, parent);
        }

        return view;
    }

    /**
     * @see #getSmartItemViewType(int)
     * @see #isAdPosition(int)
     * @see #VIEW_TYPE_AD
     */
    @Override
    public final int getItemViewType(int position) {
        // getSmartItemViewType receives the position with ads removed, as getSmartView does.
        return isAdPosition(position) ? VIEW_TYPE_AD : getSmartItemViewType(getPositionWithoutAds(position));
    }

    /**
     * @see #getSmartViewTypeCount()
     */
    @Override
    public final int getViewTypeCount() {
        return getSmartViewTypeCount() + 1;
    }

    /**
     * @see #getSmartCount()
     */
    @Override
    public final int getCount() {
        // Only ads counted as COMPLETE by the last updateContent add rows. The count is reset to 0
        // when Smart stops being ready.
        return getSmartCount() + completeAdCount;
    }

    @Override
    public final Object getItem(int position) {
        Object item;
        if (isAdPosition(position)) {
            // For an ad row the item is its SmartAdViewReference, not a view.
            item = adsReferences == null ? null : adsReferences.get(position);
        } else {
            position = getPositionWithoutAds(position);
            item = getSmartItem(position);
        }
        return item;
    }

    @Override
    public final long getItemId(int position) {
        long retId;

        if (isAdPosition(position)) {
            // Ad rows always report id -1.
            retId = -1;
        } else {
            position = getPositionWithoutAds(position);
            retId = getSmartItemId(position);
        }

        return retId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;

        int originalPosition = position;
        boolean hasMutex = false;

        try {
            // Retrieve in which case we are
            boolean isSmartView = isAdPosition(originalPosition);

            int smartCount = getSmartCount();
            int count = getCount();
            // A non-ad position at or past (item count + already counted ads), but still inside
            // getCount, cannot hold a data item, so a COMPLETE ad is moved there. Example: 10
            // items, one PRINTED ad, one COMPLETE ad at 20, count 12. For position 11, 11 >= 10+1
            // and 11 < 12, so the ad at 20 is relocated to 11.
            if (!isSmartView && (originalPosition >= (smartCount + getPrintedAdCount(originalPosition))) && (originalPosition < count)) {
                position = getNextAvailableAdToPresent(originalPosition);
                if (position >= 0) {
                    isSmartView = true;
                }
            }

            // Take mutex for collections
            mutex.acquire();
            hasMutex = true;

            if (isSmartView) {
                SASAdView adView;

                // Every ad handed out is marked PRINTED. getPrintedAdCount then counts it whatever
                // its position.
                if (adsReferences.containsKey(position)) {
                    adView = adsReferences.get(position).getAdView();
                    adsReferences.get(position).setLoadingState(SmartLoadingState.PRINTED);
                } else {
                    adView = adsReferences.get(position).getAdView();
                    adsReferences.get(position).setLoadingState(SmartLoadingState.PRINTED);
                }

                // The ad is wrapped once in a full-width, wrap-content FrameLayout registered as
                // its expand container. That layout, not the ad view, becomes the row.
                if (adView.getExpandParentContainer() == null || adView.getExpandParentView() == null) {
                    // Create a frameLayout (tips : this is a view)
                    FrameLayout fl = new FrameLayout(context);
                    fl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    fl.setMinimumHeight(0);

                    // Add adView in frame layout and send it to entity
                    fl.addView(adView);
                    adView.setExpandParentContainer(fl);
                }

                // Release mutex
                hasMutex = false;
                mutex.release();

                // Ad rows ignore convertView. They return the ad's current parent.
                view = (View) adView.getParent();
            } else {
                position = getPositionWithoutAds(originalPosition);

                // Release mutex
                hasMutex = false;
                mutex.release();

                view = getSmartView(position, convertView, parent);
            }

        } catch (InterruptedException e) {
            Log.e("SMART", "/!\\/!\\ -> The thread supposed to retrieve the view has been interrupted");
            // If interrupted while waiting for the mutex, the row view is null.
            view = null;
        } finally {
            if (hasMutex) {
                mutex.release();
            }
        }
        return view;
    }

    /**
     * Obtention du vrai index calculer un emplacement sans pub.
     * <p/>
     * Par exemple si une pub apparait au milieu de la liste, pour accéder à la troisième rubrique souhaité,
     * il faudra au paravant enlever 1 à la position. <br>
     * Le bandeau ayant prit la place d'un item l'index devient alors l'index de l'item et non celui du bandeau.
     * </p>
     * <p/>
     * <p/>
     * Note : lors du premier appel de cette méthode une liste d'index correspondant aux emplacements
     * occupés par les bandeaux sera inscrite.
     *
     * @param position Position actuelle.
     * @return Position dans l'api sur un unique item.
     */
    public final int getPositionWithoutAds(int position) {
        Set<Integer> keySet = adsReferences == null ? null : adsReferences.keySet();

        if (keySet != null) {
            // smartPositions is a sorted cache of ad keys. It is rebuilt lazily after
            // updateContent or setSmartReady set it to null.
            if (smartPositions == null) {
                smartPositions = new ArrayList<Integer>(keySet);
                Collections.sort(smartPositions);
            }

            // Compare against the original position, count down separately
            int newPosition = position;
            for (int smartPosition : smartPositions) {
                // Only COMPLETE or PRINTED ads at or before the position shift it. Example: ready
                // ads at 3 and 8, position 10 gives 8.
                if (position >= smartPosition &&
                        adsReferences.get(smartPosition) != null &&
                        (adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.COMPLETE
                                || adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.PRINTED)) {
                    newPosition--;
                }
            }
            position = newPosition;
        }

        return position;
    }

    /**
     * Obtention de l'index de la prochaine pub disponible a mettre en place à la place de l'item.
     *
     * @param position Position actuelle de l'item a remplacer.
     * @return L'index de la prochaine pub a affiché.
     */
    private int getNextAvailableAdToPresent(int position) {
        int newPosition;

        if (adsReferences != null) {
            if (smartPositions == null) {
                Set<Integer> keySet = adsReferences.keySet();
                smartPositions = new ArrayList<Integer>(keySet);
                Collections.sort(smartPositions);
            }

            // -1 means no COMPLETE ad was found at or after the position.
            newPosition = -1;
            for (int smartPosition : smartPositions) {
                if (smartPosition >= position && adsReferences.get(smartPosition) != null && adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.COMPLETE) {

                    int currentPos = position;
                    // Starting at the requested position, the code skips slots already held by
                    // non-failed ads. It stops at the first free or failed slot.
                    while (smartPositions.contains(currentPos) && adsReferences.get(currentPos) != null && adsReferences.get(currentPos).getLoadingState() != SmartLoadingState.FAIL) {
                        currentPos++;
                    }
                    newPosition = currentPos;

                    // The cache and the map are both re-keyed so later lookups find the ad at its
                    // new position. Only the first matching ad moves.
                    smartPositions.remove((Integer) smartPosition);
                    smartPositions.add(newPosition);
                    Collections.sort(smartPositions);
                    SmartAdViewReference ref = adsReferences.remove(smartPosition);
                    adsReferences.put(newPosition, ref);
                    break;
                }
            }
        } else {
            newPosition = -1;
        }

        return newPosition;
    }

    /**
     * Retroune vrai si l'index calculé correspond sur un autre position réelle à un bandeau
     *
     * @param position Position dans l'api
     * @return Vrai si l'index correspon à un ads.
     */
    public final boolean isAdPosition(int position) {
        boolean retValue = false;

        if (adsReferences != null) {
            // Get all ads position
            if (smartPositions == null) {
                Set<Integer> keySet = adsReferences.keySet();
                smartPositions = new ArrayList<Integer>(keySet);
                Collections.sort(smartPositions);
            }

            for (int smartPosition : smartPositions) {
                // An ad position has been reach
                if (position == smartPosition) {
                    // WAITING and FAIL ads are not rows; only COMPLETE or PRINTED ones are.
                    retValue = adsReferences.get(position) != null && (adsReferences.get(position).getLoadingState() == SmartLoadingState.COMPLETE || adsReferences.get(position).getLoadingState() == SmartLoadingState.PRINTED);
                    break;
                }
            }
        }

        return retValue;
    }

    /**
     * Retourne le nombre de pubs déjà imprimées, plus celles complètes situées avant la position.
     *
     * @param position Position en deçà de laquelle les pubs complètes sont comptées.
     * @return Le nombre de pubs comptées.
     */
    private int getPrintedAdCount(int position) {
        int count;

        if (adsReferences == null) {
            count = 0;
        } else {
            count = 0;
            for (int adPosition : adsReferences.keySet()) {
                // PRINTED ads count at any position. COMPLETE ads count only when strictly before
                // the position.
                if (adsReferences.get(adPosition).getLoadingState() == SmartLoadingState.PRINTED) {
                    count++;
                } else if (adPosition < position && adsReferences.get(adPosition).getLoadingState() == SmartLoadingState.COMPLETE) {
                    count++;
                }
            }
        }

        return count;
    }

    @Override
    public final SmartAdViewReference[] getSmartViewReferences() {
        // Ads are fetched from the subclass on first request only, until updateContent replaces
        // the map.
        if (adsReferences == null) {
            // Retrieve ads references
            adsReferences = getAdsReferences();
        }

        SmartAdViewReference[] smartAdViewReferencesFinal;
        if (adsReferences == null) {
            // Return empty array
            smartAdViewReferencesFinal = new SmartAdViewReference[0];
        } else {
            // Generate an array
            smartAdViewReferencesFinal = new SmartAdViewReference[adsReferences.size()];
            int count = 0;
            // The array follows HashMap iteration order, not ad position order.
            for (int key : adsReferences.keySet()) {
                SmartAdViewReference ref = adsReferences.get(key);

                if (ref.getAdView().getExpandParentContainer() == null || ref.getAdView().getExpandParentView() == null) {
                    // Create a frameLayout
                    FrameLayout fl = new FrameLayout(context);
                    fl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    fl.setMinimumHeight(0);

                    // Add frame ads and send it to entity
                    if (ref.getAdView().getParent() != null) {
                        ((ViewGroup) ref.getAdView().getParent()).removeView(ref.getAdView());
                    }
                    fl.addView(ref.getAdView());
                    ref.getAdView().setExpandParentContainer(fl);
                }

                // Add reference and update index
                smartAdViewReferencesFinal[count] = ref;
                count++;
            }

            Log.d(getClass().getSimpleName(), "Smart adapter provide " + smartAdViewReferencesFinal.length + " smart references (" + smartAdViewReferencesFinal + ")");
        }

        return smartAdViewReferencesFinal;
    }

    /**
     * Liste des SmartAdView généré par cette adapter.
     *
     * @return Liste des références.
     */
    public abstract HashMap<Integer, SmartAdViewReference> getAdsReferences();

    @Override
    public abstract SmartInfo getSmartInfo();

    @Override
    public final void notifySmartStateListener(SmartInfoProvider object, boolean oldValue, boolean newValue, boolean masterCall) {
        if (smartStatusChangeListener != null) {
            SmartStatusChangeEvent smartStatusChangeEvent = new SmartStatusChangeEvent(object, oldValue, newValue, masterCall);
            // The resize option with the list width as parameter is set only when auto-resize is
            // enabled. With the default getListViewWidth the parameter is -1.
            if (enableAutoResizeAd()) {
                // Auto resize option
                smartStatusChangeEvent.setOptions(SmartStatusChangeEvent.OPTIONS_RESIZE_AD);
                smartStatusChangeEvent.setParam(getListViewWidth());
            }

            smartStatusChangeListener.statusChanged(smartStatusChangeEvent);
        }
    }

    @Override
    public final void setSmartStatusChangeListener(SmartStatusChangeListener newListener) {
        smartStatusChangeListener = newListener;
    }

    /**
     * @see #setSmartReady(boolean, boolean)
     */
    public void setSmartReady(boolean isReady) {
        setSmartReady(isReady, false);
    }

    /**
     * Change the readyState of the smart view.
     *
     * @param isReady  True is the Smart view should be taken into consideration.
     * @param isMaster True if the object which is calling this method is a master in the current activity.
     */
    public void setSmartReady(boolean isReady, boolean isMaster) {
        Log.d(getClass().getSimpleName(), "Adapter did receive a smart ready state change. From " + isSmartReady + " to " + isReady);
        // Repeating the current state neither notifies nor resets anything.
        if (isSmartReady == isReady) {
            Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
        } else {
            // The listener is notified before isSmartReady changes, so it receives the old and new
            // values.
            notifySmartStateListener(this, isSmartReady, isReady, isMaster);

            // Smart no longer ready: reset ads state
            if (!isReady && isSmartReady) {
                if (adsReferences != null) {
                    for (SmartAdViewReference ref : adsReferences.values()) {
                        ref.setLoadingState(SmartLoadingState.WAITING);
                    }
                }
                adsReferences = null;
                completeAdCount = 0;
                smartPositions = null;
            }

            isSmartReady = isReady;
        }
    }

    @Override
    public void smartCallCompleted() {
        // Each time we call completed, we ask the views to be updated.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Update collections state
     */
    private void updateContent() {
        try {
            mutex.acquire();

            // The subclass map is copied, so relocations in getNextAvailableAdToPresent re-key
            // only this adapter's copy.
            adsReferences = new HashMap<Integer, SmartAdViewReference>(getAdsReferences());

            int counter = 0;
            for (SmartAdViewReference ref : adsReferences.values()) {
                if (ref.getLoadingState() == SmartLoadingState.COMPLETE || ref.getLoadingState() == SmartLoadingState.PRINTED) {
                    counter++;
                    // PRINTED ads return to COMPLETE so each ready ad can be placed and counted
                    // again. completeAdCount becomes the number of ready ads.
                    ref.setLoadingState(SmartLoadingState.COMPLETE);
                }
            }

            completeAdCount = counter;
            // The position cache is cleared so it is rebuilt from the new keys.
            smartPositions = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mutex.release();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // State is refreshed before observers are told, so they read updated counts.
        updateContent();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        updateContent();
        super.notifyDataSetInvalidated();
    }
}
