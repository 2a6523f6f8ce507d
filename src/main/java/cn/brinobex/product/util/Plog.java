/*
 * Static logger that writes to Logcat under one fixed tag and stays silent until setDebug(true).
 * Info messages are prefixed with the caller's thread, file, line and method. That prefix is found
 * by walking the current stack past Plog's own frames. Messages longer than logLineMaxLength are
 * split over several lines between start and end markers.
 */
package cn.brinobex.product.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.logging.Logger;

public class Plog {
    private static final String TAG = "Product_AAR";

    /**
     * Static, so one setDebug call switches output for every caller.
     */
    private static boolean DEBUG = false;   // 默认不打印信息

    public static void setDebug(boolean DEBUG) {
        Plog.DEBUG = DEBUG;
    }

    public static void i(int i) {
        i(String.valueOf(i));
    }

    public static void i(long l) {
        i(String.valueOf(l));
    }

    public static void i(float f) {
        i(String.valueOf(f));
    }

    public static void i(double d) {
        i(String.valueOf(d));
    }

    public static void i(short s) {
        i(String.valueOf(s));
    }

    public static void i(boolean b) {
        i(String.valueOf(b));
    }

    public static void i(char c) {
        i(String.valueOf(c));
    }

    private static int logLineMaxLength = 2000;

    public static void i(String msg) {
        if (!DEBUG) {
            return;
        }

        String functionName = getFunctionName();

        try {
            if (!ProductUtil.isNull(functionName)) {
                // 超过单行最大长度时分多行输出
                int length = msg.length();
                if (msg.length() > logLineMaxLength) {
                    // Integer division happens before Math.ceil, so lineNum is length / max + 1.
                    // With max 2000 and length 4500 that gives 3 lines, cut at 0–2000, 2000–4000
                    // and 4000–4500. A message of exactly 2000 characters takes the single-line
                    // branch.
                    int lineNum = (int) Math.ceil(length / logLineMaxLength) + 1;
                    Log.i(TAG, functionName + "length=" + length);
                    Log.i(TAG, functionName + "lineNum=" + lineNum);

                    for (int index = 0; index < lineNum; index++) {
                        if (index == 0) {
                            Log.i(TAG, functionName + " -start- ");
                            Log.i(TAG, functionName + msg.substring(0, logLineMaxLength));
                        } else if (index > 0 && index < lineNum - 1) {
                            Log.i(TAG,
                                    functionName
                                            + msg.substring(logLineMaxLength * index, logLineMaxLength
                                            * (index + 1)));
                        } else if (index == lineNum - 1) {
                            Log.i(TAG, functionName + msg.substring(logLineMaxLength * index, length));
                            Log.i(TAG, functionName + " -end- ");
                        }
                    }
                } else {
                    Log.i(TAG, functionName + " - " + msg);
                }
            } else {
                // When no caller frame is found, the message goes out bare, without splitting.
                Log.i(TAG, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value of 0 makes the division in i throw for any non-empty message; the catch there prints
     * the exception instead of logging.
     */
    public static void setLogLineMaxLength(int logLineMaxLength) {
        Plog.logLineMaxLength = logLineMaxLength;
    }

    private static String getFunctionName() {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks == null) {
            return null;
        }
        // Skips native frames and frames of Thread, java.util.logging.Logger and Plog, so the
        // first remaining frame is the code that called into Plog.
        for (StackTraceElement st : stacks) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(Logger.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(Plog.class.getName())) {
                continue;
            }
            // 所在线程＋文件名+function+line
            return "[ " + Thread.currentThread().getName() + ": "
                    + st.getFileName() + ":" + st.getLineNumber() + " " + st.getMethodName() + " ]";

        }

        return null;
    }

    public static void e(Throwable e) {
        if (!DEBUG) {
            return;
        }
        // The stack trace goes to standard error, not through Log; the three calls below log
        // toString, message and localized message, with null shown as "null".
        e.printStackTrace();
        e(e.toString());
        e(String.valueOf(e.getMessage()));
        e(String.valueOf(e.getLocalizedMessage()));
    }

    public static void e(String msg) {
        if (!DEBUG) {
            return;
        }
        Log.e(TAG, msg);
    }

    /**
     * 将 对象转换为 json 字符串输出
     * @param object
     */
    public static void j(Object object){
        if (object == null){
            i("object: " + null);
            return;
        }
        // JSON.toJSONString runs before i checks DEBUG, so serialization happens even when logging
        // is off.
        i(object.getClass() + ": "+ JSON.toJSONString(object));
    }

}
