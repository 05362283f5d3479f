/*
 * Walks the menu scenes of a real GameDisplay with key codes and frames, checking scene indexes,
 * Sound's flag and pixels painted into Emulator.screen. mainMenu() answers the sound prompt, runs
 * the 21 splash frames and presses a key; choose() counts rows down from the first item. The
 * indexes asserted are 0 prompt, 1 splash, 2 after it, 3 main menu, 4 settings, 7 high scores, 8
 * instructions and 9 about.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the menu scenes, through the real GameDisplay and MenuScreen. */
public class MenuTest {
  static final int LEFT_SOFT = -6;
  static final int RIGHT_SOFT = -7;
  static final int UP = -1;
  static final int DOWN = -2;

  @BeforeClass
  public static void emulator() throws Exception {
    Emulator.start();
  }

  /** Opens the main menu the way a player does: a prompt answer, the splash, any key. */
  static GameDisplay mainMenu(int answer) throws Exception {
    // A fresh store each time, so nothing saved by another test changes the menus.
    GameDisplay d = Emulator.fresh();
    Emulator.key(d, answer);
    Emulator.frames(d, 21);
    Emulator.key(d, 53);
    return d;
  }

  /** Chooses the main menu's item that many rows below the first. */
  static void choose(GameDisplay d, int downs) {
    for (int i = 0; i < downs; i++) {
      Emulator.key(d, DOWN);
    }
    Emulator.key(d, LEFT_SOFT);
  }

  @Test
  public void theMidletStartsOnTheSoundPrompt() throws Exception {
    // The MIDlet's own display has only ever shown the prompt; one frame paints it into
    // Emulator.screen.
    assertEquals(0, Emulator.started.getSceneIndex());
    Emulator.frames(Emulator.started, 1);
    // The 240x320 screen shows the 240x240 play area 40 pixels down.
    assertEquals(0x000000, Emulator.pixel(120, 100));
    // Row 278 lies below the 240-pixel play area, where the soft-key plates sit.
    assertEquals("the YES plate", 0x808080, Emulator.pixel(2, 278));
    assertEquals("the NO plate", 0x808080, Emulator.pixel(237, 278));
  }

  @Test
  public void yesAndNoSetSoundThenTheSplashLeadsToTheMainMenu() throws Exception {
    GameDisplay d = Emulator.fresh();
    Emulator.key(d, LEFT_SOFT);
    // YES turns sound on; the splash holds for 20 frames and moves on at the 21st, after which key
    // 49 reaches the main menu.
    assertTrue(Sound.isEnabled());
    assertEquals(1, d.getSceneIndex());
    Emulator.frames(d, 20);
    assertEquals(1, d.getSceneIndex());
    Emulator.frames(d, 1);
    assertEquals(2, d.getSceneIndex());
    Emulator.key(d, 49);
    assertEquals(3, d.getSceneIndex());

    d = Emulator.fresh();
    Emulator.key(d, RIGHT_SOFT);
    assertFalse(Sound.isEnabled());
    assertEquals(1, d.getSceneIndex());
  }

  @Test
  public void theMainMenuMovesThroughItsItemsAndExits() throws Exception {
    GameDisplay d = mainMenu(RIGHT_SOFT);
    // A wrap from the first row to the last would end two DOWNs on row 1, so reaching HIGH SCORE
    // means UP stays on the first row.
    Emulator.key(d, UP);
    Emulator.key(d, DOWN);
    Emulator.key(d, DOWN);
    Emulator.key(d, LEFT_SOFT);
    assertEquals("the third item is HIGH SCORE", 7, d.getSceneIndex());
    Emulator.frames(d, 1);
    // RIGHT_SOFT goes back from high scores; pressed again on the main menu it is EXIT.
    Emulator.key(d, RIGHT_SOFT);
    assertEquals(3, d.getSceneIndex());
    assertFalse(d.finished);
    Emulator.key(d, RIGHT_SOFT);
    assertTrue("EXIT ends the loop, which then destroys the MIDlet", d.finished);
  }

  @Test
  public void infoScreensScrollAndGoBack() throws Exception {
    GameDisplay d = mainMenu(RIGHT_SOFT);
    choose(d, 4);
    assertEquals("INSTRUCTIONS", 8, d.getSceneIndex());
    MenuScreen instructions = (MenuScreen) d.scenes[8];
    Emulator.frames(d, 1);
    // The arrow is drawn through a clipped cell, so a pixel 14 to its left keeps the screen's
    // background.
    assertEquals("the down arrow's cell", 0xffff00, Emulator.pixel(229, 215));
    assertEquals("clipped to that cell", 0x102040, Emulator.pixel(215, 215));
    assertEquals("the BACK plate after it", 0x808080, Emulator.pixel(237, 238));
    Emulator.key(d, DOWN);
    Emulator.frames(d, 1);
    // selected counts lines scrolled.
    assertEquals("the text scrolls one line", 1, Emulator.field(instructions, "selected"));
    Emulator.key(d, RIGHT_SOFT);
    assertEquals(3, d.getSceneIndex());

    choose(d, 5);
    assertEquals("ABOUT", 9, d.getSceneIndex());
    Emulator.frames(d, 1);
    Emulator.key(d, DOWN);
    // The about text fits on one screen, so DOWN leaves selected at 0.
    assertEquals("the short text does not scroll", 0, Emulator.field(d.scenes[9], "selected"));
    Emulator.key(d, RIGHT_SOFT);
    assertEquals(3, d.getSceneIndex());
  }

  @Test
  public void settingsSwitchSoundAndReturn() throws Exception {
    GameDisplay d = mainMenu(RIGHT_SOFT);
    choose(d, 3);
    assertEquals("SETTINGS", 4, d.getSceneIndex());
    Emulator.frames(d, 1);
    Emulator.key(d, LEFT_SOFT);
    // LEFT_SOFT toggles only the shown choice; RIGHT_SOFT applies it and returns to the main menu.
    assertFalse("the toggle alone changes only the text", Sound.isEnabled());
    Emulator.key(d, RIGHT_SOFT);
    assertTrue(Sound.isEnabled());
    assertEquals(3, d.getSceneIndex());

    choose(d, 3);
    // Key 53 toggles as LEFT_SOFT does, so the second pass turns sound back off.
    Emulator.key(d, 53);
    Emulator.key(d, RIGHT_SOFT);
    assertFalse(Sound.isEnabled());
  }
}
