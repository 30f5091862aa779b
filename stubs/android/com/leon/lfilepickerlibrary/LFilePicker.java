// Stand-in for LFilePicker (com.leon.lfilepickerlibrary), which no registry here serves: opens the system's
// document picker for the request code; the caller reads the chosen file in onActivityResult.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

public class LFilePicker {
    private Activity activity;
    private int requestCode;
    private boolean multiple;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withMutilyMode(boolean multiple) {
        this.multiple = multiple;
        return this;
    }

    /** The extensions the user may pick (".pdf" ...); the system picker shows every file. */
    public LFilePicker withFileFilter(String[] filter) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(intent, requestCode);
    }
}
