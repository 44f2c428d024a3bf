/*
 * Base holder for a Club Expert item, with public fields that subclasses fill from JSON and plain
 * getters to read them.
 */
package com.calvifen.beautiful.model.object;

import java.io.Serializable;
import java.util.Collection;

/**
 *         Objet de base du Club Expert.
 */
public class ClubExpertObject implements Serializable {

    public String id;

    public String name;

    public String siteId;

    public String url;

    public Brand brand;

    public Collection<Picture> pictures;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getUrl() {
        return this.url;
    }

    public Brand getBrand() {
        return this.brand;
    }

    public Collection<Picture> getPictures() {
        return this.pictures;
    }

    /**
     * Returns null here, while the subclasses override it to search their pictures and return an
     * empty string when none matches.
     */
    public String getPhotoUrlForSize(String querySize) {
        return null; // Default one
    }
}
