/*
 * Robolectric tests in which one logged-in cook opens recipe screens from the home screen and taps
 * the entries of each recipe's menu row by index: 0 collects, 1 scores, 2 comments and 3 shares,
 * and each entry has a counter at the same index. When an entry opens another screen, the test
 * follows it and drives it, then hands its result back to the recipe screen by hand. The test then
 * waits for the counter to change, checks the toast and reads the recipe's record from the server
 * through Backend. The confirm helper takes the recipe's "more" dialog through its single row and
 * the warning that follows.
 */
package com.selrimex.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RatingBar;

import com.selrimex.Backend;
import com.selrimex.R;
import com.selrimex.activity.CQShareActivity;
import com.selrimex.activity.RecipeCommentsActivity;
import com.selrimex.activity.RecipeScoreDialogActivity;
import com.selrimex.activity.RecipeShowMoreDialogActivity;
import com.selrimex.recipe.RecipeComment;

import org.junit.Test;

/** A logged-in cook's actions on a recipe's screen: collect, score, comment, share, delete. */
public class RecipeActionsTest extends Browsing {

    /**
     * Every test logs in with this same account, which owns PUMPKIN and COOKIES; LOAF and CRUMBLE
     * belong to other cooks.
     */
    private static Activity start() {
        return startLoggedIn("chef@recipes.example", "chef123");
    }

    @Test
    public void collectAnothersRecipeButNotOnesOwn() throws Exception {
        Activity home = start();
        Activity own = openRecipe(home, PUMPKIN);
        // On the cook's own recipe the phone refuses to collect and shows a warning toast.
        menu(own, 0).performClick();
        assertEquals(string(own, R.string.text_warn_collect), toast());

        final Activity detail = openRecipe(home, LOAF);
        menu(detail, 0).performClick();
        // The counter changes only after the server answers, so the test waits for it to read "1"
        // before reading favoriteCount on the server.
        waitUntil("the collect count", () -> "1".equals(counter(detail, 0)));
        assertEquals(1, Backend.recipe(LOAF_ID).get("favoriteCount").getAsInt());
    }

    @Test
    public void scoreAnothersRecipeOnce() throws Exception {
        Activity home = start();
        Activity own = openRecipe(home, PUMPKIN);
        menu(own, 1).performClick();
        assertEquals(string(own, R.string.text_warn_score), toast());

        final Activity detail = openRecipe(home, CRUMBLE);
        menu(detail, 1).performClick();
        Activity dialog = follow(detail);
        assertTrue(dialog instanceof RecipeScoreDialogActivity);
        // Pressing OK before choosing a rating only shows a warning toast, and the dialog stays
        // open.
        click(dialog, R.id.bt_dialog_ok);
        assertEquals(string(dialog, R.string.text_recipe_select_score_warn), toast());
        ((RatingBar) dialog.findViewById(R.id.rtBar_score)).setRating(4);
        click(dialog, R.id.bt_dialog_ok);
        assertTrue(dialog.isFinishing());
        // The dialog has finished by now, but the recipe screen gets its rating only when the
        // result is handed back here.
        returnResult(detail, dialog);
        waitUntil("the score count", () -> "1".equals(counter(detail, 1)));
        assertEquals(string(detail, R.string.text_score_success), toast());
        assertEquals(4, Backend.recipe(CRUMBLE_ID).get("star").getAsInt());
        // The same screen now knows the recipe was scored and refuses a second score at once.
        menu(detail, 1).performClick();
        assertEquals(string(detail, R.string.text_not_score_again), toast());

        // A new screen of the same recipe: the server says it was scored already (307).
        final Activity again = openRecipe(home, CRUMBLE);
        menu(again, 1).performClick();
        dialog = follow(again);
        ((RatingBar) dialog.findViewById(R.id.rtBar_score)).setRating(2);
        click(dialog, R.id.bt_dialog_ok);
        returnResult(again, dialog);
        waitUntil("the server's answer", () -> string(again, R.string.text_not_score_again).equals(toast()));
        // The refused rating of 2 leaves the counter at "1" and the server's starCount at 1.
        assertEquals("1", counter(again, 1));
        assertEquals(1, Backend.recipe(CRUMBLE_ID).get("starCount").getAsInt());
    }

    @Test
    public void readAndPostComments() throws Exception {
        Activity home = start();
        final Activity detail = openRecipe(home, PUMPKIN);
        menu(detail, 2).performClick();
        final Activity comments = follow(detail);
        assertTrue(comments instanceof RecipeCommentsActivity);
        final ListView list = (ListView) comments.findViewById(R.id.list_commentList);
        // The seed holds one comment on PUMPKIN, so the list holds one RecipeComment row once it
        // has loaded.
        waitUntil("the comments", () -> rows(list, RecipeComment.class) == 1);

        click(comments, R.id.btn_send_comment);
        // Sending an empty comment only shows a toast.
        assertEquals(string(comments, R.string.text_no_edit_comments), toast());

        type(comments, R.id.et_comment_content, "Crispy edges are the best part");
        click(comments, R.id.btn_send_comment);
        waitUntil("the new comment", () -> rows(list, RecipeComment.class) == 2);
        // After a successful post the input field is emptied.
        assertEquals("", text(comments, R.id.et_comment_content));
        assertEquals(2, Backend.recipe(PUMPKIN_ID).get("commentCount").getAsInt());

        // Leaving by the title bar's back button still sends the new count back, so the recipe
        // screen shows "2" without reloading.
        click(comments, R.id.titlebar_btnleft);
        returnResult(detail, comments);
        assertEquals("2", counter(detail, 2));
    }

    @Test
    public void shareARecipeAndTheServerCountsIt() throws Exception {
        Activity home = start();
        final Activity detail = openRecipe(home, PUMPKIN);
        menu(detail, 3).performClick();
        Activity share = follow(detail);
        assertTrue(share instanceof CQShareActivity);
        // The text offered for sharing ends with the recipe's name.
        assertTrue(share.getIntent().getStringExtra("shareContent").endsWith(PUMPKIN));
        click(share, R.id.share_button_weibo);
        waitUntil("the share", () -> share.isFinishing());
        assertEquals(string(share, R.string.text_share_success), toast());
        returnResult(detail, share);
        assertEquals("1", counter(detail, 3));
        // The screen already shows "1" while the server's shareCount may still be 0, so the test
        // waits for the server.
        waitUntil("the server's share count", () -> Backend.recipe(PUMPKIN_ID).get("shareCount").getAsInt() == 1);
    }

    @Test
    public void deleteOwnRecipeAndRemoveAFavourite() throws Exception {
        Activity home = start();
        Activity detail = openRecipe(home, COOKIES);
        // The title bar's right button opens the "more" dialog; on the cook's own recipe its row
        // reads as delete.
        click(detail, R.id.titlebar_btnright);
        Activity more = follow(detail);
        assertEquals(string(more, R.string.text_recipe_delete), text(more, R.id.tv_recipe_delete));
        confirm(more);
        returnResult(detail, more);
        waitUntil("the deletion", () -> detail.isFinishing());
        assertEquals(string(detail, R.string.text_delete_success), toast());
        // Once the recipe is deleted, asking the server for it returns retCode 306.
        assertEquals(306, Backend.call("GET", "/app/oven/recipes/" + COOKIES_ID).get("retCode").getAsInt());

        // CRUMBLE is collected first so that its "more" row offers to remove the favourite instead
        // of deleting.
        final Activity collected = openRecipe(home, CRUMBLE);
        menu(collected, 0).performClick();
        waitUntil("the collect count", () -> "1".equals(counter(collected, 0)));
        // A new screen of the same recipe is opened, and its "more" row reads as removing the
        // favourite.
        final Activity favourite = openRecipe(home, CRUMBLE);
        click(favourite, R.id.titlebar_btnright);
        more = follow(favourite);
        assertEquals(string(more, R.string.text_recipe_remove_collect), text(more, R.id.tv_recipe_delete));
        confirm(more);
        returnResult(favourite, more);
        // Removing the favourite brings the collect counter back to "0" and the server's
        // favoriteCount back to 0.
        waitUntil("the removal", () -> "0".equals(counter(favourite, 0)));
        assertEquals(string(favourite, R.string.text_cancel_collect_success), toast());
        assertEquals(0, Backend.recipe(CRUMBLE_ID).get("favoriteCount").getAsInt());
    }

    /** In the recipe's "more" menu: the delete row, then OK in the warning. */
    private static void confirm(Activity more) {
        // The delete row opens a warning dialog, and the "more" dialog finishes only after that
        // warning's result is handed back to it.
        assertTrue(more instanceof RecipeShowMoreDialogActivity);
        click(more, R.id.tv_recipe_delete);
        Activity warn = follow(more);
        click(warn, R.id.bt_dialog_ok);
        returnResult(more, warn);
        assertTrue(more.isFinishing());
    }
}
