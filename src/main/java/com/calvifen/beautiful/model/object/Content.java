/*
 * One content block of a deal, stored as an ORMLite row whose foreign column points at the deal's
 * deal_id. Its key is built from the deal's id and the block's order, so the blocks of one deal
 * stay distinct. A parcelled copy carries the id, order, type (as its ordinal) and text, but not
 * the deal, which the Parcel constructor leaves null.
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
 * One content block of a deal's page: a text, an image, a video or an embedded page, in its order.
 */
@DatabaseTable
public class Content implements Parcelable, Serializable
{
    private static final long serialVersionUID = -2431788604585386370L;
    /**
     * Column name of the foreign key to the deal.
     */
    public static final String FOREIGN_FIELD_NAME = "deal";

    /**
     * Key of the form "dealId-order", set by the JSON constructor.
     */
    @DatabaseField(canBeNull = false, id = true)
    private String generatedId;
    @DatabaseField
    private int order;
    @DatabaseField
    private ContentTypeEnum type;
    @DatabaseField
    private String content;
    /**
     * canBeNull = false means setDeal must be called before the row is stored.
     */
    @DatabaseField(foreign = true, columnName = FOREIGN_FIELD_NAME, canBeNull = false, foreignColumnName = "deal_id")
    private Deal deal;

    public Content()
    {
    }

    /**
     * iDeal is the id of the deal that owns this block and forms the first half of the key.
     */
    public Content(JSONObject jsonContent, final int iDeal)
    {
        if (jsonContent != null)
        {
            // The "type" string is mapped through ContentTypeEnum.getContentType.
            type = ContentTypeEnum.getContentType(JsonHelper.getJSONString(jsonContent, "type"));
            order = JsonHelper.getJSONInt(jsonContent, "order");
            content = JsonHelper.getJSONString(jsonContent, "content");
            // Deal 12, block 3 gives "12-3".
            generatedId = String.valueOf(iDeal) + "-" + order;
        }
    }

    private Content(Parcel in)
    {
        generatedId = in.readString();
        order = in.readInt();
        // The int read back is the enum ordinal, so it indexes values() in declaration order.
        type = ContentTypeEnum.values()[in.readInt()];
        content = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This order must match the Parcel constructor.
        out.writeString(generatedId);
        out.writeInt(order);
        // type must be set here, since its ordinal is what gets written.
        out.writeInt(type.ordinal());
        out.writeString(content);
    }

    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>()
    {
        @Override
        public Content createFromParcel(Parcel in)
        {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size)
        {
            return new Content[size];
        }
    };

    /**
     * The deal is not parcelled, so it has to be set again on a copy made from a Parcel.
     */
    public void setDeal(Deal deal)
    {
        this.deal = deal;
    }

    public int getOrder()
    {
        return order;
    }

    public ContentTypeEnum getType()
    {
        return type;
    }

    public String getContent()
    {
        return content;
    }
}
