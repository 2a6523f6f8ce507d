package common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory {
    /**
     * A new Gson per call; nulls are left out of the JSON.
     */
    public static Gson newInstance() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
