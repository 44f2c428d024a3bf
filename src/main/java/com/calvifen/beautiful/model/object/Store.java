/*
 * Holds one store location for a deal, persisted as an ORMLite row and passed between Android
 * components as a Parcelable. The JSON constructor copies address, contact and position fields and
 * builds the primary key from the deal id and the store id. setDeal must then supply the owning
 * Deal, because its foreign column is declared non-null. distanceToLoc is a separate in-memory
 * value that callers set through setDistanceToLoc; it is neither stored nor parcelled.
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
public class Store implements Parcelable, Serializable
{
    private static final long serialVersionUID = -8178791743025556914L;

    public static final String FOREIGN_FIELD_NAME = "deal";

    /**
     * Primary key "<deal>-<storeId>", so deal 42 and store 7 give "42-7".
     */
    @DatabaseField(canBeNull = false, id = true)
    private String generatedId;

    @DatabaseField
    private String name, street, postalCode, city, schedule, phone, accuracy, altitude;

    /**
     * Boxed, so the columns can hold null; writeToParcel unboxes both, though, so they need values
     * before a Store is parcelled.
     */
    @DatabaseField
    private Float longitude, latitude;

    @DatabaseField
    private int storeId, storeGroupId;

    @DatabaseField(foreign = true, columnName = FOREIGN_FIELD_NAME, canBeNull = false, foreignColumnName = "deal_id")
    private Deal deal;

    /**
     * Not annotated as a database field, so it is 0 for every loaded or unparcelled Store until
     * setDistanceToLoc is called.
     */
    private float distanceToLoc = 0;

    /**********************************************************************************************
     * CONSTRUCTOR
     *********************************************************************************************/
    public Store()
    {
    }

    /**
     * Field order here must match writeToParcel exactly, since a Parcel is read by position; deal
     * and distanceToLoc are not restored.
     */
    private Store(Parcel in)
    {
        generatedId = in.readString();
        schedule = in.readString();
        city = in.readString();
        postalCode = in.readString();
        street = in.readString();
        name = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        phone = in.readString();
        accuracy = in.readString();
        altitude = in.readString();
        storeId = in.readInt();
        storeGroupId = in.readInt();
    }

    public Store(JSONObject jsonStore, final int iDeal)
    {
        if (jsonStore != null)
        {
            storeId = JsonHelper.getJSONInt(jsonStore, "storeID");
            storeGroupId = JsonHelper.getJSONInt(jsonStore, "storeGroupID");
            name = JsonHelper.getJSONString(jsonStore, "name");
            street = JsonHelper.getJSONString(jsonStore, "street");
            postalCode = JsonHelper.getJSONString(jsonStore, "postalCode");
            city = JsonHelper.getJSONString(jsonStore, "city");
            phone = JsonHelper.getJSONString(jsonStore, "phone");
            schedule = JsonHelper.getJSONString(jsonStore, "schedule");
            accuracy = JsonHelper.getJSONString(jsonStore, "accuracy");
            altitude = JsonHelper.getJSONString(jsonStore, "altitude");
            // Coordinates arrive as strings and are converted with Float.valueOf, which throws
            // NumberFormatException for non-numeric text; nothing here catches it, so the
            // constructor fails rather than leaving them unset.
            latitude = Float.valueOf(JsonHelper.getJSONString(jsonStore, "latitude"));
            longitude = Float.valueOf(JsonHelper.getJSONString(jsonStore, "longitude"));
            generatedId = String.valueOf(iDeal) + "-" + String.valueOf(storeId);
        }
    }

    /**********************************************************************************************
     * PARCELABLE
     *********************************************************************************************/
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes fields in the order the Parcel constructor reads them, so a new field must go at
        // the same position in both.
        out.writeString(generatedId);
        out.writeString(schedule);
        out.writeString(city);
        out.writeString(postalCode);
        out.writeString(street);
        out.writeString(name);
        out.writeFloat(latitude);
        out.writeFloat(longitude);
        out.writeString(phone);
        out.writeString(accuracy);
        out.writeString(altitude);
        out.writeInt(storeId);
        out.writeInt(storeGroupId);
    }

    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>()
    {
        @Override
        public Store createFromParcel(Parcel in)
        {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size)
        {
            return new Store[size];
        }
    };

    /**********************************************************************************************
     * GETTER/SETTER
     *********************************************************************************************/

    public float getDistanceToLoc()
    {
        return distanceToLoc;
    }

    public void setDistanceToLoc(float distanceToLoc)
    {
        this.distanceToLoc = distanceToLoc;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getCity()
    {
        return city;
    }

    public String getStreet()
    {
        return street;
    }

    public String getSchedule()
    {
        return schedule;
    }

    public Float getLongitude()
    {
        return longitude;
    }

    public Float getLatitude()
    {
        return latitude;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getName()
    {
        return name;
    }

    public void setDeal(Deal deal)
    {
        this.deal = deal;
    }
}
