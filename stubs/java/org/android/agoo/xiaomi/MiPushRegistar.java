// Stand-in for the Xiaomi push channel registrar (called members only): there is no vendor push
// service here, so nothing is registered.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
