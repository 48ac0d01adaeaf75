/*
 * STAND-IN for the Marlin DRM SDK (com.quasaza.wasabi), which can't be had here: a plain
 * stand-in with the members the app calls. It grants no licence: checkLicense, the licence
 * server token and protected streams always refuse. Content without DRM does not come here.
 */
package com.quasaza.wasabi;

public class ErrorCodeException extends Exception {
    /** The SDK's error code for "no licence" (refused). */
    public static final int NO_LICENSE = -100003;

    private final int errorCode;

    public ErrorCodeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Explanation getExplanation() {
        return new Explanation(getMessage());
    }

    public static final class Explanation {
        private final String text;

        Explanation(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public String getRecommendationText() {
            return "RECOMMEND_CONTACT_SUPPORT";
        }
    }

    static ErrorCodeException refused(String what) {
        return new ErrorCodeException(NO_LICENSE, what + ": licence refused (DRM stand-in)");
    }
}
