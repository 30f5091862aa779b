/*
 * Converts between JSON and objects with Gson, reads a whole file into bytes, and measures the
 * activity window to tell whether a navigation bar takes screen space. Each JSON helper catches
 * and prints its own exceptions, returning null for failed parsing and an empty string for failed
 * serialization, so callers check results instead of catching. isShowNavBar uses
 * getStatusBarHeight and getRealHeight to compute the expected visible height.
 */
package com.welnotro.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class GsonUtil {

	// 转成bean
	public static <T> T getObject(String jsonString, Class<T> cls) {
		// Null or empty input and any parse failure both give null.
		T t = null;
		if (!TextUtils.isEmpty(jsonString)) {
			Gson gson = new GsonBuilder().create();
			try {
				t = gson.fromJson(jsonString, cls);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return t;

	}

	// 转成list
	public static <T> List<T> getList(String jsonString, Class<T> cls) {
		List<T> list = null;
		if (!TextUtils.isEmpty(jsonString)) {
			Gson gson = new GsonBuilder().create();
			try {
				// A top-level value that is not an array makes getAsJsonArray throw; that is
				// caught below, so the method returns null rather than an empty list.
				JsonArray array = new JsonParser().parse(jsonString)
						.getAsJsonArray();
				if (array != null) {
					list = new ArrayList<T>();
					for (final JsonElement elem : array) {
						try {
							// An element that fails to convert is skipped, so the list can be
							// shorter than the array; three elements with one bad give two.
							list.add(gson.fromJson(elem, cls));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	// 转成json(保留null字段)
	public static <T> String toJsonWithSerializeNulls(T t) {
		String jsonStr = "";
		Gson gson = new GsonBuilder().serializeNulls().create();
		try {
			jsonStr = gson.toJson(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
		// 转成json(保留null字段)
	public static <T> String toJsonArrayWithSerializeNulls(List<T> tList) {
		String jsonStr = "";
		Gson gson = new GsonBuilder().serializeNulls().create();
		try {
			jsonStr = gson.toJson(tList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 转成json(只保留Expose注解的字段)
	public static <T> String toJsonArrayWithExpose(List<T> tList) {
		String jsonStr = "";
		// Only fields annotated with @Expose are written; any unannotated field is dropped even
		// when set.
		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation().create();
		try {
			jsonStr = gson.toJson(tList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks; a missing path throws
	 * FileNotFoundException to the caller.
	 */
	public static byte[] readStream(String streamPath) throws Exception {
		FileInputStream inStream = new FileInputStream(streamPath);

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int len;

		byte[] buffer = new byte[1024];
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		byte[] bt = outStream.toByteArray();
		return bt;
	}

	public static boolean isShowNavBar(Activity ac) {
		if (ac == null) {
			return false;
		}
		Rect rect = new Rect();
		try {
			ac.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		} catch (ClassCastException e) {
			e.printStackTrace();
			return false;
		}
		int visibleHeight = rect.height();
		//可见部分的高度
		int statusBarHeight = getStatusBarHeight(ac);
		int realHeight = getRealHeight(ac);//获取屏幕真实高度
		// With a real height of 2340 px and an 80 px status bar, a visible height of 2260 gives
		// false, and 2130 leaves 130 px reserved and gives true; any shortfall of the visible
		// frame counts.
		if (visibleHeight != realHeight - statusBarHeight) {
			return true;
		}
		return false;
	}

	//获取状态栏的高度
	public static int getStatusBarHeight(Activity ac) {
		int result = 0;
		// Looks up the platform dimension by name; if it is absent the id is 0 and the height
		// stays 0.
		int resourceId = ac.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = ac.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	//获取屏幕真实高度
	public static int getRealHeight(Activity ac) {
		WindowManager windowManager = (WindowManager) ac.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		// getRealSize reports the full display including system decoration areas, which is why the
		// visible frame can be compared against it.
		windowManager.getDefaultDisplay().getRealSize(size);
		return size.y;
	}



}
