/**
 * Declares the callbacks for lifecycle changes, per-tick updates, key presses and releases, and
 * painting onto a Canvas.
 */
public interface FrameListener {
  public void start();

  public void stop();

  public void pause();

  public void resume();

  public void update();

  public void onKeyDown(int keyCode);

  public void onKeyUp(int keyCode);

  public void paint(Canvas g);
}
