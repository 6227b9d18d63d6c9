/*
 * Returns a copy of a bitmap with rounded corners by painting the source, through a clamped
 * shader, into a rounded rectangle inset by the margin; radius and margin are converted from dp to
 * px once, in the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.elroro.ophthalmology.utils.ScreenUtil;

/** Rounds the picture's corners; radius and margin are in dp. */
public class RoundedCornerDisplayer implements ImageProcessor {
    public enum CornerType { ALL }

    private final float radius;
    private final float margin;

    public RoundedCornerDisplayer(Context context, int radius, int margin, CornerType cornerType) {
        this.radius = ScreenUtil.dip2px(context, radius);
        this.margin = ScreenUtil.dip2px(context, margin);
    }

    @Override
    public Bitmap process(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Pixels outside the rounded rectangle stay transparent, so a margin of 4 px on a 100 by
        // 100 picture leaves a clear 4 px border.
        new Canvas(result).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin,
                source.getHeight() - margin), radius, radius, paint);
        return result;
    }
}
