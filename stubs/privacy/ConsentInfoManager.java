// Stand-in for the ad consent service (no such SDK is served here, and it needs no network): it
// answers as the service does where no consent form is required.
package privacy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import consent.ConsentFormError;

public class ConsentInfoManager {

    public interface OnConsentUpdateListener {
        void onConsentUpdated(ConsentFormError formError);
    }

    private static ConsentInfoManager instance;
    private volatile boolean updated;
    private volatile boolean adsAllowed = true;

    public static synchronized ConsentInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInfoManager();
        }
        return instance;
    }

    /** Answers later through the main looper, never inside this call, with no error. */
    public void requestUpdate(Activity activity, OnConsentUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            updated = true;
            listener.onConsentUpdated(null);
        });
    }

    public boolean canRequestAds() {
        return updated && adsAllowed;
    }

    /** The user's answer on the consent form; only a test sets it. */
    public void setAdsAllowed(boolean allowed) {
        adsAllowed = allowed;
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }
}
