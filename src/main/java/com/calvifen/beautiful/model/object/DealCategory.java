/*
 * Join row linking one Deal to one Category through the deal_id and category_id foreign columns,
 * keyed by its own generated id. Deal itself keeps its categories in a field with no ORMLite
 * annotation.
 */
package com.calvifen.beautiful.model.object;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class DealCategory {

    public static final String DEAL_ID_FIELD_NAME = "deal_id";
    public static final String CATEGORY_ID_FIELD_NAME = "category_id";

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(columnName = DEAL_ID_FIELD_NAME, foreign = true)
    Deal deal;
    @DatabaseField(columnName = CATEGORY_ID_FIELD_NAME, foreign = true)
    Category category;

    DealCategory() {
    }

    public DealCategory(Deal deal, Category category) {
        this.deal = deal;
        this.category = category;
    }
}
