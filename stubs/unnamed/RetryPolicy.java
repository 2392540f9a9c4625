// Stand-in for Twitter's retry policy: how often a call is tried again.
package unnamed;

public class RetryPolicy {
    public final int maxRetries;

    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
