package com.selrimex.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrimex.AppTest;
import com.selrimex.Backend;
import com.selrimex.R;
import com.selrimex.activity.RecipePublishActivity;
import com.selrimex.activity.WarnDialogActivity;
import com.selrimex.utils.Constant;
import com.selrimex.utils.recorder.Recorder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs D: a recipe written on the phone, from its cover to its publication. */
public class RecipeCreateTest extends AppTest {
    /** Baker Tom's "Country loaf" in the seed. */
    static final String LOAF_ID = "5eed00000000000000000103";

    /** A phone with its memory card in place. */
    @Before
    public void mountCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** D1: the cover with title, materials, description and a picture from the camera; the title is required. */
    @Test
    public void createCover() throws Exception {
        Activity create = openCreate();
        click(create, R.id.titlebar_btnright);
        assertEquals(string(create, R.string.toast_recipe_name_is_empty), toast());
        assertFalse(create.isFinishing());

        type(create, R.id.recipe_et_title, "Rye loaf");
        type(create, R.id.recipe_et_material, "rye flour, water, salt");
        type(create, R.id.recipe_et_description, "A dark sour loaf");
        takePhoto(create, R.id.recipe_iv_picture);
        click(create, R.id.titlebar_btnright);
        final Activity publish = follow(create);
        assertTrue(publish instanceof RecipePublishActivity);
        waitUntil("the cover picture", () -> showsPicture(publish, R.id.recipe_iv_picture));
        click(publish, R.id.recipe_iv_picture);
        Activity cover = follow(publish);
        assertEquals("Rye loaf", text(cover, R.id.recipe_et_title));
        assertEquals("rye flour, water, salt", text(cover, R.id.recipe_et_material));
        assertEquals("A dark sour loaf", text(cover, R.id.recipe_et_description));
    }

    /** D2: a step with its text, picture and oven setting, then edited; the text is required. */
    @Test
    public void addAndEditStep() throws Exception {
        final Activity publish = newRecipe(startLoggedIn("chef@recipes.example", "chef123"), "Oat cookies");
        click(publish, R.id.recipe_button_addstep);
        Activity step = follow(publish);
        click(step, R.id.titlebar_btnright);
        assertEquals(string(step, R.string.toast_recipe_instruction_is_empty), toast());

        type(step, R.id.recipe_et_instruction, "Mix oats and butter");
        pickPicture(step, R.id.recipe_iv_picture);
        click(step, R.id.tv_addstep_addbake);
        PopupWindow bake = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        bake.getContentView().findViewById(R.id.recipe_button_confirm).performClick();
        assertTrue(shown(step.findViewById(R.id.tr_addstep_bake)));
        assertEquals("180", text(step, R.id.recipe_bake_temp));
        click(step, R.id.titlebar_btnright);
        back(publish, step);
        waitUntil("the step's picture", () -> showsPicture(publish, R.id.recipe_iv_picture_1));

        click(publish, R.id.recipe_publish_item_child_1);
        step = follow(publish);
        assertEquals("Mix oats and butter", text(step, R.id.recipe_et_instruction));
        assertEquals("180", text(step, R.id.recipe_bake_temp));
        type(step, R.id.recipe_et_instruction, "Mix oats, butter and honey");
        click(step, R.id.titlebar_btnright);
        back(publish, step);

        click(publish, R.id.recipe_publish_item_child_1);
        assertEquals("Mix oats, butter and honey", text(follow(publish), R.id.recipe_et_instruction));
    }

    /** D4: a long press on a step and "delete" takes it out of the recipe. */
    @Test
    public void deleteStep() {
        Activity publish = newRecipe(startLoggedIn("chef@recipes.example", "chef123"), "Flatbread");
        addStep(publish, "Knead the dough");
        find(publish.getWindow().getDecorView(), R.id.recipe_publish_item_child_1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_modify_delete).performClick();
        idleFor(100);
        assertEquals(null, find(publish.getWindow().getDecorView(), R.id.recipe_publish_item_child_1));
    }

    /** D5 and D8: the recipe kept in the drafts, found there again and resumed. */
    @Test
    public void saveToDraftsAndResume() {
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        Activity publish = newRecipe(home, "Plum cake");
        addStep(publish, "Slice the plums");
        click(publish, R.id.recipe_button_save);
        assertEquals(string(publish, R.string.toast_save_success), toast());
        click(publish, R.id.titlebar_btnleft);
        assertEquals(string(publish, R.string.toast_already_save_to_draft), toast());
        idleFor(1000);
        assertTrue(publish.isFinishing());

        Activity drafts = openDrafts(home);
        ListView list = (ListView) drafts.findViewById(R.id.list_recipe_drafts);
        assertEquals("Plum cake", text(drafts, R.id.tv_recipe_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity resumed = follow(drafts);
        assertTrue(resumed instanceof RecipePublishActivity);
        click(resumed, R.id.recipe_publish_item_child_1);
        assertEquals("Slice the plums", text(follow(resumed), R.id.recipe_et_instruction));
    }

    /** D9: a draft row swiped open and deleted. */
    @Test
    public void deleteDraft() {
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        Activity publish = newRecipe(home, "Lemon tart");
        click(publish, R.id.titlebar_btnleft);
        idleFor(1000);
        Activity drafts = openDrafts(home);
        ListView list = (ListView) drafts.findViewById(R.id.list_recipe_drafts);
        View row = list.getChildAt(0).findViewById(R.id.swipe);
        swipeLeft(row);
        click(drafts, R.id.iv_drafts_recipe_delete);
        Activity warn = follow(drafts);
        assertEquals(string(drafts, R.string.text_confirm_delete_recipe), text(warn, R.id.tv_warn_content));
        click(warn, R.id.bt_dialog_ok);
        back(drafts, warn);
        waitUntil("the empty drafts", () -> list.getAdapter().getCount() == 0);
        assertEquals(string(drafts, R.string.text_recipe_list_no_data), text(drafts, R.id.tv_list_error));

        // A draft saved later fills the list again, and the notice goes.
        click(newRecipe(home, "Lime tart"), R.id.titlebar_btnleft);
        waitUntil("the new draft", () -> list.getAdapter().getCount() == 1);
        assertFalse(shown(drafts.findViewById(R.id.rlayout_list_error)));
    }

    /**
     * D6 with D2's voice: a step's voice recorded with Record and Stop is kept as MP3 in the
     * draft; publishing uploads the recipe's archive, and the server then lists the recipe with
     * its picture and the step's voice.
     */
    @Test
    public void publishRecipe() throws Exception {
        Activity create = openCreate();
        type(create, R.id.recipe_et_title, "Honey bread");
        type(create, R.id.recipe_et_material, "flour, honey");
        pickPicture(create, R.id.recipe_iv_picture);
        click(create, R.id.titlebar_btnright);
        Activity publish = follow(create);
        click(publish, R.id.titlebar_btnright);
        assertEquals(string(publish, R.string.recipe_no_steps), toast());

        ShadowAudioRecord.setSourceProvider(record -> new Tone(record.getSampleRate()));
        click(publish, R.id.recipe_button_addstep);
        final Activity step = follow(publish);
        type(step, R.id.recipe_et_instruction, "Bake for forty minutes");
        click(step, R.id.tv_addstep_record);
        waitUntil("a second of sound", () -> new File(Recorder.AudioName).length() >= 88200);
        click(step, R.id.tv_addstep_record);
        final TextView record = (TextView) step.findViewById(R.id.tv_addstep_record);
        waitUntil("the recording stopped", () -> shadowOf(record.getCompoundDrawables()[0]).getCreatedFromResId()
                == R.drawable.bg_drawable_addstep_stop_record);
        click(step, R.id.titlebar_btnright);
        back(publish, step);
        File[] voices = new File(Constant.FILE_DRAFT, publish.getIntent().getStringExtra("recipeId"))
                .listFiles((dir, name) -> name.startsWith("step_") && name.endsWith("_mp3"));
        assertEquals(1, voices.length);
        byte[] voice = Files.readAllBytes(voices[0].toPath());
        assertTrue("not MP3", isMp3(voice));

        click(publish, R.id.titlebar_btnright);
        Activity confirm = follow(publish);
        assertEquals(string(publish, R.string.toast_confirm_publish_recipe), text(confirm, R.id.tv_warn_content));
        click(confirm, R.id.bt_dialog_ok);
        back(publish, confirm);
        Activity notice = await(WarnDialogActivity.class);
        assertEquals(string(publish, R.string.toast_draft_is_sending), text(notice, R.id.tv_warn_content));

        final JsonObject[] listed = new JsonObject[1];
        waitUntil("the recipe on the server", () -> (listed[0] = serverRecipe("Honey bread")) != null);
        assertTrue(listed[0].get("mainPhoto").getAsString().startsWith("http://"));
        JsonObject published = Backend.recipe(listed[0].get("id").getAsString()).getAsJsonArray("steps").get(0).getAsJsonObject();
        assertEquals("Bake for forty minutes", published.get("desc").getAsString());
        assertArrayEquals(voice, Backend.bytes(published.get("voice").getAsString()));
    }

    /** Whether the bytes begin as an MP3 file does: an ID3 tag or a frame's sync bits. */
    static boolean isMp3(byte[] data) {
        return data.length > 1000 && (new String(data, 0, 3, StandardCharsets.ISO_8859_1).equals("ID3")
                || ((data[0] & 0xff) == 0xff && (data[1] & 0xe0) == 0xe0));
    }

    /** A microphone that hears a 440 Hz tone, as fast as a real one (16-bit mono samples). */
    static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        private final int rate;
        private long sample;

        Tone(int rate) {
            this.rate = rate;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                Thread.sleep(size / 2 * 1000L / rate);
            } catch (InterruptedException e) {
                return 0;
            }
            for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / rate));
                data[i] = (byte) value;
                data[i + 1] = (byte) (value >> 8);
            }
            return size;
        }
    }

    /**
     * Downloads: collecting someone else's recipe fetches its archive from the server (in ranges)
     * and unpacks it into the app's recipe folder, media and all.
     */
    @Test
    public void collectedRecipeIsDownloaded() throws Exception {
        Activity home = startLoggedIn("chef@recipes.example", "chef123");
        tapRecipe((ListView) home.findViewById(R.id.list_recipe_homepage), "Country loaf");
        final Activity detail = follow(home);
        waitUntil("the recipe", () -> shown(detail.findViewById(R.id.list_recipeshow_step)));
        ((ViewGroup) detail.findViewById(R.id.llayout_favorite)).getChildAt(0).findViewById(R.id.iv_favorite_child).performClick();

        final File dir = new File(Constant.FILE_RECIPE_DIR, LOAF_ID);
        waitUntil("the unpacked recipe", () -> new File(dir, "recipe.json").isFile());
        JsonObject local = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "recipe.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("Country loaf", local.get("name").getAsString());
        byte[] photo = Files.readAllBytes(new File(dir, local.get("mainPhoto").getAsString()).toPath());
        assertArrayEquals(Backend.bytes(Backend.recipe(LOAF_ID).get("mainPhoto").getAsString()), photo);
    }

    /** The recipe of this name in the server's public list, or null. */
    static JsonObject serverRecipe(String name) throws Exception {
        JsonObject reply = Backend.call("GET", "/app/oven/recipes?max=10&q=" + URLEncoder.encode("search:eq:" + name, "UTF-8"));
        for (JsonElement e : reply.getAsJsonArray("recipes")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Home -> own page -> settings -> drafts, once the list has loaded. */
    static Activity openDrafts(Activity home) {
        click(home, R.id.tab_my_page);
        idleFor(500);
        click(home, R.id.title_bar_right);
        Activity set = follow(home);
        click(set, R.id.rlayout_drafts);
        final Activity drafts = follow(set);
        waitUntil("the drafts", () -> ((ListView) drafts.findViewById(R.id.list_recipe_drafts)).getChildCount() > 0);
        return drafts;
    }

    /** D2 in short: a step with its text only. */
    static void addStep(Activity publish, String instruction) {
        click(publish, R.id.recipe_button_addstep);
        Activity step = follow(publish);
        type(step, R.id.recipe_et_instruction, instruction);
        click(step, R.id.titlebar_btnright);
        back(publish, step);
    }

    /** A finger drawn from the right edge of the view to its left edge. */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float right = view.getWidth() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, right - i * right / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 5, y, 0));
        idleFor(300);
    }

    /** Logged in as Chef Mira, the recipe creation screen. */
    static Activity openCreate() {
        return openCreate(startLoggedIn("chef@recipes.example", "chef123"));
    }

    /** Home (logged in) -> floating menu -> "create a recipe". */
    static Activity openCreate(Activity home) {
        click(home, R.id.btn_suspend_view_bg);
        idleFor(600);
        click(home, R.id.btn_suspend_view_recipe_create);
        return follow(home);
    }

    /** D1 in short: a cover with a title and materials, up to the recipe's publish screen. */
    static Activity newRecipe(Activity home, String title) {
        Activity create = openCreate(home);
        type(create, R.id.recipe_et_title, title);
        type(create, R.id.recipe_et_material, "oats, butter");
        click(create, R.id.titlebar_btnright);
        return follow(create);
    }

    /** Whether the image view on screen shows the gallery's picture. */
    static boolean showsPicture(Activity screen, int id) {
        ImageView view = (ImageView) find(screen.getWindow().getDecorView(), id);
        return view != null && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == PICTURE_SIZE;
    }

    /** Width and height of the gallery's picture, in pixels (the app's placeholders are larger). */
    static final int PICTURE_SIZE = 8;

    /** Taps the picture view, "from gallery" in the app's picker dialog, and answers as the gallery would. */
    static File pickPicture(Activity screen, int pictureId) throws Exception {
        click(screen, pictureId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_from_gallery).performClick();
        shadowOf(screen).getNextStartedActivityForResult();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(screen.getCacheDir(), "gallery-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_SIZE, PICTURE_SIZE, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idleFor(100);
        return png;
    }

    /**
     * Taps the picture view, "take photo" in the app's picker dialog, and answers as the camera
     * would: it writes its picture into the URI that it was handed.
     */
    static void takePhoto(Activity screen, int pictureId) throws Exception {
        // As on a phone, the memory card is where the app's folders were first made (Robolectric
        // gives each test a new one, and the folders are fixed when the app first starts).
        ShadowEnvironment.setExternalStorageDirectory(Constant.FILE_ROOT_DIR.getParentFile().toPath());
        click(screen, pictureId);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        shadowOf(screen).getNextStartedActivityForResult();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(PICTURE_SIZE, PICTURE_SIZE, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idleFor(100);
    }

    /** Hands the result of a screen that has closed back to the screen that opened it. */
    static void back(Activity caller, Activity done) {
        assertTrue(done.getClass().getSimpleName() + " is still open", done.isFinishing());
        returnResult(caller, done);
        idleFor(100);
    }
}
