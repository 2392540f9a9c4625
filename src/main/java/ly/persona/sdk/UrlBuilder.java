/*
 * Joins the environment's base url, a fixed path and the query params gathered so far into one
 * url. addParams can be called several times, and each set goes into the same params.
 */
package ly.persona.sdk;

import unnamed.QueryParams;

public class UrlBuilder {
    private final Environment environment;
    private final String path;
    private final QueryParams<String, Object> params = new QueryParams<>();

    public UrlBuilder(Environment environment, String path) {
        this.environment = environment;
        this.path = path;
    }

    public void addParams(QueryParams<String, Object> params) {
        this.params.addAll(params);
    }

    public String build() {
        return environment.getBaseUrl() + path + params.toQueryString();
    }
}
