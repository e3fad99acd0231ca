/*
 * Scales a source bitmap by the larger of its width and height ratios so that it covers the target
 * box, then draws it onto a pooled bitmap of the target size, leaving the overflow outside.
 * Horizontally the image is always centred, while getTop picks the vertical position from
 * cropType. updateDiskCacheKey, equals and hashCode all build on the same four settings, so Glide
 * treats transformations with equal settings as the same for caching.
 */
package ie.dalmetix.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that scales an image to cover width x height and crops it. The crop keeps
 * the top, the centre or the bottom of the image, or (CUSTOM) starts offset pixels down the scaled
 * image.
 */
public class CropTransformation extends BitmapTransformation {

    private static final String ID = "ie.dalmetix.view.CropTransformation";

    public enum CropType {
        TOP,
        CENTER,
        BOTTOM,
        CUSTOM
    }

    private final int width;
    private final int height;
    private final int offset;
    private final CropType cropType;

    public CropTransformation(int width, int height, int offset, CropType cropType) {
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.cropType = cropType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A width or height of zero or less falls back to the size Glide requested.
        int targetWidth = width > 0 ? width : outWidth;
        int targetHeight = height > 0 ? height : outHeight;

        // A source that reports no config is drawn into ARGB_8888.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = pool.get(targetWidth, targetHeight, config);
        bitmap.setHasAlpha(true);

        // Example: a 100x400 source into 100x100 gives scale max(1, 0.25) = 1, so it stays 100x400
        // with left 0.
        float scale = Math.max((float) targetWidth / toTransform.getWidth(), (float) targetHeight / toTransform.getHeight());
        float scaledWidth = scale * toTransform.getWidth();
        float scaledHeight = scale * toTransform.getHeight();
        float left = (targetWidth - scaledWidth) / 2;
        float top = getTop(targetHeight, scaledHeight);

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(toTransform, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.setBitmap(null);

        return bitmap;
    }

    private float getTop(int targetHeight, float scaledHeight) {
        switch (cropType) {
            case TOP:
                return 0;
            case BOTTOM:
                return targetHeight - scaledHeight;
            // For the 100x400 example, CENTER gives top -150 and BOTTOM -300. CUSTOM with offset
            // 50 gives -50, while offset 500 is capped at -300.
            case CUSTOM:
                // The offset cannot move the crop past the bottom of the image.
                return -Math.min(offset, Math.max(0, scaledHeight - targetHeight));
            case CENTER:
            default:
                return (targetHeight - scaledHeight) / 2;
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Every setting goes into the key, so crops that differ in any of them are cached apart.
        messageDigest.update((ID + width + height + offset + cropType).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CropTransformation)) return false;
        CropTransformation other = (CropTransformation) o;
        return other.width == width && other.height == height && other.offset == offset && other.cropType == cropType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + width * 100000 + height * 1000 + offset * 10 + cropType.ordinal();
    }
}
