package com.splunk.mint;

import android.content.Context;

/**
 * Plain stand-in for the crash-report service: starts no session and sends nothing.
 */
public class Mint {

    /**
     * Does nothing here, unlike Splunk MINT, which starts crash reporting.
     */
    public static void initAndStartSession(Context context, String apiKey) {
    }
}
