package com.selrimex.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrimex.AppTest;
import com.selrimex.R;
import com.selrimex.recipe.Recipe;

/** What the browse tests share: the home feed, a tap on a named recipe row, a returned result. */
abstract class Browsing extends AppTest {

    static final String PUMPKIN = "Roast pumpkin";
    static final String COOKIES = "Butter cookies";
    static final String LOAF = "Country loaf";
    static final String CRUMBLE = "Apple crumble";
    static final String PUMPKIN_ID = "5eed00000000000000000101";
    static final String COOKIES_ID = "5eed00000000000000000102";
    static final String LOAF_ID = "5eed00000000000000000103";
    static final String CRUMBLE_ID = "5eed00000000000000000104";

    /** The home feed's list once the server's recipes are in it. */
    static ListView homeList(final Activity home) {
        final ListView list = (ListView) home.findViewById(R.id.list_recipe_homepage);
        waitUntil("the home feed", () -> rows(list) > 0);
        return list;
    }

    /** Recipe rows of a list (headers and footers not counted). */
    static int rows(ListView list) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Recipe) {
                n++;
            }
        }
        return n;
    }

    /** Taps the row of the recipe with this name (once the list shows it). */
    static void tapRecipe(final ListView list, final String name) {
        waitUntil(name + " in the list", () -> row(list, name) >= 0);
        int i = row(list, name);
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
    }

    static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Recipe && name.equals(((Recipe) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Hands the result a closed screen set back to the screen that opened it, as the system would. */
    static void returnResult(Activity opener, Activity closed) {
        shadowOf(opener).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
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
