package com.ixrorio.hsp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * Decodes the file of a file:// URI, scaled down by a power of two until it fits maxWidth x
     * maxHeight; null when it is no image.
     */
    public static Bitmap loadBitmapFromLocalUri(String uri, int maxWidth, int maxHeight) {
        String path = Uri.parse(uri).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For 4000x3000 into 1000x1000: 2 gives 2000x1500 and 4 gives 1000x750, so 4. A file that
        // is no image leaves both sizes at -1, so the size stays 1 and the second decode returns
        // null.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Already a power of two, which the decoder otherwise rounds down to.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The clockwise rotation that an EXIF orientation asks for.
     */
    public static float exifOrientationToDegrees(int exifOrientation) {
        // The mirrored orientations (flip, transpose, transverse) and undefined give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // Filtering smooths the rotated pixels; 90 and 270 swap width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
