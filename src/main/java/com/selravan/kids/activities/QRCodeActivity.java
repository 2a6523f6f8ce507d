/*
 * Shows a watch's code both as text and as a QR image. setupViews picks the code from the stored
 * config of the terminal, writes it below the image, and passes it to encode for a bitmap 220dp
 * wide and high. encode turns the ZXing bit matrix into black and white pixels.
 */
package com.selravan.kids.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.DensityUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The watch's QR code: its code (the qrcode of its config, else its imei, else its terminal id)
 * drawn as a QR code that the add-watch scanner of another phone reads, and written below it.
 */
@EActivity(R.layout.activity_qrcode)
public class QRCodeActivity extends BaseActivity {
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;
    @ViewById(R.id.qrcode_iv)
    ImageView qrcode_iv;
    @ViewById(R.id.qrcode_text_tv)
    TextView qrcode_text_tv;

    @AfterViews
    void setupViews() {
        title_bar_title_tv.setText(R.string.qrcode_title);
        TerminallistResult.Terminal terminal = getTerminal();
        // getConfig may return null when nothing is stored; the code is then the terminal id.
        TerminalConfigResult.Data config = new TerminalDefault(terminal.terminalid).getConfig();
        String code = terminal.terminalid;
        // An empty string counts as missing, so an empty qrcode falls through to the imei, and an
        // empty imei to the terminal id.
        if (config != null && !TextUtils.isEmpty(config.qrcode)) {
            code = config.qrcode;
        } else if (config != null && !TextUtils.isEmpty(config.imei)) {
            code = config.imei;
        }
        qrcode_text_tv.setText(code);
        try {
            // 220dp is converted to pixels, so the code has the same physical size on every screen
            // density. If encoding fails, the image stays empty while the text still shows the
            // code.
            qrcode_iv.setImageBitmap(encode(code, DensityUtil.dip2px(this, 220)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.title_bar_left_iv)
    void back() {
        finish();
    }

    /**
     * text as a black-on-white QR code of size x size pixels.
     */
    static Bitmap encode(String text, int size) throws WriterException {
        // The width and height are read back from the matrix rather than assumed to equal size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: with width 600, the module at x=3, y=2 goes to
                // index 2*600+3 = 1203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
