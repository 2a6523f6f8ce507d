/*
 * Runs each download on the IntentService worker thread. onHandleIntent reads the url extra,
 * getTargetFile derives the destination name, and download streams the HTTP body into a sibling
 * ".part" file. That file is renamed onto the target only after the whole body has been read.
 * Callers can pass the same url to the public getTargetFile to find where the file lands.
 */
package com.selravan.kids.component;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selravan.kids.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the extra "url" (the newer app) into Constants.TEMP_PATH, under the last
 * part of the url's path. A failed download leaves no file.
 */
public class DownloadAppIntentService extends IntentService {
    public static final String EXTRA_URL = "url";

    public DownloadAppIntentService() {
        super("DownloadAppIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        download(url, getTargetFile(url));
    }

    public static File getTargetFile(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // Example: for ".../files/kids.apk?v=2" the last path segment is "kids.apk", since the
        // query is not part of the path; a url with no path segment falls back to "app.apk".
        return new File(Constants.TEMP_PATH, TextUtils.isEmpty(name) ? "app.apk" : name);
    }

    private void download(String url, File target) {
        // Writing to the ".part" file first means a half-written download never sits under the
        // target name.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns before the ".part" file is created, so nothing is
            // left behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // If the rename fails, the ".part" copy is removed and the target keeps whatever it
            // already held.
            if (!part.renameTo(target)) {
                part.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends here, including timeouts, I/O errors and a target with no parent
            // directory, and the partial file is deleted.
            part.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
