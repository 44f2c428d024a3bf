/*
 * Shows one app entry with a title, subtitle and icon taken from fragment arguments.
 * AndroidAnnotations generates the subclass that injects the views, the application and the
 * arguments, then calls resetView once the views are bound. Null or empty text arguments leave the
 * layout's own text in place. A bitmap argument wins over an icon name, which is looked up as a
 * drawable in the app's package. The getters hand the raw arguments to callers.
 */
package com.calvifen.beautiful.controller.menu;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_our_apps)
public class OurAppsFragment extends Fragment {

    @ViewById(R.id.icon)
    protected ImageView iconImageView;

    @ViewById(R.id.title)
    protected TextView titleTextview;

    @ViewById(R.id.subtitle)
    protected TextView subTitleTextview;

    @ViewById(R.id.download_button)
    protected Button downloadButton;

    @ViewById(R.id.apps_container)
    protected View appsContainer;

    @App
    protected BeautifulApplication application;

    @FragmentArg
    protected String title;

    @FragmentArg
    protected String subtitle;

    @FragmentArg
    protected String iconName;

    @FragmentArg
    protected String downloadLink;

    /**
     * A Bitmap is Parcelable, so it travels in the argument bundle along with the string values.
     */
    @FragmentArg
    protected Bitmap iconImage;

    @AfterViews
    public void resetView() {
        if (titleTextview != null && title != null && !title.isEmpty()) {
            titleTextview.setText(title);
        }
        if (subTitleTextview != null && subtitle != null && !subtitle.isEmpty()) {
            subTitleTextview.setText(subtitle);
        }
        if (iconImage != null) {
            iconImageView.setImageBitmap(iconImage);
        } else {
            if (iconImageView != null && iconName != null && !iconName.isEmpty()) {
                // getIdentifier returns 0 when no drawable has that name.
                int iconId = getResources().getIdentifier(iconName, "drawable",
                        getActivity().getPackageName());

                iconImageView.setImageResource(iconId);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconName() {
        return iconName;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
