package com.selrimex.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The second image loader, separate from ImageLoader.getInstance(), that shows advert images
 * with its own disc cache (MyApplication.initAdvertImageLoader).
 */
public class AdvertImageLoader extends ImageLoader {
	private static volatile ImageLoader instance1;

	public static ImageLoader getInstance1() {
		if (instance1 == null) {
			synchronized (AdvertImageLoader.class) {
				if (instance1 == null) {
					instance1 = new AdvertImageLoader();
				}
			}
		}
		return instance1;
	}
}
