import java.io.DataInputStream;

/**
 * Access to the resources packed in the MIDlet suite JAR.
 */
public final class Resources {
  public static final DataInputStream openStream(String name) {
    // A name missing from the JAR gives a stream whose first read throws.
    return new DataInputStream(Resources.class.getResourceAsStream(name));
  }
}
