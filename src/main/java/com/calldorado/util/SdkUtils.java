package com.calldorado.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.calldorado.Calldorado;
import com.calldorado.analytics.StatsCommunicationService;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.calldorado.data.ColorCustomization;
import com.calldorado.data.Item;
import com.calldorado.data.Search;
import com.calldorado.data.Setting;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import core.StatsTracker;
import core.StringResources;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds only static members and is used without creating an instance. Its static state lives for
 * the whole process and is shared by every caller on every thread.
 */
public class SdkUtils {

    /**
     * The simple class name, used as the log tag by most Logger calls here and passed as the
     * "from" label when this class changes settings.
     */
    public static final String TAG = SdkUtils.class.getSimpleName();

    /**
     * Byte table read by decodeString, filled by the static initializer. The reflective package
     * lookups below pick entries 38 and 4 from it to build their decode arguments.
     */
    private static byte[] encodedBytes;
    /**
     * Key set by the static initializer. The reflective lookups mask it with 3 to get the first
     * decode argument.
     */
    private static int decodeKey;

    /**
     * Last screen width in pixels. getScreenWidth and getScreenDiagonalInches overwrite it, and
     * getScreenWidth recomputes the value on each call instead of reading it back.
     */
    private static int screenWidth;
    /**
     * Last screen height in pixels. It is overwritten by getScreenHeight, getRealScreenHeight,
     * getScreenDiagonalInches and the long-body branch of the dialog builders, so its value
     * depends on which of these ran last.
     */
    private static int screenHeight;

    /**
     * Starts at 1, so the first nextViewId call returns 1. It is atomic because nextViewId
     * advances it with compare-and-set from any thread.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);
    private static boolean countriesLoaded = false;
    /**
     * List built by the first getAllCountries call that finishes. Once it is non-null, later calls
     * return this same list object unchanged, so later locale changes are not picked up.
     */
    private static List<Country> cachedCountries = null;
    /**
     * ISO country code to dial code. It is filled lazily from CountryCodes by getAllCountries,
     * getCountryPrefix or getCleanPhoneNo, whichever runs first, and is public and mutable.
     */
    public static HashMap<String, Integer> countryPrefixes;
    /**
     * Country name to ISO code. It is filled together with countryPrefixes in getAllCountries,
     * which iterates over its values to build the country list.
     */
    private static HashMap<String, String> countryCodes;
    /**
     * Dial code to ISO code, built once from CountryCodes on the first isPhoneNumberInEea call and
     * kept afterwards.
     */
    private static HashMap<Integer, String> prefixToCountryCode;

    /**
     * Manifest meta-data key read by isActiveButNotVisibleBlockingEnabled; only the exact value
     * "enable" switches the feature on.
     */
    private static final String IS_ACTIVE_BUT_NOT_VISIBLE_BLOCKING_ENABLED = "com.calldorado.activeButNotVisibleBlockingEnabled";
    /**
     * Taken at the start of checkReferrer and released at its end. The asynchronous callbacks that
     * checkReferrer starts run after the release, so they are not covered by it.
     */
    public static Lock referrerLock = new ReentrantLock();

    /**
     * Stores the current wall-clock time in milliseconds under key in the private
     * investigation_prefs file. apply() updates the in-memory copy at once and writes to disk
     * later, so an immediate read in the same process already sees the new value.
     */
    public static void saveInvestigationTime(Context context, String key) {
        long time = System.currentTimeMillis();
        SharedPreferences shared = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong(key, time).apply();
    }

    // Returns the difference between two time values as a string of format: (diff = x ms)
    public static String investigationTimeDiff(Context context, String time1, String time2) {
        // A key that was never saved reads as 0. If only time2 was stored, the "difference" is
        // therefore the raw epoch timestamp. Example: time1 = 1000 and time2 = 1250 give " (diff =
        // 250 ms)".
        SharedPreferences shared = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);

        long endValue = shared.getLong(time2, 0L);
        long startValue = shared.getLong(time1, 0L);
        long diff = endValue - startValue;

        return " (diff = " + diff + " ms)";
    }

    /**
     * Renders one investigation key for display. The two string keys, trigger name and waterfall
     * error, come back as stored or empty. The ten timestamp keys are formatted as HH:mm:ss:SSS in
     * the default locale, or as "-" when unset. An unknown key yields an empty string.
     */
    public static String getInvestigationValue(Context context, String key) {
        SharedPreferences shared = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();
        // Created on each call instead of being shared, so concurrent callers never touch the
        // mutable state of one SimpleDateFormat.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());
        if ("INVESTIGATION_KEY_TRIGGER_NAME".equals(key)) {
            sb.append(shared.getString("INVESTIGATION_KEY_TRIGGER_NAME", ""));
        } else if ("INVESTIGATION_KEY_TRIGGER_TIME_START".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_TRIGGER_TIME_START", 0L);
            // 0 is the getLong default, so an unset timestamp prints "-" instead of formatting the
            // epoch as a time of day. The same rule applies to each timestamp branch below.
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        } else if ("INVESTIGATION_KEY_LATEST_CALL_START".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_LATEST_CALL_START", 0L);
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        } else if ("INVESTIGATION_KEY_LATEST_CALL_END".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_LATEST_CALL_END", 0L);
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        } else if ("INVESTIGATION_KEY_AFTERCALL_RENDERED".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_AFTERCALL_RENDERED", 0L);
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        } else if ("INVESTIGATION_KEY_AFTERCALL_AD_RENDERED".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_AFTERCALL_AD_RENDERED", 0L);
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        } else if ("INVESTIGATION_KEY_WATERFALL_ERROR".equals(key)) {
            // Written by setWaterfallError further down; read back here as plain text with an
            // empty default.
            sb.append(shared.getString("INVESTIGATION_KEY_WATERFALL_ERROR", ""));
        } else if ("INVESTIGATION_KEY_AFTERCALL_STARTED".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_AFTERCALL_STARTED", 0L);
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        } else if ("INVESTIGATION_KEY_AFTERCALL_CREATED".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_AFTERCALL_CREATED", 0L);
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        } else if ("INVESTIGATION_KEY_WIC_STARTED".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_WIC_STARTED", 0L);
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        } else if ("INVESTIGATION_KEY_WIC_CREATED".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_WIC_CREATED", 0L);
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        } else if ("INVESTIGATION_KEY_SERVER_RESULT".equals(key)) {
            long startTimestamp = shared.getLong("INVESTIGATION_KEY_SERVER_RESULT", 0L);
            sb.append(startTimestamp != 0L ? sdf.format(startTimestamp) : "-");
        }

        return sb.toString();
    }

    /**
     * Converts dp (Device independent pixels) to pixels
     *
     * @param dp
     * @param context
     * @return pixels
     */
    public static int dpToPx(int dp, Context context) {
        // Rounds up, so a fractional result is never made smaller. Example: 5 dp at density 1.5 is
        // 7.5 px and becomes 8. For negative dp, ceil moves toward zero (-7.5 becomes -7);
        // dpToPxAbs additionally takes the absolute value.
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * scales the pixel length by the amount of dpi (integer density factor)
     *
     * @param length
     * @param context
     * @return
     */
    public static int scaleForDensity(int length, Context context) {

        // densityDpi / 160 is integer division, so the divisor is truncated. 480 dpi divides by 3
        // (300 becomes 100), 240 dpi divides by 1 and leaves the length unchanged. Below 160 dpi
        // the divisor is 0; the ArithmeticException is caught and the length is returned as passed
        // in.
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            length /= metrics.densityDpi / 160;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * get the screen width
     *
     * @param context
     * @return screen width
     */
    public static int getScreenWidth(Context context) {
        // Reads the current display metrics on every call, so the value follows rotation. It also
        // stores the result in the shared static field as a side effect.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }

    /**
     * get the screen height
     *
     * @param context
     * @return screen height
     */
    public static int getScreenHeight(Context context) {
        // Same as getScreenWidth for the height: a fresh read each call, and the shared field is
        // overwritten.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return screenHeight;
    }

    /**
     * Starts from the height reported by resources. Only for the Samsung and Xiaomi model strings
     * below, and only on API 17 or later, does it replace that value with Display.getRealSize. The
     * result is also stored in the shared screenHeight field.
     */
    public static int getRealScreenHeight(Activity activity) {
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        Logger.debug(TAG, "getRealScreenHeight()    screenHeight = " + screenHeight);

        try {
            Logger.debug(TAG, "manufacturer = " + Build.MANUFACTURER + ",      model = " + Build.MODEL);
            Point realSize = new Point();
            // The manufacturer must equal "samsung" exactly, including case, while models are
            // matched with contains. So any model string that includes one of these fragments,
            // such as one with a regional suffix, takes the real-size path.
            if (Build.MANUFACTURER.equals("samsung") && (Build.MODEL.contains("SM-G950F") || Build.MODEL.contains("SM-G955") || Build.MODEL.contains("SM-G960") || Build.MODEL.contains("SM-G965F"))) {
                Logger.debug(TAG, "using real screen height");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
                    screenHeight = realSize.y;
                    Logger.debug(TAG, "getRealScreenHeight()    realScreenHeight = " + screenHeight);
                }
            }else if (Build.MANUFACTURER.equals("Xiaomi") && Build.MODEL.contains("MI 8"))
            {
                // Xiaomi branch: the manufacturer must be exactly "Xiaomi" and the model must
                // contain "MI 8". It then applies the same real-size replacement as the Samsung
                // branch.
                Logger.debug(TAG, "using real screen height");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
                    screenHeight = realSize.y;
                    Logger.debug(TAG, "getRealScreenHeight()    realScreenHeight = " + screenHeight);
                }
            }

        } catch (Exception e) {
            // On any exception the resources height already stored in screenHeight is returned
            // unchanged.
            e.printStackTrace();
        }

        return screenHeight;
    }

    /**
     * calculate the screen diagonal size in inches
     *
     * @param context
     * @param wm      the window manager ({@link WindowManager})
     * @return screen diagonal size in inches
     */

    public static double getScreenDiagonalInches(Context context, WindowManager wm) {
        // Divides the pixel size by the physical dpi on each axis and applies Pythagoras. Example:
        // 1080×1920 px at 400 dpi on both axes is 2.7 by 4.8 inches, a diagonal of about 5.51
        // inches. Both size fields are updated as a side effect.
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int x = context.getResources().getDisplayMetrics().widthPixels;
        int y = context.getResources().getDisplayMetrics().heightPixels;

        screenWidth = x;
        screenHeight = y;

        // Pixel counts come from the context's resources, while xdpi and ydpi come from the window
        // manager's display metrics filled just above.
        return Math.sqrt(Math.pow(x / dm.xdpi, 2) + Math.pow(y / dm.ydpi, 2));
    }

    /**
     * Returns true only when the app's manifest meta-data holds exactly "enable" under the key
     * constant above. A different value, a missing key or a failed lookup all give false.
     */
    public static boolean isActiveButNotVisibleBlockingEnabled(Context context) {
        try {
            try {
                PackageManager pm = context.getPackageManager();
                String packageName;
                try {
                    // The package name is obtained by reflection. decodeString builds a class name
                    // and then a method name from encodedBytes, using arguments derived from
                    // decodeKey & 3 and table entries 38 and 4. The no-argument method is then
                    // invoked on the context. The same block is repeated in several methods below.
                    byte b = (byte) (decodeKey & 3);
                    Class clazz = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                    b = (byte) encodedBytes[38];
                    byte b2 = (byte) encodedBytes[4];
                    packageName = (String) clazz.getMethod(decodeString(b, b2, (byte) (b2 & 3)), new Class[0]).invoke(context
                        , new Object[0]);
                } catch (Throwable th) {
                    // Reflection wraps the target method's exception in InvocationTargetException.
                    // Unwrapping to the cause rethrows the original, so a NameNotFoundException or
                    // runtime exception reaches the catch blocks below as itself.
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // metaData is null when the manifest declares no meta-data. The resulting
                // NullPointerException is an Exception, is caught below, and leads to false.
                String value = ai.metaData.getString(IS_ACTIVE_BUT_NOT_VISIBLE_BLOCKING_ENABLED);

                if ("enable".equals(value)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        } catch (Throwable th) {
            // Throwables that are not Exceptions, such as Errors or a checked Throwable surfaced
            // by the unwrap, pass the inner catch. sneakyRethrow rethrows them unchanged without a
            // throws clause.
            throw sneakyRethrow(th);
        }
    }

    /**
     * Creates a pressable state drawable for an embedded view
     *
     * @param postPressedColor   : the post pressed color of the drawable in hex format "#ffffff"
     * @param backgroundColor         : the original backgroud oolor of the drawable in hex format "#ffffff"
     * @return a StateListDrawable with pressed states
     */
    public static StateListDrawable createPressedStateDrawable(String postPressedColor, String backgroundColor) {



                            // Each state is a 1×1 ARGB bitmap filled with the parsed color; as a
                            // BitmapDrawable it stretches to the view's bounds. Color.parseColor
                            // throws IllegalArgumentException on a malformed string such as "fff"
                            // without "#", and that exception reaches the caller.
                            Rect defaultBounds = new Rect(0, 0, 1, 1);
                            Bitmap pressed = Bitmap.createBitmap(defaultBounds.width(), defaultBounds.height(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(pressed);
                            int selectedColor = Color.parseColor(postPressedColor);
                            Paint selectedPaint = new Paint();
                            selectedPaint.setColor(selectedColor);
                            canvas.drawRect(defaultBounds, selectedPaint);

            RectF rectF = new RectF();
            rectF.round(defaultBounds);


                            Rect unpressedBounds = new Rect(0, 0, 1, 1);
                            Bitmap unpressed = Bitmap.createBitmap(unpressedBounds.width(), unpressedBounds.height(), Bitmap.Config.ARGB_8888);
                            Canvas unpressedCanvas = new Canvas(unpressed);
                            int unpressedColor = Color.parseColor(backgroundColor);
                            Paint backgroundColorPaint = new Paint();
                            backgroundColorPaint.setColor(unpressedColor);
                            unpressedCanvas.drawRect(unpressedBounds, backgroundColorPaint);

                            // A StateListDrawable takes the first entry that matches the view's
                            // state. The pressed entry must therefore be added before WILD_CARD,
                            // which matches any state; in the reverse order the pressed color
                            // would never show.
                            StateListDrawable selector = new StateListDrawable();
                            selector.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(pressed));
                            selector.addState(StateSet.WILD_CARD, new BitmapDrawable(unpressed));
                            return selector;
    }

    /**
     * Same construction as createPressedStateDrawable, but with an int color: the view shows
     * backgroundColor only while pressed and is transparent otherwise.
     */
    public static StateListDrawable createSolidStateDrawable(int backgroundColor) {

        Rect defaultBounds = new Rect(0, 0, 1, 1);
        Bitmap pressed = Bitmap.createBitmap(defaultBounds.width(), defaultBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pressed);
        Paint selectedPaint = new Paint();
        selectedPaint.setColor(backgroundColor);
        canvas.drawRect(defaultBounds, selectedPaint);

        RectF rectF = new RectF();
        rectF.round(defaultBounds);


        Rect unpressedBounds = new Rect(0, 0, 1, 1);
        Bitmap unpressed = Bitmap.createBitmap(unpressedBounds.width(), unpressedBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas unpressedCanvas = new Canvas(unpressed);
        Paint backgroundColorPaint = new Paint();
        backgroundColorPaint.setColor(Color.TRANSPARENT);
        unpressedCanvas.drawRect(unpressedBounds, backgroundColorPaint);

        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(pressed));
        selector.addState(StateSet.WILD_CARD, new BitmapDrawable(unpressed));
        return selector;
    }

    /**
     * Scales the alpha of a color
     *
     * @param color  the color to adjust
     * @param amount alpha factor from 0 to 1
     * @return the color with the scaled alpha
     */
    public static int adjustColorAlpha(int color, float amount) {
        // Scales only the alpha channel and rounds the result. Example: 0x80FF0000 (alpha 128)
        // with amount 0.5 gives alpha 64, with red, green and blue unchanged. The amount is
        // expected to be between 0 and 1; nothing here clamps it.
        int alpha = Math.round(Color.alpha(color) * amount);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static Drawable viewToDrawable(Context context, View view)
    {
        view.setDrawingCacheEnabled(true);
        // UNSPECIFIED measure specs let the view choose its own preferred size, so its layout
        // params and any parent constraints play no part in the snapshot.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        // The cache bitmap is copied before the cache is disabled, because disabling releases it.
        // A view measuring 0 in either direction has no cache bitmap, and this copy then throws;
        // this method has no catch for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        view.setDrawingCacheEnabled(false); // clear drawing cache

        return drawable;
    }

    /**
     * Same snapshot steps as viewToDrawable, but any exception, including a missing cache bitmap,
     * is swallowed and the method returns null, so callers must handle null.
     */
    public static Bitmap viewToBitmap(View view)
    {
        Bitmap bitmap = null;
        try{
            view.setDrawingCacheEnabled(true);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache(true);
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false); // clear drawing cache
        }catch (Exception e){

        }


        return bitmap;
    }

    /**
     * On API 21 or later, applies the theme's borderless selectable background to the view as a
     * side effect. If that resolves to a RippleDrawable, it is recolored and returned; otherwise a
     * light grey pressed-state drawable is returned. Below API 21 the view is left alone and null
     * is returned.
     */
    public static Drawable createRippleDrawable(Context context, View view, int color){


        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            TypedValue typedValue = new TypedValue();
            // The theme of the given context decides which resource is used; setRippleBackground
            // passes the application context, so the app theme applies there.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);

            if(view.getBackground() instanceof RippleDrawable)
            {
                RippleDrawable rd = (RippleDrawable) view.getBackground();
                // A ColorStateList with one empty state spec matches every state, so this single
                // entry colors the ripple regardless of the view's state.
                rd.setColor(new ColorStateList(new int[][] { new int[] { } }, new int[] { color }));
                return rd;
            }
            else
                return SdkUtils.createPressedStateDrawable("#D4D4D4", "#00000000");

        }
        return null;
    }


    /**
     * Drops the alpha byte and pads to six upper-case hex digits. Example: 0x800000FF becomes
     * "#0000FF", and 0xFF00000A becomes "#00000A".
     */
    public static String colorToHex(int color)
    {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Gets the status bar height of the current android device
     *
     * @param context
     * @return the pixel value of the status bar height
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name. getIdentifier returns 0
        // when no such resource exists, and then 0 is returned. The value is the resource size,
        // whether or not a status bar is currently showing.
        int result = 0;

        // get status bar height
        int resourceId = context.getResources().getIdentifier(
            "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources()
                .getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * @return the assigned view id
     */
    public static int nextViewId() {
        // Lock-free loop. If another thread changes the counter between get and compareAndSet, the
        // swap fails and the loop retries with the new value. Two callers therefore never receive
        // the same counter value in a single pass of the counter.
        for (; ; ) {
            final int result = viewIdCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // Example: when 0x00FFFFFF (16777215) is handed out, newValue becomes 1, so the next
            // caller receives 1 and never 0.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * @param context
     * @return true if device is connected to the network
     * Only check if a network is available, without checking if it is valid
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context, a missing ConnectivityManager or no active network all lead to false
        // instead of an exception. true only means the active network reports itself connected.
        if (context != null) {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nwInfo = (conMan != null ? conMan.getActiveNetworkInfo() : null);
            if (nwInfo != null && nwInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 as "unknown" below API 23, when there is no ConnectivityManager, or when the
     * active network has no capabilities. Otherwise it returns the link's estimated downstream
     * bandwidth in kbps.
     */
    public static int getDownstreamBandwidthKbps(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return -1;
        }
        ConnectivityManager connMgr = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            Network nw = connMgr.getActiveNetwork();
            NetworkCapabilities actNw = connMgr.getNetworkCapabilities(nw);
            if (actNw != null) {
                return actNw.getLinkDownstreamBandwidthKbps();
            }
        }
        return -1;
    }

    /**
     * Returns null for a null context, a missing ConnectivityManager or no active network. Callers
     * have to tell null apart from a real DISCONNECTED state.
     */
    public static NetworkInfo.State getNetworkState(Context context) {
        if (context != null) {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = (conMan != null ? conMan.getActiveNetworkInfo() : null);
            if (nwInfo != null) {
                return nwInfo.getState();
            }
        }
        return null;
    }

    /**
     * Same null rules as getNetworkState, but returns NetworkInfo's toString text, which is mainly
     * useful for logging.
     */
    public static String getActiveNetworkInfoString(Context context) {
        if (context != null) {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = (conMan != null ? conMan.getActiveNetworkInfo() : null);
            if (nwInfo != null) {
                return nwInfo.toString();
            }
        }
        return null;
    }

    /**
     * Gets and assigns an id to a view
     *
     * @param view : the view
     */
    public static void assignViewId(View view) {
        // Below API 17 the id comes from this class's own counter, from API 17 on from
        // View.generateViewId. The two counters are separate, so ids from one are not reserved
        // against the other.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setId(nextViewId());
        } else {
            view.setId(View.generateViewId());
        }
    }

    /**
     * Returns true if the device lies within the EU/EEA
     *
     * @return
     */
    public static boolean isSimCountryInEea(Context context) {
        // Resolves a country code in three steps, each tried only when the one before gave an
        // empty value: SIM ISO, then network ISO, then the country of the app configuration's
        // locale. The upper-cased result is compared against a fixed list of 31 two-letter codes.
        String country = "";
        // Try Sim card locale
        try {
            TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager makes this line throw; the exception is caught and
            // country stays "", so the next fallback runs.
            country = tm.getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback to network locale
        if (TextUtils.isEmpty(country)) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
                country = tm.getNetworkCountryIso();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fallback to phone app locale
        if (TextUtils.isEmpty(country)) {
            try {
                // Configuration.locale's country can be empty for a language-only locale; the
                // method then falls through to false.
                country = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.debug(TAG, "isCountryInEEA code " + country);
        if (!TextUtils.isEmpty(country)) {
            // TelephonyManager returns ISO codes in lower case, so the code is upper-cased before
            // it is compared with the upper-case literals below.
            country = country.toUpperCase();
            if (country.equals("AT")) {
                return true;
            } else if (country.equals("BE")) {
                return true;
            } else if (country.equals("BG")) {
                return true;
            } else if (country.equals("HR")) {
                return true;
            } else if (country.equals("CY")) {
                return true;
            } else if (country.equals("CZ")) {
                return true;
            } else if (country.equals("DK")) {
                return true;
            } else if (country.equals("EE")) {
                return true;
            } else if (country.equals("FI")) {
                return true;
            } else if (country.equals("FR")) {
                return true;
            } else if (country.equals("DE")) {
                return true;
            } else if (country.equals("GR")) {
                return true;
            } else if (country.equals("HU")) {
                return true;
            } else if (country.equals("IE")) {
                return true;
            } else if (country.equals("IT")) {
                return true;
            } else if (country.equals("LV")) {
                return true;
            } else if (country.equals("LT")) {
                return true;
            } else if (country.equals("LU")) {
                return true;
            } else if (country.equals("MT")) {
                return true;
            } else if (country.equals("NL")) {
                return true;
            } else if (country.equals("PL")) {
                return true;
            } else if (country.equals("PT")) {
                return true;
            } else if (country.equals("RO")) {
                return true;
            } else if (country.equals("SK")) {
                return true;
            } else if (country.equals("SI")) {
                return true;
            } else if (country.equals("ES")) {
                return true;
            } else if (country.equals("SE")) {
                return true;
            } else if (country.equals("GB")) {
                return true;
            } else if (country.equals("IS")) {
                return true;
            } else if (country.equals("LI")) {
                return true;
            } else if (country.equals("NO")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same three-step country resolution as isSimCountryInEea, then compares once with
     * "US". A country that cannot be resolved counts as not in the USA.
     */
    public static boolean isUserInUsa(Context context) {
        String country = "";
        // Try Sim card locale
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // Fallback to network locale
        if (TextUtils.isEmpty(country)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                country = tm.getNetworkCountryIso();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        // Fallback to phone app locale
        if (TextUtils.isEmpty(country)) {
            try {
                country = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        Logger.debug(TAG, "isUserInUSA: cc:" + country);
        if (!TextUtils.isEmpty(country)) {
            country = country.toUpperCase();
            return country.equals("US");
        }

        return false;
    }

    /**
     * Takes the dial code from getPhoneNumberParts at index 1, parses it as an int and maps it to
     * an ISO code through prefixToCountryCode. That code is then checked against the same 31 codes
     * as isSimCountryInEea. Any failure while splitting or parsing returns false.
     */
    public static boolean isPhoneNumberInEea(Context context, String number) {

        int numberPrefix = -1;

        try {
            // A null parts array, a one-element array or a non-numeric part throws here, and the
            // method returns false.
            numberPrefix = Integer.parseInt(getPhoneNumberParts(context, number)[1]);
        } catch (Exception e) {
            return false;
        }

        Logger.debug(TAG, "isPhoneNumberInEEA()     numberPrefix = " + numberPrefix);

        if (numberPrefix != -1) {
            // Built on the first call and kept for the life of the process; later calls reuse it.
            if (prefixToCountryCode == null) {
                prefixToCountryCode = new CountryCodes().getDialCodeToIso();
            }

            if (prefixToCountryCode.containsKey(numberPrefix)) {

                String cc = prefixToCountryCode.get(numberPrefix);
                Logger.debug(TAG, "isPhoneNumberInEEA()    cc = " + cc);
                if (cc != null && !cc.isEmpty()) {
                    cc = cc.toUpperCase();
                    if (cc.equals("AT")) {
                        return true;
                    } else if (cc.equals("BE")) {
                        return true;
                    } else if (cc.equals("BG")) {
                        return true;
                    } else if (cc.equals("HR")) {
                        return true;
                    } else if (cc.equals("CY")) {
                        return true;
                    } else if (cc.equals("CZ")) {
                        return true;
                    } else if (cc.equals("DK")) {
                        return true;
                    } else if (cc.equals("EE")) {
                        return true;
                    } else if (cc.equals("FI")) {
                        return true;
                    } else if (cc.equals("FR")) {
                        return true;
                    } else if (cc.equals("DE")) {
                        return true;
                    } else if (cc.equals("GR")) {
                        return true;
                    } else if (cc.equals("HU")) {
                        return true;
                    } else if (cc.equals("IE")) {
                        return true;
                    } else if (cc.equals("IT")) {
                        return true;
                    } else if (cc.equals("LV")) {
                        return true;
                    } else if (cc.equals("LT")) {
                        return true;
                    } else if (cc.equals("LU")) {
                        return true;
                    } else if (cc.equals("MT")) {
                        return true;
                    } else if (cc.equals("NL")) {
                        return true;
                    } else if (cc.equals("PL")) {
                        return true;
                    } else if (cc.equals("PT")) {
                        return true;
                    } else if (cc.equals("RO")) {
                        return true;
                    } else if (cc.equals("SK")) {
                        return true;
                    } else if (cc.equals("SI")) {
                        return true;
                    } else if (cc.equals("ES")) {
                        return true;
                    } else if (cc.equals("SE")) {
                        return true;
                    } else if (cc.equals("GB")) {
                        return true;
                    } else if (cc.equals("IS")) {
                        return true;
                    } else if (cc.equals("LI")) {
                        return true;
                    } else if (cc.equals("NO")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks if EEA mode is enabled
     *
     * @param context
     * @return
     */
    public static boolean isEeaModeEnabled(Context context) {
        // Defaults to true: only the exact meta-data value "disable" under the EEAMode key turns
        // it off. A missing bundle or a failed lookup leaves EEA mode enabled, which is the
        // opposite default to the "enable"-style flags around it.
        try {
            try {
                PackageManager pm = context.getPackageManager();
                String packageName;
                try {
                    byte b = (byte) (decodeKey & 3);
                    Class clazz = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                    b = (byte) encodedBytes[38];
                    byte b2 = (byte) encodedBytes[4];
                    packageName = (String) clazz.getMethod(decodeString(b, b2, (byte) (b2 & 3)), new Class[0]).invoke(context
                        , new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                String value = ai.metaData.getString("com.calldorado.EEAMode");

                if ("disable".equals(value)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * Checks if the local opt in functionality is enabled in the app's manifest meta-data
     *
     * @param context
     * @return true if it have been included, otherwise false
     */
    public static boolean isLocalOptinEnabled(Context context) {
        // Returns true only for the exact value "enable" under the LocalOptin meta-data key. A
        // missing bundle, a missing key or a failed lookup all give false.
        try {
            try {
                PackageManager pm = context.getPackageManager();
                String packageName;
                try {
                    byte b = (byte) (decodeKey & 3);
                    Class clazz = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                    b = (byte) encodedBytes[38];
                    byte b2 = (byte) encodedBytes[4];
                    packageName = (String) clazz.getMethod(decodeString(b, b2, (byte) (b2 & 3)), new Class[0]).invoke(context
                        , new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                String value = ai.metaData.getString("com.calldorado.LocalOptin");

                if ("enable".equals(value)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * Checks if the device's API level supports api level 16
     *
     * @return - true if API level condition is true, else false.
     */
    private static boolean isApi16OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Checks if the device's API level supports api level 21
     *
     * @return - true if API level condition is true, else false.
     */
    private static boolean isApi21OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks if the device's API level is at least Android 6 or later
     *
     * @return - true if the API level condition is true, else false.
     */
    public static boolean isApi23OrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Both conditions must hold: the device runs API 26 or later, and the host app's
     * targetSdkVersion is 26 or later. getTargetSdkVersion returns 0 on failure, which counts as
     * not targeting Oreo.
     */
    public static boolean isTargetingOreo(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        if (getTargetSdkVersion(context) >= Build.VERSION_CODES.O) {
            return true;
        }

        return false;
    }

    /**
     * The year depends only on the device's API level, not on the app's target: 2038 from API 26
     * on, 2010 below it.
     */
    public static int getMaxDateYear(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return 2038;
        }

        return 2010;
    }

    /**
     * Reads targetSdkVersion from the ApplicationInfo of the package found by the reflective
     * lookup. A NameNotFoundException or other Exception leaves 0, so callers comparing against a
     * version code treat a failure as an old target.
     */
    public static int getTargetSdkVersion(Context context) {
        try {
            int targetSdkVersion = 0;
            try {
                PackageManager pm = context.getPackageManager();
                String packageName;
                try {
                    byte b = (byte) (decodeKey & 3);
                    Class clazz = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                    b = (byte) encodedBytes[38];
                    byte b2 = (byte) encodedBytes[4];
                    packageName = (String) clazz.getMethod(decodeString(b, b2, (byte) (b2 & 3)), new Class[0]).invoke(context
                        , new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                targetSdkVersion = pm.getApplicationInfo(packageName, 0).targetSdkVersion;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return targetSdkVersion;
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * Resolves the theme's selectableItemBackground, following references (the true flag) until it
     * reaches the final resource id, and applies it. Below API 11 the view is left unchanged.
     */
    public static void setSelectableBackground(Context c, View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue outValue = new TypedValue();
            c.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue,
                true);
            v.setBackgroundResource(outValue.resourceId);
        }
    }

    /**
     * setBackground exists from API 16; older devices use setBackgroundDrawable, which is
     * deprecated but does the same job.
     */
    public static void setBackgroundCompat(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    /**
     * Appends the package name to the store details address as it is, without URL-encoding it.
     */
    public static String getPlayStoreUrl(String packageName) {
        return "http://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * Opens the native insert contact intent
     *
     * @param activity
     * @param item
     */
    public static void openInsertContactIntent(Activity activity, Item item) {
        // postalAddress starts as the empty string, so the extra put just below has an empty key. It
        // is later set to the postal address.
        String phones = "";
        String streetAddress = "";
        String city = "";
        String zipcode = "";
        String postalAddress = "";
        String space = " ";
        String spacedComma = " , ";
        String comma = ",";
        // At most the first two phone numbers are used, joined by a comma: "111" and "222" give
        // "111,222". A third or later number is dropped.
        if (item.getPhones() != null) {
            if (item.getPhones().size() > 0) {
                phones = phones + item.getPhones().get(0).getNumber();
            }
            if (item.getPhones().size() > 1) {
                phones = phones + comma + item.getPhones().get(1).getNumber();
            }
        }

        // The item's name must not be null, because name.isEmpty() is called on it before the
        // intent is started.
        String name = item.getName();

        Intent i = new Intent(Intent.ACTION_INSERT);
        i.setType(ContactsContract.Contacts.CONTENT_TYPE);

        // finishActivityOnSaveCompleted asks the contacts app to return to the calling activity
        // once the contact is saved, instead of staying in the contacts app.
        i.putExtra("finishActivityOnSaveCompleted", true);
        i.putExtra(postalAddress, true);
        if (!phones.isEmpty()) {
            i.putExtra(ContactsContract.Intents.Insert.PHONE, phones);
        }

        if (!name.isEmpty()) {
            i.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }

        // Builds the postal text from the first address. Example: street "Main", number "5", city
        // "Oslo", country code "NO" give "Main 5 , Oslo, NO". Each part is skipped when it is null
        // or empty.
        if (item.hasAddress()) {

            if (item.getAddresses().get(0).getStreet() != null && !item.getAddresses().get(0).getStreet().equals("")) {
                streetAddress = Item.getStreet(item);
                if (Item.getStreetNumber(item) != null && !Item.getStreetNumber(item).equals("")) {
                    streetAddress += space + Item.getStreetNumber(item);
                }
                streetAddress += spacedComma;
            }
            if (item.getAddresses().get(0).getCity() != null && !item.getAddresses().get(0).getCity().equals("")) {
                city = Item.getCity(item);
                if (!city.equals("")) {
                    city += comma + space;
                }
            }

            // The country code is stored in zipcode after the city text. With no city, street
            // "Main" and country code "NO" give "Main , NO"; with no country code, zipcode is just
            // the city with its trailing ", ".
            if (item.getAddresses().get(0).getCountryCode() != null && !item.getAddresses().get(0).getCountryCode().equals("")) {
                zipcode = city + item.getAddresses().get(0).getCountryCode();
            } else {
                zipcode = city;
            }
            postalAddress = streetAddress + zipcode;
            Logger.debug("TEST", String.valueOf(postalAddress));
        }

        if (!postalAddress.isEmpty()) {
            i.putExtra(ContactsContract.Intents.Insert.POSTAL, postalAddress);
        }
        try {
            // The result comes back to the activity's onActivityResult with request code 888. If
            // no contacts app can handle the intent, ActivityNotFoundException is caught and
            // nothing happens.
            activity.startActivityForResult(i, 888);

        } catch (ActivityNotFoundException ex) {
            // Do nothing
        }

    }

    /**
     * Opens the native edit contact intent
     *
     * @param activity
     * @param item
     * @param cleanNo - the cleaned number used as a fallback lookup
     */
    public static void openEditContactIntent(Activity activity, Item item, String cleanNo) {

        // The item must be non-null. If it has a first phone number, that number is looked up in
        // PhoneLookup; if no contact id above 0 is found, cleanNo is tried the same way. A
        // positive id opens the system contact editor, and otherwise only a log line is written.
        boolean isitemnull = item.getPhones() == null || item.getPhones().isEmpty();
        // Only the first phone is used.
        boolean isnumbertextempty = isitemnull || TextUtils.isEmpty(item.getPhones().get(0).getNumber());
        String number = isitemnull ? null : item.getPhones().get(0).getNumber();

        Logger.debug(TAG, "editContactIntent()    itemIsNull? " + isitemnull + ",       TextUtils.isEmpty(item.getPhone().get(0).getNumber()) = " + isnumbertextempty + ",     number = " + number);
        if (!isnumbertextempty) {

            Logger.debug(TAG, "editContactIntent() 1");

            // Uri.encode escapes characters such as "+" and "#" so the number can be safely
            // appended as a single path segment of the filter URI.
            Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(item.getPhones().get(0).getNumber())
            );
            long contactId = 0;
            Logger.debug("Edit contact", "Uri = " + uri + ",     cleanNo = " + cleanNo);

            ContentResolver cr = activity.getContentResolver();
            Cursor cursor = cr
                .query(uri,
                    new String[]{android.provider.ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts._ID},
                    null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // The _ID column is read as a string and parsed with Long.valueOf. The finally
                    // block below closes whichever cursor is current, even if parsing throws.
                    contactId = Long
                        .valueOf(cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID)));

                    Logger.debug("Edit contact", "Contact id:" + contactId);
                }
                // contactId stays 0 when the first lookup found no row, and that is what starts
                // the lookup by cleanNo.
                if (contactId <= 0) {
                    uri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(cleanNo)
                    );
                    // The first cursor is closed before the second lookup, which finally closes.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = cr
                        .query(uri,
                            new String[]{android.provider.ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts._ID},
                            null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        contactId = Long
                            .valueOf(cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts._ID)));

                        Logger.debug("Edit contact based on clean no", "Contact id:" + contactId);
                    }
                }
            } finally {
                if (cursor != null) {

                    cursor.close();
                }
            }
            if (contactId > 0) {

                try {
                    Intent intent = new Intent(Intent.ACTION_EDIT);

                    Uri contactUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, contactId);
                    intent.setData(contactUri);
                    // Request code 889 sets this edit result apart from the insert result (888)
                    // when onActivityResult receives it.
                    activity.startActivityForResult(intent, 889);

                } catch (ActivityNotFoundException ex) {
                    // Do nothing
                }
            } else {
                Logger.debug("Edit contact", "Contact not in list");

            }
        } else {
            Logger.debug(TAG, "editContactIntent()   item null or empty");
        }
    }

    /**
     * Scans a drawable state array for state_checked; null gives false. A negated entry such as
     * -state_checked does not match, since only the positive id is compared.
     */
    public static boolean hasCheckedState(int[] states) {
        if (states == null) {
            return false;
        }
        for (int state : states) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }

    /**
     * Try to get the users country from the SIM card information
     *
     * @param context
     * @return a country
     */
    public static Country getSimCountry(Context context) {

        // Returns the entry from getAllCountries whose code equals the SIM ISO, or the app
        // locale's country when the SIM gives none. The first match in list order wins. The result
        // is null for a null context, a missing TelephonyManager or no match.
        if(context != null) {
            TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null) {
                String sim = telephonyManager.getSimCountryIso();
                if (TextUtils.isEmpty(sim)) {
                    // The SIM ISO and the locale's country may differ in case; the comparison
                    // below ignores case, so either form matches.
                    sim = context.getResources().getConfiguration().locale.getCountry();
                }
                for (Country country : getAllCountries()) {
                    if (country.getCode()
                        .toLowerCase().equalsIgnoreCase(sim.toLowerCase())) {
                        return country;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds the list on the first call and caches it in cachedCountries. Later calls return that
     * same mutable list object, so a caller that changes it changes what all later callers see.
     */
    public static List<Country> getAllCountries() {
        List<Country> countryList = new ArrayList<>();

        if (cachedCountries != null) {
            Logger.debug(TAG, "getAllCountries()     reusing country list to reduce ANRs");
            return cachedCountries;
        }

        Logger.debug(TAG, "getAllCountries()     failed reusing country list ");

        // Country names are reloaded in the current default locale on each cache miss, so the
        // cached list keeps the names from whichever locale was active when it was first built.
        loadCountryNames();

        // countryPrefixes may already have been set by getCountryPrefix or getCleanPhoneNo while
        // countryCodes is still null. Rebuilding both from one CountryCodes instance keeps the two
        // maps consistent.
        if (countryCodes == null || countryPrefixes == null) {
            CountryCodes countryCodesClass = new CountryCodes();
            countryPrefixes = countryCodesClass.getIsoToDialCode();
            countryCodes = countryCodesClass.getCountryNameToCode();
        }
        for (Map.Entry<String, String> entry : countryCodes.entrySet()) {
            String code = entry.getValue();

            if (!TextUtils.isEmpty(code)) {
                // Relies on countryPrefixes holding an entry for each code in countryCodes: a null
                // from get would throw on toString and abort the build with the cache still unset.
                // Names are looked up by upper-case code because Locale.getISOCountries returns
                // upper-case keys; c.isValid decides which entries are kept.
                Country c = new Country(
                    code,
                    getCountryName(code.toUpperCase()),
                    countryPrefixes.get(code).toString()
                );
                if (c.isValid()) {
                    countryList.add(c);
                }
            }
        }

        // Assigned only after the full pass, so an exception during the build leaves the cache
        // null and the next call tries again.
        cachedCountries = countryList;
        return countryList;
    }

    /**
     * Returns the dial code for an exact-case ISO key as a string, e.g. an Integer 47 becomes
     * "47". Null or empty input and unknown codes return null. Case is not normalised, so the key
     * must match CountryCodes' keys exactly.
     */
    public static String getCountryPrefix(String countryIso) {
        String countryPrefix = null;
        if (!TextUtils.isEmpty(countryIso)) {
            if (countryPrefixes == null) {
                CountryCodes countryCodesClass = new CountryCodes();
                countryPrefixes = countryCodesClass.getIsoToDialCode();
            }
            if (countryPrefixes.containsKey(countryIso)) {
                countryPrefix = countryPrefixes.get(countryIso) + "";
            }
        }
        return countryPrefix;
    }

    /**
     * ISO code to display name in the default locale. loadCountryNames rebuilds it on each
     * getAllCountries cache miss, and getCountryName builds it on first use.
     */
    private static HashMap<String, String> countryNames;

    private static void loadCountryNames() {
        countryNames = new HashMap<String, String>();
        String[] isoCodes = Locale.getISOCountries();
        for (String isoCode : isoCodes) {
            // A Locale with an empty language and only a country makes getDisplayCountry return
            // that country's name in the default locale.
            Locale l = new Locale("", isoCode);
            String displayName = l.getDisplayCountry();
            if (isoCode != null && displayName != null) {
                countryNames.put(isoCode, displayName);
            }
        }

    }

    /**
     * Builds the name map on first use if getAllCountries has not already done so; an unknown code
     * returns null.
     */
    private static String getCountryName(String countryIsoCode) {
        String countryName = null;
        if (countryNames != null) {
            countryName = countryNames.get(countryIsoCode);
        } else {
            loadCountryNames();
            countryName = countryNames.get(countryIsoCode);
        }
        return countryName;
    }

    /**
     * Decides the display form in three tiers. If the server's formatted number differs from the
     * original, it wins outright. With no Search, phoneNo comes back unchanged. Otherwise, when
     * the first result's first phone exists and differs from phoneNo, a dial code is chosen and a
     * leading "+code" or "00code" is wrapped in parentheses.
     */
    public static String getFormattedPhoneNo(Context context, String phoneNo, Search search) {
        // Both call-info numbers must be non-null. When they differ, phoneNo and search are
        // ignored completely.
        if (!CalldoradoApplication.getInstance(context).getCallInfo().getOriginalNumber().equals(CalldoradoApplication.getInstance(context).getCallInfo().getFormattedNumber())){
            Logger.debug(TAG, "getPhoneNo: Using formatted number from the server");
            return CalldoradoApplication.getInstance(context).getCallInfo().getFormattedNumber();
        }
        Logger.debug(TAG, "getPhoneNo()    phoneNo = " + phoneNo);

        String countryZipCode = "";

        if(search != null) {
            String personalNo = null;
            if (search.getItems() != null && !search.getItems().isEmpty() && search.getItems().get(0) != null
                && search.getItems().get(0).getPhones() != null && !search.getItems().get(0).getPhones().isEmpty() && search.getItems().get(0).getPhones().get(0) != null) {
                personalNo = search.getItems().get(0).getPhones().get(0).getNumber();
            }
            // Formatting happens only when the first search result's first phone exists and
            // differs from phoneNo; an equal or missing number leaves phoneNo unchanged.
            if (personalNo != null && !personalNo.equals(phoneNo)) {
                String loopCountry = null;
                // A labelled if block: break loop skips the SIM fallback once the address country
                // has matched, so the address country takes priority over the SIM country.
                loop:
                if(phoneNo != null && phoneNo.length() > 1){

                    // The country of the first result's first address is compared below with both
                    // the ISO code and the display name of each country, ignoring case through
                    // toLowerCase.
                    if(search != null && Search.hasAddress(search) && search.getItems() != null && search.getItems().size() > 0
                        && search.getItems().get(0).getAddresses() != null && search.getItems().get(0).getAddresses().size() > 0) {
                        loopCountry = search.getItems().get(0).getAddresses().get(0).getCountry();
                        Logger.debug(TAG, "getCountryZipCode()     country = " + loopCountry);
                    }

                    List<Country> countries = getAllCountries();
                    for (Country country : countries) {
                        if ((loopCountry != null && country != null && country.getCode() != null && country.getCode().toLowerCase().equals(loopCountry.toLowerCase()))
                            || loopCountry != null && country != null && country.getName() != null && country.getName().toLowerCase().equals(loopCountry.toLowerCase())) {
                            countryZipCode = country.getDialCode();
                            Logger.debug(TAG, "getCountryZipCode()    zipCode found in loop1    zip = " + countryZipCode);
                            break loop;
                        }
                    }

                    // SIM fallback. simCountryIso is empty when getSimCountry returns null; an
                    // empty value matches no country with a non-empty code or name, so
                    // countryZipCode stays empty and nothing is wrapped.
                    Country c = getSimCountry(context);
                    String simCountryIso = "";

                    if (c != null) {
                        simCountryIso = c.getCode();
                    }
                    // The second pass keeps the last match, not the first.
                    for (Country country : getAllCountries()) {


                        if ((country != null && country.getCode() != null && country.getCode().toLowerCase().equals(simCountryIso.toLowerCase()))
                            || country != null && country.getName() != null && country.getName().toLowerCase().equals(simCountryIso.toLowerCase())) {
                            countryZipCode = country.getDialCode();
                            Logger.debug(TAG, "getCountryZipCode()    zipCode found in loop2    zip = " + countryZipCode);
                        }
                    }



                }

                // The first result and its phones were already shown to exist by the personalNo
                // check, so this log line does not dereference null.
                Logger.debug(TAG, "search.phoneNo = " + search.getItems().get(0).getPhones() + ",        countryZipCode = " + countryZipCode);


                if (phoneNo != null) {
                    Logger.debug(TAG, "phoneNo not null");

                    if (search != null && !phoneNo.isEmpty()) {
                        if (phoneNo.charAt(0) == '+') {
                            // "+" form: if the digits after "+" start with the dial code, "+code"
                            // is put in parentheses with no space after it. Example: code "45" and
                            // "+4512345678" become "(+45)12345678". firstSpaceIndex counts the
                            // added "(" and the "+".
                            if (!countryZipCode.isEmpty() && phoneNo.substring(1, countryZipCode.length() + 1).equals(countryZipCode)) {
                                phoneNo = "(" + phoneNo;

                                int firstSpaceIndex = countryZipCode.length() + 2;

                                String prefix = phoneNo.substring(0, firstSpaceIndex);
                                String lastPart = phoneNo.substring(firstSpaceIndex);
                                prefix = prefix + ")";
                                phoneNo = prefix + lastPart;
                            }
                        } else {
                            // "00" form adds a space after the closing parenthesis. Example: code
                            // "45" and "004512345678" become "(0045) 12345678", since
                            // firstSpaceIndex = 2 + 3 covers "(", "00" and the code.
                            if (phoneNo.length() > 3 && phoneNo.startsWith("00") && !countryZipCode.isEmpty() && phoneNo.substring(2, countryZipCode.length() + 2).equals(countryZipCode)) {

                                String spaceOnly = " ";

                                phoneNo = "(" + phoneNo;

                                int firstSpaceIndex = countryZipCode.length() + 3;


                                Logger.debug(TAG, "First space index: " + firstSpaceIndex);


                                String prefix = phoneNo.substring(0, firstSpaceIndex);

                                Logger.debug(TAG, "Pre space string: " + prefix);

                                String lastPart = phoneNo.substring(firstSpaceIndex);
                                prefix = prefix + ")";

                                phoneNo = prefix + spaceOnly + lastPart;
                            }
                        }
                    }
                }
            }
        }else{
            Logger.debug(TAG, "returning number as defined by server");
        }

        return phoneNo;
    }

    /**
     * Returns a Country only when phoneNo is longer than one character; its digits play no other
     * part. It first tries the search's first address country code, then the SIM ISO, then the app
     * locale, matching against Country objects built from Locale.getISOCountries.
     */
    public static Country findCountryForNumber(Context context, Search search, String phoneNo) {
        Country country = null;
        if (phoneNo != null && phoneNo.length() > 1) {
            String addressCountryCode = null;
            if (search != null && Search.hasAddress(search)) {
                addressCountryCode = search.getItems().get(0).getAddresses().get(0).getCountryCode();
            }
            List<Country> countries = new ArrayList<>();
            // The name given to each Country here is Locale.getCountry() of a country-only locale,
            // which is the ISO code again, not a display name; the name comparison below is
            // therefore also a code comparison.
            String[] isoCodes = Locale.getISOCountries();
            for (String isoCode : isoCodes) {
                Locale l = new Locale("", isoCode);
                Country isoCountry = new Country(isoCode, l.getCountry());
                countries.add(isoCountry);
            }

            for (Country candidate : countries) {
                if ((addressCountryCode != null && candidate != null && candidate.getCode() != null && candidate.getCode().toLowerCase().equals(addressCountryCode.toLowerCase()))
                    || addressCountryCode != null && candidate != null && candidate.getName() != null && candidate.getName().toLowerCase().equals(addressCountryCode.toLowerCase())) {
                    Logger.debug(TAG, "returning country for scraping: " + candidate.getName());

                    return candidate;
                }
            }
            Logger.debug(TAG, "failed to extract country first loop");

            if (country == null) {
                TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null SIM ISO skips every fallback and returns null, while an empty SIM ISO
                // uses the locale country instead. In both loops a later match overwrites an
                // earlier one, so the last match in list order wins.
                if (telephonyManager.getSimCountryIso() != null) {
                    String sim = telephonyManager.getSimCountryIso();
                    if (sim != null && !TextUtils.isEmpty(sim)) {
                        for (Country candidate : countries) {
                            if (candidate.getCode().toLowerCase().equalsIgnoreCase(sim.toLowerCase())) {
                                country = candidate;
                            }
                        }
                    } else {
                        String locale = context.getResources().getConfiguration().locale.getCountry();
                        for (Country candidate : countries) {
                            if (candidate.getCode().toLowerCase().equalsIgnoreCase(locale.toLowerCase())) {
                                country = candidate;
                            }
                        }
                    }
                }
            }
        }

        return country;
    }

    /**
     * Tries assigning a ripple background; falls back to a pressed state drawable
     *
     * @param context
     * @param view
     */
    public static void setRippleBackground(Context context, View view) {
        // On API 21 or later, uses a #8A8A8A ripple from createRippleDrawable and falls back to
        // the light grey pressed-state drawable on ClassCastException. API 16 to 20 use that
        // pressed-state drawable through setBackground, and older devices through
        // setBackgroundDrawable.
        if (isApi21OrLater()) {
            try {
                // Constructed and discarded before the ripple is created; only its constructor's
                // effects matter here.
                new RippleGuard();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Passing the application context means the app theme, not the activity theme,
                    // decides which background resource createRippleDrawable applies to the view.
                    Drawable rippleDrawable = createRippleDrawable(context.getApplicationContext(), view, Color.parseColor("#8A8A8A"));
                    view.setBackground(rippleDrawable);
                }
            } catch (ClassCastException e) {
                view.setBackground(createPressedStateDrawable("#D4D4D4", "#00000000"));
            }
        } else if (isApi16OrLater()) {
            view.setBackground(createPressedStateDrawable("#D4D4D4", "#00000000"));
        } else {
            view.setBackgroundDrawable(createPressedStateDrawable("#D4D4D4", "#00000000"));
        }

    }

    /**
     * @return true if the device is an emulator
     */
    public static boolean isEmulator() {
        // A heuristic over Build fields: any one prefix or substring match marks the device as an
        // emulator, so a real device whose fields contain one of these strings is reported as one
        // too.
        return Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Opens the system settings page of this app
     *
     * @param activity
     */
    public static void openAppSettings(Activity activity) {
        Logger.debug(TAG, "Going to settings");
        // Opens the system app-details screen for this package. With FLAG_ACTIVITY_NEW_TASK set,
        // the platform hands a cancelled result to onActivityResult right away instead of when the
        // settings screen closes.
        final Intent i = new Intent(
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + activity.getPackageName())
        );
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(i, 0);
    }

    public static Typeface loadEmbeddedTypeface(Context context) {
        // Typeface.createFromFile needs a file path, so the assembled font bytes are written to a
        // temporary file named with the current time in the cache directory, loaded from there,
        // then deleted. Any exception returns null, and the temporary file stays behind if writing
        // or loading fails.
        final String tempFontPath = context.getCacheDir() + "/tmp" + System.currentTimeMillis() + ".raw";
        Typeface tf;
        try {
            byte[] buffer = ByteBlockAssembler.assembleBytes();
            final InputStream inputStream = new ByteArrayInputStream(buffer);
            final OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFontPath));
            int count;
            // The source array also serves as the read buffer. Since it is as long as the data,
            // the first read copies everything onto itself, the loop writes it once, and the
            // second read returns -1.
            while ((count = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            tf = Typeface.createFromFile(tempFontPath);
            // Since we have already loaded the Typeface, delete the temporary font file now
            new File(tempFontPath).delete();
        } catch (Exception e) {
            Logger.error(TAG, "Error reading in font!");
            return null;
        }
        Logger.debug(TAG, "Successfully loaded font.");
        return tf;
    }

    /**
     * Retrieves the set application name
     *
     * @param context
     * @return the app name as a String
     */
    public static String getAppName(Context context) {
        // Resolves the package twice with the reflective lookup: once for ApplicationInfo, whose
        // label is the result, and once for PackageInfo.packageName, which is used for the
        // launcher fallback. If the second lookup fails, packageName stays "" and the label is
        // compared with the empty string.
        try {
            String packageName = "";
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = null;
            try {
                String appPackage;
                try {
                    byte b = (byte) (decodeKey & 3);
                    Class clazz = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                    b = (byte) encodedBytes[38];
                    byte b2 = (byte) encodedBytes[4];
                    appPackage = (String) clazz.getMethod(decodeString(b, b2, (byte) (b2 & 3)), new Class[0]).invoke(context
                        , new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                ai = pm.getApplicationInfo(appPackage, 0);
                try {
                    String appPackage2;
                    try {
                        byte b = (byte) (decodeKey & 3);
                        Class clazz2 = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                        b = (byte) encodedBytes[38];
                        byte b2 = (byte) encodedBytes[4];
                        appPackage2 = (String) clazz2.getMethod(decodeString(b, b2, (byte) (b2 & 3)), new Class[0]).invoke(context
                            , new Object[0]);
                    } catch (Throwable th2) {
                        Throwable cause2 = th2.getCause();
                        if (cause2 != null) {
                            throw cause2;
                        }
                        throw th2;
                    }
                    packageName = pm.getPackageInfo(appPackage2, 0).packageName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            final String applicationName;

            if (ai != null) {
                applicationName = pm.getApplicationLabel(ai).toString();
                // When the label equals the package name, the launcher activity's label is used
                // instead, if the package has a launcher entry.
                if (applicationName.equalsIgnoreCase(packageName) && pm.getLaunchIntentForPackage(packageName) != null) {//Application name was not set up in Manifest
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    ActivityInfo info = launchIntent.resolveActivityInfo(pm, 0);
                    final String alternativeAppName = (String) info.loadLabel(pm);
                    Logger.debug("TAGGING", "Application name not set in Manifest. Application name extracted to: " + alternativeAppName);
                    return alternativeAppName;
                }
            } else {
                // "Example App" is returned whenever ApplicationInfo could not be read.
                applicationName = "Example App";
            }
            return applicationName;
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * @param str
     * @return true if the string can be parsed as an int, else false
     */
    public static boolean isNumeric(String str) {
        // Accepts an optional leading "-" followed by at least one character that Character.digit
        // reads as a base-10 digit, which includes non-ASCII digits. Examples: "-12" is true; "-",
        // "" and "1-2" are false. There is no length limit, so digit strings beyond int range also
        // return true, and null input throws.
        if (str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // "-" is allowed only at index 0; a string that is just "-" has no digits and is
            // rejected.
            if (i == 0 && str.charAt(i) == '-') {
                if (str.length() == 1) {
                    return false;
                } else {
                    continue;
                }
            }
            if (Character.digit(str.charAt(i), 10) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the android keyboard
     *
     * @param ctx
     * @param v
     */
    public static void hideKeyboard(Context ctx, View v) {
        // The view's window token identifies the window whose keyboard should close. A null
        // context or null view does nothing.
        if (ctx != null && v != null) {
            InputMethodManager inputManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Returns the top of rootView's view hierarchy, or rootView itself when it has no parent. Null
     * input or any exception logs an error and returns null.
     */
    public static View getRootViewSafe(View rootView) {
        try {
            if (rootView != null) {
                return rootView.getRootView();
            } else {
                Logger.error(CalldoradoCustomView.TAG, "getRootView() null");
            }
        } catch (Exception e) {
            Logger.exception(CalldoradoCustomView.TAG, "getRootView() failed", e);
        }

        return null;
    }

    /**
     * Subset check on comma-separated lists: true when each entry of listTwo also appears in
     * listOne. Example: listOne "eula,privacy" with "privacy" gives true, and with "eula,ads"
     * gives false. The check for "default," comes first, so listOne "default," returns false even
     * when listTwo is empty.
     */
    public static boolean containsAllCommaItems(String listOne, String listTwo) {
        if (!TextUtils.isEmpty(listOne) && listOne.equalsIgnoreCase("default,")) {
            return false;
        }

        if (TextUtils.isEmpty(listTwo)) {
            return true;
        }

        ArrayList<String> itemsOne = new ArrayList<>();
        ArrayList<String> itemsTwo = new ArrayList<>();

        // listOne must be non-null once listTwo is non-empty. split drops trailing empty strings,
        // so "a,b," gives a and b, but spaces and case are kept: "a, b" yields " b", which does
        // not match "b".
        String[] partsOne = listOne.split(",");
        for (String str: partsOne)
        {
            itemsOne.add(str);
        }

        String[] partsTwo = listTwo.split(",");
        for (String str: partsTwo)
        {
            itemsTwo.add(str);
        }

        for(String s : itemsTwo){
            if(!itemsOne.contains(s)){
                return false;
            }
        }

        return true;
    }

    /**
     * Sends eventName, eventType and fullText to each receiver of the custom_firebase_event
     * action, but only when at least one receiver exists and ClientConfig has these events
     * enabled. Any exception is printed and swallowed.
     */
    public static void sendFirebaseEvent(Context context, String eventName, ReportingBackend eventType, String fullText) {
        try {
            final Intent firebaseIntent = new Intent("custom_firebase_event");
            // The receiver list is queried before the gate check and reused for delivery, while
            // hasFirebaseReceiver runs its own query.
            final List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(firebaseIntent, 0);
            if (!hasFirebaseReceiver(context) || !CalldoradoApplication.getInstance(context).getClientConfig().isFirebaseEventsEnabled()) {
                return;
            }

            Logger.debug(TAG, "sendFirebaseEventIfPossible()"
                + "   eventName = " + eventName
                + ",     eventType = " + eventType
                + ",     fullText = " + fullText
            );

            for (ResolveInfo info : receivers) {
                final ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);

                // One Intent is reused for every receiver: the extras are the same each time and
                // only the component changes. Setting the component makes each send explicit, so
                // receivers declared in the manifest get it by name.
                firebaseIntent.putExtra("eventName", eventName);
                firebaseIntent.putExtra("eventType", eventType.toString());
                firebaseIntent.putExtra("fullText", fullText);
                firebaseIntent.setComponent(componentName);
                context.sendBroadcast(firebaseIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent as eventType.toString(), which is the lowercase constant name, "firebase" or
     * "crashlytics".
     */
    public enum ReportingBackend {
        firebase,
        crashlytics
    }

    /**
     * Counts the receivers of the custom_firebase_event action and logs when there are none.
     */
    private static boolean hasFirebaseReceiver(Context context) {
        Intent firebaseIntent = new Intent("custom_firebase_event");
        int numberOfReceivers = context.getPackageManager()
            .queryBroadcastReceivers(firebaseIntent, PackageManager.GET_META_DATA).size();
        if (numberOfReceivers > 0) {
            return true;
        } else {
            Logger.debug(TAG, "failed to find a receiver for firebase events");
        }
        return false;
    }

    /**
     * Converts a drawable to a bitmap
     *
     * @param drawable the drawable to convert to bitmap
     * @return a bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Renders at the drawable's intrinsic size. A drawable without one, such as a
        // ColorDrawable that reports -1, makes createBitmap throw; the exception is caught and
        // null is returned. setBounds changes the drawable's own bounds as a side effect.
        try {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

    }

    /**
     * Sets a rounded rectangle background to a view
     *
     * @param view            the view to apply the rounded rectangular background to
     * @param backgroundColor the background's color
     * @param pixels          the corner radius in dp
     */
    public static void setRoundedBackground(View view, int backgroundColor, int pixels) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Example: a value of 8 at density 2.0 gives 16 px, rounded up before it is set as the
        // float corner radius.
        float dpToPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, pixels,
            view.getContext().getResources().getDisplayMetrics());
        shape.setCornerRadius((int) Math.ceil(dpToPx));
        shape.setColor(backgroundColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(shape);
        } else {
            view.setBackgroundDrawable(shape);
        }
    }

    public static boolean isLightColor(String hex) {
        if (hex == null) {
            return false;
        }

        // parseColor throws IllegalArgumentException on a malformed string; only null is handled
        // before this point.
        int rgb = Color.parseColor(hex);
        int r = (rgb >> 16) & 0xFF; //Extract the RR byte
        int g = (rgb >> 8) & 0xFF;  //Extract the GG byte 
        int b = (rgb >> 0) & 0xFF;  //Extract the BB byte 

        double luma = 0.2126 * r + 0.7152 * g + 0.0722 * b;  // per ITU-R BT.709
        Logger.debug(TAG, "Hex=" + hex + ", rgb=" + rgb + ", r=" + r + ", g=" + g + ", b=" + b + ", luma=" + luma);

        // BT.709 luma weights sum to 1, so a grey's luma equals its channel value. "#333333" (51)
        // counts as light and "#202020" (32) as dark, because anything at or above 40 is treated
        // as light.
        return !(luma < 40);
    }

    /**
     * Shrinks the textSize until the text fits within a width of 90 pixels
     */
    public static void shrinkTextToFit(TextView textView) {
        // Copies the view's typeface and text size into a Paint and lowers the size by 1 px until
        // the text's measured bounds are at most 90 px wide, then applies that size in pixels. The
        // 90 is raw pixels, not dp, so the visual width differs between densities.
        int desiredWidth = 90;
        Logger.debug(TAG, "desiredWidth = " + desiredWidth);

        Paint textPaint = new Paint();
        Rect bounds = new Rect();

        textPaint.setTypeface(textView.getTypeface());
        float textSize = textView.getTextSize();
        textPaint.setTextSize(textSize);

        String text = textView.getText().toString();

        // getTextBounds gives the tight bounds of the drawn glyphs, which can be narrower than the
        // width TextView uses when laying out the same text.
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        while (bounds.width() > desiredWidth) {

            Logger.debug(TAG, "textSize = " + textSize);
            textSize--;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
        }

        // COMPLEX_UNIT_PX is needed because textSize came from getTextSize, which is already in
        // pixels; setting it in sp would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Builds the dialog with createOptinDialog and shows it at once; the caller gets no reference
     * to it.
     */
    public static void showOptinDialog(final Activity activity, String header, String body, String positive, String negative, final DialogListener defaultActions) {
        final Dialog dialog = createOptinDialog(activity, header, body, positive, negative, defaultActions);
        dialog.show();
    }

    /**
     * Builds the opt-in dialog in code: a vertical layout with an optional bold title, an optional
     * scrolling body and a right-aligned row of optional negative and positive buttons, all
     * colored from ColorCustomization. The window is 60% of the screen width on screens of 6.5
     * inches diagonal or more and 90% otherwise, and its height wraps the content.
     */
    public static Dialog createOptinDialog(final Activity activity, String header, String body, String positive, String negative, final DialogListener defaultActions) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout mainLL = new LinearLayout(activity);
        LinearLayout.LayoutParams LLParam = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        mainLL.setOrientation(LinearLayout.VERTICAL);
        mainLL.setLayoutParams(LLParam);
        int leftPadding = 32;
        int topPadding = 32;
        int rightPadding = 32;
        mainLL.setBackgroundColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor());
        // Left, top and right padding are 32 dp and the bottom is 16 dp, each converted with ceil
        // and abs as in dpToPxAbs.
        mainLL.setPadding(
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftPadding, activity.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topPadding, activity.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding, activity.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics())))
        );

        if (header != null && !header.isEmpty()) {
            TextView titleView = new TextView(activity);
            int titleTextSize = 18;

            titleView.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTitleColor());
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
            titleView.setText(header);
            mainLL.addView(titleView);
        }

        if (body != null && !body.isEmpty()) {
            LinearLayout.LayoutParams mainLLSp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );

            // A body over 400 characters gets a fixed height of half the display height, and the
            // ScrollView scrolls inside it. Example: a 1920 px display gives a 960 px body area.
            // This also overwrites the shared screenHeight field.
            if (body.length() > 400) {
                mainLLSp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (screenHeight = activity.getResources().getDisplayMetrics().heightPixels) / 2
                );
            }

            ScrollView scrollerView = new ScrollView(activity);
            LinearLayout.LayoutParams scrollerparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
            // setFillViewport stretches short content to fill the ScrollView's height.
            scrollerView.setFillViewport(true);
            scrollerView.setLayoutParams(scrollerparams);
            scrollerView.setPadding(
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, activity.getResources().getDisplayMetrics()))),
                0
            );

            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            TextView bodyView = new TextView(activity);
            int bodyTextSize = 16;
            bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyTextSize);
            bodyView.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());
            bodyView.setText(body);
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            bodyParams.bottomMargin =
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics())));
            bodyView.setLayoutParams(bodyParams);
            ll.addView(bodyView);
            scrollerView.addView(ll);
            mainLL.addView(scrollerView, mainLLSp);
        }

        LinearLayout buttonLLMain = new LinearLayout(activity);
        buttonLLMain.setOrientation(LinearLayout.HORIZONTAL);
        // The cast below is valid because this is a LinearLayout.LayoutParams. The negative 10 dp
        // right margin moves the buttons into the dialog's right padding.
        ViewGroup.LayoutParams buttonLLMainParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );

        ((ViewGroup.MarginLayoutParams) buttonLLMainParams).setMargins(
            0,
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics()))),
            -(int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
            0
        );

        LinearLayout spacerLL = new LinearLayout(activity);
        spacerLL.setOrientation(LinearLayout.HORIZONTAL);
        // A zero-width spacer with weight 10, placed before the weight-0 button group, takes up
        // the leftover width and pushes the buttons to the right end of the row.
        LinearLayout.LayoutParams spacerLLParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            10
        );

        LinearLayout contentLL = new LinearLayout(activity);
        contentLL.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams contentLLParam = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0
        );

        // The negative button is added first, so when both are present the positive button ends up
        // rightmost.
        if (negative != null && !negative.isEmpty()) {
            LinearLayout negativeLL = new LinearLayout(activity);
            ViewGroup.LayoutParams negativeLLParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1
            );
            negativeLL.setBackgroundColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor());
            negativeLL.setClickable(true);
            negativeLL.setPadding(
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics())))
            );

            negativeLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener the button just dismisses the dialog. With a listener,
                    // dismissing is left to the listener's method.
                    if (defaultActions != null) {
                        defaultActions.onNegative(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            ViewGroup.LayoutParams negativeLLSParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            ((LinearLayout.LayoutParams) negativeLLSParams).gravity = Gravity.CENTER;

            TextView negativeTV = new TextView(activity);
            negativeTV.setText(negative);
            negativeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            negativeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            negativeTV.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getAccentColor());
            negativeLL.addView(negativeTV, negativeLLSParams);
            contentLL.addView(negativeLL, negativeLLParam);
        }

        if (positive != null && !positive.isEmpty()) {
            LinearLayout positiveLL = new LinearLayout(activity);
            ViewGroup.LayoutParams positiveLLParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1
            );
            positiveLL.setBackgroundColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor());
            positiveLL.setClickable(true);
            positiveLL.setPadding(
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics())))
            );

            positiveLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (defaultActions != null) {
                        defaultActions.onPositive(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            ViewGroup.LayoutParams positiveLLSParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            ((LinearLayout.LayoutParams) positiveLLSParams).gravity = Gravity.CENTER;
            TextView positiveTV = new TextView(activity);
            positiveTV.setText(positive);
            positiveTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            positiveTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            positiveTV.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getAccentColor());
            positiveLL.addView(positiveTV, positiveLLSParams);
            contentLL.addView(positiveLL, positiveLLParam);
        }

        buttonLLMain.addView(spacerLL, spacerLLParams);
        buttonLLMain.addView(contentLL, contentLLParam);
        mainLL.addView(buttonLLMain, buttonLLMainParams);

        // A gradient whose two stops are the same background color works as a solid fill. mutate()
        // keeps later corner changes from reaching other drawables that share its state. This
        // background replaces the setBackgroundColor applied earlier.
        GradientDrawable gdDefault = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor(), CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor()});
        gdDefault.mutate();
        int radius = 0;
        if (activity != null) {
            radius = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                activity.getResources().getDisplayMetrics()));
        }
        // Eight values, an x and a y radius for each corner, all set to 5 dp.
        gdDefault.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        mainLL.setBackgroundDrawable(gdDefault);

        // requestWindowFeature must be called before setContentView; the platform throws if it is
        // called after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mainLL);
        // Touches outside the dialog do not cancel it. The back button still can, because
        // setCancelable keeps its default.
        dialog.setCanceledOnTouchOutside(false);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Physical size from pixel counts and dpi. Example: 1080×2340 px at about 400 dpi is 2.7
        // by 5.85 inches, a diagonal of about 6.44, which is under 6.5 and so gets 90% width.
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        try {
            diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

            Logger.debug(TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
            if (diagonalInches >= 6.5) {
                // 6.5inch device or bigger
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // smaller device
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;


    }

    /**
     * Inflates the reoptin layout and fills the header, two descriptions and the button from
     * StringResources, replacing #APP_NAME with getAppName. The "Accepted" string variants are
     * used when isTermsAccepted is true. defaultActions must be non-null, since the button calls
     * onPositive without a check, and sizing follows the same 6.5-inch rule as createOptinDialog.
     */
    public static Dialog createReoptinDialog(final Activity activity, final DialogListener defaultActions) {
        final Dialog dialog = new Dialog(activity);
        // The window feature is requested before the inflated view is set, as the platform
        // requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.cdo_reoptin_dialog, null);
        dialog.setContentView(v);

        TextView desc1TV = v.findViewById(R.id.reoptin_dialog_desc1_text);
        TextView desc2TV = v.findViewById(R.id.reoptin_dialog_desc2_text);
        TextView headerTV = v.findViewById(R.id.reoptin_dialog_header);
        TextView imTheDealBtn = v.findViewById(R.id.reoptin_dialog_btn);
        SvgFontView desc1Icon = v.findViewById(R.id.reoptin_dialog_desc1_icon);
        SvgFontView desc2Icon = v.findViewById(R.id.reoptin_dialog_desc2_icon);

        // BREAK_STRATEGY_SIMPLE, available from API 23, breaks lines greedily without rebalancing
        // them across the paragraph.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            desc1TV.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            desc2TV.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }

        // String.replace is literal and replaces every occurrence of #APP_NAME. getAppName and
        // isTermsAccepted are called again for each string, and each call repeats the package
        // lookup and config reads.
        String header = StringResources.getInstance(activity).reoptinHeader.replace("#APP_NAME", getAppName(activity));
        String desc1 = StringResources.getInstance(activity).reoptinDescAccepted.replace("#APP_NAME", getAppName(activity));
        if (!isTermsAccepted(activity)) {
            desc1 = StringResources.getInstance(activity).reoptinDesc.replace("#APP_NAME", getAppName(activity));
        }
        String desc2 = StringResources.getInstance(activity).reoptinDesc2Accepted.replace("#APP_NAME", getAppName(activity));
        if (!isTermsAccepted(activity)) {
            desc2 = StringResources.getInstance(activity).reoptinDesc2.replace("#APP_NAME", getAppName(activity));
        }
        String ok = StringResources.getInstance(activity).reoptinButtonAccepted.toUpperCase();
        if (!isTermsAccepted(activity)) {
            ok = StringResources.getInstance(activity).reoptinButton.toUpperCase();
        }

        headerTV.setText(header);
        desc2TV.setText(desc2);
        desc1TV.setText(desc1);
        desc1Icon.setIcon("\ue925");
        desc2Icon.setIcon("\ue91a");
        imTheDealBtn.setText(ok);

        // The button does not dismiss the dialog itself; closing it is left to onPositive.
        imTheDealBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultActions.onPositive(dialog);
            }
        });

        ColorCustomization cc = CalldoradoApplication.getInstance(activity).getColorCustomization();

        v.setBackgroundColor(cc.getBackgroundColor());
        headerTV.setTextColor(cc.getTitleColor());
        imTheDealBtn.setTextColor(cc.getAccentColor());
        desc1Icon.setColor(cc.getTextColor());
        desc2Icon.setColor(cc.getTextColor());
        desc1TV.setTextColor(cc.getTextColor());
        desc2TV.setTextColor(cc.getTextColor());

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        try {
            diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

            Logger.debug(TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
            if (diagonalInches >= 6.5) {
                // 6.5inch device or bigger
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // smaller device
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Each callback receives the dialog so the implementation decides whether to dismiss it. The
     * builders here do not dismiss on their own when a listener is given.
     */
    public interface DialogListener {
        void onPositive(Dialog dialog);

        void onNegative(Dialog dialog);
    }

    /**
     * Same layout as createOptinDialog, with the opt-out title and body from StringResources, an
     * optional checkbox and both buttons: an upper-cased cancel label calling onNegative and the
     * framework OK string calling onPositive. defaultActions must be non-null, because both click
     * handlers call it without a check.
     */
    public static Dialog createOptOutDialog(final Activity context, final DialogListener defaultActions) {
        final Dialog dialog = new Dialog(context);
        LinearLayout mainLL = new LinearLayout(context);
        LinearLayout.LayoutParams LLParam = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        mainLL.setOrientation(LinearLayout.VERTICAL);
        mainLL.setLayoutParams(LLParam);
        int leftPadding = 32;
        int topPadding = 32;
        int rightPadding = 32;
        mainLL.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        mainLL.setPadding(
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftPadding, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topPadding, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics())))
        );
        TextView titleView = new TextView(context);
        int titleTextSize = 18;

        titleView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTitleColor());
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        titleView.setText(StringResources.getInstance(context).optOutTitle);
        mainLL.addView(titleView);
        LinearLayout.LayoutParams mainLLSp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ScrollView scrollerView = new ScrollView(context);
        LinearLayout.LayoutParams scrollerparams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );

        scrollerView.setFillViewport(true);
        scrollerView.setLayoutParams(scrollerparams);
        scrollerView.setPadding(
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics()))),
            0
        );

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView bodyView = new TextView(context);
        int bodyTextSize = 16;
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyTextSize);
        bodyView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        bodyView.setText(StringResources.getInstance(context).optOutBody);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        bodyParams.bottomMargin =
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())));
        bodyView.setLayoutParams(bodyParams);

        // The checkbox writes its state to ClientConfig on each toggle. It is added to the layout
        // only when the config enables it, but its listener is set either way.
        final CheckBox mCheckBox = new CheckBox(context);
        mCheckBox.setText(StringResources.getInstance(context).optOutCheckbox);
        mCheckBox.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());

        // Both states use the accent color, so the tint stays the same when the box is checked.
        // setButtonTintList exists from API 21, and older devices keep the default tint.
        ColorStateList sl = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
            },
            new int[]{
                CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(),
                CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor()
            }
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCheckBox.setButtonTintList(sl);
        }

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CalldoradoApplication.getInstance(context).getClientConfig().setOptOutCheckboxChecked(b);
            }
        });

        ll.addView(bodyView);
        // Whether the checkbox appears is decided once, when the dialog is built; later config
        // changes do not add or remove it.
        if (CalldoradoApplication.getInstance(context).getClientConfig().isOptOutCheckboxEnabled()) {
            ll.addView(mCheckBox);
        }
        scrollerView.addView(ll);
        mainLL.addView(scrollerView, mainLLSp);

        LinearLayout buttonLLMain = new LinearLayout(context);
        buttonLLMain.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams buttonLLMainParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );

        ((ViewGroup.MarginLayoutParams) buttonLLMainParams).setMargins(
            0,
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()))),
            -(int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()))),
            0
        );

        LinearLayout spacerLL = new LinearLayout(context);
        spacerLL.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams spacerLLParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            10
        );

        LinearLayout contentLL = new LinearLayout(context);
        contentLL.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams contentLLParam = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0
        );

        LinearLayout negativeLL = new LinearLayout(context);
        ViewGroup.LayoutParams negativeLLParam = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1
        );
        negativeLL.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        negativeLL.setClickable(true);
        negativeLL.setPadding(
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())))
        );
        negativeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultActions.onNegative(dialog);
            }
        });

        ViewGroup.LayoutParams negativeLLSParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        ((LinearLayout.LayoutParams) negativeLLSParams).gravity = Gravity.CENTER;

        TextView negativeTV = new TextView(context);
        negativeTV.setText(StringResources.getInstance(context).cancel.toUpperCase());
        negativeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        negativeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        negativeTV.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor());
        negativeLL.addView(negativeTV, negativeLLSParams);
        contentLL.addView(negativeLL, negativeLLParam);


        LinearLayout positiveLL = new LinearLayout(context);
        // negativeLLParam, negativeLLSParams and negativeTV are reused for the positive button.
        // The negative button keeps the objects it was given before they were reassigned.
        negativeLLParam = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1
        );
        positiveLL.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        positiveLL.setClickable(true);
        positiveLL.setPadding(
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()))),
            (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())))
        );
        positiveLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultActions.onPositive(dialog);
            }
        });

        negativeLLSParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        ((LinearLayout.LayoutParams) negativeLLSParams).gravity = Gravity.CENTER;

        negativeTV = new TextView(context);
        // setText(int) resolves the framework OK string in the device language, while the cancel
        // label comes from StringResources and is upper-cased.
        negativeTV.setText(android.R.string.ok);
        negativeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        negativeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        negativeTV.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor());
        positiveLL.addView(negativeTV, negativeLLSParams);
        contentLL.addView(positiveLL, negativeLLParam);


        buttonLLMain.addView(spacerLL, spacerLLParams);
        buttonLLMain.addView(contentLL, contentLLParam);
        mainLL.addView(buttonLLMain, buttonLLMainParams);

        GradientDrawable gdDefault = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor(), CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor()});
        gdDefault.mutate();
        int radius = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
            context.getResources().getDisplayMetrics()));
        gdDefault.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        mainLL.setBackgroundDrawable(gdDefault);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mainLL);
        dialog.setCanceledOnTouchOutside(false);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CalldoradoApplication.getInstance(context).getClientConfig().setOptOutCheckboxChecked(b);
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        try {
            diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

            Logger.debug(TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
            if (diagonalInches >= 6.5) {
                // 6.5inch device or bigger
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // smaller device
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Convert from dp to pixels, always returning a non-negative value
     *
     * @param context : the context (Activity/Fragment/Service/etc)
     * @param dp      : the relative pixel size
     * @return the absolute pixel size
     */
    public static int dpToPxAbs(Context context, int dp) {
        // ceil is applied, then abs. Example: -3 dp at density 1.5 gives ceil(-4.5) = -4, then 4.
        return (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            context.getResources().getDisplayMetrics())));
    }

    /**
     * Sets the terms acceptance for upgrading users depending on whether they are organic or campaign users
     *
     * @param context : an android activity/fragment (if in doubt just use getApplicationContext)
     */
    public static void dismissOrStub(Context context) {
        // One-time upgrade step for installs that are not fresh, guarded by the
        // has_dau_upgrade_run preference. Organic users who hold READ_PHONE_STATE get the EULA
        // marked accepted plus the bypass flag, and other users go through acceptTerms. On fresh
        // installs, or once the flag is set, only non-organic users have their terms accepted
        // again.
        ClientConfig conf = CalldoradoApplication.getInstance(context.getApplicationContext()).getClientConfig();

        // Removes dots and parses the rest, e.g. "1.2.3" becomes 123. A version string with other
        // non-digit characters makes parseInt throw out of this method.
        int currentSdkVersion = Integer.parseInt(CalldoradoApplication.getSdkVersion().replaceAll("\\.", ""));
        Logger.debug(TAG, "currentCalldoradoVersion " + currentSdkVersion);
        Logger.debug(TAG, "conf.getPreviousVersion() " + conf.getPreviousVersion());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if ((!isAppFreshlyInstalled(context) && !prefs.getBoolean("has_dau_upgrade_run", false))) {
            Log.d(TAG, "setCampaignUsersAcceptance: ");
            // commit() writes synchronously, so the flag is on disk before the acceptance work
            // below and a crash part way through does not run the upgrade again.
            prefs.edit().putBoolean("has_dau_upgrade_run", true).commit();
            // Organic means the stored install referrer contains utm_medium=organic. Until a
            // referrer is stored, every user takes the campaign branch here.
            if (SdkUtils.isOrganicUser(context) && ActivityCompat
                .checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "setCampaignUsersAcceptance: is organic");
                ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
                config.setEulaAccepted(true);
                config.setEulaDeclined(false);
                // With bypass_eula_acceptance set, later acceptTerms calls force the EULA to
                // accepted, and isTermsAccepted no longer requires EULA acceptance.
                prefs.edit().putBoolean("bypass_eula_acceptance", true).commit();
            } else {
                Log.d(TAG, "setCampaignUsersAcceptance: is campaign");
                // Called with enableSettings false; settings are switched on separately below, and
                // only when the phone permission is granted.
                SdkUtils.acceptTerms(context, true, false, TAG);
                CalldoradoApplication.getInstance(context).getClientConfig().setAcceptedTerms("eula,privacy");
            }

            // All settings are enabled only with READ_PHONE_STATE granted, whichever branch ran
            // above.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
                SdkUtils.enableSettings(
                    context,
                    true,
                    true,
                    TAG
                );
            }
        } else if (!SdkUtils.isOrganicUser(context)) {
            // Runs on every call for non-organic users once the upgrade step is done or skipped,
            // so their terms are set to "eula,privacy" again each time.
            Log.d(TAG, "setCampaignUsersAcceptance: overwriting eula for new campaign users");
            SdkUtils.acceptTerms(context, true, false, TAG + " 2");
            CalldoradoApplication.getInstance(context).getClientConfig().setAcceptedTerms("eula,privacy");
        }
    }

    /**
     * Removes app data
     *
     * @param context
     */
    public static void clearAppData(Context context) {
        // Runs "pm clear" on the package found by the reflective lookup. Runtime.exec only starts
        // the process; it is neither waited for nor checked, so the success log is written as soon
        // as the process has started.
        try {
            try {
                Context applicationContext = context.getApplicationContext();
                // clearing app data
                String packageName;
                try {
                    byte b = (byte) (decodeKey & 3);
                    Class clazz = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                    b = (byte) encodedBytes[38];
                    byte b2 = (byte) encodedBytes[4];
                    packageName = (String) clazz.getMethod(decodeString(b, b2, (byte) (b2 & 3)), new Class[0]).invoke(applicationContext
                        , new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                String command = "pm clear " + packageName;
                Runtime.getRuntime().exec(command);
                Logger.error(TAG, "App data deleted");
            } catch (Exception e) {
                Logger.error(TAG, "Failed to delete app data, error: " + e);
            }
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * Builds on createOptinDialog. The positive button dismisses the dialog and opens the Google
     * Play services ads-privacy settings through an action intent, logging an error if no activity
     * handles it. The negative button dismisses the dialog if it is showing.
     */
    public static void showPersonalizedAdsDialog(final Activity activity) {

        createOptinDialog(
            activity,
            StringResources.getInstance(activity).personalizedAdsTitle,
            StringResources.getInstance(activity).personalizedAdsBody,
            StringResources.getInstance(activity).personalizedAdsButton,
            StringResources.getInstance(activity).cancel.toUpperCase(),
            new DialogListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    Logger.debug(TAG, "callback yes on personalized ads dialog  = disable");
                    dialog.dismiss();
                    try {
                        // An implicit action intent; on devices without a handler, startActivity
                        // throws and the catch logs the failure.
                        Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Logger.error(TAG, "Failed to take user to Device/Settings/Google/Ads");
                    }
                }

                @Override
                public void onNegative(Dialog dialog) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Logger.debug(TAG, "callback no on personalized ads dialog = 'Keep on'");
                }
            }
        ).show();
    }

    /**
     * Splits getCleanPhoneNo's "number;dialcode" into number and dial code. Example: "+45 1234
     * 5678" gives "12345678" and "45" when 45 is a known dial code. A result without ";" becomes
     * an empty area code followed by the number, and a null result gives null.
     */
    public static String[] getPhoneNumberParts(Context context, String phoneNo) {
        String fullNumber = getCleanPhoneNo(context, phoneNo);
        Logger.debug(TAG, "fullNumber = " + fullNumber);

        String areaCode = "";

        if (fullNumber != null && fullNumber.contains(";")) {
            // String.split drops a trailing empty part, so a result with an empty dial code such
            // as "12345678;" yields a one-element array.
            return fullNumber.split(";");
        } else if (fullNumber != null) {
            return new String[]{areaCode, fullNumber};
        }

        return null;
    }

    /**
     * Removes whitespace, then tries to split an international prefix off the number and returns
     * "rest;dialcode". Numbers starting with "+", "00" or "(" are matched against the known dial
     * codes; other numbers get the SIM country's dial code, or an empty code when the SIM country
     * is unknown. Null or empty input, and a "+", "00" or "(" number whose prefix matches no code,
     * return null.
     */
    public static String getCleanPhoneNo(final Context context, String rawPhone) {

        Logger.debug(TAG, "getCleanPhoneNo()    rawPhone = " + rawPhone);

        String phone = null;

        if (rawPhone != null && !rawPhone.isEmpty()) {
            if (rawPhone.charAt(0) == '+') {
                phone = "+" + rawPhone.substring(1).replaceAll("\\s+", "");
            } else {
                phone = rawPhone.replaceAll("\\s+", "");
            }
        }

        // The prefix map is filled here if no earlier call has done so; both branches below depend
        // on it.
        if (countryPrefixes == null) {
            CountryCodes countryCodesClass = new CountryCodes();
            countryPrefixes = countryCodesClass.getIsoToDialCode();
        }
        Logger.debug(TAG, "getCleanPhoneNo()    phone = " + phone);

        String countryZipCode = "";

        if (phone != null) {
            if (phone.length() > 1) {

                // substring(0, 2) is in range because the length was checked to be above 1.
                if (phone.charAt(0) == '+' || phone.substring(0, 2).equals("00") || phone.charAt(0) == '(') {

                    // No dial code in the list begins with another, so at most one prefix matches.
                    for (Map.Entry<String, Integer> e : countryPrefixes.entrySet()) {
                        String countryPrefix = e.getValue().toString();

                        // Example: "+4512345678" with code "45" has characters 1 and 2 equal to
                        // "45", and returns "12345678;45". The length check keeps substring(1, len
                        // + 1) in range.
                        if (phone.charAt(0) == '+' && phone.length() > countryPrefix.length()) {
                            if (phone.substring(1, countryPrefix.length() + 1).equals(countryPrefix)) {

                                countryZipCode = countryPrefix;

                                phone = phone.substring(countryZipCode.length() + 1);
                                return phone + ";" + countryZipCode;

                            }
                        } else if (phone.substring(0, 2).equals("00") && phone.length() > countryPrefix.length() + 1) {
                            if (phone.substring(2, countryPrefix.length() + 2).equals(countryPrefix)) {

                                countryZipCode = countryPrefix;

                                phone = phone.substring(countryZipCode.length() + 2);
                                return phone + ";" + countryZipCode;

                            }
                        } else if (phone.charAt(0) == '(' && phone.contains(")") && phone.length() > phone.indexOf(')')) {

                            // Example: "(+45)12345678" or "(0045)12345678": the text between "("
                            // and ")" loses a leading "+" or "00" and is compared with the code,
                            // giving "12345678;45".
                            if (phone.substring(1, phone.indexOf(')')).replaceFirst("^(\\+|00)", "").equals(countryPrefix)) {
                                countryZipCode = countryPrefix;

                                Logger.debug(TAG, "getCleanNo()   phone.substring(phone.indexOf(')') + 1) + \";\" + countryZipCode = " + phone.substring(phone.indexOf(')') + 1) + ";" + countryZipCode);
                                return phone.substring(phone.indexOf(')') + 1) + ";" + countryZipCode;

                            }


                        }
                    }
                } else {

                    Logger.debug(TAG, "getCleanPhoneNo()    phone3 = ");
                    // getSimCountry is evaluated twice. A NullPointerException while reading the
                    // dial code returns the cleaned number without ";", which getPhoneNumberParts
                    // turns into an empty area code plus the number.
                    if (getSimCountry(context) != null) {
                        try {
                            countryZipCode = getSimCountry(context).getDialCode();
                        } catch (NullPointerException e) {
                            Logger.debug(TAG, "getCleanNo()   phone = " + phone);
                            return phone;
                        }
                    }

                    Logger.debug(TAG, "getCleanNo()   phone + \";\" + countryZipCode = " + phone + ";" + countryZipCode);
                    // Local-format example: "12345678" with SIM dial code "45" gives
                    // "12345678;45", and with no SIM country it gives "12345678;".
                    return phone + ";" + countryZipCode;
                }
            } else {
                // A single-character number skips prefix matching and gets the SIM dial code in
                // the same way as the local-format branch.
                if (getSimCountry(context) != null) {
                    try {
                        countryZipCode = getSimCountry(context).getDialCode();
                    } catch (NullPointerException e) {
                        Logger.debug(TAG, "getCleanNo()   phone = " + phone);
                        return phone;
                    }
                }
                return phone + ";" + countryZipCode;
            }
        }

        return null;
    }

    /**
     * Builds a string byte by byte from encodedBytes. b3 sets the length, b sets the first byte's
     * value, and b2 sets where in the table reading starts. Each later byte is the previous value
     * plus a table entry minus 8, and the bytes become characters through the deprecated
     * String(byte[], int) constructor with high byte 0.
     */
    private static String decodeString(byte b, byte b2, byte b3) {
        // The length falls by 9 for each unit of b3: 0 gives 23 bytes and 1 gives 14.
        int length = 23 - b3 * 9;
        byte[] source = encodedBytes;
        int value = 103 - b * 6;
        int index = b2 + 4;
        byte[] result = new byte[length];
        int position = -1;
        int last = length - 1;
        if (source == null) {
            value = value + index - 8;
            position = -1;
        }

        while (true) {
            index++;
            position++;
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            // The running value carries over between bytes, so each character depends on all the
            // table entries read before it.
            value = value + source[index] - 8;
        }
    }

    static {
        // Runs when the class is initialized, before any of its static methods, so encodedBytes
        // and decodeKey are set before the reflective lookups read them.
        initEncodedBytes();
    }

    private static void initEncodedBytes() {
        // Read by decodeString and by the reflective lookups; changing any entry or the key
        // changes the strings they produce.
        encodedBytes = new byte[]{76, -43, -59, -123, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62,
            29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        decodeKey = 117;
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown with its real
        // type. The declared RuntimeException is never returned; it only lets callers write "throw
        // sneakyRethrow(th)".
        throw (T) thrown;
    }

    public static String getGreeting(Context context) {

        // Chooses a greeting from the device-local hour: morning before 12, day from 12 to 16,
        // evening from 17 to 23. Hungarian starts "day" at 10, Dutch extends it through 17,
        // Spanish gets a leading "¡", and every result ends in "!". Example: at 17:30 Dutch gives
        // goodDay and English gives goodEvening.
        String greeting = StringResources.getInstance(context).goodMorning;
        Calendar c = Calendar.getInstance();
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);

        //day greeting
        if (hourOfDay >= 12 && hourOfDay < 17) {
            greeting = StringResources.getInstance(context).goodDay;
        }//evening greeting
        else if (hourOfDay >= 17 && hourOfDay < 24) {
            greeting = StringResources.getInstance(context).goodEvening;

        }
        ClientConfig conf = CalldoradoApplication.getInstance(context).getClientConfig();
        String lang = "";
        // The configured language takes priority over the device locale. The checks below compare
        // lower-case language codes, the form Locale.getLanguage returns.
        if (conf.getLanguage() == null) {
            lang = Locale.getDefault().getLanguage();
        } else {
            lang = conf.getLanguage();
        }
        if (lang.equals("hu")) {
            if (hourOfDay >= 10 && hourOfDay < 17) {
                greeting = StringResources.getInstance(context).goodDay;
            }
        }

        if (lang.equals("nl")) {
            if (hourOfDay >= 12 && hourOfDay < 18) {
                greeting = StringResources.getInstance(context).goodDay;
            }
        }
        // Applied after the hour-based choice, so it prefixes whichever greeting was picked.
        if (lang.equals("es")) {
            //the language is spanish, add the inverted exclamation mark
            greeting = "¡" + greeting;
        }

        return greeting + "!";
    }

    public static String getSunriseSunsetText(Context context) {
        // Needs a last known location, and returns null without one. Today's sunrise and sunset at
        // that location, in the device time zone, replace the XX:XX and YY:YY placeholders,
        // formatted by the user's 12/24-hour setting. Any exception is printed and returns the
        // text built so far, which is null unless the replace chain finished.
        String text = null;

        try {
            Calendar now = Calendar.getInstance();

            // Null when the location helper has no fix yet; then the template is never read.
            Location location = CalldoradoApplication.getInstance(context).getLocationHelper().getLastLocation();
            if (location != null) {

                Calendar officialSunrise = SunriseSunsetCalculator.getSunrise(
                        location.getLatitude(),
                        location.getLongitude(),
                        now.getTimeZone(), now,
                        0.0
                );

                Calendar officialSunset = SunriseSunsetCalculator.getSunset(
                        location.getLatitude(),
                        location.getLongitude(),
                        now.getTimeZone(), now,
                        0.0
                );

                // DateFormat.getTimeFormat follows the system 12/24-hour setting, so the same
                // times may read "6:12 AM" or "06:12".
                text = StringResources.getInstance(context).sunriseSunset
                        .replace("XX:XX", DateFormat.getTimeFormat(context).format(officialSunrise.getTime()))
                        .replace("YY:YY", DateFormat.getTimeFormat(context).format(officialSunset.getTime()));
            }


            return text;

        } catch (Exception e) {
            e.printStackTrace();

            return text;
        }
    }

    /**
     * Example through calculateInSampleSize: a 600×400 image decodes with sample size 4 to
     * 150×100. src must be non-null, and the result is null if the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeSampledBitmap(byte[] src) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(src, 0, src.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(src, 0, src.length, options);
    }

    /**
     * Largest power of two that keeps both half-dimensions at or above 70 px. Trace for 600×400:
     * the halves are 300 and 200; 1 passes and becomes 2, 2 passes (150 and 100) and becomes 4, at
     * 4 the height is 50 < 70 so the loop stops at 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int reqHeight = 70;
        // Images with both sides at most 70 px skip the loop and decode at full size with sample
        // size 1.
        if (height > reqHeight || width > reqHeight) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes the logo bytes from XMLAttributes and scales them to size × size, which stretches a
     * logo that is not square.
     */
    public static Bitmap getScaledLogo(Context context, int size) {
        XMLAttributes xmlAttributes = XMLAttributes.getInstance(context);
        Bitmap scaledLogo = null;
        try {

            Bitmap logoDecodeBmp = BitmapFactory.decodeByteArray(xmlAttributes.getLogo(), 0, xmlAttributes.getLogo().length);
            if(logoDecodeBmp == null){
                Logger.debug(TAG,"xmlAttributes.getLogo() logoDecodeBmp is null!");
            }
            // A null decode is logged above, and then createScaledBitmap throws; the exception is
            // caught and null is returned. A null logo array also ends in the catch and returns
            // null.
            scaledLogo = Bitmap.createScaledBitmap(logoDecodeBmp, size, size, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledLogo;
    }

    /**
     * Will load a class if it exists, else null
     *
     * @param s : the fully qualified name of the class
     * @return the requested class, or null if it could not be loaded
     */
    public static Class loadClassOrNull(String s) {
        // The class is looked up twice when present. The first Class.forName in isClassPresent
        // loads and initializes it, and the second returns the already loaded class. A missing
        // class returns null.
        if (isClassPresent(s)) {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Checks whether the class exists in apk build or not
     *
     * @param className name of the class to be tested
     * @return boolean true if class exists, else false
     */
    public static boolean isClassPresent(String className) {
        // Only Exceptions are caught, so an Error such as a failing static initializer or a
        // linkage error reaches the caller.
        try {
            Logger.debug(TAG, "Testing for presence of class: " + className);
            Class.forName(className);
            return true;
        } catch (Exception ignored) {
            Logger.debug(TAG, "Failed to find local class: " + className);
        }
        return false;
    }

    public static void broadcastPermissionSettingsClick(Context context) {
        // Maps the last requested permission to a stats event for phone, contacts or coarse
        // location; other permissions send nothing. The stored permission must be non-null because
        // equals is called on it.
        String permission = CalldoradoApplication.getInstance(context).getClientConfig().getLastRequestedPermission();

        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            StatsReceiver.broadCastSettingsClickEvents(context, "permission_phone_click_go_to_app_settings");
        }
        if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            StatsReceiver.broadCastSettingsClickEvents(context, "permission_contacts_click_go_to_app_settings");
        }
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            StatsReceiver.broadCastSettingsClickEvents(context, "permission_location_click_go_to_app_settings");
        }
    }

    public static boolean isAppFreshlyInstalled(Context context) {
        // Fresh means the first install time equals the last update time, i.e. no update since
        // install. A NameNotFoundException also counts as fresh.
        try {
            long firstInstalled;

            long lastUpdated;
            try {
                String packageName;
                try {
                    byte b = (byte) (decodeKey & 3);
                    Class clazz = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                    b = (byte) encodedBytes[38];
                    byte b2 = (byte) encodedBytes[4];
                    packageName = (String) clazz.getMethod(decodeString(b, b2, (byte) (b2 & 3)), new Class[0]).invoke(context
                        , new Object[0]);
                } catch (Throwable th2) {
                    Throwable cause2 = th2.getCause();
                    if (cause2 != null) {
                        throw cause2;
                    }
                    throw th2;
                }
                // The two times come from two separate getPackageInfo calls, each preceded by its
                // own reflective package lookup.
                firstInstalled = context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
                PackageManager packageManager = context.getPackageManager();
                String packageName2;
                try {
                    byte b3 = (byte) (decodeKey & 3);
                    Class clazz2 = Class.forName(decodeString(b3, (byte) -b3, (byte) encodedBytes[38]));
                    byte b4 = (byte) encodedBytes[38];
                    byte b5 = (byte) encodedBytes[4];
                    packageName2 = (String) clazz2.getMethod(decodeString(b4, b5, (byte) (b5 & 3)), new Class[0]).invoke(context
                        , new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                lastUpdated = packageManager.getPackageInfo(packageName2, 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return true;
            }
            return firstInstalled == lastUpdated;
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * Called when the user has accepted or declined the EULA/Privacy policy.
     *
     * @param context        : the application context
     * @param isAccepted whether the terms were accepted
     */
    public static void acceptTerms(Context context, boolean isAccepted, boolean enableSettings, String from) {
        // Records the user's decision in ClientConfig. When bypass_eula_acceptance is set, the
        // EULA stays accepted whatever isAccepted says. Acceptance starts the SDK and its
        // schedules; declining sets the activation date either from the opt-in trigger days or to
        // the far future.
        Logger.debug(TAG, "acceptCalldorado accepted = " + isAccepted +
                ", updateSettings = " + enableSettings + ", from = " + from);

        ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The bypass flag comes from dismissOrStub's organic-user path.
        if (prefs.getBoolean("bypass_eula_acceptance", false)) {
            cfg.setEulaAccepted(true);
            cfg.setEulaDeclined(false);
        } else {
            cfg.setEulaAccepted(isAccepted);
            cfg.setEulaDeclined(!isAccepted);
        }

        if (enableSettings) {
            enableSettings(context, isAccepted, true, from);
        }

        // When opt-in is required, the opt-in flag follows isAccepted. A decline resets the
        // accepted terms to "default,", which containsAllCommaItems treats as holding none.
        if (CalldoradoApplication.getInstance(context).isOptInRequired()) {
            cfg.setOptInAccepted(isAccepted);
            if (!isAccepted) {
                cfg.setAcceptedTerms("default,");
            }
        }

        // On acceptance the activation date is set to the far future (setActivationDate with
        // null), third-party consent is updated with 1, and pending notifications are cleared.
        if (isAccepted) {
            SdkInitializer.initialize(context);
            SdkInitializer.startServices(context);
            setActivationDate(context, null);
            ThirdPartyLibraries.updateConsent(context, 1);
            SdkInitializer.scheduleJobs(context);
            SdkInitializer.scheduleStats(context);
            cfg.setPendingNotifications("");
        } else {
            // containsTrigger matches substrings, so any triggers entry containing "optin" takes
            // the day-based path.
            if(containsTrigger(cfg.getOptinTriggers(), "optin")) {
                setActivationDate(context, cfg.getOptinTriggers());
            } else {
                setActivationDate(context, null);
            }
        }
    }

    public static void setAcceptedTerms(Context context, String terms) {
        CalldoradoApplication.getInstance(context).getClientConfig().setAcceptedTerms(terms);
    }

    /**
     * Accepted means opt-in accepted and the user not opted out. When opt-in is required and the
     * bypass flag is not set, the EULA must also be accepted.
     */
    public static boolean isTermsAccepted(Context context) {
        ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
        Log.d(TAG, "isCalldoradoAccepted: getCfgIsOptInAccepted " + cfg.isOptInAccepted());
        Log.d(TAG, "isCalldoradoAccepted: getCfgUserOptOut " + cfg.isUserOptOut());

        boolean accepted;
        if (CalldoradoApplication.getInstance(context).isOptInRequired()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean("bypass_eula_acceptance", false)) {
                Log.d(TAG, "isCalldoradoAccepted: bypass_eula_acceptance true");
                accepted = cfg.isOptInAccepted() && !cfg.isUserOptOut();
            } else {
                Log.d(TAG, "isCalldoradoAccepted: bypass_eula_acceptance false");
                accepted = cfg.isOptInAccepted() && !cfg.isUserOptOut() && cfg.isEulaAccepted();
            }
        } else {
            accepted = cfg.isOptInAccepted() && !cfg.isUserOptOut();
        }
        return accepted;
    }

    /**
     * Accepting EULA enable all settings, otherwise we need to disable all
     *
     * @param isAccepted if eula is accepted
     */
    public static void enableSettings(Context context, boolean isAccepted, boolean updateUsage, String from) {
        // Sets all twelve Setting flags to isAccepted and raises the settings version by one. It
        // then shuts the SDK down on decline, or initializes it and starts services when
        // isTermsAccepted holds. With updateUsage, the change is reported to StatsTracker under
        // the caller's label.
        Logger.debug(TAG, "enableSettings from = " + from);
        ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
        cfg.setSettings(
                new Setting(
                        isAccepted,
                        isAccepted,
                        isAccepted,
                        isAccepted,
                        isAccepted,
                        isAccepted,
                        isAccepted,
                        isAccepted,
                        isAccepted,
                        isAccepted,
                        isAccepted,
                        isAccepted
                ), from);
        // Raised by one on every call, even when the stored values were already the same.
        cfg.setSettingsVersion(cfg.getSettingsVersion() + 1);
        if (!isAccepted) {
            CalldoradoApplication.getInstance(context);
            CalldoradoApplication.shutdown(context);
        } else {
            if (isTermsAccepted(context)) {
                SdkInitializer.initialize(context);
                SdkInitializer.startServices(context);
                setActivationDate(context, null);
            }
        }
        if (updateUsage) {
            StatsTracker.trackSettings(context, from);
        }
    }

    /**
     * Rebuilds the Setting with each of wic, noAnswer, missedCall and completedCall written to
     * both of its paired constructor slots, and copies the rest. The option slots that
     * updateSettings fills separately end up equal to the enabled values. The settings version is
     * not raised here.
     */
    public static void refreshSettings(Context context) {
        Setting currentSetting = CalldoradoApplication.getInstance(context).getClientConfig().getSettings();
        boolean isWic = currentSetting.isWic();
        boolean isNoAnswer = currentSetting.isNoAnswer();
        boolean isMissedCall = currentSetting.isMissedCall();
        boolean isCompletedCall = currentSetting.isCompletedCall();
        Setting newSetting = new Setting(
                currentSetting.isWic(),
                isWic,
                currentSetting.isNoAnswer(),
                isNoAnswer,
                currentSetting.isMissedCall(),
                isMissedCall,
                currentSetting.isCompletedCall(),
                isCompletedCall,
                currentSetting.isUnknownCaller(),
                currentSetting.isLocationEnabled(),
                currentSetting.isTutorialsEnabled(),
                currentSetting.isNotificationsEnabled());
        CalldoradoApplication.getInstance(context).getClientConfig().setSettings(newSetting, TAG);
    }

    /**
     * Only enable the needed settings depending on the current set of permissions
     */
    public static void updateSettings(Context context, String from) {
        // Derives settings from granted permissions. Without READ_PHONE_STATE, the call flags and
        // unknown caller are off, their option flags on and location on. With it, the call flags
        // and unknown caller are on, location follows ACCESS_COARSE_LOCATION, and the option flags
        // are on only if WRITE_CONTACTS is also granted.
        Logger.debug(TAG, "updateSettings from = " + from);
        ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
        boolean accessCoarseLocationEnabled;
        boolean wicOption;
        boolean noAnswer;
        boolean noAnswerOption;
        boolean missedCall;
        boolean missedCallOption;
        boolean completedCall;
        boolean completedCallOption;
        boolean unknownCaller;

        if (PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            accessCoarseLocationEnabled = PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!PermissionChecker.hasPermission(context, Manifest.permission.WRITE_CONTACTS)) {
                wicOption = false;
                noAnswer = true;
                noAnswerOption = false;
                missedCall = true;
                missedCallOption = false;
                completedCall = true;
                completedCallOption = false;
            } else {
                wicOption = true;
                noAnswer = true;
                noAnswerOption = true;
                missedCall = true;
                missedCallOption = true;
                completedCall = true;
                completedCallOption = true;
            }
            unknownCaller = true;
        } else {
            wicOption = true;
            noAnswer = false;
            noAnswerOption = true;
            missedCall = false;
            missedCallOption = true;
            completedCall = false;
            completedCallOption = true;
            unknownCaller = false;
            accessCoarseLocationEnabled = true;
        }

        // The first slot and the last two are true in every case; the others come from the
        // permission branches above.
        Setting setting = new Setting(
                true,
                wicOption,
                noAnswer,
                noAnswerOption,
                missedCall,
                missedCallOption,
                completedCall,
                completedCallOption,
                unknownCaller,
                accessCoarseLocationEnabled,
                true,
                true
        );

        cfg.setSettings(setting, TAG);

        cfg.setSettingsVersion(cfg.getSettingsVersion() + 1);
        Logger.debug(TAG, "Actual setting is: " + setting.toString());
        // The SDK is started only when terms are accepted and at least one setting is on. The
        // broadcast below runs either way.
        if (isTermsAccepted(context) && !setting.isAllDisabled()) {
            SdkInitializer.initialize(context);
            SdkInitializer.startServices(context);
            setActivationDate(context, null);
        }

        broadcastSettingsUpdate(context);
    }

    public static void broadcastSettingsUpdate(Context context) {
        // Sends UPDATE_SETTINGS_ACTION through LocalBroadcastManager, which delivers only to
        // receivers registered with it inside this process.
        try {
            ComponentName componentName = new ComponentName(context, SettingsActivity.class);
            Intent intent = new Intent("UPDATE_SETTINGS_ACTION");
            intent.setComponent(componentName);
            String packageName;
            try {
                byte b = (byte) (decodeKey & 3);
                Class clazz = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                b = (byte) encodedBytes[38];
                byte b2 = (byte) encodedBytes[4];
                packageName = (String) clazz.getMethod(decodeString(b, b2, (byte) (b2 & 3)), new Class[0]).invoke(context
                    , new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            intent.setPackage(packageName);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * Called with the stored install referrer string, which can be empty if none has been
     * received.
     */
    public interface ReferralListener {
        void onReferralResponse(String referral);
    }

    /**
     * Runs checkReferrer and reports isOrganicUser to the listener when a referral response
     * arrives; a null listener skips the check entirely. The callback can fire more than once when
     * both the advertising-ID task and the referrer connection answer.
     */
    public static void checkOrganicUser(Context context, final Calldorado.OrganicListener organicListener) {
        if (organicListener != null) {
            checkReferrer(context, new ReferralListener() {
                @Override
                public void onReferralResponse(String referrer) {
                    organicListener.isUserOrganic(isOrganicUser(context));
                }
            });
        }
    }

    /**
     * true only when a referrer is stored and contains utm_medium=organic; an empty referrer
     * counts as not organic.
     */
    public static boolean isOrganicUser(Context context) {
        ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
        Logger.debug(TAG, "isOrganicUser: " + cfg.getGooglePlayReferral());
        return !TextUtils.isEmpty(cfg.getGooglePlayReferral()) && cfg.getGooglePlayReferral().contains("utm_medium=organic");
    }

    /**
     * true when the stored referrer is empty or does not contain "gclid".
     */
    public static boolean isNotGoogleAdsUser(Context context) {
        ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
        return TextUtils.isEmpty(cfg.getGooglePlayReferral()) || !cfg.getGooglePlayReferral().contains("gclid");
    }

    /**
     * Compares bottomView's bottom edge on screen with the real display height. Example: top 1700
     * plus height 100 is 1800, below a 1920 px display, which gives true. A view at y 0 or above,
     * or a height of 0, gives false.
     */
    public static boolean isAppRunningFullScreen(Activity activity, View bottomView) {
        final int[] location = new int[2];
        bottomView.getLocationOnScreen(location);
        //actual display height
        final int height = getRealScreenHeight(activity);
        final int bottomViewHeight =  bottomView.getMeasuredHeight();
        Logger.debug(TAG, "height = " + height + ",      bottomViewHeight = " + bottomViewHeight);
        Logger.debug(TAG, "isAppRunningFullScreen()   ((location[1] + bottomViewHeight) < height)  " + ((location[1] + bottomViewHeight) < height) + ",     location[1] = " + location[1]);
        return ( height > 0 && location[1] > 0) && ((location[1] + bottomViewHeight) < height);
    }

    /**
     * Returns the gap in pixels between bottomView's bottom edge and the real display bottom.
     * Example: 1920 - 100 - 1700 = 120. The result is 0 when fullscreen is false or the height or
     * y position is not positive, and negative when the view extends past the display.
     */
    public static int getNavigationOverlayHeight(Activity activity, View bottomView, boolean fullscreen) {
        if (!fullscreen) return 0;
        final int[] location = new int[2];
        bottomView.getLocationOnScreen(location);
        final int height = getRealScreenHeight(activity); //this is actual display height.
        final int bottomViewHeight =  bottomView.getMeasuredHeight();
        int navigationHeight = (height - bottomViewHeight) - location[1];
        Logger.debug(TAG, "navigationOverlayHeight = " + navigationHeight);

        if(height > 0 && location[1] > 0) {
            return navigationHeight;
        }
        return 0;
    }

    /**
     * Checks whether permission is declared in the app's manifest (requestedPermissions), not
     * whether it has been granted. A NameNotFoundException gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            String[] requestedPermissions = null;
            try {
                String packageName;
                try {
                    byte b = (byte) (decodeKey & 3);
                    Class clazz = Class.forName(decodeString(b, (byte) -b, (byte) encodedBytes[38]));
                    byte b2 = (byte) encodedBytes[38];
                    byte b3 = (byte) encodedBytes[4];
                    packageName = (String) clazz.getMethod(decodeString(b2, b3, (byte) (b3 & 3)), new Class[0]).invoke(context
                        , new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                if (packageInfo != null) {
                    requestedPermissions = packageInfo.requestedPermissions;
                }
                for (String requestedPermission : requestedPermissions) {
                    if (requestedPermission.equals(permission)) {
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return false;
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * Splits the input on ";" and returns true when an entry contains both "triggers" and
     * targetTrigger as substrings. Example: "triggers=optin,call;days=3" with "optin" gives true,
     * and so would "triggers=optin_later". Null input throws inside the try and gives false.
     */
    public static boolean containsTrigger(String json, String targetTrigger) {
        try {
            String[] values = json.split(";");
            for (String entry : values) {
                if (entry.contains("triggers")) {
                    if (entry.contains(targetTrigger)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the first entry containing "days", splits the text after the first "=" on commas and
     * adds the absolute values. Example: "days=3,-7" gives 3 and 7. A malformed number stops
     * parsing, and the values added so far are returned.
     */
    public static ArrayList<Integer> parseDays(String json) {
        ArrayList<Integer> days = new ArrayList<>();

        try {
            String[] values = json.split(";");
            for (String entry : values) {
                if (entry.contains("days")) {
                    // Index 1 is the text between the first and second "="; an entry without "="
                    // throws here and leaves the list empty.
                    String day = entry.split("=")[1]; //day
                    String[] parts = day.split(",");
                    for (String value : parts) {
                        days.add(Math.abs(Integer.parseInt(value)));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Same parsing as parseDays for the first entry containing "hours": "hours=9,-18" gives 9 and
     * 18, and a bad value returns the partial list.
     */
    public static ArrayList<Integer> parseHours(String json) {
        ArrayList<Integer> timers = new ArrayList<>();

        try {
            String[] values = json.split(";");
            for (String entry : values) {
                if (entry.contains("hours")) {
                    String hours = entry.split("=")[1]; //hours
                    String[] parts = hours.split(",");

                    for (String hour : parts) {
                        timers.add(Math.abs(Integer.parseInt(hour)));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timers;
    }

    /**
     * Stores the error text that getInvestigationValue reads back under the same key; apply()
     * writes to disk later.
     */
    public static void setWaterfallError(Context context, String error) {
        SharedPreferences shared = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("INVESTIGATION_KEY_WATERFALL_ERROR", error).apply();
    }

    /**
     * If the provided country code is different from the dial code of the sim-card country it
     * will return a translated string of countryName, if not it will return null
     *
     * @param context     the context
     * @param countryName the name of the country to translate to local format
     * @return a translated string of countryName if it is different from the current country location, else null
     */
    public static String getTranslatedCountryName(Context context, String countryName) {
        // countryName is treated as an ISO country code. It is compared with the SIM country's
        // dial code and then passed to Locale as a country, whose name in the default locale is
        // returned; e.g. "DE" in an English locale gives "Germany". Null or empty input, or a
        // value equal to that dial code, returns null.
        String countryString = null;
        Country simCountry = SdkUtils.getSimCountry(context);

        if(countryName != null && !countryName.isEmpty() && (simCountry == null || !countryName.equals(
            simCountry.getDialCode()))) {
            countryString = new Locale("", countryName).getDisplayCountry();
            Logger.debug(TAG, "Translated countryName: " + countryString);
        }

        return countryString;
    }

    /**
     * Records the current time under the action key on every call and reports a duplicate when the
     * previous call for that action was at most 200 ms earlier. Example: calls at 1000 and 1150
     * make the second a duplicate; 1000 and 1300 do not. A first call reads 0 and is not a
     * duplicate.
     */
    public static boolean isBroadcastDuplicate(Context context, String action) {
        boolean isBroadcastDuplicate = false;
        SharedPreferences shared = context.getSharedPreferences("calldorado.conf", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long diff = 0;
        long savedTime = shared.getLong(action, 0);
        diff = now - savedTime;
        if (diff <= 200) {
            Logger.debug(TAG, "isBroadcastDuplicate: yes");
            isBroadcastDuplicate = true;
        } else {
            Logger.debug(TAG, "isBroadcastDuplicate: no");
        }
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong(action, now);
        // commit() blocks until the timestamp is written, so the next check for this action reads
        // it from disk after a restart as well.
        editor.commit();
        return isBroadcastDuplicate;
    }

    /**
     * Sets the activation date; without triggers it is set to the latest possible date,
     * otherwise it is moved forward by the first configured number of days
     */
    public static void setActivationDate(Context context, String triggers) {
        // Example: triggers "days=3" set the activation date to now plus three calendar days. With
        // triggers but no parsable days nothing is stored, and the log shows the current time.
        ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();

        Calendar cal = Calendar.getInstance();

        if (triggers == null) {
            // Long.MAX_VALUE pushes the date as far ahead as Calendar allows, and the calendar's
            // resulting millis are stored.
            cal.setTimeInMillis(Long.MAX_VALUE);
            cfg.setActivationDate(cal.getTimeInMillis());
        } else {

            int days = 0;
            // parseDays runs twice, once for the size check and once to read the first value; only
            // the first listed day count is used.
            if (parseDays(triggers).size() > 0) {
                days = parseDays(triggers).get(0);
                cal.add(Calendar.DATE, days);
                cfg.setActivationDate(cal.getTimeInMillis());
            }
        }

        Logger.debug(TAG, "setActivationDate = " + cal.getTime().toString());
    }

    /**
     * true only on API 23 or later, when the app cannot draw overlays yet declares
     * SYSTEM_ALERT_WINDOW in its manifest.
     */
    public static boolean needsOverlayPermission(Context context) {
        // The OVERLAY permission doesn't exist before 6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (!PermissionChecker.canDrawOverlays(context)) {


            if (hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {

                return true;
            }
        }
        return false;
    }

    /**
     * true when the config enables overlay requests and the overlay permission has not been
     * granted yet.
     */
    public static boolean shouldRequestOverlayPermission(Context context) {
        return CalldoradoApplication.getInstance(context).getClientConfig().isOverlayRequestEnabled() && !PermissionChecker.canDrawOverlays(context);
    }

    /**
     * true when the config enables the overlay service and the app is already allowed to draw
     * overlays.
     */
    public static boolean shouldRunOverlayService(Context context) {
        return CalldoradoApplication.getInstance(context).getClientConfig().isOverlayServiceEnabled() && PermissionChecker.canDrawOverlays(context);
    }

    /**
     * Marks a network task as pending, then registers a default-network callback once per process
     * on API 26 or later. Whenever capabilities change on a Wi-Fi network, the callback reports
     * the change to stats and, if a task is pending, starts the service and clears the flag.
     */
    public static void setupNetworkCallback(Context context) {
        CalldoradoApplication.getInstance(context).getClientConfig().setPendingNetworkTask(true);
        // The pending flag is set on every call even when the callback already exists, so the next
        // Wi-Fi change runs the task through the callback registered earlier.
        if (!CalldoradoApplication.getInstance(context).isDefaultNetworkCallbackSet()) {
            if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && connectivityManager != null) {
                    // The registration flag is kept by the application instance, so the callback
                    // is not registered twice within the same process.
                    CalldoradoApplication.getInstance(context).setDefaultNetworkCallbackSet();
                    connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            super.onCapabilitiesChanged(network, networkCapabilities);
                            // onCapabilitiesChanged can fire several times for one network. The
                            // stats report goes out each time, while the service start is limited
                            // by the pending flag.
                            if (networkCapabilities != null) {
                                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    StatsCommunicationService.reportNetworkChange(context, "Wifi");


                                    if (CalldoradoApplication.getInstance(context).getClientConfig().hasPendingNetworkTask()) {
                                        ServiceStarter.start(context, TAG);
                                        CalldoradoApplication.getInstance(context).getClientConfig().setPendingNetworkTask(false);
                                    }
                                }
                            }
                        }

                    });
                } else {
                    Logger.debug(TAG, "API version not supported");
                }
            } else {
                Logger.debug(TAG, "Context null");
            }
        }
        Logger.debug(TAG, "isDefaultNetworkCallbackSet = " + CalldoradoApplication.getInstance(context).isDefaultNetworkCallbackSet());
    }

    /**
     * Will actively check the Google Play services referral. Used only for organic calculation
     *
     * @param context
     */
    public static synchronized void checkReferrer(final Context context, final ReferralListener referralListener) {
        // Holds referrerLock and the class monitor. With no stored referrer, it records the
        // request time and starts both the advertising-ID task and the referrer connection; the
        // referrer connection receives the listener, and the advertising task receives it only
        // when no advertising ID is stored yet. With a referrer stored, the listener is answered
        // at once if an advertising ID is known, otherwise after the advertising task finishes.
        referrerLock.lock();
        final ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
        Logger.debug(TAG, "checkReferrer sent: " + cfg.isReferralSent() +
                ", referral: " + cfg.getGooglePlayReferral() +
                ", Advertisement ID: " + cfg.getAdvertisingId());
        if (TextUtils.isEmpty(cfg.getGooglePlayReferral())) {
            cfg.setReferrerRequestTime(System.currentTimeMillis());
            if (TextUtils.isEmpty(cfg.getAdvertisingId())) {
                fetchAdvertisingId(context, referralListener);
            } else {
                fetchAdvertisingId(context, null);
            }
            fetchInstallReferrer(context, referralListener);
        } else if (referralListener != null) {
            if (TextUtils.isEmpty(cfg.getAdvertisingId())) {
                fetchAdvertisingId(context, referralListener);
            } else {
                referralListener.onReferralResponse(cfg.getGooglePlayReferral());
                fetchAdvertisingId(context, null);
            }

        }
        // Both fetches run asynchronously, so the lock covers only starting them and not their
        // callbacks.
        referrerLock.unlock();

    }

    /**
     * Runs AdvertisingIdTask. Its callback stores the advertising ID and sets advertising enabled
     * to the opposite of limit-ad-tracking. The listener is answered only when a referrer is
     * already stored; otherwise it waits for the referrer callback.
     */
    private static void fetchAdvertisingId(final Context context, final ReferralListener listener) {
        Logger.debug(TAG, "executeAdvertisementTask()");
        final ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
        AdvertisingIdTask task = new AdvertisingIdTask(context, TAG, (AdvertisingIdClient.Info advertisingIdInfo) -> {
            if (advertisingIdInfo != null) {
                cfg.setAdvertisingId(advertisingIdInfo.getId());
                // Limit-ad-tracking on means advertising is stored as disabled.
                cfg.setAdvertisingEnabled(!advertisingIdInfo.isLimitAdTrackingEnabled());
                Logger.info(TAG, "getAdvertisingID = " + cfg.getAdvertisingId());
                Logger.info(TAG, "getAdvertisingON = " + cfg.isAdvertisingEnabled());
            } else {
                Logger.info(TAG, "AdvertisingIdClient.Info = null");
            }
            Logger.debug(TAG, "cfg.getGooglePlayReferral() = " + cfg.getGooglePlayReferral());

            if (listener != null && !TextUtils.isEmpty(cfg.getGooglePlayReferral())) {
                listener.onReferralResponse(cfg.getGooglePlayReferral());
            }
        });

        task.execute();
    }

    /**
     * Opens a Play install-referrer connection. On OK it stores the referrer, records the delay
     * since checkReferrer's request, and sends a user_organic stat, or user_campaign when the
     * referrer contains gclid. Whatever the response, the connection is closed and the listener is
     * answered only if an advertising ID is already known; a disconnect answers any non-null
     * listener.
     */
    private static synchronized void fetchInstallReferrer(Context context, ReferralListener referralListener) {
        InstallReferrerClient referrerClient;

        referrerClient = InstallReferrerClient.newBuilder(context).build();
        Logger.debug(TAG, "getInstallReferrer: Lets try to get the referral " + referrerClient);

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            Logger.debug(TAG, "InstallReferrer service connected");

                            // getInstallReferrer can throw RemoteException if the service fails;
                            // it is printed and the code continues to endConnection.
                            String payload = referrerClient.getInstallReferrer().getInstallReferrer();
                            CalldoradoApplication.getInstance(context).getClientConfig().setGooglePlayReferral(payload);
                            isEmulator();

                            // Example: a request time of 10000 and a response at 10850 store a
                            // delay of 850 ms.
                            long diff = System.currentTimeMillis()- CalldoradoApplication.getInstance(context).getClientConfig().getReferrerRequestTime();
                            CalldoradoApplication.getInstance(context).getClientConfig().setReferrerDelay(diff);

                            if(SdkUtils.isOrganicUser(context)){
                                StatsReceiver.broadcastStats(context,"user_organic",null);
                            }else if (!SdkUtils.isNotGoogleAdsUser(context)){
                                StatsReceiver.broadcastStats(context,"user_campaign",null);
                            }

                            Logger.debug(TAG, "ReferrerTrack value = " + payload);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        Logger.warn(TAG, "Unable to connect to the referrer service");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Logger.warn(TAG, "InstallReferrer not supported");
                        // API not available on the current Play Store app
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        // General errors caused by incorrect usage
                        Logger.warn(TAG, "InstallReferrer - General errors caused by incorrect usage");
                        break;
                    default:
                        Logger.warn(TAG, "responseCode not found for InstallReferrer service");
                }
                // The connection is closed for every response code, including errors, before the
                // listener is considered.
                referrerClient.endConnection();

                ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
                Logger.debug(TAG, "cfg.getAdvertisingID() = " + cfg.getAdvertisingId());

                if (referralListener != null && !TextUtils.isEmpty(cfg.getAdvertisingId())) {
                    referralListener.onReferralResponse(
                        CalldoradoApplication.getInstance(context).getClientConfig().getGooglePlayReferral()
                    );
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                if (referralListener != null) {
                    referralListener.onReferralResponse(
                        CalldoradoApplication.getInstance(context).getClientConfig().getGooglePlayReferral()
                    );
                }
            }
        });

    }

    /**
     * Below API 26 nothing happens. Calling it again with an existing id is allowed and updates
     * the channel's name and description.
     */
    public static void createNotificationChannel(Context context, String name, String description, String channelId) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }



    /**
     * Variant of createOptinDialog that shows itself. It uses 16 dp padding on all sides and no
     * negative margin on the button row, a transparent negative button with #979797 text and
     * weight 2, and a #5e99a0 positive button with white text and weight 0.9. The 400-character
     * body cap and the 6.5-inch width rule are the same.
     */
    public static void showStyledDialog(final Activity activity, String header, String body, String positive, String negative, final DialogListener defaultActions) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout mainLL = new LinearLayout(activity);
        LinearLayout.LayoutParams LLParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mainLL.setOrientation(LinearLayout.VERTICAL);
        mainLL.setLayoutParams(LLParam);
        int leftPadding = 16;
        int topPadding = 16;
        int rightAndBottomPadding = 16;
        mainLL.setBackgroundColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor());
        mainLL.setPadding(
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftPadding, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topPadding, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightAndBottomPadding, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightAndBottomPadding, activity.getResources().getDisplayMetrics())))
        );

        if (header != null && !header.isEmpty()) {
            TextView titleView = new TextView(activity);
            int titleTextSize = 18;
            titleView.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTitleColor());
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
            titleView.setText(header);
            mainLL.addView(titleView);
        }
        if (body != null && !body.isEmpty()) {
            LinearLayout.LayoutParams mainLLSp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Same rule as in createOptinDialog: bodies over 400 characters get half the display
            // height, and the shared screenHeight field is overwritten.
            if (body.length() > 400) {
                mainLLSp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (screenHeight = activity.getResources().getDisplayMetrics().heightPixels) / 2);
            }
            ScrollView scrollerView = new ScrollView(activity);
            LinearLayout.LayoutParams scrollerparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            scrollerView.setFillViewport(true);
            scrollerView.setLayoutParams(scrollerparams);
            scrollerView.setPadding(
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, activity.getResources().getDisplayMetrics()))),
                    0
            );

            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            TextView bodyView = new TextView(activity);
            int bodyTextSize = 16;
            bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyTextSize);
            bodyView.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());
            bodyView.setText(body);
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            bodyParams.bottomMargin =
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics())));
            bodyView.setLayoutParams(bodyParams);
            ll.addView(bodyView);
            scrollerView.addView(ll);
            mainLL.addView(scrollerView, mainLLSp);
        }
        LinearLayout buttonLLMain = new LinearLayout(activity);
        buttonLLMain.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLLMainParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Unlike the other dialog builders, the button row has no negative right margin, so the
        // buttons stay inside the dialog's padding.
        buttonLLMainParams.setMargins(
                0,
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics()))),
                0,
                0
        );
        LinearLayout spacerLL = new LinearLayout(activity);
        spacerLL.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams spacerLLParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                10
        );
        LinearLayout contentLL = new LinearLayout(activity);
        contentLL.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams contentLLParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0
        );
        if (negative != null && !negative.isEmpty()) {
            LinearLayout negativeLL = new LinearLayout(activity);
            // Inside the wrap-content button group, weights 2 and 0.9 share any extra width in
            // that ratio; with no extra width they have no effect.
            LinearLayout.LayoutParams negativeLLParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2
            );
            negativeLL.setBackgroundColor(Color.TRANSPARENT);
            negativeLL.setClickable(true);
            negativeLL.setPadding(
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics())))
            );
            negativeLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (defaultActions != null) {
                        defaultActions.onNegative(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams negativeLLSParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            negativeLLSParams.gravity = Gravity.CENTER;
            TextView negativeTV = new TextView(activity);
            negativeTV.setText(negative);
            negativeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            negativeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            negativeTV.setTextColor(Color.parseColor("#979797"));
            negativeLL.addView(negativeTV, negativeLLSParams);
            contentLL.addView(negativeLL, negativeLLParam);
        }
        if (positive != null && !positive.isEmpty()) {
            LinearLayout positiveLL = new LinearLayout(activity);
            LinearLayout.LayoutParams positiveLLParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f
            );
            positiveLL.setBackgroundColor(Color.parseColor("#5e99a0"));
            positiveLL.setClickable(true);
            positiveLL.setPadding(
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics())))
            );
            positiveLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (defaultActions != null) {
                        defaultActions.onPositive(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams positiveLLSParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            positiveLLSParams.gravity = Gravity.CENTER;
            TextView positiveTV = new TextView(activity);
            positiveTV.setText(positive);
            positiveTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            positiveTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            positiveTV.setTextColor(Color.WHITE);
            positiveLL.addView(positiveTV, positiveLLSParams);
            contentLL.addView(positiveLL, positiveLLParam);
        }
        buttonLLMain.addView(spacerLL, spacerLLParams);
        buttonLLMain.addView(contentLL, contentLLParam);
        mainLL.addView(buttonLLMain, buttonLLMainParams);


        GradientDrawable gdDefault = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor(), CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor()});
        gdDefault.mutate();
        int radius = (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics())));
        gdDefault.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        mainLL.setBackgroundDrawable(gdDefault);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mainLL);
        dialog.setCanceledOnTouchOutside(false);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        try {
            diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

            Logger.debug(TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
            if (diagonalInches >= 6.5) {
                // 6.5inch device or bigger
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // smaller device
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown here, so the caller gets no Dialog reference back; it closes through its buttons
        // or the back button.
        dialog.show();
    }
}
