// Stand-in for PopupWindowCompat (com.jankin.popupwindowcompat), which no registry here serves: a PopupWindow.
package com.jankin.popupwindowcompat.lib;

import android.widget.PopupWindow;

public class PopupWindowCompat extends PopupWindow {
    public PopupWindowCompat(int width, int height) {
        super(width, height);
    }
}
