/*
 * Extends ListView with a footer row that shows either a loading spinner or an error message with
 * a refresh button. Every constructor inflates the footer and adds it to the list. setFooterState
 * switches the footer on the hosting Activity's UI thread: it records the state, adds or removes
 * the footer, and toggles its three child views. hasCleverFooter tracks whether the footer is
 * currently in the list, so repeated states never add or remove it twice. When the context is not
 * an Activity, setFooterState does nothing at all.
 */
package com.calvifen.beautiful.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.beautiful.R;

public class CleverListView extends ListView {

    public enum FooterEnum {
        NONE,
        LOADING_CONTENTS,
        ERROR_NO_CONNECTION,
        ERROR_LOADING_NEXT
    }
    /**
     * Starts as NONE even though the constructors have already attached the footer, which then
     * shows the layout's default visibilities.
     */
    private FooterEnum footerState = FooterEnum.NONE;
    private View footerViewClever;
    private TextView errorTextClever;
    private ProgressBar progressBarClever;
    private Button buttonRefreshClever;

    /**
     * Must mirror whether footerViewClever is in the list; the add and remove calls below rely on
     * it.
     */
    private boolean hasCleverFooter = false;

    public CleverListView(Context context) {
        super(context);

        addFooterView();
    }

    public CleverListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        addFooterView();
    }

    public CleverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        addFooterView();
    }

    /**
     * This no-argument overload is distinct from ListView.addFooterView(View), which it calls
     * below.
     */
    private void addFooterView() {
        Context context = getContext();

        if (context != null) {
            // on ajoute le footerView à la liste
            View viewInflated = inflateFooter(context);

            // Because this runs from the constructor, the footer is in place before any adapter is
            // set.
            addFooterView(viewInflated);

            hasCleverFooter = true;
        }
    }

    private View inflateFooter(Context context) {
        // Keeps references to the footer and its children so later state changes can reuse them
        // without inflating again.
        footerViewClever = LayoutInflater.from(context).inflate(R.layout.clever_list_view_footer, null);

        if (footerViewClever != null) {
            errorTextClever = (TextView) footerViewClever.findViewById(R.id.text_error_clever);

            progressBarClever = (ProgressBar) footerViewClever.findViewById(R.id.progressbar_clever);

            buttonRefreshClever = (Button) footerViewClever.findViewById(R.id.button_refresh_clever);
        }

        return footerViewClever;
    }

    /**
     * Has no effect if the layout has no refresh button.
     */
    public void setCleverListViewRefreshButton(OnClickListener listener) {
        if (buttonRefreshClever != null) {
            buttonRefreshClever.setOnClickListener(listener);
        }
    }

    public void setFooterState(final FooterEnum footerState) {
        Context ctx = getContext();

        // The instanceof check also rules out null; for any other context the requested state is
        // dropped and getFooterState keeps the old value.
        if (ctx != null && ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Assigned inside the runnable, so a caller on another thread can still read
                    // the previous state right after this call returns.
                    CleverListView.this.footerState = footerState;

                    switch (footerState) {
                        case NONE:

                            // Calling NONE twice is harmless: the flag makes the second call skip
                            // removeFooterView.
                            if (hasCleverFooter) {
                                removeFooterView(footerViewClever);
                                hasCleverFooter = false;
                            }

                            break;
                        case LOADING_CONTENTS:

                            // Re-adds the footer that NONE removed; it goes after any other
                            // footers.
                            if (!hasCleverFooter) {
                                addFooterView(footerViewClever);
                                hasCleverFooter = true;
                            }

                            // Loading shows only the spinner and hides both the message and the
                            // retry button.
                            if (errorTextClever != null) {
                                errorTextClever.setVisibility(View.GONE);
                            }

                            if (progressBarClever != null) {
                                progressBarClever.setVisibility(View.VISIBLE);
                            }

                            if (buttonRefreshClever != null) {
                                buttonRefreshClever.setVisibility(View.GONE);
                            }

                            break;
                        // The two error states differ only in the message text; both hide the
                        // spinner and offer the refresh button.
                        case ERROR_NO_CONNECTION:

                            if (!hasCleverFooter) {
                                addFooterView(footerViewClever);
                                hasCleverFooter = true;
                            }

                            if (errorTextClever != null) {
                                errorTextClever.setText(R.string.clever_error_no_internet_connection);
                                errorTextClever.setVisibility(View.VISIBLE);
                            }

                            if (progressBarClever != null) {
                                progressBarClever.setVisibility(View.GONE);
                            }

                            if (buttonRefreshClever != null) {
                                buttonRefreshClever.setVisibility(View.VISIBLE);
                            }

                            break;

                        case ERROR_LOADING_NEXT:

                            if (!hasCleverFooter) {
                                addFooterView(footerViewClever);
                                hasCleverFooter = true;
                            }

                            if (errorTextClever != null) {
                                errorTextClever.setText(R.string.error_loading_next);
                                errorTextClever.setVisibility(View.VISIBLE);
                            }

                            if (progressBarClever != null) {
                                progressBarClever.setVisibility(View.GONE);
                            }

                            if (buttonRefreshClever != null) {
                                buttonRefreshClever.setVisibility(View.VISIBLE);
                            }

                            break;
                    }
                }
            });
        }
    }

    /**
     * Returns the last state applied on the UI thread.
     */
    public FooterEnum getFooterState() {
        return footerState;
    }
}
