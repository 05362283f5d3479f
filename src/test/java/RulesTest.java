/*
 * Checks the rules beneath the scenes directly: FrameTable's animation steps and hit boxes,
 * BitmapFont's measuring, wrapping and drawing, the Enemy shots' motion and hits, GameData's
 * ranking, and the numbers of enemies and hazards a level builds. Expected values come from the
 * frame tables of x.dat and are worked through in the comments beside each check. The emulator is
 * started before any test, and the last test builds real games through GameTest.play.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, with the frame tables of x.dat. */
public class RulesTest {
  @BeforeClass
  public static void emulator() throws Exception {
    Emulator.start();
  }

  @Test
  public void animationsStepByFrameLengthWrapWhenLoopingAndFinishOtherwise() {
    // Animation 12 loops over 4 frames, 11 stops after its 17; every frame lasts 2 ticks.
    FrameTable.startAnimation(12, 0, 0, false, false);
    assertEquals(0, FrameTable.currentFrame[12]);
    FrameTable.stepAnimation(12, false);
    assertEquals(1, FrameTable.currentFrame[12]);
    assertEquals(0, FrameTable.frameTimer[12]);
    // Animation 12 has 4 frames, so stepping from 3 wraps to 0, and with reverse set, from 0 it
    // wraps to 3.
    FrameTable.startAnimation(12, 3, 1, false, false);
    assertEquals("wraps to the first frame", 0, FrameTable.currentFrame[12]);
    FrameTable.startAnimation(12, 0, 1, false, true);
    assertEquals("reversed, wraps to the last", 3, FrameTable.currentFrame[12]);

    // 16 is animation 11's last frame, so it is finished at once; frameCount reports 16, the last
    // index, not the 17 frames.
    FrameTable.startAnimation(11, 16, 1, false, false);
    assertEquals(16, FrameTable.currentFrame[11]);
    assertTrue(FrameTable.finished[11]);
    FrameTable.stepAnimation(11, false);
    assertEquals("a finished animation keeps its frame", 16, FrameTable.currentFrame[11]);
    assertEquals(16, FrameTable.frameCount(11));
  }

  @Test
  public void framesCollideByTheirPartsAroundTheirOrigins() {
    // The player (animation 0, 32x20 about its centre) and a shot (66, 8x8 about its centre).
    assertTrue(FrameTable.collidesWith(100, 100, 0, 0, 0, 118, 100, 66, 0, 0));
    assertFalse(FrameTable.collidesWith(100, 100, 0, 0, 0, 125, 100, 66, 0, 0));
    // A car (63, 40x12, origin 20, 4) reaches 8 below its anchor, and 4 when flipped vertically.
    assertTrue(FrameTable.collidesWith(100, 100, 63, 0, 0, 100, 111, 66, 0, 0));
    assertFalse(FrameTable.collidesWith(100, 100, 63, 0, 2, 100, 111, 66, 0, 0));
    assertNull("animations without parts never collide", FrameTable.getHitBoxes(4, 0, 0));
    // With flip 1, horizontal, the player's centred box mirrors onto itself: x -16, y -10, 32 by
    // 20.
    assertArrayEquals(new short[] {-16, -10, 32, 20}, FrameTable.getHitBoxes(0, 0, 1));
  }

  @Test
  public void fontsMeasureWithSpacingAndWrapAtSpacesAndNewlines() throws Exception {
    BitmapFont font = new BitmapFont((short) 42, new byte[] {5, 3, 4}, (byte) 10,
        new char[] {'a', 'b', ' '});
    // Advances a 5, b 3, space 4: "ab a" is 5 + 3 + 4 + 5 = 17, and z, not in the font, adds
    // nothing to 8.
    assertEquals(17, font.measureText("ab a"));
    assertEquals("unknown glyphs measure 0", 8, font.measureText("abz"));
    font.setSpacing(1);
    assertEquals(14, font.measureText("ab a"));
    font.setSpacing(0);
    // At width 14, "ab " takes 12 and the next word would pass 14, so it starts a new line; a
    // newline ends a line as a space.
    assertArrayEquals(new String[] {"ab ", "ab"}, font.wrapLines("ab ab".toCharArray(), 14));
    assertArrayEquals(new String[] {"a ", "b"}, font.wrapLines("a\nb".toCharArray(), 100));
    // "aaa" needs 15 of 12 pixels, so it breaks after "aa" at 10; at width 4 each 5-pixel glyph
    // gets its own line.
    assertArrayEquals("a word longer than the line is cut", new String[] {"aa", "a"},
        font.wrapLines("aaa".toCharArray(), 12));
    assertArrayEquals("a glyph wider than the line stands alone", new String[] {"a", "b"},
        font.wrapLines("ab".toCharArray(), 4));

    // The restarted display's Canvas draws into the test screen; after a black fill, drawing from
    // index 1 with count 1 paints only b at 0, 0.
    Canvas canvas = Emulator.restart().getCamera();
    canvas.setGraphics(Emulator.screen.getGraphics());
    canvas.setColor(0);
    canvas.fillRect(0, 0, 240, 240);
    font.drawChars(canvas, 0, 0, "ab".toCharArray(), 1, 1);
    assertTrue("the count runs from the start index", Emulator.pixel(1, 1) != 0);
  }

  @Test
  public void shotsLaunchAndSteerAndBeamsHitOnlyTheirRow() {
    Enemy rocket = new Enemy((byte) 10, null, null);
    rocket.place(100, 100, 0);
    rocket.setState((byte) 3);
    rocket.update();
    rocket.update();
    // Two updates in state 3 leave the rocket at 95, 5 pixels straight up from 100.
    assertEquals("launched straight up", 95, rocket.posY);

    Player player = new Player();
    player.posX = 200;
    player.posY = 150;
    Enemy shot = new Enemy((byte) 9, null, null);
    shot.place(100, 50, 0);
    shot.setState((byte) 7);
    // From 100, 50 with the player at 200, 150, firing must switch the shot to state 5 at speed 8.
    shot.fire(player);
    assertEquals("a falling shot beside the player turns toward it", 5, shot.state);
    assertEquals(8, shot.speed);

    Enemy beam = new Enemy((byte) 17, null, null);
    beam.place(100, 100, 1);
    beam.setState((byte) 6);
    player.posX = 110;
    // One pixel under the beam's reach, frame 26's height plus 12 below row 99, so the player
    // keeps state 0; at the beam's own row 100 it gets state 21.
    player.posY = 100 - 1 + FrameTable.frameHeight[26] + 12;
    beam.collideWithPlayer(player);
    assertEquals("below the beam's row", 0, player.state);
    player.posY = 100;
    beam.collideWithPlayer(player);
    assertEquals("in it", 21, player.state);
  }

  @Test
  public void aResultRanksBelowEqualScoresAndPushesOutTheLast() throws Exception {
    Emulator.fresh();
    GameData data = new GameData();
    // A fresh table holds ten zeros, and getRank steps past every entry scoring as much, so 0 gets
    // rank 10 and does not rank.
    assertFalse("nothing beats an empty table with 0", data.isHighScore(1, 0));
    for (int i = 1; i <= 10; i++) {
      // Each larger score ranks first, so after 100 to 1000 the table runs from N10's 1000 down to
      // N1's 100.
      data.addScore("N" + i, i, i * 100);
    }
    assertEquals("N10", data.getNames()[0]);
    assertEquals(100, data.getScores()[9]);
    // 1000, 900, 800, 700, 600 and 500 all reach 500, so the new 500 takes rank 6, and 100 against
    // a last 100 gets rank 10.
    assertEquals("after the equal 500", 6, data.getRank(3, 500));
    assertFalse(data.isHighScore(9, 100));
    data.addScore("NEW", 3, 500);
    assertEquals("NEW", data.getNames()[6]);
    assertEquals(3, data.getLevels()[6]);
    // Inserting at 6 shifts rows 6 to 8 down and drops N1's 100, so 200 ends the table.
    assertEquals("the last one is dropped", 200, data.getScores()[9]);
    data.getNames()[0] = "X";
    // Writing into the returned copy leaves the table alone, and a new GameData reads N10 back
    // from the saved record.
    assertEquals("callers get copies", "N10", new GameData().getNames()[0]);
  }

  @Test
  public void levelsBuildTheirCountsOfEnemiesAndHazards() throws Exception {
    GameDisplay d = GameTest.play(1);
    Actor[] hazards = (Actor[]) Emulator.field(d.scenes[11], "hazards");
    // Level 1 builds 15 + 15 + 3 enemies and between 6 and 12 hazards, all of kind 2 or lower.
    assertEquals(15 + 15 + 3, ((Actor2[]) Emulator.field(d.scenes[11], "enemies")).length);
    for (int i = 0; i < hazards.length; i++) {
      assertTrue("level 1 has only walkers, rollers and sliders", hazards[i].kind <= 2);
    }
    assertTrue(hazards.length >= 6 && hazards.length <= 12);

    d = GameTest.play(8);
    hazards = (Actor[]) Emulator.field(d.scenes[11], "hazards");
    assertEquals(13 + 13 + 3, ((Actor2[]) Emulator.field(d.scenes[11], "enemies")).length);
    // Level 8's 13 + 13 + 3 enemies and 19 hazards, summed as the message lists them.
    assertEquals("2 walkers, rollers and sliders each, 2 heavies, 2 planes, 3 lasers, a swooper,"
        + " a drop, 2 smokes, 2 sparks", 6 + 2 + 2 + 3 + 1 + 1 + 2 + 2, hazards.length);

    // The hazard at groupIndex + 3, which per the message follows the three lasers, is set to
    // state 10; one frame must return it to 0.
    Actor swooper = hazards[((Byte) Emulator.field(d.scenes[11], "groupIndex")).intValue() + 3];
    swooper.setState((byte) 10);
    Emulator.frames(d, 1);
    assertEquals("the hazard after the three lasers comes back", 0, swooper.state);
  }
}
