/*
 * Shows deals in a swipeable list that a base class mixes with banner ads, and supplies the deal
 * count, items, ad slots and row views that the base class asks for. Each deal row shows the
 * deal's image, title, like count, favourite flag and category label, plus an expiry countdown for
 * good deals. On large screens the first row uses a taller header layout. Swiping a deal row shows
 * a favourite or like action whose colour and label depend on the deal's current state. When a
 * category list is bound near its end, the owning fragment is asked to load more deals.
 */
package com.calvifen.beautiful.controller.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.adapter.swipe.SmartMultiActionSwipeAdapter;
import com.calvifen.beautiful.controller.deallist.DealListEnum;
import com.calvifen.beautiful.controller.deallist.DealListFragment;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.object.DealTypeEnum;
import com.calvifen.beautiful.util.TypeFaceHelper;
import com.calvifen.common.aufcommon.CommonActivity;
import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smartadserver.android.library.SASBannerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Adapter class for {@link com.calvifen.beautiful.controller.deallist.DealListFragment}.
 * This will handle ads on the list.
 *
 */
public class SwipeDealListAdapter extends SmartMultiActionSwipeAdapter<Deal> {

    /**
     * May be null. In that case rows are bound without triggering further loading.
     */
    private final DealListFragment frag;
    protected LayoutInflater inflater;
    /**
     * Held by reference. Positions in this list are deal indexes, with ad rows not counted.
     */
    private ArrayList<Deal> deals;
    private ListView listView;
    protected SmartInfo smartInfo;
    /**
     * Maps each ad slot key to its banner. Rebuilt by resetAdViews, and stays null when there is
     * no ad configuration.
     */
    private HashMap<Integer, SmartAdViewReference> adReferences;

    public SwipeDealListAdapter(@NonNull Context context, SmartActivityBase smartActivityBase, @NonNull SmartInfo smartInfo, ArrayList<Deal> deals, @NonNull ListView listView, DealListFragment frag) {
        super(context, smartActivityBase, listView);

        inflater = LayoutInflater.from(context);

        this.deals = deals;
        this.listView = listView;
        this.smartInfo = smartInfo;
        this.frag = frag;

        // Builds the ad slots before any row is requested.
        resetAdViews();

        // Posted to the list's UI-thread queue, so the ready flag is set only after the
        // constructor returns and the messages already queued have run.
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                setSmartReady(true);
            }
        });
    }

    /**
     * Looks up the child views shared by header and ordinary rows. The header adds its own two
     * views after this call.
     */
    private void bindHolder(FavoriteViewHolder holder, View convertView) {
        holder.dealImage = (ImageView) convertView.findViewById(R.id.image_deal);
        holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
        holder.goodDealText = (TextView) convertView.findViewById(R.id.text_good_deal);
        holder.goodDealDivider = convertView.findViewById(R.id.divider_good_deal);
        holder.favoriteImage = (ImageView) convertView.findViewById(R.id.image_favorite);
        holder.likeText = (TextView) convertView.findViewById(R.id.text_like);
        holder.expireSoonText = (TextView) convertView.findViewById(R.id.text_expire_soon);
        holder.favoriteDivider = convertView.findViewById(R.id.divider_favorite);
        holder.likeImage = (ImageView) convertView.findViewById(R.id.image_like);
    }

    @Override
    protected boolean isItemSwipable(int position) {
        // Ad rows stay fixed; only deal rows can be swiped.
        return !isAdPosition(position);
    }

    @Override
    public View getSwipableView(int position, View view, ViewGroup viewGroup) {
        return getCellView(position, view, viewGroup);
    }

    /**
     * The incoming position counts ad rows, so it is converted to a deal index first. The
     * right-swipe layout shows add or remove favourite, and the left-swipe layout shows like or
     * unlike. Colour and label are the opposite of the deal's current flag. Any other layout is
     * returned unchanged.
     */
    @Override
    public View getActionViewCustomized(int position, View view, int layout_id) {
        final Deal deal = getSmartItem(getPositionWithoutAds(position));
        switch (layout_id) {
            case R.layout.fragment_deal_list_swipe_right:
                TextView favoriteText = (TextView) view.findViewById(R.id.textView);
                view.setBackgroundColor(context.getResources().getColor(!deal.isFavorite() ? R.color.swipe_add_favorite : R.color.swipe_remove_favorite));
                favoriteText.setText(!deal.isFavorite() ? R.string.add_to_favorite : R.string.remove_to_favorite);
                break;
            case R.layout.fragment_deal_list_swipe_left:
                TextView likeText = (TextView) view.findViewById(R.id.textView);
                view.setBackgroundColor(context.getResources().getColor(!deal.isLike() ? R.color.swipe_like : R.color.swipe_unlike));
                likeText.setText(!deal.isLike() ? R.string.like : R.string.unlike);
                break;
        }
        return view;
    }

    /**
     * Creates new banner views for a top slot at key 0 and a centre slot at key 4, each tied to
     * its format from the ad configuration. The new map replaces the old one, so earlier banners
     * are no longer handed out. Does nothing when there is no ad configuration.
     */
    public void resetAdViews() {
        if (smartInfo != null) {
            SASBannerView adViewTop = new SASBannerView(context);
            SASBannerView adViewCenter = new SASBannerView(context);

            SmartAdViewReference referenceTop = new SmartAdViewReference(adViewTop, smartInfo.getFormatTop());
            SmartAdViewReference referenceCenter = new SmartAdViewReference(adViewCenter, smartInfo.getFormatCenter());

            adReferences = new HashMap<>();
            adReferences.put(0, referenceTop);
            adReferences.put(4, referenceCenter);
        }
    }

    @Override
    public void setSmartReady(boolean isReady) {
        // Forwards to the base class with false as its second argument. The constructor's posted
        // call also goes through here.
        super.setSmartReady(isReady, false);
    }

    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        return adReferences;
    }

    @Override
    public int getSmartCount() {
        return deals != null ? deals.size() : 0;
    }

    @Override
    public SmartInfo getSmartInfo() {
        return smartInfo;
    }

    @Override
    public Deal getSmartItem(int position) {
        // Returns null when the list is missing or the position is past its end.
        return (deals != null && deals.size() > position) ? deals.get(position) : null;
    }

    /**
     * Binds one deal row by its deal index. On large screens, index 0 always gets a newly inflated
     * header. Other rows reuse a view only if its tag is an ordinary cell holder, so a header view
     * is never recycled as a normal row.
     */
    public View getCellView(int position, View convertView, ViewGroup parent) {

        final Deal deal = getSmartItem(position);
        FavoriteViewHolder holder;

        if (position == 0 && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            convertView = inflater.inflate(R.layout.fragment_deal_list_header, parent, false);

            holder = new FavoriteHeaderViewHolder();
            bindHolder(holder, convertView);
            ((FavoriteHeaderViewHolder) holder).baselineText = (TextView) convertView.findViewById(R.id.text_description);
            ((FavoriteHeaderViewHolder) holder).expireSoonDivider = convertView.findViewById(R.id.divider_expire_soon);

            TypeFaceHelper.setCustomFont(BeautifulApplication.getInstance(), holder.titleText, "NuevaStd-Italic.otf");

            Display display = ((CommonActivity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The header keeps a 640:600 ratio to the screen width, rounded up: a 1280-pixel-wide
            // screen gives about 1200. Both the image and the whole row get this height.
            int heightPaddingTopImage = (int) Math.ceil(width / (640f / 600));
            holder.dealImage.getLayoutParams().height = heightPaddingTopImage;
            convertView.getLayoutParams().height = heightPaddingTopImage;
            convertView.setTag(holder);
        } else if (convertView != null && convertView.getTag() instanceof FavoriteCellViewHolder) {
            holder = (FavoriteCellViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.fragment_deal_list_cell, parent, false);

            holder = new FavoriteCellViewHolder();
            bindHolder(holder, convertView);

            convertView.setTag(holder);
            TypeFaceHelper.setCustomFont(BeautifulApplication.getInstance(), holder.titleText, "NuevaStd-Italic.otf");
        }

        // The header prefers the large photo and an ordinary row prefers the small one. If that
        // size has no URL, the other size is used.
        String imageUrl = deal.getPhotoUrlForSize(holder instanceof FavoriteHeaderViewHolder ? "640x600" : "160x96");
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = deal.getPhotoUrlForSize(holder instanceof FavoriteHeaderViewHolder ? "160x96" : "640x600");
        }

        ImageLoader.getInstance().displayImage(imageUrl, holder.dealImage);
        holder.titleText.setText(deal.getTitle());

        holder.favoriteImage.setVisibility(deal.isFavorite() ? View.VISIBLE : View.GONE);
        holder.favoriteDivider.setVisibility(deal.isFavorite() ? View.VISIBLE : View.GONE);

        if (holder instanceof FavoriteHeaderViewHolder) {
            ((FavoriteHeaderViewHolder) holder).baselineText.setText(deal.getBaseline());
        }

        holder.likeImage.setImageResource(deal.isLike() ? R.drawable.list_icon_jaime : R.drawable.list_icon_jaime_pas);
        holder.likeText.setText(String.valueOf(deal.getLikes()));

        // Both times are milliseconds since the epoch, so choosing the GMT zone does not change
        // the comparison.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long timeSystemMillis = cal.getTimeInMillis();
        Date startDate = deal.getStartDate();
        Date endDate = deal.getEndDate();
        boolean expireSoonVisible = false;

        // Only good deals that have both dates and have already started get a label. A deal ending
        // within three days (259,200,000 ms) shows the days left, rounded up: 30 hours left is
        // 1.25 days, which shows as 2. A deal whose end has passed shows the expired text. A deal
        // that has not started, or ends three days or more away, shows no label.
        if (deal.getType() == DealTypeEnum.GOOD_DEAL && startDate != null && endDate != null) {
            long timeStartDealMillis = startDate.getTime();

            if (timeStartDealMillis < timeSystemMillis) {
                long timeEndDealMillis = endDate.getTime();

                if (timeEndDealMillis > timeSystemMillis) {
                    long timeIntervalBeforeEndDeal = timeEndDealMillis - timeSystemMillis;
                    if (timeIntervalBeforeEndDeal > 0 && timeIntervalBeforeEndDeal < 3 * 24 * 60 * 60 * 1000) {
                        expireSoonVisible = true;
                        int daysLeft = (int) Math.ceil((float) timeIntervalBeforeEndDeal / (1000f * 60f * 60f * 24f));
                        holder.expireSoonText.setText(BeautifulApplication.getInstance().getResources().getQuantityString(R.plurals.deal_expire_soon_list, daysLeft, daysLeft));
                        holder.expireSoonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_icon_decompte_jours, 0, 0, 0);
                    }
                } else {
                    expireSoonVisible = true;
                    holder.expireSoonText.setText(BeautifulApplication.getInstance().getString(R.string.deal_expired));
                    holder.expireSoonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_icon_decompte_jours, 0, 0, 0);
                }
            }
        }

        if (holder instanceof FavoriteCellViewHolder) {
            if (expireSoonVisible) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.layout_info).getLayoutParams();
                convertView.findViewById(R.id.layout_info).setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.layout_info).getLayoutParams();
                convertView.findViewById(R.id.layout_info).setLayoutParams(params);
            }
        }

        // Visibility is set on every bind because a recycled view may still show the previous
        // deal's label.
        holder.expireSoonText.setVisibility(expireSoonVisible ? View.VISIBLE : View.GONE);
        if (holder instanceof FavoriteHeaderViewHolder) {
            ((FavoriteHeaderViewHolder) holder).expireSoonDivider.setVisibility(expireSoonVisible ? View.VISIBLE : View.GONE);
        }

        // A good deal shows its first category marked as a good deal, with the pictogram. Other
        // deals show the first category the collection yields, with the icon cleared because a
        // recycled row may still carry the pictogram. With no categories, the label and divider
        // are hidden.
        if (deal.getType() == DealTypeEnum.GOOD_DEAL && deal.getCategories() != null) {
            for (Category category : deal.getCategories()) {
                if (category.isGoodDeal()) {
                    holder.goodDealText.setText(category.getName());
                    holder.goodDealText.setVisibility(View.VISIBLE);
                    holder.goodDealText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_picto_bon_plan, 0, 0, 0);
                    holder.goodDealDivider.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else if (deal.getCategories() != null && !deal.getCategories().isEmpty()) {
            Category category = deal.getCategories().iterator().next();
            holder.goodDealText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.goodDealText.setText(category.getName());
            holder.goodDealText.setVisibility(View.VISIBLE);
            holder.goodDealDivider.setVisibility(View.VISIBLE);
        } else {
            holder.goodDealText.setVisibility(View.GONE);
            holder.goodDealDivider.setVisibility(View.GONE);
        }
        // Category lists ask for more deals when fewer than three rows remain after this one. With
        // 20 rows, binding position 18 gives 20 − 18 = 2, which triggers loading. This runs on
        // every such bind, so loading may be requested several times in a row.
        if (frag != null) {
            if (frag.getDealListType() == DealListEnum.CATEGORY) {
                if (getCount() - position < 3) {
                    frag.loadCategoryDeals();
                }
            }
        }
        return convertView;
    }

    /**
     * @return the deals managed by the adapter
     */
    public ArrayList<Deal> getItems() {
        return deals;
    }

    @Override
    public int getListViewWidth() {
        // Width in pixels, which is 0 until the list has been laid out.
        return listView.getWidth();
    }

    /**
     * Child views shared by both row layouts.
     */
    private static class FavoriteViewHolder {
        ImageView dealImage;
        TextView titleText;
        TextView goodDealText;
        View goodDealDivider;
        ImageView favoriteImage;
        TextView likeText;
        TextView expireSoonText;
        View favoriteDivider;
        ImageView likeImage;
    }

    /**
     * Header rows also show the deal's baseline and the divider for the expiry label.
     */
    private static class FavoriteHeaderViewHolder extends FavoriteViewHolder {
        TextView baselineText;
        View expireSoonDivider;
    }

    /**
     * Has no fields of its own. Its type marks a view as an ordinary row, so getCellView can tell
     * it apart from a header when recycling.
     */
    private static class FavoriteCellViewHolder extends FavoriteViewHolder {
    }
}
