package com.selrimex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens, adapters and data classes.
 */
public class Utils {

    private static final String TAG = "Selrimex";

    /** Request code of the camera capture; onActivityResult handles it as case 0. */
    private static final int REQUEST_CODE_CAMERA = 0;
    /** Request code of the gallery pick; onActivityResult handles it as case 1. */
    private static final int REQUEST_CODE_ALBUM = 1;

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** A mainland mobile number: 11 digits starting 13 to 19, optionally after +86 / 86. */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("^[0-9]+$");

    private static final Random RANDOM = new Random();

    // ------------------------------------------------------------------ toast and log

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    // ------------------------------------------------------------------ input checks

    /** "name@example.com" passes; "name@example", "name.example.com" and "" do not. */
    public static boolean isEmailFormat(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /** "13812345678" and "+8613812345678" pass; "12345678901" and "1381234567" do not. */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * True when the text holds a character other than letters, digits and "_" (punctuation,
     * symbols, spaces, emoji): "abc_123" passes, "abc@123" and "abc 123" do not.
     */
    public static boolean hasSpecialChar(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text holds an emoji: pictographs, emoticons, flags, dingbats and the other
     * emoji blocks, including the joiner and variation selector that build emoji sequences.
     */
    public static boolean containEmoji(String text) {
        if (text == null) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)  // mahjong, cards, emoticons, pictographs, flags
                || (cp >= 0x2600 && cp <= 0x27BF) // miscellaneous symbols, dingbats
                || (cp >= 0x2300 && cp <= 0x23FF) // watch, hourglass, clocks, media keys
                || (cp >= 0x2B00 && cp <= 0x2BFF) // stars, circles, arrows
                || (cp >= 0xE000 && cp <= 0xF8FF) // private use: older carrier emoji
                || (cp >= 0xE0020 && cp <= 0xE007F) // tag characters of subdivision flags
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }

    /**
     * True when the text holds a Chinese character or Chinese (full-width) punctuation.
     */
    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= '\u4e00' && c <= '\u9fff') // CJK unified ideographs
                    || (c >= '\u3400' && c <= '\u4dbf') // extension A
                    || (c >= '\uf900' && c <= '\ufaff') // compatibility ideographs
                    || (c >= '\u3000' && c <= '\u303f') // CJK punctuation
                    || (c >= '\uff00' && c <= '\uffef')) { // full-width forms
                return true;
            }
        }
        return false;
    }

    /** Plain decimal digits only: "12" passes, "1.2k", "-1" and "" do not. */
    public static boolean isNumeric(String text) {
        return text != null && NUMERIC_PATTERN.matcher(text).matches();
    }

    /**
     * A count as shown on the recipe menu: below 10000 as it is; from 10000 in thousands with one
     * decimal ("12.3k"), from one million in millions ("1.2M"). The short forms are not numeric,
     * so callers leave them as they are.
     */
    public static String switchCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count < 1000000) {
            return trimDecimal(count / 1000.0) + "k";
        } else {
            return trimDecimal(count / 1000000.0) + "M";
        }
    }

    private static String trimDecimal(double value) {
        long tenths = (long) Math.floor(value * 10);
        if (tenths % 10 == 0) {
            return String.valueOf(tenths / 10);
        }
        return (tenths / 10) + "." + (tenths % 10);
    }

    // ------------------------------------------------------------------ device state

    public static boolean isWifiEnable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * True when the front task's top activity belongs to the given package, i.e. the app is in
     * the foreground.
     */
    @SuppressWarnings("deprecation")
    public static boolean isForeground(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName top = tasks.get(0).topActivity;
            return top != null && packageName.equals(top.getPackageName());
        }
        return false;
    }

    /**
     * The phone's IMEI; where the system does not give it out (no permission, Android 10 and
     * later), the device's ANDROID_ID.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getMobileImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void openInputMethod(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void colseInputMethod(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    // ------------------------------------------------------------------ files and images

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A new, not yet existing file in dir named from the current time and a random number plus
     * the suffix: randomFile(dir, "_jpg") gives e.g. dir/1425800709123_4821_jpg.
     */
    public static File randomFile(File dir, String suffix) {
        File file;
        do {
            file = new File(dir, System.currentTimeMillis() + "_" + RANDOM.nextInt(10000)
                    + suffix);
        } while (file.exists());
        return file;
    }

    /**
     * The folder of a recipe: FILE_DRAFT/id for a draft being edited, FILE_RECIPE_DIR/id for a
     * recipe unpacked from its archive.
     */
    public static File getRecileDir(String recipeId, boolean isDraft) {
        return new File(isDraft ? Constant.FILE_DRAFT : Constant.FILE_RECIPE_DIR, recipeId);
    }

    /** True for a "file://" URI, i.e. a file on the phone. */
    public static boolean isLocalUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        return "file".equalsIgnoreCase(Uri.parse(uri).getScheme());
    }

    /**
     * The file a "file://" URI (or a plain absolute path) points to; null for an empty text or
     * any other kind of URI (http, content).
     */
    public static File getFilefromUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = parsed.getPath();
            return TextUtils.isEmpty(path) ? null : new File(path);
        }
        if (scheme == null && uri.startsWith("/")) {
            return new File(uri);
        }
        return null;
    }

    /**
     * The URL to load for an image shown in the given view. The backend serves each image in one
     * size, so remote URLs are used as they are.
     */
    public static String getImageUrlBySize(Context context, String url, ImageView imageView) {
        return url;
    }

    /** Copies the stream into the file (the stream stays open); true when all was written. */
    public static boolean copyFile(InputStream in, File dst) {
        if (in == null || dst == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            logInfo(TAG, "copyFile: " + e);
            dst.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logInfo(TAG, "copyFile close: " + e);
                }
            }
        }
    }

    /** Deletes one file; null or a missing file is ignored. */
    public static void deleteFile(File file) {
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    /** Deletes a file or a whole folder with everything in it. */
    public static void deleteF(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteF(child);
                }
            }
        }
        file.delete();
    }

    /** Opens the camera, which saves its picture into the given file (request code 0). */
    public static void getImageFromCamera(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.selrimex.fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /** Opens the gallery to pick one image (request code 1; the result's data is its URI). */
    public static void getImageFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }
}
