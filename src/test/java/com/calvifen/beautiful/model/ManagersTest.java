/*
 * Tests CategoryManager, DealManager and DatabaseManager against the stub portal server. The three
 * listeners append every callback argument to one shared list, in call order, and tests wait until
 * the list has as many entries as they need before reading it by index. A successful deal-category
 * callback adds two entries: the deals, then the next-page link, or null when the request is null.
 * The offline test reads results straight away, with no waiting, after PortalTest.offline().
 */
package com.calvifen.beautiful.model;

import com.calvifen.beautiful.PortalTest;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.model.database.DatabaseManager;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.ClubExpertTest;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.request.DealJsonRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest extends PortalTest {
    /**
     * Entries appear in callback order. Deal-category callbacks add two entries, so the indices
     * below count both.
     */
    private final List<Object> results = new ArrayList<>();


    private final CategoryManager.CategoryManagerListenerFull categoryListener = new CategoryManager.CategoryManagerListenerFull() {
        @Override
        public void onCategoryLoadSuccess(ArrayList<Category> categories) {
            results.add(categories);
        }

        @Override
        public void onCategoryLoadError(String msg) {
            results.add(msg);
        }
    };

    private final DealManager.DealCategoryManagerListener dealsListener = new DealManager.DealCategoryManagerListener() {
        @Override
        public void onDealCategoryManagerError(String msg) {
            results.add(msg);
        }

        @Override
        public void onDealCategoryManagerSuccess(ArrayList<Deal> deals, DealJsonRequest request) {
            results.add(deals);
            // A null request is stored as a null link, which the tests use to tell apart a last
            // page and a result read from the database.
            results.add(request == null ? null : request.getLink("next"));
        }
    };

    private final DealManager.DealManagerListener dealListener = new DealManager.DealManagerListener() {
        @Override
        public void onDealManagerError(String msg) {
            results.add(msg);
        }

        @Override
        public void onDealManagerSuccess(Deal deal) {
            results.add(deal);
        }
    };

    private void waitForResults(final int count) throws Exception {
        // It waits for at least count entries, so extra callbacks do not make it wait longer.
        PortalTest.waitFor(() -> results.size() >= count);
    }

    @Test
    public void categoriesComeFromThePortal() throws Exception {
        CategoryManager.getCategory(categoryListener);
        waitForResults(1);
        @SuppressWarnings("unchecked") List<Category> categories = (List<Category>) results.get(0);
        assertEquals(4, categories.size());
        assertEquals("Skin care", categories.get(0).getName());
    }

    @Test
    public void aCategoryIsPagedThroughNextAndStored() throws Exception {
        // Only categoryID is needed to ask for the deals of a category.
        Category skinCare = new Category(new org.json.JSONObject("{\"categoryID\":1}"));
        // A null next link asks for the first page.
        DealManager.getDealForCategory(dealsListener, skinCare, null);
        waitForResults(2);
        @SuppressWarnings("unchecked") List<Deal> first = (List<Deal>) results.get(0);
        assertEquals(3, first.size());
        assertEquals(101, first.get(0).getDealId());
        String next = (String) results.get(1);

        // The next link from the first response is passed back as is to get the second page, which
        // holds only deal 104.
        DealManager.getDealForCategory(dealsListener, skinCare, next);
        waitForResults(4);
        @SuppressWarnings("unchecked") List<Deal> second = (List<Deal>) results.get(2);
        assertEquals(1, second.size());
        assertEquals(104, second.get(0).getDealId());
        // The second page has no next link, so results.get(3) is null.
        assertNull("last page", results.get(3));

        // The deals are stored after the callback, so the test waits for the database too.
        PortalTest.waitFor(() -> DatabaseManager.getInstance().getDealWithId(104) != null);
        assertEquals("Night cream gift", DatabaseManager.getInstance().getDealWithId(104).getTitle());
    }

    @Test
    public void likeSendsThePatchAndSavesTheToggledLike() throws Exception {
        DealManager.getDeal(102, dealListener);
        waitForResults(1);
        Deal deal = (Deal) results.get(0);
        assertFalse(deal.isLike());

        DealManager.likeDeal(deal, dealListener);
        waitForResults(2);
        Deal liked = (Deal) results.get(1);
        assertTrue(liked.isLike());
        // A like adds one to the count and sets isLike; the second call below toggles both back to
        // their first values.
        assertEquals(deal.getLikes() + 1, liked.getLikes());
        // The PATCH goes to the deal's URL with a body that holds the application's GUID.
        assertTrue(portal.getRequests().contains("PATCH http://m.portal.example/world/api/deal/102 {\"likeGUID\":\""
                + com.calvifen.beautiful.BeautifulApplication.getInstance().getGuid() + "\"}"));
        assertTrue(DatabaseManager.getInstance().getDealWithId(102).isLike());

        DealManager.likeDeal(liked, dealListener);
        waitForResults(3);
        assertFalse(((Deal) results.get(2)).isLike());
        assertEquals(deal.getLikes(), ((Deal) results.get(2)).getLikes());
    }

    private static Deal storedDeal(String categories) throws Exception {
        // Builds a minimal deal 7 with the given categories JSON and empty picture, store and
        // content arrays.
        return new Deal(new org.json.JSONObject("{\"dealID\":7,\"title\":\"Stored\",\"categories\":" + categories
                + ",\"pictures\":[],\"stores\":[],\"contents\":[]}"));
    }

    @Test
    public void aDealSavedAgainKeepsOnlyItsNewCategoriesAndIsOneDealInASet() throws Exception {
        Deal skinCare = storedDeal("[{\"categoryID\":1,\"name\":\"Skin care\"}]");
        Deal makeUp = storedDeal("[{\"categoryID\":2,\"name\":\"Make-up\"}]");
        DatabaseManager.getInstance().createOrUpdateDeal(skinCare);
        // The second save replaces the categories of deal 7 rather than adding to them, so only
        // Make-up is left.
        DatabaseManager.getInstance().createOrUpdateDeal(makeUp);
        List<String> names = new ArrayList<>();
        for (Category category : DatabaseManager.getInstance().getDealWithId(7).getCategories()) {
            names.add(category.getName());
        }
        assertEquals(java.util.Collections.singletonList("Make-up"), names);
        // The two deals share id 7 and title and differ only in categories, yet they form one set
        // entry, so equals and hashCode ignore the categories.
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(skinCare, makeUp)).size());
    }

    @Test
    public void aClubExpertTestWithoutItsProductStillParses() throws Exception {
        // Both a missing _embedded and an empty one give an empty name instead of an exception.
        assertEquals("", new ClubExpertTest(new org.json.JSONObject("{}")).getName());
        assertEquals("", new ClubExpertTest(new org.json.JSONObject("{\"_embedded\":{}}")).getName());
    }

    @Test
    public void offlineCategoriesAndDealsComeFromTheDatabase() throws Exception {
        String noConnection = RuntimeEnvironment.getApplication().getString(R.string.error_no_internet_connection);
        PortalTest.offline();
        CategoryManager.getCategory(categoryListener);
        DealManager.getDealForCategory(dealsListener, null, null);
        // Offline with an empty database, both managers report the no-connection string at once,
        // before any wait.
        assertEquals(noConnection, results.get(0));
        assertEquals(noConnection, results.get(1));

        Deal deal = new Deal(new org.json.JSONObject("{\"dealID\":7,\"title\":\"Stored\",\"categories\":"
                + "[{\"categoryID\":2,\"name\":\"Make-up\"}],\"pictures\":[],\"stores\":[],\"contents\":[]}"));
        DatabaseManager.getInstance().createOrUpdateDeal(deal);
        results.clear();
        CategoryManager.getCategory(categoryListener);
        DealManager.getDealForCategory(dealsListener, null, null);
        // Offline categories come from the stored deals, here the Make-up category of deal 7.
        assertEquals("Make-up", ((List<?>) results.get(0)).isEmpty() ? null : ((Category) ((List<?>) results.get(0)).get(0)).getName());
        assertEquals(7, ((Deal) ((List<?>) results.get(1)).get(0)).getDealId());
        // The deals read offline are reported with a null request, so their next link is null.
        assertNull("read from the database", results.get(2));
    }
}
