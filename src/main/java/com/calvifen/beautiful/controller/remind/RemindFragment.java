/*
 * Builds a reminder form for a deal passed in the host activity's intent and, on the validate menu
 * action, writes it as an event to the device calendar. onViewCreated fills the info, details,
 * place, date and alarm rows. Tapping the date row opens a date dialog and then a time dialog,
 * whose result is stored in calendarRemind. addCalendar reads that field together with the
 * selected place and the alarm switch, inserts the event through the calendar content provider and
 * closes the activity; if no date was picked, it shows an error toast instead. The remaining
 * overrides tie the fragment into ActionFragment and the Smart listener, sending an analytics
 * screen hit.
 */
package com.calvifen.beautiful.controller.remind;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.ActionFragment;
import com.calvifen.beautiful.model.object.Brand;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.object.Store;
import com.calvifen.beautiful.util.MockSmartInfo;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link android.support.v4.app.Fragment} for {@link RemindActivity}.
 */
public class RemindFragment extends ActionFragment implements SmartStatusChangeListener {

    /***************************************************************************
     * Private fields
     ***************************************************************************/

    private Deal deal;
    /**
     * Set by the time dialog and read by addCalendar; null means the user hasn't picked a date
     * yet.
     */
    private Calendar calendarRemind;
    /**
     * Only ever assigned in onCreate, so getSmartInfo returns a MockSmartInfo once the fragment is
     * created.
     */
    private SmartInfo smartInfo;

    /***************************************************************************
     * Inherited methods
     ***************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Requires the intent to carry extras; deal is null when the key is absent, and then
        // onViewCreated binds nothing.
        deal = getActivity().getIntent().getExtras().getParcelable(RemindActivity.INTENT_KEY_DEAL);

        if(smartInfo == null)
        {
            smartInfo = new MockSmartInfo(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remind, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(view != null && deal != null) {
            View v = view.findViewById(R.id.layout_info);
            String info;
            // With no brands the generic text is used; otherwise the first brand the collection's
            // iterator yields fills the format string.
            if(deal.getBrands() == null || deal.getBrands().size() == 0) {
                info = getString(R.string.good_deal);
            } else {
                info = String.format(getString(R.string.good_deal_is), deal.getBrands().iterator().next().getName());
            }
            bindView(v, getString(R.string.info), info);

            v = view.findViewById(R.id.layout_details);
            String details = deal.getDetails();
            // TextUtils.isEmpty treats null and "" alike.
            if(TextUtils.isEmpty(details)) {
                details = getString(R.string.activity_remind_details_default);
            }
            bindView(v, getString(R.string.details), details);

            v = view.findViewById(R.id.layout_place);
            ArrayList<String> places = new ArrayList<>();
            Collection<Store> stores = deal.getStores();
            // Stores win over brands: each store becomes "name - postal code", so a store named
            // Centre with code 12345 gives "Centre - 12345". Brands are used only when there are
            // no stores, and null brand entries are skipped.
            if (stores != null && !stores.isEmpty()) {
                for (Store store : stores) {
                    places.add(store.getName() + " - " + store.getPostalCode());
                }
            } else {
                Collection<Brand> brands = deal.getBrands();
                if (brands != null && !brands.isEmpty()) {
                    for (Brand brand : brands) {
                        if (brand != null) {
                            places.add(brand.getName());
                        }
                    }
                } else {
                    // With neither stores nor brands, the spinner is hidden but still receives an
                    // empty adapter below.
                    View spinnerView = v.findViewById(R.id.spinner);
                    spinnerView.setVisibility(View.GONE);
                }
            }
            ((TextView) v.findViewById(R.id.text_title)).setText(getString(R.string.place));

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item, places);
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
            spinner.setAdapter(spinnerArrayAdapter);

            // The place row isn't filled through bindView, so its white background is set here.
            v.setBackgroundColor(Color.WHITE);

            v = view.findViewById(R.id.layout_date);
            bindView(v, getString(R.string.date),
                    getString(R.string.activity_remind_date_choose));

            final Calendar calendar = Calendar.getInstance();
            final int hour = calendar.get(Calendar.HOUR);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialogs start at the current date and time each time the row is tapped.
                    final Calendar newCalendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            // The time dialog opens only after a date is set, and it runs in
                            // 24-hour mode.
                            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    calendarRemind = Calendar.getInstance();
                                    // monthOfYear is zero-based, like Calendar.MONTH. This set
                                    // call leaves seconds and milliseconds at the values
                                    // getInstance took.
                                    calendarRemind.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                                    View v = getView();
                                    if (v != null) {
                                        // kk prints hours 1 to 24, so a time picked as 0:05 shows
                                        // as 24:05; day and month names follow the default locale.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy - kk:mm", Locale.getDefault());
                                        String date = dateFormat.format(calendarRemind.getTime());
                                        ((TextView) v.findViewById(R.id.layout_date).findViewById(R.id.text_description)).setText(date);
                                    }
                                }

                            }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);
                            timePickerDialog.show();
                        }
                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                    // The minimum is one second before now, which blocks earlier days while
                    // keeping today pickable; it doesn't limit the time picked for today.
                    datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
                    datePickerDialog.setTitle("");
                    datePickerDialog.show();
                }
            });

            v = view.findViewById(R.id.layout_alarm);
            v.setBackgroundColor(Color.WHITE);
            ((TextView) v.findViewById(R.id.text_title)).setText(getString(R.string.alarm));

            ((Switch) v.findViewById(R.id.switch_alarm)).setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ready state follows the fragment's lifecycle: set on resume, cleared on stop.
        setActionReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        setActionReady(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_remind, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the validate and home items are consumed here; other items go to the superclass,
        // whose result is returned.
        boolean isConsume = true;

        switch (item.getItemId()) {
            case R.id.menu_validate:
                addCalendar();
                break;

            case android.R.id.home:
                getActivity().finish();
                break;

            default:
                isConsume = super.onOptionsItemSelected(item);
                break;
        }

        return isConsume;
    }

    /***************************************************************************
     * Private methods
     ***************************************************************************/

    private void addCalendar() {
        // Without a picked date, nothing is written and an error toast is shown instead.
        if (calendarRemind != null) {

            ContentResolver cr = getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, calendarRemind.getTimeInMillis());
            values.put(CalendarContract.Events.TITLE, deal.getTitle());

            String place;

            View v = getView();
            if (v != null) {
                // The description is the selected place string, which is null when the spinner has
                // no entries.
                place = (String) ((Spinner) v.findViewById(R.id.layout_place)
                        .findViewById(R.id.spinner)).getSelectedItem();
                values.put(CalendarContract.Events.DESCRIPTION, place);
            }

            // The device's time zone id is stored with the event, so the start time keeps its
            // local meaning.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone
                    .getDefault().getID());
            values.put(CalendarContract.Events.CALENDAR_ID, 1);

            SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Calendar dt = Calendar.getInstance();
            dt.setTime(calendarRemind.getTime());
            // The recurrence ends one day after the chosen date; Calendar.add rolls over months,
            // so day 31 of a 31-day month becomes day 1 of the next.
            dt.add(Calendar.DATE, 1);

            String dtUntil = yyyyMMdd.format(dt.getTime());
            // Repeats daily up to that day, written as an RRULE date of the form yyyyMMdd.
            values.put(CalendarContract.Events.RRULE, "FREQ=DAILY;UNTIL=" + dtUntil);
            // Recurring events in the calendar provider take DURATION rather than DTEND; P1H is
            // one hour.
            values.put(CalendarContract.Events.DURATION, "+P1H");

            // Defaults to an alarm when the view is gone.
            boolean alarm = true;
            if (v != null) {
                alarm = ((Switch) v.findViewById(R.id.layout_alarm).findViewById(R.id.switch_alarm)).isChecked();
            }
            values.put(CalendarContract.Events.HAS_ALARM, alarm ? 1 : 0);

            // The insert needs the WRITE_CALENDAR permission and throws a SecurityException
            // without it.
            cr.insert(CalendarContract.Events.CONTENT_URI, values);

            Toast.makeText(getActivity(), R.string.success_add_to_calendar, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), R.string.error_no_date_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets a row's title as plain text and its description as parsed HTML, so markup in deal
     * details is rendered; a null row is skipped.
     */
    private void bindView(View view, String title, String description) {
        if (view != null) {
            ((TextView) view.findViewById(R.id.text_title)).setText(title);

            ((TextView) view.findViewById(R.id.text_description)).setText(Html.fromHtml(description));
            view.setBackgroundColor(Color.WHITE);
        }
    }

    /***************************************************************************
     * Abstract methods
     ***************************************************************************/

    @Override
    protected boolean isFillActionCondition() {
        // No precondition: the action is always allowed.
        return true;
    }

    @Override
    protected void onActionCall() {
        // The action sends the add_to_calendar analytics screen.
        GATracker.sendScreen(getActivity(), "add_to_calendar");
    }

    @Override
    public SmartInfo getSmartInfo() {
        return smartInfo;
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // No ad views on this screen.
        return new SmartAdViewReference[0];
    }

    @Override
    public void statusChanged(SmartStatusChangeEvent smartStatusChangeEvent) {
        // Every Smart status change resends the same analytics screen as onActionCall.
        GATracker.sendScreen(getActivity(), "add_to_calendar");
    }
}
