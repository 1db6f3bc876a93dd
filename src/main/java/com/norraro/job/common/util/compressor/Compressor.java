/*
 * Turns an image file into a smaller JPEG in a folder, either at once or through an Observable
 * that does the same work on subscription. A bounds-only decode reads the size, a power-of-two
 * sample size keeps the full decode cheap, and one matrix then scales to fit and applies the EXIF
 * rotation before the result is written at quality 80. The Builder sets the folder and defaults it
 * to the context's cache directory. The fit is computed before rotating, so a 90 or 270 degree
 * result can be up to MAX_HEIGHT wide and MAX_WIDTH tall.
 */
package com.norraro.job.common.util.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import rx.Observable;

/** Downscales an image to a JPEG of at most MAX_WIDTH x MAX_HEIGHT in a destination folder. */
public class Compressor {

    private static final int MAX_WIDTH = 612;
    private static final int MAX_HEIGHT = 816;
    private static final int QUALITY = 80;

    private final String destinationDirectoryPath;

    private Compressor(Builder builder) {
        destinationDirectoryPath = builder.destinationDirectoryPath;
    }

    public Observable<File> compressToFileAsObservable(final File file) {
        // fromCallable defers the work until subscription and delivers an IOException through
        // onError; the thread is whatever the subscriber's schedulers choose.
        return Observable.fromCallable(() -> compressToFile(file));
    }

    public File compressToFile(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // With inJustDecodeBounds the call fills only the size fields and returns no bitmap; a
        // file that is not an image leaves them non-positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot read image: " + file.getPath());
        }
        options.inSampleSize = 1;
        // Doubles the sample size while both halved sides stay at or above the limits: 3264 x 2448
        // stops at 2 and decodes as 1632 x 1224, because 2448 / 4 = 612 is under 816.
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_WIDTH
                && options.outHeight / (options.inSampleSize * 2) >= MAX_HEIGHT) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + file.getPath());
        }
        // Capping at 1 means an image is never enlarged: 1632 x 1224 gives min(0.375, 0.667) =
        // 0.375 and so 612 x 459, while 300 x 300 stays as it is.
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / bitmap.getWidth(),
                (float) MAX_HEIGHT / bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(exifRotation(file));
        // createBitmap moves the transformed bounds back to the origin, so rotating about the
        // origin still yields the whole image; true asks for filtered scaling.
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File dir = new File(destinationDirectoryPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create folder: " + dir.getPath());
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The stem is the name before its last dot: photo.jpg becomes compressed_photo.jpg,
        // a.b.png becomes compressed_a.b.jpg, and .hidden keeps its whole name; inputs with equal
        // stems overwrite each other's output.
        File out = new File(dir, "compressed_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        }
        return out;
    }

    private static int exifRotation(File file) throws IOException {
        // Reads the EXIF block from disk a second time; mirrored orientations and a missing tag
        // both give 0.
        switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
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

    public static class Builder {

        private String destinationDirectoryPath;

        public Builder(Context context) {
            destinationDirectoryPath = context.getCacheDir().getPath();
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
