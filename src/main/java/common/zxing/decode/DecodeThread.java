/*
 * Builds the zxing hints for one decode mode and runs a thread with its own looper, on which a
 * DecodeHandler decodes frames. The constructor turns the mode bits into a list of formats. run()
 * prepares the looper, makes the handler on this thread, then releases the latch. getHandler()
 * waits on that latch with no timeout, so start() has to be called before any caller asks for the
 * handler.
 */
package common.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import common.zxing.ICaptureActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, with its own looper. decodeMode picks the formats:
 * BARCODE (0x100) the one-dimensional codes, QRCODE (0x200) QR codes, ALL (0x300) both.
 */
public class DecodeThread extends Thread {
    /**
     * These are bit flags tested with &: 0x300 sets both bits and selects both format groups,
     * while a mode with neither bit leaves the format list empty.
     */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    private final ICaptureActivity activity;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Counted down once in run(), after handler is assigned. Awaiting it makes that assignment
     * visible to threads calling getHandler().
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(ICaptureActivity activity, int decodeMode) {
        this.activity = activity;
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /** The decode handler; waits until the thread has made it. */
    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ignored) {
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare() has to come first because DecodeHandler binds to Looper.myLooper() of the
        // thread that builds it.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        // Blocks until DecodeHandler handles QUIT and quits this looper, which ends the thread.
        Looper.loop();
    }
}
