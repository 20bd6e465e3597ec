// Stands in for the unavailable AudioStreamer library (package dm.audiostreamer).
package dm.audiostreamer;

/**
 * Receives the player's reports. States are PlaybackStateCompat's STATE_* values.
 */
public interface CurrentSessionCallback {
    void updatePlaybackState(int state);

    void playSongComplete();

    void currentSeekBarPosition(int progress);

    void playCurrent(int indexP, MediaMetaData currentAudio);

    void playNext(int indexP, MediaMetaData currentAudio);

    void playPrevious(int indexP, MediaMetaData currentAudio);
}
