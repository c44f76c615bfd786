// Stand-in for the StartApp ad SDK, which can't be had here: it only lets MainActivity run and
// shows no ad.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String accountId, String appId, boolean returnAds) {
    }
}
