package com.selrimex.create;

import static com.selrimex.create.RecipeCreateTest.openDrafts;
import static com.selrimex.create.RecipeCreateTest.pickPicture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.selrimex.AppTest;
import com.selrimex.Backend;
import com.selrimex.R;
import com.selrimex.activity.RecipeBlogCreateActivity;
import com.selrimex.recipe.RecipeBlog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Jobs E1, E2: writing a food post and keeping an unfinished one as a draft. */
@Config(qualifiers = "w360dp-h800dp")
public class BlogWriteTest extends AppTest {

    /** A phone with its memory card in place. */
    @Before
    public void mountCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** E1: a post needs its picture; with one it is published, uploaded, and shown on the own home page. */
    @Test
    public void publishBlogWithPicture() throws Exception {
        final Activity home = startLoggedIn("chef@recipes.example", "chef123");
        final Activity create = openBlogCreate(home).get();
        type(create, R.id.et_recipe_blog_name, "Pumpkin soup");
        type(create, R.id.et_recipe_blog_des, "Smooth and warm");
        click(create, R.id.titlebar_btnright);
        assertEquals(string(create, R.string.recipe_blog_img_empty), toast());

        File picture = pickPicture(create, R.id.iv_recipe_blog_picture);
        click(create, R.id.titlebar_btnright);
        waitUntil("the publication", () -> create.isFinishing());
        assertEquals(string(create, R.string.recipe_blog_publish_success), toast());

        final ListView list = ownPosts(home);
        waitUntil("the post on the own home page", () -> blog(list, "Pumpkin soup") != null);
        assertEquals("1", text(home, R.id.user_recipe_blog_count));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Backend.bytes(blog(list, "Pumpkin soup").getMainPhoto()));
    }

    /** E2: leaving the post unfinished keeps it in the drafts, from where it opens again filled in. */
    @Test
    public void keepBlogDraft() {
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        ActivityController<RecipeBlogCreateActivity> create = openBlogCreate(home);
        type(create.get(), R.id.et_recipe_blog_name, "Leek pie");
        type(create.get(), R.id.et_recipe_blog_des, "Half written");
        click(create.get(), R.id.titlebar_btnleft);
        assertTrue(create.get().isFinishing());
        create.pause().stop().destroy();
        assertEquals(string(home, R.string.toast_already_save_to_draft), toast());

        Activity drafts = openDrafts(home);
        assertEquals(string(home, R.string.text_drafts_recipe_blog), text(drafts, R.id.tv_drafts_category));
        assertEquals("Leek pie", text(drafts, R.id.tv_recipe_name));
        ListView list = (ListView) drafts.findViewById(R.id.list_recipe_drafts);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity again = follow(drafts);
        assertEquals("Leek pie", text(again, R.id.et_recipe_blog_name));
        assertEquals("Half written", text(again, R.id.et_recipe_blog_des));
    }

    /** Home (logged in) -> floating menu -> "write a food post", kept under the test's control. */
    static ActivityController<RecipeBlogCreateActivity> openBlogCreate(Activity home) {
        click(home, R.id.btn_suspend_view_bg);
        idleFor(600);
        click(home, R.id.btn_suspend_view_recipe_blog_create);
        return Robolectric.buildActivity(RecipeBlogCreateActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Home -> own page -> its posts tab: the list of posts. */
    static ListView ownPosts(Activity home) {
        click(home, R.id.tab_my_page);
        idleFor(500);
        click(home, R.id.tab_user_recipe_blog);
        return (ListView) home.findViewById(R.id.userhome_lv_listview);
    }

    /** The post of this name in a home page's list, or null. */
    static RecipeBlog blog(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof RecipeBlog && name.equals(((RecipeBlog) item).getName())) {
                return (RecipeBlog) item;
            }
        }
        return null;
    }
}
