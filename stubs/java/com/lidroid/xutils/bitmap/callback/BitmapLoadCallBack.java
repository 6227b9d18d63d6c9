// Stand-in for xUtils' BitmapLoadCallBack: the app only declares a field of this type.
package com.lidroid.xutils.bitmap.callback;

import android.view.View;

public abstract class BitmapLoadCallBack<T extends View> {
}
