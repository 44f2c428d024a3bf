/*
 * Holds one picture attached to a deal, stored as an ORMLite table row and passed between Android
 * components as a Parcelable. The JSON constructors derive a primary key from the deal id and the
 * picture name. The foreign deal column is declared non-null, so setDeal must supply the owning
 * Deal before the row is stored. Parcelling carries only the key, URL and name.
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
public class Picture implements Parcelable, Serializable
{
    private static final long serialVersionUID = 3775297950868185118L;

    public static final String FOREIGN_FIELD_NAME = "deal";

    /**
     * Primary key "<deal>-<name>", so deal 42 and name "cover" give "42-cover", and two pictures
     * with the same name in one deal share a key.
     */
    @DatabaseField(canBeNull = false, id = true)
    private String generatedId;

    @DatabaseField
    private String url, name;

    @DatabaseField(foreign = true, columnName = FOREIGN_FIELD_NAME, canBeNull = false, foreignColumnName = "deal_id")
    private Deal deal;

    /**********************************************************************************************
     * CONSTRUCTEUR
     *********************************************************************************************/
    public Picture()
    {
    }

    public Picture(JSONObject jsonPicture, final int iDeal)
    {
        if (jsonPicture != null)
        {
            name = JsonHelper.getJSONString(jsonPicture, "name");
            url = JsonHelper.getJSONString(jsonPicture, "url");
            generatedId = String.valueOf(iDeal) + "-" + name;
        }
    }

    public Picture(JSONObject jsonPicture, final String iDeal)
    {
        if (jsonPicture != null)
        {
            // When "pictureID" is present and non-null, the URL is "path" plus "name" with
            // "_origin" swapped for "_w600h600c1", so path "img/" and name "a_origin.jpg" give
            // "img/a_w600h600c1.jpg". The name is then fixed to "ecImage", which makes the key
            // "<deal>-ecImage".
            if (!jsonPicture.isNull("pictureID"))
            {
                String nameFromJson = JsonHelper.getJSONString(jsonPicture, "name");
                nameFromJson = nameFromJson.replace("_origin", "_w600h600c1");

                String pathFromJson = JsonHelper.getJSONString(jsonPicture, "path");

                url = pathFromJson + nameFromJson;
                name = "ecImage";

            }
            else
            {
                name = JsonHelper.getJSONString(jsonPicture, "name");
                url = JsonHelper.getJSONString(jsonPicture, "url");
            }

            generatedId = iDeal + "-" + name;
        }
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; the deal is not
     * parcelled, so a recreated Picture has a null deal.
     */
    private Picture(Parcel in)
    {
        generatedId = in.readString();
        url = in.readString();
        name = in.readString();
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
        out.writeString(generatedId);
        out.writeString(url);
        out.writeString(name);
    }

    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>()
    {
        @Override
        public Picture createFromParcel(Parcel in)
        {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size)
        {
            return new Picture[size];
        }
    };

    /**********************************************************************************************
     * GETTER/SETTER
     *********************************************************************************************/
    public void setDeal(Deal deal)
    {
        this.deal = deal;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }
}
