// Part of the plain stand-in for JVerification (see JVerificationInterface): the auth page's look, which the
// stand-in never shows.
package cn.jiguang.verifysdk.api;

public class JVerifyUIConfig {
    /**
     * Each setter here ignores its argument, and build returns an empty config, so nothing set
     * reaches any page; JVerification's builder keeps each setting for its auth page.
     */
    public static class Builder {
        public Builder setAppPrivacyOne(String a, String b) {
            return this;
        }

        public Builder setAuthBGImgPath(String a) {
            return this;
        }

        public Builder setLogBtnHeight(int a) {
            return this;
        }

        public Builder setLogBtnImgPath(String a) {
            return this;
        }

        public Builder setLogBtnOffsetY(int a) {
            return this;
        }

        public Builder setLogBtnText(String a) {
            return this;
        }

        public Builder setLogBtnTextColor(int a) {
            return this;
        }

        public Builder setLogoHeight(int a) {
            return this;
        }

        public Builder setLogoHidden(boolean a) {
            return this;
        }

        public Builder setLogoImgPath(String a) {
            return this;
        }

        public Builder setLogoWidth(int a) {
            return this;
        }

        public Builder setNavColor(int a) {
            return this;
        }

        public Builder setNavTransparent(boolean a) {
            return this;
        }

        public Builder setNumFieldOffsetY(int a) {
            return this;
        }

        public Builder setNumberColor(int a) {
            return this;
        }

        public Builder setNumberSize(int a) {
            return this;
        }

        public Builder setPrivacyCheckboxSize(int a) {
            return this;
        }

        public Builder setPrivacyOffsetX(int a) {
            return this;
        }

        public Builder setPrivacyOffsetY(int a) {
            return this;
        }

        public Builder setPrivacyState(boolean a) {
            return this;
        }

        public Builder setPrivacyTextSize(int a) {
            return this;
        }

        public Builder setPrivacyTextWidth(int a) {
            return this;
        }

        public Builder setPrivacyTopOffsetY(int a) {
            return this;
        }

        public Builder setSloganOffsetY(int a) {
            return this;
        }

        public Builder setSloganTextSize(int a) {
            return this;
        }

        public Builder addCustomView(android.view.View a, boolean b, JVerifyUIClickCallback c) {
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig();
        }
    }
}
