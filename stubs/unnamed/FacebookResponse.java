// Stand-in for Facebook's Graph API response: only its error is read.
package unnamed;

public class FacebookResponse {
    private final String error;

    public FacebookResponse(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
