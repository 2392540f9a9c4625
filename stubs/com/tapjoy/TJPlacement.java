// Stand-in for a Tapjoy placement: a request answers success and content ready once Tapjoy is
// connected, else failure; showContent shows and then dismisses, through its listener.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError("Tapjoy is not connected"));
            return;
        }
        contentAvailable = true;
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void showContent() {
        if (!contentAvailable) return;
        listener.onContentShow(this);
        contentAvailable = false;
        listener.onContentDismiss(this);
    }
}
