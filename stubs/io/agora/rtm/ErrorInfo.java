// Stand-in for Agora RTM's error (codes in RtmStatusCode).
package io.agora.rtm;

public class ErrorInfo {
    private final int errorCode;
    /**
     * Unlike the SDK's ErrorInfo, there is no getErrorDescription getter.
     */
    private final String errorDescription;

    public ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + errorCode + ", " + errorDescription + "}";
    }
}
