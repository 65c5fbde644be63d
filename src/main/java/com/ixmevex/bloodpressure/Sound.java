/*
 * Wraps a MediaPlayer that loops the given raw resource on the music stream. playNote rewinds and
 * starts it, stopPlaying pauses it only while it plays, and rel releases it.
 */
package com.ixmevex.bloodpressure;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class Sound {
    /**
     * Static, so each new Sound replaces the context kept for all instances.
     */
    public static Context ctx;
    int sound_id;
    MediaPlayer sound;

    public Sound(int note, Context ctx) {
        super();
        sound_id = note;
        Sound.ctx = ctx;

        sound = MediaPlayer.create(Sound.ctx, sound_id);

        sound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        sound.setLooping(true);
    }
    public void rel() {
        try {
        sound.release();
        } catch (Exception e) {}
    }

    public void playNote() {
        try {
        sound.seekTo(0);
        } catch (Exception e) {}
        // seekTo failures are swallowed, but start sits outside the try, so its exceptions reach
        // the caller.
        sound.start();
    }

    public void stopPlaying() {
        try {
            if (sound.isPlaying()) {sound.pause();}
        } catch(Exception e) {}
    }
}
