/*
 * Plays the campaign's click uri in a full-size VideoView placed over the content the parent class
 * builds. When playback completes, the view is hidden and reportFinished runs. loadContent fills
 * the page beneath with html through a base url.
 */
package ly.persona.sdk;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Plays a cached video campaign, then shows its end card.
 */
public class CampaignVideoActivity extends CampaignPlayableActivity {
    private VideoView videoView;

    @Override
    public void onCreateContent(RelativeLayout contentLayout, Bundle savedInstanceState) {
        // The parent lays out its content first; the video is added afterwards, so it sits above
        // that content in the RelativeLayout.
        super.onCreateContent(contentLayout, savedInstanceState);
        videoView = new VideoView(this);
        videoView.setVideoURI(getAd().getClickUri());
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(android.view.View.GONE);
                reportFinished();
            }
        });
        contentLayout.addView(videoView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // VideoView holds the start request until the media is prepared.
        videoView.start();
    }

    @Override
    public void loadContent() {
        // The url of a video campaign is its end card's html.
        loadHtmlWithBaseUrl();
    }
}
