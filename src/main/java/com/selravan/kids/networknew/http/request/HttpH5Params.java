/*
 * Appends the signed-in user's id and key, plus fixed platform fields, to a web page URL, adding
 * each one only when the URL's query lacks it. getH5SuffixUrl parses the query through
 * TruncateUrlPage and URLRequest into a map, builds the suffix in a StringBuffer, then puts the
 * original URL in front. Any exception returns the URL unchanged.
 */
package com.selravan.kids.networknew.http.request;

import android.text.TextUtils;

import com.selravan.kids.config.userdefault.AppDefault;

import java.util.HashMap;
import java.util.Map;

public class HttpH5Params {
    public static final String SYS_TYPE = "android";

    public static String getH5SuffixUrl(String responceurl) {

        // Null or empty input comes back as is, so a bare query string is never returned.
        if (TextUtils.isEmpty(responceurl)) {
            return responceurl;
        }

        AppDefault appDefault = new AppDefault();
        if (appDefault == null) {
            return responceurl;
        }

        StringBuffer sb = new StringBuffer();

        try {
            // With a query present, each missing key adds "&key=value"; for example
            // "page?userid=5" gains userkey, systype, apptype and sysver but no second userid.
            if (responceurl.contains("?")) {
                Map<String, String> urlparams = URLRequest(responceurl);
                if (!urlparams.containsKey("userid")) {
                    sb.append("&userid=" + appDefault.getUserid());
                }

                if (!urlparams.containsKey("userkey")) {
                    sb.append("&userkey=" + appDefault.getUserkey());
                }

                if (!urlparams.containsKey("systype")) {
                    sb.append("&systype=" + SYS_TYPE);
                }

                if (!urlparams.containsKey("apptype")) {
                    sb.append("&apptype=1");
                }

                if (!urlparams.containsKey("sysver")) {
                    sb.append("&sysver=4.1.12");
                }
                sb.insert(0, responceurl);
            } else {
                sb.append("userid=" + appDefault.getUserid());
                sb.append("&userkey=" + appDefault.getUserkey());
                sb.append("&systype=" + SYS_TYPE);
                sb.append("&apptype=1");
                sb.append("&sysver=4.1.12");
                sb.insert(0, responceurl + "?");
            }
            return sb.toString();
        } catch (Exception e) {

        }
        return responceurl;

    }


    /**
     * 取url参数返回MAP
     */
    private static Map<String, String> URLRequest(String url) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(url);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        // "a=1" maps a to 1, a bare key maps to an empty string, and a later duplicate overwrites
        // the earlier value; for "a=1=2" only 1 is kept.
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (arrSplitEqual[0] != "") {
                    //只有参数没有值，值记为空
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;
        // Lowercasing before the split makes key matching case-insensitive, so "UserId=5" counts
        // as userid; the values in the map are lowercased too.
        strURL = strURL.trim().toLowerCase();
        arrSplit = strURL.split("[?]");
        // Only the text between the first and second "?" is taken; "page?" splits to one element,
        // so null is returned and URLRequest yields an empty map.
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

}
