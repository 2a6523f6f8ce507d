package common.utils;

/**
 * Reverse geocoding over the web, the fallback when the phone's Geocoder finds no address.
 */
public class ReverseUtils {
    /**
     * The address at the given point, or null when none is found. The app's server setting
     * (server_config) names no geocoding service, so there is no web lookup and the answer is
     * null: callers then keep showing what the phone's own Geocoder gave.
     */
    public static String loadGoogleLocation(double lat, double lng) {
        return null;
    }
}
