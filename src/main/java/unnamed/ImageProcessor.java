package unnamed;

import android.graphics.Bitmap;

/** A change ImageLoader2 applies to a loaded picture before it is shown. */
public interface ImageProcessor {
    Bitmap process(Bitmap source);
}
