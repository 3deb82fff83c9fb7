// Stand-in for the outside web servers the app calls, which can't be reached here: Google
// (Directions, Elevation, Static Maps, Places nearby search), Mapbox (Directions v5, Geocoding v5,
// Static Images), the vendor web API and login (webapi.vendor.example and cn.tour.vendor.example),
// Strava API v3 and its OAuth, TrainingPeaks OAuth and courses, Xingzhe OAuth, the training plans API
// (plans.example, training.vendor.example), the firmware server (webapi.fitdevice.example), the
// device usage server and the Play Store page. One JDK HttpServer on 127.0.0.1 (ephemeral port)
// answers for all of them; every answer is computed from the request and the state the tests put
// in (routes, accounts, tokens, plans, places, firmware), nothing is canned.
//
// start() sets the system property "connect.server.url" to the server's address and installs, once
// per JVM, a URLStreamHandlerFactory: while the property is set, every http/https URL the app opens
// goes over plain HTTP to <connect.server.url>/<original host><original path>?<query>, and the
// server dispatches on that host and path. While the property is unset the JDK's own handlers do
// the work, so the code's own hosts stay. stop() clears the property.
package com.belleria.connect.stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInServer {

    /** The setting: the stand-in's address while it runs, unset otherwise. */
    public static final String PROPERTY = "connect.server.url";

    /** The vendor web API's two sites (Constant.webapi_url and webapi_url_cn). */
    public static final String VENDOR = "webapi.vendor.example";
    public static final String VENDOR_CN = "cn.tour.vendor.example";

    private static final String FACTORY_MARK = "connect.server.factory";
    private static final String JSOUP_HTTP_CLIENT = "jsoup.useHttpClient";
    private static final double EARTH_RADIUS_M = 6371000.0;

    private HttpServer server;
    private ExecutorService executor;
    private String url;
    private String jsoupSetting;

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> servedModes = new HashSet<>();
    private final List<Place> places = new ArrayList<>();
    private final Map<String, Site> sites = new HashMap<>();
    private final Map<Long, JSONObject> plans = new LinkedHashMap<>();
    private final Map<String, Firmware> firmware = new LinkedHashMap<>();
    private final Map<String, List<String>> usage = new LinkedHashMap<>();
    private final Map<String, String> playStore = new HashMap<>();
    private final OAuth strava = new OAuth(21600);
    private final OAuth trainingPeaks = new OAuth(3600);
    private final Map<Long, Athlete> stravaAthletes = new LinkedHashMap<>();
    private final Map<Long, StravaRoute> stravaRoutes = new LinkedHashMap<>();
    private final Map<Long, Athlete> tpAthletes = new LinkedHashMap<>();
    private final Map<Long, List<JSONObject>> tpCourses = new HashMap<>();
    private final OAuth xingzhe = new OAuth(7200);
    private final Map<Long, Athlete> xingzheUsers = new LinkedHashMap<>();
    private final AtomicLong sequence = new AtomicLong(1000);

    public StandInServer() {
        Collections.addAll(servedModes, "bicycling", "walking", "driving");
        // A small gazetteer for geocoding, nearby search and addresses; tests add to it.
        addPlace("Taipei 101", "No. 7, Section 5, Xinyi Road, Xinyi District, Taipei, Taiwan", 25.033964, 121.564472, "poi", "point_of_interest");
        addPlace("Taipei Main Station", "No. 3, Beiping West Road, Zhongzheng District, Taipei, Taiwan", 25.047924, 121.517081, "poi", "train_station");
        addPlace("Yangmingshan National Park", "Beitou District, Taipei, Taiwan", 25.155833, 121.548056, "poi", "park");
        addPlace("Shilin Night Market", "Jihe Road, Shilin District, Taipei, Taiwan", 25.087897, 121.524101, "poi", "restaurant", "food");
        addPlace("Tamsui Old Street", "Zhongzheng Road, Tamsui District, New Taipei, Taiwan", 25.170076, 121.439152, "poi", "tourist_attraction");
        addPlace("Sun Moon Lake", "Yuchi Township, Nantou County, Taiwan", 23.857702, 120.915931, "poi", "natural_feature");
        addPlace("Copenhagen Central Station", "Bernstorffsgade 16, 1577 Copenhagen, Denmark", 55.672712, 12.564593, "poi", "train_station");
        addPlace("Brandenburg Gate", "Pariser Platz, 10117 Berlin, Germany", 52.516275, 13.377704, "poi", "tourist_attraction");
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts the server, points the setting at it and makes sure the URL redirection is installed. */
    public synchronized StandInServer start() throws IOException {
        if (server != null) {
            return this;
        }
        installRedirectorOnce();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // jsoup on Java 11+ would use java.net.http.HttpClient, which no URL handler sees; while the
        // stand-in runs it takes HttpURLConnection like the rest.
        jsoupSetting = System.getProperty(JSOUP_HTTP_CLIENT);
        System.setProperty(JSOUP_HTTP_CLIENT, "false");
        System.setProperty(PROPERTY, url);
        return this;
    }

    /** Stops the server and unsets the setting, so the code's own hosts are used again. */
    public synchronized void stop() {
        if (server == null) {
            return;
        }
        if (url.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
            if (jsoupSetting == null) {
                System.clearProperty(JSOUP_HTTP_CLIENT);
            } else {
                System.setProperty(JSOUP_HTTP_CLIENT, jsoupSetting);
            }
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** The server's address, e.g. http://127.0.0.1:40123. */
    public String url() {
        return url;
    }

    /** "METHOD host/path?query" of every request served so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ------------------------------------------------------------------ what tests put in

    /**
     * Travel modes the directions services answer (Google "bicycling"/"walking"/"driving", Mapbox
     * "cycling" counting as "bicycling"); others get ZERO_RESULTS / NoRoute. All three by default.
     */
    public synchronized void serveModes(String... modes) {
        servedModes.clear();
        Collections.addAll(servedModes, modes);
    }

    /** Adds a place to the gazetteer (geocoding, nearby search, addresses of route ends). */
    public synchronized void addPlace(String name, String address, double lat, double lng, String... types) {
        places.add(new Place("place." + (places.size() + 1), name, address, lat, lng,
                types.length == 0 ? new String[]{"poi"} : types));
    }

    /** The elevation (m) the Elevation service gives for a point: a fixed smooth function of lat/lng. */
    public static double elevationAt(double lat, double lng) {
        double e = 150
                + 100 * Math.sin(Math.toRadians(lat * 3000)) * Math.cos(Math.toRadians(lng * 3000))
                + 15 * Math.sin(Math.toRadians((lat - lng) * 20000));
        return Math.round(e * 100) / 100.0;
    }

    /** Adds an account to a vendor site ({@link #VENDOR} or {@link #VENDOR_CN}). */
    public synchronized void addAccount(String site, String account, String password, String nickName) {
        Site s = site(site);
        s.accounts.put(account, new Account(account, password, nickName, sequence.incrementAndGet()));
    }

    /** Issues an access token for an account of a vendor site, as a login would; adds the account if new. */
    public synchronized String issueToken(String site, String account) {
        Site s = site(site);
        if (!s.accounts.containsKey(account)) {
            addAccount(site, account, UUID.randomUUID().toString(), account);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, account);
        return token;
    }

    /**
     * Stores a route of an account on a vendor site; distance, ascent, descent, difficulty, turn
     * instructions, addresses and thumbnail are computed from the points. Returns the route's GUID.
     */
    public synchronized String addRoute(String site, String account, String name, double[][] latLngs) {
        Site s = site(site);
        VendorRoute route = new VendorRoute();
        route.guid = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        route.number = sequence.incrementAndGet();
        route.owner = account;
        route.name = name;
        route.points = latLngs.clone();
        route.created = System.currentTimeMillis() - 1000L * (s.routes.size() + 1);
        route.updated = route.created;
        s.routes.put(route.guid, route);
        return route.guid;
    }

    /** Marks a route (of any account of the site) as a favorite of the account. */
    public synchronized void addFavorite(String site, String account, String guid) {
        Site s = site(site);
        if (!s.routes.containsKey(guid)) {
            throw new IllegalArgumentException("no route " + guid + " on " + site);
        }
        List<String> list = s.favorites.get(account);
        if (list == null) {
            list = new ArrayList<>();
            s.favorites.put(account, list);
        }
        list.add(guid);
    }

    /**
     * Stores a training plan. It needs "id" (number), "title", "week", "level", "totalTime" and
     * "description"; an "image" URL on the plans server is added when missing. The whole object is
     * the plan's detail answer, its summary fields the list answer.
     */
    public synchronized void addPlan(JSONObject plan) throws JSONException {
        plans.put(plan.getLong("id"), new JSONObject(plan.toString()));
    }

    /** Adds a Strava athlete. */
    public synchronized void addStravaAthlete(long id, String firstName, String lastName, String email) {
        stravaAthletes.put(id, new Athlete(id, firstName, lastName, email));
    }

    /** Stores a route of a Strava athlete (distance and elevation gain computed); returns its id. */
    public synchronized long addStravaRoute(long athleteId, String name, double[][] latLngs) {
        requireAthlete(stravaAthletes, athleteId);
        StravaRoute route = new StravaRoute();
        route.id = sequence.incrementAndGet();
        route.athleteId = athleteId;
        route.name = name;
        route.points = latLngs.clone();
        route.timestamp = System.currentTimeMillis() / 1000;
        stravaRoutes.put(route.id, route);
        return route.id;
    }

    /** An authorization code for a Strava athlete, to be exchanged at /oauth/token. */
    public synchronized String stravaCode(long athleteId) {
        requireAthlete(stravaAthletes, athleteId);
        return strava.code(athleteId);
    }

    /** Issues Strava tokens for an athlete: {access token, refresh token, expires_at (s)}. */
    public synchronized String[] issueStravaTokens(long athleteId) {
        requireAthlete(stravaAthletes, athleteId);
        Token t = strava.issue(athleteId);
        return new String[]{t.access, t.refresh, String.valueOf(t.expiresAt)};
    }

    /** Adds a TrainingPeaks athlete. */
    public synchronized void addTrainingPeaksAthlete(long id, String firstName, String lastName, String email) {
        tpAthletes.put(id, new Athlete(id, firstName, lastName, email));
    }

    /** Stores a TrainingPeaks course of an athlete (plan-shaped object with at least "id" and "title"). */
    public synchronized void addTrainingPeaksCourse(long athleteId, JSONObject course) throws JSONException {
        requireAthlete(tpAthletes, athleteId);
        course.getLong("id");
        List<JSONObject> list = tpCourses.get(athleteId);
        if (list == null) {
            list = new ArrayList<>();
            tpCourses.put(athleteId, list);
        }
        list.add(new JSONObject(course.toString()));
    }

    /** An authorization code for a TrainingPeaks athlete, to be exchanged at /oauth/token. */
    public synchronized String trainingPeaksCode(long athleteId) {
        requireAthlete(tpAthletes, athleteId);
        return trainingPeaks.code(athleteId);
    }

    /** Issues TrainingPeaks tokens for an athlete: {access token, refresh token, expires_in (s)}. */
    public synchronized String[] issueTrainingPeaksTokens(long athleteId) {
        requireAthlete(tpAthletes, athleteId);
        Token t = trainingPeaks.issue(athleteId);
        return new String[]{t.access, t.refresh, String.valueOf(trainingPeaks.lifetime)};
    }

    /** Adds a Xingzhe user; its login page grants the access of the user added last. */
    public synchronized void addXingzheUser(long id, String userName) {
        xingzheUsers.put(id, new Athlete(id, userName, "", ""));
    }

    /** Makes a Strava or TrainingPeaks access token expired, so only a refresh helps. */
    public synchronized void expireToken(String accessToken) {
        for (OAuth o : new OAuth[]{strava, trainingPeaks}) {
            Token t = o.tokens.get(accessToken);
            if (t != null) {
                t.expiresAt = System.currentTimeMillis() / 1000 - 1;
            }
        }
    }

    /** Publishes a firmware file for a device type (e.g. "X2"); its MD5 is computed here. */
    public synchronized void setFirmware(String deviceType, int version, String releaseDate, byte[] zip) {
        firmware.put(deviceType, new Firmware(deviceType, version, releaseDate, zip.clone()));
    }

    /** The device usage reported so far: serial number → activity times, as sent. */
    public synchronized Map<String, List<String>> usage() {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : usage.entrySet()) {
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return copy;
    }

    /** The version the Play Store page shows for a package. */
    public synchronized void setPlayStoreVersion(String packageName, String version) {
        playStore.put(packageName, version);
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            int slash = rawPath.indexOf('/', 1);
            String host = (slash < 0 ? rawPath.substring(1) : rawPath.substring(1, slash)).toLowerCase(Locale.ROOT);
            String path = slash < 0 ? "/" : rawPath.substring(slash);
            Call call = new Call(exchange.getRequestMethod(), host, path, rawQuery,
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            requests.add(call.method + " " + host + path + (rawQuery == null ? "" : "?" + rawQuery));
            synchronized (this) {
                answer = dispatch(call);
            }
        } catch (Exception e) {
            answer = Answer.json(500, "{\"error\":\"" + e.toString().replace("\"", "'") + "\"}");
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", answer.contentType);
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            headers.add(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private Answer dispatch(Call c) throws Exception {
        String p = c.path;
        switch (c.host) {
            case "maps.googleapis.com":
                if (p.equals("/maps/api/directions/json")) return googleDirections(c);
                if (p.equals("/maps/api/elevation/json")) return googleElevation(c);
                if (p.equals("/maps/api/staticmap")) return googleStaticMap(c);
                if (p.equals("/maps/api/place/nearbysearch/json")) return googleNearby(c);
                break;
            case "api.mapbox.com":
                if (p.startsWith("/directions/v5/")) return mapboxDirections(c);
                if (p.startsWith("/geocoding/v5/")) return mapboxGeocoding(c);
                if (p.startsWith("/styles/v1/")) return mapboxStatic(c);
                break;
            case VENDOR:
            case VENDOR_CN:
                if (p.startsWith("/moment/api/")) return vendorApi(c);
                if (p.equals("/moment/login/login.php")) return vendorLogin(c);
                if (p.startsWith("/moment/thumb/")) return vendorThumb(c);
                if (p.equals("/connectServer/api/activity")) return usageReport(c);
                break;
            case "www.strava.com":
                if (p.startsWith("/oauth/") || p.startsWith("/api/v3/oauth/")) return stravaOAuth(c);
                if (p.startsWith("/api/v3/")) return stravaApi(c);
                break;
            case "www.imxingzhe.com":
                if (p.startsWith("/oauth2/")) return xingzheOAuth(c);
                break;
            case "plans.example":
            case "training.vendor.example":
                if (p.startsWith("/training/api/v1/plans")) return plansApi(c);
                break;
            case "webapi.fitdevice.example":
                if (p.equals("/connectServer/api/deviceLatestVersion")) return firmwareVersion(c);
                if (p.startsWith("/connectServer/firmware/")) return firmwareFile(c);
                break;
            case "play.google.com":
                if (p.equals("/store/apps/details")) return playStorePage(c);
                break;
            default:
                if (c.host.endsWith("trainingpeaks.com")) return trainingPeaksApi(c);
        }
        return Answer.text(404, "text/plain", "no stand-in for " + c.host + p);
    }

    // ------------------------------------------------------------------ Google

    private Answer googleDirections(Call c) throws JSONException {
        // Here and in the Elevation, Static Maps and nearby search handlers, any non-empty key is
        // accepted and never checked further. Google's services also refuse a key they do not
        // recognise with REQUEST_DENIED.
        if (c.param("key").isEmpty()) {
            return googleStatus("REQUEST_DENIED", "You must use an API key to authenticate each request.");
        }
        double[] from = parseLatLng(c.param("origin"));
        double[] to = parseLatLng(c.param("destination"));
        if (from == null || to == null) {
            return googleStatus("INVALID_REQUEST", "Invalid request. Missing or invalid 'origin' or 'destination' parameter.");
        }
        String mode = c.param("mode").isEmpty() ? "driving" : c.param("mode");
        JSONObject answer = new JSONObject();
        if (!servedModes.contains(mode)) {
            answer.put("geocoded_waypoints", new JSONArray());
            answer.put("routes", new JSONArray());
            answer.put("status", "ZERO_RESULTS");
            return Answer.json(200, answer.toString());
        }
        double speed = speedOf(mode);
        // Unlike Google, which follows the road network, the route is the straight line in
        // latitude and longitude from origin to destination, whatever the roads. It is cut into at
        // most 10 steps of at most 21 points each. For example, 3.2 km gives ceil(3.2) = 4 steps
        // of 800 m, each with 8 segments and so 9 points. The waypoints, alternatives and avoid
        // parameters are never read, and the instructions only ever say Head or Continue.
        List<double[][]> steps = splitLine(from, to);
        JSONArray jSteps = new JSONArray();
        List<double[]> all = new ArrayList<>();
        double legDistance = 0;
        for (int i = 0; i < steps.size(); i++) {
            double[][] step = steps.get(i);
            double d = length(step);
            legDistance += d;
            String compass = compass(bearing(step[0], step[step.length - 1]));
            JSONObject s = new JSONObject();
            s.put("distance", textValue(distanceText(d), Math.round(d)));
            s.put("duration", textValue(durationText(d / speed), Math.round(d / speed)));
            s.put("start_location", latLngObject(step[0]));
            s.put("end_location", latLngObject(step[step.length - 1]));
            s.put("polyline", new JSONObject().put("points", encodePolyline(step)));
            s.put("travel_mode", mode.toUpperCase(Locale.ROOT));
            if (i == 0) {
                s.put("html_instructions", "Head <b>" + compass + "</b>");
            } else {
                s.put("html_instructions", "Continue <b>" + compass + "</b>");
                s.put("maneuver", "straight");
            }
            jSteps.put(s);
            for (int k = (i == 0 ? 0 : 1); k < step.length; k++) {
                all.add(step[k]);
            }
        }
        double[][] line = all.toArray(new double[0][]);
        JSONObject leg = new JSONObject();
        leg.put("distance", textValue(distanceText(legDistance), Math.round(legDistance)));
        leg.put("duration", textValue(durationText(legDistance / speed), Math.round(legDistance / speed)));
        // Google gives a reverse-geocoded street address. Here the start and end addresses come
        // from the nearest gazetteer place within 2 km, as "name, address". Failing that, they are
        // the bare coordinates to five decimals, such as "25.03396, 121.56447".
        leg.put("start_address", addressOf(from));
        leg.put("end_address", addressOf(to));
        leg.put("start_location", latLngObject(from));
        leg.put("end_location", latLngObject(to));
        leg.put("steps", jSteps);
        leg.put("via_waypoint", new JSONArray());

        JSONObject route = new JSONObject();
        double[] box = bounds(line);
        route.put("bounds", new JSONObject()
                .put("northeast", latLngObject(new double[]{box[2], box[3]}))
                .put("southwest", latLngObject(new double[]{box[0], box[1]})));
        route.put("copyrights", "Map data: stand-in");
        route.put("legs", new JSONArray().put(leg));
        route.put("overview_polyline", new JSONObject().put("points", encodePolyline(line)));
        route.put("summary", "Straight line");
        route.put("warnings", new JSONArray());
        route.put("waypoint_order", new JSONArray());

        answer.put("geocoded_waypoints", new JSONArray()
                .put(new JSONObject().put("geocoder_status", "OK").put("place_id", placeId(from)))
                .put(new JSONObject().put("geocoder_status", "OK").put("place_id", placeId(to))));
        answer.put("routes", new JSONArray().put(route));
        answer.put("status", "OK");
        return Answer.json(200, answer.toString());
    }

    private Answer googleElevation(Call c) throws JSONException {
        if (c.param("key").isEmpty()) {
            return googleStatus("REQUEST_DENIED", "You must use an API key to authenticate each request.");
        }
        List<double[]> points = new ArrayList<>();
        String locations = c.param("locations");
        String path = c.param("path");
        try {
            if (!locations.isEmpty()) {
                points.addAll(parsePoints(locations));
            } else if (!path.isEmpty()) {
                List<double[]> line = parsePoints(path);
                int samples = Integer.parseInt(c.param("samples"));
                points.addAll(sample(line, samples));
            }
        } catch (RuntimeException e) {
            return googleStatus("INVALID_REQUEST", "Invalid request: " + e.getMessage());
        }
        if (points.isEmpty()) {
            return googleStatus("INVALID_REQUEST", "Invalid request. Missing the 'locations' or 'path' parameter.");
        }
        if (points.size() > 512) {
            return googleStatus("INVALID_REQUEST", "Invalid request. Too many locations (" + points.size() + " > 512).");
        }
        JSONArray results = new JSONArray();
        for (double[] p : points) {
            // Google returns measured terrain elevations whose resolution depends on the data
            // source. Here each elevation is the fixed formula in elevationAt, not terrain data.
            // The resolution is the same constant for every point.
            results.put(new JSONObject()
                    .put("elevation", elevationAt(p[0], p[1]))
                    .put("location", latLngObject(p))
                    .put("resolution", 9.543951988220215));
        }
        return Answer.json(200, new JSONObject().put("results", results).put("status", "OK").toString());
    }

    private Answer googleStaticMap(Call c) {
        if (c.param("key").isEmpty()) {
            return Answer.text(403, "text/plain", "The Google Maps Platform server rejected your request. You must use an API key.");
        }
        int[] size = parseSize(c.param("size"), 640);
        if (size == null) {
            return Answer.text(400, "text/plain", "The Google Maps Platform server rejected your request. Invalid request. Missing the 'size' parameter.");
        }
        List<Path> paths = new ArrayList<>();
        // Google's Static Maps draws a real map and honours center, zoom, markers, maptype, style
        // and scale (doubling the pixels for scale=2). Here only path parameters are drawn, on a
        // plain single-colour canvas fitted to the paths' bounds, and every one of those other
        // parameters is ignored. With no path the picture is blank.
        for (String value : c.params("path")) {
            Path path = new Path();
            path.width = 5;
            path.rgb = 0x0000FF;
            for (String part : value.split("\\|")) {
                if (part.startsWith("weight:")) {
                    path.width = Integer.parseInt(part.substring(7));
                } else if (part.startsWith("color:")) {
                    path.rgb = colour(part.substring(6));
                } else if (part.startsWith("enc:")) {
                    path.points.addAll(decodePolyline(part.substring(4)));
                } else if (!part.isEmpty()) {
                    path.points.add(parseLatLng(part));
                }
            }
            paths.add(path);
        }
        return Answer.png(drawMap(size[0], size[1], paths));
    }

    private Answer googleNearby(Call c) throws JSONException {
        if (c.param("key").isEmpty()) {
            return googleStatus("REQUEST_DENIED", "You must use an API key to authenticate each request.");
        }
        double[] at = parseLatLng(c.param("location"));
        if (at == null || (c.param("radius").isEmpty() && !"distance".equals(c.param("rankby")))) {
            return googleStatus("INVALID_REQUEST", null);
        }
        double radius = c.param("radius").isEmpty() ? 50000 : Double.parseDouble(c.param("radius"));
        String type = c.param("type");
        String keyword = c.param("keyword").toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            if (haversine(at, place.latLng()) > radius) continue;
            if (!type.isEmpty() && !place.hasType(type)) continue;
            if (!keyword.isEmpty() && !(place.name + " " + place.address).toLowerCase(Locale.ROOT).contains(keyword)) continue;
            found.add(place);
        }
        // Google ranks by prominence unless rankby=distance is given, and pages results 20 at a
        // time with a next_page_token. Here matches come only from the gazetteer and are always
        // sorted nearest first. They are all returned in one answer, without a next_page_token.
        sortByDistance(found, at);
        JSONArray results = new JSONArray();
        for (Place place : found) {
            JSONArray types = new JSONArray();
            for (String t : place.types) types.put(t);
            results.put(new JSONObject()
                    .put("geometry", new JSONObject().put("location", latLngObject(place.latLng())))
                    .put("name", place.name)
                    .put("place_id", place.id)
                    .put("types", types)
                    .put("vicinity", place.address));
        }
        JSONObject answer = new JSONObject().put("html_attributions", new JSONArray()).put("results", results)
                .put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return Answer.json(200, answer.toString());
    }

    private static Answer googleStatus(String status, String message) throws JSONException {
        JSONObject answer = new JSONObject().put("results", new JSONArray()).put("routes", new JSONArray()).put("status", status);
        if (message != null) answer.put("error_message", message);
        return Answer.json(200, answer.toString());
    }

    // ------------------------------------------------------------------ Mapbox

    private Answer mapboxDirections(Call c) throws JSONException {
        if (c.param("access_token").isEmpty()) {
            return Answer.json(401, "{\"message\":\"Not Authorized - No Token\"}");
        }
        // /directions/v5/{user}/{profile}/{lng,lat;lng,lat}[.json]
        String[] parts = c.path.split("/");
        if (parts.length != 6) {
            return Answer.json(404, "{\"message\":\"Not Found\"}");
        }
        String profile = parts[4];
        String coordinates = decode(parts[5]);
        if (coordinates.endsWith(".json")) coordinates = coordinates.substring(0, coordinates.length() - 5);
        if (!profile.matches("cycling|walking|driving|driving-traffic")) {
            return Answer.json(404, "{\"code\":\"ProfileNotFound\",\"message\":\"Profile not found\"}");
        }
        List<double[]> waypoints = new ArrayList<>();
        for (String pair : coordinates.split(";")) {
            double[] lngLat = parseLatLng(pair);
            if (lngLat == null || Math.abs(lngLat[1]) > 90 || Math.abs(lngLat[0]) > 180) {
                return Answer.json(422, new JSONObject().put("code", "InvalidInput")
                        .put("message", "Coordinate is invalid: " + pair).toString());
            }
            waypoints.add(new double[]{lngLat[1], lngLat[0]});
        }
        if (waypoints.size() < 2) {
            return Answer.json(422, "{\"code\":\"InvalidInput\",\"message\":\"At least two coordinates must be provided\"}");
        }
        String mode = profile.equals("cycling") ? "bicycling" : profile.startsWith("driving") ? "driving" : profile;
        JSONObject answer = new JSONObject();
        if (!servedModes.contains(mode)) {
            return Answer.json(200, answer.put("code", "NoRoute").put("message", "No route found").put("routes", new JSONArray()).toString());
        }
        boolean withSteps = "true".equals(c.param("steps"));
        double speed = speedOf(mode);
        JSONArray legs = new JSONArray();
        List<double[]> all = new ArrayList<>();
        double total = 0;
        // Mapbox honours the geometries parameter (geojson or polyline6), overview and
        // alternatives, and follows roads. Here each leg is the straight line between consecutive
        // waypoints, and none of those parameters is read. The route geometry is always a
        // precision-5 encoded polyline.
        for (int w = 0; w + 1 < waypoints.size(); w++) {
            List<double[][]> steps = splitLine(waypoints.get(w), waypoints.get(w + 1));
            JSONArray jSteps = new JSONArray();
            double legDistance = 0;
            double before = 0;
            for (int i = 0; i < steps.size(); i++) {
                double[][] step = steps.get(i);
                double d = length(step);
                legDistance += d;
                double bearing = bearing(step[0], step[step.length - 1]);
                JSONObject maneuver = new JSONObject()
                        .put("location", lngLatArray(step[0]))
                        .put("bearing_before", Math.round(before))
                        .put("bearing_after", Math.round(bearing));
                if (i == 0) {
                    maneuver.put("type", "depart").put("instruction", "Head " + compass(bearing));
                } else {
                    maneuver.put("type", "continue").put("modifier", "straight").put("instruction", "Continue straight");
                }
                before = bearing;
                jSteps.put(mapboxStep(step, d, speed, mode, maneuver));
                for (int k = (all.isEmpty() ? 0 : 1); k < step.length; k++) {
                    all.add(step[k]);
                }
            }
            double[] end = waypoints.get(w + 1);
            boolean last = w + 2 == waypoints.size();
            JSONObject arrive = new JSONObject()
                    .put("location", lngLatArray(end))
                    .put("bearing_before", Math.round(before))
                    .put("bearing_after", 0)
                    .put("type", "arrive")
                    .put("instruction", last ? "You have arrived at your destination" : "You have arrived at your waypoint");
            jSteps.put(mapboxStep(new double[][]{end, end}, 0, speed, mode, arrive));
            total += legDistance;
            legs.put(new JSONObject()
                    .put("distance", round1(legDistance))
                    .put("duration", round1(legDistance / speed))
                    .put("weight", round1(legDistance / speed))
                    .put("summary", "")
                    .put("steps", withSteps ? jSteps : new JSONArray()));
        }
        JSONObject route = new JSONObject()
                .put("distance", round1(total))
                .put("duration", round1(total / speed))
                .put("weight", round1(total / speed))
                .put("weight_name", "routability")
                .put("geometry", encodePolyline(all.toArray(new double[0][])))
                .put("legs", legs);
        JSONArray jWaypoints = new JSONArray();
        for (double[] point : waypoints) {
            jWaypoints.put(new JSONObject().put("name", "").put("location", lngLatArray(point)));
        }
        answer.put("routes", new JSONArray().put(route));
        answer.put("waypoints", jWaypoints);
        answer.put("code", "Ok");
        answer.put("uuid", UUID.randomUUID().toString());
        return Answer.json(200, answer.toString());
    }

    private static JSONObject mapboxStep(double[][] step, double d, double speed, String mode, JSONObject maneuver) throws JSONException {
        return new JSONObject()
                .put("distance", round1(d))
                .put("duration", round1(d / speed))
                .put("weight", round1(d / speed))
                .put("geometry", encodePolyline(step))
                .put("name", "")
                .put("mode", mode.equals("bicycling") ? "cycling" : mode)
                .put("maneuver", maneuver)
                .put("intersections", new JSONArray());
    }

    private Answer mapboxGeocoding(Call c) throws JSONException {
        if (c.param("access_token").isEmpty()) {
            return Answer.json(401, "{\"message\":\"Not Authorized - No Token\"}");
        }
        // /geocoding/v5/{mapbox.places|mapbox.places-permanent}/{query}.json
        String[] parts = c.path.split("/");
        if (parts.length != 5 || !parts[4].endsWith(".json")) {
            return Answer.json(404, "{\"message\":\"Not Found\"}");
        }
        String query = decode(parts[4].substring(0, parts[4].length() - 5)).trim();
        int limit = c.param("limit").isEmpty() ? 5 : Integer.parseInt(c.param("limit"));
        List<Place> found = new ArrayList<>();
        JSONArray queryTerms = new JSONArray();
        double[] reverse = parseLatLng(query);
        Map<Place, Double> relevance = new HashMap<>();
        // Mapbox returns the features found at the given point. Here a reverse query returns every
        // gazetteer place, nearest first, however far away it is, each with relevance 1.0, cut
        // only by limit.
        if (reverse != null) {
            double[] at = {reverse[1], reverse[0]};
            queryTerms.put(reverse[0]).put(reverse[1]);
            found.addAll(places);
            sortByDistance(found, at);
            for (Place place : found) relevance.put(place, 1.0);
        } else {
            // Mapbox ranks with its own scoring. Here a place matches only when every term occurs
            // as a substring of its name plus address. Relevance is 1.0 when the whole query is in
            // the name and 0.9 otherwise. For example, "taipei station" matches Taipei Main
            // Station on both terms, but "taipei main station" does not contain the whole query,
            // so it scores 0.9. The proximity sort only breaks ties between equal relevance,
            // because the sort that follows is stable.
            String[] terms = query.toLowerCase(Locale.ROOT).split("[\\s,]+");
            for (String term : terms) if (!term.isEmpty()) queryTerms.put(term);
            for (Place place : places) {
                String text = (place.name + " " + place.address).toLowerCase(Locale.ROOT);
                int hits = 0;
                for (String term : terms) if (!term.isEmpty() && text.contains(term)) hits++;
                if (queryTerms.length() > 0 && hits == queryTerms.length()) {
                    found.add(place);
                    relevance.put(place, place.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)) ? 1.0 : 0.9);
                }
            }
            double[] near = parseLatLng(c.param("proximity"));
            if (near != null) {
                sortByDistance(found, new double[]{near[1], near[0]});
            }
            Collections.sort(found, (a, b) -> Double.compare(relevance.get(b), relevance.get(a)));
        }
        JSONArray features = new JSONArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            Place place = found.get(i);
            JSONArray center = lngLatArray(place.latLng());
            features.put(new JSONObject()
                    .put("id", place.id)
                    .put("type", "Feature")
                    .put("place_type", new JSONArray().put(place.types[0]))
                    .put("relevance", relevance.get(place))
                    .put("properties", new JSONObject())
                    .put("text", place.name)
                    .put("place_name", place.name + ", " + place.address)
                    .put("center", center)
                    .put("geometry", new JSONObject().put("type", "Point").put("coordinates", lngLatArray(place.latLng()))));
        }
        JSONObject answer = new JSONObject()
                .put("type", "FeatureCollection")
                .put("query", queryTerms)
                .put("features", features)
                .put("attribution", "stand-in gazetteer");
        return Answer.json(200, answer.toString());
    }

    private Answer mapboxStatic(Call c) {
        if (c.param("access_token").isEmpty()) {
            return Answer.json(401, "{\"message\":\"Not Authorized - No Token\"}");
        }
        // /styles/v1/{user}/{style}/static/{overlay}/{auto|lon,lat,zoom[,bearing,pitch]}/{WxH}[@2x]
        String[] parts = c.path.split("/");
        if (parts.length != 9 || !parts[5].equals("static")) {
            return Answer.json(404, "{\"message\":\"Not Found\"}");
        }
        if (!parts[4].matches("streets-v\\d+|outdoors-v\\d+|light-v\\d+|dark-v\\d+|satellite-v\\d+|satellite-streets-v\\d+")) {
            return Answer.json(404, "{\"message\":\"Style not found\"}");
        }
        String dimension = parts[8];
        int scale = 1;
        if (dimension.endsWith("@2x")) {
            scale = 2;
            dimension = dimension.substring(0, dimension.length() - 3);
        }
        int[] size = parseSize(dimension, 1280);
        if (size == null) {
            return Answer.json(422, "{\"message\":\"Invalid size\"}");
        }
        List<Path> paths = new ArrayList<>();
        // Mapbox draws all overlays over a styled map at the requested position. Here only a
        // single path overlay is drawn, on a plain canvas. Pin, geojson and url overlays are
        // accepted but draw nothing. The position segment (auto or lon,lat,zoom) is never read, so
        // the picture is always fitted to the path.
        Matcher m = Pattern.compile("path-(\\d+)(?:\\+([0-9a-fA-F]{3}|[0-9a-fA-F]{6}))?(?:-([0-9.]+))?\\((.*)\\)").matcher(parts[6]);
        if (m.matches()) {
            Path path = new Path();
            path.width = Integer.parseInt(m.group(1)) * scale;
            path.rgb = m.group(2) == null ? 0x555555 : colour(m.group(2));
            path.points.addAll(decodePolyline(decode(m.group(4))));
            paths.add(path);
        } else if (!parts[6].matches("pin-.*|geojson\\(.*\\)|url-.*")) {
            return Answer.json(422, "{\"message\":\"Overlay is invalid\"}");
        }
        return Answer.png(drawMap(size[0] * scale, size[1] * scale, paths));
    }

    // ------------------------------------------------------------------ vendor web API

    private Answer vendorApi(Call c) throws JSONException {
        Site site = site(c.host);
        String account = site.tokens.get(c.cookie("accessToken"));
        if (account == null) {
            // 403 rather than 401: the JDK's HttpURLConnection drops a 401 body of a streamed POST.
            return vendorError(403, 403, "Invalid or expired access token");
        }
        String method = c.path.substring("/moment/api/".length());
        if (method.equals("route/my") || method.equals("route/favorites")) {
            List<VendorRoute> list = new ArrayList<>();
            if (method.equals("route/my")) {
                for (VendorRoute r : site.routes.values()) if (r.owner.equals(account)) list.add(r);
            } else if (site.favorites.containsKey(account)) {
                for (String guid : site.favorites.get(account)) list.add(site.routes.get(guid));
            }
            Collections.sort(list, (a, b) -> Long.compare(b.created, a.created));
            JSONObject result = new JSONObject().put("totalCount", list.size());
            String page = c.param("page");
            if (!page.isEmpty()) {
                int p = Integer.parseInt(page);
                int count = c.param("count").isEmpty() ? 10 : Integer.parseInt(c.param("count"));
                JSONArray data = new JSONArray();
                for (int i = (p - 1) * count; i >= 0 && i < p * count && i < list.size(); i++) {
                    data.put(routeSummary(c.host, list.get(i)));
                }
                result.put("page", p).put("count", count).put("data", data);
            }
            return vendorOk(result);
        }
        if (method.startsWith("route/")) {
            VendorRoute r = site.routes.get(method.substring(6));
            if (r == null) {
                return vendorError(404, 404, "Route not found");
            }
            if ("cnx".equals(c.param("format"))) {
                return Answer.text(200, "application/xml; charset=utf-8", routeCnx(r));
            }
            JSONObject detail = routeSummary(c.host, r);
            JSONArray vertices = new JSONArray();
            for (double[] p : r.points) {
                vertices.put(new JSONObject().put("lat", String.valueOf(p[0])).put("lng", String.valueOf(p[1]))
                        .put("alt", String.valueOf(elevationAt(p[0], p[1]))));
            }
            JSONArray instructions = new JSONArray();
            for (Instruction i : instructions(r.points)) {
                instructions.put(new JSONObject().put("text", i.text).put("lat", String.valueOf(i.lat))
                        .put("lng", String.valueOf(i.lng)).put("direction", String.valueOf(i.direction)));
            }
            detail.put("memo", "");
            detail.put("startAddress", addressOf(r.points[0]));
            detail.put("endAddress", addressOf(r.points[r.points.length - 1]));
            // The route, its vertices and instructions travel as JSON text.
            detail.put("vertices", vertices.toString());
            detail.put("instructions", instructions.toString());
            return Answer.json(200, new JSONObject().put("error_code", 0).put("description", "")
                    .put("result", detail.toString()).toString());
        }
        return vendorError(404, 404, "Unknown method " + method);
    }

    private Answer vendorLogin(Call c) throws JSONException {
        if (!c.method.equals("POST")) {
            return vendorError(405, 405, "POST only");
        }
        Site site = site(c.host);
        String name = c.param("account");
        if (name.isEmpty()) name = c.param("email");
        if (name.isEmpty()) name = c.param("username");
        Account account = site.accounts.get(name);
        if (account == null || !account.password.equals(c.param("password"))) {
            return vendorError(200, 1001, "Wrong account or password");
        }
        String token = issueToken(c.host, name);
        Answer answer = vendorOk(new JSONObject()
                .put("accessToken", token)
                .put("userId", account.userId)
                .put("account", account.account)
                .put("nickName", account.nickName));
        answer.headers.put("Set-Cookie", "accessToken=" + token + "; Path=/");
        return answer;
    }

    private Answer vendorThumb(Call c) {
        String name = c.path.substring("/moment/thumb/".length());
        VendorRoute r = site(c.host).routes.get(name.replace(".png", ""));
        if (r == null) {
            return Answer.text(404, "text/plain", "no thumbnail " + name);
        }
        Path path = new Path();
        path.width = 6;
        path.rgb = 0x0000FF;
        Collections.addAll(path.points, r.points);
        return Answer.png(drawMap(200, 200, Collections.singletonList(path)));
    }

    private JSONObject routeSummary(String host, VendorRoute r) throws JSONException {
        double distance = length(r.points);
        double[] climb = climb(r.points);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        return new JSONObject()
                .put("GUID", r.guid)
                .put("name", r.name)
                .put("distance", round1(distance))
                .put("ascent", round1(climb[0]))
                .put("descent", round1(climb[1]))
                .put("difficulty", difficulty(distance, climb[0]))
                .put("thumb", "https://" + host + "/moment/thumb/" + r.guid + ".png")
                .put("updateDatetime", df.format(new Date(r.updated)))
                .put("createDatetime", df.format(new Date(r.created)));
    }

    /** The route as the device's CNX text: Route with Id, Lang, totals, tracks and navigation points. */
    private static String routeCnx(VendorRoute r) {
        double[] climb = climb(r.points);
        StringBuilder sb = new StringBuilder();
        sb.append("<Route><Id>").append(r.number).append("</Id><Lang>1</Lang>");
        sb.append("<Distance>").append(round1(length(r.points))).append("</Distance>");
        sb.append("<Ascent>").append(round1(climb[0])).append("</Ascent>");
        sb.append("<Descent>").append(round1(climb[1])).append("</Descent>");
        sb.append("<TracksCount>").append(r.points.length).append("</TracksCount><Tracks>");
        for (int i = 0; i < r.points.length; i++) {
            double[] p = r.points[i];
            sb.append(p[0]).append(',').append(p[1]).append(',').append(elevationAt(p[0], p[1]));
            if (i != r.points.length - 1) sb.append(';');
        }
        sb.append("</Tracks>");
        List<Instruction> navs = instructions(r.points);
        sb.append("<NavsCount>").append(navs.size()).append("</NavsCount><Navs>");
        for (Instruction i : navs) {
            int type = i.direction == 1 || i.direction == 2 ? 1 : i.direction == 3 || i.direction == 4 ? 2 : 0;
            sb.append("<Nav><Lat>").append(i.lat).append("</Lat><Lng>").append(i.lng)
                    .append("</Lng><Type>").append(type).append("</Type></Nav>");
        }
        sb.append("</Navs></Route>");
        return sb.toString();
    }

    private static Answer vendorOk(JSONObject result) throws JSONException {
        return Answer.json(200, new JSONObject().put("error_code", 0).put("description", "").put("result", result).toString());
    }

    private static Answer vendorError(int status, int code, String description) throws JSONException {
        return Answer.json(status, new JSONObject().put("error_code", code).put("description", description).toString());
    }

    // ------------------------------------------------------------------ usage server

    private Answer usageReport(Call c) throws JSONException {
        if (!c.method.equals("POST")) {
            return Answer.json(200, "{\"success\":false,\"errorCode\":405}");
        }
        Map<String, List<String>> received = new LinkedHashMap<>();
        try {
            JSONObject body = new JSONObject(c.bodyText());
            JSONObject app = body.getJSONObject("connApp");
            app.getString("lang");
            app.getString("os");
            JSONArray devices = body.getJSONArray("device");
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            iso.setLenient(false);
            // The app formats with "ZZZZZ": Android writes the offset as +08:00, the JVM the app
            // runs on under Robolectric as +0800; both are the same time.
            SimpleDateFormat rfc822 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            rfc822.setLenient(false);
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                String sn = device.getString("sn");
                JSONArray times = device.getJSONArray("actTime");
                List<String> list = new ArrayList<>();
                for (int k = 0; k < times.length(); k++) {
                    String time = times.getString(k);
                    if (iso.parse(time, new ParsePosition(0)) == null) rfc822.parse(time);
                    list.add(times.getString(k));
                }
                if (sn.isEmpty() || list.isEmpty()) throw new JSONException("empty device entry");
                received.put(sn, list);
            }
            if (received.isEmpty()) throw new JSONException("no device");
        } catch (JSONException | ParseException e) {
            return Answer.json(200, "{\"success\":false,\"errorCode\":400}");
        }
        for (Map.Entry<String, List<String>> e : received.entrySet()) {
            List<String> list = usage.get(e.getKey());
            if (list == null) {
                list = new ArrayList<>();
                usage.put(e.getKey(), list);
            }
            list.addAll(e.getValue());
        }
        return Answer.json(200, "{\"success\":true}");
    }

    // ------------------------------------------------------------------ firmware server

    private Answer firmwareVersion(Call c) throws JSONException {
        JSONArray list = new JSONArray();
        for (Firmware f : firmware.values()) {
            list.put(new JSONObject()
                    .put("DeviceType", f.deviceType)
                    .put("Version", String.valueOf(f.version))
                    .put("ReleaseDate", f.releaseDate)
                    .put("FirmwareUrl", "https://" + c.host + "/connectServer/firmware/" + f.fileName())
                    .put("MD5", f.md5()));
        }
        return Answer.json(200, new JSONObject().put("success", true).put("SoftwareList", list).toString());
    }

    private Answer firmwareFile(Call c) {
        String name = c.path.substring("/connectServer/firmware/".length());
        for (Firmware f : firmware.values()) {
            if (f.fileName().equals(name)) {
                return new Answer(200, "application/zip", f.zip);
            }
        }
        return Answer.text(404, "text/plain", "no firmware " + name);
    }

    // ------------------------------------------------------------------ training plans

    private Answer plansApi(Call c) throws JSONException {
        String rest = c.path.substring("/training/api/v1/plans".length());
        if (rest.isEmpty() || rest.equals("/")) {
            JSONArray data = new JSONArray();
            for (JSONObject plan : plans.values()) {
                JSONObject summary = new JSONObject();
                for (String key : new String[]{"id", "title", "week", "level", "sport", "accessories", "totalTime",
                        "totalDistance", "description", "image", "updateDatetime"}) {
                    if (plan.has(key)) summary.put(key, plan.get(key));
                }
                summary.put("image", imageOf(c.host, plan));
                data.put(summary);
            }
            return Answer.json(200, new JSONObject().put("data", data).toString());
        }
        Matcher m = Pattern.compile("/(\\d+)(/image\\.png)?").matcher(rest);
        JSONObject plan = m.matches() ? plans.get(Long.parseLong(m.group(1))) : null;
        if (plan == null) {
            return Answer.json(404, "{\"error\":\"plan not found\"}");
        }
        if (m.group(2) != null) {
            return Answer.png(drawBlock(160, 90, (int) (plan.getLong("id") * 0x9E3779B1L) & 0xFFFFFF));
        }
        JSONObject detail = new JSONObject(plan.toString());
        detail.put("image", imageOf(c.host, plan));
        return Answer.json(200, new JSONObject().put("data", detail).toString());
    }

    private static String imageOf(String host, JSONObject plan) throws JSONException {
        return plan.has("image") ? plan.getString("image")
                : "http://" + host + "/training/api/v1/plans/" + plan.getLong("id") + "/image.png";
    }

    // ------------------------------------------------------------------ Strava

    private Answer stravaOAuth(Call c) throws JSONException {
        String p = c.path.startsWith("/api/v3") ? c.path.substring(7) : c.path;
        if (p.equals("/oauth/authorize") || p.equals("/oauth/mobile/authorize")) {
            if (stravaAthletes.isEmpty()) {
                return Answer.text(401, "text/html", "<html><body>Log in to Strava</body></html>");
            }
            // Strava first shows its authorization page to the user. Here no login or consent page
            // is shown: the athlete added last is granted at once, and the answer redirects
            // straight to redirect_uri with a fresh code.
            long athlete = new ArrayList<>(stravaAthletes.keySet()).get(stravaAthletes.size() - 1);
            return redirectWithCode(c, strava.code(athlete), c.param("scope"));
        }
        if (p.equals("/oauth/token") && c.method.equals("POST")) {
            // Strava checks client_id and client_secret against the registered application. Here
            // they are only required to be non-empty.
            if (c.param("client_id").isEmpty() || c.param("client_secret").isEmpty()) {
                return stravaError(400, "Application", "client_id", "invalid");
            }
            String grant = c.param("grant_type");
            Token token;
            boolean withAthlete = false;
            if (grant.equals("refresh_token")) {
                token = strava.refresh(c.param("refresh_token"));
                if (token == null) return stravaError(400, "RefreshToken", "refresh_token", "invalid");
            } else if (grant.equals("authorization_code") || (grant.isEmpty() && !c.param("code").isEmpty())) {
                token = strava.exchange(c.param("code"));
                if (token == null) return stravaError(400, "AuthorizationCode", "code", "invalid");
                withAthlete = true;
            } else {
                return stravaError(400, "Application", "grant_type", "invalid");
            }
            JSONObject answer = new JSONObject()
                    .put("token_type", "Bearer")
                    .put("access_token", token.access)
                    .put("expires_at", token.expiresAt)
                    .put("expires_in", token.expiresAt - System.currentTimeMillis() / 1000)
                    .put("refresh_token", token.refresh);
            if (withAthlete) answer.put("athlete", stravaAthlete(stravaAthletes.get(token.athleteId)));
            return Answer.json(200, answer.toString());
        }
        if (p.equals("/oauth/deauthorize") && c.method.equals("POST")) {
            Token token = strava.valid(c.param("access_token").isEmpty() ? c.bearer() : c.param("access_token"));
            if (token == null) return stravaError(401, "Athlete", "access_token", "invalid");
            strava.tokens.remove(token.access);
            return Answer.json(200, new JSONObject().put("access_token", token.access).toString());
        }
        return stravaError(404, "Resource", "path", "not found");
    }

    private Answer stravaApi(Call c) throws JSONException {
        Token token = strava.valid(c.bearer());
        if (token == null) {
            return stravaError(401, "Athlete", "access_token", "invalid");
        }
        String p = c.path.substring("/api/v3".length());
        if (p.equals("/athlete")) {
            return Answer.json(200, stravaAthlete(stravaAthletes.get(token.athleteId)).toString());
        }
        Matcher m = Pattern.compile("/athletes/(\\d+)/routes").matcher(p);
        if (m.matches()) {
            long athleteId = Long.parseLong(m.group(1));
            if (!stravaAthletes.containsKey(athleteId)) return stravaError(404, "Athlete", "id", "not found");
            int page = c.param("page").isEmpty() ? 1 : Integer.parseInt(c.param("page"));
            int perPage = c.param("per_page").isEmpty() ? 30 : Integer.parseInt(c.param("per_page"));
            List<StravaRoute> list = new ArrayList<>();
            for (StravaRoute r : stravaRoutes.values()) if (r.athleteId == athleteId) list.add(r);
            JSONArray routes = new JSONArray();
            for (int i = (page - 1) * perPage; i >= 0 && i < page * perPage && i < list.size(); i++) {
                routes.put(stravaRoute(list.get(i)));
            }
            return Answer.json(200, routes.toString());
        }
        m = Pattern.compile("/routes/(\\d+)(/streams)?").matcher(p);
        if (m.matches()) {
            StravaRoute r = stravaRoutes.get(Long.parseLong(m.group(1)));
            if (r == null) return stravaError(404, "Route", "id", "not found");
            if (m.group(2) == null) return Answer.json(200, stravaRoute(r).toString());
            JSONArray latlng = new JSONArray();
            JSONArray distance = new JSONArray();
            JSONArray altitude = new JSONArray();
            double d = 0;
            for (int i = 0; i < r.points.length; i++) {
                if (i > 0) d += haversine(r.points[i - 1], r.points[i]);
                latlng.put(new JSONArray().put(r.points[i][0]).put(r.points[i][1]));
                distance.put(round1(d));
                altitude.put(elevationAt(r.points[i][0], r.points[i][1]));
            }
            JSONArray streams = new JSONArray()
                    .put(stream("latlng", latlng))
                    .put(stream("distance", distance))
                    .put(stream("altitude", altitude));
            return Answer.json(200, streams.toString());
        }
        return stravaError(404, "Resource", "path", "not found");
    }

    private static JSONObject stream(String type, JSONArray data) throws JSONException {
        return new JSONObject().put("type", type).put("data", data).put("series_type", "distance")
                .put("original_size", data.length()).put("resolution", "high");
    }

    private static JSONObject stravaAthlete(Athlete a) throws JSONException {
        return new JSONObject().put("id", a.id).put("resource_state", 2).put("firstname", a.firstName)
                .put("lastname", a.lastName).put("email", a.email);
    }

    private static JSONObject stravaRoute(StravaRoute r) throws JSONException {
        return new JSONObject()
                .put("id", r.id)
                .put("name", r.name)
                .put("athlete", new JSONObject().put("id", r.athleteId))
                .put("distance", round1(length(r.points)))
                .put("elevation_gain", round1(climb(r.points)[0]))
                .put("map", new JSONObject().put("id", "r" + r.id).put("summary_polyline", encodePolyline(r.points)))
                .put("type", 1)
                .put("sub_type", 1)
                .put("private", false)
                .put("starred", false)
                .put("timestamp", r.timestamp);
    }

    private static Answer stravaError(int status, String resource, String field, String code) throws JSONException {
        String message = status == 401 ? "Authorization Error" : status == 404 ? "Record Not Found" : "Bad Request";
        return Answer.json(status, new JSONObject().put("message", message).put("errors", new JSONArray()
                .put(new JSONObject().put("resource", resource).put("field", field).put("code", code))).toString());
    }

    // ------------------------------------------------------------------ TrainingPeaks

    private Answer trainingPeaksApi(Call c) throws JSONException {
        String p = c.path.toLowerCase(Locale.ROOT);
        if (p.equals("/oauth/authorize")) {
            if (tpAthletes.isEmpty()) {
                return Answer.text(401, "text/html", "<html><body>Log in to TrainingPeaks</body></html>");
            }
            // As with the Strava handler, no login or consent page is shown. The athlete added
            // last gets a code at once, where TrainingPeaks shows its sign-in page.
            long athlete = new ArrayList<>(tpAthletes.keySet()).get(tpAthletes.size() - 1);
            return redirectWithCode(c, trainingPeaks.code(athlete), c.param("scope"));
        }
        if (p.equals("/oauth/token") && c.method.equals("POST")) {
            return tokenAnswer(c, trainingPeaks, "athlete:profile workouts:read");
        }
        Token token = trainingPeaks.valid(c.bearer());
        if (token == null) {
            return Answer.json(401, "{\"error\":\"invalid_token\"}");
        }
        Athlete a = tpAthletes.get(token.athleteId);
        if (p.equals("/v1/athlete/profile")) {
            return Answer.json(200, new JSONObject().put("Id", a.id).put("FirstName", a.firstName)
                    .put("LastName", a.lastName).put("Email", a.email).toString());
        }
        List<JSONObject> courses = tpCourses.containsKey(a.id) ? tpCourses.get(a.id) : new ArrayList<JSONObject>();
        if (p.equals("/v1/courses")) {
            JSONArray data = new JSONArray();
            for (JSONObject course : courses) {
                JSONObject summary = new JSONObject();
                for (String key : new String[]{"id", "title", "week", "level", "sport", "updateDatetime"}) {
                    if (course.has(key)) summary.put(key, course.get(key));
                }
                data.put(summary);
            }
            return Answer.json(200, data.toString());
        }
        Matcher m = Pattern.compile("/v1/courses/(\\d+)").matcher(p);
        if (m.matches()) {
            for (JSONObject course : courses) {
                if (course.getLong("id") == Long.parseLong(m.group(1))) {
                    return Answer.json(200, new JSONObject().put("data", course).toString());
                }
            }
            return Answer.json(404, "{\"error\":\"course not found\"}");
        }
        return Answer.json(404, "{\"error\":\"not found\"}");
    }

    // ------------------------------------------------------------------ Xingzhe

    private Answer xingzheOAuth(Call c) throws JSONException {
        if (c.path.equals("/oauth2/authorize")) {
            if (xingzheUsers.isEmpty()) {
                return Answer.text(401, "text/html", "<html><body>Log in to Xingzhe</body></html>");
            }
            long user = new ArrayList<>(xingzheUsers.keySet()).get(xingzheUsers.size() - 1);
            return redirectWithCode(c, xingzhe.code(user), c.param("scope"));
        }
        if (c.path.equals("/oauth2/access_token") && c.method.equals("POST")) {
            return tokenAnswer(c, xingzhe, "");
        }
        return Answer.json(404, "{\"error\":\"not found\"}");
    }

    private static Answer redirectWithCode(Call c, String code, String scope) {
        String redirect = c.param("redirect_uri");
        if (redirect.isEmpty()) {
            return Answer.text(400, "text/plain", "redirect_uri is missing");
        }
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (c.param("state").isEmpty() ? "" : "&state=" + c.param("state"))
                + (scope.isEmpty() ? "" : "&scope=" + scope);
        Answer answer = Answer.text(302, "text/html", "<html><body><a href=\"" + location + "\">continue</a></body></html>");
        answer.headers.put("Location", location);
        return answer;
    }

    // ------------------------------------------------------------------ Play Store

    private Answer playStorePage(Call c) {
        String id = c.param("id");
        String version = playStore.get(id);
        if (version == null) {
            return Answer.text(404, "text/html; charset=utf-8",
                    "<html><body><div>We're sorry, the requested URL was not found on this server.</div></body></html>");
        }
        // The real store page is a large page built by script. This one is a tiny fixed page
        // holding only the title and three label/value pairs. "Updated" is always today's date,
        // and "Requires Android" is always "5.0 and up", whatever the package.
        String html = "<!DOCTYPE html><html><head><title>" + id + "</title></head><body>"
                + "<h1>" + id + "</h1>"
                + "<div class=\"details\"><div>Updated</div><div>" + new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(new Date()) + "</div>"
                + "<div>Current Version</div><div>" + version + "</div>"
                + "<div>Requires Android</div><div>5.0 and up</div></div></body></html>";
        return Answer.text(200, "text/html; charset=utf-8", html);
    }

    // ------------------------------------------------------------------ geometry

    /** Splits the straight line a→b into steps of about 1 km, each with points about 100 m apart. */
    private static List<double[][]> splitLine(double[] a, double[] b) {
        double d = haversine(a, b);
        int steps = (int) Math.max(1, Math.min(10, Math.ceil(d / 1000)));
        List<double[][]> result = new ArrayList<>();
        for (int s = 0; s < steps; s++) {
            double t0 = (double) s / steps;
            double t1 = (double) (s + 1) / steps;
            int segments = (int) Math.max(1, Math.min(20, Math.ceil(d / steps / 100)));
            double[][] points = new double[segments + 1][];
            for (int k = 0; k <= segments; k++) {
                double t = t0 + (t1 - t0) * k / segments;
                points[k] = new double[]{round5(a[0] + (b[0] - a[0]) * t), round5(a[1] + (b[1] - a[1]) * t)};
            }
            result.add(points);
        }
        return result;
    }

    /** Evenly spaced samples along a line (Elevation's path+samples). */
    private static List<double[]> sample(List<double[]> line, int samples) {
        List<double[]> result = new ArrayList<>();
        if (samples < 2 || line.size() < 2) throw new IllegalArgumentException("samples");
        double total = length(line.toArray(new double[0][]));
        int seg = 0;
        double done = 0;
        for (int i = 0; i < samples; i++) {
            double target = total * i / (samples - 1);
            while (seg < line.size() - 2 && done + haversine(line.get(seg), line.get(seg + 1)) < target) {
                done += haversine(line.get(seg), line.get(seg + 1));
                seg++;
            }
            double len = haversine(line.get(seg), line.get(seg + 1));
            double t = len == 0 ? 0 : Math.min(1, (target - done) / len);
            double[] a = line.get(seg);
            double[] b = line.get(seg + 1);
            result.add(new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
        }
        return result;
    }

    /** Turn instructions at the route's start, its turns (more than 20 degrees) and its end. */
    private static List<Instruction> instructions(double[][] points) {
        List<Instruction> list = new ArrayList<>();
        if (points.length == 0) return list;
        if (points.length > 1) {
            list.add(new Instruction("Head <b>" + compass(bearing(points[0], points[1])) + "</b>", points[0], 0));
        }
        for (int i = 1; i + 1 < points.length; i++) {
            double turn = bearing(points[i], points[i + 1]) - bearing(points[i - 1], points[i]);
            while (turn > 180) turn -= 360;
            while (turn < -180) turn += 360;
            if (Math.abs(turn) <= 20) continue;
            int direction;
            String text;
            if (turn < 0) {
                direction = turn > -60 ? 1 : 2;
                text = turn > -60 ? "Turn <b>slight left</b>" : "Turn <b>left</b>";
            } else {
                direction = turn < 60 ? 3 : 4;
                text = turn < 60 ? "Turn <b>slight right</b>" : "Turn <b>right</b>";
            }
            list.add(new Instruction(text, points[i], direction));
        }
        list.add(new Instruction("Arrive at destination", points[points.length - 1], 0));
        return list;
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double length(double[][] points) {
        double d = 0;
        for (int i = 1; i < points.length; i++) d += haversine(points[i - 1], points[i]);
        return d;
    }

    /** {ascent, descent} in metres along the points, from the elevation function. */
    private static double[] climb(double[][] points) {
        double up = 0;
        double down = 0;
        for (int i = 1; i < points.length; i++) {
            double diff = elevationAt(points[i][0], points[i][1]) - elevationAt(points[i - 1][0], points[i - 1][1]);
            if (diff > 0) up += diff; else down -= diff;
        }
        return new double[]{up, down};
    }

    private static int difficulty(double distance, double ascent) {
        double score = distance / 20000 + ascent / 300;
        return (int) Math.max(1, Math.min(5, Math.ceil(score)));
    }

    private static double bearing(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static String compass(double bearing) {
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return names[(int) Math.round(bearing / 45) % 8];
    }

    /** {minLat, minLng, maxLat, maxLng}. */
    private static double[] bounds(double[][] points) {
        double[] box = {90, 180, -90, -180};
        for (double[] p : points) {
            box[0] = Math.min(box[0], p[0]);
            box[1] = Math.min(box[1], p[1]);
            box[2] = Math.max(box[2], p[0]);
            box[3] = Math.max(box[3], p[1]);
        }
        return box;
    }

    /** The nearest gazetteer place's address within 2 km, else the coordinates. */
    private String addressOf(double[] p) {
        Place best = nearest(p, 2000);
        return best != null ? best.name + ", " + best.address : String.format(Locale.US, "%.5f, %.5f", p[0], p[1]);
    }

    private String placeId(double[] p) {
        Place best = nearest(p, 2000);
        return best != null ? best.id : String.format(Locale.US, "latlng.%.5f,%.5f", p[0], p[1]);
    }

    private Place nearest(double[] p, double within) {
        Place best = null;
        double bestDistance = within;
        for (Place place : places) {
            double d = haversine(p, place.latLng());
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    private static void sortByDistance(List<Place> list, final double[] at) {
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(haversine(at, a.latLng()), haversine(at, b.latLng()));
            }
        });
    }

    /**
     * Real services use road data and traffic. Here every duration is distance divided by a fixed
     * speed per mode, in metres per second. For example, 9 km cycling gives 9000 / 4.5 = 2000 s,
     * shown as "33 mins".
     */
    private static double speedOf(String mode) {
        return mode.equals("walking") ? 1.4 : mode.equals("driving") ? 13.9 : 4.5;
    }

    // ------------------------------------------------------------------ encoded polylines (precision 5)

    private static String encodePolyline(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long value, StringBuilder sb) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        long lat = 0;
        long lng = 0;
        while (index < encoded.length()) {
            long[] r = decodeValue(encoded, index);
            lat += r[0];
            r = decodeValue(encoded, (int) r[1]);
            lng += r[0];
            index = (int) r[1];
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }

    private static long[] decodeValue(String s, int index) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            if (index >= s.length()) throw new IllegalArgumentException("truncated polyline");
            b = s.charAt(index++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return new long[]{(result & 1) != 0 ? ~(result >> 1) : result >> 1, index};
    }

    // ------------------------------------------------------------------ parsing helpers

    /** "a,b" as two numbers, or null. */
    private static double[] parseLatLng(String s) {
        if (s == null) return null;
        String[] parts = s.trim().split("\\s*,\\s*");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "enc:<polyline>" or "lat,lng|lat,lng|…". */
    private static List<double[]> parsePoints(String s) {
        if (s.startsWith("enc:")) return decodePolyline(s.substring(4));
        List<double[]> list = new ArrayList<>();
        for (String part : s.split("\\|")) {
            double[] p = parseLatLng(part);
            if (p == null) throw new IllegalArgumentException("bad location " + part);
            list.add(p);
        }
        return list;
    }

    private static int[] parseSize(String s, int max) {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(s);
        if (!m.matches()) return null;
        int w = Integer.parseInt(m.group(1));
        int h = Integer.parseInt(m.group(2));
        if (w < 1 || h < 1 || w > max || h > max) return null;
        return new int[]{w, h};
    }

    private static int colour(String s) {
        switch (s) {
            case "black": return 0x000000;
            case "brown": return 0x8B4513;
            case "green": return 0x008000;
            case "purple": return 0x800080;
            case "yellow": return 0xFFFF00;
            case "blue": return 0x0000FF;
            case "gray": return 0x808080;
            case "orange": return 0xFFA500;
            case "red": return 0xFF0000;
            case "white": return 0xFFFFFF;
            default:
                String hex = s.startsWith("0x") ? s.substring(2) : s;
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                return Integer.parseInt(hex.substring(0, 6), 16);
        }
    }

    private static JSONObject latLngObject(double[] p) throws JSONException {
        return new JSONObject().put("lat", p[0]).put("lng", p[1]);
    }

    private static JSONArray lngLatArray(double[] p) throws JSONException {
        return new JSONArray().put(p[1]).put(p[0]);
    }

    private static JSONObject textValue(String text, long value) throws JSONException {
        return new JSONObject().put("text", text).put("value", value);
    }

    private static String distanceText(double m) {
        return m < 1000 ? Math.round(m) + " m" : String.format(Locale.US, "%.1f km", m / 1000);
    }

    /**
     * Google pluralises the hours and drops a zero minute part, writing "2 hours". Here, from 60
     * minutes up, the text always says "hour" and "mins": 3700 s rounds to 62 minutes and reads "1
     * hour 2 mins", while 7200 s reads "2 hour 0 mins".
     */
    private static String durationText(double s) {
        long min = Math.max(1, Math.round(s / 60));
        return min < 60 ? min + " min" + (min == 1 ? "" : "s") : (min / 60) + " hour " + (min % 60) + " mins";
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static double round5(double v) {
        return Math.round(v * 1e5) / 1e5;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private Site site(String host) {
        if (!host.equals(VENDOR) && !host.equals(VENDOR_CN)) {
            throw new IllegalArgumentException("not a vendor site: " + host);
        }
        Site s = sites.get(host);
        if (s == null) {
            s = new Site();
            sites.put(host, s);
        }
        return s;
    }

    private static void requireAthlete(Map<Long, Athlete> athletes, long id) {
        if (!athletes.containsKey(id)) throw new IllegalArgumentException("no athlete " + id);
    }

    // ------------------------------------------------------------------ PNG drawing

    private static final class Path {
        final List<double[]> points = new ArrayList<>();
        int width;
        int rgb;
    }

    /** A light map-coloured canvas with the paths drawn in, fitted to their bounds. */
    private static byte[] drawMap(int width, int height, List<Path> paths) {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xEDEAE2);
        List<double[]> all = new ArrayList<>();
        for (Path p : paths) all.addAll(p.points);
        if (!all.isEmpty()) {
            double[] box = bounds(all.toArray(new double[0][]));
            double spanLat = Math.max(box[2] - box[0], 1e-4);
            double spanLng = Math.max(box[3] - box[1], 1e-4);
            double scale = Math.min((width - 20) / spanLng, (height - 20) / spanLat);
            double offX = (width - spanLng * scale) / 2;
            double offY = (height - spanLat * scale) / 2;
            for (Path p : paths) {
                int[] prev = null;
                for (double[] point : p.points) {
                    int[] xy = {(int) Math.round(offX + (point[1] - box[1]) * scale),
                            (int) Math.round(height - offY - (point[0] - box[0]) * scale)};
                    if (prev == null) prev = xy;
                    line(pixels, width, height, prev, xy, Math.max(1, p.width), p.rgb);
                    prev = xy;
                }
            }
        }
        return png(width, height, pixels);
    }

    private static byte[] drawBlock(int width, int height, int rgb) {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, rgb);
        return png(width, height, pixels);
    }

    private static void line(int[] pixels, int width, int height, int[] a, int[] b, int thickness, int rgb) {
        int steps = Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1]));
        int r = thickness / 2;
        for (int i = 0; i <= steps; i++) {
            int x = steps == 0 ? a[0] : a[0] + (b[0] - a[0]) * i / steps;
            int y = steps == 0 ? a[1] : a[1] + (b[1] - a[1]) * i / steps;
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    int px = x + dx;
                    int py = y + dy;
                    if (px >= 0 && py >= 0 && px < width && py < height) pixels[py * width + px] = rgb;
                }
            }
        }
    }

    private static byte[] png(int width, int height, int[] pixels) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                raw.write((p >> 16) & 0xFF);
                raw.write((p >> 8) & 0xFF);
                raw.write(p & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(8);  // bit depth
        header.write(2);  // colour type RGB
        header.write(0);
        header.write(0);
        header.write(0);
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    // ------------------------------------------------------------------ state types

    private static final class Place {
        final String id;
        final String name;
        final String address;
        final double lat;
        final double lng;
        final String[] types;

        Place(String id, String name, String address, double lat, double lng, String[] types) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.types = types;
        }

        double[] latLng() {
            return new double[]{lat, lng};
        }

        boolean hasType(String type) {
            for (String t : types) if (t.equals(type)) return true;
            return false;
        }
    }

    private static final class Site {
        final Map<String, Account> accounts = new HashMap<>();
        final Map<String, String> tokens = new HashMap<>();
        final Map<String, VendorRoute> routes = new LinkedHashMap<>();
        final Map<String, List<String>> favorites = new HashMap<>();
    }

    private static final class Account {
        final String account;
        final String password;
        final String nickName;
        final long userId;

        Account(String account, String password, String nickName, long userId) {
            this.account = account;
            this.password = password;
            this.nickName = nickName;
            this.userId = userId;
        }
    }

    private static final class VendorRoute {
        String guid;
        long number;
        String owner;
        String name;
        double[][] points;
        long created;
        long updated;
    }

    private static final class Instruction {
        final String text;
        final double lat;
        final double lng;
        final int direction;

        Instruction(String text, double[] p, int direction) {
            this.text = text;
            this.lat = p[0];
            this.lng = p[1];
            this.direction = direction;
        }
    }

    private static final class StravaRoute {
        long id;
        long athleteId;
        String name;
        double[][] points;
        long timestamp;
    }

    private static final class Athlete {
        final long id;
        final String firstName;
        final String lastName;
        final String email;

        Athlete(long id, String firstName, String lastName, String email) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
        }
    }

    private static final class Firmware {
        final String deviceType;
        final int version;
        final String releaseDate;
        final byte[] zip;

        Firmware(String deviceType, int version, String releaseDate, byte[] zip) {
            this.deviceType = deviceType;
            this.version = version;
            this.releaseDate = releaseDate;
            this.zip = zip;
        }

        String fileName() {
            return deviceType + "_" + version + ".zip";
        }

        String md5() {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(zip)) sb.append(String.format("%02x", b & 0xFF));
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Tokens of one OAuth service: authorization codes, access tokens with expiry, refresh tokens. */
    /** An OAuth 2 token request (authorization code or refresh token) answered from the issuer's tokens. */
    private static Answer tokenAnswer(Call c, OAuth issuer, String defaultScope) throws JSONException {
        if (c.param("client_id").isEmpty() || c.param("client_secret").isEmpty()) {
            return Answer.json(400, "{\"error\":\"invalid_client\"}");
        }
        Token token;
        if (c.param("grant_type").equals("refresh_token")) {
            token = issuer.refresh(c.param("refresh_token"));
        } else if (c.param("grant_type").equals("authorization_code")) {
            token = issuer.exchange(c.param("code"));
        } else {
            return Answer.json(400, "{\"error\":\"unsupported_grant_type\"}");
        }
        if (token == null) {
            return Answer.json(400, "{\"error\":\"invalid_grant\"}");
        }
        return Answer.json(200, new JSONObject()
                .put("access_token", token.access)
                .put("token_type", "bearer")
                .put("expires_in", issuer.lifetime)
                .put("refresh_token", token.refresh)
                .put("scope", c.param("scope").isEmpty() ? defaultScope : c.param("scope")).toString());
    }

    private static final class OAuth {
        final long lifetime;
        final Map<String, Long> codes = new HashMap<>();
        final Map<String, Token> tokens = new HashMap<>();
        final Map<String, Token> refreshTokens = new HashMap<>();

        OAuth(long lifetime) {
            this.lifetime = lifetime;
        }

        String code(long athleteId) {
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, athleteId);
            return code;
        }

        Token issue(long athleteId) {
            Token t = new Token();
            t.athleteId = athleteId;
            t.access = UUID.randomUUID().toString().replace("-", "");
            t.refresh = UUID.randomUUID().toString().replace("-", "");
            t.expiresAt = System.currentTimeMillis() / 1000 + lifetime;
            tokens.put(t.access, t);
            refreshTokens.put(t.refresh, t);
            return t;
        }

        /** A code works once. */
        Token exchange(String code) {
            Long athleteId = codes.remove(code);
            return athleteId == null ? null : issue(athleteId);
        }

        /** A refresh ends the old access and refresh tokens. */
        Token refresh(String refreshToken) {
            Token old = refreshTokens.remove(refreshToken);
            if (old == null) return null;
            tokens.remove(old.access);
            return issue(old.athleteId);
        }

        Token valid(String access) {
            Token t = access == null ? null : tokens.get(access);
            return t != null && t.expiresAt > System.currentTimeMillis() / 1000 ? t : null;
        }
    }

    private static final class Token {
        long athleteId;
        String access;
        String refresh;
        long expiresAt;
    }

    // ------------------------------------------------------------------ one request, one answer

    private static final class Call {
        final String method;
        final String host;
        final String path;
        final Headers headers;
        final byte[] body;
        final Map<String, List<String>> params = new HashMap<>();

        Call(String method, String host, String path, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.headers = headers;
            this.body = body;
            addParams(rawQuery);
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                addParams(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void addParams(String encoded) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                List<String> list = params.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    params.put(key, list);
                }
                list.add(value);
            }
        }

        /** The first value of a query or form parameter, "" when absent. */
        String param(String key) {
            List<String> list = params.get(key);
            return list == null || list.isEmpty() ? "" : list.get(0);
        }

        List<String> params(String key) {
            List<String> list = params.get(key);
            return list == null ? new ArrayList<String>() : list;
        }

        String cookie(String name) {
            List<String> values = headers.get("Cookie");
            if (values == null) return null;
            for (String header : values) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                        return part.substring(eq + 1).trim();
                    }
                }
            }
            return null;
        }

        String bearer() {
            String auth = headers.getFirst("Authorization");
            if (auth == null) {
                return param("access_token").isEmpty() ? null : param("access_token");
            }
            return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(int status, String json) {
            return text(status, "application/json; charset=utf-8", json);
        }

        static Answer text(int status, String contentType, String text) {
            return new Answer(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer png(byte[] png) {
            return new Answer(200, "image/png", png);
        }
    }

    // ------------------------------------------------------------------ URL redirection

    /**
     * Installs the redirecting URLStreamHandlerFactory unless one was installed before in this JVM.
     * The mark is a system property, because under Robolectric each sandbox loads its own copy of
     * this class while java.net.URL (and its factory) is shared by the whole JVM.
     */
    private static void installRedirectorOnce() throws IOException {
        synchronized (URL.class) {
            if ("installed".equals(System.getProperty(FACTORY_MARK))) {
                return;
            }
            URLStreamHandlerFactory factory = new Redirector();
            try {
                URL.setURLStreamHandlerFactory(factory);
            } catch (Error e) {
                throw new IOException("another URLStreamHandlerFactory is installed in this JVM", e);
            }
            System.setProperty(FACTORY_MARK, "installed");
        }
    }

    /**
     * Hands out http/https handlers that look at the setting on each connection: set, the URL goes
     * to the stand-in; unset, to the JDK's own handler for the protocol (reached through URLs made
     * before the factory was installed, whose handler new URLs of the same protocol inherit).
     */
    private static final class Redirector implements URLStreamHandlerFactory {
        private final URL jdkHttp;
        private final URL jdkHttps;

        Redirector() throws MalformedURLException {
            jdkHttp = new URL("http://127.0.0.1/");
            jdkHttps = new URL("https://127.0.0.1/");
        }

        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if ("http".equals(protocol) || "https".equals(protocol)) {
                return new Handler("https".equals(protocol));
            }
            return null;
        }

        private final class Handler extends URLStreamHandler {
            private final boolean https;

            Handler(boolean https) {
                this.https = https;
            }

            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                String server = System.getProperty(PROPERTY);
                if (server == null || server.isEmpty()) {
                    return new URL(https ? jdkHttps : jdkHttp, u.toExternalForm()).openConnection();
                }
                // With the setting present, the proxy the caller passes is ignored and the
                // connection goes direct to the loopback server. The JDK's own handler would
                // honour that proxy.
                return target(server, u).openConnection(Proxy.NO_PROXY);
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                String server = System.getProperty(PROPERTY);
                if (server == null || server.isEmpty()) {
                    return new URL(https ? jdkHttps : jdkHttp, u.toExternalForm()).openConnection(proxy);
                }
                return target(server, u).openConnection(Proxy.NO_PROXY);
            }

            @Override
            protected int getDefaultPort() {
                return https ? 443 : 80;
            }

            private URL target(String server, URL u) throws MalformedURLException {
                String path = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
                String spec = server + "/" + u.getHost().toLowerCase(Locale.ROOT) + escape(path)
                        + (u.getQuery() == null ? "" : "?" + escape(u.getQuery()));
                return new URL(jdkHttp, spec);
            }

            /**
             * Percent-encodes what may not stand in a URI as it is (an encoded polyline's '|', '\',
             * '^', '`', '{', '}', spaces, non-ASCII), which the code puts in some URLs unencoded and
             * the JDK server would refuse; the server decodes it back.
             */
            private String escape(String s) {
                StringBuilder sb = new StringBuilder();
                for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
                    int c = b & 0xFF;
                    if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                        sb.append((char) c);
                    } else {
                        sb.append('%').append(String.format("%02X", c));
                    }
                }
                return sb.toString();
            }
        }
    }
}
