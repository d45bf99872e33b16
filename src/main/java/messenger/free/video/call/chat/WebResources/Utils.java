package messenger.free.video.call.chat.WebResources;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import messenger.free.video.call.chat.NEW.LoginActivity;
import messenger.free.video.call.chat.utils.DatabaseHelper;
import messenger.free.video.call.chat.utils.Session;

public class Utils {

    public enum TYPE {
        LoginEmail, LoginPhone, LoginSocial, DefaultSettings, UsernameCheck, UserProfile, UserProfileUpdate,
        UserProfilePicUpdate, UploadImage, GetUserProfile, GetInstaUserId, GetInstaImages, GetCallingRate,
        SetCallingRate, GetFriendList, GetFriendRequestList, RequestStatus, AddFriend, GetBlockedUserList,
        UnblockUser, ChangePassword, GetHistory, DeleteHistory, ReportUser, CheckGems, CheckCallGems, CallStart,
        CallPickUp, CreateMatch, RemoveMatch, UpdateCall, UpdateCallDuration, PerMinuteBilling, GetGift, SendGift,
        RedeemGift, SendLove, GetGemsOffers, BuyCoins, EarnCoins, GemsHistory, PurchaseHistory
    }

    private static ProgressDialog loading;

    public static void showLoading(Context context, String message, boolean cancelable) {
        hideLoading();
        loading = new ProgressDialog(context);
        loading.setMessage(message);
        loading.setCancelable(cancelable);
        loading.setCanceledOnTouchOutside(cancelable);
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null) {
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception ignored) {
                // the window it belonged to is already gone
            }
            loading = null;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortTimeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Darkens the whole window behind a popup; amount 0..1. */
    public static void applyDim(ViewGroup root, float amount) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, root.getWidth(), root.getHeight());
        dim.setAlpha((int) (255 * amount));
        ViewGroupOverlay overlay = root.getOverlay();
        overlay.add(dim);
    }

    public static void clearDim(ViewGroup root) {
        root.getOverlay().clear();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static boolean isCheckPassword(String password, String confirmPassword) {
        return password.equals(confirmPassword);
    }

    public static int getAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int thisMonth = today.get(Calendar.MONTH) + 1;
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /** Server time (UTC, ISO-8601 as "yyyy-MM-dd'T'HH:mm:ss[.SSS]'Z'" or "yyyy-MM-dd HH:mm:ss") as local "yyyy-MM-dd HH:mm:ss". */
    public static String convertServerDateToUserTimeZone(String serverDate) throws ParseException {
        String value = serverDate.replace('T', ' ').replace("Z", "");
        int dot = value.indexOf('.');
        if (dot > 0) {
            value = value.substring(0, dot);
        }
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = server.parse(value);
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        local.setTimeZone(TimeZone.getDefault());
        return local.format(date);
    }

    /** "HH:mm:ss" to "hh:mm AM/PM". */
    public static String convert24to12hours(String time) throws ParseException {
        Date date = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(time);
        return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
    }

    /** Ends the session, drops the coins history cache (GemsHistoryActivity) and opens the login screen as a new task. */
    public static void signOut(Context context) {
        hideLoading();
        new Session(context).clear();
        new DatabaseHelper(context).clear();
        context.deleteFile("data_cache.json");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
