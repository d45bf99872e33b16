package com.calldorado.util;

import android.text.TextUtils;

/**
 * A country: ISO code, display name and dial code.
 */
public class Country {
    private final String code;
    private final String name;
    private final String dialCode;

    public Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    /**
     * getDialCode returns null for countries built this way.
     */
    public Country(String code, String name) {
        this(code, name, null);
    }

    public String getCode() { return code; }

    public String getName() { return name; }

    public String getDialCode() { return dialCode; }

    /** A country needs both a code and a name. */
    public boolean isValid() {
        // isEmpty treats null and "" alike; the dial code plays no part, so it may be missing.
        return !TextUtils.isEmpty(code) && !TextUtils.isEmpty(name);
    }
}
