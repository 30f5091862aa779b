// Plain stand-in for the Hyphenate chat SDK (see com.hyphenate.chat.EMMessage): a local path or uri as a Uri.
package com.hyphenate.util;

import android.net.Uri;

import java.io.File;

public class UriUtils {
    public static Uri getLocalUriFromString(String uri) {
        return uri.startsWith("/") ? Uri.fromFile(new File(uri)) : Uri.parse(uri);
    }
}
