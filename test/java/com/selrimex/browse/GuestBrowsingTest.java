/*
 * Drives the app as a guest under Robolectric against the HTTP backend: each test calls
 * startAsGuest, waits for the home feed, then follows taps from one activity to the next with
 * follow and checks what each screen shows. Backend calls read or change the server's state
 * directly, to learn a step's voice URL or to delete a recipe from under the guest's feed. The
 * helpers at the end read the kitchen pager's current page, check which recipe a screen opened,
 * and tell a picture loaded from the server from a placeholder.
 */
package com.selrimex.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrimex.Backend;
import com.selrimex.R;
import com.selrimex.activity.ImageViewActivity;
import com.selrimex.activity.RecipeListActivity;
import com.selrimex.activity.RecipeShowKitchenModelActivity;
import com.selrimex.activity.RecipeShowSummaryModelActivity;
import com.selrimex.activity.SearchActivity;
import com.selrimex.activity.UserHomeOtherActivity;
import com.selrimex.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Browsing recipes as a guest: category lists, the recommend tab, search and a recipe's screen. */
public class GuestBrowsingTest extends Browsing {

    @Test
    public void categoryFromTheHomeGridListsItsRecipes() {
        Activity home = startAsGuest();
        // homeList waits until both the feed and the category grid have items, so the category is
        // tapped only once the home screen has its data; the returned list is not needed here.
        homeList(home);
        click(home, R.id.tv_homepage_category);
        final Activity category = follow(home);
        assertTrue(category instanceof RecipeListActivity);
        assertEquals("Season", text(category, R.id.titlebar_title));
        final ListView list = (ListView) category.findViewById(R.id.list_recipeList);
        // rows counts only Recipe items, so headers or a footer do not change the expected count
        // of two.
        waitUntil("the category's recipes", () -> rows(list) == 2);
        tapRecipe(list, PUMPKIN);
        assertOpens(category, PUMPKIN);
    }

    @Test
    public void searchFindsByNameAndRefusesABlankWord() {
        Activity home = startAsGuest();
        homeList(home);
        click(home, R.id.title_bar_right);
        final Activity search = follow(home);
        assertTrue(search instanceof SearchActivity);

        // The typed word is 61 characters long; the box keeps 50 and the app shows its length
        // toast, so both the cut and the message are checked.
        type(search, R.id.search_edit, "0123456789012345678901234567890123456789012345678901234567890");
        assertEquals(50, text(search, R.id.search_edit).length());
        assertEquals(string(search, R.string.search_selection_length_error), toast());

        // Spaces only count as no word: the refusal toast is checked at once, without waiting.
        type(search, R.id.search_edit, "   ");
        click(search, R.id.titlebar_btnright);
        assertEquals(string(search, R.string.recipe_search_null), toast());

        type(search, R.id.search_edit, "no such dish");
        click(search, R.id.titlebar_btnright);
        // The answer for an unknown word arrives asynchronously, so the test polls until the error
        // view is shown.
        waitUntil("no result", () -> shown(search.findViewById(R.id.tv_list_error)));
        assertEquals(string(search, R.string.text_recipe_list_no_data), text(search, R.id.tv_list_error));

        final ListView list = (ListView) search.findViewById(R.id.list_recipeList);
        type(search, R.id.search_edit, "cookies");
        click(search, R.id.titlebar_btnright);
        // Only one seeded recipe matches "cookies".
        waitUntil("the search result", () -> rows(list) == 1);

        // After the box is cleared, a new word pulled down searches again.
        type(search, R.id.search_edit, "");
        // The list is checked as empty right after clearing, so the second search below cannot
        // pass on the old result.
        assertEquals(0, rows(list));
        type(search, R.id.search_edit, "cookies");
        // This time the pull-down gesture starts the search instead of the title bar's button.
        pullDown(list);
        waitUntil("the pulled search result", () -> rows(list) == 1);
        tapRecipe(list, COOKIES);
        assertOpens(search, COOKIES);
    }

    @Test
    public void recipeShowsItsDetailAndADeletedOneItsMessage() throws Exception {
        Activity home = startAsGuest();
        // openRecipe waits for the step list to be shown, so the fields below are already filled.
        final Activity detail = openRecipe(home, PUMPKIN);
        assertEquals(PUMPKIN, text(detail, R.id.titlebar_title));
        assertEquals("pumpkin 500g, olive oil 2 tbsp, thyme, salt", text(detail, R.id.tv_recipe_material_content));
        assertEquals("Sweet autumn pumpkin roasted with thyme.", text(detail, R.id.tv_recipe_des_content));
        // The recipe has no score yet, so the empty-score label is shown; counter index 2 is the
        // comment count.
        assertTrue(shown(detail.findViewById(R.id.tv_recipe_score_null)));
        assertEquals("1", counter(detail, 2));
        ListView steps = (ListView) detail.findViewById(R.id.list_recipeshow_step);
        // getCount includes the list's header views, so subtracting them leaves the three steps.
        assertEquals(3, steps.getCount() - steps.getHeaderViewsCount());
        waitUntil("the recipe's photo", () -> loaded((ImageView) detail.findViewById(R.id.iv_recipe_pic)));
        click(detail, R.id.iv_recipe_user_photo);
        // The author's screen is checked only through the intent that would open it, taken from
        // Robolectric's queue of started activities.
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserHomeOtherActivity.class.getName(), author.getComponent().getClassName());
        // This is the same id as SettingsTest.CHEF_ID.
        assertEquals("5eed0000000000000000000000000001", author.getStringExtra("creatorId"));

        // The recipe has a shop link: its button opens the link in the web viewer.
        click(detail, R.id.quick_buy);
        Activity web = follow(detail);
        assertTrue(web instanceof WebviewActivity);
        assertEquals("http://www.recipes.example/shop/pumpkin", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        click(web, R.id.titlebar_btnleft);
        assertTrue(web.isFinishing());

        // Its owner deletes a recipe still listed in the guest's feed: its screen says so (306).
        deleteRecipe("13800000002", "baker123", LOAF_ID);
        // The stale row is tapped; the screen it opens fails to load and shows the deleted-recipe
        // text.
        tapRecipe(homeList(home), LOAF);
        final Activity gone = follow(home);
        waitUntil("the recipe's message", () -> shown(gone.findViewById(R.id.tv_loading_error)));
        assertEquals(string(gone, R.string.text_recipe_is_deleted), text(gone, R.id.tv_loading_error));
    }

    @Test
    public void kitchenModeWalksTheStepsPlaysAVoiceAndOpensPhotoAndText() throws Exception {
        // The first step's voice is a file the backend serves; Robolectric's player plays only the
        // sources it is told of, so it knows this one alone.
        String voice = Backend.recipe(PUMPKIN_ID).getAsJsonArray("steps").get(0).getAsJsonObject().get("voice").getAsString();
        // Checking the content type first makes sure the file is really served before the player
        // is set up.
        assertEquals("audio/mpeg", Backend.contentType(voice));
        // MediaInfo gives the source a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));

        Activity home = startAsGuest();
        Activity detail = openRecipe(home, PUMPKIN);
        click(detail, R.id.iv_recipe_pic);
        final RecipeShowKitchenModelActivity kitchen = (RecipeShowKitchenModelActivity) follow(detail);
        final ViewPager pager = (ViewPager) kitchen.findViewById(R.id.viewpager_recipeshow);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Cut the pumpkin into wedges and remove the seeds.", stepText(pager));

        // Two taps move to the third step; idleFor lets the pager settle before its text is read.
        click(kitchen, R.id.btn_nextStep);
        click(kitchen, R.id.btn_nextStep);
        idleFor(1000);
        assertEquals("Roast on full heat at 200 degrees for 30 minutes.", stepText(pager));
        // this step has no photo: a tap on its place opens nothing
        page(pager).findViewById(R.id.iv_recipeStep_food).performClick();
        assertFalse(started(ImageViewActivity.class));
        click(kitchen, R.id.btn_preStep);
        click(kitchen, R.id.btn_preStep);
        idleFor(1000);
        // Two taps back return to the first step, which has both a voice and a photo.
        assertEquals(0, pager.getCurrentItem());

        assertTrue(shown(page(pager).findViewById(R.id.btn_recipeStep_voice)));
        page(pager).findViewById(R.id.btn_recipeStep_voice).performClick();
        // Playback starts asynchronously, so isMp3Playing is polled; the second tap below stops it
        // and is checked at once.
        waitUntil("the step's voice", () -> kitchen.isMp3Playing());
        final View loading = page(pager).findViewById(R.id.pb_voice_loading);
        waitUntil("the loading sign to go", () -> !shown(loading));
        page(pager).findViewById(R.id.btn_recipeStep_voice).performClick();
        assertFalse(kitchen.isMp3Playing());

        page(pager).findViewById(R.id.iv_recipeStep_food).performClick();
        Activity photo = follow(kitchen);
        assertTrue(photo instanceof ImageViewActivity);
        final ImageView picture = (ImageView) ((ViewGroup) photo.findViewById(R.id.llayout_imageview_bg)).getChildAt(0);
        // The enlarged photo loads from the server; loaded tells it from the placeholder.
        waitUntil("the step's photo", () -> loaded(picture));
        picture.performClick();
        assertTrue(photo.isFinishing());

        page(pager).findViewById(R.id.tv_recipeStep_describe).performClick();
        Activity words = follow(kitchen);
        assertEquals("Cut the pumpkin into wedges and remove the seeds.", text(words, R.id.tv_recipestep_des));
        click(words, R.id.llayout_activity_recipestep_des_bg);
        assertTrue(words.isFinishing());
    }

    @Test
    public void guestIsAskedToLogInToCollectScoreOrComment() {
        Activity home = startAsGuest();
        Activity detail = openRecipe(home, CRUMBLE);
        // Collecting is refused for a guest and the collect counter stays at 0.
        menu(detail, 0).performClick();
        assertEquals(string(detail, R.string.toast_need_login), toast());
        assertEquals("0", counter(detail, 0));

        // Clearing the toasts makes the next toast() reflect only this tap.
        ShadowToast.reset();
        menu(detail, 1).performClick();
        assertEquals(string(detail, R.string.toast_need_login), toast());
        // Scoring is refused without opening any screen.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The comment screen does open for a guest; only sending asks for a login.
        menu(detail, 2).performClick();
        Activity comments = follow(detail);
        type(comments, R.id.et_comment_content, "Lovely");
        ShadowToast.reset();
        click(comments, R.id.btn_send_comment);
        assertEquals(string(detail, R.string.toast_need_login), toast());
    }

    /** Its owner, logged in elsewhere, deletes a recipe. */
    static void deleteRecipe(String loginId, String password, String recipeId) throws Exception {
        // Backend.login answers with the user object and an access token, both used below.
        JsonObject login = Backend.login(loginId, password);
        String userId = login.getAsJsonObject("user").get("id").getAsString();
        // The access token is the last path segment; any non-zero retCode fails the test with the
        // whole reply.
        JsonObject reply = Backend.call("DELETE", "/app/oven/users/" + userId + "/recipes/" + recipeId + "/" + login.get("accessToken").getAsString());
        if (reply.get("retCode").getAsInt() != 0) {
            throw new AssertionError("delete refused: " + reply);
        }
    }

    /** The view of the kitchen-mode page on screen. */
    static View page(ViewPager pager) {
        // The adapter is asked for the fragment at the current position; its view holds the step's
        // widgets.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static String stepText(ViewPager pager) {
        // The step's description, used to tell which page is on screen.
        return ((TextView) page(pager).findViewById(R.id.tv_recipeStep_describe)).getText().toString();
    }

    /** The recipe screen the given one opened shows this recipe. */
    static void assertOpens(Activity from, String name) {
        // follow gives the activity that from started, which must be the recipe's summary screen.
        Activity detail = follow(from);
        assertTrue(detail instanceof RecipeShowSummaryModelActivity);
        assertEquals(name, text(detail, R.id.titlebar_title));
    }

    /** Whether an image view shows a picture from the server (the stand-in's are 32 pixels wide), not its placeholder. */
    static boolean loaded(ImageView view) {
        // Both checks are needed: a drawable that is not a bitmap, or a bitmap of another width,
        // counts as not loaded.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 32;
    }
}
