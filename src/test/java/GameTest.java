/*
 * Drives whole games through a real GameDisplay in the shared emulator: each test builds a display
 * over a fresh or reloaded record store, walks the menus with key codes, then advances the game
 * scene with Emulator.frames and reads its private fields and state byte by reflection. play() is
 * the common entry; for a level above 1 it first saves that level as GameData's continueLevel, so
 * the restarted display's CONTINUE starts there. Tests write Player's and Enemy2's static fields
 * directly to force endings quickly, so each test starts over from play() or fresh() instead of
 * relying on what an earlier test left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the game scene, from the main menu through play to its ends. */
public class GameTest {
  /**
   * Key codes passed straight to keyPressed: negative values for the soft keys and directions, and
   * 53 as fire. MenuTest uses the same values.
   */
  static final int LEFT_SOFT = -6;
  static final int RIGHT_SOFT = -7;
  static final int UP = -1;
  static final int DOWN = -2;
  static final int FIRE = 53;
  // GameScreen2's states
  static final int INTRO = 0;
  /**
   * State bytes of the game scene as Emulator.state reads them; state 1, get ready, is checked by
   * its literal in the first test.
   */
  static final int PLAYING = 2;
  static final int WARNING = 3;
  static final int BOSS_FIGHT = 4;
  static final int FADE_IN = 5;
  static final int DYING = 6;
  static final int VICTORY = 8;
  static final int ARRESTED = 9;
  static final int VICTORY_FADE = 11;

  /**
   * Emulator.start returns at once after its first call, so the three test classes share one
   * MIDlet.
   */
  @BeforeClass
  public static void emulator() throws Exception {
    Emulator.start();
  }

  /** Sound off, splash, main menu. */
  static void toMainMenu(GameDisplay d) {
    // RIGHT_SOFT answers the sound prompt with no, so Sound.start never opens a player. The 21st
    // frame ends the splash, and the FIRE key then reaches the main menu.
    Emulator.key(d, RIGHT_SOFT);
    Emulator.frames(d, 21);
    Emulator.key(d, FIRE);
  }

  /** A game in play at the given level: NEW GAME for level 1, else CONTINUE from a saved level. */
  static GameDisplay play(int level) throws Exception {
    // The store is emptied first, so the saved level below is the only progress the restarted
    // display can read.
    GameDisplay d = Emulator.fresh();
    if (level > 1) {
      // GameData reads the store in its constructor. Setting continueLevel and calling
      // saveProgress writes it back as record 1, which the new display from restart() loads.
      GameData saved = new GameData();
      saved.continueLevel = (byte) level;
      saved.saveProgress();
      d = Emulator.restart();
    }
    toMainMenu(d);
    if (level > 1) {
      // DOWN moves from NEW GAME to CONTINUE before LEFT_SOFT chooses.
      Emulator.key(d, DOWN);
    }
    Emulator.key(d, LEFT_SOFT);
    // The phases the first test traces: 8 fade-in frames reach INTRO, 12 + 60 more reach get
    // ready, and 6 more reach PLAYING, 86 in all.
    Emulator.frames(d, 8 + 72 + 6);
    assertEquals(PLAYING, Emulator.state(d));
    assertEquals(level, GameScreen2.level);
    return d;
  }

  static Player player(GameDisplay d) throws Exception {
    return (Player) Emulator.field(d.scenes[11], "player");
  }

  static Enemy2 boss(GameDisplay d) throws Exception {
    // The bosses array's first entry; tests assume the level has built it.
    return ((Enemy2[]) Emulator.field(d.scenes[11], "bosses"))[0];
  }

  /** The level's first car. */
  static Actor car(GameDisplay d) throws Exception {
    // Returns the first hazard of kind 1, or null when the level has none.
    Actor[] hazards = (Actor[]) Emulator.field(d.scenes[11], "hazards");
    for (int i = 0; i < hazards.length; i++) {
      if (hazards[i].kind == 1) {
        return hazards[i];
      }
    }
    return null;
  }

  /** Runs frames until the game scene reaches the state, at most limit frames. */
  static void until(GameDisplay d, int state, int limit) throws Exception {
    // Stops as soon as the state matches; the assert fails if limit frames pass without reaching
    // it.
    for (int i = 0; i < limit && Emulator.state(d) != state; i++) {
      Emulator.frames(d, 1);
    }
    assertEquals(state, Emulator.state(d));
  }

  @Test
  public void aNewGameFadesInLoadsTheLevelAndPlays() throws Exception {
    GameDisplay d = Emulator.fresh();
    toMainMenu(d);
    Emulator.key(d, LEFT_SOFT);
    // Choosing NEW GAME switches to scene 11 in FADE_IN before any frame has run.
    assertEquals(11, d.getSceneIndex());
    assertEquals(FADE_IN, Emulator.state(d));
    Emulator.frames(d, 8);
    assertEquals(INTRO, Emulator.state(d));
    // The hazards array stays null through the fade-in and is created within the intro's first 12
    // frames.
    assertNull(Emulator.field(d.scenes[11], "hazards"));
    Emulator.frames(d, 12);
    assertNotNull("the level is built during the intro", Emulator.field(d.scenes[11], "hazards"));
    Emulator.frames(d, 60);
    assertEquals("get ready", 1, Emulator.state(d));
    Emulator.frames(d, 6);
    assertEquals(PLAYING, Emulator.state(d));
    // Per Emulator.pixel, a display not yet shown paints the play area at 0, 0, so this reads the
    // HUD's corner.
    assertEquals("the HUD's energy bar", 0x00c000, Emulator.pixel(30, 10));
  }

  @Test
  public void thePlayerMovesHooksACarCarriesItUpAndItsFallScores() throws Exception {
    GameDisplay d = play(1);
    Player p = player(d);
    int x = p.posX;
    // -4 is held for ten frames by pressing without releasing; moving right must gain more than 20
    // pixels.
    d.keyPressed(-4);
    Emulator.frames(d, 10);
    d.keyReleased(-4);
    assertTrue("right moves the player right", p.posX > x + 20);

    Actor car = car(d);
    Emulator.key(d, FIRE);
    // The car may move, so each frame puts the player over its current x at height 165 until the
    // hook holds it or 20 frames pass.
    for (int i = 0; i < 20 && p.grabbed == null; i++) {
      p.posX = car.posX;
      p.posY = 165;
      Emulator.frames(d, 1);
    }
    assertNotNull("the hook takes a car up", p.grabbed);
    d.keyPressed(UP);
    Emulator.frames(d, 20);
    d.keyReleased(UP);
    // The score is read before the drop, so the fall's points show as the difference, at least
    // 100.
    int score = Player.score;
    Emulator.key(d, FIRE);
    Emulator.frames(d, 1);
    assertNull("fire drops it", p.grabbed);
    Emulator.frames(d, 30);
    assertTrue("the car dies of its fall and scores", Player.score >= score + 100);
  }

  @Test
  public void energyDrainsWithTimeAndHumansTakenUpRestoreIt() throws Exception {
    GameDisplay d = play(1);
    Player p = player(d);
    Emulator.key(d, FIRE);
    // The first frame after setting 50 already drains one, so the next drop falls 70 frames later:
    // 69 frames leave 49 and the 70th gives 48.
    Player.energy = 50;
    Emulator.frames(d, 1);
    assertEquals("with the hook out nothing is taken up", 49, Player.energy);
    Emulator.frames(d, 69);
    assertEquals(49, Player.energy);
    Emulator.frames(d, 1);
    assertEquals("level 1 drains one every 70 frames", 48, Player.energy);

    Emulator.key(d, FIRE);
    Emulator.frames(d, 10);
    Actor2 human = ((Actor2[]) Emulator.field(d.scenes[11], "enemies"))[0];
    // The player is put over the first enemy at height 200; one frame later that enemy must be in
    // state 2, taken up.
    p.posX = human.x;
    p.posY = 200;
    Emulator.frames(d, 1);
    assertEquals("taken up", 2, human.state);
    Emulator.frames(d, 30);
    // Over 30 frames energy has to climb from 48 to at least 53, the 5 one human restores.
    assertTrue("taken in, each restores 5", Player.energy >= 53);
    assertTrue("and comes back out of view", Math.abs(human.x - p.posX) > 150);
  }

  @Test
  public void aShotDrainsTheEnergyBar() throws Exception {
    GameDisplay d = play(1);
    Player p = player(d);
    // A kind 1 enemy made without its other arguments, placed on the player and set to state 6,
    // costs 10 energy when collided directly.
    Enemy shot = new Enemy((byte) 1, null, null);
    shot.place(p.posX, p.posY, 8);
    shot.setState((byte) 6);
    Player.energy = 50;
    shot.collideWithPlayer(p);
    assertEquals(40, Player.energy);
  }

  @Test
  public void whenTheCoinsRunOutLevelOneAdvancesAndIsSavedForContinue() throws Exception {
    GameDisplay d = play(1);
    // With no coins left, level 1 moves to FADE_IN of level 2 on the next frame, with no boss
    // WARNING as later levels have.
    Player.coins = 0;
    Emulator.frames(d, 1);
    assertEquals(FADE_IN, Emulator.state(d));
    assertEquals(2, GameScreen2.level);

    // restart() reads the store this game left, so CONTINUE landing on level 2 shows the advance
    // was saved.
    d = Emulator.restart();
    toMainMenu(d);
    Emulator.key(d, DOWN);
    Emulator.key(d, LEFT_SOFT);
    assertEquals("CONTINUE after a restart", 2, GameScreen2.level);
  }

  @Test
  public void laterLevelsWarnOfTheBossWhoseDefeatEndsTheLevel() throws Exception {
    GameDisplay d = play(2);
    Player.coins = 0;
    Emulator.frames(d, 1);
    assertEquals(WARNING, Emulator.state(d));
    until(d, BOSS_FIGHT, 60);

    Enemy2 boss = boss(d);
    Player p = player(d);
    // Boss energy 1 lets a single ram kill it; the player is placed 30 pixels above the boss.
    Enemy2.energy = 1;
    p.posX = boss.x;
    p.posY = boss.y - 30;
    Emulator.frames(d, 1);
    assertEquals("the player rams the boss, which dies", 3, boss.state);
    assertEquals("and is hurt", 23, p.state);
    until(d, FADE_IN, 100);
    assertEquals(3, GameScreen2.level);
    // A new GameData rereads the record, so this checks the saved continueLevel, not the scene's
    // copy.
    assertEquals(3, new GameData().continueLevel);
  }

  @Test
  public void theTenthLevelEndsInVictory() throws Exception {
    GameDisplay d = play(10);
    Player.coins = 0;
    until(d, BOSS_FIGHT, 60);
    Enemy2 boss = boss(d);
    Actor car = car(d);
    // Per the assertion, a car in state 23 is a thrown one; placed on the boss with 10 energy
    // left, one frame must land the hit.
    car.setState((byte) 23);
    car.posX = boss.x;
    car.posY = boss.y;
    Enemy2.energy = 10;
    Emulator.frames(d, 1);
    // hitX and hitY are private to the boss; the spark must lie within one body frame's width and
    // height of it.
    int hitX = ((Integer) Emulator.field(boss, "hitX")).intValue();
    int hitY = ((Integer) Emulator.field(boss, "hitY")).intValue();
    assertTrue("a car thrown into the boss sparks on it and kills it",
        Math.abs(hitX) <= FrameTable.frameWidth[boss.bodyAnim]
        && Math.abs(hitY) <= FrameTable.frameHeight[boss.bodyAnim]);
    // The last level passes VICTORY_FADE, then 8 frames to VICTORY, then a FADE_IN with level 11.
    until(d, VICTORY_FADE, 100);
    Emulator.frames(d, 8);
    assertEquals(VICTORY, Emulator.state(d));
    until(d, FADE_IN, 100);
    assertEquals(11, GameScreen2.level);
  }

  @Test
  public void gameOverArrestsThenARankingScoreEntersItsName() throws Exception {
    GameDisplay d = play(1);
    // Energy 1 runs out at the next drain, which starts the fall, player state 24, and then
    // ARRESTED.
    Player.energy = 1;
    until(d, DYING, 100);
    assertEquals("the fall", 24, player(d).state);
    until(d, ARRESTED, 100);
    // The score is set before the 81 frames that end the arrest, so the ranking check made then
    // sees 1200 and opens name entry, scene 10.
    Player.score = 1200;
    Emulator.frames(d, 81);
    assertEquals("name entry", 10, d.getSceneIndex());
    assertTrue("the edited row's letters show through its bar",
        Emulator.pixel(58, 63) != Emulator.pixel(20, 63));
    // DOWN, right, UP, then LEFT_SOFT to confirm; the top row must then read B AAA.
    Emulator.key(d, DOWN);
    Emulator.key(d, -4);
    Emulator.key(d, UP);
    Emulator.key(d, LEFT_SOFT);
    assertEquals("high scores", 7, d.getSceneIndex());
    assertEquals("B AAA", ((String[]) Emulator.field(d.scenes[7], "items"))[0]);
    // The store started empty, so every score was 0 and getRank places 1200 at row 0.
    assertEquals(1200, new GameData().getScores()[0]);

    d = play(1);
    Player.energy = 1;
    until(d, ARRESTED, 200);
    // The second game scores 0; against a table still holding nine zeros getRank runs past each
    // equal entry to 10, so the arrest ends at the main menu, scene 3.
    Emulator.key(d, RIGHT_SOFT);
    Emulator.frames(d, 1);
    assertEquals("a score of 0 does not rank", 3, d.getSceneIndex());
  }

  @Test
  public void pauseResumesTheSameGameTogglesSoundAndGoesBackToTitle() throws Exception {
    GameDisplay d = play(1);
    // Kept so the asserts below can show resuming keeps this same scene object.
    FrameListener game = d.scenes[11];
    Emulator.key(d, RIGHT_SOFT);
    assertEquals(6, d.getSceneIndex());
    Emulator.frames(d, 5);
    Emulator.key(d, LEFT_SOFT);
    assertSame("Resume Game", game, d.scenes[11]);
    assertEquals(11, d.getSceneIndex());
    assertEquals(PLAYING, Emulator.state(d));

    // hideNotify during play switches to the pause menu, scene 6.
    d.hideNotify();
    assertEquals("hidden, the game pauses", 6, d.getSceneIndex());
    d.showNotify();
    // Settings opened from pause is scene 5, not the main menu's 4; LEFT_SOFT toggles and
    // RIGHT_SOFT returns to pause, turning on the sound toMainMenu had left off.
    Emulator.key(d, DOWN);
    Emulator.key(d, LEFT_SOFT);
    assertEquals("Settings", 5, d.getSceneIndex());
    Emulator.frames(d, 1);
    Emulator.key(d, LEFT_SOFT);
    Emulator.key(d, RIGHT_SOFT);
    assertTrue(Sound.isEnabled());
    assertEquals(6, d.getSceneIndex());

    // Two rows down is Back to Title; the main menu's first item then resumes the held game rather
    // than starting a new one.
    Emulator.key(d, DOWN);
    Emulator.key(d, DOWN);
    Emulator.key(d, LEFT_SOFT);
    assertEquals("Back to Title", 3, d.getSceneIndex());
    Emulator.key(d, LEFT_SOFT);
    assertSame("RESUME GAME tops the menu", game, d.scenes[11]);
    assertEquals(11, d.getSceneIndex());
  }
}
