/*
 * Drives the hot-kitchen tab of the home screen and the cook home pages it opens, logged in or as
 * a guest. Each test starts the home activity, opens the tab with hotCooks, clicks a list row or
 * the header icon, and takes the started activity with follow. MIRA and TOM are the ids of the two
 * seeded cooks, checked against the creatorId extra and reused by the other social tests. row
 * climbs from a view to its list row so a button inside one particular row can be found. Pages
 * fill from background loads, so the checks poll with waitUntil.
 */
package com.selrimex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.activity.UserHomeActivity;
import com.selrimex.activity.UserHomeOtherActivity;

import org.junit.Test;

/** Hot cooks and other cooks' home pages, following a cook (jobs F1, F3, F4). */
public class CookHomeTest extends AppTest {
    /**
     * Also read by OwnHomeTest when it follows Mira from outside the app.
     */
    static final String MIRA = "5eed0000000000000000000000000001";
    static final String TOM = "5eed0000000000000000000000000002";

    @Test
    public void hotCooksOpenTheirHomes() {
        // Logged in as Chef Mira, so the header cook is the user herself and her icon opens
        // UserHomeActivity rather than the other-cook page.
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        hotCooks(home);
        // the top cook (most recipes, then most fans) fills the header, the others the rows
        assertEquals("Chef Mira", text(home, R.id.user_name));
        assertEquals("1", text(home, R.id.fans_num));
        assertEquals("Baker Tom", text(home, R.id.list_user_name_1));

        // Row 1 is Baker Tom; clicking it starts UserHomeOtherActivity carrying his id as
        // creatorId.
        click(home, R.id.list_layout_1);
        Activity tom = follow(home);
        assertEquals(UserHomeOtherActivity.class, tom.getClass());
        assertEquals(TOM, tom.getIntent().getStringExtra("creatorId"));

        click(home, R.id.user_icon);
        final Activity mine = follow(home);
        assertEquals(UserHomeActivity.class, mine.getClass());
        // The title and follower count arrive with the page's background load, hence the wait.
        waitUntil("own home", () -> text(mine, R.id.titlebar_title).equals("Chef Mira")
                && text(mine, R.id.user_follower_count).equals("1"));
    }

    @Test
    public void anotherCooksHomeAsGuest() {
        // As a guest, the follow tap at the end shows the need-login toast instead of sending a
        // request.
        Activity home = startAsGuest();
        hotCooks(home);
        click(home, R.id.list_layout_1);
        final Activity tom = follow(home);
        waitUntil("Tom's home", () -> text(tom, R.id.titlebar_title).equals("Baker Tom")
                && text(tom, R.id.user_recipe_blog_count).equals("1") && withText(tom, "Apple crumble") != null);
        // Tom's seeded counts: 2 recipes, 1 blog and 1 cook he follows.
        assertEquals("2", text(tom, R.id.user_recipes_count));
        assertEquals("1", text(tom, R.id.user_focus_count));
        assertNotNull(withText(tom, "Country loaf"));
        assertFalse(shown(tom.findViewById(R.id.titlebar_btnright)));

        // rows of someone else's home carry no unfollow button
        click(tom, R.id.tab_user_focuses);
        waitUntil("Tom's focuses", () -> withText(tom, "Chef Mira") != null);
        // Chef Mira's row is found inside Tom's focuses list; its cancel button stays hidden
        // because the page is not the user's own.
        assertFalse(shown(find(row(withText(tom, "Chef Mira")), R.id.btn_focus_cancel)));

        click(tom, R.id.llayout_focus_it);
        assertEquals(string(tom, R.string.toast_need_login), toast());
    }

    @Test
    public void followACook() {
        // Logged in, so the follow tap sends a request; Tom starts with 0 followers.
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        hotCooks(home);
        click(home, R.id.list_layout_1);
        final Activity tom = follow(home);
        waitUntil("Tom's home", () -> text(tom, R.id.user_follower_count).equals("0")
                && withText(tom, "Apple crumble") != null);
        assertEquals(string(tom, R.string.userhome_focus_it), text(tom, R.id.tv_userhome_focus_it));

        click(tom, R.id.llayout_focus_it);
        waitUntil("the follow", () -> text(tom, R.id.tv_userhome_focus_it).equals(string(tom, R.string.text_is_follower)));
        assertEquals("1", text(tom, R.id.user_follower_count));
        // Disabled after the follow, so a second tap cannot send it again.
        assertFalse(tom.findViewById(R.id.llayout_focus_it).isEnabled());
        // the reloaded followers list comes from the server
        click(tom, R.id.tab_user_followers);
        waitUntil("Tom's followers", () -> withText(tom, "Chef Mira") != null);

        // opened again, the page knows from the server that Tom is followed
        click(home, R.id.list_layout_1);
        // The still running home activity opens a new page for Tom, whose follow state must come
        // from a fresh server load.
        final Activity again = follow(home);
        waitUntil("Tom's home", () -> text(again, R.id.tv_userhome_focus_it).equals(string(again, R.string.text_is_follower)));
        assertFalse(again.findViewById(R.id.llayout_focus_it).isEnabled());
    }

    /** Opens the hot kitchen tab and waits for its cooks. */
    static void hotCooks(final Activity home) {
        click(home, R.id.tab_hotkitchen_page);
        // Waits for both the filled header name and a row named Baker Tom, since the header and
        // rows can fill at different times.
        waitUntil("hot cooks", () -> text(home, R.id.user_name).length() > 0
                && withText(home, "Baker Tom") != null);
    }

    /** The list row that holds this view. */
    static View row(View view) {
        // Precondition: the view must sit inside a ListView; the loop stops at the direct child of
        // the list, which is the row.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
