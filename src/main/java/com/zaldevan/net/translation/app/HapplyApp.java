package com.zaldevan.net.translation.app;

import android.app.Activity;
import android.app.Application;

import com.zaldevan.net.translation.util.AppUtils;

/**
 * The application. It sets up what AppUtils' static calls need (the stored direction flag and the
 * records database) when the app starts.
 */
public class HapplyApp extends Application {

    public interface InitCallback {
        void onInitialized();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
    }

    /**
     * Calls back on the activity's UI thread once the setup is done. onCreate runs it before any
     * activity starts, so that is at once.
     */
    public void awaitInit(Activity activity, InitCallback callback) {
        activity.runOnUiThread(callback::onInitialized);
    }
}
