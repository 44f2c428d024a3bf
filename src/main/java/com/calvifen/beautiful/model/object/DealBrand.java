/*
 * Join row linking one Deal to one Brand through the deal_id and brand_id foreign columns, with
 * each row keyed by its own generated id rather than by the pair.
 */
package com.calvifen.beautiful.model.object;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class DealBrand {

    public static final String DEAL_ID_FIELD_NAME = "deal_id";
    public static final String BRAND_ID_FIELD_NAME = "brand_id";

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(columnName = DEAL_ID_FIELD_NAME, foreign = true)
    Deal deal;

    @DatabaseField(columnName = BRAND_ID_FIELD_NAME, foreign = true)
    Brand brand;

    public DealBrand() {
    }

    public DealBrand(Deal deal, Brand brand) {
        this.deal = deal;
        this.brand = brand;
    }
}
