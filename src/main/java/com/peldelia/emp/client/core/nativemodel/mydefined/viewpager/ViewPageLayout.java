/*
 * A page frame that carries the url of its content and a loaded flag that other code sets; it
 * starts unloaded.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A page of the pager whose content comes from a page url, added once the page is loaded.
 */
public class ViewPageLayout extends FrameLayout {
	/**
	 * This field is package-private, so classes of this package may also change it.
	 */
	String file;
	private boolean loaded = false;

	public ViewPageLayout(Context context, String file) {
		super(context);
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
