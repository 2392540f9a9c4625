// Stand-in for the app's server (Urls.url), which can't be had here: a local HTTP server on the
// form-POST protocol that MainActivity, CardGame and RewardController speak, each call named by
// its "tag". It keeps users, coins, inviters, PayPal addresses, payouts, credit history and
// messages in memory, and reads the special offers from stubs/data/offers.json.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppServer extends FormServer {
    public static final String PATH = "/android_login_server/index.php";

    public static class User {
        public final String uid;
        public final String fid;
        final String accType;
        public int coin;
        public String email = "";
        public String paypal = "";
        public String invited = "";
        public final JSONArray history = new JSONArray();
        public final JSONArray messages = new JSONArray();

        User(String uid, String fid, String accType) {
            this.uid = uid;
            this.fid = fid;
            this.accType = accType;
        }
    }

    private final List<User> users = new ArrayList<>();
    private final JSONArray offers;

    public AppServer(Path offersFile) throws Exception {
        offers = new JSONArray(read(offersFile));
    }

    /** The user that signed in with this account id, or null. */
    public synchronized User user(String fid) {
        for (User user : users) if (user.fid.equals(fid)) return user;
        return null;
    }

    private User byUid(String uid) {
        for (User user : users) if (user.uid.equals(uid)) return user;
        return null;
    }

    /** The price of a prize as the rewards screen computes it: "p5" costs 4800. */
    static int price(String prize) {
        switch (prize.substring(1)) {
            case "2": return 2000;
            case "5": return 4800;
            case "10": return 9000;
            case "20": return 17000;
            default: return -1;
        }
    }

    /**
     * The coins of a game's reward code: "-101" takes 100, each "101" adds 100, "201" adds 200;
     * "101,201" adds 300, and blank parts count nothing.
     */
    static int gameCoins(String code) {
        int coins = 0;
        for (String part : code.split(",")) {
            switch (part.trim()) {
                case "-101": coins -= 100; break;
                case "101": coins += 100; break;
                case "201": coins += 200; break;
                case "": break;
                default: throw new IllegalArgumentException("Unknown reward code " + part);
            }
        }
        return coins;
    }

    @Override
    void handle(HttpExchange exchange) throws Exception {
        Map<String, String> params = form(body(exchange));
        JSONObject answer;
        synchronized (this) {
            answer = answer(params);
        }
        sendJson(exchange, 200, answer);
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("success", "0").put("error_msg", message);
    }

    private JSONObject answer(Map<String, String> p) throws Exception {
        String tag = p.getOrDefault("tag", "");
        if (tag.equals("login")) return login(p);
        User user = byUid(p.getOrDefault("uid", ""));
        if (user == null) return error("Unknown user");
        JSONObject ok = new JSONObject().put("success", "1");
        switch (tag) {
            case "updateGameCoin": {
                int coins = gameCoins(p.getOrDefault("coin", ""));
                if (user.coin + coins < 0) return error("Not enough coins");
                user.coin += coins;
                return ok.put("coin", String.valueOf(user.coin));
            }
            case "getCoin":
                return ok.put("coin", String.valueOf(user.coin));
            case "getOffers":
                return ok.put("offers", offers);
            case "submitInvite": {
                String inviter = p.getOrDefault("invited", "");
                if (!user.invited.isEmpty()) return error("You have already submitted an invite code");
                if (byUid(inviter) == null || inviter.equals(user.uid)) return error("Invalid invite code");
                user.invited = inviter;
                return ok.put("invited", inviter);
            }
            case "payout": {
                String prize = p.getOrDefault("prize", "");
                int price = prize.isEmpty() ? -1 : price(prize);
                if (price < 0) return error("Unknown prize");
                if (p.getOrDefault("paypal", "").isEmpty()) return error("Please save your PayPal address first");
                if (user.coin < price) return error("Not enough coins");
                user.coin -= price;
                user.history.put(new JSONObject().put("name", "Redeem " + prize).put("description", "Sent to " + p.get("paypal"))
                        .put("coin", "-" + price).put("date", System.currentTimeMillis() / 1000));
                return ok.put("coin", String.valueOf(user.coin));
            }
            case "updatePaypal":
                user.paypal = p.getOrDefault("paypal", "");
                return ok;
            case "getHistory":
                return ok.put("history", user.history);
            case "sendMessage": {
                String text = p.getOrDefault("message", "").trim();
                if (text.isEmpty()) return error("The message is empty");
                user.messages.put(new JSONObject().put("content", text).put("date", System.currentTimeMillis() / 1000).put("sent", "1"));
                return ok.put("messages", user.messages);
            }
            case "getMessages":
                return ok.put("messages", user.messages);
            default:
                return error("Unknown tag " + tag);
        }
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String fid = p.getOrDefault("fid", "");
        String accType = p.getOrDefault("acc_type", "");
        if (fid.isEmpty()) return error("Login failed: no account id");
        User user = null;
        for (User u : users) if (u.fid.equals(fid) && u.accType.equals(accType)) user = u;
        if (user == null) {
            user = new User(String.valueOf(users.size() + 1), fid, accType);
            users.add(user);
        }
        user.email = p.getOrDefault("email", user.email);
        String inviter = p.getOrDefault("invited", "");
        if (user.invited.isEmpty() && byUid(inviter) != null && !inviter.equals(user.uid)) user.invited = inviter;
        int friends = 0;
        for (User u : users) if (u.invited.equals(user.uid)) friends++;
        JSONObject data = new JSONObject().put("uid", user.uid).put("coin", String.valueOf(user.coin))
                .put("paypal", user.paypal).put("invited", user.invited).put("friends", String.valueOf(friends))
                .put("offer_num", String.valueOf(offers.length())).put("mes_num", String.valueOf(user.messages.length()));
        return new JSONObject().put("success", "1").put("user", data);
    }
}
