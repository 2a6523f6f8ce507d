/*
 * Shows a chat image full screen and zooms it out of its thumbnail. The bitmap is read for the
 * screen's pixel size, and a tap closes the screen with a fade. The zoom runs only when the
 * thumbnail size arrived; otherwise the image just appears.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.view.ImageUtils;

/**
 * A chat photo in full (extra "imagePath"), growing out of its thumbnail (extras "locationX",
 * "locationY" on screen, "width", "height"). A tap closes it.
 */
public class ChatImageMessageDetail extends BaseActivity {
    private static final long ZOOM_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_detail);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ImageView imageView = (ImageView) findViewById(R.id.chat_image_detail_iv);
        // The screen's width and height go to ImageUtils as the size to read the image for.
        imageView.setImageBitmap(ImageUtils.getImageBitmap(metrics.widthPixels, metrics.heightPixels,
                getIntent().getStringExtra("imagePath")));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The fade replaces the default closing transition and is set right after finish.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        // Missing extras read as 0 and skip the zoom; the checks also keep the ratios below from
        // dividing by zero.
        if (width > 0 && height > 0 && metrics.widthPixels > 0 && metrics.heightPixels > 0) {
            // true makes the scale and the move share one interpolator, so they stay in step.
            AnimationSet zoom = new AnimationSet(true);
            // Starts at the thumbnail's size relative to the screen, e.g. a 270 px wide thumbnail
            // on a 1080 px screen starts at 0.25; this constructor scales around the top-left
            // corner.
            zoom.addAnimation(new ScaleAnimation((float) width / metrics.widthPixels, 1f,
                    (float) height / metrics.heightPixels, 1f));
            // Moves from the thumbnail's screen position to the image's own, so together with the
            // scale the picture grows from where the thumbnail sat.
            zoom.addAnimation(new TranslateAnimation(getIntent().getIntExtra("locationX", 0), 0,
                    getIntent().getIntExtra("locationY", 0), 0));
            zoom.setDuration(ZOOM_DURATION);
            imageView.startAnimation(zoom);
        }
    }
}
