package com.welnotro.app.utils;

import com.welnotro.app.ActivityPageManager;

/** The activity stack of ActivityPageManager, under the name the screens call. */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getAppManager() {
        return instance;
    }

    public void keepOnlyActivity(Class<?> cls) {
        ActivityPageManager.keepOnlyActivity(cls);
    }
}
