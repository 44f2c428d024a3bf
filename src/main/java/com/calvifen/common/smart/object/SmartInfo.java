/*
 * Holds the settings for one ad request: four strings, fifteen ints and a location, with getters
 * and setters for each. It can travel between components as a Parcel through the static CREATOR,
 * the private Parcel constructor and writeToParcel, which must handle the fields in the same
 * order. SmartActivityTools reads the site id, page id, target, location and format ids from it to
 * start ad loads. Its interstitial provider copies pageIdWakeUp into pageId every time it hands
 * this object out.
 */
package com.calvifen.common.smart.object;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Container to store information for a banner SMART calling. (mobile web view, native banner, interstitial, ...)
 * This container will be used by a {@link com.calvifen.common.smart.provider.SmartInfoProvider} element to
 * provide the needed informations to the lib.
 */
public class SmartInfo implements Serializable, Parcelable {

    /*------------------------------------------------------------------*\
        Static variables
    \*------------------------------------------------------------------*/
    private static final long serialVersionUID = 5985700130964364738L;
    /**
     * Rebuilds instances when the Parcel framework unmarshals a SmartInfo; it is the entry point
     * that pairs with writeToParcel.
     */
    public static final Creator<SmartInfo> CREATOR = new Creator<SmartInfo>() {
        public SmartInfo createFromParcel(Parcel in) {
            // Delegates to the private constructor, which reads values back in the order
            // writeToParcel wrote them.
            return new SmartInfo(in);
        }

        public SmartInfo[] newArray(int size) {
            // The array starts with every slot null; the framework fills it element by element.
            return new SmartInfo[size];
        }
    };

    /*------------------------------------------------------------------*\
        Private Variables
    \*------------------------------------------------------------------*/
    private Location location;
    private String name;
    private String target;
    private String pageIdWakeUp;
    private String pageId;
    private int networkId = 0;
    private int siteId = 0;
    private int capping;
    private int formatTop;
    private int formatPreroll;
    private int formatPostroll;
    private int formatSwipe;
    private int formatInterstitial;
    private int formatCenter;
    private int formatBottom;
    private int formatPap;
    private int formatAnalytics;
    private int formatNative1;
    private int formatNative2;
    /**
     * Used as the Netmetrix format until it is replaced by setFormatNetmetrix or by the value read
     * from a Parcel, which always overwrites this default.
     */
    private int formatNetmetrix = 22884;

    /*------------------------------------------------------------------*\
        Constructors
    \*------------------------------------------------------------------*/

    public SmartInfo() {
        //Nothing to do
    }


    /**
     * Must mirror writeToParcel exactly: four strings, fifteen ints, then the location. Two
     * swapped reads of the same type silently exchange values, for example siteId landing in
     * networkId. A read of the wrong type shifts every later field.
     */
    private SmartInfo(Parcel in) {
        name = in.readString();
        target = in.readString();
        pageIdWakeUp = in.readString();
        pageId = in.readString();
        networkId = in.readInt();
        siteId = in.readInt();
        capping = in.readInt();
        formatTop = in.readInt();
        formatPreroll = in.readInt();
        formatPostroll = in.readInt();
        formatSwipe = in.readInt();
        formatInterstitial = in.readInt();
        formatCenter = in.readInt();
        formatBottom = in.readInt();
        formatPap = in.readInt();
        formatAnalytics = in.readInt();
        formatNative1 = in.readInt();
        formatNative2 = in.readInt();
        formatNetmetrix = in.readInt();
        // Read last because it was written last; Location's class loader lets the Parcel find that
        // type's creator, and a null written comes back null.
        location = in.readParcelable(Location.class.getClassLoader());
    }

    /*------------------------------------------------------------------*\
        Parcelable
    \*------------------------------------------------------------------*/

    @Override
    public int describeContents() {
        // The parcel holds only strings, ints and a location, so no file-descriptor flag is reported.
        return 0;
    }

    /**
     * Writes four strings, then fifteen ints, then the location. Adding a field means adding it at
     * the same position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(target);
        out.writeString(pageIdWakeUp);
        out.writeString(pageId);
        out.writeInt(networkId);
        out.writeInt(siteId);
        out.writeInt(capping);
        out.writeInt(formatTop);
        out.writeInt(formatPreroll);
        out.writeInt(formatPostroll);
        out.writeInt(formatSwipe);
        out.writeInt(formatInterstitial);
        out.writeInt(formatCenter);
        out.writeInt(formatBottom);
        out.writeInt(formatPap);
        out.writeInt(formatAnalytics);
        out.writeInt(formatNative1);
        out.writeInt(formatNative2);
        out.writeInt(formatNetmetrix);
        // The caller's flags pass straight through to the nested Location.
        out.writeParcelable(location, flags);
    }

    /*------------------------------------------------------------------*\
        Getters & Setters
    \*------------------------------------------------------------------*/

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getPageIdWakeUp() {
        return pageIdWakeUp;
    }

    public void setPageIdWakeUp(String pageIdWakeUp) {
        this.pageIdWakeUp = pageIdWakeUp;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * On a SmartInfo given to the interstitial provider, a value set here is overwritten by
     * pageIdWakeUp the next time that provider's getSmartInfo runs.
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public int getSiteId() {
        return siteId;
    }

    /**
     * The site id is sent with the page id and format id in every ad load and Netmetrix load.
     */
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getCapping() {
        return capping;
    }

    public void setCapping(int capping) {
        this.capping = capping;
    }

    public int getFormatAnalytics() {
        return formatAnalytics;
    }

    public void setFormatAnalytics(int formatAnalytics) {
        this.formatAnalytics = formatAnalytics;
    }

    public int getFormatPreroll() {
        return formatPreroll;
    }

    public void setFormatPreroll(int formatPreroll) {
        this.formatPreroll = formatPreroll;
    }

    public int getFormatPostroll() {
        return formatPostroll;
    }

    public void setFormatPostroll(int formatPostroll) {
        this.formatPostroll = formatPostroll;
    }

    public int getFormatTop() {
        return formatTop;
    }

    public void setFormatTop(int formatTop) {
        this.formatTop = formatTop;
    }

    public int getFormatSwipe() {
        return formatSwipe;
    }

    public void setFormatSwipe(int formatSwipe) {
        this.formatSwipe = formatSwipe;
    }

    public int getFormatInterstitial() {
        return formatInterstitial;
    }

    public void setFormatInterstitial(int formatInterstitial) {
        this.formatInterstitial = formatInterstitial;
    }

    public int getFormatCenter() {
        return formatCenter;
    }

    public void setFormatCenter(int formatCenter) {
        this.formatCenter = formatCenter;
    }

    public int getFormatBottom() {
        return formatBottom;
    }

    public void setFormatBottom(int formatBottom) {
        this.formatBottom = formatBottom;
    }

    public int getFormatPap() {
        return formatPap;
    }

    public void setFormatPap(int formatPap) {
        this.formatPap = formatPap;
    }

    public int getFormatNative1() {
        return formatNative1;
    }

    public void setFormatNative1(int formatNative1) {
        this.formatNative1 = formatNative1;
    }

    public int getFormatNative2() {
        return formatNative2;
    }

    public void setFormatNative2(int formatNative2) {
        this.formatNative2 = formatNative2;
    }

    public int getFormatNetmetrix() {
        return formatNetmetrix;
    }

    /**
     * Read only by the Netmetrix load, which runs once per master call.
     */
    public void setFormatNetmetrix(int formatNetmetrix) {
        this.formatNetmetrix = formatNetmetrix;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * When non-null, loadAd pushes this location to the ad view before loading. Null leaves the
     * view's existing location as it is.
     */
    public void setLocation(Location location) {
        this.location = location;
    }
}
