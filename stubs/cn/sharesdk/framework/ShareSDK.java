/*
 * Stand-in for the ShareSDK library (not served by any registry): only the member this app calls.
 * Sharing itself is done by the app's ShareHelper through Android's share sheet, so there is
 * nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * initSDK does nothing here, unlike ShareSDK's setup.
 */
public final class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
