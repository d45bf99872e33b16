/*
 * Loads every cdo_* text the SDK shows into public final fields and hands out one shared instance.
 * The texts cover the re-opt-in, opt-out, personalized-ads, greeting and update-opt-in screens.
 * getInstance builds the instance on its first call, from the application context when there is
 * one, and every later call returns that same object whatever context it is given. The texts are
 * read only once, so they stay in the language that was active at that first call.
 */
package core;

import android.content.Context;

import com.calldorado.android.R;

/**
 * The SDK's texts, from the cdo_* string resources.
 */
public class StringResources {
    /**
     * Set on the first getInstance call and never cleared. Only the synchronized getInstance reads
     * or writes it.
     */
    private static StringResources instance;

    public final String reoptinHeader, reoptinDesc, reoptinDescAccepted, reoptinDesc2, reoptinDesc2Accepted,
            reoptinButton, reoptinButtonAccepted;
    public final String optOutTitle, optOutBody, optOutCheckbox, cancel;
    public final String personalizedAdsTitle, personalizedAdsBody, personalizedAdsButton;
    public final String goodMorning, goodDay, goodEvening, sunriseSunset;
    public final String updateOptinAcceptText, updateOptinAcceptButton, updateOptinLater, updateOptinNeverAskAgain,
            updateOptinSubTitle, updateOptinSubTitleHighlight, updateOptinBody, updateOptinBodyLink;

    /**
     * Each string is read once with Context.getString. Every field is final, so no value changes
     * after construction.
     */
    private StringResources(Context c) {
        reoptinHeader = c.getString(R.string.cdo_reoptin_header);
        reoptinDesc = c.getString(R.string.cdo_reoptin_desc);
        reoptinDescAccepted = c.getString(R.string.cdo_reoptin_desc_accepted);
        reoptinDesc2 = c.getString(R.string.cdo_reoptin_desc2);
        reoptinDesc2Accepted = c.getString(R.string.cdo_reoptin_desc2_accepted);
        reoptinButton = c.getString(R.string.cdo_reoptin_button);
        reoptinButtonAccepted = c.getString(R.string.cdo_reoptin_button_accepted);
        optOutTitle = c.getString(R.string.cdo_opt_out_title);
        optOutBody = c.getString(R.string.cdo_opt_out_body);
        optOutCheckbox = c.getString(R.string.cdo_opt_out_checkbox);
        cancel = c.getString(R.string.cdo_cancel);
        personalizedAdsTitle = c.getString(R.string.cdo_personalized_ads_title);
        personalizedAdsBody = c.getString(R.string.cdo_personalized_ads_body);
        personalizedAdsButton = c.getString(R.string.cdo_personalized_ads_button);
        goodMorning = c.getString(R.string.cdo_good_morning);
        goodDay = c.getString(R.string.cdo_good_day);
        goodEvening = c.getString(R.string.cdo_good_evening);
        sunriseSunset = c.getString(R.string.cdo_sunrise_sunset);
        updateOptinAcceptText = c.getString(R.string.cdo_update_optin_accept_text);
        updateOptinAcceptButton = c.getString(R.string.cdo_update_optin_accept_button);
        updateOptinLater = c.getString(R.string.cdo_update_optin_later);
        updateOptinNeverAskAgain = c.getString(R.string.cdo_update_optin_never_ask_again);
        updateOptinSubTitle = c.getString(R.string.cdo_update_optin_sub_title);
        updateOptinSubTitleHighlight = c.getString(R.string.cdo_update_optin_sub_title_highlight);
        updateOptinBody = c.getString(R.string.cdo_update_optin_body);
        updateOptinBodyLink = c.getString(R.string.cdo_update_optin_body_link);
    }

    /**
     * Synchronized on the class so two threads making the first call at once cannot build two
     * instances. The context passed on any later call is ignored.
     */
    public static synchronized StringResources getInstance(Context context) {
        if (instance == null) {
            // Falls back to the given context only when getApplicationContext returns null.
            instance = new StringResources(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
