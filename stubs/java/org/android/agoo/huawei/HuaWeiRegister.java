// Stand-in for the Huawei push channel registrar (called members only): there is no vendor push
// service here, so nothing is registered.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
