package com.zalvalia;

import java.util.List;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvalia.entities.HotImgFav;

/**
 * Holds the application context for the singletons that take none, and sets up the image loader.
 */
public class MApplication extends Application {

	private static Context context;

	/**
	 * Filled elsewhere; they may be null until then, and GuideActivity skips the covers in that
	 * case.
	 */
	public static List<HotImgFav> maleList, femaleList;

	public static volatile boolean isBookshelfChange;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context, so holders of it do not keep an activity alive.
		context = getApplicationContext();
		// This must run before any displayImage call, because every screen uses the shared
		// instance.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		return context;
	}
}
