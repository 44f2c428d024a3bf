/*
 * Builds an entry that describes another application from a JSON object. It fills the inherited
 * tag, title and icon plus a subtitle, button label, rating, link and colours, and exposes them
 * through getters. Keys are read only when present, inside one try block, so a JSONException stops
 * reading at the failing key and leaves the later fields null. setIcon and setTag let callers
 * replace the icon and tag after construction.
 */
package com.calvifen.beautiful.model.object;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemMoreApp extends Item
{
    private String subtitle;
    private String buttonTitle;
    private String rating;
    private String url;
    /**
     * Both colour fields stay null, not an empty string, when their key is missing or empty.
     */
    private String textColor;
    private String backgroundColor;
    private String backgroundImage;

    /**********************************************************************************************
     * GETTER/SETTER
     *********************************************************************************************/
    public void setIcon(Bitmap icon)
    {
        this.icon = icon;
    }

    /**
     * Returns the tag field inherited from Item, as set by the constructor or setTag.
     */
    @Override
    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public String getUrl()
    {
        return url;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getButtonTitle()
    {
        return buttonTitle;
    }

    public String getRating()
    {
        return rating;
    }

    public String getTextColor()
    {
        return textColor;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    /**********************************************************************************************
     * CONSTRUCTEUR
     *********************************************************************************************/
    public ItemMoreApp(JSONObject jsonApplication)
    {
        // A null JSON object yields an item whose own fields all stay null.
        if (jsonApplication != null)
        {
            try
            {
                if (jsonApplication.has("tag"))
                {
                    tag = jsonApplication.getString("tag");
                }
                if (jsonApplication.has("title"))
                {
                    title = jsonApplication.getString("title");
                }
                if (jsonApplication.has("subtitle"))
                {
                    subtitle = jsonApplication.getString("subtitle");
                }
                if (jsonApplication.has("icon"))
                {
                    // The icon string is handed to getBitmap even when it is empty, since no
                    // length check is made here.
                    icon = getBitmap(jsonApplication.getString("icon"));
                }
                if (jsonApplication.has("url"))
                {
                    url = jsonApplication.getString("url");
                }
                if (jsonApplication.has("buttonTitle"))
                {
                    buttonTitle = jsonApplication.getString("buttonTitle");
                }
                if (jsonApplication.has("rating"))
                {
                    // The rating is kept as the raw string and is not parsed into a number.
                    rating = jsonApplication.getString("rating");
                }

                if (jsonApplication.has("textColor"))
                {
                    String textColorStr = jsonApplication.getString("textColor");
                    // A stored colour gets a leading "#", so "336699" becomes "#336699"; an empty
                    // string is skipped and the field stays null.
                    if (!textColorStr.equals(""))
                    {
                        textColor = "#" + textColorStr;
                    }
                }

                if (jsonApplication.has("backgroundColor"))
                {
                    String backgroundcolorStr = jsonApplication.getString("backgroundColor");
                    if (!backgroundcolorStr.equals(""))
                    {
                        backgroundColor = "#" + backgroundcolorStr;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
