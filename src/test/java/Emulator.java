import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet once in a headless MicroEmulator, on the system class loader with an in-memory
 * record store, and makes games the way the MIDlet makes its display, which the tests drive key by
 * key and frame by frame instead of the loop thread.
 */
final class Emulator {
  static MIDlet midlet;
  /** The display the MIDlet itself started; its loop is held, as when the MIDlet is hidden. */
  static GameDisplay started;
  static Image screen;

  static synchronized void start() throws Exception {
    if (midlet != null) {
      return;
    }
    // The system class loader lets tests read the same statics the MIDlet uses, such as Sound and
    // GameScreen2.level; the device is 240x320.
    Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
        "GameMidlet"});
    // Waits at most 200 times 50 ms, ten seconds, for the MIDlet's display.
    for (int i = 0; i < 200 && started == null; i++) {
      Thread.sleep(50);
      midlet = MIDletBridge.getCurrentMIDlet();
      if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameDisplay) {
        started = (GameDisplay) Display.getDisplay(midlet).getCurrent();
      }
    }
    started.hideNotify();
    screen = Image.createImage(240, 320);
  }

  /** A new game as GameMidlet makes it, over the record store the last one left. */
  static GameDisplay restart() throws Exception {
    start();
    return new GameDisplay(midlet, (byte) 0, (short) 47, (short) 3);
  }

  /** A new game with an empty record store. */
  static GameDisplay fresh() throws Exception {
    start();
    try {
      // Deleting throws when there is no store yet, which is already the empty case.
      RecordStore.deleteRecordStore("game");
    } catch (Exception none) {
    }
    return restart();
  }

  /** Runs n passes of the game loop: a step, a paint, the sound update. */
  static void frames(GameDisplay d, int n) {
    // Every call paints into the one shared screen image.
    Graphics g = screen.getGraphics();
    for (int i = 0; i < n; i++) {
      d.updateScene();
      d.paint(g);
      Sound.update();
    }
  }

  static void key(GameDisplay d, int code) {
    d.keyPressed(code);
    // Press then release: one tap.
    d.keyReleased(code);
  }

  /** The colour painted at x, y: of the play area, which a display not yet shown paints at 0, 0. */
  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is dropped so tests compare 0xRRGGBB.
    return rgb[0] & 0xffffff;
  }

  static Object field(Object owner, String name) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /** The game scene's state (GameScreen2's STATE_ constants). */
  static int state(GameDisplay d) throws Exception {
    // Scene 11 is the game scene; its state is a byte.
    return ((Byte) field(d.scenes[11], "state")).intValue();
  }
}
