package com.selrimex.browse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.recipe.Recipe;

/** What the browse tests share: the home feed, its rows, a recipe's screen and its counters. */
abstract class Browsing extends AppTest {

    static final String PUMPKIN = "Roast pumpkin";
    static final String COOKIES = "Butter cookies";
    static final String LOAF = "Country loaf";
    static final String CRUMBLE = "Apple crumble";
    static final String PUMPKIN_ID = "5eed00000000000000000101";
    static final String COOKIES_ID = "5eed00000000000000000102";
    static final String LOAF_ID = "5eed00000000000000000103";
    static final String CRUMBLE_ID = "5eed00000000000000000104";

    /** The home feed's list once the server's recipes and the category grid are in it. */
    static ListView homeList(final Activity home) {
        final ListView list = (ListView) home.findViewById(R.id.list_recipe_homepage);
        final android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.grid_homepage);
        waitUntil("the home feed", () -> rows(list) > 0 && grid.getAdapter().getCount() > 0);
        return list;
    }

    /** Recipe rows of a list (headers and footers not counted). */
    static int rows(ListView list) {
        return rows(list, Recipe.class);
    }

    /** Rows of a list that hold an item of this type (headers and footers not counted). */
    static int rows(ListView list, Class<?> type) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                n++;
            }
        }
        return n;
    }

    /** Text of a counter under the recipe's photo: 0 collect, 1 score, 2 comment, 3 share. */
    static String counter(Activity detail, int i) {
        View item = ((ViewGroup) detail.findViewById(R.id.llayout_favorite)).getChildAt(i);
        return ((TextView) item.findViewById(R.id.tv_favorite_child)).getText().toString();
    }

    /** The icon of a counter under the recipe's photo: 0 collect, 1 score, 2 comment, 3 share. */
    static View menu(Activity detail, int i) {
        View item = ((ViewGroup) detail.findViewById(R.id.llayout_favorite)).getChildAt(i);
        return item.findViewById(R.id.iv_favorite_child);
    }

    /** The recipe screen opened from the home feed's row for this recipe, once loaded. */
    static Activity openRecipe(Activity home, String name) {
        tapRecipe(homeList(home), name);
        final Activity detail = follow(home);
        waitUntil("the recipe", () -> shown(detail.findViewById(R.id.list_recipeshow_step)));
        return detail;
    }
}
