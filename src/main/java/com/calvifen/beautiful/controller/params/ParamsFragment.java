/*
 * Info screen that shows the app's version and lets the user pick a language. AndroidAnnotations
 * injects the two views and then calls bindViews. The spinner shows the entries array, while the
 * values array, which lines up with it position by position, holds what is stored under
 * PREF_LANGUAGE in the default preferences. When nothing is stored, the first value counts as the
 * current choice.
 */
package com.calvifen.beautiful.controller.params;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.Arrays;

/**
 * The info screen: the app's version and the language setting ("pref_language", in the default preferences).
 */
@EFragment(R.layout.fragment_params)
public class ParamsFragment extends Fragment {
    /**
     * Key of the stored language value in the default shared preferences.
     */
    public static final String PREF_LANGUAGE = "pref_language";

    @ViewById(R.id.text_version)
    protected TextView versionText;

    @ViewById(R.id.spinner_language)
    protected Spinner languageSpinner;

    @AfterViews
    protected void bindViews() {
        // The version name comes from the application and is formatted into the params_version
        // string.
        versionText.setText(getString(R.string.params_version, BeautifulApplication.getInstance().getVersionName()));
        // Must have the same length and order as pref_language_entries, because a spinner position
        // indexes both arrays.
        final String[] languages = getResources().getStringArray(R.array.pref_language_values);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        languageSpinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.pref_language_entries,
                android.R.layout.simple_spinner_dropdown_item));
        // indexOf returns -1 when the stored value is not among the values, and Math.max turns
        // that into position 0; a stored "de" that is missing from ["en","fr"] selects "en".
        languageSpinner.setSelection(Math.max(0, Arrays.asList(languages).indexOf(prefs.getString(PREF_LANGUAGE, languages[0]))));
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the language it opens on: only a change is written
                if (!languages[position].equals(prefs.getString(PREF_LANGUAGE, languages[0]))) {
                    // apply() stores the value in the background.
                    prefs.edit().putString(PREF_LANGUAGE, languages[position]).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
