/**
 * Implements every non-game scene of GameDisplay in one class. start, update, paint and onKeyDown
 * each switch on app.getSceneIndex() to pick that scene's list setup, timing, drawing and key
 * handling. start fills items, update advances tick and the key auto-repeat, paint draws from
 * items and selected, and the key handlers move selected or call switchScreen. GameDisplay builds
 * a fresh instance on each switch into these scenes unless memoryMode is 2, so tick, selected and
 * the other fields normally start at their initial values for each scene. Names and scores come
 * from the shared GameData, while a new entry's level and score come from GameScreen2.level and
 * Player.score.
 */
public final class MenuScreen
        implements FrameListener {

    private GameDisplay app;
    private GameData data;

    /**
     * Per-scene frame counter: it times the splash delay, sets the blink phase of the
     * press-any-key prompt and tracks how far the pause panel has slid in.
     */
    private int tick = 0;
    /**
     * Rows shown by the current scene, filled in start: menu labels, settings rows, high-score
     * names or word-wrapped text lines.
     */
    private String[] items;
    private int[] highscore;
    private byte[] level;
    /**
     * Row that the newly ranked score occupies in the name-entry scene.
     */
    private byte editLine;
    /**
     * Highlighted item in menus, first visible line in scrolling text, or the character column
     * being edited in name entry.
     */
    private int selected;
    /**
     * Key code to auto-repeat, or -9999 when no key is held.
     */
    private int repeatKey;
    /**
     * Updates left before repeatKey fires again.
     */
    private int repeatDelay;
    /**
     * Together with maxHeight, the size of the text area used for wrapping and scrolling in the
     * instructions and about scenes.
     */
    private int maxWidth = 191;
    /**
     * Number of wrapped lines that fit in maxHeight; only the instructions and about scenes set
     * it.
     */
    private int viewLen;
    private int maxHeight = 157;
    /**
     * One index per name character into the alphabet string; every entry starts at 0.
     */
    private int nameCursor[] = new int[5];
    /**
     * Set by resume in the pause scene so that the next paint redraws the game scene once instead
     * of the pause menu.
     */
    private boolean resumed = false;
    /**
     * When set, the main menu's start replays sound 0 and then clears the flag.
     */
    public static boolean isExit;

    public MenuScreen(GameDisplay gd, GameData gs) {
        app = gd;
        data = gs;
        gd.getCamera().loadImages(1, 46, 60, 0, 0, 0);
    }

    public final void start() {
        Canvas g = app.getCamera();
        g.replaceColors(10, 42, new int[]{0x66cc66}, new int[]{0xfffffe});

        switch (app.getSceneIndex()) {
            case 0: // Enable sound
                break;
            case 1: // Splash
                break;
            case 2: //  Press any key
                Sound.play(0, false);
                break;
            case 3: // Main menu
                // Mode 1 is set by Back to Title in the pause menu, so the list then begins with
                // RESUME GAME. The key handler matches labels rather than indexes, so the shifted
                // positions need no other change.
                if (app.getMemoryMode() == 1) {
                    items = new String[]{"RESUME GAME", "NEW GAME", "CONTINUE", "HIGH SCORE", "SETTINGS", "INSTRUCTIONS", "ABOUT"};
                } else {
                    items = new String[]{"NEW GAME", "CONTINUE", "HIGH SCORE", "SETTINGS", "INSTRUCTIONS", "ABOUT"};
                }
                if (isExit) {
                    Sound.play(0, false);
                    isExit = false;
                }
                break;
            case 4: // Settings
            case 5:
                items = new String[2];
                // The row text holds the setting itself: the key handlers read the trailing On or
                // Off with endsWith, and only the back key writes it to Sound.
                items[0] = "Sound          ";
                if (Sound.isEnabled()) {
                    items[0] += " On";
                } else {
                    items[0] += " Off";
                }
                // Vibration is a fixed N/A row; selecting it changes nothing.
                items[1] = "Vibration      ";
                items[1] += " N/A";
                break;
            case 6: // Paused
                tick = 0;
                items = new String[]{"Resume Game", "Settings", "Back to Title"};
                break;
            case 7: // Highscore
                items = data.getNames();
                break;
            case 8: // Instructions
                // Lines that fit the text area: with a 12-pixel font, 157 / 14 gives 11 visible
                // lines.
                viewLen = maxHeight / (data.textFont.getHeight() + 2);
                items = data.textFont.wrapLines(("An alien has wandered around the galaxy in his UFO. He lost his way and decided to make Earth his home planet. He decided to kill all humans and launch a large-scale destruction on The Earth!\n\nTurn giant creatures and advanced weapons into worthless rescue teams today!\n\n\nInstructions:\n\nAs a predator, your goal is to launch a large scale destruction campaign and capture The Earth.\n\nFly over the humans and devour them into your spaceship to increase the energy level of your UFO.\n\nManipulate background items such as cars to attack the rescue teams.\n\n\n\nKeypads:\n2/ Up: Move Up\n8/ Down: Move Down\n4/ Left: Move Left\n6/ Right: Move Right\n5/ Fire: Launch / Close the cupule or to release any devoured items.\n").toCharArray(), maxWidth);
                break;
            case 9: // About
                viewLen = maxHeight / (data.textFont.getHeight() + 2);
                items = data.textFont.wrapLines(("Brightplay\nUFO Predator\nV.1.0.0\nProgram by Brightplay.\n(c) Brightplay 2006.\nAll Rights Reserved.\nhttp://corp.brightplay.example\n").toCharArray(), maxWidth);
                break;
            case 10: // Highscore Edit
                items = data.getNames();
                highscore = data.getScores();
                level = data.getLevels();

                // getRank turns the finished game's level and score into the row the new entry
                // takes.
                editLine = (byte) data.getRank(GameScreen2.level, Player.score);
                // Rows from the new rank down move one place and the last row is lost. For rank 2
                // in a 5-row table, rows 3 and 2 move to 4 and 3, which frees row 2.
                for (int j = items.length - 1; j > editLine; j--) {
                    items[j] = items[j - 1];
                    highscore[j] = highscore[j - 1];
                    level[j] = level[j - 1];
                }
                //empty name
                items[editLine] = "AAAAA";
                // The visible name of this row is drawn from nameCursor during entry, so the text
                // set above only lasts until confirm replaces it.
                level[editLine] = GameScreen2.level;
                highscore[editLine] = Player.score;
                break;
            case 12:
                break;
        }
    }

    public final void stop() {
    }

    public final void pause() {
    }

    public final void resume() {
        switch (app.getSceneIndex()) {
            case 5:
                break;
            case 6:
                // The next drawPaused paints the game scene once, which restores the picture
                // behind the pause panel.
                resumed = true;
                // redraw the game backdrop behind the pause menu
                if (app.scenes[11] != null) {
                    GameScreen2.backgroundDirty = true;
                    GameScreen2.drawBackdrop(app.getCamera());
                }
                break;
            default:
                // Every other scene except the settings overlay restarts sound 0 when resumed.
                Sound.play(0, false);
        }
    }

    public final void update() {
        switch (app.getSceneIndex()) {
            case 0: // Enable sound
                return;
            case 1: // Splash
                // The splash stays up for 20 updates, and the 21st update switches to the
                // press-any-key scene.
                if (++tick > 20) {
                    app.switchScreen((byte) 2);
                    return;
                } else if (tick <= 10) {
                    return;
                }
                break;
            case 2: //  Press any key
                // Keeps tick cycling from 0 to 9. drawPressAnyKey shows the prompt for ticks 0 to
                // 6, so it is visible for 7 of every 10 updates.
                if (++tick >= 10) {
                    tick %= 10;
                }
                return;
            case 6: // Paused
                // Drives the panel slide in drawPaused, and keeps counting after the panel is
                // fully shown.
                tick++;
                break;
            case 7: // Highscore
            case 8: // Instructions
            case 9: // About
                // repeat the held key after five ticks
                if (repeatKey != -9999 && repeatDelay > 0) {
                    // onKeyDown sets repeatDelay back to 5, so a held key repeats every five
                    // updates until onKeyUp sets repeatKey to -9999.
                    if (--repeatDelay == 0) {
                        onKeyDown(repeatKey);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void paint(Canvas g) {
        switch (app.getSceneIndex()) {
            case 0: // Enable sound
                drawEnableSound(g);
                return;
            case 1: // Splash
                drawSplash(g);
                return;
            case 2: //  Press any key
                drawPressAnyKey(g);
                return;
            case 3: // Main menu
                drawSelectMenu(g);
                return;
            case 4: // Settings
            case 5:
                drawSettings(g);
                return;
            case 6: // Paused
                drawPaused(g);
                return;
            case 7: // Highscore
                drawHighScores(g);
                return;
            case 8: // Instructions
                drawInstructions(g);
                return;
            case 9: // About
                drawAbout(g);
                return;
            case 10: // Highscore Edit
                drawNameEntry(g);
                return;
            case 12:
                break;
        }
    }

    private void drawEnableSound(Canvas g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 240);
        // Subtraction binds tighter than the shift, so y is (240 - height) / 2; a 12-pixel font
        // gives 114.
        data.textFont.drawTextAligned(g, 120, 240 - data.textFont.getHeight() >> 1, "Enable Sound?", (byte) 1);
        drawSoftKeys(g, "YES", "NO");
    }

    private void drawSplash(Canvas g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 240);
        g.drawImage(0, 60, 94);
    }

    private void drawPressAnyKey(Canvas g) {
        g.drawImage(1, 0, 0);
        g.drawImage(5, 0, 0);

        if (tick <= 6) {
            data.textFont.drawTextAligned(g, 240 / 2, 167, "Press Any Key", (byte) 1);
        }
    }

    private void drawSelectMenu(Canvas g) {
        g.drawImage(1, 0, 0);
        g.drawImage(5, 0, 0);

        g.setColor(0x000000);
        g.fillRect(0, 169, 240, 31);
        g.drawImage(3, 0, 172);
        // Only the selected label is shown, and the arrows above and below appear only when there
        // are items before or after it.
        data.highlightFont.drawTextAligned(g, 120, 178, items[selected], (byte) 1);

        if (selected > 0) {
            g.drawRegion(7, 113, 161, 13, 9, 0, 0);
        }
        if (selected < items.length - 1) {
            g.drawRegion(7, 113, 200, 13, 9, -13, 0);
        }
        drawSoftKeys(g, "SELECT", "EXIT");
    }

    private void drawSettings(Canvas g) {
        // Scene 4 is opened from the main menu and fills the screen. Scene 5 is opened from the
        // pause menu and only blacks out the panel from y 115 down, leaving the paused game
        // visible above it.
        if (app.getSceneIndex() == 4) {
            g.drawImage(46, 0, 0);
            drawTitle(g, "SETTINGS");

            int iCaptionY = 107;
            for (int i = 0; i < items.length; i++) {
                if (i != selected) {
                    data.menuFont.drawText(g, 54, iCaptionY, items[i]);
                } else {
                    g.drawImage(3, 0, iCaptionY - 5);
                    g.drawRegion(6, 131, iCaptionY + 1, 9, 13, 0, 0);
                    g.drawRegion(6, 183, iCaptionY + 1, 9, 13, -9, 0);
                    data.highlightFont.drawText(g, 54, iCaptionY, items[i]);
                }
                iCaptionY += 14 + data.menuFont.getHeight();
            }
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 115, 240, 125);
            data.titleFont.drawTextAligned(g, 120, 120, "SETTINGS", (byte) 1);
            int iCaptionY = 157;
            for (int i = 0; i < items.length; i++) {
                if (i != selected) {
                    data.menuFont.drawTextAligned(g, 54, iCaptionY, items[i], (byte) 0);
                } else {
                    g.drawRegion(3, 0, iCaptionY - 5, FrameTable.imageWidth[3], FrameTable.imageHeight[3], 0, 0);
                    g.drawRegion(6, 131, iCaptionY + 1, 9, 13, 0, 0);
                    g.drawRegion(6, 183, iCaptionY + 1, 9, 13, -9, 0);
                    data.highlightFont.drawTextAligned(g, 54, iCaptionY, items[i], (byte) 0);
                }
                iCaptionY += 9 + data.menuFont.getHeight();
            }
        }
        drawSoftKeys(g, "SELECT", "CONFIRM");
    }

    private void drawPaused(Canvas g) {
        // After a resume the game scene is painted for one frame and the flag is cleared, so later
        // frames draw the menu again.
        if (resumed) {
            app.scenes[11].paint(g);
            resumed = false;
            return;
        }

        if (tick >= 5) {
            g.setColor(0x000000);
            g.fillRect(0, 115, 240, 125);
            data.titleFont.drawTextAligned(g, 120, 120, "PAUSED", (byte) 1);
            int iCaptionY = 149;
            for (int i = 0; i < items.length; i++) {
                if (i != selected) {
                    data.menuFont.drawTextAligned(g, 120, iCaptionY, items[i], (byte) 1);
                } else {
                    g.drawRegion(3, 0, iCaptionY - 6, FrameTable.imageWidth[3], FrameTable.imageHeight[3], 0, 0);
                    data.highlightFont.drawTextAligned(g, 120, iCaptionY, items[i], (byte) 1);
                }
                iCaptionY += 9 + data.menuFont.getHeight();
            }
            drawSoftKeys(g, "SELECT", null);
        } else {
            g.setColor(0x000000);
            // The black panel grows 25 pixels per tick from the bottom: tick 2 gives 50, and from
            // tick 5 on the full 125-pixel panel holds the menu.
            int h = tick * 125 / 5;
            g.fillRect(0, 240 - h, 240, h);
        }
    }

    private void drawHighScores(Canvas g) {
        g.drawImage(46, 0, 0);
        drawTitle(g, "HIGH SCORE");
        // Levels and scores are read again on every frame, while the names come from items,
        // captured in start.
        byte[] levels = data.getLevels();
        int[] scores = data.getScores();

        int y = 59;
        BitmapFont f = data.menuFont;

        for (int i = 0; i < items.length; i++) {
            f.drawTextAligned(g, 24, y, (i + 1) + ".", (byte) 2);
            f.drawTextAligned(g, 45, y, items[i], (byte) 0);
            f.drawTextAligned(g, 120, y, "LV " + levels[i], (byte) 0);
            f.drawTextAligned(g, 225, y, scores[i] + "", (byte) 2);
            y += 6 + f.getHeight();
        }
        drawSoftKeys(g, null, "BACK");
    }

    private void drawInstructions(Canvas g) {
        g.drawImage(46, 0, 0);
        drawTitle(g, "INSTRUCTIONS");
        drawList(g, 21, 53, maxWidth, maxHeight, 2);
        drawSoftKeys(g, null, "BACK");
    }

    private void drawAbout(Canvas g) {
        g.drawImage(46, 0, 0);
        drawTitle(g, "ABOUT");
        drawList(g, 45, 53, maxWidth, maxHeight, 2);
        drawSoftKeys(g, null, "BACK");
    }

    private void drawNameEntry(Canvas g) {
        g.drawImage(46, 0, 0);
        drawTitle(g, "HIGH SCORE");

        int y = 59;

        BitmapFont f = data.menuFont;

        for (int i = 0; i < items.length; i++) {
            if (i != editLine) {
                (f = data.menuFont).drawTextAligned(g, 50, y, items[i], (byte) 0);
            } else {
                f = data.highlightFont;
                // The edited row is drawn from nameCursor rather than items, so each key change
                // shows at once.
                for (int c = 0; c < nameCursor.length; c++) {
                    f.drawTextAligned(g, 50 + c * 13 + 6 + 2, y, "" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(nameCursor[c]), (byte) 1);
                }
            }
            f.drawTextAligned(g, 44, y, (i + 1) + ".", (byte) 2);
            f.drawTextAligned(g, 130, y, "LV " + level[i], (byte) 0);
            f.drawTextAligned(g, 230, y, highscore[i] + "", (byte) 2);
            y += 6 + f.getHeight();
        }

        // Recomputes the edited row's y with the same 59 + row * (6 + height) spacing as the loop,
        // to place the highlight bar and the arrows.
        y = 59 + editLine * (6 + f.getHeight());
        g.drawImage(3, 0, y - 6);
        // Arrows sit above and below the selected column. For column 2 they start at x 77, next to
        // that column's character, drawn at x 84.
        g.drawRegion(7, 45 + selected * 13 + 6, y - 2 - 9, 13, 9, 0, 0);
        g.drawRegion(7, 45 + selected * 13 + 6, y + f.getHeight() + 1 - 2, 13, 9, -13, 0);
        drawSoftKeys(g, "CONFIRM", null);
    }

    private void drawList(Canvas g, int textX, int textY, int maxWidth, int maxHeight, int leading) {
        // When every line fits, the block is centred vertically. Seven lines of a 12-pixel font
        // with leading 2 take 98 pixels, so textY moves down (157 - 98) / 2 = 29.
        if (viewLen > items.length) {
            textY += (maxHeight - (items.length * (data.textFont.getHeight() + leading))) >> 1;
        }
        // Draws at most viewLen lines starting at selected, which acts as the scroll offset.
        for (int i = selected; i < selected + viewLen && i < items.length; i++) {
            data.textFont.drawText(g, textX, textY + (i - selected) * (data.textFont.getHeight() + leading), items[i]);
        }
        if (selected > 0) {
            g.drawRegion(7, 223, 48, 13, 9, 0, 0);
        }
        // The down arrow uses the same limit as handleScrollKey, so it disappears once the last
        // line is on screen.
        if (selected < items.length - viewLen) {
            g.drawRegion(7, 223, 211, 13, 9, -13, 0);
        }
    }

    /**
     * A null label skips that side's image and text. Each label is centred vertically in a
     * 12-pixel band that starts two pixels below the top of the bar.
     */
    public static final void drawSoftKeys(Canvas g, String left, String right) {
        if (left != null) {
            g.resetClip();
            g.drawImage(2, 0, 240 - FrameTable.imageHeight[2]);
            GameData.softKeyFont.drawTextAligned(g, 40, 240 - FrameTable.imageHeight[2] + 2 + ((12 - GameData.softKeyFont.getHeight()) >> 1), left, (byte) 1);
        }
        if (right != null) {
            g.drawImageAnchored(2, 240 - FrameTable.imageWidth[2], 240 - FrameTable.imageHeight[2], 1);
            GameData.softKeyFont.drawTextAligned(g, 240 - FrameTable.imageWidth[2] + 48, 240 - FrameTable.imageHeight[2] + 2 + ((12 - GameData.softKeyFont.getHeight()) >> 1), right, (byte) 1);
        }
    }

    public final void onKeyUp(int keyCode) {
        // no key to repeat
        repeatKey = -9999;
    }

    public final void onKeyDown(int keyCode) {
        // Every press arms the five-tick auto-repeat used by the scrolling scenes in update.
        repeatKey = keyCode;
        repeatDelay = 5;
        switch (app.getSceneIndex()) {
            case 0: // Enable sound
                handleSoundPrompt(keyCode);
                break;
            case 1: // Splash, no key handling
                break;
            case 2: // Press any key
                app.switchScreen((byte) 3);
                return;
            case 3: // Main menu
                handleMainMenuKey(keyCode);
                return;
            case 4: // Settings
            case 5:
                handleSettingsKey(keyCode);
                return;
            case 6: // Paused
                handlePauseKey(keyCode);
                return;
            case 7: // Highscore
            case 8: // Instructions
            case 9: // About
                handleScrollKey(keyCode);
                return;
            case 10: // Highscore Edit
                handleNameKey(keyCode);
                return;
            case 12:
                handleInfoKey(keyCode);
                break;
        }
    }

    private void handlePauseKey(int keyCode) {
        String strItem;
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                // The memory mode must be set before switchScreen, because switchScreen reads it.
                // Mode 2 restarts the game scene held in slot 11. Mode 1 keeps the pause scene's
                // slot and makes the main menu offer RESUME GAME.
                if ((strItem = items[selected]).equals("Resume Game")) {
                    app.setMemoryMode((byte) 2);
                    Sound.stop();
                    app.switchScreen((byte) 11);
                    return;
                } else if (strItem.equals("Settings")) {
                    // Scene 5 is the settings overlay, and its back key returns to scene 6.
                    app.switchScreen((byte) 5);
                } else if (strItem.equals("Back to Title")) {
                    app.setMemoryMode((byte) 1);
                    app.switchScreen((byte) 3);
                    return;
                }
                break;
            case -1:
            case 50:
                // Up stops at the first item and down stops at the last; neither wraps around.
                if (selected > 0) {
                    selected--;
                } else {
                    return;
                }
                break;
            case -2:
            case 56:
                if (selected < items.length - 1) {
                    selected++;
                }
                break;
        }
    }

    private void handleScrollKey(int keyCode) {
        switch (keyCode) {
            // The back key returns to the main menu from the high-score, instructions and about
            // scenes.
            case -7:
                app.switchScreen((byte) 3);
                break;
            case -1:
            case 50:
                if (selected > 0) {
                    selected--;
                } else {
                    return;
                }
                break;
            case -2:
            case 56:
                // Scrolling stops once the last viewLen lines are on screen: 20 lines with viewLen
                // 11 allow offsets 0 to 9.
                if (selected < items.length - viewLen) {
                    selected++;
                }
                break;
        }
    }

    private void handleSoundPrompt(int keyCode) {
        switch (keyCode) {
            // Either answer stores the choice in Sound and moves on to the splash scene.
            case -6:
                Sound.setEnabled(true);
                app.switchScreen((byte) 1);
                return;
            case -7:
                Sound.setEnabled(false);
                app.switchScreen((byte) 1);
                break;
        }
    }

    private void handleMainMenuKey(int keyCode) {
        String strItem;
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                // NEW GAME (mode 0) and CONTINUE (mode 3) both make switchScreen build a new game
                // scene, while RESUME GAME (mode 2) restarts the kept one. Sound is stopped before
                // each.
                if ((strItem = items[selected]).equals("RESUME GAME")) {
                    app.setMemoryMode((byte) 2);
                    Sound.stop();
                    app.switchScreen((byte) 11);
                    return;
                } else if (strItem.equals("NEW GAME")) {
                    app.setMemoryMode((byte) 0);
                    Sound.stop();
                    app.switchScreen((byte) 11);
                    return;
                } else if (strItem.equals("CONTINUE")) {
                    app.setMemoryMode((byte) 3);
                    Sound.stop();
                    app.switchScreen((byte) 11);
                    return;
                } else if (strItem.equals("HIGH SCORE")) {
                    app.switchScreen((byte) 7);
                    return;
                } else if (strItem.equals("SETTINGS")) {
                    app.switchScreen((byte) 4);
                    return;
                } else if (strItem.equals("INSTRUCTIONS")) {
                    app.switchScreen((byte) 8);
                    return;
                } else if (strItem.equals("ABOUT")) {
                    app.switchScreen((byte) 9);
                    return;
                }
                break;
            case -1:
            case 50:
                if (selected > 0) {
                    selected--;
                } else {
                    return;
                }
                break;
            case -2:
            case 56:
                if (selected < items.length - 1) {
                    selected++;
                }
                break;
            case -7:
                app.stop();
                return;
        }
    }

    private void handleSettingsKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
            case 52:
            case -3:
            case 54:
            case -4:
                // Confirm and the left and right keys only flip the row's On/Off text. The
                // replacement strings are padded differently from those in start, but only the
                // suffix is ever read.
                if (selected == 0) {
                    if (items[0].endsWith(" Off")) {
                        items[0] = "Sound           On";
                    } else {
                        items[0] = "Sound           Off";
                    }
                } else if (selected == 1) {
                    return;
                }
                break;
            case -1:
            case 50:
                if (selected > 0) {
                    selected--;
                } else {
                    return;
                }
                break;
            case -2:
            case 56:
                if (selected < items.length - 1) {
                    selected++;
                }
                break;
            case -7:
                // The back key commits the row: Sound changes only when its current state differs
                // from the label. Turning sound on from the main-menu settings also starts sound 0
                // there.
                boolean before = Sound.isEnabled();
                if (!before && items[0].endsWith(" On")) {
                    Sound.setEnabled(true);
                } else if (before && items[0].endsWith(" Off")) {
                    Sound.setEnabled(false);
                }

                // Each settings scene returns to the scene that opened it.
                switch (app.getSceneIndex()) {
                    case 4: //Main Menu settings
                        if (!before && items[0].endsWith(" On")) {
                            Sound.play(0, false);
                        }
                        app.switchScreen((byte) 3);
                        break;
                    case 5: //Paused settings
                        app.switchScreen((byte) 6);
                        break;
                }
                return;
        }
    }

    private void handleNameKey(int keyCode) {
        String name;
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                name = "";
                // Joins the five chosen characters into the name given to addScore, along with the
                // finished game's level and score. The high-score scene then shows the stored
                // table.
                for (int c = 0; c < nameCursor.length; c++) {
                    name += "" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(nameCursor[c]);
                }
                items[editLine] = name;
                data.addScore(name, GameScreen2.level, Player.score);
                app.switchScreen((byte) 7);
                break;
            case 52:
            case -3:
                if (selected > 0) {
                    selected--;
                }
                break;
            case 54:
            case -4:
                if (selected < nameCursor.length - 1) {
                    selected++;
                }
                break;
            case -2:
            case 56:
                // Down steps forward through the alphabet and wraps from the trailing space back
                // to A.
                nameCursor[selected] = (nameCursor[selected] + 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length();
                return;
            case -1:
            case 50:
                // Up adds length - 1 instead of subtracting 1, so the modulo never sees a negative
                // value: index 0 becomes 36, the space.
                nameCursor[selected] = (nameCursor[selected] + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length() - 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length();
                return;
        }
    }

    private void handleInfoKey(int keyCode) {
        switch (keyCode) {
            // Key -6 saves the records first; every key then ends in app.stop().
            case -6:
                data.saveRecords();
                break;
        }
        app.stop();
    }

    public final void drawTitle(Canvas g, String strTitle) {
        g.drawImage(4, 0, 20);
        // Centres the title in a 150-pixel span that starts at x 20: a 90-pixel title starts at 20
        // + 30 = 50.
        int x = 20 + ((150 - data.titleFont.measureText(strTitle)) >> 1);
        data.titleFont.drawText(g, x, 15, strTitle);
    }

}
