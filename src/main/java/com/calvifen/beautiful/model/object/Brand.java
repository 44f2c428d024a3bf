/*
 * Brand stored as an ORMLite table keyed by its server id. It is filled either from a JSON object
 * ("brandID", "name") or from a Parcel. The Parcel constructor and writeToParcel read and write
 * the same two fields in the same order.
 */
package com.calvifen.beautiful.model.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.util.JsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The brand of a deal or of a club expert product, kept by its server id.
 */
@DatabaseTable
public class Brand implements Parcelable, Serializable
{
    /**
     * Fixed so that serialized copies stay readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 4406207325163574631L;
    /**
     * Column name of the primary key, kept as a public constant.
     */
    public static final String ID_FIELD_NAME = "brand_id";

    /**
     * id = true makes brandId the primary key, so two brands with the same server id share one
     * row.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, canBeNull = false, id = true)
    private int brandId;
    @DatabaseField
    private String name;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Brand()
    {
    }

    public Brand(JSONObject json)
    {
        // A null JSON object leaves brandId at 0 and name null.
        if (json != null)
        {
            brandId = JsonHelper.getJSONInt(json, "brandID");
            name = JsonHelper.getJSONString(json, "name");
        }
    }

    private Brand(Parcel in)
    {
        brandId = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents()
    {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This order must match the Parcel constructor.
        out.writeInt(brandId);
        out.writeString(name);
    }

    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>()
    {
        @Override
        public Brand createFromParcel(Parcel in)
        {
            return new Brand(in);
        }

        @Override
        public Brand[] newArray(int size)
        {
            return new Brand[size];
        }
    };

    public int getBrandId()
    {
        return brandId;
    }

    public String getName()
    {
        return name;
    }
}
