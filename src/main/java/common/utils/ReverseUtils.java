package common.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.SocketAddressSwitcher;
import com.selravan.kids.component.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reverse geocoding over the web, the fallback when the phone's Geocoder finds no address. The
 * service is the server of the app's server setting (server_config), over its HTTP port.
 */
public class ReverseUtils {
    /**
     * The address at the given point, or null when none is found or the lookup fails. Blocking.
     */
    public static String loadGoogleLocation(double lat, double lng) {
        ServerAddress server = new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config").getServerAddress();
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://" + server.ip + ":" + server.httpPort + "/geocode?cmd=geocode&lat=" + lat + "&lng=" + lng);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.in2out(in, out);
            IOUtils.close(in);
            JSONArray results = JSONObject.parseObject(out.toString("UTF-8")).getJSONArray("results");
            if (results != null && results.size() > 0) {
                return results.getJSONObject(0).getString("formatted_address");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
