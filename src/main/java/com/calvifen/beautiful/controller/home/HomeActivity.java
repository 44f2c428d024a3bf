/*
 * Hosts the home screen. Each resume sets the layout's toolbar as the action bar, adds a
 * HomeFragment to the main container once, and, when the appversion string resource matches a
 * fixed value, shows a swipe tutorial on first launch. The tutorial is a TutoFragment put into its
 * own container under a tag. isTutoVisible records whether it is showing. Back press and the
 * fragment's close callback both hide and remove it, then report the home screen to analytics.
 * onResume only reports that screen when no tutorial covers it.
 */
package com.calvifen.beautiful.controller.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.dialog.TutoFragment;
import com.calvifen.beautiful.controller.dialog.TutoFragment_;
import com.calvifen.beautiful.controller.global.BeautifulActivity;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.common.analytics.ga.GATracker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_home)
public class HomeActivity extends BeautifulActivity implements TutoFragment.OnCloseTutorialButtonListener
{
    @App
    protected BeautifulApplication application;

    @ViewById(R.id.main_container)
    protected FrameLayout homeContainerLayout;
    
    @ViewById(R.id.tuto_container)
    protected FrameLayout tutoContainer;
    
    /**
     * Created once in resetView and kept, so later resumes reuse it instead of replacing the main
     * container's content again.
     */
    protected HomeFragment homeFragment;

    private boolean isDualPane;

    private final int mainContainerId = R.id.main_container;

    /**
     * Tag under which showTutorial adds the tutorial fragment and by which the close handler looks
     * it up to remove it.
     */
    private final String TUTO_TRANSACTION_TAG_NAME = "TUTO_TRANSACTION_TAG_NAME";

    /**
     * True from the moment showTutorial adds the tutorial until it is closed; it decides what back
     * does and whether a resume reports the home screen.
     */
    private boolean isTutoVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.v("AUFBEA", "HomeActivity: onCreate");
            
        // The mock is assigned before super.onCreate runs, so the base class's onCreate already
        // finds a non-null smartInfo.
        if (smartInfo == null)
        {
            smartInfo = new MockSmartInfo(null);
        }
        
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resetView();
        // While the tutorial covers the screen nothing is reported here; closing the tutorial
        // sends the home screen instead.
        if (!isTutoVisible)
        {
            GATracker.sendScreen(this, "homepage");
        }
    }

    /**
     * Runs after view injection and again on every onResume, so each step must tolerate repeats:
     * the fragment is only added while homeFragment is null, and the tutorial only while its
     * preference flag is still true.
     */
    @Override
    @AfterViews
    public void resetView()
    {
        if (BeautifulApplication.getInstance().getString(R.string.appversion).equals("btfandfrsas"))
        {
            showTutorial();
        }

        View viewToolbar = this.findViewById(R.id.toolbar);
        // Only a Toolbar found in the layout becomes the support action bar; with none,
        // setSupportActionBar is not called.
        if (viewToolbar != null && viewToolbar instanceof Toolbar)
        {
            toolbar = (Toolbar) viewToolbar;
            this.setSupportActionBar(toolbar);
        }

        if (homeFragment == null && this.homeContainerLayout != null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            homeFragment = HomeFragment_.builder().build();

            fragmentTransaction.replace(mainContainerId, homeFragment);

            fragmentTransaction.commit();
          
        }

        super.resetView();

        this.getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    
    protected void showTutorial()
    {
        // Show the tuto if it is the first launch
        SharedPreferences preferences = getSharedPreferences("com.calvifen.aufemininbeautiful", MODE_PRIVATE);
        // A missing key defaults to true and counts as a first launch; the flag is written false
        // below once the tutorial is shown, so a second resetView in the same start does not add
        // it again.
        boolean showTuto = preferences.getBoolean("aufemininhomefirst", true);

        if (showTuto && tutoContainer != null)
        {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction(); 
            TutoFragment tutoFragment = TutoFragment_.builder().build();
            tutoFragment.addView(R.layout.tuto_swipe_first_page);
            tutoFragment.addView(R.layout.tuto_swipe_second_page);
            tutoFragment.addView(R.layout.tuto_swipe_third_page);
            transaction.replace(R.id.tuto_container, tutoFragment, TUTO_TRANSACTION_TAG_NAME);
            transaction.commit();
            
            tutoContainer.setVisibility(View.VISIBLE);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("aufemininhomefirst", false);
            // apply writes to disk in the background, but the in-memory preferences already read
            // false.
            editor.apply();
            
            isTutoVisible = true;
        }
    }

    @Override
    public void onBackPressed()
    {
        if (isTutoVisible)
        {
            // As the tutorial's close button does, the action bar it hid shows again.
            getSupportActionBar().show();
            this.onCloseTutorialButtonClicked();
        }
        else
        {
            // Marks the application as going to the background before the default back handling
            // runs.
            application.setApplicationInBackground(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onCloseTutorialButtonClicked()
    {
        if (tutoContainer != null)
        {
            // The container is hidden even when no tagged fragment is found; removal only happens
            // when the lookup succeeds.
            tutoContainer.setVisibility(View.GONE);
            
            if (getSupportFragmentManager().findFragmentByTag(TUTO_TRANSACTION_TAG_NAME) != null)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                
                fragmentTransaction.remove(getSupportFragmentManager().findFragmentByTag(TUTO_TRANSACTION_TAG_NAME));
                
                fragmentTransaction.commit();
            }
        }
        
        isTutoVisible = false;
        
        // Send GATracker
        GATracker.sendScreen(this, "homepage");
    }

    /**
     * Lets other code ask whether the tutorial currently covers the home screen.
     */
    public boolean isTutoVisible()
    {
        return isTutoVisible;
    }

    @Override
    public String getReference()
    {
        // The home deep link host string resource serves as this screen's reference.
        return getString(R.string.deeplink_host_home);
    }
}
