// Stand-in server for the web reverse geocoding service that common.utils.ReverseUtils asks (over HTTP).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * "geocode" (lat, lng in degrees): the address of the nearest known place (the watches' last fixes
 * and track points of the data file) within 1 km, as {"results":[{"formatted_address":…}]}.
 */
class GeocodeCommands {

    static void register() {
        Commands.register("geocode", req -> {
            double lat = Double.parseDouble(req.str("lat"));
            double lng = Double.parseDouble(req.str("lng"));
            String best = null;
            // Only places stored in the data file within 1000 m can answer in this stub, so a
            // point farther from all of them gets code 1 and an empty results list. A public
            // reverse geocoding service works out an address for arbitrary coordinates instead.
            double bestDistance = 1000;
            JsonArray places = new JsonArray();
            for (JsonElement t : req.state.list("terminals")) {
                JsonObject o = t.getAsJsonObject();
                if (o.has("location")) {
                    places.add(o.get("location"));
                }
            }
            places.addAll(req.state.list("tracks"));
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                if (!p.has("address") || !p.has("origilat")) {
                    continue;
                }
                double d = meters(lat, lng, WatchCommands.micro(p, "origilat") / 1e6, WatchCommands.micro(p, "origilng") / 1e6);
                if (d <= bestDistance) {
                    bestDistance = d;
                    best = p.get("address").getAsString();
                }
            }
            JsonObject reply = Reply.code(best == null ? 1 : 0, best == null ? "no address" : "ok");
            JsonArray results = new JsonArray();
            if (best != null) {
                JsonObject r = new JsonObject();
                r.addProperty("formatted_address", best);
                results.add(r);
            }
            reply.add("results", results);
            return reply;
        });
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}
