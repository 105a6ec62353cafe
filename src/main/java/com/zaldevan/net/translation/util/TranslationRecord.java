/*
 * A plain holder of four strings; each field stays null until its setter runs, and records read by
 * AppUtils.getRecords leave t_type null.
 */
package com.zaldevan.net.translation.util;

/** One translation: source text, result, direction ("0" or "1") and time. */
public class TranslationRecord {

    private String s_lan;
    private String t_lan;
    private String t_type;
    private String time;

    public String getS_lan() {
        return s_lan;
    }

    public void setS_lan(String s_lan) {
        this.s_lan = s_lan;
    }

    public String getT_lan() {
        return t_lan;
    }

    public void setT_lan(String t_lan) {
        this.t_lan = t_lan;
    }

    public String getT_type() {
        return t_type;
    }

    public void setT_type(String t_type) {
        this.t_type = t_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
