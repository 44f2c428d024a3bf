/*
 * Builds one drawer or settings entry from a JSON object, filling the tag, title and icon fields
 * inherited from Item plus its own display, scheduling and section fields, which the getters then
 * expose read-only. The constructor reads each key only when it is present, so absent keys keep
 * their defaults: 0 for the numbers, "" for the three colour and image strings, and null for the
 * rest. All parsing runs inside one try block, so a JSONException on one key stops the remaining
 * keys from being read but keeps those already set. Dates pass through formatDate, which turns the
 * string into a Calendar.
 */
package com.calvifen.beautiful.model.object;

import com.calvifen.beautiful.model.enums.DrawerSectionEnum;
import com.calvifen.beautiful.model.enums.DrawerVirtualEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppSettings extends Item
{
    /**
     * Position taken from "index"; stays 0 when the key is absent or parsing stopped before it.
     */
    private int index;
    private DrawerVirtualEnum drawerVirtual;
    private String extra;

    private int height;

    private String textColor = "";
    private String backgroundColor = "";
    private String backgroundImageURL = "";

    private Calendar startDate;
    private Calendar endDate;

    private DrawerSectionEnum drawerSection;

    public ItemAppSettings(JSONObject jsonSetting)
    {
        try
        {
            if (jsonSetting != null)
            {
                if (jsonSetting.has("tag"))
                {
                    tag = jsonSetting.getString("tag");
                }

                if (jsonSetting.has("index"))
                {
                    index = jsonSetting.getInt("index");
                }

                if (jsonSetting.has("kind"))
                {
                    String kindStr = jsonSetting.getString("kind");

                    switch (kindStr)
                    {
                        case "activity":
                            drawerVirtual = DrawerVirtualEnum.ACTIVITY;
                            break;
                        case "deeplink":
                            drawerVirtual = DrawerVirtualEnum.DEEPLINK;
                            break;
                        case "light_webview":
                            drawerVirtual = DrawerVirtualEnum.LIGHT_WEBVIEW;
                            break;
                        case "full_webview":
                            drawerVirtual = DrawerVirtualEnum.FULL_WEBVIEW;
                            break;
                        // Unknown "kind" values fall back to EXTERNAL, while a missing "kind" key
                        // leaves drawerVirtual null.
                        default:
                            drawerVirtual = DrawerVirtualEnum.EXTERNAL;
                            break;
                    }
                }

                if (jsonSetting.has("backgroundImage"))
                {
                    backgroundImageURL = jsonSetting.getString("backgroundImage");
                }

                if (jsonSetting.has("extra"))
                {
                    extra = jsonSetting.getString("extra");
                }

                if (jsonSetting.has("title"))
                {
                    title = jsonSetting.getString("title");
                }

                if (jsonSetting.has("icon"))
                {
                    // An empty "icon" string is skipped, so getBitmap is only called with a
                    // non-empty value and icon keeps its inherited value otherwise.
                    if (jsonSetting.getString("icon").length() > 0)
                    {
                        icon = getBitmap(jsonSetting.getString("icon"));
                    }
                }

                if (jsonSetting.has("height"))
                {
                    height = jsonSetting.getInt("height");
                }

                if (jsonSetting.has("textColor"))
                {
                    String textColorStr = jsonSetting.getString("textColor");
                    // Colours arrive without the hash, so a value such as "FF8800" is stored as
                    // "#FF8800"; an empty string keeps the default "" instead of becoming a lone
                    // "#".
                    if (!textColorStr.equals(""))
                    {
                        textColor = "#" + textColorStr;
                    }
                }

                if (jsonSetting.has("backgroundColor"))
                {
                    String backgroundcolorStr = jsonSetting.getString("backgroundColor");
                    if (!backgroundcolorStr.equals(""))
                    {
                        backgroundColor = "#" + backgroundcolorStr;
                    }
                }

                if (jsonSetting.has("startDate"))
                {
                    startDate = formatDate(jsonSetting.getString("startDate"));
                }

                if (jsonSetting.has("endDate"))
                {
                    endDate = formatDate(jsonSetting.getString("endDate"));
                }

                if (jsonSetting.has("section"))
                {
                    // getJSONObject throws if "section" is not an object, which ends parsing here;
                    // any section that has a "key", whatever its value, maps to MAIN, otherwise
                    // drawerSection stays null.
                    JSONObject jsonSection = jsonSetting.getJSONObject("section");
                    if (jsonSection.has("key"))
                    {
                        // Every section key maps to the main section
                        drawerSection = DrawerSectionEnum.MAIN;
                    }
                }

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses a timestamp of the form year-month-dayThour:minute:secondZ into a Calendar. The
     * trailing Z is matched as a literal character, so the fields are read in the default time
     * zone of SimpleDateFormat. If parsing fails, the exception is only printed and the returned
     * Calendar still holds the current time from Calendar.getInstance.
     */
    private Calendar formatDate(String date)
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        try
        {
            cal.setTime(sdf.parse(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return cal;
    }

    /**********************************************************************************************
     * GETTER
     *********************************************************************************************/
    public int getIndex()
    {
        return index;
    }

    public DrawerVirtualEnum getDrawerVirtual()
    {
        return drawerVirtual;
    }

    public String getExtra()
    {
        return extra;
    }

    public int getHeight()
    {
        return height;
    }

    public String getTextColor()
    {
        return textColor;
    }

    public Calendar getEndDate()
    {
        return endDate;
    }

    public Calendar getStartDate()
    {
        return startDate;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public DrawerSectionEnum getDrawerSection()
    {
        return drawerSection;
    }

    public String getBackgroundImageURL()
    {
        return backgroundImageURL;
    }
}
