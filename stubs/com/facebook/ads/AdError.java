// Stand-in for the Facebook Audience Network's load error.
package com.facebook.ads;

public class AdError {
    static final AdError NO_FILL = new AdError(1, "No fill");

    private final int code;
    private final String message;

    /**
     * NO_FILL carries code 1 here, unlike the SDK's 1001.
     */
    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
