// Stand-in for the Umeng update SDK (called members only): there is no update service, so a
// check never finds a new version.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
