/*
 * Parses a popup offer from a network response body into a response object with a tracking URL, an
 * impression id and an optional offer. The offer keeps each non-empty JSON key of the "offer"
 * object as a key/value parameter. hasOffer treats an offer as present only when it holds at least
 * one such parameter.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

class PopupOfferResponse extends ApiResponse {

  public String trackingUrl;
  public String impressionId;
  public Offer offer;

  static PopupOfferResponse fromResponse(Network.ResponseData response) {
    // Returns null for a missing response, an empty body, or any parse failure caught below. A
    // missing trackingUrl or impressionId becomes an empty string through optString.
    if (response == null || TextUtils.isEmpty(response.getBody())) return null;

    try {
      JSONObject jResponse = new JSONObject(response.getBody());

      PopupOfferResponse adResponse = new PopupOfferResponse();
      adResponse.code = response.getCode();
      adResponse.trackingUrl = jResponse.optString("trackingUrl");
      adResponse.impressionId = jResponse.optString("impressionId");

      adResponse.applyJson(jResponse);

      if (jResponse.has("offer")) {
        adResponse.offer = Offer.parseOffer(jResponse.getJSONObject("offer"));
      }

      return adResponse;
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }

  public static boolean hasOffer(PopupOfferResponse response) {
    return !(response == null || response.offer == null
        || !CollectionUtils.isNotEmpty(response.offer.params));
  }

  static class OfferParam {
    public String key;
    public String value;

    public OfferParam(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }

  public static class Offer {
    private String uuid;
    private String clickUrl;

    public List<OfferParam> params = new ArrayList<>();

    public Offer() {
      // Forces the lazy UUID so each Offer gets a random id at creation, which getUuid then keeps
      // returning.
      getUuid();
    }

    public String getUuid() {
      if (TextUtils.isEmpty(uuid)) {
        uuid = UUID.randomUUID().toString();
      }
      return uuid;
    }

    public String getClickUrl() {
      return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
      this.clickUrl = clickUrl;
    }

    public static Offer parseOffer(JSONObject jOffer) throws Throwable {
      if (jOffer == null) return null;
      Offer offer = new Offer();
      Iterator<String> jKeys = jOffer.keys();

      while (jKeys.hasNext()) {
        String key = jKeys.next();
        String val = jOffer.getString(key);
        // Empty keys are dropped, and values are kept as the text getString returns.
        if (TextUtils.isEmpty(key)) continue;
        offer.params.add(new OfferParam(key, val));
      }
      return offer;
    }
  }
}
