package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.socket.response.TerminalConfigResult;

import java.io.File;

/**
 * Head pictures of the watches. A watch shows its own picture (the icon file stored for the
 * account-watch link) when it has one; otherwise, or when the stored file is one of the default
 * icons, the default icon for its kind (pet, elder or child watch, by its imei) and its gender or
 * pet type.
 */
public class ImageUtils {

    /**
     * Default icon of a pet type, in the order of the pet names: 0 dog, 1 cat, 2 pig, 3 alpaca,
     * 4 rabbit, 5 bird, 6 article, 7 (and any other) normal.
     */
    public static String getPetHeaderPath(Context context, int pettype) {
        switch (pettype) {
            case 0:
                return AppDefault.getdogIconPath(context);
            case 1:
                return AppDefault.getcatIconPath(context);
            case 2:
                return AppDefault.getpigIconPath(context);
            case 3:
                return AppDefault.getalpacaIconPath(context);
            case 4:
                return AppDefault.getrabbitIconPath(context);
            case 5:
                return AppDefault.getbirdIconPath(context);
            case 6:
                return AppDefault.getarticleIconPath(context);
            default:
                return AppDefault.getnormalIconPath(context);
        }
    }

    /**
     * Path of the picture to show for a watch (see the class comment). gender: 1 boy, 2 girl.
     */
    public static String getHeader(Context context, String terminalid, String userterminalid, int gender, int pettype) {
        String iconPath = new UserTerminalDefault(userterminalid).getIconPath();
        if (iconPath != null && new File(iconPath).exists() && !isDefaultIcon(context, iconPath)) {
            return iconPath;
        }
        TerminalConfigResult.Data config = new TerminalDefault(terminalid).getConfig();
        String cid = config != null ? config.imei : null;
        if (AppDefault.isPetCid(cid)) {
            return getPetHeaderPath(context, pettype);
        }
        if (AppDefault.isOldManCid(cid)) {
            if (gender == 1) {
                return AppDefault.getBoyIconPathOldMan(context);
            } else if (gender == 2) {
                return AppDefault.getGirlIconPathOldMan(context);
            }
            return AppDefault.getDefaultIconPathOldMan(context);
        }
        if (gender == 1) {
            return AppDefault.getBoyIconPath(context);
        } else if (gender == 2) {
            return AppDefault.getGirlIconPath(context);
        }
        return AppDefault.getDefaultIconPath(context);
    }

    /**
     * The watch's picture as a Bitmap; null when the file cannot be read.
     */
    public static Bitmap getImageBitmap(Context context, String terminalid, String userterminalid, int gender, int pettype) {
        return BitmapFactory.decodeFile(getHeader(context, terminalid, userterminalid, gender, pettype));
    }

    /**
     * A picture file decoded at about width x height: it is scaled down by a power of two while
     * both sides stay at least that large. null when the file cannot be read.
     */
    public static Bitmap getImageBitmap(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The default icons are the files named default_icon* in the app's files directory. */
    private static boolean isDefaultIcon(Context context, String path) {
        File file = new File(path);
        return context.getFilesDir().getPath().equals(file.getParent()) && file.getName().startsWith("default_icon");
    }
}
