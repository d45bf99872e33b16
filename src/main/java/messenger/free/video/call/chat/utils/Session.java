/*
 * Stores the signed-in user's profile, login flags, location and server settings as typed values
 * in one private SharedPreferences file, with each accessor mapped to one fixed key. Missing
 * strings read as empty and missing booleans as false, so callers cannot tell unset from
 * stored-empty; profile_id reads null instead, and gems reads 0. Writes use apply, so they reach
 * memory at once and disk in the background. clear() keeps only the keys listed in DEVICE_KEYS.
 */
package messenger.free.video.call.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/** The signed-in user and the app settings, kept in SharedPreferences; one key per value. */
public class Session {
    private static final String PREFS = "session";
    private final SharedPreferences prefs;

    public Session(Context context) {
        // Session objects created anywhere read and write the same file, since
        // getSharedPreferences returns one shared instance per name.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String str(String key) {
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        // apply() writes asynchronously, so a value read right after is already visible in this
        // process but may not be on disk if the process dies at once.
        prefs.edit().putString(key, value).apply();
    }

    private boolean bool(String key) {
        return prefs.getBoolean(key, false);
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** What belongs to the device, not the user: push token, consent answer, the splash's location, the referral link. */
    private static final List<String> DEVICE_KEYS = Arrays.asList("firebase_token", "cl_dorado_status", "local_city",
            "local_country", "local_country_code", "lat", "lon", "is_referred", "referred_code");

    /** Signing out forgets the user; what belongs to the device stays. */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        // Builds one editor over the current keys and removes every key not in DEVICE_KEYS; a
        // single apply commits all removals together.
        for (String key : prefs.getAll().keySet()) {
            // For example, token, id and gems are removed, while firebase_token and lat stay.
            if (!DEVICE_KEYS.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    // login state
    public boolean getIsLoggedIn() { return bool("is_logged_in"); }
    /**
     * is_logged_in is not a device key, so after clear() it reads false again.
     */
    public void setIsLoggedIn(boolean value) { put("is_logged_in", value); }
    public boolean getisSocialLogin() { return bool("is_social_login"); }
    public void setSocialLogin(boolean value) { put("is_social_login", value); }
    public void setMobileLogin(boolean value) { put("is_mobile_login", value); }
    public boolean getIsCompleted() { return bool("is_completed"); }
    public void setIsCompleted(boolean value) { put("is_completed", value); }
    public boolean getClDoradoStatus() { return bool("cl_dorado_status"); }
    /**
     * cl_dorado_status survives clear(), unlike the other flags in this group.
     */
    public void setClDoradoStatus(boolean value) { put("cl_dorado_status", value); }
    public String getloginid() { return str("login_id"); }
    public String getpassword() { return str("password"); }
    public String gettoken() { return str("token"); }
    public void settoken(String value) { put("token", value); }
    public String get_firebase_token() { return str("firebase_token"); }
    /**
     * Written by the push service whenever a new token arrives; it is kept across sign-out because
     * it is a device key.
     */
    public void set_firebase_token(String value) { put("firebase_token", value); }

    // profile
    public String getid() { return str("id"); }
    public void setid(String value) { put("id", value); }
    public String getname() { return str("name"); }
    public void setname(String value) { put("name", value); }
    public String getusername() { return str("username"); }
    public void setusername(String value) { put("username", value); }
    public String getemail() { return str("email"); }
    public void setemail(String value) { put("email", value); }
    public String getMobile() { return str("mobile"); }
    public void setMobile(String value) { put("mobile", value); }
    public String getgender() { return str("gender"); }
    public void setgender(String value) { put("gender", value); }
    public String getdob() { return str("dob"); }
    public void setdob(String value) { put("dob", value); }
    public String getcountry() { return str("country"); }
    public void setcountry(String value) { put("country", value); }
    public String getprofileimage() { return str("profile_image"); }
    public void setprofileimage(String value) { put("profile_image", value); }
    /**
     * Unlike the other strings, profile_id reads null when unset, so callers must check for null.
     */
    public String getprofileId() { return prefs.getString("profile_id", null); }
    public void setprofileId(String value) { put("profile_id", value); }
    /**
     * Stored as an int, unlike the coin settings, which are strings; a missing value reads 0.
     */
    public int getgems() { return prefs.getInt("gems", 0); }
    public void setgems(int value) { prefs.edit().putInt("gems", value).apply(); }
    public String getLove() { return str("love"); }
    public void setLove(String value) { put("love", value); }
    public boolean getIsInfluencer() { return bool("is_influencer"); }
    public void setIsInfluencer(boolean value) { put("is_influencer", value); }
    /**
     * The calling rate is stored as text; turning it into a number is left to the caller.
     */
    public String getCallingRate() { return str("calling_rate"); }
    public void setCallingRate(String value) { put("calling_rate", value); }
    public void settotalEarnings(String value) { put("total_earnings", value); }
    public void setreferralcode(String value) { put("referral_code", value); }
    public void setpref_country(String value) { put("pref_country", value); }
    public void setpref_gender(String value) { put("pref_gender", value); }
    /**
     * friend_list is one string value; any structure inside it is left to the caller.
     */
    public String get_friendlist() { return str("friend_list"); }
    public void set_friendlist(String value) { put("friend_list", value); }
    public String get_insta_token() { return str("insta_token"); }
    public void set_insta_token(String value) { put("insta_token", value); }
    public void setReactedToLastIncomingCall(boolean value) { put("reacted_to_last_incoming_call", value); }

    // referral (deep link)
    public void set_isReferred(boolean value) { put("is_referred", value); }
    /**
     * is_referred and referred_code are device keys, so they survive sign-out.
     */
    public String getreferredCode() { return str("referred_code"); }
    public void set_referredCode(String value) { put("referred_code", value); }

    // location
    public String get_localCity() { return str("local_city"); }
    /**
     * City, country, country code and coordinates are device keys and stay after clear(); lat and
     * lon are kept as strings, so the caller parses them.
     */
    public void set_localCity(String value) { put("local_city", value); }
    public String get_localCountry() { return str("local_country"); }
    public void set_localCountry(String value) { put("local_country", value); }
    public String get_localCountryCode() { return str("local_country_code"); }
    public void set_localCountryCode(String value) { put("local_country_code", value); }
    public String getlat() { return str("lat"); }
    public void set_lat(String value) { put("lat", value); }
    public String getlon() { return str("lon"); }
    public void set_lon(String value) { put("lon", value); }

    // app settings (api/config)
    public void set_CoinsForSignup(String value) { put("coins_for_signup", value); }
    public void set_CoinsForReferral(String value) { put("coins_for_referral", value); }
    /**
     * Coin amounts are stored as the strings received; each getter returns empty when the setting
     * was never saved.
     */
    public String getCoinsForRegionalFilter() { return str("coins_for_regional_filter"); }
    public void set_CoinsForRegionalFilter(String value) { put("coins_for_regional_filter", value); }
    public String getCoinsForGenderFilter() { return str("coins_for_gender_filter"); }
    public void set_CoinsForGenderFilter(String value) { put("coins_for_gender_filter", value); }
    public String getCoinsForSendingMessageToUnknownUser() { return str("coins_for_message_to_unknown_user"); }
    public void set_CoinsForSendingMessageToUnknownUser(String value) { put("coins_for_message_to_unknown_user", value); }
    public void set_InviteTextShare(String value) { put("invite_text_share", value); }
    public void set_InviteText1(String value) { put("invite_text_1", value); }
    public void set_InviteText2(String value) { put("invite_text_2", value); }
    public void set_InviteText3(String value) { put("invite_text_3", value); }
    public String get_LoveSendAnimation() { return str("love_send_animation"); }
    /**
     * Animation values are kept as opaque strings; the caller decides how to load them.
     */
    public void set_LoveSendAnimation(String value) { put("love_send_animation", value); }
    public String get_LoveReceiveAnimation() { return str("love_receive_animation"); }
    public void set_LoveReceiveAnimation(String value) { put("love_receive_animation", value); }
}
