/*
 * Stateless helpers shared by screens. They check input, write tracking events to the debug log,
 * prepare WebViews, format dates and HTML text, and copy to the clipboard. Each method works only
 * on its arguments.
 */
package com.welnotro.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {
    /**
     * The one log tag used by all three tracking methods.
     */
    private static final String TAG = "Analytics";

    /** 8 to 32 characters with at least two of: upper case, lower case, digits, other symbols. */
    public static boolean checkPasswordRule(String password) {
        // Null fails, and the length must be 8 to 32 inclusive.
        if (password == null || password.length() < 8 || password.length() > 32) {
            return false;
        }
        int kinds = 0;
        if (password.matches(".*[A-Z].*")) kinds++;
        if (password.matches(".*[a-z].*")) kinds++;
        if (password.matches(".*[0-9].*")) kinds++;
        if (password.matches(".*[^A-Za-z0-9].*")) kinds++;
        // For example, "abcdefgh" has one kind and fails, while "abcdefg1" has two and passes.
        return kinds >= 2;
    }

    public static boolean isNotEmptyList(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /** The page views and ad views the screens report; written to the log. */
    public static void updateLog(String page) {
        Log.d(TAG, page);
    }

    public static void updateGAAndImageLog(String name) {
        Log.d(TAG, name);
    }

    public static void updateAnalytic(String name) {
        Log.d(TAG, name);
    }

    public static void foundWebView(BaseActivity activity) {
        // A null activity passes a null view, which matches neither branch, so nothing is changed.
        foundWebView(activity, activity == null ? null : activity.getWindow().getDecorView());
    }

    /** Enables JavaScript and DOM storage on every WebView under view. */
    public static void foundWebView(BaseActivity activity, View view) {
        // Walks the tree depth-first; the search does not go below a WebView once it is found.
        if (view instanceof WebView) {
            ((WebView) view).getSettings().setJavaScriptEnabled(true);
            ((WebView) view).getSettings().setDomStorageEnabled(true);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                foundWebView(activity, group.getChildAt(i));
            }
        }
    }

    public static String formatDate(long millis) {
        // For example, 0 gives "1970-01-01 00:00" when the default time zone is UTC.
        return formatDate(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatDate(long millis, String format) {
        return new SimpleDateFormat(format).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return formatDate(millis, "MM-dd HH:mm");
    }

    public static String formatDateTime(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String delHTMLTag(String html) {
        // Removes everything from each "<" to the next ">"; entities such as &amp; stay as
        // written.
        return html == null ? "" : html.replaceAll("<[^>]*>", "").trim();
    }

    /** Shows the HTML message as text in tv and returns that text. */
    public static String getBody(BaseActivity activity, TextView tv, String html) {
        // fromHtml drops tags and decodes entities, and trim removes the line breaks that block
        // tags leave at the ends.
        String body = html == null ? "" : Html.fromHtml(html).toString().trim();
        tv.setText(body);
        return body;
    }

    public static void copyString(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the label "text" and replaces the current primary clip.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
