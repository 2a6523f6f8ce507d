package common.zxing.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import common.zxing.ICaptureActivity;
import common.zxing.utils.CaptureActivityHandler;

import java.util.Map;

/**
 * Decodes one preview frame (message DECODE: NV21 bytes in obj, width in arg1, height in arg2)
 * with zxing, and answers the screen's handler with DECODE_SUCCEEDED (the Result in obj) or
 * DECODE_FAILED. QUIT ends the thread.
 */
public class DecodeHandler extends Handler {
    private final ICaptureActivity activity;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private boolean running = true;

    DecodeHandler(ICaptureActivity activity, Map<DecodeHintType, Object> hints) {
        super(Looper.myLooper());
        this.activity = activity;
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == CaptureActivityHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == CaptureActivityHandler.QUIT) {
            running = false;
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        if (data != null && data.length >= width * height) {
            // The whole frame is read: zxing finds a code in any position; 1D codes are also tried rotated.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            try {
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException ignored) {
            } finally {
                multiFormatReader.reset();
            }
            if (rawResult == null) {
                // 1D readers scan rows only, so a barcode lying across the frame is read once more rotated.
                PlanarYUVLuminanceSource rotated = new PlanarYUVLuminanceSource(rotateLuminance(data, width, height), height, width, 0, 0, height, width, false);
                try {
                    rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(rotated)));
                } catch (ReaderException ignored) {
                } finally {
                    multiFormatReader.reset();
                }
            }
        }
        Handler handler = activity.getHandler();
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            message.setData(new Bundle());
            message.sendToTarget();
        } else {
            Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }

    private static byte[] rotateLuminance(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }
}
