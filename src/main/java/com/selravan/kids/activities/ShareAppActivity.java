/*
 * Fetches the newest app download address once, when the screen opens, and draws it as a QR code;
 * failures show a toast. The request goes through a NetworkModel that this activity creates and
 * notifies on each stop.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.zxing.WriterException;
import com.selravan.kids.BuildConfig;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.GetNewAppParams;
import com.selravan.kids.network.socket.response.GetNewAppResult;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

/**
 * Share the app: the download address of the newest release (asked with version 0, so that the
 * newest one answers) as a QR code for a family member to scan, and a notice.
 */
public class ShareAppActivity extends BaseActivity {
    /**
     * Created in onCreate before loadAddress, which needs it.
     */
    private NetworkModel networkModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(R.string.share_app_title);
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        networkModel = new NetworkModel();
        loadAddress();
    }

    private void loadAddress() {
        // The three arguments are passed as they stand; the "0" goes in as a string, not a number.
        GetNewAppParams params = new GetNewAppParams(1, "0", BuildConfig.CHANNEL);
        networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<GetNewAppResult>() {
            @Override
            public void onSuccess(GetNewAppResult result) {
                // A nonzero code and a missing url give the same no-address message, and the QR
                // image stays empty.
                if (result.code != 0 || result.result.url == null) {
                    PromptUtil.toast(getApplicationContext(), R.string.share_app_no_address);
                    return;
                }
                // The image side is 220 passed through DensityUtil.dip2px for this activity, so
                // the bitmap size is given in pixels for the current screen.
                try {
                    ((ImageView) findViewById(R.id.qrcode_iv)).setImageBitmap(
                            QRCodeActivity.encode(result.result.url, DensityUtil.dip2px(ShareAppActivity.this, 220)));
                } catch (WriterException e) {
                    // An encoding failure is only printed to the log; the user sees no message and
                    // no image.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors are not retried; the address is asked for only in onCreate.
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called on every stop; loadAddress is not called again when the screen returns.
        networkModel.onStop();
    }
}
