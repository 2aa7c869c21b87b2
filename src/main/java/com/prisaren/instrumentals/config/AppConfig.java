/*
 * Fixed values shared by the app: the download sub-folder and the mail address for feedback.
 */
package com.prisaren.instrumentals.config;

public class AppConfig {
    /** Sub-folder of the public Music folder that downloads go to. */
    public static final String downloadFolder = "/Instrumentals";
    /** Address that the feedback screen's mail goes to. */
    public static final String feedbackEmail = "feedback@example.com";
}
