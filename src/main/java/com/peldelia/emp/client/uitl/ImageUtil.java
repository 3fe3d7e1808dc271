/*
 * Hands out one shared ResImageCache, which reads images from the current app's res folder and
 * keeps those it is asked to keep.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.peldelia.emp.client.manager.ResourceManager;

import java.util.HashMap;

public class ImageUtil {

	private static final IImageCache imageCache = new ResImageCache();

	public static IImageCache getIImageCache() {
		return imageCache;
	}

	/**
	 * Reads images from &lt;app&gt;/res, installed first, then bundled.
	 */
	private static class ResImageCache implements IImageCache {
		private final HashMap<String, Bitmap> cached = new HashMap<String, Bitmap>();

		@Override
		public Bitmap getBitmapFromLocal(String name, Context context, boolean cache) {
			// The installed path is the cache key even when the bundled copy is read, so both
			// share one entry per app and name.
			String key = ResourceManager.getResourcePathFormRes(name);
			Bitmap bitmap = cached.get(key);
			if (bitmap == null) {
				String path = key;
				if (!FileUtil.isFileExist(path)) {
					path = ResourceManager.convertToAssetPath(path);
				}
				byte[] data = FileUtil.read(path);
				bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				// An image is kept only when asked and when it decodes. A missing or undecodable
				// image is looked up again on every call.
				if (cache && bitmap != null) {
					cached.put(key, bitmap);
				}
			}
			return bitmap;
		}

		@Override
		public void setViewsBackGround(View view, String name) {
			// This always caches, so repeated backgrounds of one image decode it once.
			Bitmap bitmap = getBitmapFromLocal(name, view.getContext(), true);
			view.setBackground(new BitmapDrawable(view.getContext().getResources(), bitmap));
		}
	}
}
