package cn.brinobex.product.util.okHttp;

import com.alibaba.fastjson.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * OkHttpUtil 网络状态回调, 只需重写用到的方法
 */
public abstract class OnOkHttpListener {

    /**
     * 请求已发出
     */
    public void start(Call call) {
    }

    /**
     * 请求结束 ( 成功、失败、出错之后 ), 出错时 response 为 null
     */
    public void end(Call call, Response response) {
    }

    /**
     * 2xx 返回: json 为解析后的内容 ( 不是 JSON 时为空对象, 下载完成时为 null ), body 为原文 ( 下载完成时为 "" )
     */
    public void success(Call call, Response response, JSONObject json, String body) {
    }

    /**
     * 非 2xx 返回, httpCode 为状态码
     */
    public void fail(Call call, Response response, int httpCode) {
    }

    /**
     * 网络错误或参数错误, call 可能为 null
     */
    public void error(Call call, Throwable throwable) {
    }

    /**
     * 上传 / 下载进度 ( 字节 ), over 在 current == total 时为 true
     */
    public void progress(long current, long total, boolean over) {
    }
}
