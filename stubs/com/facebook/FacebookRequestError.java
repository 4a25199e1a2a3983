// Stand-in for the Facebook SDK's request error (Facebook's servers are not rebuilt).
package com.facebook;

/**
 * Unlike the SDK's class, only the error code has a getter.
 */
public class FacebookRequestError {
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{" + errorCode + ", " + errorType + ", " + errorMessage + "}";
    }
}
