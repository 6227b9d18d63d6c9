package unnamed;

import android.content.Context;

import com.elroro.ophthalmology.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

/** Hands out the app's shared BitmapUtils. */
public class BitmapUtilsFactory {
	public static BitmapUtils create(Context context) {
		return BitmapHelp.getBitmapUtils(context);
	}
}
