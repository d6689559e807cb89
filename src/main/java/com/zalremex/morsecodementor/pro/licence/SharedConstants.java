/*
 * Holds the log tag and display name shared across the app.
 */
package com.zalremex.morsecodementor.pro.licence;

public class SharedConstants {
    public static final String TAG = "MorseMentorProLicence";

    public static final String APP_NAME = "Morse Mentor Pro Licence";
}
