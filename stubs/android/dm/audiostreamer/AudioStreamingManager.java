// Stands in for the unavailable AudioStreamer library (package dm.audiostreamer).
package dm.audiostreamer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Streams one url at a time with MediaPlayer and reports buffering, playing, paused and stopped
 * to the subscribed callback. Shows no notification.
 */
public class AudioStreamingManager {
    private static AudioStreamingManager instance;

    private CurrentSessionCallback callback;
    private MediaPlayer player;
    private MediaMetaData current;
    private int state = PlaybackStateCompat.STATE_NONE;

    public static AudioStreamingManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioStreamingManager();
        }
        return instance;
    }

    /** The stand-in plays one url at a time whatever is set. */
    public void setPlayMultiple(boolean playMultiple) {
    }

    /** The stand-in shows no player notification. */
    public void setShowPlayerNotification(boolean showPlayerNotification) {
    }

    public void subscribesCallBack(CurrentSessionCallback callback) {
        this.callback = callback;
    }

    public void unSubscribeCallBack() {
        callback = null;
    }

    public void onPlay(MediaMetaData media) {
        if (player != null && state == PlaybackStateCompat.STATE_PAUSED
                && current.getMediaId().equals(media.getMediaId())) {
            player.start();
            report(PlaybackStateCompat.STATE_PLAYING);
            return;
        }
        release();
        current = media;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(p -> {
            p.start();
            report(PlaybackStateCompat.STATE_PLAYING);
        });
        mp.setOnCompletionListener(p -> {
            state = PlaybackStateCompat.STATE_STOPPED;
            if (callback != null) {
                callback.playSongComplete();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            release();
            report(PlaybackStateCompat.STATE_STOPPED);
            return true;
        });
        try {
            mp.setDataSource(media.getMediaUrl());
        } catch (Exception e) {
            release();
            report(PlaybackStateCompat.STATE_STOPPED);
            return;
        }
        report(PlaybackStateCompat.STATE_BUFFERING);
        mp.prepareAsync();
    }

    public void onPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            report(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public void onStop() {
        release();
        report(PlaybackStateCompat.STATE_STOPPED);
    }

    public void cleanupPlayer(Context context, boolean disableNotification, boolean clearMediaList) {
        release();
        current = null;
        state = PlaybackStateCompat.STATE_NONE;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void report(int newState) {
        state = newState;
        if (callback != null) {
            callback.updatePlaybackState(newState);
        }
    }
}
