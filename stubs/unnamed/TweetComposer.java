// Stand-in for Twitter's tweet composer: the service can't be had here, so show() hands the text,
// link and image to the device's share chooser, as the composer does where no Twitter app is.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private URL url;
        private String text = "";
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text + (url != null ? " " + url : ""));
            if (image != null) intent.putExtra(Intent.EXTRA_STREAM, image);
            context.startActivity(Intent.createChooser(intent, "Tweet"));
        }
    }
}
