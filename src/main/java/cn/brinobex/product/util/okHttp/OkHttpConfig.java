/*
 * Lazily creates one OkHttpConfig and, inside it, one OkHttpClient with default settings, so each
 * caller of getOkHttpClient shares the same client and its connection pool.
 */
package cn.brinobex.product.util.okHttp;

import okhttp3.OkHttpClient;

/**
 * OkHttp 配置: 所有请求共用一个 OkHttpClient
 */
public class OkHttpConfig {

    private static OkHttpConfig mInstance = null;

    private OkHttpClient mOkHttpClient = null;

    private OkHttpConfig() {
    }

    public static OkHttpConfig getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpConfig.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * synchronized so two threads asking at once cannot each build a client.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        return mOkHttpClient;
    }
}
