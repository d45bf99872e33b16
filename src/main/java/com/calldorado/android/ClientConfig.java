/*
 * Wraps the "calldorado" shared preferences as typed getters and setters, each bound to one fixed
 * key with a default for when the key is absent. The constructor runs the whitelabel migration
 * before opening the file, so any configuration it moves there is in place for the first read.
 * Every write goes through the private put overloads, which call apply. Settings are stored as
 * Setting's text form and read back through Setting.fromString.
 */
package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.Setting;
import com.calldorado.util.WhitelabelPrefsMigrator;

/**
 * The SDK's configuration, kept in the "calldorado" shared preferences (the file that
 * WhitelabelPrefsMigrator moves older configurations to). Values without a setter here come from
 * the server sync, which writes the same keys.
 */
public class ClientConfig {
    public static final String PREFS_NAME = "calldorado";

    private final SharedPreferences prefs;

    public ClientConfig(Context context) {
        // Must run before getSharedPreferences below, so values migrated into this file are there
        // when it is opened.
        WhitelabelPrefsMigrator.renameWhitelabelPrefs(context);
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String str(String key, String def) { return prefs.getString(key, def); }

    private boolean bool(String key, boolean def) { return prefs.getBoolean(key, def); }

    /**
     * apply updates the in-memory map at once, so a getter called right after sees the new value,
     * but the disk write happens later and its failure is not reported; the boolean and long
     * overloads work the same way.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }

    private void put(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    private void put(String key, long value) { prefs.edit().putLong(key, value).apply(); }

    // Update opt-in
    public String getUpdateOptinTimestamps() { return str("updateOptinTimestamps", ""); }

    public void setUpdateOptinTimestamps(String timestamps) { put("updateOptinTimestamps", timestamps); }

    public String getUpdateOptinDays() { return str("updateOptinDays", ""); }

    /**
     * Unlike most string getters here, the default is null, so a caller can tell an audience that
     * was never set from an empty one.
     */
    public String getUpdateOptinAudience() { return str("updateOptinAudience", null); }

    public String getUpdateOptinTypes() { return str("updateOptinTypes", ""); }

    public boolean isUpdateOptinEnabled() { return bool("updateOptinEnabled", false); }

    public boolean isUpdateOptinSuppressed() { return bool("updateOptinSuppressed", false); }

    // Terms
    public boolean isEulaAccepted() { return bool("eulaAccepted", false); }

    public void setEulaAccepted(boolean accepted) { put("eulaAccepted", accepted); }

    public void setEulaDeclined(boolean declined) { put("eulaDeclined", declined); }

    public void setAcceptedTerms(String terms) { put("acceptedTerms", terms); }

    /** Users who are not asked for an opt-in count as opted in. */
    public boolean isOptInAccepted() { return bool("optInAccepted", true); }

    public void setOptInAccepted(boolean accepted) { put("optInAccepted", accepted); }

    public boolean isUserOptOut() { return bool("userOptOut", false); }

    public String getOptinTriggers() { return str("optinTriggers", ""); }

    public void setActivationDate(long date) { put("activationDate", date); }

    public void setPendingNotifications(String notifications) { put("pendingNotifications", notifications); }

    public String getPreviousVersion() { return str("previousVersion", ""); }

    // Settings
    public Setting getSettings() {
        // A missing key gives null, and fromString also returns null for stored text with the
        // wrong number of pairs.
        Setting setting = Setting.fromString(str("settings", null));
        // The fallback has all twelve flags false, so isAllDisabled is true for a user with no
        // readable settings.
        return setting != null ? setting
                : new Setting(false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public void setSettings(Setting setting, String from) {
        Logger.debug("ClientConfig", "setSettings from " + from + ": " + setting);
        // Stored in toString form, for example "wic=true,wicOption=false,...", which getSettings
        // parses back; from appears only in the log line.
        put("settings", setting.toString());
    }

    /**
     * 0 when no version has been written; the setter below uses its own editor because put has no
     * int overload.
     */
    public int getSettingsVersion() { return prefs.getInt("settingsVersion", 0); }

    public void setSettingsVersion(int version) { prefs.edit().putInt("settingsVersion", version).apply(); }

    // Opt-out dialog
    public boolean isOptOutCheckboxEnabled() { return bool("optOutCheckboxEnabled", false); }

    public void setOptOutCheckboxChecked(boolean checked) { put("optOutCheckboxChecked", checked); }

    // Misc
    public boolean isFirebaseEventsEnabled() { return bool("firebaseEventsEnabled", false); }

    public String getLanguage() { return str("language", null); }

    public String getLastRequestedPermission() { return str("lastRequestedPermission", null); }

    public boolean isOverlayRequestEnabled() { return bool("overlayRequestEnabled", false); }

    public boolean isOverlayServiceEnabled() { return bool("overlayServiceEnabled", false); }

    public void setPendingNetworkTask(boolean pending) { put("pendingNetworkTask", pending); }

    public boolean hasPendingNetworkTask() { return bool("pendingNetworkTask", false); }

    // Referral and advertising id
    public String getGooglePlayReferral() { return str("googlePlayReferral", ""); }

    public void setGooglePlayReferral(String referral) { put("googlePlayReferral", referral); }

    public boolean isReferralSent() { return bool("referralSent", false); }

    public String getAdvertisingId() { return str("advertisingId", ""); }

    public void setAdvertisingId(String id) { put("advertisingId", id); }

    public boolean isAdvertisingEnabled() { return bool("advertisingEnabled", false); }

    public void setAdvertisingEnabled(boolean enabled) { put("advertisingEnabled", enabled); }

    /**
     * 0L when no request time has been stored yet.
     */
    public long getReferrerRequestTime() { return prefs.getLong("referrerRequestTime", 0L); }

    public void setReferrerRequestTime(long time) { put("referrerRequestTime", time); }

    public void setReferrerDelay(long delay) { put("referrerDelay", delay); }
}
