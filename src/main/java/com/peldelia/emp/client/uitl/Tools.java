/*
 * Unit helpers for screen sizes, plus an empty-string test.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.res.Resources;

public class Tools {
	// 字号按此屏幕宽度(dp)设计
	private static final float DESIGN_WIDTH_DP = 320f;

	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds the result: 11dp at density 1.5 is 16.5, giving
		// 17px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int dip2px(Context context, String dipValue) {
		return dip2px(context, Float.parseFloat(dipValue));
	}

	/**
	 * 按屏幕宽度缩放设计稿中的字号
	 */
	public static int adapterSP(int sp) {
		android.util.DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		float widthDp = dm.widthPixels / dm.density;
		// Uses the system display, not a context. On a 360dp-wide screen, 16 becomes 16*360/320 =
		// 18.
		return Math.round(sp * widthDp / DESIGN_WIDTH_DP);
	}
}
