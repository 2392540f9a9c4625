// Stand-in for Facebook's callback manager: the share stand-in reports nothing back.
package unnamed;

public class ShareCallbackManager {

    public static class Factory {
        public static ShareCallbackManager create() {
            return new ShareCallbackManager();
        }
    }
}
