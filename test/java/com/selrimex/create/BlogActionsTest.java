package com.selrimex.create;

import static com.selrimex.create.BlogWriteTest.blog;
import static com.selrimex.create.BlogWriteTest.ownPosts;
import static com.selrimex.create.RecipeCreateTest.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrimex.AppTest;
import com.selrimex.Backend;
import com.selrimex.R;
import com.selrimex.activity.CQShareActivity;
import com.selrimex.activity.CommentInputActivity;
import com.selrimex.activity.ImageViewActivity;
import com.selrimex.activity.RecipeBlogCommentsActivity;
import com.selrimex.activity.UserHomeOtherActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

/**
 * Jobs E3 to E7 on posts already on the server: Baker Tom's "My pumpkin" (one comment by Chef
 * Mira in the seed) and, for deleting, one that Chef Mira wrote on another phone.
 */
@Config(qualifiers = "w360dp-h800dp")
public class BlogActionsTest extends AppTest {
    static final String MIRA = "5eed0000000000000000000000000001";
    static final String TOM = "5eed0000000000000000000000000002";
    static final String BLOG = "1728000000000";

    /**
     * E4 and E3: a post with seven comments shows five and "more", which lists all seven; a
     * comment written inline goes to the server and tops the post's preview.
     */
    @Test
    public void commentInlineThenReadAll() throws Exception {
        for (int i = 1; i <= 6; i++) {
            tomComments("Thanks " + i);
        }
        final Activity tom = tomsBlogs(startLoggedIn("chef@recipes.example", "chef123"));
        waitUntil("the more link", () -> shown(tom.findViewById(R.id.recipe_blog_comment_more)));
        click(tom, R.id.recipe_blog_comment_more);
        final Activity all = follow(tom);
        assertTrue(all instanceof RecipeBlogCommentsActivity);
        final ListView comments = (ListView) all.findViewById(R.id.list_commentList);
        waitUntil("all seven comments", () -> comments.getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount() == 7);

        click(tom, R.id.recipe_blog_comment);
        Activity input = follow(tom);
        assertTrue(input instanceof CommentInputActivity);
        click(input, R.id.btn_send_comment);
        assertEquals(string(input, R.string.text_no_edit_comments), toast());
        type(input, R.id.et_comment_content, "Lovely colour");
        click(input, R.id.btn_send_comment);
        back(tom, input);
        waitUntil("the comment", () -> string(tom, R.string.text_comment_success).equals(toast()));
        assertTrue(shown(withText(tom, "Lovely colour")));
        assertEquals("Lovely colour", serverBlogs(TOM).get(0).getAsJsonObject()
                .getAsJsonArray("blogComments").get(0).getAsJsonObject().get("content").getAsString());
    }

    /** E5: sharing a post offers its name and link, and a share reports success. */
    @Test
    public void shareBlog() {
        Activity tom = tomsBlogs(startLoggedIn("chef@recipes.example", "chef123"));
        click(tom, R.id.recipe_blog_share);
        final Activity share = follow(tom);
        assertTrue(share instanceof CQShareActivity);
        assertTrue(share.getIntent().getStringExtra("shareContent").endsWith("My pumpkin"));
        assertTrue(share.getIntent().getStringExtra("targetUrl").endsWith("/share/blog/" + BLOG));
        click(share, R.id.share_button_weibo);
        waitUntil("the share", () -> share.isFinishing());
        assertEquals(string(share, R.string.text_share_success), toast());
    }

    /** E7: a post's picture opens full screen, a commenter's picture opens that cook's home. */
    @Test
    public void blogPictureAndCommentersHome() {
        Activity tom = tomsBlogs(startAsGuest());
        String photo = blog((ListView) tom.findViewById(R.id.userhome_lv_listview), "My pumpkin").getMainPhoto();
        click(tom, R.id.recipe_blog_picture);
        Activity picture = follow(tom);
        assertTrue(picture instanceof ImageViewActivity);
        assertEquals(photo, picture.getIntent().getStringExtra("imgUrl"));

        View comment = withText(tom, "Chef Mira");
        while (find(comment, R.id.iv_user_header_pic) == null) {
            comment = (View) comment.getParent();
        }
        find(comment, R.id.iv_user_header_pic).performClick();
        Activity mira = follow(tom);
        assertTrue(mira instanceof UserHomeOtherActivity);
        assertEquals(MIRA, mira.getIntent().getStringExtra("creatorId"));
    }

    /** E6: the owner deletes a post (one without a picture, E7) from the own home page; the server drops it. */
    @Test
    public void deleteOwnBlog() throws Exception {
        JsonObject login = Backend.login("chef@recipes.example", "chef123");
        assertEquals(0, Backend.call("POST", "/app/oven/users/" + MIRA + "/blogs?accessToken=" + login.get("accessToken").getAsString()
                + "&name=Rye%20toast&content=Crisp").get("retCode").getAsInt());
        final Activity home = startLoggedIn("chef@recipes.example", "chef123");
        final ListView list = ownPosts(home);
        waitUntil("the post", () -> blog(list, "Rye toast") != null && shown(find(list, R.id.recipe_blog_delete)));
        settle();
        // E7: the post has no picture
        click(home, R.id.recipe_blog_picture);
        assertEquals(string(home, R.string.text_blog_pic_empty), toast());
        assertFalse(started(ImageViewActivity.class));
        click(home, R.id.recipe_blog_delete);
        Activity warn = follow(home);
        assertEquals(string(home, R.string.text_confirm_delete_blog), text(warn, R.id.tv_warn_content));
        click(warn, R.id.bt_dialog_ok);
        back(home, warn);
        waitUntil("the deletion", () -> string(home, R.string.toast_delete_success).equals(toast()));
        assertEquals(null, blog(list, "Rye toast"));
        assertEquals("0", text(home, R.id.user_recipe_blog_count));
        assertEquals(0, serverBlogs(MIRA).size());
    }

    /** Home -> hot cooks -> Baker Tom -> his posts, once "My pumpkin" shows. */
    static Activity tomsBlogs(final Activity home) {
        click(home, R.id.tab_hotkitchen_page);
        waitUntil("hot cooks", () -> "Baker Tom".equals(text(home, R.id.list_user_name_1)));
        click(home, R.id.list_layout_1);
        final Activity tom = follow(home);
        waitUntil("Tom's home", () -> "1".equals(text(tom, R.id.user_recipe_blog_count)));
        click(tom, R.id.tab_user_recipe_blog);
        final ListView list = (ListView) tom.findViewById(R.id.userhome_lv_listview);
        waitUntil("Tom's post", () -> blog(list, "My pumpkin") != null && shown(find(list, R.id.recipe_blog_comment)));
        return tom;
    }

    /** A user's posts as the server lists them. */
    static JsonArray serverBlogs(String userId) throws Exception {
        return Backend.call("GET", "/app/oven/users/" + userId + "/blogs?max=10&q=commentMax:eq:5").getAsJsonArray("blogs");
    }

    /** Baker Tom, logged in on another phone, answers on his post. */
    static void tomComments(String text) throws Exception {
        String token = Backend.login("13800000002", "baker123").get("accessToken").getAsString();
        JsonObject reply = Backend.call("POST", "/app/oven/users/" + TOM + "/blogs/" + BLOG + "/comment?accessToken=" + token
                + "&content=" + URLEncoder.encode(text, "UTF-8"));
        assertEquals(0, reply.get("retCode").getAsInt());
    }
}
