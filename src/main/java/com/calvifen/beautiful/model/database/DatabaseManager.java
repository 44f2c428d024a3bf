/*
 * Single access point to the local database: init builds one instance around a DatabaseHelper, and
 * getInstance returns it, or null before init. Writes save a deal with its stores, contents and
 * pictures and rebuild its brand and category link rows. The single-deal and favorite reads fill
 * in brands and categories by joining through the link tables. Join queries are prepared once and
 * reused, and each DAO is created on first use. SQL errors are printed and become null results or
 * skipped writes; only the four join lookups throw instead.
 */
package com.calvifen.beautiful.model.database;

import android.content.Context;

import com.calvifen.beautiful.model.object.Brand;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.Content;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.object.DealBrand;
import com.calvifen.beautiful.model.object.DealCategory;
import com.calvifen.beautiful.model.object.Picture;
import com.calvifen.beautiful.model.object.Store;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseManager {

    private static DatabaseManager instance;
    private DatabaseHelper helper;

    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Only the first call's context is used; later calls keep the existing instance.
     */
    public static void init(Context ctx) {
        if (instance == null) {
            instance = new DatabaseManager(ctx);
        }
    }

    /**
     * Saves the deal row first so the child rows can reference it, then points each store, content
     * and picture at the deal and upserts it. Stores, contents and pictures must be non-null
     * collections; brands and categories may be null. A SQLException skips the remaining steps,
     * and rows already written stay in place.
     */
    public void createOrUpdateDeal(Deal deal) {
        try {
            getDealDao().createOrUpdate(deal);

            for (Store store : deal.getStores()) {
                store.setDeal(deal);
                getStoreDao().createOrUpdate(store);
            }

            for (Content content : deal.getContents()) {
                content.setDeal(deal);
                getContentDao().createOrUpdate(content);
            }

            for (Picture picture: deal.getPictures()) {
                picture.setDeal(deal);
                getPictureDao().createOrUpdate(picture);
            }

            // A deal read from the database without its joins has no brands or categories: its
            // links stay as they are.
            if (deal.getBrands() != null) {
                // The deal's links are replaced: a brand it no longer has is not kept.
                DeleteBuilder<DealBrand, Integer> oldBrands = getDealBrandDao().deleteBuilder();
                oldBrands.where().eq(DealBrand.DEAL_ID_FIELD_NAME, deal);
                oldBrands.delete();
                for (Brand brand : deal.getBrands()) {
                    // Each brand is upserted before its link row so the link has a brand row to
                    // point to.
                    getBrandDao().createOrUpdate(brand);
                    DealBrand dealBrand = new DealBrand(deal, brand);
                    getDealBrandDao().createOrUpdate(dealBrand);
                }
            }

            // Same replace-all rule as for brands: the deal's category links are deleted and
            // rewritten from the deal's current list.
            if (deal.getCategories() != null) {
                DeleteBuilder<DealCategory, Integer> oldCategories = getDealCategoryDao().deleteBuilder();
                oldCategories.where().eq(DealCategory.DEAL_ID_FIELD_NAME, deal);
                oldCategories.delete();
                for (Category category : deal.getCategories()) {
                    getCategoryDao().createOrUpdate(category);
                    DealCategory dealCategory = new DealCategory(deal, category);
                    getDealCategoryDao().createOrUpdate(dealCategory);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deals are saved one at a time; because createOrUpdateDeal catches its own errors, a failure
     * in one deal does not stop the others.
     */
    public void createOrUpdateDeals(List<Deal> dealList) {
        for (Deal deal : dealList) {
            createOrUpdateDeal(deal);
        }
    }

    public void createOrUpdateCategory(Category category) {
        try {
            getCategoryDao().createOrUpdate(category);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row has this id and when the query fails. A deal that is found
     * gets its brands and categories loaded through the link tables.
     */
    public Deal getDealWithId(int dealId) {
        Deal deal = null;
        try {
            deal = getDealDao().queryForId(dealId);
            if (deal != null) {
                deal.setBrands(getBrandsForDeal(deal));
                deal.setCategories(getCategoriesForDeal(deal));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deal;
    }

    /**
     * Unlike getDealWithId, these deals are returned without their brands or categories loaded;
     * null means the query failed.
     */
    public List<Deal> getDealWithIds(List<Integer> dealIds) {
        List<Deal> deals = null;
        try {
            deals = getDealDao().queryBuilder().where().in("deal_id", dealIds).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deals;
    }

    /**
     * A null return means the query failed, while an empty table gives an empty list;
     * CategoryManager treats both as "nothing stored".
     */
    public ArrayList<Category> getCategories() {
        List<Category> categories = null;
        try {
            categories =  getCategoryDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (categories != null) ? new ArrayList<Category>(categories) : null;
    }

    public ArrayList<Deal> getDealFavorite() {
        List<Deal> deals = null;
        try {
            // Selects rows whose favorite column is true, then runs one brand query and one
            // category query for each deal found.
            deals = getDealDao().queryForEq("favorite", true);
            if (deals != null) {
                for (Deal deal : deals) {
                    deal.setBrands(getBrandsForDeal(deal));
                    deal.setCategories(getCategoriesForDeal(deal));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (deals != null) ? new ArrayList<Deal>(deals) : null;
    }


    /**
     * Built on first use and then reused; each call only changes the value of its single argument.
     */
    private PreparedQuery<Brand> brandsForDealQuery = null;
    public Collection<Brand> getBrandsForDeal(Deal deal) throws SQLException {
        if (brandsForDealQuery == null) {
            brandsForDealQuery = makeBrandsForDealQuery();
        }
        // Index 0 is the one SelectArg placed in the inner query by makeBrandsForDealQuery.
        brandsForDealQuery.setArgumentHolderValue(0, deal);
        return getBrandDao().query(brandsForDealQuery);
    }

    private PreparedQuery<Deal> dealsForBrandQuery = null;
    /**
     * Same prepared-once pattern as getBrandsForDeal, read in the other direction: the brand fills
     * the placeholder and deals are returned.
     */
    public Collection<Deal> getDealsForBrand(Brand brand) throws SQLException {
        if (dealsForBrandQuery == null) {
            dealsForBrandQuery = makeDealsForBrandQuery();
        }
        dealsForBrandQuery.setArgumentHolderValue(0, brand);
        return getDealDao().query(dealsForBrandQuery);
    }


    private PreparedQuery<Category> categoriesForDealQuery = null;
    public Collection<Category> getCategoriesForDeal(Deal deal) throws SQLException {
        if (categoriesForDealQuery == null) {
            categoriesForDealQuery = makeCategoriesForDealQuery();
        }
        categoriesForDealQuery.setArgumentHolderValue(0, deal);
        return getCategoryDao().query(categoriesForDealQuery);
    }

    private PreparedQuery<Deal> dealsForCategoryQuery = null;
    /**
     * A null category means all deals, read directly without going through the link table.
     */
    public Collection<Deal> getDealsForCategory(Category category) throws SQLException {
        if (category == null) {
            return getDealDao().queryForAll();
        } else {
            if (dealsForCategoryQuery == null) {
                dealsForCategoryQuery = makeDealsForCategoryQuery();
            }
            dealsForCategoryQuery.setArgumentHolderValue(0, category);
            return getDealDao().query(dealsForCategoryQuery);
        }
    }


    /**
     * Selects brands whose brand_id appears in a subquery that reads brand_id from the deal-brand
     * link rows whose deal_id equals the placeholder; the caller fills in the deal.
     */
    private PreparedQuery<Brand> makeBrandsForDealQuery() throws SQLException {
        QueryBuilder<DealBrand, Integer> dealBrandQb = getDealBrandDao().queryBuilder();
        dealBrandQb.selectColumns("brand_id");
        SelectArg dealSelectArg = new SelectArg();
        dealBrandQb.where().eq("deal_id", dealSelectArg);

        QueryBuilder<Brand, Integer> brandQb = getBrandDao().queryBuilder();
        brandQb.where().in("brand_id", dealBrandQb);
        return brandQb.prepare();
    }

    /**
     * Mirror of the brand query: selects deals whose deal_id appears in the link rows for the
     * brand placed in the placeholder.
     */
    private PreparedQuery<Deal> makeDealsForBrandQuery() throws SQLException {
        QueryBuilder<DealBrand, Integer> dealBrandQb = getDealBrandDao().queryBuilder();
        dealBrandQb.selectColumns("deal_id");
        SelectArg brandSelectArg = new SelectArg();
        dealBrandQb.where().eq("brand_id", brandSelectArg);

        QueryBuilder<Deal, Integer> dealQb = getDealDao().queryBuilder();
        dealQb.where().in("deal_id", dealBrandQb);
        return dealQb.prepare();
    }


    /**
     * Selects categories whose category_id appears in the deal-category link rows for the deal
     * placed in the placeholder.
     */
    private PreparedQuery<Category> makeCategoriesForDealQuery() throws SQLException {
        QueryBuilder<DealCategory, Integer> dealCategoryQb = getDealCategoryDao().queryBuilder();
        dealCategoryQb.selectColumns("category_id");
        SelectArg dealSelectArg = new SelectArg();
        dealCategoryQb.where().eq("deal_id", dealSelectArg);

        QueryBuilder<Category, Integer> categoryQb = getCategoryDao().queryBuilder();
        categoryQb.where().in("category_id", dealCategoryQb);
        return categoryQb.prepare();
    }

    /**
     * Selects deals whose deal_id appears in the link rows for the category placed in the
     * placeholder.
     */
    private PreparedQuery<Deal> makeDealsForCategoryQuery() throws SQLException {
        QueryBuilder<DealCategory, Integer> dealCategoryQb = getDealCategoryDao().queryBuilder();
        dealCategoryQb.selectColumns("deal_id");
        SelectArg categorySelectArg = new SelectArg();
        dealCategoryQb.where().eq("category_id", categorySelectArg);

        QueryBuilder<Deal, Integer> dealQb = getDealDao().queryBuilder();
        dealQb.where().in("deal_id", dealCategoryQb);
        return dealQb.prepare();
    }


    private Dao<Deal, Integer> dealDao = null;
    /**
     * If the DAO cannot be created this returns null, and the field stays null, so the next call
     * tries again.
     */
    public Dao<Deal, Integer> getDealDao() {
        if (dealDao == null) {
            // make sure the store DAO is created before the deal DAO
            getStoreDao();
            try {
                dealDao = helper.getDao(Deal.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dealDao;
    }

    private Dao<Store, Integer> storeDao = null;
    public Dao<Store, Integer> getStoreDao() {
        if (storeDao == null) {
            try {
                storeDao = helper.getDao(Store.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return storeDao;
    }

    private Dao<Content, Integer> contentDao = null;
    /**
     * Same lazy pattern as the other DAO getters: created on first use, then cached in the field.
     */
    private Dao<Content, Integer> getContentDao() {
        if (contentDao == null) {
            try {
                contentDao = helper.getDao(Content.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contentDao;
    }

    private Dao<Picture, Integer> pictureDao = null;
    private Dao<Picture, Integer> getPictureDao() {
        if (pictureDao == null) {
            try {
                pictureDao = helper.getDao(Picture.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return pictureDao;
    }

    private Dao<DealBrand, Integer> dealBrandDao = null;
    private Dao<DealBrand, Integer> getDealBrandDao() {
        if (dealBrandDao == null) {
            try {
                dealBrandDao = helper.getDao(DealBrand.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dealBrandDao;
    }

    private Dao<DealCategory, Integer> dealCategoryDao = null;
    private Dao<DealCategory, Integer> getDealCategoryDao() {
        if (dealCategoryDao == null) {
            try {
                dealCategoryDao = helper.getDao(DealCategory.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dealCategoryDao;
    }

    private Dao<Category, Integer> categoryDao = null;
    private Dao<Category, Integer> getCategoryDao() {
        if (categoryDao == null) {
            try {
                categoryDao = helper.getDao(Category.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return categoryDao;
    }

    private Dao<Brand, Integer> brandDao = null;
    private Dao<Brand, Integer> getBrandDao() {
        if (brandDao == null) {
            try {
                brandDao = helper.getDao(Brand.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return brandDao;
    }
}
