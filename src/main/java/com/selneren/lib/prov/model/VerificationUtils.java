/*
 * Turns a numeric verification failure code into a readable message.
 */
package com.selneren.lib.prov.model;

public class VerificationUtils {

    /**
     * Indexed directly by error code; slot 0 is an empty placeholder that the lookup never
     * returns.
     */
    private static String[] VERIFICATION_FAILURE_ERROR_CODE_MESSAGES = new String[]{
            "",
            "Access Point not found. Please verify the SSID",
            "Failed to Connect",
            "Authentication failed. Please verify the password"
    };

    private VerificationUtils(){

    }

    /**
     * Codes 1 to 3 return their message. Zero, negative codes and any code at or past the array
     * length, such as 4, give "Unknown error".
     */
    public static String getVerificationFailureMessageForErrorCode(int errorCode){

        if(errorCode > 0 && errorCode < VERIFICATION_FAILURE_ERROR_CODE_MESSAGES.length) {
            return VERIFICATION_FAILURE_ERROR_CODE_MESSAGES[errorCode];
        }
        return "Unknown error";
    }

}
