/*
 * Shrinks an image file in two stages and writes the result. A power-of-two sample size decodes it
 * cheaply at no less than the target bounds. An exact scale then brings it within maxWidth by
 * maxHeight while keeping the aspect ratio.
 */
package messenger.free.video.call.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
    /** Scales the image to fit within maxWidth x maxHeight (never up) and writes it to destinationPath. */
    public File compressImage(File imageFile, float maxWidth, float maxHeight, Bitmap.CompressFormat compressFormat,
                              int quality, String destinationPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        int sample = 1;
        // The sample doubles while both halved sides stay at or above the bounds: 4000x3000 into
        // 1000x1000 stops at sample 2, which gives a 2000x1500 decode.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + imageFile);
        }
        // Capped at 1, so small images are never enlarged; 2000x1500 gives min(0.5, 0.67) = 0.5,
        // so the output is 1000x750.
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        File destination = new File(destinationPath);
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (FileOutputStream out = new FileOutputStream(destination)) {
            bitmap.compress(compressFormat, quality, out);
        }
        return destination;
    }
}
