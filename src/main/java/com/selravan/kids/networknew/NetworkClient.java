/*
 * Talks to the app server in three ways: an encrypted string socket that sends and receives JSON
 * through Gson, an encrypted binary socket for file download and upload framed with a leading
 * command byte, and multipart HTTP through OkHttp. Each socket call builds a new engine on a port
 * that `switcher.port` maps from a base constant, then connects, writes and reads, and disconnects
 * in `finally`. A `KeyTimeoutException` earns exactly one retry, while any other exception ends
 * the call with null or false. All calls block; `socketRequest` wraps the string call in an
 * Observable, and `ioExecutor` and `scheduler` are shared statics for running such work.
 */
package com.selravan.kids.networknew;

import android.content.Context;

import com.android.volley.socket.IOUtil;
import com.android.volley.socket.SocketAddressSwitcher;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.networknew.codec.CoderFactory;
import com.selravan.kids.networknew.codec.KeyTimeoutException;
import com.selravan.kids.networknew.http.request.HttpH5Params;
import com.selravan.kids.networknew.socket.HttpParams;
import com.selravan.kids.networknew.socket.SecureBinarySocketEngine;
import com.selravan.kids.networknew.socket.SecureStringSocketEngine;
import com.selravan.kids.util.BitmapUtil;
import com.selravan.kids.video.Logger;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkClient
{
    private final OkHttpClient okHttpClient;
    private final CoderFactory coderFactory;
    private final Gson gson;
    private final SocketAddressSwitcher switcher;

    /**
     * Static, so all instances share this pool of 8 threads; at most 8 tasks run at once on
     * `scheduler`.
     */
    public static final ExecutorService ioExecutor = Executors.newFixedThreadPool(8);
    public static final Scheduler scheduler = Schedulers.from(ioExecutor);

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    public NetworkClient(Context context)
    {
        okHttpClient = new OkHttpClient.Builder().build();
        // Every socket engine built in this class receives this factory, rooted at the app cache
        // directory.
        coderFactory = new CoderFactory(context.getCacheDir().getAbsolutePath());
        gson = new Gson();
        // Reads a config file under the files directory and maps base ports and URLs to the values
        // actually used.
        switcher = new SocketAddressSwitcher(context.getFilesDir() + "/server_config");
    }

    public OkHttpClient okHttpClient()
    {
        return okHttpClient;
    }

    public CoderFactory getCoderFactory()
    {
        return coderFactory;
    }

    public Gson getGson()
    {
        return gson;
    }

    /**
     * socket 加密请求（String协议）
     */
    public <T> Observable<T> socketRequest(Class<T> clazz, Object requestParam)
    {
        // The blocking call runs on whatever thread subscribes, because no scheduler is set here.
        // A null result, which covers every failure path, becomes a `NetworkException`. If the
        // subscriber disposes during the call, the result is dropped without being emitted.
        return Observable.create(new ObservableOnSubscribe<T>()
        {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception
            {
                T response = socketBlockingRequest(clazz, requestParam);
                if (!emitter.isDisposed())
                {
                    if (response == null)
                    {
                        emitter.onError(new NetworkException());
                    } else
                    {
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    public <T> T socketBlockingRequest(Class<T> clazz, Object requestParam)
    {
        return socketBlockingRequestImpl(clazz, requestParam, MyConstants.PORT_STRING);
    }

    public <T> T socketBlockingRequestNew(Class<T> clazz,
                                          Object requestParam)
    {
        return socketBlockingRequestImpl(clazz, requestParam, MyConstants.PORT_STRING_NEW);
    }

    public <T> T socketBlockingRequestV5(Class<T> clazz, Object requestParam)
    {
        return socketBlockingRequestImpl(clazz, requestParam, MyConstants.PORT_V5);
    }

    /**
     * socket 加密请求（String协议）
     *
     * @param requestParam 请求参数（实体类）
     */
    private <T> T socketBlockingRequestImpl(Class<T> clazz,
                                            Object requestParam, int port)
    {
        // Serialized once, before the loop, so a retry resends the same text.
        String request = gson.toJson(requestParam);
        SecureStringSocketEngine socketEngine = new SecureStringSocketEngine(MyConstants.HOST, switcher.port(port), coderFactory);
        boolean error;
        // 密钥超时只重试一次
        boolean retried = false;
        // Retry trace: a first key timeout sets `error` to true and `retried` to true, and the
        // loop runs again. A second timeout sets `error` to false, so the loop exits and null is
        // returned.
        do
        {
            error = false;
            try
            {
                socketEngine.connect();
                socketEngine.write(request);
                Logger.i(request);
                String response = socketEngine.read();
                Logger.i(response);
                return gson.fromJson(response, clazz);
            } catch (KeyTimeoutException e)
            {
                e.printStackTrace();
                error = !retried;
                retried = true;
            } catch (Exception e)
            {
                e.printStackTrace();
                // Leaves the do-while. The `finally` block below still disconnects first.
                break;
            } finally
            {
                // Also runs after `return`, so the socket is closed on every path, including
                // before a retry reconnects.
                socketEngine.disconnect();
            }
        } while (error);
        return null;
    }

    /**
     * socket 加密请求（二进制切割协议）
     *
     * @param fileName  请求参数（json字符串）
     * @param cmd       请求命令（第1个字节）
     * @param replyCmd  针对一些特殊接口，服务器返回后再回复一个状态
     * @param localPath 请求的文件需要保存在手机上的路径
     * @return 返回本地路径或json回复
     */
    private String loadFileImpl(String fileName, byte cmd, byte replyCmd,
                                int port, String localPath)
    {
        String result = null;
        SecureBinarySocketEngine socketEngine = new SecureBinarySocketEngine(MyConstants.HOST, switcher.port(port), coderFactory);
        // Frame layout: byte 0 is `cmd`, followed by the name bytes in the platform default
        // charset. For example, `cmd` 3 with "a.png" gives 6 bytes.
        byte[] request = fileName.getBytes(), data = new byte[request.length + 1];
        data[0] = cmd;
        System.arraycopy(request, 0, data, 1, request.length);
        boolean error;
        // 密钥超时只重试一次
        boolean retried = false;
        do
        {
            error = false;
            try
            {
                socketEngine.connect();
                socketEngine.write(data);
                byte[] response = socketEngine.read();
                // A reply counts only when its first byte echoes `cmd`. Otherwise nothing is
                // returned, `error` stays false, the loop ends and null comes back. An empty reply
                // throws, is caught below, and also yields null.
                if (response[0] == cmd)
                {
                    // -1 means "send no acknowledgement". Any other value is sent back in the same
                    // buffer, with only byte 0 replaced, before the payload is saved.
                    if (replyCmd != -1)
                    {
                        data[0] = replyCmd;
                        socketEngine.write(data);
                    }
                    if (localPath != null)
                    {
                        // Writes the payload without the leading command byte, replacing any
                        // existing file at `localPath`.
                        FileOutputStream fos = new FileOutputStream(localPath);
                        try
                        {
                            fos.write(response, 1, response.length - 1);
                            fos.flush();
                        } finally
                        {
                            fos.close();
                        }
                        return localPath;
                    } else
                    {
                        // With no `localPath`, the payload after the command byte is decoded as
                        // text in the default charset.
                        return new String(response, 1, response.length - 1);
                    }
                }
            } catch (KeyTimeoutException e)
            {
                e.printStackTrace();
                error = !retried;
                retried = true;
            } catch (Exception e)
            {
                e.printStackTrace();
                break;
            } finally
            {
                socketEngine.disconnect();
            }
        } while (error);
        // Reached after an error, a second key timeout or a non-matching reply; `result` is still
        // null here.
        return result;
    }

    public String loadFileBlocking(String fileName, byte cmd, byte replyCmd,
                                   String localPath)
    {
        return loadFileImpl(fileName, cmd, replyCmd, MyConstants.PORT_BINARY, localPath);
    }

    public String loadFileBlockingNew(String fileName, byte cmd, byte replyCmd,
                                      String localPath)
    {
        return loadFileImpl(fileName, cmd, replyCmd, MyConstants.PORT_BINARY_NEW, localPath);
    }

    public boolean sendFileBlockingNew(String fileName, byte cmd, byte[] request)
    {
        return sendFileBlockingImpl(fileName, cmd, request, MyConstants.PORT_BINARY_NEW);
    }

    /**
     * socket 加密请求（二进制切割协议）
     * <p/>
     * 命令为8时，服务器回复4也算发送成功
     *
     * @param fileName    文件名
     * @param cmd         请求命令（第1个字节）
     * @param fileContent 文件内容
     * @return 发送成功
     */
    private boolean sendFileBlockingImpl(String fileName, byte cmd,
                                         byte[] fileContent, int port)
    {
        SecureBinarySocketEngine socketEngine = new SecureBinarySocketEngine(MyConstants.HOST, switcher.port(port), coderFactory);

        byte[] fileNameBytes = fileName.getBytes();
        // Request layout: [cmd][4-byte name length][name][content]. For example, name "ab" with 10
        // content bytes gives 5 + 2 + 10 = 17 bytes, with the length stored at indices 1 to 4.
        byte[] request = new byte[5 + fileNameBytes.length + fileContent.length];
        request[0] = cmd;
        byte[] len = IOUtil.wrapInt(fileNameBytes.length);
        System.arraycopy(len, 0, request, 1, 4);
        System.arraycopy(fileNameBytes, 0, request, 5, fileNameBytes.length);
        System.arraycopy(fileContent, 0, request, 5 + fileNameBytes.length, fileContent.length);

        boolean error;
        // 密钥超时只重试一次
        boolean retried = false;

        do
        {
            error = false;

            try
            {
                socketEngine.connect();
                socketEngine.write(request);

                byte[] response = socketEngine.read();
                // Success means the reply echoes `cmd`, or `cmd` is 8 and the reply is 4. For
                // example, `cmd` 8 with reply 4 gives true, while `cmd` 5 with reply 4 gives
                // false.
                return (cmd == 8 && response[0] == 4) || response[0] == cmd;
            } catch (KeyTimeoutException e)
            {
                e.printStackTrace();
                error = !retried;
                retried = true;
            } catch (Exception e)
            {
                e.printStackTrace();
                break;
            } finally
            {
                socketEngine.disconnect();
            }
        } while (error);

        // Returned after any non-timeout exception or a second key timeout.
        return false;
    }

    /**
     * http 表单请求，可附带文件（compressImage 为 true 时先压缩图片再上传）
     */
    public <T> T http(HttpParams httpParams, File actualReq, boolean compressImage,
                      Class<T> clazz)
    {
        AppDefault appDefault = new AppDefault();
        // User id and key come from `AppDefault` and are joined onto the switched base URL.
        // `getH5SuffixUrl` then produces the final URL.
        String url = HttpH5Params.getH5SuffixUrl(switcher.url(MyConstants.HTML_BASE_URL) + "/serviceapihttp?userid=" + appDefault.getUserid() + "&userkey=" + appDefault.getUserkey());
        Request.Builder builder = new Request.Builder().url(url);

        builder.addHeader("cmd", httpParams.cmd());

        String eqcjson = gson.toJson(httpParams);
        Logger.i(eqcjson);
        // The whole `httpParams` object goes as JSON in the single form field "eqcjson".
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().addFormDataPart("eqcjson", eqcjson);

        if (actualReq != null)
        {
            if (compressImage)
            {
                // If compression yields null, the file part is left out and the request is still
                // sent with only "eqcjson".
                byte[] compress = BitmapUtil.compress(actualReq.getPath());
                if (compress != null)
                {
                    multipartBuilder.addFormDataPart("f", "123", RequestBody.create(MEDIA_TYPE, compress));
                }
            } else
            {
                multipartBuilder.addFormDataPart("f", "123", RequestBody.create(MEDIA_TYPE, actualReq));
            }
        }

        builder.post(multipartBuilder.build());

        T response = null;
        try
        {
            Response http = okHttpClient().newCall(builder.build()).execute();
            try
            {
                // A non-success status leaves `response` null. `close` in `finally` releases the
                // connection whether or not the body was read.
                if (http.isSuccessful())
                {
                    ResponseBody body = http.body();
                    String result = body.string();
                    Logger.i(result);
                    response = gson.fromJson(result, clazz);
                }
            } finally
            {
                http.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

}
