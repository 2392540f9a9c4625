// Stand-in for the ad SDK's server, an ad service that can't be had here: a local HTTP server on
// the paths that RestClient, AssetDownloader and OfferWallAd call, answering from the data folder
// stubs/data/ads (placements, campaigns, native ads, popup offer, pages and files). It gives
// each served ad a new impression id, keeps what is reported of it (started, click, finished),
// answers canReward true once the impression is finished, and keeps the error reports.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AdServer extends FormServer {
    private static final Pattern IMPRESSION = Pattern.compile("/api/impressions/([^/]+)(/click|/finished)?");

    private final Path data;
    private String base;
    /** Each impression id served, with what was last reported of it: "served", "started", "click" or "finished". */
    public final Map<String, String> impressions = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> errorReports = Collections.synchronizedList(new ArrayList<>());
    public final List<String> clickQueries = Collections.synchronizedList(new ArrayList<>());

    public AdServer(Path data) throws Exception {
        this.data = data;
    }

    @Override
    public String start() {
        return base = super.start();
    }

    private String text(String name) throws Exception {
        return read(data.resolve(name)).replace("{{host}}", base);
    }

    private synchronized String newImpression() {
        String id = UUID.randomUUID().toString();
        impressions.put(id, "served");
        return id;
    }

    /**
     * Up to count items of the array, each with a new impression id: those of the placement, less
     * the excluded campaigns.
     */
    private JSONArray serve(JSONArray items, String placementId, int count, List<String> excluded) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length() && result.length() < count; i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.optString("placementId").equals(placementId) || excluded.contains(item.optString("campaignId"))) continue;
            result.put(item.put("impressionId", newImpression()));
        }
        return result;
    }

    @Override
    void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = form(query);
        Matcher impression = IMPRESSION.matcher(path);
        if (path.equals("/api/init")) {
            JSONObject body = new JSONObject(body(exchange));
            if (body.optString("appId").isEmpty()) {
                sendJson(exchange, 400, new JSONObject().put("status", "error").put("error", "appId is missing"));
                return;
            }
            sendJson(exchange, 200, new JSONObject(text("init.json")).put("token", UUID.randomUUID().toString()));
        } else if (path.equals("/api/campaigns")) {
            List<String> cached = new ArrayList<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("cachedCampaignIds=")) cached.add(form(pair).get("cachedCampaignIds"));
            }
            JSONArray campaigns = serve(new JSONArray(text("campaigns.json")), params.get("placementId"), Integer.parseInt(params.getOrDefault("numOfCampaigns", "1")), cached);
            sendJson(exchange, 200, new JSONObject().put("numOfCampaigns", campaigns.length()).put("data", campaigns));
        } else if (path.equals("/api/sdk/native")) {
            JSONArray ads = serve(new JSONArray(text("native.json")), params.get("placementId"), Integer.parseInt(params.getOrDefault("numOfCampaigns", "1")), Arrays.asList());
            sendJson(exchange, 200, new JSONObject().put("result", ads));
        } else if (path.equals("/api/appWall/")) {
            sendJson(exchange, 200, new JSONObject().put("url", base + "/files/appwall.html?placementId=" + params.get("placementId"))
                    .put("adUnitId", newImpression()));
        } else if (path.startsWith("/api/offers/")) {
            sendJson(exchange, 200, new JSONObject().put("impressionId", newImpression())
                    .put("trackingUrl", base + "/files/track").put("offer", new JSONObject(text("popup-offer.json"))));
        } else if (path.equals("/api/rewardedPopup")) {
            send(exchange, 200, "text/html", text("popup.html").getBytes(StandardCharsets.UTF_8));
        } else if (impression.matches()) {
            String id = impression.group(1);
            synchronized (this) {
                if (!impressions.containsKey(id)) {
                    sendJson(exchange, 404, new JSONObject().put("status", "error").put("error", "Unknown impression"));
                    return;
                }
                String event = impression.group(2) == null ? "started" : impression.group(2).substring(1);
                impressions.put(id, event);
                if (event.equals("click")) clickQueries.add(query == null ? "" : query);
            }
            sendJson(exchange, 200, new JSONObject().put("status", "ok"));
        } else if (path.startsWith("/api/canReward/")) {
            String id = path.substring("/api/canReward/".length());
            boolean finished;
            synchronized (this) {
                finished = "finished".equals(impressions.get(id));
            }
            send(exchange, 200, "text/plain", String.valueOf(finished).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/logError")) {
            String report = body(exchange);
            synchronized (this) {
                errorReports.add(report);
            }
            sendJson(exchange, 200, new JSONObject().put("status", "ok"));
        } else if (path.equals("/androidwidget/")) {
            send(exchange, 200, "text/html", text("offerwall.html").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/files/playable.zip")) {
            send(exchange, 200, "application/zip", zip(data.resolve("playable").toFile()));
        } else if (path.startsWith("/files/") && Files.isRegularFile(data.resolve(path.substring(1)).normalize())
                && data.resolve(path.substring(1)).normalize().startsWith(data)) {
            byte[] file = path.endsWith(".html") ? text(path.substring(1)).getBytes(StandardCharsets.UTF_8)
                    : Files.readAllBytes(data.resolve(path.substring(1)));
            send(exchange, 200, path.endsWith(".html") ? "text/html" : "application/octet-stream", file);
        } else {
            sendJson(exchange, 404, new JSONObject().put("status", "error").put("error", "Not found: " + path));
        }
    }

    /** The playable's folder packed as a zip. */
    private static byte[] zip(File dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : dir.listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
