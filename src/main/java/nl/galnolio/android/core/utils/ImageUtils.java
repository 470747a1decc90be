/*
 * Provides four bitmap transforms: masking, cover-crop, stretch and fit. applyMask and cropBitmap
 * draw onto a new ARGB_8888 bitmap through a Canvas. resizeBitmap and scaleBitmap delegate to
 * Bitmap.createScaledBitmap with filtering on. The scale factors divide by the source size, so
 * sources must have positive width and height.
 */
package nl.galnolio.android.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Static bitmap helpers. Each returns a new bitmap and leaves its arguments untouched.
 */
public class ImageUtils {

  /**
   * Masks src at the size of the mask.
   */
  public static Bitmap applyMask(Bitmap src, Bitmap mask) {
    return applyMask(src, mask, mask.getWidth(), mask.getHeight());
  }

  /**
   * Draws src and then the mask, both stretched to width x height, keeping src only where the
   * mask is opaque.
   */
  public static Bitmap applyMask(Bitmap src, Bitmap mask, int width, int height) {
    // The result is ARGB_8888 so it has an alpha channel for the mask to cut into.
    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    Rect dst = new Rect(0, 0, width, height);
    // Anti-aliasing and bitmap filtering smooth the edges of the stretched images.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // A null source rect draws the whole of src, stretched to dst.
    canvas.drawBitmap(src, null, dst, paint);
    // DST_IN keeps the src pixels already drawn, scaled by the mask's alpha, and ignores the
    // mask's colour; where the mask is transparent, the result is transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    canvas.drawBitmap(mask, null, dst, paint);
    return result;
  }

  /**
   * Scales src to cover width x height and cuts off what overhangs, evenly on both sides.
   */
  public static Bitmap cropBitmap(Bitmap src, int width, int height) {
    // Example: src 400x200 into 100x100 gives factor max(0.25, 0.5) = 0.5, so the larger factor
    // makes the short side fill the target.
    float factor = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
    // Continuing the example: round(100 / 0.5) = 200 on both axes, capped by the source, so a
    // 200x200 source region is used; Math.min keeps rounding from reaching past the source edge.
    int cropWidth = Math.min(src.getWidth(), Math.round(width / factor));
    int cropHeight = Math.min(src.getHeight(), Math.round(height / factor));
    // Continuing the example: left = (400 - 200) / 2 = 100 and top = 0, so the middle 200x200 of
    // the source fills the result.
    int left = (src.getWidth() - cropWidth) / 2;
    int top = (src.getHeight() - cropHeight) / 2;
    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    new Canvas(result).drawBitmap(src, new Rect(left, top, left + cropWidth, top + cropHeight),
        new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
    return result;
  }

  /**
   * Stretches src to exactly width x height.
   */
  public static Bitmap resizeBitmap(Bitmap src, int width, int height) {
    // The output size is exact, so the aspect ratio changes whenever width / height differs from
    // the source's.
    return Bitmap.createScaledBitmap(src, width, height, true);
  }

  /**
   * Scales src, keeping its aspect ratio, to the largest size that fits in width x height.
   */
  public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
    // Example: src 400x200 into 100x100 gives factor min(0.25, 0.5) = 0.25 and a 100x50 result.
    float factor = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
    // Math.max(1, ...) keeps each side at least one pixel, since createScaledBitmap rejects a zero
    // size, as with a 1000x1 source scaled into 10x10.
    return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * factor)),
        Math.max(1, Math.round(src.getHeight() * factor)), true);
  }

  /**
   * Same as scaleBitmap.
   */
  public static Bitmap scale(Bitmap src, int width, int height) {
    return scaleBitmap(src, width, height);
  }
}
