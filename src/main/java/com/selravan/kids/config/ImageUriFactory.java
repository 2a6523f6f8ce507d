package com.selravan.kids.config;

import android.content.ContentResolver;
import android.net.Uri;

import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.SocketAddressSwitcher;
import com.selravan.kids.component.MyApplication;

import java.io.File;

/**
 * Uris for images shown by the image views: server pictures, files, assets and resources.
 */
public class ImageUriFactory {
    /**
     * A picture the server keeps for the user. A full url is used as is; a bare picture id is
     * fetched from the host and HTTP port of the app's server setting.
     */
    public static Uri getUri(String pictureid) {
        if (pictureid.contains("://")) {
            return Uri.parse(pictureid);
        }
        ServerAddress address = new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config")
                .getServerAddress();
        return Uri.parse("http://" + address.ip + ":" + address.httpPort + "/picture/" + Uri.encode(pictureid));
    }

    public static Uri getFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public static Uri getAssetsUri(String assetName) {
        return Uri.parse("file:///android_asset/" + assetName);
    }

    public static Uri getResUri(int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + MyApplication.getInstance().getPackageName() + "/" + resId);
    }
}
