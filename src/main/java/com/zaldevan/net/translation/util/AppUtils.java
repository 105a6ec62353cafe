/*
 * Holds two pieces of process-wide state, a ConfigStore over the "conf_file" preferences and the
 * private "records" SQLite database, both set by init. Every flag and record method reads those
 * static fields, so init must run first or they throw a NullPointerException. History and
 * favourites share one record table and are told apart by its type column. The asset copy and
 * store helpers use only their arguments.
 */
package com.zaldevan.net.translation.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The stored direction flag, the history and favourite records, and small app helpers. */
public class AppUtils {

    /**
     * Stored in the type column, which getRecords filters on.
     */
    public static final int HISTORY = 0;
    public static final int FAVORITE = 1;

    private static ConfigStore config;
    private static SQLiteDatabase records;

    /** Called by HapplyApp when the app starts. */
    public static void init(Context context) {
        config = new ConfigStore(context, "conf_file");
        records = context.openOrCreateDatabase("records", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS keeps the earlier records when init runs again over an existing database.
        records.execSQL("CREATE TABLE IF NOT EXISTS record (type INTEGER, s_lan TEXT, t_lan TEXT, t_type TEXT, time TEXT)");
    }

    public static int getLanguageFlag(Context context) {
        // Returns 0 until setLanguageFlag has stored a value.
        return config.getInt("language_flag", 0);
    }

    public static void setLanguageFlag(int flag) {
        config.putInt("language_flag", flag);
    }

    /** The code of the language labelled R.string.ja; R.string.eng holds the other one. */
    public static String getLanguageCode(Context context) {
        return "ja";
    }

    public static void addHistory(TranslationRecord record) {
        addRecord(HISTORY, record);
    }

    public static void addFavorite(TranslationRecord record) {
        addRecord(FAVORITE, record);
    }

    /**
     * Inserts one row; the t_type column is written here, but getRecords never reads it back.
     */
    private static void addRecord(int type, TranslationRecord record) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("s_lan", record.getS_lan());
        values.put("t_lan", record.getT_lan());
        values.put("t_type", record.getT_type());
        values.put("time", record.getTime());
        records.insert("record", null, values);
    }

    /** The records of one kind, newest first. */
    public static List<TranslationRecord> getRecords(int type) {
        List<TranslationRecord> list = new ArrayList<>();
        try (Cursor cursor = records.query("record", new String[]{"s_lan", "t_lan", "time"},
                "type = ?", new String[]{String.valueOf(type)}, null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                TranslationRecord record = new TranslationRecord();
                record.setS_lan(cursor.getString(0));
                record.setT_lan(cursor.getString(1));
                record.setTime(cursor.getString(2));
                list.add(record);
            }
        }
        return list;
    }

    /** Copies the asset to the path, making its folder when missing. */
    public static void copyDatabase(Context context, String assetName, String path) throws IOException {
        File file = new File(path);
        // mkdirs returns false when the folder already exists, which does not stop the copy; an
        // existing file at the path is overwritten.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Opens the app's page in the store app, or in the browser when no store app answers. */
    public static void openStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
