/*
 * Caches bitmaps by key in an access-ordered map and evicts the least recently used entries once
 * their pixel bytes pass a quarter of the maximum heap.
 */
package api;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by URL, least recently used first, held within a quarter of the heap. A null bitmap
 * (a failed load) may be stored.
 */
public class MemoryCache {

    /**
     * The true flag orders iteration by access, so each get moves its entry to the end and
     * eviction starts from the least recently used.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size = 0;
    private long limit = Runtime.getRuntime().maxMemory() / 4;

    public Bitmap get(String id) {
        return cache.get(id);
    }

    public synchronized void put(String id, Bitmap bitmap) {
        // Subtracting the replaced bitmap first keeps size from counting one key twice.
        size -= sizeOf(cache.remove(id));
        cache.put(id, bitmap);
        size += sizeOf(bitmap);
        // Iterating a synchronized map's views needs its lock held by hand.
        synchronized (cache) {
            Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet().iterator();
            while (size > limit && iterator.hasNext()) {
                size -= sizeOf(iterator.next().getValue());
                iterator.remove();
            }
        }
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }

    private long sizeOf(Bitmap bitmap) {
        return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
