/*
 * Exercises the user and recipe data centers, taken through getInstance as the app takes them,
 * against the stub backend. Each request reports to a Results listener that records every response
 * and whether it came from the server; the test blocks on Results.await until enough calls arrived
 * and reads the return code of the last one. The codes checked are 0 for success, 102 for a wrong
 * password, 106 for an unknown token, -5 after a cached page when the server is down and -3 with
 * no active network. The cache test stops the backend and starts it again on port 8080 in finally,
 * so later tests find it running.
 */
package com.selrimex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.selrimex.AppTest;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterRecipe;
import com.selrimex.data.DataCenterUser;
import com.selrimex.local.api.ApiUserDb;
import com.selrimex.net.BaseResponse;
import com.selrimex.net.api.ApiCheckIn;
import com.selrimex.net.api.ApiGetRecipes;
import com.selrimex.net.api.ApiLogin;
import com.selrimex.net.api.ApiRegester;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The network layer's rules, through the data centers as the app calls them, against the stub backend. */
public class NetworkRulesTest extends AppTest {

    /**
     * Robolectric's application context, shared by the data centers and the local user database
     * opened in these tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void registerThenLogInAndWrongPassword() {
        DataCenterUser users = DataCenterUser.getInstance(app);
        Results<BaseResponse> register = new Results<>();
        users.regist(ApiRegester.TYPE_EMAIL, "cook@recipes.example", "cook123", "Cook", register);
        // await(1) waits for the first listener call and returns it; retCode 0 means the account
        // was created, so the login below can use it.
        assertEquals(0, register.await(1).getRetCode());

        Results<ApiLogin.LoginResponse> login = new Results<>();
        users.login(0, "cook@recipes.example", "cook123", login);
        assertEquals(0, login.await(1).getRetCode());
        assertTrue(users.isLogin());
        // The id the data center keeps after a login is the id of the user object in the login
        // response.
        assertEquals(login.last().getUser().getId(), users.getmUserId());

        Results<ApiLogin.LoginResponse> wrong = new Results<>();
        users.login(0, "cook@recipes.example", "cook124", wrong);
        // A wrong password answers 102 without touching the session made by the first login, which
        // the next line confirms.
        assertEquals(102, wrong.await(1).getRetCode());
        assertTrue(users.isLogin());
    }

    /** A token the server no longer knows (it restarted) gives 106: logged out, the user id kept. */
    @Test
    public void unknownTokenLogsOutButKeepsTheUser() throws Exception {
        DataCenterUser users = DataCenterUser.getInstance(app);
        Results<ApiLogin.LoginResponse> login = new Results<>();
        users.login(0, "chef@recipes.example", "chef123", login);
        // The login stores a token and a user id, which the check-in below sends and which must
        // survive the 106.
        String id = login.await(1).getUser().getId();

        // Starting the backend here is what leaves the token from the login above unknown to it,
        // per the method's comment.
        BackendServer.start(8080);
        Results<ApiCheckIn.CheckInResponse> checkIn = new Results<>();
        users.checkIn(id, checkIn);
        assertEquals(106, checkIn.await(1).getRetCode());
        assertFalse(users.isLogin());
        assertEquals(id, users.getmUserId());
        // A fresh ApiUserDb reads the stored state: the user record keeps its id while the access
        // token is emptied.
        ApiUserDb db = new ApiUserDb(app);
        assertEquals(id, db.getDbUser().getUser().getId());
        assertTrue(TextUtils.isEmpty(db.getAcessToken()));
    }

    /** The home page's recipes are kept: with the server down the listener gets them from the cache, then -5. */
    @Test
    public void recipePageFromCacheWhenTheServerIsDown() throws Exception {
        DataCenterRecipe recipes = DataCenterRecipe.getInstance(app);
        Results<ApiGetRecipes.RecipesResponse> first = new Results<>();
        // The first call reaches the server (fromServer true) and leaves the page in the cache
        // that the second call reads.
        recipes.getRecipeList(false, "", 10, "", "list", first);
        first.await(1);
        assertEquals(Boolean.TRUE, first.fromServer.get(0));
        int count = first.last().getRecipes().size();
        assertTrue(count > 0);

        BackendServer.stop();
        try {
            Results<ApiGetRecipes.RecipesResponse> again = new Results<>();
            recipes.getRecipeList(false, "", 10, "", "list", again);
            // With the backend stopped the listener is called twice: first with the cached page,
            // then with -5, so index 0 and last() are different responses.
            again.await(2);
            assertEquals(Boolean.FALSE, again.fromServer.get(0));
            assertEquals(count, again.responses.get(0).getRecipes().size());
            assertEquals(first.last().getRecipes().get(0).getId(), again.responses.get(0).getRecipes().get(0).getId());
            assertEquals(-5, again.last().getRetCode());
        } finally {
            // Runs even when an assertion fails, so the backend is up again for the following
            // tests.
            BackendServer.start(8080);
        }
    }

    @Test
    public void noNetworkGivesMinus3() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection; login answers -3 and leaves the
        // user logged out.
        shadowOf(cm).setActiveNetworkInfo(null);
        DataCenterUser users = DataCenterUser.getInstance(app);
        Results<ApiLogin.LoginResponse> login = new Results<>();
        users.login(0, "chef@recipes.example", "chef123", login);
        assertEquals(-3, login.await(1).getRetCode());
        assertFalse(users.isLogin());
    }

    /** Records what a listener gets: each response and whether it came from the server. */
    static class Results<T extends BaseResponse> implements ApiResultListener<T> {
        /**
         * Kept in step: fromServer.get(i) belongs to responses.get(i), since onResult appends to
         * both together.
         */
        final List<T> responses = new ArrayList<>();
        final List<Boolean> fromServer = new ArrayList<>();

        @Override
        public void onResult(T result, boolean isAccessServer) {
            responses.add(result);
            fromServer.add(isAccessServer);
        }

        T await(final int count) {
            // Polls until at least count calls arrived, then returns the newest; with count 2 the
            // first stays readable at index 0.
            waitUntil(count + " result(s)", () -> responses.size() >= count);
            return last();
        }

        T last() {
            // Throws on an empty list, so it is only used after await has seen a response.
            return responses.get(responses.size() - 1);
        }
    }
}
