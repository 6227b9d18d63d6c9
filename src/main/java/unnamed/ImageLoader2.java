/*
 * Builds one image request and hands it, in into, to the ImageLoader singleton, which must already
 * be initialised. When a thumbnail fraction is set, the same url is loaded twice. One is a cached
 * display request, and the other is a smaller loadImage request whose bitmap is shown only if the
 * full one has not completed yet. Both paths pass the bitmap through the processors before it
 * reaches the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a picture into a view with the universal image loader:
 * with(context).load(url).thumbnail(f).placeholder(res).transform(processors).into(view).
 * A path without a scheme is taken relative to ApiConfig.IMAGE_BASE_URL.
 */
public class ImageLoader2 {
    private String url;
    private float thumbnail;
    private int placeholder;
    private ImageProcessor[] processors = new ImageProcessor[0];

    /**
     * Each call returns a new builder, so settings never carry over from one request to the next.
     */
    public static ImageLoader2 with(Context context) {
        return new ImageLoader2();
    }

    public ImageLoader2 load(String url) {
        // A value holding "://" is kept as is, and any other non-null value is appended to
        // ApiConfig.IMAGE_BASE_URL, e.g. "a/b.jpg" becomes IMAGE_BASE_URL + "a/b.jpg". A null url
        // stays null.
        this.url = url != null && !url.contains("://") ? ApiConfig.IMAGE_BASE_URL + url : url;
        return this;
    }

    /** First shows the picture decoded at sizeMultiplier of the view's size, until the full one is ready. */
    public ImageLoader2 thumbnail(float sizeMultiplier) {
        this.thumbnail = sizeMultiplier;
        return this;
    }

    public ImageLoader2 placeholder(int resId) {
        this.placeholder = resId;
        return this;
    }

    public ImageLoader2 transform(ImageProcessor[] processors) {
        // Replaces the array rather than adding to it, and it must not be null because process
        // iterates over it.
        this.processors = processors;
        return this;
    }

    public void into(final ImageView view) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        // The full request's bitmap reaches the view only through this displayer,
                        // so the processors are applied before it is shown.
                        imageAware.setImageBitmap(process(bitmap));
                    }
                }).build();
        // A one-element array, so both anonymous listeners share one mutable flag. It turns true
        // once the full request completes, and from then on a late thumbnail is ignored.
        final boolean[] done = new boolean[1];
        ImageLoader.getInstance().displayImage(url, view, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                done[0] = true;
            }
        });
        // Skipped for fractions outside the open range 0 to 1 and for a null url. E.g. a 300x200
        // view with 0.25 asks for 75x50.
        if (thumbnail > 0 && thumbnail < 1 && url != null) {
            // Before layout the view can measure 0. Then the screen width stands in, and the
            // height falls back to that width, giving a square request.
            int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
            int height = view.getHeight() > 0 ? view.getHeight() : width;
            // Math.max keeps each side at least 1 pixel, however small the fraction.
            ImageSize size = new ImageSize(Math.max(1, (int) (width * thumbnail)), Math.max(1, (int) (height * thumbnail)));
            ImageLoader.getInstance().loadImage(url, size, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    // The two requests race, and without this check a thumbnail arriving late
                    // would replace the full image.
                    if (!done[0]) {
                        view.setImageBitmap(process(loadedImage));
                    }
                }
            });
        }
    }

    private Bitmap process(Bitmap bitmap) {
        // Runs in array order, each processor getting the previous one's output. An empty array
        // returns the bitmap unchanged.
        for (ImageProcessor processor : processors) {
            bitmap = processor.process(bitmap);
        }
        return bitmap;
    }
}
