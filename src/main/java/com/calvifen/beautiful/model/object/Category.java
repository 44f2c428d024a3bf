/*
 * Describes one category of an app, filled from a JSON object, stored as an ORMLite table row
 * keyed by categoryId, and passed between Android components as a Parcelable. The JSON
 * constructor, the Parcel constructor and writeToParcel are the three ways its fields get set or
 * read, and the two Parcel methods must stay in step.
 */
package com.calvifen.beautiful.model.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.util.JsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable
public class Category implements Parcelable, Serializable {

    public static final String ID_FIELD_NAME = "category_id";
    private static final long serialVersionUID = -1054731781383231015L;
    /**
     * Primary key of the table, stored in the column named by ID_FIELD_NAME, so each category
     * needs its own id.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, canBeNull = false, id = true)
    private int categoryId;
    @DatabaseField
    private int appId;
    @DatabaseField
    private int order;
    @DatabaseField
    private boolean goodDeal;
    @DatabaseField
    private String name;

    public Category() {
    }

    public Category(JSONObject json) {
        if (json != null) {
            this.categoryId = JsonHelper.getJSONInt(json, "categoryID");

            this.appId = JsonHelper.getJSONInt(json, "appID");
            this.name = JsonHelper.getJSONString(json, "name");
            this.order = JsonHelper.getJSONInt(json, "order");
            // The JSON carries the flag as an integer, and only exactly 1 counts as true, so 0, 2
            // or -1 all give false.
            this.goodDeal = JsonHelper.getJSONInt(json, "isGoodDeal") == 1;
        }
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: categoryId, appId, order, the
     * goodDeal byte, then name. Adding or moving a field in one method needs the same change in
     * the other.
     */
    private Category(Parcel in) {
        this.categoryId = in.readInt();
        this.appId = in.readInt();
        this.order = in.readInt();
        this.goodDeal = in.readByte() != 0x00;
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.categoryId);
        out.writeInt(this.appId);
        out.writeInt(this.order);
        out.writeByte((byte) (this.goodDeal ? 0x01 : 0x00));
        out.writeString(this.name);
    }

    public boolean isGoodDeal() {
        return this.goodDeal;
    }

    public int getOrder() {
        return this.order;
    }

    public String getName() {
        return this.name;
    }

    public int getAppId() {
        return this.appId;
    }

    public int getCategoryId() {
        return this.categoryId;
    }
}
