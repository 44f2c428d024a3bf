/*
 * Binds a list of stores to rows that show the name, address, phone, opening hours and distance.
 * Row views are reused through a holder kept in each view's tag. Taps on the address or phone go
 * back to the owning fragment with the row position, and do nothing when no fragment was given. A
 * distance is split into a value label and a unit label: whole metres up to 1000, and kilometres
 * with one decimal above that.
 */
package com.calvifen.beautiful.controller.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.storelist.StoreListFragment;
import com.calvifen.beautiful.model.object.Store;

import java.util.ArrayList;

public class StoreListAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes to this list appear after the next notifyDataSetChanged.
     */
    private final ArrayList<Store> stores;
    protected LayoutInflater inflater;
    private StoreListFragment frag;

    public StoreListAdapter(Context context, ArrayList<Store> stores, StoreListFragment frag) {
        this.stores = stores;
        this.inflater = LayoutInflater.from(context);
        this.frag = frag;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Store getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StoreListViewHolder holder = null;

        // On first use of a row, the layout is inflated and its child views are looked up once.
        // Recycled rows get the holder back from their tag instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_store_list_cell, parent, false);

            holder = new StoreListViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.distanceDimensionText = (TextView) convertView.findViewById(R.id.text_distance_dimension);
            holder.distanceValueText = (TextView) convertView.findViewById(R.id.text_distance_value);
            holder.addressText = (TextView) convertView.findViewById(R.id.text_address);
            holder.phoneText = (TextView) convertView.findViewById(R.id.text_phone);
            holder.hoursText = (TextView) convertView.findViewById(R.id.text_hours);

            convertView.setTag(holder);
        } else {
            holder = (StoreListViewHolder) convertView.getTag();
        }

        Store store = getItem(position);

        holder.nameText.setText(store.getName());

        // Parsed twice so that entity-escaped markup gets rendered. For example "&lt;b&gt;" first
        // decodes to the text "<b>", which the second pass turns into bold.
        CharSequence street = Html.fromHtml(Html.fromHtml(store.getStreet() + " - " + store.getPostalCode() + " " + store.getCity()).toString());

        holder.addressText.setText(street);
        // Listeners are set on every bind because a recycled view must report its current
        // position, not the one it was first built for.
        holder.addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frag != null) {
                    frag.selectMap(position);
                }
            }
        });

        // An empty or null phone hides the label with GONE, so it takes no space and cannot be
        // tapped.
        if (TextUtils.isEmpty(store.getPhone())) {
            holder.phoneText.setVisibility(View.GONE);
        } else {
            holder.phoneText.setText(store.getPhone());
            holder.phoneText.setVisibility(View.VISIBLE);
            holder.phoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (frag != null) {
                        frag.selectPhone(position);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(store.getSchedule())) {
            holder.hoursText.setVisibility(View.GONE);
        } else {
            // Each listed HTML line-break form becomes a CRLF, so the schedule shows one entry per
            // line as plain text.
            holder.hoursText.setText(store.getSchedule().replaceAll("(<br>|<BR>|<br />|<BR />|<BR/>|<br/>)", "\r\n"));
            holder.hoursText.setVisibility(View.VISIBLE);
        }

        // A distance of exactly zero hides both labels. INVISIBLE is used rather than GONE, so the
        // labels keep their space in the layout.
        if (store.getDistanceToLoc() != 0f) {
            holder.distanceValueText.setText(convertDistanceValue(store.getDistanceToLoc()));
            holder.distanceDimensionText.setText(convertDistanceDimension(store.getDistanceToLoc()));

            holder.distanceValueText.setVisibility(View.VISIBLE);
            holder.distanceDimensionText.setVisibility(View.VISIBLE);
        } else {
            holder.distanceValueText.setVisibility(View.INVISIBLE);
            holder.distanceDimensionText.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Above 1000 m, the value is rounded to the nearest 100 m and printed as kilometres with a
     * comma and one decimal. This is done by cutting the digit string before its last three digits
     * and keeping the hundreds digit. For 12567 m: 125.67 rounds to 126, giving "12600", which
     * becomes "12" + "," + "6" = "12,6". At 1000 m or less, the value is the whole number of
     * metres.
     */
    private String convertDistanceValue(float distance) {
        int roundDistance = Math.round(distance);
        String value;

        if (roundDistance > 1000) {
            String roundDistanceString = String.valueOf(Math.round(roundDistance / 100f) * 100);

            value = roundDistanceString.substring(0, roundDistanceString.length() - 3) + "," + roundDistanceString.substring(roundDistanceString.length() - 3, roundDistanceString.length() - 2);
        } else {
            value = String.valueOf(roundDistance);
        }

        return value;
    }

    private String convertDistanceDimension(float distance) {
        // Uses the rounded value, as convertDistanceValue does, so 1950 m prints "2,0" with "km",
        // and 999.6 m or 1000.3 m print "1000" with "mètres".
        int roundDistance = Math.round(distance);
        return roundDistance >= 2000 ? "kms" : roundDistance > 1000 ? "km" : "mètres";
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class StoreListViewHolder {
        TextView nameText;
        TextView distanceDimensionText;
        TextView distanceValueText;
        TextView addressText;
        TextView phoneText;
        TextView hoursText;
    }
}
