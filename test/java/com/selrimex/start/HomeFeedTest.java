/*
 * Guest-mode tests of the home screen: the feed list, grid and banner, the recommend tab, leaving
 * with two back presses, and tab selection while swiping pages. Before the tests,
 * moreSeasonRecipes writes a larger seed to a temporary file and starts the backend with it
 * through the backend.seed property, so the feed and the recommend tab have a second page. recipes
 * and recipe read the wrapped adapter, skipping the list's header and footer views. Lists load in
 * the background, so tests poll with waitUntil and use idleFor and settle between steps.
 */
package com.selrimex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.activity.LoginAndRegisterActivity;
import com.selrimex.activity.RecipeShowSummaryModelActivity;
import com.selrimex.recipe.Recipe;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The home feed (B1), its tabs, and leaving the app from it (H7). */
public class HomeFeedTest extends AppTest {

    /**
     * Restarts the backend with 10 more (older) Season recipes than the seed's 4 (2 of them in
     * Season), so the feed and the recommend tab have a second page.
     */
    @BeforeClass
    public static void moreSeasonRecipes() throws Exception {
        // A relative path, resolved against the working directory the tests run in.
        File seedFile = new File("stubs/server/seed.json");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray recipes = seed.getAsJsonArray("recipes");
        for (int i = 1; i <= 10; i++) {
            // A deep copy of the second seed recipe, so setting id, name, tag and date changes
            // only the copy.
            JsonObject copy = recipes.get(1).getAsJsonObject().deepCopy();
            // 200 + i gives 201 to 210 after the fixed prefix, ten distinct ids.
            copy.addProperty("id", "5eed00000000000000000" + (200 + i));
            copy.addProperty("name", "Cookies no. " + i);
            copy.getAsJsonObject("tags").addProperty("1", "Season");
            // %02d pads the day, so copy no. 1 carries the earliest date; it is the one the feed
            // test later finds at the end of page two.
            copy.addProperty("createDateTime", String.format("2024-01-%02d 10:00:00", i));
            recipes.add(copy);
        }
        File file = File.createTempFile("seed", ".json");
        // The temporary seed file is deleted when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.seed", file.getPath());
        try {
            backend.BackendServer.start(8080);
        } finally {
            // Cleared even if start throws, so the property does not stay set for the rest of the
            // run.
            System.clearProperty("backend.seed");
        }
    }

    @Test
    public void feedShowsRefreshesAndLoadsMore() {
        Activity home = startAsGuest();
        final ListView list = (ListView) home.findViewById(R.id.list_recipe_homepage);
        final GridView grid = (GridView) home.findViewById(R.id.grid_homepage);
        // The first page holds 10 list rows, and the grid 9 items, next to the banner.
        waitUntil("the first page", () -> recipes(list) == 10 && shown(home.findViewById(R.id.content_page))
                && grid.getAdapter().getCount() == 9 && shown(home.findViewById(R.id.bannerView)));
        assertEquals("Apple crumble", text(home, R.id.banner_title));
        assertEquals("Roast pumpkin", recipe(list, 1).getName());

        pullDown(list);
        assertEquals(string(home, R.string.xlistview_header_hint_loading),
                ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
        // The header content's parent is the part that collapses; its height back at 0 marks the
        // end of the refresh.
        final View header = (View) list.findViewById(R.id.xlistview_header_content).getParent();
        waitUntil("the refresh", () -> header.getHeight() == 0);
        settle();
        // Still 10 after the refresh: it replaces the first page instead of adding to it.
        assertEquals(10, recipes(list));

        // The last adapter position is the footer; its click asks for the next page.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.performClick();
        // 4 seed recipes plus 10 copies give 14 rows, with the last at index 13.
        waitUntil("the second page", () -> recipes(list) == 14);
        assertEquals("Cookies no. 1", recipe(list, 13).getName());
    }

    /** B3: the recommend tab lists the Season recipes, page by page, and opens one. */
    @Test
    public void recommendTabLoadsMoreAndOpensARecipe() {
        final Activity home = startAsGuest();
        final ListView feed = (ListView) home.findViewById(R.id.list_recipe_homepage);
        waitUntil("the feed", () -> recipes(feed) == 10);
        click(home, R.id.tab_hotrecipe_page);
        // Lets the page switch and the tab's first load start before the pager and list are read.
        idleFor(500);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        final ListView list = (ListView) find(home.getWindow().getDecorView(), R.id.list_recipeList);
        waitUntil("the first page", () -> recipes(list) == 10);
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // The recommend list holds the Season recipes: 2 from the seed plus 10 copies, so 10 on
        // the first page and 12 after the footer click.
        waitUntil("the second page", () -> recipes(list) == 12);
        tapRecipe(list, "Apple crumble");
        Activity detail = follow(home);
        assertTrue(detail instanceof RecipeShowSummaryModelActivity);
        assertEquals("Apple crumble", text(detail, R.id.titlebar_title));
    }

    @Test
    public void backTwiceLeaves() {
        Activity home = startAsGuest();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast; the second press of the same event finishes
        // the activity.
        home.dispatchKeyEvent(back);
        assertEquals(string(home, R.string.text_click_again_exit_app), toast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }

    private static int recipes(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static Recipe recipe(ListView list, int index) {
        // Index 0 is the first recipe, since the wrapped adapter has no header row.
        return (Recipe) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(index);
    }

    /** Swiping the pages moves the tab selection along, and a guest reaching the own page is sent to log in. */
    @Test
    public void swipedPagesFollowTheTabs() {
        Activity home = startAsGuest();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // Setting the page in code must still move the tab selection, here from home to the
        // hot-kitchen tab.
        pager.setCurrentItem(1);
        assertTrue(home.findViewById(R.id.tab_hotkitchen_page).isSelected());
        assertFalse(home.findViewById(R.id.tab_home_page).isSelected());
        pager.setCurrentItem(2);
        // Page 3 is the own page; a guest gets the need-login toast, the login screen starts, and
        // the pager returns to page 2 with its tab selected.
        pager.setCurrentItem(3);
        assertEquals(string(home, R.string.toast_need_login), toast());
        assertTrue(started(LoginAndRegisterActivity.class));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.tab_hotrecipe_page).isSelected());
    }
}
