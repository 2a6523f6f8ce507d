package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import common.utils.PromptUtil;

import java.io.IOException;
import java.io.InputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Crops the picture given as the intent's data Uri (a file or a content Uri) to the square in
 * its middle, which the screen shows. OK answers RESULT_OK with the square, scaled to
 * OUTPUT_SIZE x OUTPUT_SIZE, as the Parcelable Bitmap extra "data"; cancel or back answers
 * nothing. A picture that cannot be read gets a toast and closes the screen.
 */
@EActivity(R.layout.activity_crop_image)
public class CropImageActivity extends BaseActivity {
    static final int OUTPUT_SIZE = 160;
    /** Larger pictures are read scaled down by a power of two to at most about this side. */
    private static final int MAX_SIDE = 1024;

    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;
    @ViewById(R.id.crop_image_iv)
    ImageView crop_image_iv;

    private Bitmap bitmap;

    @AfterViews
    void setupViews() {
        title_bar_title_tv.setText(R.string.crop_image_title);
        bitmap = load(getIntent().getData());
        if (bitmap == null) {
            PromptUtil.toast(getApplicationContext(), R.string.crop_image_error);
            finish();
            return;
        }
        crop_image_iv.setImageBitmap(bitmap);
    }

    private Bitmap load(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return result;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Click(R.id.crop_ok_btn)
    void crop() {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Intent data = new Intent();
        data.putExtra("data", Bitmap.createScaledBitmap(square, OUTPUT_SIZE, OUTPUT_SIZE, true));
        setResult(RESULT_OK, data);
        finish();
    }

    @Click({R.id.crop_cancel_btn, R.id.title_bar_left_iv})
    void cancel() {
        finish();
    }
}
