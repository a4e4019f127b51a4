package app.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the small image that the photo screen uploads.
 */
public class ThumbnailUtils {
    /** Longest side of a thumbnail, in pixels. */
    public static final int MAX_SIDE = 512;

    /**
     * Reads the image at uri, scales it down so that its longer side is at most MAX_SIDE, and
     * returns it JPEG-compressed and base64-encoded.
     */
    public static String encodeThumbnailBase64(Context context, Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // decodeStream gives null when the data cannot be decoded as an image, and that is
        // reported as an IOException.
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        // Math.min(1, …) keeps small images at their size. For example, 2048x1024 gives scale
        // 0.25, so the thumbnail is 512x256.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, …) stops a very thin image from rounding a side to zero, which
        // createScaledBitmap rejects.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP leaves out line breaks, so the text is one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
