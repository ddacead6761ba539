/*
 * Decodes drawable resources into ARGB_4444 bitmaps at a sample size the caller chooses. It keeps
 * them in a static map of soft references keyed by the resource id as a string, so repeated
 * requests return the same Bitmap until memory pressure clears it.
 */
package com.cyvelix.lntv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * bitmap处理工具类，装载本地drawable中图片资源
 */
public class BitmapUtils
{
	/**
	 * Used only to set the map's initial capacity to 5; nothing limits how many entries the map
	 * holds.
	 */
	private final static int HARD_CACHE_CAPACITY = 10;

	private static ConcurrentHashMap<String, SoftReference<Bitmap>> mImageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);

	/**
	 * The cache key ignores inSampleSize, so a later call for the same resId gets the bitmap
	 * decoded at the earlier sample size. Returns null if decoding runs out of memory.
	 */
	public static Bitmap loadBitmapImage(int resId, int inSampleSize,
			Context ctx)
	{
		Bitmap bitmap = null;
		String resIdstr = String.valueOf(resId);
		if (mImageCache.containsKey(resIdstr))
		{
			SoftReference<Bitmap> bitmapCache = mImageCache.get(resIdstr);
			bitmap = bitmapCache.get();
		}

		if (bitmap != null)
			return bitmap;

		// 设置加载图片的配置和采样率
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		// ARGB_4444 uses half the memory per pixel of ARGB_8888, at the cost of colour depth.
		opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		try
		{
			// 根据图片资源按照配置生成bitmap
			bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, opts);
			mImageCache.put(resIdstr, new SoftReference<Bitmap>(bitmap));
		}
		catch (OutOfMemoryError oom)
		{
			System.gc();
			bitmap = null;
		}
		return bitmap;
	}
}
