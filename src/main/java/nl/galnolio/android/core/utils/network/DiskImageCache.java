package nl.galnolio.android.core.utils.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.okhttp.internal.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Volley image cache backed by a DiskLruCache under the app cache directory. Each entry holds one
 * re-compressed image.
 */
public class DiskImageCache implements ImageLoader.ImageCache {

  private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
  private int quality = 70;
  private static int bufferSize = 8192;
  private DiskLruCache diskCache;

  /**
   * Creating a new DiskImageCache.
   */
  public DiskImageCache( Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality ) {
    try {
      // App version 1 and one value per entry. If opening fails, diskCache stays null, every get
      // is a miss and every put is skipped, and the JPEG and 70 quality defaults remain.
      diskCache = DiskLruCache.open(getCacheFile(context, uniqueName), 1, 1, diskCacheSize);
      this.compressFormat = compressFormat;
      this.quality = quality;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes the bitmap to the cache entry through a buffered output stream.
   */
  private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor edit)
          throws IOException{
    OutputStream out = null;
    try{
      out = new BufferedOutputStream(edit.newOutputStream(0), bufferSize);
      // Writes the whole image into the entry's single value. The stream is closed before the
      // caller commits or aborts.
      return bitmap.compress(compressFormat, quality, out);
    }finally{
      if(out != null){
        out.close();
      }
    }
  }

  /* Returns the cache directory for the given name */
  private File getCacheFile(Context context, String uniqueName){
    String cachePath = context.getCacheDir().getPath();
    // uniqueName is a subdirectory of the cache dir, so different names give separate caches.
    return new File(cachePath + File.separator + uniqueName);
  }

  /**
   * A hashing method that changes a string (like a URL) into a hash suitable
   * for using as a disk filename.
   */
  private String hashKeyForDisk(String key) {
    // The key becomes the decimal hashCode of the original key and may carry a leading minus sign,
    // such as "-123".
    return String.valueOf(key.hashCode());
  }

  /**
   * Get an image from the disk cache.
   *
   * @param key The key identifying the cached image.
   */
  @Override
  public Bitmap getBitmap(String key) {
    Bitmap image=null;
    String diskKey = hashKeyForDisk(key);
    DiskLruCache.Snapshot snapshot=null;
    InputStream is;
    BufferedInputStream buff;

    try{
      // A null snapshot means there is no entry yet. Returning null is Volley's signal for a cache
      // miss.
      snapshot = diskCache == null ? null : diskCache.get(diskKey);
      if(snapshot==null){
        return null;
      }
      is = snapshot.getInputStream(0);
      if(is!=null){
        buff = new BufferedInputStream(is,bufferSize);
        // decodeStream returns null for data it cannot decode, which is also reported as a miss.
        image= BitmapFactory.decodeStream(buff);
      }
    }catch(IOException e){
      e.printStackTrace();
    }finally {
      // Closed on every path so the entry's file is released.
      if (snapshot != null) snapshot.close();
    }
    return image;
  }

  /**
   * Put an image into the disk cache.
   *  @param key   A key identifying the cache entry.
   * @param image The image to save.
   */
  @Override
  public void putBitmap( String key, Bitmap image ) {
    String diskKey = hashKeyForDisk(key);
    DiskLruCache.Editor edit = null;

    try{
      // edit returns null while another edit of the same key is open, and the write is then
      // skipped.
      edit = diskCache == null ? null : diskCache.edit(diskKey);
      if(edit!=null){
        if(writeBitmap(image, edit)){
          diskCache.flush();
          edit.commit();
        }else{
          // A failed compress aborts the edit, so no partial file becomes a visible entry.
          edit.abort();
        }
      }
    }catch(IOException e){
      // On an I/O failure the edit is aborted, and any error from abort is ignored, so putBitmap
      // never throws.
      if(edit!=null){
        try{
          edit.abort();
        }catch(IOException e2){
        }
      }
    }
  }

}
