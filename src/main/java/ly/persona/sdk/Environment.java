package ly.persona.sdk;

/**
 * The ad server's hosts. Both come from the system property "persona.host", so that a run can
 * point them at another server.
 */
public enum Environment {
    PROD("/api"),
    PERSONA("");

    private final String path;

    Environment(String path) {
        this.path = path;
    }

    public String getBaseUrl() {
        return System.getProperty("persona.host", "https://ads.persona.example") + path;
    }
}
