/*
 * Callbacks for media playback: mute toggles, progress, volume changes and completion.
 */
package unnamed;

public interface MediaListener {

    void onMuteChanged(boolean isMuted);

    void onProgress(float progress);

    void onVolumeChanged(float currentVolume);

    void onComplete();
}
