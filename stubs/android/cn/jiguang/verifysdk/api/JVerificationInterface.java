// Plain stand-in for JVerification (cn.jiguang), the one-key phone login service, which is not rebuilt here:
// checkVerifyEnable answers false, so the login screen keeps its own account-and-password login.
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
        return false;
    }

    /** The service is absent: the listener hears the SDK's "not available" code. */
    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener, AuthPageEventListener eventListener) {
        listener.onResult(2016, "verify not available", null, null);
    }
}
