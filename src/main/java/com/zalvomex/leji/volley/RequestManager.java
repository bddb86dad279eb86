package com.zalvomex.leji.volley;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.utils.OnlineUtils;

import java.util.Map;

/**
 * One Volley queue for the whole app, and the image loader that shares it.
 */
public class RequestManager {

	/** Pictures kept in memory */
	private static final int IMAGE_CACHE_SIZE = 40;

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	private static synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

				@Override
				public Bitmap getBitmap(String url) {
					return mCache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					mCache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	/**
	 * Sends the request again after a token renewal. Its params were built with the expired
	 * token, so they get the renewed one first.
	 */
	public static void retryRequest(volley.Request<?> request) {
		Map<String, String> params = request.getParams();
		if (params != null && params.containsKey(OnlineUtils.VAR_TOKEN)) {
			params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
		}
		getRequestQueue().add(request);
	}

	public static ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener imageListener) {
		return getImageLoader().get(url, imageListener);
	}

	/**
	 * Shows defaultDrawable while loading, errorDrawable on failure and the bitmap once it
	 * comes, with no fade.
	 */
	public static ImageLoader.ImageListener getImageListenerWithoutTransition(final ImageView imageView,
			final Drawable defaultDrawable, final Drawable errorDrawable) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					imageView.setImageBitmap(response.getBitmap());
				} else {
					imageView.setImageDrawable(defaultDrawable);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				imageView.setImageDrawable(errorDrawable);
			}
		};
	}
}
