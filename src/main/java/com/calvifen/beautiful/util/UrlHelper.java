package com.calvifen.beautiful.util;

import com.calvifen.beautiful.BeautifulApplication;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Builds the portal's URLs. Later pages are not built here: the {@code _links} of a page are used as given.
 */
public class UrlHelper {
    private static final String API_URL = "http://m.portal.example/world/api/";
    private static final String PORTAL_DOMAIN = "portal.example";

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

    /**
     * @return whether the address is a web page of the portal (http or https, on its domain), the only pages a
     * link from outside may open in the app
     */
    public static boolean isPortalPage(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && (host.equals(PORTAL_DOMAIN) || host.endsWith("." + PORTAL_DOMAIN));
        } catch (URISyntaxException | NullPointerException e) {
            // not an address, or none
            return false;
        }
    }
}
