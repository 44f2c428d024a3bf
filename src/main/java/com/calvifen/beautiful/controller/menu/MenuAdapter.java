/*
 * Backs a list-style menu with one mixed list of rows: plain strings for section titles, dividers
 * and blanks, and MenuItem objects for selectable entries, kept in the order they were added. The
 * add methods append to that list, and getView picks a layout by the runtime type of each entry.
 * It reuses a recycled row only when the row's tag holds the matching holder type. Item rows draw
 * a title, an icon, a background image through the shared ImageLoader, selection colours, an
 * optional text colour and an optional height in dp. setSelectedItem flips a flag on a matching
 * item and asks the list to redraw.
 */
package com.calvifen.beautiful.controller.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.beautiful.R;
import com.calvifen.common.util.DimensionConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

	/**
	 * Marker string stored in items for a divider; getTitleView compares against it and shows an
	 * empty title, so a real title equal to "divider" also shows empty.
	 */
	private static final String DIVIDER_LAYOUT_TAG = "divider";
	private static final int TITLE_LAYOUT_RES_ID = R.layout.adapter_menu_title;
	private static final int ITEM_LAYOUT_RES_ID = R.layout.adapter_menu_item;

	private Context context;
	/**
	 * The add methods put only Strings or MenuItems here, and getView casts anything that isn't a
	 * MenuItem to String.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();

	public MenuAdapter(Context context) {
		this.context = context;
	}

	public void addDivider() {
		items.add(DIVIDER_LAYOUT_TAG);
	}

	public void addItemTitle(@StringRes int titleId) {
		// Resolves the resource when the title is added, so the title keeps the language that was
		// active when the menu was built.
		items.add(context.getString(titleId));
	}

	public void addItemTitle(String title) {
		items.add(title);
	}

	/**
	 * An empty string renders as a title row with no text.
	 */
	public void addBlankItem() {
		items.add("");
	}

	/**
	 * Returns the stored instance, so later changes to it show on the next redraw. This includes
	 * setting icon, which this method leaves null.
	 */
	public MenuItem addItem(String title, String reference, String extra, String backgroundImageUrl, String textColor, int height, String tag) {
		MenuItem item = new MenuItem();
		item.title = title;
		item.selected = false;
		item.reference = reference;
		item.extra = extra;
        item.backgroundImageUrl = backgroundImageUrl;
        item.textColor = textColor;
        item.height = height;
        item.tag = tag;
		items.add(item);
		return item;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position >= 0 && position < getCount()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions; since entries are only ever appended, an entry keeps its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		// Anything other than a MenuItem takes the title path, so titles, dividers and blanks all
		// render the same way.
		if (!(obj instanceof MenuItem)) {
			return getTitleView((String) obj, convertView, parent);
		}
		return getItemView((MenuItem) obj, convertView, parent);
	}

	// Dividers, titles and blanks show as a title row; a divider or a blank has no text.
	private View getTitleView(String title, View convertView, ViewGroup parent) {
		MenuTitleViewHolder holder;
		// Item rows and title rows share the recycler, so the tag type decides whether convertView
		// can be reused; otherwise a fresh title row is inflated.
		if (convertView == null || !(convertView.getTag() instanceof MenuTitleViewHolder)) {
			convertView = LayoutInflater.from(context).inflate(TITLE_LAYOUT_RES_ID, parent, false);
			holder = new MenuTitleViewHolder();
			// The title layout's root view is itself the TextView.
			holder.textView = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (MenuTitleViewHolder) convertView.getTag();
		}
		holder.textView.setText(DIVIDER_LAYOUT_TAG.equals(title) ? "" : title);
		return convertView;
	}

	private View getItemView(MenuItem item, View convertView, ViewGroup parent) {
		MenuItemViewHolder holder;
		// Same reuse test as the title path; a title row handed in here is replaced by a freshly
		// inflated item row.
		if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MenuItemViewHolder)) {
			convertView = LayoutInflater.from(context).inflate(ITEM_LAYOUT_RES_ID, parent, false);
			holder = new MenuItemViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.title);
            holder.backgroundImage = (ImageView)convertView.findViewById(R.id.background_image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (MenuItemViewHolder)convertView.getTag();
		}


		holder.textView.setText(item.title);
		// Puts the icon on the left at its intrinsic size; a null icon clears any icon left by a
		// recycled row.
		holder.textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);

        // backgroundImageUrl must be non-null. An empty string loads nothing.
        if(item.backgroundImageUrl.length() > 0) {
            ImageLoader.getInstance().displayImage(item.backgroundImageUrl, holder.backgroundImage);
        } else {
            // a recycled row drops the image of the item it showed before
            ImageLoader.getInstance().cancelDisplayTask(holder.backgroundImage);
            holder.backgroundImage.setImageDrawable(null);
        }

		// A recycled row may carry the other selection state, so both branches set the background,
		// typeface and colour.
		convertView.setEnabled(true);
		if (item.selected) {
			convertView.setSelected(true);
			convertView.setBackgroundResource(R.color.beautiful_main);
			holder.textView.setTypeface(null, Typeface.BOLD);
			holder.textView.setTextColor(context.getResources().getColor(R.color.white));
		}
		else
		{
			convertView.setSelected(false);
			convertView.setBackgroundResource(R.color.transparent);
			holder.textView.setTypeface(null, Typeface.NORMAL);
			holder.textView.setTextColor(context.getResources().getColor(R.color.dark_gray));
		}
        // A non-empty textColor overrides the selection colour. It must be non-null and in a form
        // Color.parseColor accepts, such as "#RRGGBB", or parseColor throws
        // IllegalArgumentException.
        if (item.textColor.length() > 0) {
            holder.textView.setTextColor(Color.parseColor(item.textColor));
        }

		// Height is given in dp and converted to pixels; 0 leaves the row's layout params as they
		// are.
		if(item.height != 0 && convertView.getLayoutParams() != null)
		{
			convertView.getLayoutParams().height = DimensionConverter.dpToPx(context, item.height);
		}

		return convertView;
	}
	
	/**
	 * Marks the first MenuItem whose reference equals the argument and redraws. Other items keep
	 * their selected flag, and no match means no change. Every MenuItem reattempt checked here
	 * must have a non-null reference, since equals is called on it.
	 */
	public void setSelectedItem(String reference)
	{
		  for(Object object : items)
		  {
			  if(!(object instanceof MenuItem))
				  continue;
			  MenuItem objMenuItem = (MenuItem)object;
			  if(objMenuItem.reference.equals(reference))
			  {
				  objMenuItem.selected = true;
				  notifyDataSetChanged();
				  break;
			  } 
		  }
	  }

	/**
	 * Non-static inner class, so each instance is tied to the adapter that created it.
	 */
	public class MenuItem {
		public Drawable icon;
		public String title;
		public String reference;
		public String extra;
		public boolean selected;
        public String backgroundImageUrl;
        public String textColor;
        public int height;
        public String tag;
	}

	public class MenuTitleViewHolder {
		public TextView textView;
	}

	/**
	 * Holds the item row's title view and background image, found once when the row is inflated.
	 */
	public class MenuItemViewHolder {
		public TextView textView;
        public ImageView backgroundImage;
	}

}
