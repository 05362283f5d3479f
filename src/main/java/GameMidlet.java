/*
 * Starts the game: the first startApp call builds a GameDisplay and starts it, and later calls
 * return at once.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

  private static boolean started;

  public final void startApp() {
    if (started) {
      return;
    }
    GameDisplay display = new GameDisplay(this, (byte) 0, (short) 47, (short) 3);
    display.start();
    started = true;
  }

  public final void pauseApp() {
  }

  public final void destroyApp(boolean unconditional) {
  }
}
