package messenger.free.video.call.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Process-wide preferences, set up once by the Application. */
public class SharedPrefs {
    private static SharedPreferences prefs;
    private static boolean firstTime;

    /** The run that first installs the preferences counts as the first time for its whole life. */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as the first time.
        firstTime = prefs.getBoolean("first_time", true);
        if (firstTime) {
            prefs.edit().putBoolean("first_time", false).apply();
        }
    }

    /**
     * Stays true for the rest of the process once set; a second init in the same process reads the
     * flag already cleared and reports false.
     */
    public static boolean isFirstTime() {
        return firstTime;
    }
}
