/*
 * Represents one deal and moves it between three forms: a JSON object read by the public
 * constructor, an ORMLite row whose pictures, stores and contents are eager child collections, and
 * an Android Parcel. The JSON constructor reads the scalar fields first, then the sharing texts,
 * brand, categories, pictures, stores and contents, each in its own try block so one failing part
 * leaves the others intact. It finally derives type from the categories. writeToParcel and the
 * private Parcel constructor must keep the same field order. Equality and hashing depend only on
 * dealId.
 */
package com.calvifen.beautiful.model.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.util.JsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Deal implements Parcelable, Serializable {
    /**
     * Sentinel written to the parcel in place of a missing start or end date. A real Date at
     * exactly this many milliseconds would also read back as null.
     */
    private static final long NO_DATE = Long.MIN_VALUE;

    public static final String ID_FIELD_NAME = "deal_id";
    private static final long serialVersionUID = -7726387363499716164L;
    /**
     * Primary key column "deal_id"; equals and hashCode also rely on this value alone.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, canBeNull = false, id = true)
    private int dealId;

    @DatabaseField
    private int appId;
    @DatabaseField
    private int buttonType;
    @DatabaseField
    private int onLine;
    @DatabaseField
    private int likes;
    /**
     * Derived in the JSON constructor from the categories rather than read from JSON, and carried
     * in the parcel as its ordinal.
     */
    @DatabaseField
    private DealTypeEnum type;

    @DatabaseField
    private String webUrl;
    @DatabaseField
    private String baseline;
    @DatabaseField
    private String buttonLink;
    @DatabaseField
    private String buttonText;
    @DatabaseField
    private String pushNotifTitle;
    @DatabaseField
    private String subtitle;
    @DatabaseField
    private String title;

    @DatabaseField
    private String details;

    @DatabaseField
    private String sharingSubject;
    @DatabaseField
    private String sharingText;
    @DatabaseField
    private String sharingImageUrl;

    @DatabaseField
    private Date startDate;
    @DatabaseField
    private Date endDate;

    @DatabaseField
    private boolean like;
    @DatabaseField
    private boolean favorite;

    /**
     * Eager foreign collections: ORMLite loads the child rows whose "deal" column points to this
     * deal whenever the deal is read.
     */
    @ForeignCollectionField(eager = true, foreignColumnName = "deal")
    private Collection<Picture> pictures;

    @ForeignCollectionField(eager = true, foreignColumnName = "deal")
    private Collection<Store> stores;

    @ForeignCollectionField(eager = true, foreignColumnName = "deal")
    private Collection<Content> contents;

    /**
     * brands and categories carry no ORMLite annotation, so they are not stored with the deal row.
     * DealBrand and DealCategory hold such pairs, and setBrands and setCategories let callers fill
     * them back.
     */
    private Collection<Brand> brands;

    private Collection<Category> categories;

    public Deal() {
    }

    public Deal(JSONObject json) {
        if (json != null) {
            // dealId is read first because the pictures, stores and contents built below each take
            // it as their link to this deal.
            this.dealId = JsonHelper.getJSONInt(json, "dealID");

            this.webUrl = JsonHelper.getJSONString(json, "webURL");
            this.appId = JsonHelper.getJSONInt(json, "appID");
            this.baseline = JsonHelper.getJSONString(json, "baseline");
            this.buttonLink = JsonHelper.getJSONString(json, "buttonLink");
            this.buttonText = JsonHelper.getJSONString(json, "buttonText");
            this.buttonType = JsonHelper.getJSONInt(json, "buttonType");

            // When the Calendar is non-null, it is put in GMT before being turned into a Date. A
            // null Calendar leaves the field null, which the parcel then writes as NO_DATE.
            Calendar endDateCalendar = JsonHelper.getJSONCalendar(json, "endDate");
            if (endDateCalendar != null) {
                endDateCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                this.endDate = endDateCalendar.getTime();
            }
            this.onLine = JsonHelper.getJSONInt(json, "onLine");
            this.pushNotifTitle = JsonHelper.getJSONString(json, "pushNotifTitle");

            Calendar startDateCalendar = JsonHelper.getJSONCalendar(json, "startDate");
            if (startDateCalendar != null) {
                startDateCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                this.startDate = startDateCalendar.getTime();
            }
            this.subtitle = JsonHelper.getJSONString(json, "subtitle");
            this.title = JsonHelper.getJSONString(json, "title");
            this.likes = JsonHelper.getJSONInt(json, "likes");
            this.details = JsonHelper.getJSONString(json, "details");

            // Sharing
            if (!json.isNull("sharing")) {
                try {
                    JSONObject jsonSharing = json.getJSONObject("sharing");
                    if (!jsonSharing.isNull("android")) {
                        JSONObject jsonAndroidSharing = jsonSharing.getJSONObject("android");
                        this.sharingImageUrl = JsonHelper.getJSONString(jsonAndroidSharing, "stream");
                        this.sharingSubject = JsonHelper.getJSONString(jsonAndroidSharing, "subject");
                        this.sharingText = JsonHelper.getJSONString(jsonAndroidSharing, "text");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Brand
            try {
                // The list is created before the null check, so after this constructor brands is
                // never null: it is either empty or holds the single brand from "brand".
                this.brands = new ArrayList<>();
                if (!json.isNull("brand")) {
                    this.brands.add(new Brand(json.getJSONObject("brand")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Categories
            try {
                // A missing "categories" key makes getJSONArray throw, leaving categories null.
                // The list is assigned before the loop, so an element that fails partway keeps the
                // categories parsed so far.
                JSONArray jsonItems = json.getJSONArray("categories");
                if (null != jsonItems) {
                    final int length = jsonItems.length();
                    categories = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonCategory = jsonItems.getJSONObject(i);
                        categories.add(new Category(jsonCategory));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Pictures
            try {
                // Unlike categories, stores and contents, this list is assigned only after the
                // loop, so one bad picture element leaves pictures null.
                JSONArray jsonItems = json.getJSONArray("pictures");
                if (null != jsonItems) {
                    Collection<Picture> pictures = new ArrayList<Picture>();
                    final int length = jsonItems.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonPicture = jsonItems.getJSONObject(i);
                        Picture picture = new Picture(jsonPicture, this.dealId);
                        pictures.add(picture);
                    }
                    this.pictures = pictures;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Stores
            try {
                // A missing key leaves stores null, and a failing element keeps the stores already
                // added.
                JSONArray jsonItems = json.getJSONArray("stores");
                if (null != jsonItems) {
                    final int length = jsonItems.length();
                    stores = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonStore = jsonItems.getJSONObject(i);
                        Store store = new Store(jsonStore, this.dealId);
                        stores.add(store);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Contents
            try {
                // Same rule as stores: null when the key is missing, partly filled when an element
                // fails.
                JSONArray jsonItems = json.getJSONArray("contents");
                if (null != jsonItems) {
                    final int length = jsonItems.length();
                    contents = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonContent = jsonItems.getJSONObject(i);
                        Content content = new Content(jsonContent, this.dealId);
                        contents.add(content);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Default values
            this.like = false;
            this.favorite = false;
            // type is EDITO unless some category is a good deal. For categories with isGoodDeal 0
            // then 1, the second one sets GOOD_DEAL and the loop stops.
            this.type = DealTypeEnum.EDITO;
            if (null != categories) {
                for (Category category : categories) {
                    if (category.isGoodDeal()) {
                        this.type = DealTypeEnum.GOOD_DEAL;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads every field in exactly the order writeToParcel writes it. Each collection is read only
     * when its flag byte is non-zero, so a null collection comes back null and an empty one comes
     * back empty.
     */
    private Deal(Parcel in) {
        this.dealId = in.readInt();
        this.appId = in.readInt();
        this.buttonType = in.readInt();
        this.onLine = in.readInt();
        this.likes = in.readInt();
        // The stored ordinal indexes DealTypeEnum.values(), so reordering the enum constants
        // changes which value a written ordinal maps back to.
        this.type = DealTypeEnum.values()[in.readInt()];
        this.webUrl = in.readString();
        this.baseline = in.readString();
        this.buttonLink = in.readString();
        this.buttonText = in.readString();
        this.pushNotifTitle = in.readString();
        this.subtitle = in.readString();
        this.title = in.readString();
        this.details = in.readString();
        this.sharingSubject = in.readString();
        this.sharingText = in.readString();
        this.sharingImageUrl = in.readString();
        // Dates travel as epoch milliseconds, NO_DATE for a deal without one.
        long start = in.readLong();
        this.startDate = start == NO_DATE ? null : new Date(start);
        long end = in.readLong();
        this.endDate = end == NO_DATE ? null : new Date(end);
        this.like = in.readByte() != 0x00;
        this.favorite = in.readByte() != 0x00;
        // Collection order is fixed as brands, categories, contents, pictures, stores, matching
        // the write side.
        if (in.readByte() != 0x00) {
            this.brands = new ArrayList<Brand>(Arrays.asList(in.createTypedArray(Brand.CREATOR)));
        }
        if (in.readByte() != 0x00) {
            this.categories = new ArrayList<Category>(Arrays.asList(in.createTypedArray(Category.CREATOR)));
        }
        if (in.readByte() != 0x00) {
            this.contents = new ArrayList<Content>(Arrays.asList(in.createTypedArray(Content.CREATOR)));
        }
        if (in.readByte() != 0x00) {
            this.pictures = new ArrayList<Picture>(Arrays.asList(in.createTypedArray(Picture.CREATOR)));
        }
        if (in.readByte() != 0x00) {
            this.stores = new ArrayList<Store>(Arrays.asList(in.createTypedArray(Store.CREATOR)));
        }
    }

    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be added at the same position in the Parcel constructor, or every
     * later read takes the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.dealId);
        out.writeInt(this.appId);
        out.writeInt(this.buttonType);
        out.writeInt(this.onLine);
        out.writeInt(this.likes);
        // type must be non-null here; the JSON constructor always sets it.
        out.writeInt(this.type.ordinal());
        out.writeString(this.webUrl);
        out.writeString(this.baseline);
        out.writeString(this.buttonLink);
        out.writeString(this.buttonText);
        out.writeString(this.pushNotifTitle);
        out.writeString(this.subtitle);
        out.writeString(this.title);
        out.writeString(this.details);
        out.writeString(this.sharingSubject);
        out.writeString(this.sharingText);
        out.writeString(this.sharingImageUrl);
        // A null date is written as NO_DATE, which the Parcel constructor turns back into null.
        out.writeLong(this.startDate != null ? this.startDate.getTime() : NO_DATE);
        out.writeLong(this.endDate != null ? this.endDate.getTime() : NO_DATE);
        out.writeByte((byte) (this.like ? 0x01 : 0x00));
        out.writeByte((byte) (this.favorite ? 0x01 : 0x00));

        // Each collection is preceded by a flag byte, 1 when present and 0 when null, and is then
        // written as a typed array of its elements.
        if (this.brands != null) {
            out.writeByte((byte) 0x01);
            out.writeTypedArray(this.brands.toArray(new Brand[this.brands.size()]), flags);
        } else {
            out.writeByte((byte) 0x00);
        }
        if (this.categories != null) {
            out.writeByte((byte) 0x01);
            out.writeTypedArray(this.categories.toArray(new Category[this.categories.size()]), flags);
        } else {
            out.writeByte((byte) 0x00);
        }
        if (this.contents != null) {
            out.writeByte((byte) 0x01);
            out.writeTypedArray(this.contents.toArray(new Content[this.contents.size()]), flags);
        } else {
            out.writeByte((byte) 0x00);
        }
        if (this.pictures != null) {
            out.writeByte((byte) 0x01);
            out.writeTypedArray(this.pictures.toArray(new Picture[this.pictures.size()]), flags);
        } else {
            out.writeByte((byte) 0x00);
        }
        if (this.stores != null) {
            out.writeByte((byte) 0x01);
            out.writeTypedArray(this.stores.toArray(new Store[this.stores.size()]), flags);
        } else {
            out.writeByte((byte) 0x00);
        }
    }

    /**
     * Returns the URL of the first picture whose name equals querySize, or an empty string when
     * none matches or pictures is null. With pictures named "thumb" and "full", asking for "full"
     * gives the second URL.
     */
    public String getPhotoUrlForSize(String querySize) {
        String res = "";
        if (null != this.pictures) {
            for (Picture picture : pictures) {
                if (picture.getName().equals(querySize)) {
                    res = picture.getUrl();
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public boolean equals(Object o) {
        // Two deals are equal when they share a dealId, whatever their other fields, so a list or
        // set treats a reloaded copy as the same deal.
        return o == this
                || (o instanceof Deal && ((Deal) o).getDealId() == this.getDealId());
    }

    @Override
    public int hashCode() {
        // Uses dealId directly, consistent with equals.
        return getDealId();
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public DealTypeEnum getType() {
        return this.type;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getButtonLink() {
        return this.buttonLink;
    }

    public int getButtonType() {
        return this.buttonType;
    }

    public String getWebUrl() {
        return this.webUrl;
    }

    public String getDetails() {
        return this.details;
    }

    public String getBaseline() {
        return this.baseline;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getLikes() {
        return likes;
    }

    public String getSharingSubject() {
        return this.sharingSubject;
    }

    public String getSharingText() {
        return this.sharingText;
    }

    public String getSharingImageUrl() {
        return this.sharingImageUrl;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getDealId() {
        return this.dealId;
    }

    public Collection<Picture> getPictures() {
        return this.pictures;
    }

    public Collection<Store> getStores() {
        return this.stores;
    }

    public Collection<Content> getContents() {
        return this.contents;
    }

    public Collection<Brand> getBrands() {
        return this.brands;
    }

    public Collection<Category> getCategories() {
        return this.categories;
    }

    /**
     * Lets callers attach categories loaded from elsewhere, since they are not an ORMLite field of
     * the deal. Changing them does not recompute type.
     */
    public void setCategories(Collection<Category> categories) {
        this.categories = categories;
    }

    public void setBrands(Collection<Brand> brands) {
        this.brands = brands;
    }

}
