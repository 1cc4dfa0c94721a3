/*
 * Covers the logged-in cook's own home page: its counts, its four tabs, following back a fan,
 * unfollowing, and paging of the followers list. myHome logs in as Chef Mira and waits for the
 * seeded counts; tests then click tabs, wait for rows and pause between steps so background loads
 * end. The paging test changes backend state from outside the app through api and undoes its
 * follows in finally, so Mira ends with her seeded single follower. The Config qualifier fixes the
 * screen at 360 by 800 dp.
 */
package com.selrimex.social;

import static com.selrimex.social.CookHomeTest.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.selrimex.AppTest;
import com.selrimex.Backend;
import com.selrimex.R;
import com.selrimex.activity.view.XListView;
import com.google.gson.JsonObject;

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
        // The recipes tab shows first; its two rows match the count of 2.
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
        // Looked up inside Baker Tom's row, so the button belongs to his entry and not to another
        // row.
        final View followBack = find(row(withText(home, "Baker Tom")), R.id.btn_follower);
        followBack.performClick();
        // The button is disabled once the follow finishes, so its state marks the end of the
        // request; the focus count then goes from 0 to 1.
        waitUntil("followed back", () -> !followBack.isEnabled());
        assertEquals(string(home, R.string.text_is_follower), ((android.widget.TextView) followBack).getText().toString());
        assertEquals("1", text(home, R.id.user_focus_count));
        pause();

        click(home, R.id.tab_user_focuses);
        waitUntil("Tom among the focuses", () -> withText(home, "Baker Tom") != null);
        pause();
        // The cancel button inside Tom's row; the row leaving the list and the count returning to
        // 0 show the unfollow went through.
        find(row(withText(home, "Baker Tom")), R.id.btn_focus_cancel).performClick();
        waitUntil("unfollowed", () -> withText(home, "Baker Tom") == null);
        assertEquals("0", text(home, R.id.user_focus_count));
    }

    @Test
    public void pullShowsNewFansAndMorePagesThemByTen() throws Exception {
        final Activity home = myHome();
        click(home, R.id.tab_user_followers);
        waitUntil("the fan", () -> withText(home, "Baker Tom") != null);
        pause();
        // ten more people follow the cook meanwhile
        String[] fans = new String[10];
        for (int i = 0; i < fans.length; i++) {
            // For each of ten fans: register, log in to get a token, then follow Mira with it; 1
            // seeded fan plus 10 gives 11.
            api("users", "loginId=fan" + i + "@recipes.example&nickname=Fan" + i + "&password=secret");
            fans[i] = api("login", "type=0&loginId=fan" + i + "@recipes.example&password=secret").get("accessToken").getAsString();
            api("users/" + fans[i] + "/follow", "userId=" + CookHomeTest.MIRA + "&accessToken=" + fans[i]);
        }
        try {
            final XListView list = (XListView) find(home.getWindow().getDecorView(), R.id.userhome_lv_listview);
            // The refresh loads the first page: 10 of the 11 followers, with Fan9 among them.
            pullDown(list);
            waitUntil("a page of new fans", () -> text(home, R.id.user_follower_count).equals("11")
                    && rows(list) == 10 && withText(home, "Fan9") != null);
            // the list's end ("more") brings the next page
            list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
            waitUntil("the next page", () -> rows(list) == 11);
        } finally {
            for (String fan : fans) {
                // Runs even when a wait fails, so the ten follows do not stay on the backend for
                // later tests.
                api("users/" + fan + "/unfollow", "userId=" + CookHomeTest.MIRA + "&accessToken=" + fan);
            }
        }
    }

    private static int rows(ListView list) {
        // The list's adapter wraps the data adapter with header and footer views; counting the
        // wrapped one gives only data rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A call to the backend's API from outside the app (form parameters), returning its reply. */
    private static JsonObject api(String path, String form) throws Exception {
        JsonObject reply = Backend.post("/api/" + path, form);
        // Fails with the whole reply as the message when retCode is not 0, and otherwise hands the
        // reply back, as for the login token above.
        assertEquals(reply.toString(), 0, reply.get("retCode").getAsInt());
        return reply;
    }

    /** Lets the screen's background loads end, as a person pauses between taps. */
    static void pause() {
        // Half a second from now; the pause lasts until the clock passes it.
        final long end = System.currentTimeMillis() + 500;
        waitUntil("a pause", () -> System.currentTimeMillis() > end);
    }

    /** Logs in and opens the own home tab, waiting for the counts. */
    private static Activity myHome() {
        final Activity home = startLoggedIn("chef@recipes.example", "chef123");
        click(home, R.id.tab_my_page);
        // Waits for both counts because they arrive with the page's load, after the tab click
        // returns.
        waitUntil("own home", () -> text(home, R.id.user_follower_count).equals("1")
                && text(home, R.id.user_recipes_count).equals("2"));
        return home;
    }
}
