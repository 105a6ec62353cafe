/*
 * Runs one lookup on the calling thread and hands the answer to the callback through
 * runOnUiThread.
 */
package task;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Looks text up in the bundled dictionary, which MainActivity.copyDictionary puts in the app's
 * databases folder.
 */
public class Translator {

    public void translate(Activity activity, String sourceLang, String targetLang, String text, TranslateCallback callback) {
        String path = activity.getDatabasePath("dict").getPath();
        // Stays "" when no row matches or when opening or querying the database throws, for
        // example when the dictionary file is missing.
        String result = "";
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT target FROM dict WHERE source_lang = ? AND target_lang = ? AND source = ?",
                     new String[]{sourceLang, targetLang, text})) {
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The lambda needs an effectively final copy of result.
        String translation = result;
        activity.runOnUiThread(() -> callback.onTranslated(translation));
    }
}
