/*
 * Loads list and grid thumbnails through shared singletons. loadBitmap tags the view with the path
 * and shows the placeholder at once. A two-thread pool then runs decode, and the main-thread
 * handler applies the result only if the view's tag and drawable still match. decode is the step
 * that subclasses override.
 */
package com.dradavia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnail loader of the local list and grid: shows the placeholder, decodes a downscaled image
 * off the main thread, and sets it only if the view still shows that path's placeholder (rows are
 * recycled).
 */
public class ImagePreview {

    public static final ImagePreview INSTANCE = new ImagePreview();
    static final int THUMB_SIZE = 128;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private Bitmap placeholder;

    public void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    public void loadBitmap(String path, ImageView view) {
        view.setTag(path);
        view.setImageBitmap(placeholder);
        // The drawable captured here lets the later check see whether the row was given another
        // image in the meantime, even when the tag is unchanged.
        Drawable shown = view.getDrawable();
        EXECUTOR.execute(() -> {
            Bitmap bitmap = decode(path);
            if (bitmap != null) {
                MAIN.post(() -> {
                    if (path.equals(view.getTag()) && view.getDrawable() == shown) {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while both halved sides stay at least THUMB_SIZE. For 1024x768,
        // steps 2 (512/384) and 4 (256/192) pass, then 128/96 fails, so the size stays 4. For
        // 300x200, 200/2=100 already fails, so the size stays 1.
        while (options.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
                && options.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
