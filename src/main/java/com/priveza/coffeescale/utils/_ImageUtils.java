/*
 * Decodes images into smaller RGB_565 bitmaps, looks up the file path behind a content Uri, checks
 * that a path names a file, and rotates bitmaps. The resource overload of Shrink decodes twice: a
 * bounds-only pass fills the image size, calcSize turns that size into a sample size, and the
 * second pass decodes the pixels. The path overload skips the measuring pass and always decodes at
 * a fixed sample size.
 */
package com.priveza.coffeescale.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class _ImageUtils {
    public static Bitmap Shrink(final String imagePath, final int width, final int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // A sample size of 4 keeps every fourth pixel on each side, so a 4000x3000 photo decodes
        // to 1000x750, one sixteenth of the pixels.
        options.inSampleSize = 4;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static Bitmap Shrink(Context ctx, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight first, so calcSize can pick the
        // downsampling.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ctx.getResources(), resId, options);
        options.inSampleSize = calcSize(options, 640, 640);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(ctx.getResources(), resId, options);
    }

    /**
     * Divides the shorter side by its requested size and rounds. For example, 1920x1080 against
     * 640x640 gives round(1080/640) = round(1.69) = 2. An image that fits within both limits, such
     * as 600x500, keeps 1.
     */
    public static int calcSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public static boolean isFileExsist(String path) {
        File file = new File(path);
        return file.isFile();
    }

    public static String getPath(Uri uri, Context context) {
        // Asks the media provider for the DATA column of the Uri's row, which holds a file path.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            // A query that matches no row leaves the cursor with nothing to read, so fall back to
            // the Uri's own path.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return uri.getPath();
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return uri.getPath(); // fall back to the Uri's own path
    }

    public static Bitmap rotate(Bitmap b, int degrees) {

        // Keeps the top-left 99% of each side before rotating, so a 1000x800 bitmap becomes
        // 990x792 and is then turned with filtering.
        int w = (int) (b.getWidth() * 0.99);
        int h = (int) (b.getHeight() * 0.99);

        Matrix mt = new Matrix();
        mt.postRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, w, h, mt, true);
    }
}
