/*
 * Routes the activity's volume keys to the music stream and creates a SoundPool allowing 20
 * simultaneous streams on it, keeping the asset manager alongside.
 */
package app.core;

import android.app.Activity;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import app.render.AudioSystem;

public class SoundLoader implements AudioSystem {
    AssetManager assets;
    SoundPool soundPool;

    public SoundLoader(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.assets = activity.getAssets();
        this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    }
}
