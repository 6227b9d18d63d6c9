// Stand-in for xUtils' DbUtils (called members only): the app only holds one as a field.
package com.lidroid.xutils;

import android.content.Context;

public class DbUtils {

    private DbUtils() {
    }

    public static DbUtils create(Context context) {
        return new DbUtils();
    }
}
