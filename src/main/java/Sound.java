import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The game's music and effects, one set per MIDlet: sound id i plays /i.wav through MIDP's media
 * API. play(id, loop) is the music, which stops whatever plays before it starts; playEffect(id)
 * sounds over it; play() beeps a tone. A device without audio throws from the media API: that is
 * caught and the game goes on silently.
 */
public final class Sound implements PlayerListener {
  private static Sound listener;
  private static Player[] players;
  /** Set when a sound reaches its end; update() then releases its player. */
  private static boolean[] ended;
  /** The id play(id, loop) started last, or -1; stop() ends it. */
  private static int music = -1;
  private static boolean enabled;

  public Sound(short count) {
    // Every player reports to the latest Sound made.
    listener = this;
    players = new Player[count];
    ended = new boolean[count];
  }

  public static final void play(int id, boolean loop) {
    // Effects stop too, not only the music.
    stopAll();
    if (start(id, loop)) {
      music = id;
    }
  }

  public static final void playEffect(int id) {
    start(id, false);
  }

  /** A short tone for a hit or a pick-up; MIDP sounds it without a resource. */
  public static final void play() {
    if (enabled) {
      try {
        // Note 84 for 60 ms at volume 80 of 100.
        Manager.playTone(84, 60, 80);
      } catch (Exception ignored) {
      }
    }
  }

  public static final void stop() {
    if (music != -1) {
      close(music);
    }
  }

  public static final void stopAll() {
    for (int i = 0; i < players.length; i++) {
      close(i);
    }
  }

  /** Called once a frame: releases the players whose sound has ended. */
  public static final void update() {
    for (int i = 0; i < players.length; i++) {
      if (ended[i]) {
        // playerUpdate only marks the end; the player is closed here, on the thread that calls
        // update().
        close(i);
      }
    }
  }

  public static final boolean isEnabled() {
    return enabled;
  }

  public static final void setEnabled(boolean on) {
    enabled = on;
    // Turning sound on starts nothing; turning it off ends all that plays.
    if (!on) {
      stopAll();
    }
  }

  public final void playerUpdate(Player player, String event, Object data) {
    for (int i = 0; i < players.length; i++) {
      if (player == players[i] && event.equals(PlayerListener.END_OF_MEDIA)) {
        ended[i] = true;
      }
    }
  }

  private static boolean start(int id, boolean loop) {
    if (!enabled) {
      return false;
    }
    // Replaying an id restarts it, and if it was the music, music goes back to -1, so stop() no
    // longer ends it.
    close(id);
    try {
      players[id] = Manager.createPlayer(Sound.class.getResourceAsStream("/" + id + ".wav"),
          "audio/x-wav");
      players[id].addPlayerListener(listener);
      if (loop) {
        // -1 repeats until the player is closed.
        players[id].setLoopCount(-1);
      }
      players[id].start();
      return true;
    } catch (Exception e) {
      // False keeps play() from recording the id as music.
      return false;
    }
  }

  private static void close(int id) {
    if (players[id] != null) {
      players[id].close();
      players[id] = null;
    }
    ended[id] = false;
    if (id == music) {
      music = -1;
    }
  }
}
