/*
 * Ordered list of key/value pairs that allows duplicate keys and is rendered as a URL query string
 * with UTF-8 form encoding.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class QueryParams<K, V> {

  private final List<QueryParam> pairs;

  public QueryParams() {
    pairs = new ArrayList<>();
  }

  public void add(K key, V value) {
    pairs.add(new QueryParam(key, value));
  }

  public void addAll(QueryParams<K, V> params) {
    if (params == null) return;
    if (CollectionUtils.isEmpty(params.getPairs())) return;
    pairs.addAll(params.getPairs());
  }

  /**
   * Returns the live list, so changes made by a caller alter this object; addAll also shares the
   * other object's pair instances.
   */
  public List<QueryParam> getPairs() {
    return pairs;
  }

  public final String toQueryString() {
    StringBuilder stringBuilder = new StringBuilder();

    if (CollectionUtils.isNotEmpty(pairs)) {
      stringBuilder.append("?");
      for (QueryParam pair : pairs) {
        // Example: pairs (a, 1), (b, null), (c, "x y") give "?a=1&c=x+y". If every pair is skipped
        // or the list is empty, the result is the empty string.
        if (pair == null || pair.key == null || pair.value == null) continue;
        try {
          stringBuilder.append(URLEncoder.encode(String.valueOf(pair.key), "UTF-8"));
          stringBuilder.append("=");
          stringBuilder.append(URLEncoder.encode(String.valueOf(pair.value), "UTF-8"));
          stringBuilder.append("&");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      // Drops the trailing "&", or the lone "?" when nothing was appended
      if (stringBuilder.length() != 0)
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
    }
    return stringBuilder.toString();
  }

  public final class QueryParam {
    K key;
    V value;

    QueryParam(K key, V value) {
      this.key = key;
      this.value = value;
    }
  }
}
