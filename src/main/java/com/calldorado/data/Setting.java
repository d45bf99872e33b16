/*
 * Holds twelve flags in one array indexed in constructor order, with NAMES giving the key for each
 * index. Getters read fixed indices, and the option flags at indices 1, 3, 5 and 7 have no getter.
 * toString and fromString turn an instance into text and back.
 */
package com.calldorado.data;

/**
 * The user's call-screen settings. toString gives "name=value" pairs joined by commas, in
 * constructor order, which fromString reads back.
 */
public class Setting {
    /**
     * The order must match the constructor and the getter indices; reordering it would make stored
     * strings read into the wrong flags.
     */
    private static final String[] NAMES = {"wic", "wicOption", "noAnswer", "noAnswerOption", "missedCall",
            "missedCallOption", "completedCall", "completedCallOption", "unknownCaller", "locationEnabled",
            "tutorialsEnabled", "notificationsEnabled"};

    private final boolean[] values;

    public Setting(boolean wic, boolean wicOption, boolean noAnswer, boolean noAnswerOption, boolean missedCall,
                   boolean missedCallOption, boolean completedCall, boolean completedCallOption,
                   boolean unknownCaller, boolean locationEnabled, boolean tutorialsEnabled,
                   boolean notificationsEnabled) {
        values = new boolean[]{wic, wicOption, noAnswer, noAnswerOption, missedCall, missedCallOption, completedCall,
                completedCallOption, unknownCaller, locationEnabled, tutorialsEnabled, notificationsEnabled};
    }

    private Setting(boolean[] values) {
        this.values = values;
    }

    /** Reads the toString form; null when the text is missing or malformed. */
    public static Setting fromString(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        // Only the count is checked: twelve comma-separated parts parse even if the names differ
        // or come in another order.
        if (parts.length != NAMES.length) {
            return null;
        }
        boolean[] parsed = new boolean[NAMES.length];
        for (int i = 0; i < parts.length; i++) {
            // The value is whatever follows the first '='; a part without '=' is read whole
            // because indexOf returns -1. parseBoolean is true only for "true" in any case, so
            // "wic=yes" reads as false.
            parsed[i] = Boolean.parseBoolean(parts[i].substring(parts[i].indexOf('=') + 1));
        }
        return new Setting(parsed);
    }

    /** True when no call screen is enabled. */
    public boolean isAllDisabled() {
        // Only the five screen flags count; the option, location, tutorial and notification flags
        // do not.
        return !isWic() && !isNoAnswer() && !isMissedCall() && !isCompletedCall() && !isUnknownCaller();
    }

    public boolean isWic() { return values[0]; }

    public boolean isNoAnswer() { return values[2]; }

    public boolean isMissedCall() { return values[4]; }

    public boolean isCompletedCall() { return values[6]; }

    public boolean isUnknownCaller() { return values[8]; }

    public boolean isLocationEnabled() { return values[9]; }

    public boolean isTutorialsEnabled() { return values[10]; }

    public boolean isNotificationsEnabled() { return values[11]; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < NAMES.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(NAMES[i]).append('=').append(values[i]);
        }
        return sb.toString();
    }
}
