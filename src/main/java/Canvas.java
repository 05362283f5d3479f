import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's drawing surface: wraps the Graphics of the frame being painted and owns the game's
 * images by index, loaded from /0.png, /1.png and so on. Coordinates are those of the 240x240 play
 * area once GameScreen has translated to it.
 */
public final class Canvas {
  /** MIDP transforms for FrameTable's flips: 0 none, 1 horizontal, 2 vertical, 3 both. */
  private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR,
      Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

  private final Image[] images;
  private Graphics g;

  public Canvas(short count) {
    this.images = new Image[count];
  }

  public final void setGraphics(Graphics g) {
    this.g = g;
  }

  /**
   * Loads images first..last that are not loaded yet. The splash logo, image 0, lies outside the
   * menus' range and is loaded with them. The other arguments are not used.
   */
  public final void loadImages(int first, int last, int unused1, int unused2, int unused3,
      int unused4) {
    this.load(0);
    for (int i = first; i <= last; i++) {
      this.load(i);
    }
  }

  private void load(int i) {
    // Only empty slots are loaded, so a repeated call costs little and never undoes a
    // replaceColors recolouring.
    if (this.images[i] == null) {
      try {
        // An image absent from the JAR leaves its slot null, and drawing or recolouring that index
        // later throws.
        this.images[i] = Image.createImage("/" + i + ".png");
      } catch (IOException ignored) {
      }
    }
  }

  /** In images first..last every pixel of colour from[k] becomes to[k]. */
  public final void replaceColors(int first, int last, int[] from, int[] to) {
    for (int i = first; i <= last; i++) {
      Image image = this.images[i];
      int w = image.getWidth();
      int h = image.getHeight();
      int[] rgb = new int[w * h];
      image.getRGB(rgb, 0, w, 0, 0, w, h);
      for (int p = 0; p < rgb.length; p++) {
        for (int k = 0; k < from.length; k++) {
          // Only the RGB bits are compared, so from[k] is written as 0xRRGGBB whatever the pixel's
          // alpha.
          if ((rgb[p] & 0xffffff) == from[k]) {
            // The pixel keeps its alpha. The loop goes on after a match, so with to[0] equal to
            // from[1] a pixel of from[0] ends as to[1].
            rgb[p] = (rgb[p] & 0xff000000) | to[k];
          }
        }
      }
      // True keeps the alpha channel; without it transparent pixels would turn opaque.
      this.images[i] = Image.createRGBImage(rgb, w, h, true);
    }
  }

  public final void translate(int x, int y) {
    this.g.translate(x, y);
  }

  public final void setClip(int x, int y, int w, int h) {
    this.g.setClip(x, y, w, h);
  }

  public final void resetClip() {
    this.g.setClip(0, 0, 240, 240);
  }

  public final void setColor(int rgb) {
    this.g.setColor(rgb);
  }

  public final void fillRect(int x, int y, int w, int h) {
    this.g.fillRect(x, y, w, h);
  }

  public final void drawImage(int i, int x, int y) {
    this.g.drawImage(this.images[i], x, y, Graphics.TOP | Graphics.LEFT);
  }

  public final void drawImageAnchored(int i, int x, int y, int flip) {
    Image image = this.images[i];
    this.drawRegion(i, x, y, image.getWidth(), image.getHeight(), 0, 0, flip);
  }

  /**
   * One cell of a strip: clips to the w x h rectangle at x, y and draws image i at x + dx, y + dy,
   * so dx -13 shows the second 13-pixel cell. The clip is then back on the play area.
   */
  public final void drawRegion(int i, int x, int y, int w, int h, int dx, int dy) {
    // This replaces any clip the caller set, and resetClip below leaves the full play area, not
    // the caller's clip.
    this.g.setClip(x, y, w, h);
    this.g.drawImage(this.images[i], x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
    this.resetClip();
  }

  /** The cell form without a horizontal shift: image i at x, y + dy, clipped to w x h at x, y. */
  public final void drawRegion(int i, int x, int y, int w, int h, int dy) {
    this.drawRegion(i, x, y, w, h, 0, dy);
  }

  /** The w x h part of image i at srcX, srcY, drawn at x, y with the flip applied. */
  public final void drawRegion(int i, int x, int y, int w, int h, int srcX, int srcY, int flip) {
    // flip must be 0 to 3, as it indexes TRANSFORMS.
    this.g.drawRegion(this.images[i], srcX, srcY, w, h, TRANSFORMS[flip], x, y,
        Graphics.TOP | Graphics.LEFT);
  }

  /** Covers the play area with image i, repeated from the top-left corner. */
  public final void setBackground(int i) {
    Image image = this.images[i];
    // Tiles that run past 240 are cut by the clip: a 50-pixel tile makes 5 copies a row, the last
    // at 200 showing 40 pixels.
    for (int y = 0; y < 240; y += image.getHeight()) {
      for (int x = 0; x < 240; x += image.getWidth()) {
        this.drawImage(i, x, y);
      }
    }
  }

  /** Draws FrameTable image record f at x, y. */
  public final void drawFrame(int f, int x, int y) {
    FrameTable.drawImage(this, f, x, y, 0);
  }
}
