package unnamed;

import java.io.IOException;

public interface Interceptor {

    InterceptedResponse intercept(Request2 originalRequest, Chain chain) throws IOException;

    /**
     * No-op instance that returns null for every request and never throws.
     */
    Interceptor EMPTY = new Interceptor() {
        @Override
        public InterceptedResponse intercept(Request2 originalRequest, Chain chain) {
            return null;
        }
    };

}
