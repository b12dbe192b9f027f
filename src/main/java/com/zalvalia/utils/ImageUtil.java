package com.zalvalia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	/**
	 * Decodes a drawable resource, scaled to width x height unless either is 0.
	 */
	public static Bitmap getImageFromResource(Context context, int resId, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap may return its input when the size already matches. Recycling that
		// would break the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
