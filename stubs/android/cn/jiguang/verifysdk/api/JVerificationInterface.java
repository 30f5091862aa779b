// Plain stand-in for JVerification (cn.jiguang), the one-key phone login service, which is not rebuilt here.
// The device's number comes from the system property welnotro.phone; unset (the default) there is none:
// checkVerifyEnable answers false, so the login screen keeps its own account-and-password login. When it is
// set, loginAuth answers 6000 with the token "onekey:<number>", which the stand-in account server trades for
// that number's session.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static boolean checkVerifyEnable(Context context) {
        return System.getProperty("welnotro.phone") != null;
    }

    /** Without a number the listener hears the SDK's "not available" code. */
    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener, AuthPageEventListener eventListener) {
        String phone = System.getProperty("welnotro.phone");
        if (phone == null) listener.onResult(2016, "verify not available", null, null);
        else listener.onResult(6000, "onekey:" + phone, "stand-in", null);
    }
}
