/*
 * Declares a hook that may supply a response for a request, given a chain that has no members
 * here. EMPTY always answers null.
 */
package unnamed;

import java.io.IOException;

import ly.persona.sdk.ApiRequest;

public interface Interceptor {

    Network.ResponseData intercept(ApiRequest originalRequest, Chain chain) throws IOException;

    Interceptor EMPTY = new Interceptor() {
        @Override
        public Network.ResponseData intercept(ApiRequest originalRequest, Chain chain) {
            return null;
        }
    };

    interface Chain {
    }
}
