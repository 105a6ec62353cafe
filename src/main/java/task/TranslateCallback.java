package task;

/** Receives a translation on the UI thread; "" when none was found. */
public interface TranslateCallback {
    void onTranslated(String result);
}
