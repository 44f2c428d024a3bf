package com.calvifen.beautiful.model.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * An item of the app settings: a menu entry or another app of ours.
 */
public class Item
{
    protected String tag;
    protected String title;
    protected Bitmap icon;

    /**
     * Downloads an icon. It runs on the request's network thread.
     *
     * @param iconString The icon's URL
     * @return the icon, or null when there is none or it can't be read
     */
    protected Bitmap getBitmap(String iconString)
    {
        if (iconString == null || iconString.length() == 0)
        {
            return null;
        }
        try
        {
            InputStream in = new URL(iconString).openStream();
            try
            {
                return BitmapFactory.decodeStream(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public String getTag()
    {
        return tag;
    }

    public String getTitle()
    {
        return title;
    }

    public Bitmap getIcon()
    {
        return icon;
    }
}
