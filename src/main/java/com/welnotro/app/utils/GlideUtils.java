/*
 * Wraps Glide image loading into ImageViews. load skips the request when the activity is null,
 * finishing or destroyed, but it loads through the application context, so the request is not
 * bound to that activity's lifecycle. loadVerifyCode builds per-call options and goes through
 * load. loadImage has no activity check, and loadFindImage decodes the source as a GIF using the
 * caller's context.
 */
package com.welnotro.app.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.welnotro.app.CdApp;

public class GlideUtils {
	public static void load(Activity activity, String url, ImageView imageView, RequestOptions options) {
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
			Glide.with(CdApp.appContext)
					.load(url)
					.apply(options)
					.into(imageView);
		}
	}

	public static void loadVerifyCode(Context context, String url, ImageView imageView) {
		RequestOptions options = new RequestOptions();
		//每次用新的签名，避免命中缓存
		options.signature(new ObjectKey(System.currentTimeMillis()));
		// The context must be an Activity, or the cast throws ClassCastException.
		load((Activity) context, url, imageView, options);
	}

	public static void loadImage(String url, ImageView imageView) {
		RequestOptions options = new RequestOptions();
		Glide.with(CdApp.appContext).load(url)
				.apply(options)
				.into(imageView);
	}

	private static String getImageUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (url.contains("https")) {
			url = url.replace("https", "http");
		}
		return url;
	}

	/**
	 * gif动态图加载
	 */
	public static void loadFindImage(Context context, String url, ImageView imageView) {
		Log.e("load gif url:", url);
		Glide.with(context)
				.asGif()
				.load(url)
				.into(imageView);
	}
}
