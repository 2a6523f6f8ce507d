package com.selravan.kids.config;

import android.os.Environment;

/**
 * The app's folders on external storage (MyApplication creates them at start).
 */
public class Constants {
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/KidsWatch";
    /** terminal and user head icons */
    public static final String ICON_PATH = BASE_PATH + "/icon";
    /** photos being cropped or uploaded */
    public static final String TEMP_PATH = BASE_PATH + "/temp";
    /** chat voice files */
    public static final String CHAT_PATH = BASE_PATH + "/chat";
    /** chat photos */
    public static final String IMG_PATH = BASE_PATH + "/image";
}
