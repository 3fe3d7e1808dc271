/*
 * Lets callers fetch a named image of the current app, optionally kept in memory, or set it as a
 * view background.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Images of the current app's res folder, by file name.
 */
public interface IImageCache {

	/**
	 * @param cache keep the image in memory for later calls
	 * @return the image, or null when the app has none of that name
	 */
	Bitmap getBitmapFromLocal(String name, Context context, boolean cache);

	void setViewsBackGround(View view, String name);
}
