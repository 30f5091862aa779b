// Part of the plain stand-in for JVerification (see JVerificationInterface): the data-collection consent.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
    }
}
