/*
 * Holds the MediaPlayer of the sound that the app is playing, so that the stop alarm can end it.
 */
package common;

import android.media.MediaPlayer;

public final class ShellController {
    public static final ShellController INSTANCE = new ShellController();
    // set by whatever starts the sound; null while nothing plays
    public volatile MediaPlayer player;

    // stops and releases the playing sound; with nothing playing it does nothing
    public final void stopBroadcast() {
        MediaPlayer current = player;
        player = null;
        if (current == null) {
            return;
        }
        if (current.isPlaying()) {
            current.stop();
        }
        current.release();
    }
}
