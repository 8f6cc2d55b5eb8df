/*
 * Plays one looping music track from the app's assets through a single MediaPlayer, which playSong
 * opens and the other methods then pause, resume, seek, query or stop. An exception in those calls
 * goes to killPlayer, which drops the player, so later calls do nothing and the queries return -1
 * or false.
 */
package se.cyreno.common;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioMusicPlayerAndroid {

  MainActivity main_activity;
  /**
   * Null whenever no track is loaded; setGain, pause, stop, resume, getCue and isPlaying all check
   * it before touching the player.
   */
  MediaPlayer mp;

  /**
   * Sets the player to null even when release throws, so no later call is made on a broken player.
   */
  private void killPlayer() {
    try {
      mp.release();
      mp = null;
    } catch (Exception e) {
      mp = null;
    }
  }
  
  public AudioMusicPlayerAndroid(MainActivity activity) {
    main_activity = activity;
    mp = null;
  }

  public void playSong(String song_filename) {
    if (mp != null) {
      mp.release();
    }
    AssetManager assetManager = main_activity.getAssets();
    try {
      // The track is opened through a file descriptor with a start offset and a length, which
      // locate it inside the app package.
      AssetFileDescriptor descriptor = assetManager.openFd(song_filename);
      mp = new MediaPlayer();
      if (mp != null) {
        mp.setDataSource(descriptor.getFileDescriptor(),
                         descriptor.getStartOffset(),
                         descriptor.getLength());
        descriptor.close();
        mp.prepare();
        // Playback starts at full volume on both channels and loops until it is stopped or paused.
        mp.start();
        mp.setLooping(true);
        mp.setVolume(1.0f, 1.0f);
      }
    } catch (IOException e) {
      killPlayer();
    }
  }

  public void setGain(float vol) {
    if (mp != null) {
      try {
        mp.setVolume(vol, vol);
      } catch (Exception e) {
        killPlayer();
      }
    }
  }

  public void pause() {
    if (mp != null) {
      try {
        mp.pause();
      } catch (Exception e) {
        killPlayer();
      }
    }
  }

  public void stop() {
    if (mp != null) {
      try {
        mp.stop();
        mp.release();
        mp = null;
      } catch (Exception e) {
        killPlayer();
      }
    }
  }

  /**
   * Restarts playback and jumps to cue, a position in milliseconds such as one returned by getCue.
   */
  public void resume(int cue) {
    if (mp != null) {
      try {
        mp.start();
        mp.seekTo(cue);
        mp.setLooping(true);
      } catch (Exception e) {
        killPlayer();
      }
    }
  }

  /**
   * Returns the position in milliseconds, or -1 when there is no player or the query failed.
   */
  public int getCue() {
    if (mp == null) {
      return -1;
    }
    int ret = -1;
    try {
      ret = mp.getCurrentPosition();
    } catch (Exception e) {
      killPlayer();
    }   
    return ret;
  }
  
  public boolean isPlaying() {
    if (mp == null) {
      return false;
    }
    boolean ret = false;
    try {
      ret = mp.isPlaying();
    } catch (Exception e) {
      killPlayer();
    }   
    return ret;
  }

}
