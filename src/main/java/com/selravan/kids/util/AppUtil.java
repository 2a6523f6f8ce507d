package com.selravan.kids.util;

import android.content.Context;

import com.selravan.kids.R;
import com.selravan.kids.bean.LineChartValue;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.PromptUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rules of the health screens: which watches have them, the flag and day sent for a history
 * request, the network error prompt, and the order of chart points.
 */
public class AppUtil {

    /**
     * Whether the watch measures heart rate, blood pressure or blood oxygen, by its cached config.
     * A watch without a cached config has no health entry.
     */
    public static boolean isHealthy(TerminallistResult.Terminal terminal) {
        if (terminal == null) {
            return false;
        }
        TerminalConfigResult.Data config = new TerminalDefault(terminal.terminalid).getConfig();
        return config != null
                && (config.heart_rate == 1 || config.bloodpressure_rate == 1 || config.bloodoxygen_rate == 1);
    }

    /**
     * The flag of a history page: "1" heart rate, "2" blood pressure, "3" blood oxygen; null for
     * any other type, which makes no request.
     */
    public static String getBloodFlag(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
                return String.valueOf(type);
            default:
                return null;
        }
    }

    /**
     * The day of the given time as sent in a history request, e.g. "2024-05-01" (local time,
     * ASCII digits in every language).
     */
    public static String getBloodHisTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    public static void netError(Context context) {
        PromptUtil.toast(context, R.string.health_net_error);
    }

    /**
     * Sorts the points by x (hour of the day), ascending.
     */
    public static void sort(List<LineChartValue> values) {
        Collections.sort(values, new Comparator<LineChartValue>() {
            @Override
            public int compare(LineChartValue a, LineChartValue b) {
                return Float.compare(a.getX(), b.getX());
            }
        });
    }
}
