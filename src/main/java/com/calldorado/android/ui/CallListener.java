package com.calldorado.android.ui;

/**
 * Told when no call or dialer could be started.
 */
public interface CallListener {
    /**
     * Carries no reason; implementations decide what to tell the user.
     */
    void onCallFailed();
}
