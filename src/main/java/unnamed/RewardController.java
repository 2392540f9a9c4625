/*
 * Each public method sends one form POST to Urls.url through the app's shared Volley queue by
 * calling post, which adds tag, uid and fid to any extra fields. post parses the reply as JSON and
 * calls that method's listener only when "success" is "1"; otherwise it toasts the reply's
 * "error_msg". Listeners write into views found by id on the held activity, so its current layout
 * must contain those ids. loadSpecialOffers and removeOffer share the offers list and the
 * offerAdapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrato.app.AppController;
import com.syrato.appbibi.MainActivity;
import com.syrato.appbibi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server calls of the home, rewards and more screens: each is a form POST to Urls.url with a
 * "tag", and updates the views it belongs to. Failures are shown as toasts.
 */
public class RewardController {

    private Context context;
    private Activity activity;
    /**
     * Turns the server's long "date" values into display text for history and messages.
     */
    private UiHelper uiHelper = new UiHelper();
    /**
     * The same list object goes to the adapter, so removeOffer's removals show once
     * notifyDataSetChanged runs.
     */
    private ArrayList<Offer> offers = new ArrayList<>();
    private OfferAdapter offerAdapter;

    public RewardController(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Called only for a successful reply; a JSONException it throws is caught in post and shown as
     * an "Error: " toast.
     */
    interface ResultListener {
        void onResult(JSONObject result) throws JSONException;
    }

    public void loadCoinBalance(String uid, String fid) {
        post("getCoin", uid, fid, null, new ResultListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                ((TextView) activity.findViewById(R.id.tv_num)).setText(result.getString("coin"));
            }
        });
    }

    public void loadSpecialOffers(String uid, String fid) {
        post("getOffers", uid, fid, null, new ResultListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                JSONArray items = result.getJSONArray("offers");
                // Cleared before refilling so repeated loads do not duplicate rows. If an item
                // lacks a key, the throw ends the loop, the rows added so far stay in offers, and
                // no new adapter is set.
                offers.clear();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    offers.add(new Offer(item.getString("id"), item.getString("image_url"), item.getString("link"),
                            item.getString("name"), item.getString("description"), item.getString("coin")));
                }
                // A new adapter is made on each load; removeOffer notifies whichever adapter was
                // set last.
                offerAdapter = new OfferAdapter(activity, offers);
                ((ListView) activity.findViewById(R.id.lv_special_offers)).setAdapter(offerAdapter);
            }
        });
    }

    /**
     * The code may carry the "AB" of the shown invite codes: "AB12" and "12" name the same user.
     */
    public void submitInviteCode(String uid, String fid, String code) {
        // Trims, then drops one leading "ab" in any case: " ab12 " and "AB12" both give "12", and
        // "12" stays "12". A null code throws before any request is made.
        final String inviter = code.trim().replaceFirst("(?i)^ab", "");
        Map<String, String> params = new HashMap<>();
        params.put("invited", inviter);
        post("submitInvite", uid, fid, params, new ResultListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                ((TextView) activity.findViewById(R.id.my_invite_text_invite)).setText("Invited: AB" + result.getString("invited"));
                ((TextView) activity.findViewById(R.id.textview_default_message)).setText(activity.getString(R.string.my_invite_submited));
                // Entry field and button are hidden so another code cannot be submitted from this
                // screen.
                activity.findViewById(R.id.edittext_myinvite_code).setVisibility(View.GONE);
                activity.findViewById(R.id.my_invite_btn_Submit).setVisibility(View.GONE);
            }
        });
    }

    public void requestPayout(String uid, String fid, String paypal, String prize) {
        Map<String, String> params = new HashMap<>();
        params.put("paypal", paypal);
        params.put("prize", prize);
        post("payout", uid, fid, params, new ResultListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                ((TextView) activity.findViewById(R.id.tv_num)).setText(result.getString("coin"));
                ((TextView) activity.findViewById(R.id.tv_game_num)).setText(result.getString("coin"));
                Toast.makeText(context, "Your request was sent!", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void updatePaypalAccount(String uid, String fid, final String paypal) {
        Map<String, String> params = new HashMap<>();
        params.put("paypal", paypal);
        post("updatePaypal", uid, fid, params, new ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).paypalEmail = paypal;
                }
                Toast.makeText(context, "Your PayPal account was saved!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loadCreditHistory(String uid, String fid) {
        post("getHistory", uid, fid, null, new ResultListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                JSONArray items = result.getJSONArray("history");
                ArrayList<CreditHistory> credits = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // "date" must be a number; formatDate turns it into text.
                    credits.add(new CreditHistory(item.getString("name"), item.getString("description"),
                            item.getString("coin"), uiHelper.formatDate(item.getLong("date"))));
                }
                ((ListView) activity.findViewById(R.id.lv_credit_history)).setAdapter(new CreditHistoryAdapter(activity, credits));
            }
        });
    }

    public void loadMessages(String uid, String fid) {
        post("getMessages", uid, fid, null, new ResultListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                // Shared with sendMessage, which gets the updated message list in its own reply.
                showMessages(result);
            }
        });
    }

    public void sendMessage(String uid, String fid, String text) {
        Map<String, String> params = new HashMap<>();
        params.put("message", text);
        post("sendMessage", uid, fid, params, new ResultListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                ((EditText) activity.findViewById(R.id.edittext_chatbox)).setText("");
                showMessages(result);
            }
        });
    }

    private void showMessages(JSONObject result) throws JSONException {
        JSONArray items = result.getJSONArray("messages");
        ArrayList<Message> messages = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            messages.add(new Message(item.getString("content"), uiHelper.formatDate(item.getLong("date")),
                    item.getString("sent").equals("1")));
        }
        ((ListView) activity.findViewById(R.id.lv_messages)).setAdapter(new MessageAdapter(activity, messages));
    }

    /**
     * Drops the offer from the special offers list once it has paid out.
     */
    public void removeOffer(String offerId) {
        // Removes the first row with that id and stops; an id not in the list, or a call before
        // any load, changes nothing.
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).id.equals(offerId)) {
                offers.remove(i);
                if (offerAdapter != null) offerAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void post(final String tag, final String uid, final String fid, final Map<String, String> extra,
                      final ResultListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, Urls.url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // getString renders a numeric 1 as "1", so either form counts as success; a
                    // missing key throws and shows the "Error: " toast.
                    if (result.getString("success").equals("1")) {
                        listener.onResult(result);
                    } else {
                        // A reply without "error_msg" throws here and ends in the "Error: " toast
                        // instead.
                        Toast.makeText(context, result.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Concatenating with "" turns a null message into the text "null" rather than
                // passing null to the toast.
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley writes the body; tag, uid and fid are put after the extras, so
                // an extra field with one of those names is overwritten.
                Map<String, String> params = new HashMap<>();
                if (extra != null) params.putAll(extra);
                params.put("tag", tag);
                params.put("uid", uid);
                params.put("fid", fid);
                return params;
            }
        };
        // Volley tags look like "req_getCoin", so all pending calls of one kind share a tag.
        AppController.getInstance().addToRequestQueue(request, "req_" + tag);
    }
}
