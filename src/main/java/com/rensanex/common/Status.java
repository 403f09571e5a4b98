package com.rensanex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Java-side status reporter. It keeps the latest report of each kind, with the app version, in
 * SharedPreferences named after the app, written at once so that the state outlives a crash: a
 * "webview" left at "start" shows a WebView construction that never ended. The context is only
 * touched when reporting, as the reporter is built before the activity has a base context.
 */
public class Status {
    private final Context context;
    private final String appName;
    private final int appVersion;

    public Status(Context context, String appName, int appVersion) {
        this.context = context;
        this.appName = appName;
        this.appVersion = appVersion;
    }

    private SharedPreferences.Editor report() {
        return context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt("version", appVersion);
    }

    public void on_lifecycle(int code) {
        report().putInt("lifecycle", code).commit();
    }

    public void on_trim_memory(int level) {
        report().putInt("trim_memory", level).commit();
    }

    public void on_wv_start() {
        report().putString("webview", "start").commit();
    }

    public void on_wv_end() {
        report().putString("webview", "end").commit();
    }

    public void set_hash(String hash) {
        report().putString("hash", hash).commit();
    }
}
