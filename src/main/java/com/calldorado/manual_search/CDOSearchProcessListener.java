package com.calldorado.manual_search;

/**
 * Told when a manual search can't be made; errorCode names the reason.
 */
public interface CDOSearchProcessListener {
    /**
     * Called in place of a result; errorCode is a string to compare with equals.
     */
    void onSearchFailed(String errorCode);
}
