package com.calvifen.beautiful.controller;

import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.beautiful.Portal;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.home.HomeActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private HomeActivity_ activity;

    @Before
    public void setUp() throws Exception {
        Portal.start();
        activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        return view.getText().toString();
    }

    private String itemName(int holderId, int index) {
        ViewGroup holder = activity.findViewById(holderId);
        return ((TextView) holder.getChildAt(index).findViewById(R.id.expert_club_item_product_name)).getText().toString();
    }

    @Test
    public void homeShowsTheFeaturedDealTestsAndProducts() throws Exception {
        Portal.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.layout_product_items_holder)).getChildCount() > 0
                && text(R.id.home_deal_title).length() > 0);
        assertEquals("Lipstick duo", text(R.id.home_deal_title));
        assertEquals("Spring colours", text(R.id.home_deal_subtitle));
        assertEquals("Rose day cream", itemName(R.id.layout_tests_items_holder, 0));
        ViewGroup products = activity.findViewById(R.id.layout_product_items_holder);
        assertEquals(1, products.getChildCount());
        assertEquals("Argan hair oil", itemName(R.id.layout_product_items_holder, 0));
    }
}
