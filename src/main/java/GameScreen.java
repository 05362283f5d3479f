/*
 * Runs a fixed-rate game loop on its own thread and routes painting and key events to the
 * FrameListener at scenes[sceneIndex]. start() launches the loop and shows the canvas. Each pass
 * resumes the scene if needed, updates it, repaints and waits for the paint, updates Sound, then
 * sleeps out the rest of the frame. Scene calls from the UI thread and from the loop are
 * synchronized on this object, so update, paint and key handling never overlap. Drawing goes
 * through one shared Canvas camera, shifted so a 240x240 area sits centered.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends FullCanvas implements Runnable {
  /**
   * Nothing in this class assigns these, so they must be filled before start(): the loop and paint
   * index scenes[sceneIndex] at once.
   */
  protected byte sceneIndex;
  protected FrameListener[] scenes;
  private Canvas camera;
  private static Random random;
  private int frameDelay = 100;
  private MIDlet midlet;
  protected boolean finished;
  protected boolean paused;
  /**
   * Set by showNotify so that resumeScene runs on the game thread, not the UI thread, before the
   * next update.
   */
  protected boolean resumeNeeded;
  /** The key pressed and not yet released, 0 when none. */
  protected int heldKey;
  private boolean centered = true;
  /**
   * Extra updates run before each paint; the frame time scales with them, so the update rate stays
   * the same.
   */
  private int extraUpdates;
  protected static final Font font = Font.getFont(64, 0, 8);
  private int offsetX;
  private int offsetY;
  private int fillColor;
  private Image topImage = null;
  private Image bottomImage = null;

  public GameScreen(MIDlet midlet, short imageCount, short soundCount) {
    this.midlet = midlet;
    this.camera = new Canvas(imageCount);
    // The Sound object is not kept; this class reaches sound only through static Sound calls.
    new Sound(soundCount);
    this.loadImages();
  }

  public final void start() {
    Thread master = new Thread(this);
    master.start();
    Display.getDisplay(this.midlet).setCurrent(this);
  }

  protected final synchronized void pauseScene() {
    this.scenes[this.sceneIndex].pause();
  }

  protected final synchronized void resumeScene() {
    this.scenes[this.sceneIndex].resume();
  }

  protected final synchronized void paint(Graphics graphics) {
    graphics.setFont(font);
    this.camera.setGraphics(graphics);
    this.camera.translate(this.offsetX, this.offsetY);
    this.scenes[this.sceneIndex].paint(this.camera);
    if (this.offsetY > 0 || this.offsetX > 0) {
      this.camera.translate(-this.offsetX, -this.offsetY);
      this.camera.setClip(0, 0, getWidth(), getHeight());
      this.camera.setColor(this.fillColor);
    }
    // fill the borders around the centered 240x240 play area
    if (offsetY > 0) {
      if (topImage != null) {
        graphics.drawImage(topImage, 0, offsetY, Graphics.BOTTOM | Graphics.LEFT);
      } else {
        this.camera.fillRect(0, 0, getWidth(), offsetY);
      }
      if (bottomImage != null) {
        graphics.drawImage(bottomImage, 0, 240 + offsetY, Graphics.TOP | Graphics.LEFT);
      } else {
        // The +1 covers an odd leftover: a 321-pixel height gives offsetY 40, and the strip from
        // 280 must be 41 tall.
        this.camera.fillRect(0, 240 + offsetY, getWidth(), offsetY + 1);
      }
    }
    if (offsetX > 0) {
      this.camera.fillRect(0, offsetY, offsetX, 240);
      // The +1 likewise covers an odd width: 251 gives offsetX 5 and a 6-wide strip at 245.
      this.camera.fillRect(offsetX + 240, offsetY, offsetX + 1, 240);
    }
  }

  protected final synchronized void keyReleased(int key) {
    if (key == this.heldKey) {
      this.heldKey = 0;
    }
    this.scenes[this.sceneIndex].onKeyUp(key);
  }

  protected final synchronized void keyPressed(int key) {
    this.scenes[this.sceneIndex].onKeyDown(key);
    // Held from here on: the key that resumes a game is not replayed into it.
    this.heldKey = key;
  }

  protected final synchronized void updateScene() {
    this.scenes[this.sceneIndex].update();
  }

  public final void setFrameDelay(int frameDelay) {
    this.frameDelay = frameDelay;
  }

  public final void run() {
    while (!this.finished) {
      // For example, frameDelay 100 with extraUpdates 1 runs two updates and then one paint every
      // 200 ms.
      int delay = this.frameDelay * (this.extraUpdates + 1);
      long currentTime = System.currentTimeMillis();
      if (!this.paused) {
        if (this.resumeNeeded) {
          this.resumeScene();
          this.resumeNeeded = false;
        }

        for (int i = 0; i <= this.extraUpdates; ++i) {
          this.updateScene();
        }
        this.repaint();
        // Blocks until paint has run, so drawing finishes before Sound.update and the timing
        // check.
        this.serviceRepaints();
        Sound.update();
      }

      long remaining;
      // A frame that overran its budget does not sleep at all; while paused, the loop still waits
      // a full delay on each pass.
      if ((remaining = System.currentTimeMillis() - currentTime) < delay) {
        try {
          Thread.sleep(delay - remaining);
        } catch (Exception ignored) {
        }
      }
    }
    this.midlet.notifyDestroyed();
  }

  public final Canvas getCamera() {
    return this.camera;
  }

  public final int getSceneIndex() {
    return this.sceneIndex;
  }

  // returns a random value in the range [0, max)
  public static final int randomInt(int max) {
    if (random == null) {
      random = new Random(System.currentTimeMillis());
    }

    int c;
    while ((c = Math.abs(random.nextInt()) % (max + 1)) == 0) {
    }

    return c - 1;
  }

  public final void stop() {
    this.finished = true;
  }

  protected final void hideNotify() {
    this.paused = true;
    this.pauseScene();
  }

  protected final void showNotify() {
    if (this.paused) {
      this.paused = false;
      this.resumeNeeded = true;
    } else {
      // A show without a prior hide, such as the first one, recomputes the centering from the
      // current canvas size.
      this.setCentered(this.centered, this.fillColor);
    }
  }

  public final void setCentered(boolean centered, int color) {
    this.centered = centered;
    if (this.centered) {
      // A 240x320 screen gives offsetX 0 and offsetY 40; screens under 240 give negative offsets,
      // which shift the view but fill no borders.
      this.offsetX = (this.getWidth() - 240) / 2;
      this.offsetY = (this.getHeight() - 240) / 2;
      this.fillColor = color;
    } else {
      this.offsetX = 0;
      this.offsetY = 0;
    }
  }

  private void loadImages() {
    try {
      this.topImage = Image.createImage("/t.png");
    } catch (Exception ignored) {
    }

    try {
      this.bottomImage = Image.createImage("/b.png");
    } catch (Exception ignored) {
    }
  }
}
