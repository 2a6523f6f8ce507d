/*
 * Wraps another RequestBody and reports upload progress while it is written. Type and length come
 * from the wrapped body. writeTo routes its output through a counting ForwardingSink that hands
 * the running byte total and length to OkHttpUtil.runProgress.
 */
package cn.brinobex.product.util.okHttp;

import android.app.Activity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体, 写出时通过 OkHttpUtil.runProgress 报告上传进度
 */
public class ProgressRequestBody extends RequestBody {

    private final Activity mActivity;
    private final RequestBody mRequestBody;
    private final OnOkHttpListener mListener;

    public ProgressRequestBody(Activity activity, RequestBody requestBody, OnOkHttpListener listener) {
        this.mActivity = activity;
        this.mRequestBody = requestBody;
        this.mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Length is read once per write; e.g. a 3000-byte body written in chunks of 2048 and 952
        // reports 2048/3000, then 3000/3000.
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are counted only after the delegate accepts them, so a failed write
                // reports nothing.
                super.write(source, byteCount);
                written += byteCount;
                OkHttpUtil.runProgress(mActivity, mListener, written, total);
            }
        });
        mRequestBody.writeTo(progressSink);
        // Okio.buffer holds bytes until flushed; without this the last bytes and their progress
        // call would not reach sink.
        progressSink.flush();
    }
}
