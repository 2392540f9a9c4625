/*
 * Chainable options for a request. Caching and skipping default to enabled, verbose to off and
 * type to "all", and the setters return this object.
 */
package unnamed;

import android.text.TextUtils;

public final class RequestOptions {

  private boolean verbose;

  private boolean cacheEnabled;
  private boolean skipEnabled;

  private String type;

  public RequestOptions() {
    cacheEnabled = true;
    skipEnabled = true;
    verbose = false;
    type = "all";
  }

  public static RequestOptions create() {
    return new RequestOptions();
  }

  public boolean isVerbose() {
    return verbose;
  }

  public RequestOptions setVerbose(boolean verbose) {
    this.verbose = verbose;
    return this;
  }

  public String getType() {
    return type;
  }

  // Empty values keep the previous type
  public RequestOptions setType(String type) {
    if (!TextUtils.isEmpty(type)) this.type = type;
    return this;
  }
}
