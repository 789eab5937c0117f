// Stand-in for the AMap web service that the served search SDK calls (its server can't be had
// here). It answers /v3/place/text, /v3/geocode/geo and /v3/geocode/regeo on 127.0.0.1:80 from
// the places in stubs/amap-pois.json; stubs/hosts points the SDK's host names at this machine.
package amapstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

public class AMapWebService {
    private static HttpServer server;
    private static final List<JsonObject> places = new ArrayList<>();

    /** Starts the service once; later calls while it runs do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        places.clear();
        String data = new String(Files.readAllBytes(Paths.get("stubs", "amap-pois.json")), StandardCharsets.UTF_8);
        for (com.google.gson.JsonElement place : JsonParser.parseString(data).getAsJsonArray()) {
            places.add(place.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        handle("/v3/place/text", AMapWebService::placeText);
        handle("/v3/geocode/geo", AMapWebService::geocode);
        handle("/v3/geocode/regeo", AMapWebService::regeocode);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(String path, Function<Map<String, String>, JsonObject> answer) {
        server.createContext(path, exchange -> {
            byte[] body = new Gson().toJson(answer.apply(params(exchange))).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** The query string and the form body, URL-decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String form = (query == null ? "" : query + "&") + body.toString("UTF-8");
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /**
     * Every answer reports success and the key parameter is never read, unlike the AMap web
     * service, which answers status 0 with an error info and infocode when the key is missing or
     * invalid.
     */
    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("info", "OK");
        answer.addProperty("infocode", "10000");
        return answer;
    }

    /** Places whose name holds the keywords, nearest to location first, one page of offset. */
    private static JsonObject placeText(Map<String, String> params) {
        String keywords = params.getOrDefault("keywords", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            if (!keywords.isEmpty() && place.get("name").getAsString().contains(keywords)) {
                found.add(place);
            }
        }
        String location = params.get("location");
        if (location != null && !location.isEmpty()) {
            double[] from = lngLat(location);
            found.sort(Comparator.comparingDouble(place -> distance(from, lngLat(place.get("location").getAsString()))));
        }
        int offset = Integer.parseInt(params.getOrDefault("offset", "20"));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        JsonArray pois = new JsonArray();
        for (int i = (page - 1) * offset; i < Math.min(found.size(), page * offset); i++) {
            pois.add(found.get(i));
        }
        JsonObject answer = ok();
        answer.addProperty("count", String.valueOf(found.size()));
        answer.add("pois", pois);
        return answer;
    }

    /** The location of the first place whose name the address holds. */
    private static JsonObject geocode(Map<String, String> params) {
        String address = params.getOrDefault("address", "");
        JsonArray geocodes = new JsonArray();
        for (JsonObject place : places) {
            if (address.contains(place.get("name").getAsString())) {
                // Each geocode holds only formatted_address and location, unlike AMap, whose
                // geocodes also carry fields such as province, city and adcode.
                JsonObject geocode = new JsonObject();
                geocode.addProperty("formatted_address", formattedAddress(place));
                geocode.addProperty("location", place.get("location").getAsString());
                geocodes.add(geocode);
                break;
            }
        }
        JsonObject answer = ok();
        answer.addProperty("count", String.valueOf(geocodes.size()));
        answer.add("geocodes", geocodes);
        return answer;
    }

    /** The formatted address of the nearest place within radius metres (1000 by default). */
    private static JsonObject regeocode(Map<String, String> params) {
        double[] from = lngLat(params.getOrDefault("location", "0,0"));
        double radius = Double.parseDouble(params.getOrDefault("radius", "1000"));
        JsonObject nearest = null;
        double best = radius;
        for (JsonObject place : places) {
            double d = distance(from, lngLat(place.get("location").getAsString()));
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        // Only formatted_address is returned, unlike AMap's regeo answer, whose regeocode also
        // carries an addressComponent object.
        JsonObject regeocode = new JsonObject();
        regeocode.addProperty("formatted_address", nearest == null ? "" : formattedAddress(nearest));
        JsonObject answer = ok();
        answer.add("regeocode", regeocode);
        return answer;
    }

    private static String formattedAddress(JsonObject place) {
        String province = place.get("pname").getAsString();
        String city = place.get("cityname").getAsString();
        return province + (city.equals(province) ? "" : city) + place.get("adname").getAsString()
                + place.get("address").getAsString() + place.get("name").getAsString();
    }

    private static double[] lngLat(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
