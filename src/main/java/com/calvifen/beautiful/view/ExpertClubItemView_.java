package com.calvifen.beautiful.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.beautiful.BeautifulApplication_;
import com.calvifen.beautiful.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates the layout, binds the fields and wires the click handlers for
 * ExpertClubItemView.
 */
public final class ExpertClubItemView_ extends ExpertClubItemView implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Makes inflation happen once, because build() calls onFinishInflate itself and XML inflation
     * calls it again.
     */
    private boolean alreadyInflated_ = false;

    public ExpertClubItemView_(Context context) {
        super(context);
        init_();
    }

    public ExpertClubItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ExpertClubItemView build(Context context, AttributeSet attrs) {
        ExpertClubItemView_ instance = new ExpertClubItemView_(context, attrs);
        // A view built in code never gets onFinishInflate from the framework, so it is called here
        // to inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_expert_club_item, this);
            // Fields are bound before super.onFinishInflate, so overrides can already use them.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below goes to it. The previous one is
        // restored afterwards, so an enclosing view's notifier is left untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = BeautifulApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ExpertClubItemView build(Context context) {
        ExpertClubItemView_ instance = new ExpertClubItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, so each click listener is
        // only attached when its view was found.
        brandTextView = ((TextView) hasViews.findViewById(R.id.expert_club_item_product_brand));
        layout = ((LinearLayout) hasViews.findViewById(R.id.expert_club_layout));
        thumbnail = ((ImageView) hasViews.findViewById(R.id.expert_club_item_product_thumbnail));
        nameTextView = ((TextView) hasViews.findViewById(R.id.expert_club_item_product_name));
        testButton = ((Button) hasViews.findViewById(R.id.expert_club_item_test_button));

        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ExpertClubItemView_.this.testButtonClicked();
                }
            });
        }
        if (testButton != null) {
            testButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ExpertClubItemView_.this.testButtonClicked();
                }
            });
        }
    }
}
