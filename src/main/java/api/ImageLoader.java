/*
 * Loads images into ImageViews from a memory cache, then a disk file, then the network, on a
 * shared pool of five threads. displayImage records which URL each view last asked for and queues
 * a PhotosLoader task on a miss. The task downloads and caches the bitmap, then posts a
 * BitmapDisplayer to the handler. Both check the view still wants that URL, so a view rebound to
 * another URL never gets a stale image.
 */
package api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.StrictMode;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.pp.hindumatrimony.R;

public class ImageLoader {

    MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let views that are no longer referenced drop out. The map is synchronized because
     * the UI thread writes it while worker threads read it.
     */
    private Map viewUrls = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Static, so every instance shares the pool the first constructor creates.
     */
    static ExecutorService executor;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this loader, where BitmapDisplayer then touches the views.
     */
    Handler mainHandler = new Handler();
    int placeholderResId = R.drawable.ic_profile;

    ImageCacheDir cacheDir;
    Context context;

    public ImageLoader(Context context) {
        this.context=context;
        cacheDir=new ImageCacheDir(context);

        // Applies to the thread running the constructor and replaces that thread's existing
        // policy.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
        if (executor == null)
            executor = Executors.newFixedThreadPool(5);
    }

    public void displayImage(String url, ImageView imageView) {
        // Recorded before the cache check, so a task still running for the view's previous URL
        // sees a mismatch and drops its result.
        viewUrls.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            queuePhoto(url, imageView);
            imageView.setImageResource(placeholderResId);
        }
    }

    private void queuePhoto(String url, ImageView imageView) {
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        executor.submit(new PhotosLoader(p));
    }

    /**
     * Reads only the bounds first, then halves the size while both halves stay at least 70. For
     * 1000x600 that gives scale 8 and about 125x75. A missing file returns null without logging,
     * which downloadBitmap treats as a disk-cache miss.
     */
    private Bitmap decodeSampledBitmap(File file) 
      {
    	              try {
    	    	    	  int REQUIRED_SIZE=70;
    	                    // Decode image size
    	                    BitmapFactory.Options o = new BitmapFactory.Options();
    	                    o.inJustDecodeBounds = true;
    	                    try (FileInputStream stream1=new FileInputStream(file)) {
    	                        BitmapFactory.decodeStream(stream1,null,o);
    	                    }

    	                    int width_tmp=o.outWidth, height_tmp=o.outHeight;
    	                    int scale=1;
    	                    while(true){
    	                        if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
    	                            break;
    	                        width_tmp/=2;
    	                        height_tmp/=2;
    	                        scale*=2;
    	                    }
    	                    // decode with inSampleSize
    	                    BitmapFactory.Options o2 = new BitmapFactory.Options();
    	                    o2.inSampleSize=scale;
    	                    try (FileInputStream stream2=new FileInputStream(file)) {
    	                        return BitmapFactory.decodeStream(stream2, null, o2);
    	                    }
    	                    
    	    	  }
    	                catch (FileNotFoundException e) {}
    	                catch(IOException e){
    	                    e.printStackTrace();
    	                }
    	                return null;
      }

    /**
     * The disk cache file is tried first. On a miss the response is streamed into that same file
     * and decoded from it, so the next call is served from disk. Any Throwable yields null, and an
     * OutOfMemoryError also empties the memory cache.
     */
    public Bitmap downloadBitmap(String url)
      {
          File f = cacheDir.getCacheFile(url);

          //from disk cache
          Bitmap b = decodeSampledBitmap(f);
          if(b != null)
              return b;

          //from web
        try {
              URL imageUrl = new URL(url);
              HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
              conn.setConnectTimeout(30000);
              conn.setReadTimeout(30000);
              conn.setInstanceFollowRedirects(true);
              InputStream is=conn.getInputStream();
              OutputStream os = new FileOutputStream(f);
            StreamUtils.copy(is, os);
              os.close();
              conn.disconnect();
             return decodeSampledBitmap(f);

          } catch (Throwable ex){
             ex.printStackTrace();
             if(ex instanceof OutOfMemoryError)
                 memoryCache.clear();
             return null;
          }
      }



    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            try {
                // Checked before downloading to skip work for a view that has already been
                // rebound.
                if (isImageViewReused(photoToLoad))
                    return;
                Bitmap bmp = downloadBitmap(photoToLoad.url);
                // Stored even when the view no longer wants it, so a later displayImage for this
                // URL finds it in memory.
                memoryCache.put(photoToLoad.url, bmp);
                if (isImageViewReused(photoToLoad))
                    return;
                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
                mainHandler.post(bd);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * True when the view has no recorded URL or a different one than this request, meaning the
     * result must not be shown there.
     */
    boolean isImageViewReused(PhotoToLoad photoToLoad) {
        String tag = (String) viewUrls.get(photoToLoad.imageView);
        if (tag == null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            photoToLoad = p;
        }

        @Override
        public void run() {
            // Checked again on the handler's thread, because the view can be rebound between
            // posting and running.
            if (isImageViewReused(photoToLoad))
                return;
            // A failed load leaves the placeholder in place of a broken image.
            if (bitmap != null)
                photoToLoad.imageView.setImageBitmap(bitmap);
            else
                photoToLoad.imageView.setImageResource(placeholderResId);
        }
    }

    private class PhotoToLoad {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i) {
            url = u;
            imageView = i;
        }
    }


}
