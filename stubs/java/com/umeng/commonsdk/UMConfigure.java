// Stand-in for the Umeng common SDK (called members only): there is no Umeng service to set up.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
