/*
 * Sets a MediaPlayer's playback speed and sets its pitch to the same factor, so pitch rises and
 * falls with speed; any exception reaches the caller.
 */
package app.screen.recording;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

/**
 * PlaybackParams calls exist only from API 23 on.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PlaybackSpeedHelper {

    public static void applySpeed(MediaPlayer mediaPlayer, float speed) {
        try {
            PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(speed);
            playbackParams.setPitch(playbackParams.getSpeed());
            mediaPlayer.setPlaybackParams(playbackParams);
        } catch (Exception e) {
            throw e;
        }
    }
}
