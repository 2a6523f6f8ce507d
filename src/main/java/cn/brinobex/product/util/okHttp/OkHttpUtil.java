/*
 * Wraps one shared OkHttpClient from OkHttpConfig in static helpers for form POST, GET with a
 * query string, multipart upload, resumable download to a file, and blocking GET or POST that
 * return the body text. Each asynchronous method builds a Request from a URL, a header map and a
 * parameter map, enqueues it, and reports to an OnOkHttpListener through the run* dispatchers.
 * When an Activity is given and ProductUtil.canUserActivity accepts it, those dispatchers post the
 * callback to its UI thread; otherwise they call it on the current thread, which inside OkHttp
 * callbacks is a background thread. For post and get the callbacks are start (sent only after
 * enqueue returns), then success, fail or error, then end; upload sends no end, and download sends
 * neither start nor end. Overloads only supply nulls, an empty field name or a one-element path
 * list and forward to the full-argument method.
 */
package cn.brinobex.product.util.okHttp;

import android.app.Activity;

import cn.brinobex.product.util.ProductUtil;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp3,网络请求工具类
 */
public class OkHttpUtil {
    /**
     * POST请求
     *
     * @param url      接口URL
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call post(String url, OnOkHttpListener listener) {
        // With no Activity, every listener callback of this request runs on OkHttp's background
        // callback thread, so UI work inside the listener must be posted by the caller.
        return post(null, url, null, null, listener);
    }

    /**
     * POST请求
     *
     * @param url      接口URL
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call post(String url, Map<String, Object> params, OnOkHttpListener listener) {
        // Parameters become url-encoded form fields; no headers are added.
        return post(null, url, null, params, listener);
    }

    /**
     * POST请求
     *
     * @param url      接口URL
     * @param header
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call post(String url, Map<String, Object> header, Map<String, Object> params, OnOkHttpListener listener) {
        // Headers are appended with addHeader, so a key given as an array becomes several header
        // lines of the same name.
        return post(null, url, header, params, listener);
    }

    /**
     * POST请求
     *
     * @param url      接口URL
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call post(Activity activity, String url, OnOkHttpListener listener) {
        // Passing an Activity makes callbacks run on its UI thread, and drops them when
        // ProductUtil.canUserActivity rejects it.
        return post(activity, url, null, null, listener);
    }

    /**
     * POST请求
     *
     * @param url      接口URL
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call post(Activity activity, String url, Map<String, Object> params, OnOkHttpListener listener) {
        // Same form POST as the full overload, without extra headers.
        return post(activity, url, null, params, listener);
    }

    /**
     * POST请求
     *
     * @param url      接口URL
     * @param header
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call post(final Activity activity, String url, Map<String, Object> header, Map<String, Object> params, final OnOkHttpListener listener) {
        //创建OkHttpClient对象
        OkHttpClient okHttpClient = OkHttpConfig.getInstance().getOkHttpClient();
        //创建FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder();
        // Null values are skipped and array values become repeated fields; the builder's
        // addEncoded treats each value as already percent-encoded, so existing %XX sequences are
        // kept as they are.
        addPostValue(builder, params);
        //创建Request
        Request.Builder requestBuilder = new Request.Builder()
                .post(builder.build())
                .url(url);
        // Headers are added after url and body, and building happens outside the try below, so an
        // invalid url makes Request.Builder throw straight to the caller instead of reaching the
        // error callback.
        addHeaderValue(requestBuilder, header);
        Request request = requestBuilder.build();
        // Only call creation and enqueueing are guarded; the request itself runs later on an
        // OkHttp thread.
        try {
            //创建一个Call
            Call call = okHttpClient.newCall(request);
            //执行Call
            call.enqueue(new Callback() {
                // A transport failure (no connection, timeout, cancel) reports error and then end
                // with a null response, so end fires on every outcome of this request.
                @Override
                public void onFailure(Call call, IOException e) {
                    runError(activity, listener, call, e);
                    runEnd(activity, listener, call, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only 2xx codes count as success. Other codes go to fail() with the status
                    // code, and the body is closed unread.
                    if (response.isSuccessful()) {
                        // The body is only read when a listener exists; string() loads it fully
                        // into memory and closes it.
                        if (listener != null) {
                            String str = response.body().string();
                            try {
                                // If fastjson throws JSONException on the text, success still
                                // fires with an empty JSONObject and the raw text, so callers can
                                // fall back to successStr for non-JSON replies.
                                runSuccess(activity, listener, call, response, JSONObject.parseObject(str), str);
                            } catch (JSONException e) {
                                runSuccess(activity, listener, call, response, new JSONObject(), str);
                            }
                        }
                    } else {
                        // The listener gets the HTTP status as failCode, e.g. 404 or 500, together
                        // with the response for its headers.
                        runFail(activity, listener, call, response, response.code());
                        response.close();
                    }
                    // End receives the response after its body has been read or closed, so only
                    // status and headers are still usable there.
                    runEnd(activity, listener, call, response);
                }
            });
            // Start is dispatched after enqueue, so it reports a call that is already queued.
            runStart(activity, listener, call);
            return call;
        } catch (Exception e) {
            // On an exception here the method returns null and error carries a null call.
            runError(activity, listener, null, e);
            return null;
        }
    }

    /**
     * GET请求
     *
     * @param url      接口URL
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call get(String url, OnOkHttpListener listener) {
        // Same flow as post, but parameters are appended to the url as a query string.
        return get(null, url, null, null, listener);
    }

    /**
     * GET请求
     *
     * @param url      接口URL
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call get(String url, Map<String, Object> params, OnOkHttpListener listener) {
        // Parameter values are URL-encoded as UTF-8; keys are appended as given.
        return get(null, url, null, params, listener);
    }

    /**
     * GET请求
     *
     * @param url      接口URL
     * @param headers
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call get(String url, Map<String, Object> headers, Map<String, Object> params, OnOkHttpListener listener) {
        // Headers follow the same array rule as for POST.
        return get(null, url, headers, params, listener);
    }

    /**
     * GET请求
     *
     * @param url      接口URL
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call get(Activity activity, String url, OnOkHttpListener listener) {
        // Callbacks go to the Activity's UI thread when ProductUtil.canUserActivity accepts it.
        return get(activity, url, null, null, listener);
    }

    /**
     * GET请求
     *
     * @param url      接口URL
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call get(Activity activity, String url, Map<String, Object> params, OnOkHttpListener listener) {
        // Same as the full GET overload with no headers.
        return get(activity, url, null, params, listener);
    }

    /**
     * GET请求
     *
     * @param url      接口URL
     * @param headers  请求头
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call get(final Activity activity, String url, Map<String, Object> headers, Map<String, Object> params, final OnOkHttpListener listener) {
        //创建OkHttpClient
        OkHttpClient okHttpClient = OkHttpConfig.getInstance().getOkHttpClient();
        // The query string is built before the Request, so a url that already has "?" gets its
        // parameters joined with "&".
        String urls = addGetValue(url, params);
        //创建Request
        Request.Builder builder = new Request.Builder()
                .url(urls);
        // As with POST, building runs outside the try, so a bad url or header throws to the
        // caller.
        addHeaderValue(builder, headers);
        Request request = builder.build();
        try {
            //创建一个Call
            Call call = okHttpClient.newCall(request);
            //执行Call
            call.enqueue(new Callback() {
                // Failure reports error and then end with a null response, matching post.
                @Override
                public void onFailure(Call call, IOException e) {
                    runError(activity, listener, call, e);
                    runEnd(activity, listener, call, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Response handling is the same as in post: 2xx bodies go to success, other
                    // codes to fail, and end follows either way.
                    if (response.isSuccessful()) {
                        if (listener != null) {
                            String str = response.body().string();
                            try {
                                runSuccess(activity, listener, call, response, JSONObject.parseObject(str), str);
                            } catch (JSONException e) {
                                runSuccess(activity, listener, call, response, new JSONObject(), str);
                            }
                        }
                    } else {
                        runFail(activity, listener, call, response, response.code());
                        response.close();
                    }
                    runEnd(activity, listener, call, response);
                }
            });
            // Start is sent after enqueue, as in post.
            runStart(activity, listener, call);
            return call;
        } catch (Exception e) {
            // Returns null if call creation or enqueueing throws.
            runError(activity, listener, null, e);
            return null;
        }
    }

    /**
     * 文件上传
     *
     * @param url      接口URL
     * @param filePath 文件路径
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(String url, String filePath, OnOkHttpListener listener) {
        // A single path is wrapped in a one-element list; an empty field name makes the full
        // overload use "file".
        List<String> list = new ArrayList<>();
        list.add(filePath);
        return uploadFile(null, url, list, "", null, null, listener);
    }

    /**
     * 文件上传
     *
     * @param url      接口URL
     * @param filePath 文件路径
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(String url, List<String> filePath, OnOkHttpListener listener) {
        // No Activity, headers or parameters: callbacks run on OkHttp's background thread.
        return uploadFile(null, url, filePath, "", null, null, listener);
    }

    /**
     * 文件上传
     *
     * @param url      接口URL
     * @param filePath 文件路径
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(String url, String filePath, Map<String, Object> params, OnOkHttpListener listener) {
        // Parameters are sent as text parts of the multipart body, before the file parts.
        List<String> list = new ArrayList<>();
        list.add(filePath);
        return uploadFile(null, url, list, "", null, params, listener);
    }

    /**
     * 文件上传
     *
     * @param url      接口URL
     * @param filePath 文件路径
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(String url, List<String> filePath, Map<String, Object> params, OnOkHttpListener listener) {
        // Each path in the list becomes one part under the same field name.
        return uploadFile(null, url, filePath, "", null, params, listener);
    }

    /**
     * 文件上传
     *
     * @param url      接口URL
     * @param filePath 文件路径
     * @param header   请求头
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(String url, String filePath, Map<String, Object> header, Map<String, Object> params, OnOkHttpListener listener) {
        // Forwards to the list overload with headers and parameters.
        List<String> list = new ArrayList<>();
        list.add(filePath);
        return uploadFile(url, list, header, params, listener);
    }

    /**
     * 文件上传
     *
     * @param url      接口URL
     * @param filePath 文件路径
     * @param header   请求头
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(String url, List<String> filePath, Map<String, Object> header, Map<String, Object> params, OnOkHttpListener listener) {
        // No Activity: progress and result callbacks are not moved to the UI thread.
        return uploadFile(null, url, filePath, "", header, params, listener);
    }

    /**
     * 文件上传
     *
     * @param activity 回调所在的activity
     * @param url      接口URL
     * @param filePath 文件路径
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(Activity activity, String url, String filePath, OnOkHttpListener listener) {
        // Wraps the path and forwards to the Activity list overload.
        List<String> list = new ArrayList<>();
        list.add(filePath);
        return uploadFile(activity, url, list, listener);
    }

    /**
     * 文件上传
     *
     * @param activity 回调所在的activity
     * @param url      接口URL
     * @param filePath 文件路径
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(Activity activity, String url, List<String> filePath, OnOkHttpListener listener) {
        // Empty field name, no headers and no parameters.
        return uploadFile(activity, url, filePath, "", null, null, listener);
    }

    /**
     * 文件上传
     *
     * @param activity 回调所在的activity
     * @param url      接口URL
     * @param filePath 文件路径
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(Activity activity, String url, String filePath, Map<String, Object> params, OnOkHttpListener listener) {
        // Wraps the path and keeps the parameters.
        List<String> list = new ArrayList<>();
        list.add(filePath);
        return uploadFile(activity, url, list, params, listener);
    }

    /**
     * 文件上传
     *
     * @param activity 回调所在的activity
     * @param url      接口URL
     * @param filePath 文件路径
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(Activity activity, String url, List<String> filePath, Map<String, Object> params, OnOkHttpListener listener) {
        // Empty field name, no headers.
        return uploadFile(activity, url, filePath, "", null, params, listener);
    }

    /**
     * 文件上传
     *
     * @param activity 回调所在的activity
     * @param url      接口URL
     * @param filePath 文件路径
     * @param header   请求头
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(Activity activity, String url, String filePath, Map<String, Object> header, Map<String, Object> params, OnOkHttpListener listener) {
        // Wraps the path and keeps headers and parameters.
        List<String> list = new ArrayList<>();
        list.add(filePath);
        return uploadFile(activity, url, list, header, params, listener);
    }

    /**
     * 文件上传
     *
     * @param activity 回调所在的activity
     * @param url      接口URL
     * @param filePath 文件路径
     * @param header   请求头
     * @param params   请求参数
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call uploadFile(Activity activity, String url, List<String> filePath, Map<String, Object> header, Map<String, Object> params, OnOkHttpListener listener) {
        // Supplies the empty field name that the full overload turns into "file".
        return uploadFile(activity, url, filePath, "", header, params, listener);
    }

    /**
     * 文件上传
     *
     * @param activity  回调所在的activity
     * @param url       接口URL
     * @param filePaths 文件路径
     * @param fieldName 文件对应参数名称
     * @param headers   请求头
     * @param params    请求参数
     * @param listener  网络状态回调接口
     * @return
     */
    public static Call uploadFile(final Activity activity, String url, List<String> filePaths, String fieldName, Map<String, Object> headers, Map<String, Object> params, final OnOkHttpListener listener) {
        // A null or empty path list ends here with an error and a null return; no request is sent
        // and start never fires.
        if (filePaths == null || filePaths.size() <= 0) {
            if (listener != null)
                runError(activity, listener, null, new Exception("上传文件列表为空"));
            return null;
        }
        // When ProductUtil.isNull accepts the field name, every file part is sent under "file".
        if (ProductUtil.isNull(fieldName))
            fieldName = "file";
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);
        // Text parameters are added first, so they come before the file parts in the body.
        addPostValue(multipartBody, params);
        for (String path : filePaths) {
            // An empty path or a missing file reports error but the loop goes on, so the upload is
            // still sent with the remaining files; if no part is left at all,
            // MultipartBody.Builder.build throws IllegalStateException outside the try and reaches
            // the caller.
            if (ProductUtil.isNull(path)) {
                if (listener != null)
                    runError(activity, listener, null, new Exception("文件路径为空"));
                continue;
            }
            File file = new File(path);
            if (file.exists()) {
                // The file is sent as application/octet-stream; RequestBody.create with a File
                // reads its content when the body is written, not here.
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // The part's filename is the file's last path segment, e.g. "a.jpg" for
                // "/sdcard/x/a.jpg".
                multipartBody.addFormDataPart(fieldName, file.getName(), fileBody);
            } else {
                if (listener != null)
                    runError(activity, listener, null, new Exception("文件不存在或未授予存储权限"));
            }
        }
        // The built multipart body is wrapped in ProgressRequestBody, which receives the same
        // Activity and listener.
        Request.Builder requestBuilder = new Request.Builder()
                .post(new ProgressRequestBody(activity, multipartBody.build(), listener))
                .url(url);
        addHeaderValue(requestBuilder, headers);
        Request request = requestBuilder.build();
        OkHttpClient okHttpClient = OkHttpConfig.getInstance().getOkHttpClient();
        try {
            Call call = okHttpClient.newCall(request);
            // Unlike post and get, this callback sends no end.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure only reports error; there is no end callback for
                    // uploads.
                    runError(activity, listener, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Success and failure handling matches post, except that end is not sent.
                    if (response.isSuccessful()) {
                        if (listener != null) {
                            String str = response.body().string();
                            try {
                                runSuccess(activity, listener, call, response, JSONObject.parseObject(str), str);
                            } catch (JSONException e) {
                                runSuccess(activity, listener, call, response, new JSONObject(), str);
                            }
                        }
                    } else {
                        runFail(activity, listener, call, response, response.code());
                        response.close();
                    }
                }
            });
            // Start fires after enqueue, even when some files were skipped above.
            runStart(activity, listener, call);
            return call;
        } catch (Exception e) {
            // Returns null and reports error with a null call if creation or enqueueing throws.
            runError(activity, listener, null, e);
            return null;
        }
    }

    /**
     * 文件下载
     *
     * @param activity 回调所在的activity
     * @param url      下载文件的地址
     * @param saveDir  文件保存的路径
     * @param fileName 文件保存名称
     * @param listener 网络状态回调接口
     * @return
     */
    public static Call downFile(Activity activity, String url, String saveDir, String fileName, OnOkHttpListener listener) {
        // Progress is reported only when the whole percent changes.
        return downFile(activity, url, saveDir, fileName, false, listener);
    }

    /**
     * 文件下载
     *
     * @param activity   回调所在的activity
     * @param url        下载文件的地址
     * @param saveDir    文件保存的路径
     * @param fileName   文件保存名称
     * @param isPrecise  是否每下载一定量数据均回调一次进度,true是,false否
     * @param listener   网络状态回调接口
     * @return
     */
    public static Call downFile(Activity activity, String url, String saveDir, String fileName, boolean isPrecise, final OnOkHttpListener listener) {
        // Each empty argument stops the download before any request with an error callback and a
        // null return.
        if (ProductUtil.isNull(url)) {
            runError(activity, listener, null, new Exception("下载URL为空"));
            return null;
        }
        if (ProductUtil.isNull(saveDir)) {
            runError(activity, listener, null, new Exception("文件保存路径为空"));
            return null;
        }
        if (ProductUtil.isNull(fileName)) {
            runError(activity, listener, null, new Exception("文件保存名为空"));
            return null;
        }

        //创建OkHttpClient对象
        OkHttpClient okHttpClient = OkHttpConfig.getInstance().getOkHttpClient();
        try {
            // The target is the absolute form of saveDir joined with fileName, e.g. "/sdcard/dl"
            // and "a.apk" give "/sdcard/dl/a.apk".
            final File saveFolder = new File(saveDir);
            final File file = new File(saveFolder.getAbsolutePath(), fileName);
            Request.Builder builder = new Request.Builder()
                    .url(url);
            // The resume offset is fixed when the request is built, from the file length at that
            // moment.
            final long startPoint;
            //断点下载
            if (file.exists()) {
                startPoint = file.length();
                builder.header("RANGE", "bytes=" + startPoint + "-");
            } else {
                startPoint = 0;
            }
            //创建request
            Request request = builder.build();
            //创建call
            Call call = okHttpClient.newCall(request);
            //执行call，异步
            call.enqueue(new Callback() {
                // Failure reports only error; downloads send no start and no end.
                @Override
                public void onFailure(Call call, IOException e) {
                    runError(activity, listener, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any non-2xx reply, including a server's 416 when the Range starts at or past
                    // the end of the file, becomes a fail callback and nothing is written.
                    if (!response.isSuccessful()) {
                        runFail(activity, listener, call, response, response.code());
                        response.close();
                        return;
                    }
                    // Reads go through a 1024-byte buffer, so progress is counted in steps of up
                    // to 1024 bytes.
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    // The folder is created lazily here, not before the request, and checked again
                    // because mkdirs can fail on a bad path or missing storage permission.
                    if (!saveFolder.exists())
                        saveFolder.mkdirs();
                    if (!saveFolder.exists()) {
                        runError(activity, listener, null, new Exception("保存文件夹路径: " + saveFolder.getAbsolutePath() + ", 创建保存文件夹失败，请检查文件路径或检查app是否拥有读写权限"));
                        return;
                    }
                    // The file is created empty if absent, so RandomAccessFile below always opens
                    // an existing file.
                    if (!file.exists())
                        file.createNewFile();
                    RandomAccessFile raf = null;
                    InputStream is = null;
                    BufferedInputStream bis = null;
                    try {
                        is = response.body().byteStream();
                        bis = new BufferedInputStream(is);
                        // Mode "rwd" makes each write of file content go to storage synchronously.
                        raf = new RandomAccessFile(file, "rwd");
                        // Only a partial-content reply continues from the saved bytes; any other
                        // reply carries the whole file, which then replaces the existing content.
                        long offset = response.code() == HttpURLConnection.HTTP_PARTIAL ? startPoint : 0;
                        // Truncation matters when the old file is longer than the new full
                        // content; without it old trailing bytes would remain after the new data.
                        if (offset == 0)
                            raf.setLength(0);
                        // contentLength is the size of this reply's body, so total is the full
                        // file size; if the server sends no length it is -1 and total becomes
                        // offset - 1.
                        long total = offset + response.body().contentLength();
                        long sum = offset;
                        // Writing starts at the offset: after the saved bytes for a partial-content
                        // reply, at the start of the emptied file otherwise.
                        raf.seek(offset);
                        // Starting below any real percent makes the first chunk always report
                        // progress.
                        int lastPro = Integer.MIN_VALUE;
                        while ((len = bis.read(bytes)) != -1) {
                            raf.write(bytes, 0, len);
                            sum += len;
                            // Progress is a whole percent of the full file, counting bytes already
                            // on disk. With offset 500 and contentLength 1500, total is 2000,
                            // and after a first 1024-byte read sum is 1524, so pro is 76.
                            int pro = (int) (sum * 1.0f / total * 100);
                            // 非精确模式下仅在百分比变化时回调进度
                            if (isPrecise || pro != lastPro) {
                                lastPro = pro;
                                // Each report gives bytes on disk against the full size; over is
                                // true only when they are equal.
                                runProgress(activity, listener, sum, total);
                            }
                        }
                        // The file is closed before success so the listener sees the complete
                        // file; success carries a null JSON and an empty string.
                        raf.close();
                        runSuccess(activity, listener, call, response, null, "");
                    } catch (Exception e) {
                        runError(activity, listener, null, e);
                    } finally {
                        // Each stream is closed separately so one failing close still lets the
                        // others close; close errors also go to error, possibly after success.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                runError(activity, listener, null, e);
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                runError(activity, listener, null, e);
                            }
                        }
                        if (raf != null) {
                            try {
                                raf.close();
                            } catch (IOException e) {
                                runError(activity, listener, null, e);
                            }
                        }
                    }
                }
            });
            // The call is returned without any start callback.
            return call;
        } catch (Exception e) {
            runError(activity, listener, null, e);
            return null;
        }
    }

    /**
     * Shared dispatch rule for all run* methods: nothing happens without a listener; with an
     * Activity the callback is dropped unless ProductUtil.canUserActivity accepts it, and off the
     * main thread it is posted with runOnUiThread. The try only covers direct calls and posting,
     * so an exception thrown inside a posted callback is not caught here but on the UI thread.
     */
    private static void runStart(final Activity activity, final OnOkHttpListener listener, final Call call) {
        if (listener == null) return;
        if (activity != null) {
            if (ProductUtil.canUserActivity(activity)) {
                try {
                    if (!ProductUtil.isMainThread())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.start(call);
                            }
                        });
                    else
                        listener.start(call);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                listener.start(call);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dispatches end with the same thread rule as runStart; the response is null after a transport
     * failure.
     */
    private static void runEnd(final Activity activity, final OnOkHttpListener listener, final Call call, final Response response) {
        if (listener == null) return;
        if (activity != null) {
            if (ProductUtil.canUserActivity(activity)) {
                try {
                    if (!ProductUtil.isMainThread())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.end(call, response);
                            }
                        });
                    else
                        listener.end(call, response);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                listener.end(call, response);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dispatches success; the JSON is empty when parsing failed and null for downloads, with the
     * raw text or "" alongside.
     */
    private static void runSuccess(final Activity activity, final OnOkHttpListener listener, final Call call, final Response response, final JSONObject successJson, final String successStr) {
        if (listener == null) return;
        if (activity != null) {
            if (ProductUtil.canUserActivity(activity)) {
                try {
                    if (!ProductUtil.isMainThread())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.success(call, response, successJson, successStr);
                            }
                        });
                    else
                        listener.success(call, response, successJson, successStr);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                listener.success(call, response, successJson, successStr);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dispatches fail with the HTTP status code, using the same thread rule as runStart.
     */
    private static void runFail(final Activity activity, final OnOkHttpListener listener, final Call call, final Response response, final int failCode) {
        if (listener == null) return;
        if (activity != null) {
            if (ProductUtil.canUserActivity(activity)) {
                try {
                    if (!ProductUtil.isMainThread())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.fail(call, response, failCode);
                            }
                        });
                    else
                        listener.fail(call, response, failCode);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                listener.fail(call, response, failCode);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dispatches error; the call is null when the error arises outside an OkHttp callback, e.g.
     * validation, file or enqueue errors.
     */
    private static void runError(final Activity activity, final OnOkHttpListener listener, final Call call, final Throwable throwable) {
        if (listener == null) return;
        if (activity != null) {
            if (ProductUtil.canUserActivity(activity)) {
                try {
                    if (!ProductUtil.isMainThread())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.error(call, throwable);
                            }
                        });
                    else
                        listener.error(call, throwable);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                listener.error(call, throwable);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Public so other classes can report progress with the same dispatch; over is true only on
     * exact equality, e.g. 2000 of 2000 bytes, not 1999.
     */
    public static void runProgress(final Activity activity, final OnOkHttpListener listener, final long currentLength, final long allLength) {
        if (listener == null) return;
        final boolean over = currentLength == allLength ? true : false;
        if (activity != null) {
            if (ProductUtil.canUserActivity(activity)) {
                try {
                    if (!ProductUtil.isMainThread())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.progress(currentLength, allLength, over);
                            }
                        });
                    else
                        listener.progress(currentLength, allLength, over);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                listener.progress(currentLength, allLength, over);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 组装GET请求参数
     *
     * @param url    接口URL
     * @param params 请求参数
     * @return
     */
    private static String addGetValue(String url, Map<String, Object> params) {
        String urls = url;
        if (null != params && params.size() > 0) {
            // Keys and values are walked with two iterators side by side, which pairs them
            // correctly because a JDK map's keySet and values iterate in the same order while it
            // is unchanged.
            Iterator<String> Iteratorkey = params.keySet().iterator();
            Iterator<Object> Iteratorvalue = params.values().iterator();
            StringBuffer str = new StringBuffer();
            str.append(url.contains("?") ? "&" : "?");
            for (int i = 0; i < params.size(); i++) {
                String value = "";
                try {
                    value = URLEncoder.encode(String.valueOf(Iteratorvalue.next()), "utf-8");
                } catch (Exception e) {
                    value = String.valueOf(Iteratorvalue.next());
                }
                str.append(Iteratorkey.next() + "=" + value);
                // The separator goes between pairs only, so no trailing "&" is added.
                if (i != params.size() - 1)
                    str.append("&");
            }
            urls = urls + str.toString();
        }
        return urls;
    }

    /**
     * 组装post请求参数
     *
     * @param builder
     * @param params  请求参数
     */
    private static void addPostValue(FormBody.Builder builder, Map<String, Object> params) {
        // Builds form fields; a value of {"id": new String[]{"1","2"}} gives id=1&id=2, and an
        // empty array adds nothing.
        if (null != builder && null != params && params.size() > 0) {
            if (null != params && params.size() > 0) {
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = params.get(key);
                    if (null == value)
                        continue;
                    // Array elements are cast to String, so only arrays of String can be passed;
                    // other element types throw ClassCastException.
                    if (value.getClass().isArray()) {
                        for (int i = 0; i < Array.getLength(value); i++)
                            builder.addEncoded(key, (String) Array.get(value, i));
                    } else {
                        // Non-array values are sent as their toString text, e.g. an Integer 5 as
                        // "5".
                        builder.addEncoded(key, value.toString());
                    }
                }
            }
        }
    }

    /**
     * 组装post请求参数
     *
     * @param builder
     * @param params  请求参数
     */
    private static void addPostValue(MultipartBody.Builder builder, Map<String, Object> params) {
        // Same rules as the form version, but each value becomes a separate text part of the
        // multipart body.
        if (null != builder && null != params && params.size() > 0) {
            if (null != params && params.size() > 0) {
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = params.get(key);
                    if (null == value)
                        continue;
                    // Array elements must be Strings here too; each becomes its own part under the
                    // same name.
                    if (value.getClass().isArray()) {
                        for (int i = 0; i < Array.getLength(value); i++)
                            builder.addFormDataPart(key, (String) Array.get(value, i));
                    } else {
                        builder.addFormDataPart(key, value.toString());
                    }
                }
            }
        }
    }

    /**
     * 组装请求头参数
     *
     * @param builder
     * @param headers 请求头参数
     */
    private static void addHeaderValue(Request.Builder builder, Map<String, Object> headers) {
        // Adds headers with addHeader, which appends rather than replaces, so repeated names and
        // array values give several header lines.
        if (null != builder && null != headers && headers.size() > 0) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object val = headers.get(key);
                if (null == val)
                    continue;
                // As with parameters, array elements must be Strings and null values are skipped.
                if (val.getClass().isArray()) {
                    for (int i = 0; i < Array.getLength(val); i++)
                        builder.addHeader(key, (String) Array.get(val, i));
                } else {
                    builder.addHeader(key, val.toString());
                }
            }
        }
    }

    /**
     * GET请求
     *
     * @param url 接口URL
     * @return
     */
    public static String getThread(String url) {
        // Blocking calls: they run the request on the calling thread, so on Android they must not
        // be called from the main thread.
        return getThread(url, null);
    }

    /**
     * GET请求
     *
     * @param url    接口URL
     * @param params 请求参数
     * @return
     */
    public static String getThread(String url, Map<String, Object> params) {
        // No headers; parameters go into the query string.
        return getThread(url, null, params);
    }

    /**
     * GET请求
     *
     * @param url    接口URL
     * @param header 请求头
     * @param params 请求参数
     * @return
     */
    public static String getThread(String url, Map<String, Object> header, Map<String, Object> params) {
        //创建OkHttpClient
        OkHttpClient okHttpClient = OkHttpConfig.getInstance().getOkHttpClient();
        // The url is built with the same encoding as the asynchronous get.
        String urls = addGetValue(url, params);
        //创建Request
        Request.Builder builder = new Request.Builder()
                .url(urls);
        addHeaderValue(builder, header);
        Request request = builder.build();
        // Any exception during execute or reading is swallowed and yields "".
        try {
            //创建一个Call
            Call call = okHttpClient.newCall(request);
            //执行Call
            Response response = call.execute();
            if (response.isSuccessful()) {
                // Only a 2xx reply returns its body; string() reads it fully and closes the
                // response.
                return response.body().string();
            }
            // A non-2xx reply is closed and ends as "", so callers cannot tell an error from an
            // empty body.
            response.close();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * POST请求
     *
     * @param url 接口URL
     * @return
     */
    public static String postThread(String url) {
        // Sends an empty form body with no headers.
        return postThread(url, null);
    }

    /**
     * POST请求
     *
     * @param url    接口URL
     * @param params 请求参数
     * @return
     */
    public static String postThread(String url, Map<String, Object> params) {
        // Parameters become form fields with the same null and array rules as post.
        return postThread(url, null, params);
    }

    /**
     * POST请求
     *
     * @param url    接口URL
     * @param header 请求头
     * @param params 请求参数
     * @return
     */
    public static String postThread(String url, Map<String, Object> header, Map<String, Object> params) {
        //创建OkHttpClient对象
        OkHttpClient okHttpClient = OkHttpConfig.getInstance().getOkHttpClient();
        //创建FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder();
        // Form fields follow the same addEncoded rules as the asynchronous post.
        addPostValue(builder, params);
        //创建Request
        Request.Builder requestBuilder = new Request.Builder()
                .post(builder.build())
                .url(url);
        addHeaderValue(requestBuilder, header);
        Request request = requestBuilder.build();
        // As in getThread, only call execution is guarded; building the request can still throw to
        // the caller.
        try {
            //创建一个Call
            Call call = okHttpClient.newCall(request);
            //执行Call
            Response response = call.execute();
            // Returns the body text for 2xx replies and "" for every other status or exception.
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
        } catch (Exception e) {
        }
        return "";
    }
}
