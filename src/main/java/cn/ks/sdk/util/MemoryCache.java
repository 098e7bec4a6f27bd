/*
 * Process-wide bitmap cache keyed by URL. getInstance creates it once and sizes it by screen
 * density. Reads and writes lock on the LruCache, and a bitmap found recycled counts as absent.
 * Recycler listeners are kept in a copy-on-write list, so register and deregister need no extra
 * lock.
 */
package cn.ks.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryCache {
	
	private static MemoryCache instance;
	private LruCache<String, Bitmap> mCache;
	private int mMaxSize;
	
	
	private MemoryCache(Context context){
		long max = Runtime.getRuntime().maxMemory();
		Logger.d("max memory -> "+max);
		mMaxSize = 8*1024*1024;
		float density = context.getResources().getDisplayMetrics().densityDpi/160f;
		
		// The budget is 8 MiB times densityDpi/160, never below 8 MiB: 320 dpi gives 16 MiB, 240
		// dpi gives 12 MiB, and 120 dpi stays at 8 MiB.
		mMaxSize *= Math.max(density, 1);
		Logger.d("缓存大小---"+mMaxSize);
		
		mCache = new LruCache<String, Bitmap>(mMaxSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measuring in bytes makes mMaxSize a byte budget, so the least recently used
				// bitmaps are evicted once their total passes it.
				return value.getRowBytes()*value.getHeight();
			}
		};
	}
	
	
	
	/**
	 * Only the first caller's context is used to size the cache.
	 */
	public synchronized static MemoryCache getInstance(Context context){
		if(instance == null){
			instance = new MemoryCache(context);
		}
		return instance;
	}
	
	public Bitmap getBitmapFromCache(String url){
		if(url == null){
			return null;
		}
		synchronized (mCache) {
			Bitmap bm = mCache.get(url);
			if(bm != null && !bm.isRecycled()){
				return bm;
			}
		}
		return null;
	}
	
	
	public void addBitmapToCache(String url, Bitmap bm){
		if(bm == null){
			return;
		}
		Bitmap bitmap = getBitmapFromCache(url);
		// An existing usable entry is kept, and a recycled one is replaced.
		if(bitmap == null){
			synchronized (mCache) {
				mCache.put(url, bm);
			}
			Logger.d("bitmap cache size -> "+mCache.size());
		}
	}
	
	
	public void registerListener(RecyclerListener listener){
		mListener.add(listener);
	}
	
	private CopyOnWriteArrayList<RecyclerListener> mListener = new CopyOnWriteArrayList<RecyclerListener>();
	
	public void deregisterListener(RecyclerListener listener){
		mListener.remove(listener);
	}
	
	public interface RecyclerListener{
		public void notifyStartRecycler();
	}
	
	
	public void removeBitmapFromCache(String url){
		if(url == null){
			return;
		}
		Bitmap bm = getBitmapFromCache(url);
		if(bm == null){
			return;
		}
		synchronized (mCache) {
			mCache.remove(url);
			// The removed bitmap is recycled, so anyone still holding it must not draw it
			// afterwards.
			bm.recycle();
		}
	}
}
