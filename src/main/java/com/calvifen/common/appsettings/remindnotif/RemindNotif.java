/*
 * An immutable reminder that can be built from the settings JSON or rebuilt from a Parcel, so it
 * can travel as an Intent extra to the alarm's service. The JSON fields are read through
 * JsonHelper, so a missing text gives "" and a missing or non-numeric delay gives 0.
 */
package com.calvifen.common.appsettings.remindnotif;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.util.JsonHelper;

import org.json.JSONObject;

/**
 * The reminder notification that the app settings give: shown after the app has stayed in the background
 * for its delay.
 */
public class RemindNotif implements Parcelable {
    private final String id;
    private final String title;
    private final String message;
    private final int delay;

    public RemindNotif(JSONObject json) {
        id = JsonHelper.getJSONString(json, "id");
        title = JsonHelper.getJSONString(json, "title");
        message = JsonHelper.getJSONString(json, "message");
        // A delay of 0 sets the alarm for the current time.
        delay = JsonHelper.getJSONInt(json, "delay");
    }

    /**
     * Fields are read in the same order writeToParcel writes them, and the two must change
     * together.
     */
    private RemindNotif(Parcel in) {
        id = in.readString();
        title = in.readString();
        message = in.readString();
        delay = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return the time in the background, in seconds, before the notification shows
     */
    public int getDelay() {
        return delay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in the order id, title, message, delay, which the Parcel constructor reads back.
        out.writeString(id);
        out.writeString(title);
        out.writeString(message);
        out.writeInt(delay);
    }

    /**
     * Parcelable needs this static CREATOR for readParcelable and getParcelableExtra to rebuild
     * the object.
     */
    public static final Creator<RemindNotif> CREATOR = new Creator<RemindNotif>() {
        @Override
        public RemindNotif createFromParcel(Parcel in) {
            return new RemindNotif(in);
        }

        @Override
        public RemindNotif[] newArray(int size) {
            return new RemindNotif[size];
        }
    };
}
