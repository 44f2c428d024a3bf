package com.calvifen.beautiful.util;

import com.calvifen.beautiful.BeautifulApplication;

/**
 * Builds the portal's URLs. Later pages are not built here: the {@code _links} of a page are used as given.
 */
public class UrlHelper {
    private static final String API_URL = "http://m.portal.example/world/api/";

    public static String getCategory() {
        return API_URL + "category?appversion=" + getAppVersion();
    }

    public static String getDeal(int dealId) {
        return API_URL + "deal/" + dealId;
    }

    /**
     * @return the first page of the deals of a category
     */
    public static String getDealForCategory(int categoryId) {
        return API_URL + "deal?appversion=" + getAppVersion() + "&categoryID=" + categoryId;
    }

    /**
     * @return the first page of all the deals, of the given size
     */
    public static String getDealList(String pageSize) {
        return API_URL + "deal?appversion=" + getAppVersion() + "&page_size=" + pageSize;
    }

    public static String getAppSettingUrl() {
        return BeautifulApplication.getInstance().getCommonProvider().getAppSettingsUrl();
    }

    public static String getClubExpertFeaturedProducts() {
        return API_URL + "clubexpert/product?featured=1";
    }

    public static String getClubExpertWeekTests() {
        return API_URL + "clubexpert/test?week=current";
    }

    private static String getAppVersion() {
        return BeautifulApplication.getInstance().getCommonProvider().getAppVersion();
    }
}
