package com.selrimex.social;

import static com.selrimex.social.CookHomeTest.row;
import static com.selrimex.social.CookHomeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.selrimex.AppTest;
import com.selrimex.R;

import org.junit.Test;

/** The own home page with its tabs, following a fan back and unfollowing (jobs F2, F5, F6). */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
public class OwnHomeTest extends AppTest {

    @Test
    public void ownHomeShowsCountsAndTabs() {
        final Activity home = myHome();
        assertEquals("Chef Mira", text(home, R.id.title_bar_title));
        assertEquals("2", text(home, R.id.user_recipes_count));
        assertEquals("0", text(home, R.id.user_recipe_blog_count));
        assertEquals("0", text(home, R.id.user_focus_count));
        assertEquals("1", text(home, R.id.user_follower_count));
        waitUntil("own recipes", () -> withText(home, "Roast pumpkin") != null && withText(home, "Butter cookies") != null);

        click(home, R.id.tab_user_recipe_blog);
        waitUntil("no blogs", () -> withText(home, string(home, R.string.userhome_tip_noblog)) != null);
        click(home, R.id.tab_user_focuses);
        waitUntil("no focuses", () -> withText(home, string(home, R.string.userhome_tip_nofocus)) != null);
        click(home, R.id.tab_user_followers);
        waitUntil("the fan", () -> withText(home, "Baker Tom") != null);
    }

    @Test
    public void followBackAFanThenUnfollow() {
        final Activity home = myHome();
        click(home, R.id.tab_user_followers);
        waitUntil("the fan", () -> withText(home, "Baker Tom") != null);
        final View followBack = find(row(withText(home, "Baker Tom")), R.id.btn_follower);
        followBack.performClick();
        waitUntil("followed back", () -> !followBack.isEnabled());
        assertEquals(string(home, R.string.text_is_follower), ((android.widget.TextView) followBack).getText().toString());
        assertEquals("1", text(home, R.id.user_focus_count));
        pause();

        click(home, R.id.tab_user_focuses);
        waitUntil("Tom among the focuses", () -> withText(home, "Baker Tom") != null);
        pause();
        find(row(withText(home, "Baker Tom")), R.id.btn_focus_cancel).performClick();
        waitUntil("unfollowed", () -> withText(home, "Baker Tom") == null);
        assertEquals("0", text(home, R.id.user_focus_count));
    }

    /** Lets the screen's background loads end, as a person pauses between taps. */
    static void pause() {
        final long end = System.currentTimeMillis() + 500;
        waitUntil("a pause", () -> System.currentTimeMillis() > end);
    }

    /** Logs in and opens the own home tab, waiting for the counts. */
    private static Activity myHome() {
        final Activity home = startLoggedIn("chef@recipes.example", "chef123");
        click(home, R.id.tab_my_page);
        waitUntil("own home", () -> text(home, R.id.user_follower_count).equals("1")
                && text(home, R.id.user_recipes_count).equals("2"));
        return home;
    }
}
