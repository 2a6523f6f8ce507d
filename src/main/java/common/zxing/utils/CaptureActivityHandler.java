package common.zxing.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;

import common.zxing.ICaptureActivity;
import common.zxing.camera.CameraManager;
import common.zxing.decode.DecodeThread;

/**
 * The scan loop on the main thread. Made after the camera is open, it starts the preview and the
 * decode thread and asks for a frame; each frame that holds no code asks for the next one. A
 * decoded code goes to the screen's handleDecode; if the screen does not stop the scan there
 * (quitSynchronously), scanning goes on after RESTART_DELAY ms.
 */
public class CaptureActivityHandler extends Handler {
    public static final int DECODE = 1;
    public static final int QUIT = 2;
    public static final int DECODE_SUCCEEDED = 3;
    public static final int DECODE_FAILED = 4;
    public static final int RESTART_PREVIEW = 5;
    static final long RESTART_DELAY = 2000;

    private final ICaptureActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private boolean done;

    public CaptureActivityHandler(ICaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(activity, decodeMode);
        decodeThread.start();
        cameraManager.startPreview();
        requestFrame();
    }

    @Override
    public void handleMessage(Message message) {
        if (done) {
            return;
        }
        switch (message.what) {
            case DECODE_SUCCEEDED:
                activity.handleDecode((Result) message.obj, message.getData());
                if (!done) {
                    sendEmptyMessageDelayed(RESTART_PREVIEW, RESTART_DELAY);
                }
                break;
            case DECODE_FAILED:
            case RESTART_PREVIEW:
                requestFrame();
                break;
        }
    }

    private void requestFrame() {
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
    }

    /**
     * Stops the preview and the decode thread, and drops the answers still queued.
     */
    public void quitSynchronously() {
        done = true;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(RESTART_PREVIEW);
    }
}
