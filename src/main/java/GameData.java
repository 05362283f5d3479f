import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's fonts, its high-score table and the level CONTINUE starts from. The table and the
 * level persist together in one record of the MIDlet's record store, read when GameData is made.
 */
public final class GameData {
  private static final String ASCII = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ"
      + "[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
  private static final String CAPITALS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /** Rows of the high-score screen that fit between the title and the soft keys. */
  private static final int SIZE = 10;

  /**
   * Static, unlike the other fonts, so it can be drawn before any GameData exists.
   */
  public static final BitmapFont softKeyFont = font(12, 6, 10, CAPITALS);
  public final BitmapFont textFont = font(42, 7, 12, ASCII);
  public final BitmapFont labelFont = font(28, 7, 12, ASCII);
  public final BitmapFont highlightFont = font(44, 7, 10, ASCII);
  public final BitmapFont menuFont = font(43, 7, 10, ASCII);
  public final BitmapFont titleFont = font(45, 10, 14, CAPITALS);
  public final BitmapFont scoreFont = font(10, 8, 12, "0123456789");
  public final BitmapFont smallFont = font(11, 5, 8, CAPITALS);

  /** The level CONTINUE starts from: 1 until a level is completed. */
  public byte continueLevel = 1;
  private final String[] names = new String[SIZE];
  private final byte[] levels = new byte[SIZE];
  private final int[] scores = new int[SIZE];

  public GameData() {
    // Names start empty rather than null so a save before any read can still writeUTF every row.
    for (int i = 0; i < SIZE; i++) {
      names[i] = "";
    }
    try {
      // False: a missing store throws here and the defaults stand, as on a first run.
      RecordStore store = RecordStore.openRecordStore("game", false);
      // The one record has ID 1, being the first ever added to the store.
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      // Fields are read in saveRecords' order; a short record throws midway, keeping what was read
      // and the defaults after it.
      continueLevel = in.readByte();
      for (int i = 0; i < SIZE; i++) {
        names[i] = in.readUTF();
        levels[i] = in.readByte();
        scores[i] = in.readInt();
      }
    } catch (Exception e) {
      // A store that can't be opened or read leaves the defaults.
    }
  }

  /** A font whose glyphs all share one advance, drawn from strip image. */
  private static BitmapFont font(int image, int advance, int height, String glyphs) {
    // advances[i] belongs to glyphs[i].
    byte[] advances = new byte[glyphs.length()];
    for (int i = 0; i < advances.length; i++) {
      advances[i] = (byte) advance;
    }
    return new BitmapFont((short) image, advances, (byte) height, glyphs.toCharArray());
  }

  public final String[] getNames() {
    String[] copy = new String[SIZE];
    System.arraycopy(names, 0, copy, 0, SIZE);
    return copy;
  }

  public final int[] getScores() {
    int[] copy = new int[SIZE];
    System.arraycopy(scores, 0, copy, 0, SIZE);
    return copy;
  }

  public final byte[] getLevels() {
    byte[] copy = new byte[SIZE];
    System.arraycopy(levels, 0, copy, 0, SIZE);
    return copy;
  }

  /** The place a new result takes: after every entry that scored as much or more. */
  public final int getRank(int level, int score) {
    int rank = 0;
    // The level does not affect the rank. Ties go after: with scores 500, 500, 400 a new 500 gets
    // rank 2; over an empty table a 0 gets rank 10.
    while (rank < SIZE && scores[rank] >= score) {
      rank++;
    }
    return rank;
  }

  public final boolean isHighScore(int level, int score) {
    return getRank(level, score) < SIZE;
  }

  /** Inserts the result at its rank, dropping the last entry, and saves the table. */
  public final void addScore(String name, int level, int score) {
    // The rank must be below SIZE, so callers check isHighScore first.
    int rank = getRank(level, score);
    // Copies run from the bottom up so each entry moves before it is overwritten; the old last
    // entry is lost.
    for (int i = SIZE - 1; i > rank; i--) {
      names[i] = names[i - 1];
      levels[i] = levels[i - 1];
      scores[i] = scores[i - 1];
    }
    names[rank] = name;
    levels[rank] = (byte) level;
    scores[rank] = score;
    saveRecords();
  }

  public final void saveProgress() {
    saveRecords();
  }

  /** Writes the level and the table as the store's one record. */
  public final void saveRecords() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(continueLevel);
      for (int i = 0; i < SIZE; i++) {
        out.writeUTF(names[i]);
        out.writeByte(levels[i]);
        out.writeInt(scores[i]);
      }
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore("game", true);
      // The first save adds the record, which gets ID 1, the ID the reads and setRecord expect.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // Without a record store the results last until the MIDlet ends.
    }
  }
}
