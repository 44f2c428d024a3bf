package com.calvifen.common.smart.tools;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.LinkedList;

/**
 * Implementation of AdTools
 */
public final class SmartActivityTools implements SmartStatusChangeListener {

	/*------------------------------------------------------------------*\
		Private Variables
	\*------------------------------------------------------------------*/
	private LinkedList<SmartInfoProvider> smartInfoProviderList;
    /**
     * Notified from the Smart callbacks, but only once every registered provider has been
     * consumed.
     */
    private LinkedList<SmartCallListener> smartCallListeners;
	/**
	 * Starts true and is cleared after the first loadAd, so only the first ad request of a round
	 * is sent as master. resetSmartMaster or a forced event turns it back on.
	 */
	private boolean isSmartMaster;
    private boolean isSmartReady;
	private boolean isNetMetrixEnabled;
	private int smartRequestTimeout;
	private Context context;
    private SmartInfoProvider interstitialProvider;

	/*------------------------------------------------------------------*\
		Constructors
	\*------------------------------------------------------------------*/

	/**
	 * Default constructor
	 */
	public SmartActivityTools(Context context) {
		this.smartInfoProviderList = new LinkedList<SmartInfoProvider>();
		this.isSmartMaster = true;
		// A negative value selects the loadAd overload without a timeout. -1 means the SDK's own
		// timeout applies.
		this.smartRequestTimeout = -1;
		this.isNetMetrixEnabled = true;
        this.isSmartReady = false;
        this.smartCallListeners = new LinkedList<SmartCallListener>();
        this.context = context;
	}

	/*------------------------------------------------------------------*\
		Utils methods
	\*------------------------------------------------------------------*/

    /**
     * add a {@link com.calvifen.common.smart.listener.SmartCallListener} on the implementation.
     * listeners will be notified by the AdTool implementation when for each listener
     * {@link com.calvifen.common.smart.listener.SmartCallListener#smartCallCompleted()} is called.
     * This listener doesn't notify when {@link com.calvifen.common.smart.listener.SmartStatusChangeListener}
     * are notified not mmatter when
     * @param smartCallListener the listener to add on the implementation
     */
	public void addSmartCallListeners(SmartCallListener smartCallListener) {
        // Duplicates are detected with equals, so adding the same listener twice has no effect.
        if (!this.smartCallListeners.contains(smartCallListener))
            this.smartCallListeners.addLast(smartCallListener);
    }

	/**
	 * Register a new {@link com.calvifen.common.smart.provider.SmartInfoProvider} on this implementation of SmartAdTools.
	 * This method has no effect if the SmartInfoProvider has already been added.
	 * @param smartInfoProvider the SmartImfoProvider to add
	 */
	public void addSmartInfoProvider (@NonNull SmartInfoProvider smartInfoProvider){
        Log.d(getClass().getSimpleName(),
                "New SmartProvider added to the activity : " + smartInfoProvider);
		if (!smartInfoProviderList.contains(smartInfoProvider)) {
			smartInfoProviderList.addLast(smartInfoProvider);
			// From now on the provider reports its readiness to this object through statusChanged.
			smartInfoProvider.setSmartStatusChangeListener(this);
		}
	}

	/**
	 * Remove the {@link com.calvifen.common.smart.provider.SmartInfoProvider} from the implementation
	 * of this abstract class. By removing the Provider, it won't be able to receive the banner
	 * request.
	 * @param smartInfoProvider The provider to remove
	 */
	public void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
		if (smartInfoProviderList != null &&
                smartInfoProviderList.contains(smartInfoProvider)) {
			// The provider keeps this object as its status listener. Its later notifications are
			// still ignored, because statusChanged only handles providers still in the list.
			smartInfoProviderList.remove(smartInfoProvider);
		}
	}

	/**
	 * If you want to disable this SmartAdTools implementation from handling the
	 * NetMetrix data, please set this value to <b>false</b>
	 * @param enabled true If you want to enable the NetMetrix data handling
	 */
	public void setNetmetrixEnabled(boolean enabled) {
		this.isNetMetrixEnabled = enabled;
	}

	/**
	 * Returns if this SmartAdTools implementation should call the NetMetrix or not.
	 * @returns boolean true If the NetMetrix is enabled
	 */
	protected boolean isNetmetrixEnabled() {
		return isNetMetrixEnabled;
	}

	/**
	 * Set the maximum wait time before the trigger of the smart call
	 * compleion (even if the request is not complete)
	 * @param timeout The max timeout time in ms
	 */
	public void setSmartTimeout(int timeout) {
		this.smartRequestTimeout = timeout;
	}

	/*------------------------------------------------------------------*\
		Private Methods
	\*------------------------------------------------------------------*/

	/**
	 * Loading process of the NetMetrix.
	 *
	 * @param smartInfo The SmartInfo object containing the site/page id
	 */
	private void loadNetMetrix(SmartInfo smartInfo) {
		if (isNetmetrixEnabled() && smartInfo != null) {
            Log.d(getClass().getSimpleName(), "Start a Smart request for Netmetrix");
			// This view is never attached to a layout; it exists only to send the request. Both
			// outcomes count as a finished call for the listeners.
			SASAdView adView = new SASBannerView(context);
			adView.loadAd(
					smartInfo.getSiteId(),
                    smartInfo.getPageId(),
					smartInfo.getFormatNetmetrix(),
					isSmartMaster,
					smartInfo.getTarget(),
					new SASAdView.AdResponseHandler() {
						@Override
						public void adLoadingCompleted(SASAdElement sasAdElement) {
                            Log.d(SmartActivityTools.this.getClass().getSimpleName(),
                                    "Smart call complete with result : " + sasAdElement);
                            notifySmartCallListener();
						}

						@Override
						public void adLoadingFailed(Exception e) {
                            Log.d(SmartActivityTools.this.getClass().getSimpleName(),
                                    "Smart call failed with exception : " + e.getMessage());
                            notifySmartCallListener();
						}
					}
			);
		}
	}

	/**
	 * Load a SMART Add in the {@link com.calvifen.common.smart.object.SmartAdViewReference} element
	 * of this provider. This method is called when a {@link com.calvifen.common.smart.provider.SmartInfoProvider}
	 * becomes ready, for each of its AdViews that is neither loaded nor pending.
	 * @param provider The correspunding {@link com.calvifen.common.smart.provider.SmartInfoProvider}
	 * @param reference The {@link com.calvifen.common.smart.object.SmartAdViewReference} to load
     * @param options Some optional options for the call process. Currently only {@link SmartStatusChangeEvent#OPTIONS_RESIZE_AD}
     *                  is availeble. This options will resize the AdView with the parameter parm.
     *                  The parameter should be an integer that will gives the new size of the width AdView when the AD
     *                  has been loaded
     * @param param Some parameter to put to the call. See the param option parameter for more details
	 */
	private void loadAd(final SmartInfoProvider provider, final SmartAdViewReference reference,
                        final int options, final Object param) {

		SASAdView.AdResponseHandler smartResponseHandler = new SASAdView.AdResponseHandler() {
			@Override
			public void adLoadingCompleted(SASAdElement sasAdElement) {
                Log.d(SmartActivityTools.this.getClass().getSimpleName(),
                        "Smart call complete with result : " + sasAdElement);
				reference.setLoadingState(SmartLoadingState.COMPLETE);
                // The resize happens at most once per view, only when options equals the flag
                // exactly, and only when param is an Integer width.
                if (!reference.getAdView().isResized() && options == SmartStatusChangeEvent.OPTIONS_RESIZE_AD && param != null && param instanceof Integer) {
                    resizeAd(reference.getAdView(), sasAdElement, (Integer) param);
                }
                notifySmartCallListener();
			}

			@Override
			public void adLoadingFailed(Exception e) {
                Log.d(SmartActivityTools.this.getClass().getSimpleName(),
                        "Smart call failed with exception : " + e.getMessage());
				reference.setLoadingState(SmartLoadingState.FAIL);
                notifySmartCallListener();
			}
		};

		// The provider's SmartInfo must be non-null here; it is fetched again for every value read
		// below. For the interstitial provider, each fetch copies pageIdWakeUp into pageId.
		if (provider.getSmartInfo().getLocation() != null) {
			reference.getAdView().setLocation(provider.getSmartInfo().getLocation());
		}

		//Code for the Sub SMART Request. In both mode
		reference.setLoadingState(SmartLoadingState.PENDING);
		// With the default timeout of -1, the request uses the overload without a timeout
		// argument.
		if (smartRequestTimeout < 0) {
			reference.getAdView().loadAd(provider.getSmartInfo().getSiteId(),
                    provider.getSmartInfo().getPageId(), reference.getFormatId(),
					isSmartMaster, provider.getSmartInfo().getTarget(), smartResponseHandler);
		} else {
			reference.getAdView().loadAd(provider.getSmartInfo().getSiteId(),
                    provider.getSmartInfo().getPageId(), reference.getFormatId(),
					isSmartMaster, provider.getSmartInfo().getTarget(),
					smartResponseHandler, smartRequestTimeout
			);
		}
		// State events must be enabled on the view for the listener added next to receive any.
		reference.getAdView().setEnableStateChangeEvent(true);
		reference.getAdView().addStateChangeListener(new SASAdView.OnStateChangeListener() {
			@Override
			public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
				// state type 2 hides the view, state type 3 notifies the call listeners
				if (stateChangeEvent.getType() == 2) {
					reference.getAdView().setVisibility(View.GONE);
				} else if (stateChangeEvent.getType() == 3) {
                    notifySmartCallListener();
                }
            }
        });

		//Code for the mater network call
		if (isSmartMaster) {
			// The flag is cleared before loadNetMetrix, so that request is sent with master set to
			// false.
			isSmartMaster = false;
			loadNetMetrix(provider.getSmartInfo());
		}
	}

    /**
     * Notify all listener that the call is complete
     */
    private void notifySmartCallListener() {
        // Listeners fire only once the provider list is empty, meaning every provider has become
        // ready. After that, each completion, failure, resize or type-3 state change fires them
        // again, so they may run several times.
        if (smartCallListeners != null && !smartCallListeners.isEmpty() && smartInfoProviderList.isEmpty()) {

            for (SmartCallListener listener : smartCallListeners) {
                listener.smartCallCompleted();
            }
        }
    }

	/*------------------------------------------------------------------*\
		Overridden Methods
	\*------------------------------------------------------------------*/

	@Override
	public void statusChanged(@NonNull SmartStatusChangeEvent event) {
        if (event.getProvider() != null && smartInfoProviderList.contains(event.getProvider())) {
            // An event with no change in state is only logged. A change to false loads nothing and
            // leaves the provider registered.
            if (event.getOldValue() == event.getNewValue()) {
                Log.d(getClass().getSimpleName(),
                        "No modification occurred for the SmartInfoProvider " + event.getProvider().toString());

            } else if (event.getNewValue()){

                if (!isSmartMaster && event.shouldUseTheForce()) {
                    isSmartMaster = true;
                }

                final SmartAdViewReference[] adViewReferences = event.getProvider().getSmartViewReferences();
                if (adViewReferences != null) {
                    for (final SmartAdViewReference reference : adViewReferences) {

                        // Views already complete or in flight are skipped, so a repeated
                        // notification does not reload them. Views that failed are retried.
                        if (reference.getLoadingState() != SmartLoadingState.COMPLETE
                                && reference.getLoadingState() != SmartLoadingState.PENDING) {
                            loadAd(event.getProvider(), reference, event.getOptions(), event.getParam());
                        }
                    }
                }
                // Removing the provider makes readiness a one-shot: later events from it are
                // ignored until it is added again. An empty list is what lets
                // notifySmartCallListener fire.
                smartInfoProviderList.remove(event.getProvider());
            }

        } else {
            Log.d(getClass().getSimpleName(),
                    "No provider defined for the SmartStatusChange, or provider unknown");
        }
	}

    private void resizeAd(final SASAdView adViewToResize, final SASAdElement adElement, final int width)  {

        if (adViewToResize != null) {
            // Layout params are changed on the UI thread because the Smart callbacks are not
            // guaranteed to run there.
            adViewToResize.executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    adViewToResize.setVisibility(View.VISIBLE);
                    int portraitHeight = adElement.getPortraitHeight();
                    int portraitWidth = adElement.getPortraitWidth();
                    // The height follows the ad's portrait aspect ratio. For example, a 320x50
                    // creative at width 640 gives ratio 0.15625 and a height of round(640 *
                    // 0.15625) = 100.
                    double ratio = (double)portraitHeight / (double)portraitWidth;
                    // A width of 1 or less means MATCH_PARENT: the height then follows the screen's width.
                    int height = (int)Math.round((width > 1 ? width : adViewToResize.getResources().getDisplayMetrics().widthPixels) * ratio);

                    // The Linear, Relative and Frame params are subclasses of MarginLayoutParams,
                    // so they must be tested before the MarginLayoutParams branch.
                    if(adViewToResize.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new LinearLayout.LayoutParams(width > 1 ? width : LinearLayout.LayoutParams.MATCH_PARENT, height));
                    } else if(adViewToResize.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new RelativeLayout.LayoutParams(width > 1 ? width : RelativeLayout.LayoutParams.MATCH_PARENT, height));
                    } else if(adViewToResize.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new FrameLayout.LayoutParams(width > 1 ? width : FrameLayout.LayoutParams.MATCH_PARENT, height));
                    } else if(adViewToResize.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        adViewToResize.setLayoutParams(new ViewGroup.MarginLayoutParams(width > 1 ? width : ViewGroup.MarginLayoutParams.MATCH_PARENT, height));
                    } else {
                        adViewToResize.setLayoutParams(new AbsListView.LayoutParams(width > 1 ? width : AbsListView.LayoutParams.MATCH_PARENT, height));
                    }
                    notifySmartCallListener();
                }
            });
        }
    }

    /**
     * Enabling replaces any previous interstitial provider in the list with a new one wrapping the
     * given view and SmartInfo. Disabling only removes it from the list.
     */
    public void enableInterticial(boolean enable, final SASInterstitialView interstitialView, final SmartInfo smartInfo) {
        if (enable) {
            if (interstitialProvider != null) {
                smartInfoProviderList.remove(interstitialProvider);
            }
            interstitialProvider = new SmartInfoProvider() {
                private SmartStatusChangeListener smartStatusChangeListener;
                @Override
                public SmartInfo getSmartInfo() {
                    if (smartInfo != null) {
                        // This mutates the caller's SmartInfo: pageId is overwritten with
                        // pageIdWakeUp on every call, so the interstitial always requests the
                        // wake-up page.
                        smartInfo.setPageId(smartInfo.getPageIdWakeUp());
                    } else {
                        return null;
                    }
                    return smartInfo;
                }

                @Override
                public SmartAdViewReference[] getSmartViewReferences() {
                    // Returns an empty array rather than null when the view or info is missing, so
                    // statusChanged then loads nothing for this provider.
                    SmartAdViewReference[] references = new SmartAdViewReference[0];
                    if (interstitialView != null && smartInfo != null) {
                        SmartAdViewReference reference = new SmartAdViewReference(
                                interstitialView,
                                smartInfo.getFormatInterstitial()
                        );
                        references = new SmartAdViewReference[] {
                                reference
                        };
                    } else {
                        Log.e("Smart", "No interstitial view provided, or no smart info. Impossible to load the add");
                    }
                    return references;
                }

                @Override
                public void setSmartStatusChangeListener(SmartStatusChangeListener newListener) {
                    this.smartStatusChangeListener = newListener;
                }

                @Override
                public void notifySmartStateListener(SmartInfoProvider object,
                                                     boolean oldValue, boolean newValue, boolean masterCall) {
                    if (this.smartStatusChangeListener != null) {
                        smartStatusChangeListener.statusChanged(new SmartStatusChangeEvent(
                                object,
                                oldValue,
                                newValue,
                                masterCall)
                        );
                    }
                }
            };


            // Registration sets this object as the provider's listener, which lets setSmartReady
            // reach statusChanged.
            addSmartInfoProvider(interstitialProvider);
        } else {
            if (interstitialProvider != null) {
                // interstitialProvider stays set after disabling, so setSmartReady still notifies
                // it. statusChanged then ignores the event, because the provider is no longer in
                // the list.
                smartInfoProviderList.remove(interstitialProvider);
            }
        }

    }

    public void setSmartReady(boolean ready) {
        if (isSmartReady == ready) {
            Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
        } else {
            boolean oldValue = isSmartReady;
            isSmartReady = ready;


            if (interstitialProvider != null) {
                // newValue is always true here. Switching to ready sends false to true, which
                // loads the interstitial. Switching back sends true to true, which statusChanged
                // logs as no change.
                interstitialProvider.notifySmartStateListener(
                        interstitialProvider, oldValue, true, true);
            }
        }
    }

    public void resetSmartMaster() {
        // The next loadAd sends its request as master and starts another NetMetrix request.
        isSmartMaster = true;
    }
}
