package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;

/**
 * Decoding, scaling, encoding and saving pictures for uploads and previews.
 */
public class BitmapUtil {

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes path at a power-of-two reduction that still covers width x height. */
    public static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes path so that its longer side is at most maxSize pixels. */
    public static Bitmap decodeScaledBitmap(String path, float maxSize) {
        Bitmap bitmap = decodeSampled(path, (int) maxSize, (int) maxSize);
        if (bitmap == null) {
            return null;
        }
        return scaleBitmap(bitmap, maxSize, maxSize);
    }

    /** Scales bitmap down to fit in width x height, keeping its proportions. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The bitmap as Base64 JPEG text, the form ApiClient.uploadImage sends. */
    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Saves bitmap as the index-th compressed copy and returns its path. */
    public static String saveCompressed(Bitmap bitmap, int index) {
        return FileUtil.saveBitmap(bitmap, "yanke/compressed", "image" + index + ".jpg");
    }

    /** The whole content of scrollView, also the part scrolled out of sight. */
    public static Bitmap captureScrollView(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), Math.max(1, height), Bitmap.Config.RGB_565);
        scrollView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
