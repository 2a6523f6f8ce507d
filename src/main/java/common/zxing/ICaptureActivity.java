package common.zxing;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.Result;

import common.zxing.camera.CameraManager;

/**
 * A screen that scans codes: it owns the camera and the decode loop's handler, and is told each
 * decoded code.
 */
public interface ICaptureActivity {

    CameraManager getCameraManager();

    Handler getHandler();

    /** The scan frame in window pixels; null or empty for the whole picture. */
    Rect getCropRect();

    /** Called on the main thread with each decoded code. */
    void handleDecode(Result rawResult, Bundle bundle);
}
