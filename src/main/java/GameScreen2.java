/**
 * Runs the game screen as a frame-driven state machine. update() and paint() each switch on the
 * state byte, and each of the intro, get-ready, play, boss-pan, boss-fight, dying, arrest, victory
 * and curtain-transition states has its own helper. startLevel builds the enemies, hazards and
 * bosses for the static level number, resets the player and camera, and scales the random spawn
 * rates by level. updatePlaying moves every entity, resolves collisions, keeps boss and hazard
 * projectiles packed in a fixed shot pool, brings removed entities back and drains the shared
 * energy. Drawing subtracts cameraX/cameraY from world positions, and several statics (level,
 * backdropIndex, backgroundDirty, shakeFrame, Player fields) are shared with other screens.
 */
public final class GameScreen2 implements FrameListener {

	/**
	 * State codes stored in the state field. update, paint and onKeyDown each switch on them, and
	 * a code with no case in update or paint does nothing there.
	 */
	private static final byte STATE_LEVEL_INTRO = 0;
	private static final byte STATE_GET_READY = 1;

	private static final byte STATE_PLAYING = 2;

	private static final byte STATE_BOSS_WARNING = 3;
	private static final byte STATE_BOSS_FIGHT = 4;

	private static final byte STATE_FADE_IN = 5;
	private static final byte STATE_PLAYER_DYING = 6;

	private static final byte STATE_EXIT_DELAY = 7;

	private static final byte STATE_VICTORY = 8;
	private static final byte STATE_ARRESTED = 9;

	private static final byte STATE_BOSS_RETURN = 10;

	private static final byte STATE_VICTORY_FADE = 11;

	private static final byte STATE_LEVEL_COMPLETE = 12;

	/* Y offsets of the sliding curtain halves, indexed by transition frame */
	public static final byte[] slideOffsets = { (byte) 0x62, (byte) 0x61, (byte) 0x44, (byte) 0x44,
			(byte) 0x16, (byte) 0x16, (byte) 0x10, (byte) 0x10,
			(byte) 0x1B, (byte) 0x1C, (byte) 0x3E, (byte) 0x3F,
			(byte) 0x55, (byte) 0x78, (byte) 0x64, (byte) 0x6E,
			(byte) 0x78, (byte) 0x72, (byte) 0x76, (byte) 0x78,
			(byte) 0x78, (byte) 0x78, (byte) 0x78, (byte) 0x74,
			(byte) 0x6A, (byte) 0x64 };

	/** Frame counter used for the blinking of the boss warning. */
	private int tick = 0;

	/**
	 * Owner of the screen: supplies the memory mode and pending key, and performs switches to
	 * other screens by number.
	 */
	private GameDisplay controller;
	private GameData data;

	private Player player;
	/**
	 * Filled by buildLevel as ground enemies (kind 0), then flying (kind 1), then rain (kind 2),
	 * sized exactly to the three counts.
	 */
	private Actor2[] enemies;
	/**
	 * Rebuilt every level. When lasers exist they occupy three consecutive slots from groupIndex,
	 * and updatePlaying touches groupIndex+1 and +2 directly.
	 */
	private Actor[] hazards;
	/**
	 * Fixed 50-slot pool. After each compaction pass the live shots sit in 0..shotCount-1 and the
	 * slots above are null.
	 */
	private Enemy[] shots;
	/**
	 * One boss, or two when setupBosses picks type 1.
	 */
	private Enemy2[] bosses;

	private byte state = STATE_LEVEL_INTRO;

	/** Whether the boss of the level has entered the field. */
	private boolean bossActive = true;

	/**
	 * Top-left of the 240x240 view in world coordinates. The world is 1920 pixels wide, and
	 * centerCamera clamps cameraX to 0..1680.
	 */
	private int cameraX = 0;
	private int cameraY = 0;
	/**
	 * Frames spent in the current state; each transition resets it to 0. The -7 key sets it to 80
	 * and updateCompleteLevel leaves it at -1.
	 */
	private int stateTimer;

	/**
	 * 0..3, chosen by startLevel. It selects backdrop image 17+backdropIndex and the branch in
	 * drawBackdrop.
	 */
	public static byte backdropIndex = 0;
	/**
	 * Current level, kept between 1 and 99 by every increment in this class; static, so it
	 * outlives a single screen object.
	 */
	public static byte level = 1;

	private byte shotCount;

	/**
	 * Added to an accumulating timer and compared with a draw from randomInt(5000) in rollChance,
	 * so larger values make the action likelier each frame.
	 */
	private short hazardSpawnRate = 50;
	private short enemySpawnRate = 50;

	private short hazardTimer = 0;
	private short enemyTimer = 0;

	/**
	 * -1 when the level has no drop hazard, otherwise the index of the kind 7 hazard that releases
	 * waiting smoke and sparks.
	 */
	private byte carrierIndex;
	/**
	 * -1 when the level has no laser beams, otherwise the first of the three laser slots in
	 * hazards.
	 */
	private byte groupIndex;

	/**
	 * Frames until the carrier may release another hazard; set to 50 after each release.
	 */
	private byte respawnTimer;
	/**
	 * Frames until energy next drops by one.
	 */
	private short tickCounter;

	/**
	 * When set, drawBackdrop draws its region once and clears the flag.
	 */
	public static boolean backgroundDirty = true;

	/**
	 * shakeFrame % 3 selects a vertical camera offset of 0, -4 or +4 in centerCamera.
	 */
	public static byte shakeFrame;
	/**
	 * -1 while energy is 30 or more; otherwise it cycles 0..7 each play frame and drives the HUD
	 * bar blinking.
	 */
	private byte flashPhase = -1;

	public GameScreen2(GameDisplay controller, GameData data) {
		this.controller = controller;
		this.data = data;
		this.player = new Player();
	}

	/**
	 * Memory mode 0 starts a new game at level 1 with score 0, and mode 3 restarts at the saved
	 * continueLevel with score 0; both go through the curtain transition. Mode 2 keeps the current
	 * state, replays the controller's pending key and resets the mode to 0. Any other mode changes
	 * nothing.
	 */
	public final void start() {
		switch (controller.getMemoryMode()) {
		case 0: {
			level = 1;
			Player.score = 0;

			state = STATE_FADE_IN;
			stateTimer = 0;
			backgroundDirty = true;

			MenuScreen.isExit = true;
			return;
		}
		case 2: {
			backgroundDirty = true;
			// The pending key goes through onKeyDown, so the current state treats it as a fresh
			// press.
			onKeyDown(controller.getPendingKey());
			controller.setMemoryMode((byte) 0);

			MenuScreen.isExit = true;
			return;
		}
		case 3: {
			level = data.continueLevel;
			state = STATE_FADE_IN;
			stateTimer = 0;

			Player.score = 0;
			backgroundDirty = true;

			MenuScreen.isExit = true;
			break;
		}
		default:
			break;
		}
	}

	public final void stop() {
		Sound.stopAll();
		player.reset();
	}

	/**
	 * Uses the same mode 1 and screen 6 as the -7 soft key in onKeyDown, after silencing sound.
	 */
	public final void pause() {
		Sound.stopAll();
		controller.setMemoryMode((byte) 1);
		controller.switchScreen((byte) 6);

		player.reset();
	}

	public final void resume() {
	}

	public final void update() {
		// States handled by a helper return right after it. Only PLAYING (when no transition
		// fires) and BOSS_FIGHT reach updatePlaying at the bottom.
		switch (state) {
		case STATE_LEVEL_INTRO:
			updateLevelIntro();
			return;
		case STATE_GET_READY:
			updateGetReady();
			return;

		case STATE_PLAYING:
			// On the first level of each block of ten (1, 11, 21, ...), running out of coins ends
			// the level at once: level 11 gives (11-1)%10 = 0, so level 12 is saved and the
			// curtain starts.
			if (Player.coins <= 0) {
				if ((level - 1) % 10 == 0) {
					stateTimer = 0;
					state = STATE_FADE_IN;

					// level + 1 is an int and is capped at 99 before the byte cast.
					level = (byte) Math.min(level + 1, 99);

					data.continueLevel = level;
					data.saveProgress();
					return;
				}

				// The empty loop stops at the first hazard in state 8. The boss warning starts
				// only when none is in that state.
				int i;
				for (i = 0; i < hazards.length && hazards[i].state != 8; i++) {
				}

				if (i == hazards.length) {
					stateTimer = 0;
					state = STATE_BOSS_WARNING;
					tick = 0;
					bossActive = true;
					return;
				}
			}
			break;

		case STATE_BOSS_WARNING: {
			// Pans the camera target from the player to boss 0 over 10 frames. With player x 960
			// and boss x 1160, stateTimer 5 gives 960 + 200*5/10 = 1060; from frame 10 on the
			// target stays on the boss.
			int tx = player.posX
					+ (bosses[0].x - player.posX) * Math.min(stateTimer, 10) / 10;
			int ty = player.posY
					+ (bosses[0].y - player.posY) * Math.min(stateTimer, 10) / 10;

			centerCamera(tx, ty);
			stateTimer++;
			tick++;

			// The view holds on the boss until stateTimer passes 30, then the return pan begins.
			if (stateTimer > 30) {
				state = STATE_BOSS_RETURN;
				stateTimer = 0;
			}

			return;
		}

		case STATE_BOSS_FIGHT:
			break;

		case STATE_FADE_IN:
			updateFadeIn();
			return;

		case STATE_PLAYER_DYING:
			updateDying();
			return;

		case STATE_EXIT_DELAY:
			updateExitDelay();
			return;

		case STATE_VICTORY:
			// The victory screen lasts 88 frames, or 8 more after -7 sets the timer to 80, then
			// the curtain transition to the next level starts.
			if (stateTimer >= 88) {
				stateTimer = 0;
				state = STATE_FADE_IN;
				return;
			}
			stateTimer++;
			return;

		case STATE_ARRESTED:
			// Once the timer reaches 80, by counting or through the -7 key, the effect plays and
			// checkScore chooses the next screen; the timer no longer advances.
			if (stateTimer >= 80) {
				Sound.playEffect(2);
				checkScore(Player.score);
				return;
			}
			stateTimer++;
			return;

		case STATE_BOSS_RETURN: {
			// Mirror of the warning pan, from boss 0 back to the player over 10 frames. After
			// frame 10 the fight starts with tick cleared.
			int tx = bosses[0].x
					+ (player.posX - bosses[0].x) * Math.min(stateTimer, 10) / 10;
			int ty = bosses[0].y
					+ (player.posY - bosses[0].y) * Math.min(stateTimer, 10) / 10;

			centerCamera(tx, ty);
			stateTimer++;
			tick++;

			if (stateTimer > 10) {
				state = STATE_BOSS_FIGHT;
				stateTimer = 0;
				tick = 0;
			}

			return;
		}

		case STATE_VICTORY_FADE:
			updateVictoryFade();
			return;

		case STATE_LEVEL_COMPLETE:
			updateCompleteLevel();
			return;

		default:
			return;
		}

		updatePlaying();
	}

	/**
	 * Screen 10 when data ranks Player.score as a high score for the current level, otherwise the
	 * menu screen 3.
	 */
	private void checkScore(int score) {
		if (data.isHighScore(level, Player.score)) {
			controller.switchScreen((byte) 10);
			return;
		}

		goToMenu();
	}

	private void goToMenu() {
		controller.switchScreen((byte) 3);
	}

	public final void paint(Canvas g) {
		switch (state) {
		case STATE_LEVEL_INTRO:
			drawLoadingScreen(g);
			return;

		case STATE_GET_READY:
			drawGetReady(g);
			return;

		case STATE_PLAYING:
		case STATE_BOSS_FIGHT:
			drawWorld(g);
			return;

		case STATE_BOSS_WARNING:
		case STATE_BOSS_RETURN: {
			// Boss-pan frames draw the world in the same order as drawWorld, but with blinking
			// bosses and no boss overlays.
			drawBackground(g);

			// the boss blinks while the camera pans
			if ((tick >> 2 & 1) == 0)
				drawBosses(g);

			drawHazards(g);
			drawPlayer(g);
			drawEnemies(g);
			drawShots(g);

			drawHud(g);

			// The 41-pixel banner slides down from y -41 to 0 during the warning and back up
			// during the return. At stateTimer 5 it sits at -41 + 5*41/10 = -21 on the way in and
			// at -20 on the way out.
			if (state == STATE_BOSS_WARNING) {
				drawWarning(g, 0, -41 + Math.min(10, stateTimer) * 41 / 10, tick);
				return;
			}

			drawWarning(g, 0, -Math.min(10, stateTimer) * 41 / 10, tick);
			return;
		}

		case STATE_FADE_IN:
		case STATE_VICTORY_FADE:
			drawClosingSlides(g);
			return;

		case STATE_PLAYER_DYING:
			drawDying(g);
			return;

		case STATE_EXIT_DELAY:
			return;

		case STATE_VICTORY:
			// Black screen with image 40 centred horizontally ((240 - width) / 2) at y 13, and the
			// text 10 pixels below the image.
			g.setColor(0);
			g.fillRect(0, 0, 240, 240);

			g.drawImage(40, 240 - FrameTable.imageWidth[40] >> 1, 13);
			data.labelFont.drawText(g, 240 - data.labelFont
					.measureText("The Earth is mine!") >> 1, 13
					+ FrameTable.imageHeight[40] + 10, "The Earth is mine!");

			MenuScreen.drawSoftKeys(g, null, "NEXT");

			// For the first 8 frames the curtain opens by reading the closing offsets backwards:
			// stateTimer 0 uses slideOffsets[13] and stateTimer 7 uses slideOffsets[6].
			if (stateTimer >= 0 && stateTimer < 8) {
				drawUpperCurtain(g, slideOffsets[6 + (8 - stateTimer - 1)]);
				drawLowerCurtain(g, 240 - slideOffsets[6 + (8 - stateTimer - 1)]);
				return;
			}
			break;

		case STATE_ARRESTED:
			g.setColor(0);
			g.fillRect(0, 0, 240, 240);

			g.drawImage(39, 240 - FrameTable.imageWidth[39] >> 1, 13);
			data.labelFont.drawText(g, 240 - data.labelFont
					.measureText("You are under arrest!") >> 1, 13
					+ FrameTable.imageHeight[39] + 10, "You are under arrest!");

			MenuScreen.drawSoftKeys(g, null, "NEXT");
			break;

		case STATE_LEVEL_COMPLETE:
			drawLevelComplete(g);
			return;

		default:
			break;
		}
	}

	/**
	 * In the play, boss fight and level-complete states the right soft key (-7) pauses to screen 6
	 * and the left soft key (-6) leaves the game for the main menu; on the victory and arrest
	 * screens -7 sets stateTimer to 80 so the next update leaves the screen.
	 */
	public final void onKeyDown(int key) {
		if (state == STATE_VICTORY || state == STATE_ARRESTED
				|| state == STATE_BOSS_FIGHT || state == STATE_PLAYING
				|| state == STATE_LEVEL_COMPLETE) {
			switch (key) {
			case -7: {
				// On the victory and arrest screens -7 only sets the timer and -6 is ignored.
				if (state != STATE_VICTORY && state != STATE_ARRESTED) {
					Sound.stopAll();

					controller.setMemoryMode((byte) 1);
					controller.switchScreen((byte) 6);
					// break leaves only the inner switch, so in PLAYING and BOSS_FIGHT the soft
					// key also reaches player.setInput below.
					break;
				}

				stateTimer = 80;
				return;
			}
			case -6: {
				if (state != STATE_VICTORY && state != STATE_ARRESTED) {
					controller.setMemoryMode((byte) 1);

					goToMenu();
					break;
				}

				return;
			}
			default:
				break;
			}
		}

		switch (state) {
		case STATE_GET_READY:
			return;

		case STATE_PLAYING:
		case STATE_BOSS_FIGHT:
			player.setInput(key);
			break;

		case STATE_PLAYER_DYING:
		case STATE_EXIT_DELAY:
			return;

		// In LEVEL_COMPLETE, keys reach the player only while stateTimer is negative.
		// updateCompleteLevel leaves it at -1 after each waiting frame, but it is 0 on the frame
		// the state is entered.
		case STATE_LEVEL_COMPLETE:
			if (stateTimer < 0) {
				player.setInput(key);
				return;
			}
			break;

		default:
			break;
		}
	}

	public final void onKeyUp(int key) {
		// Every key except the two soft keys is released to the player.
		if (key != -6 && key != -7) {
			player.clearInput(key);
			return;
		}
	}

	/**
	 * Pre-increment counting: the 12th call plays sound 1 and builds the level, the 42nd replays
	 * the pending key, and from the 72nd the get-ready state begins.
	 */
	public final void updateLevelIntro() {
		if (++stateTimer >= 12) {
			if (stateTimer == 12) {
				Sound.play(1, false);

				startLevel();
				return;
			}

			if (stateTimer == 42) {
				onKeyDown(controller.getPendingKey());
				return;
			}

			if (stateTimer >= 72) {
				state = STATE_GET_READY;
				stateTimer = 0;
			}
		}
	}

	/**
	 * The dirty region is drawn once per raising of backgroundDirty. Then the backdrop matching
	 * backdropIndex is drawn, and values outside 0..3 draw nothing more.
	 */
	public static final void drawBackdrop(Canvas g) {
		if (backgroundDirty) {
			g.drawRegion(13, 41, 70, 0xFC, 200, 102);
			backgroundDirty = false;
		}

		if (backdropIndex == 0) {
			g.setBackground(16);
			return;
		}

		if (backdropIndex == 1) {
			g.drawRegion(16, 16, 70, 16, 0, 0);
			return;
		}

		if (backdropIndex == 2) {
			g.drawRegion(16, 16, 60, 31, 0, 10);
			return;
		}

		if (backdropIndex == 3)
			g.drawRegion(16, 16, 75, 31, 0, 10);
	}

	private void startLevel() {
		bossActive = false;

		Player.energy = 100;

		// Maps the place within a block of ten levels to 0..3 as (level-1)%10*4/10. Level 7 gives
		// 6*4/10 = 2, and level 10 gives 9*4/10 = 3.
		backdropIndex = (byte) ((level - 1) % 10 * 4 / 10);

		// 2500 plus 500 per level, capped at 10000. Level 3 gives 4000, and level 15 and above
		// give 10000.
		Player.coins = (short) Math.min(10000, 2500 + level * 500);
		shakeFrame = 0;
		groupIndex = -1;

		// Order matters: resetPlayer must set the position before centerCamera reads it.
		buildLevel(level);
		setupBosses(level);
		resetPlayer();
		centerCamera(player.posX, player.posY);

		// Level 4 gives a hazard rate of 25+80 = 105 and an enemy rate of 200. The caps are 725
		// and 700.
		hazardSpawnRate = (short) (25 + Math.min(700, level * 20));
		enemySpawnRate = (short) Math.min(700, level * 50);
	}

	/**
	 * Each group is counted first so the arrays are sized exactly. Each spawn method then fills
	 * its range and returns the next free index for the following group.
	 */
	private void buildLevel(byte level) {
		/* Find # of Enemies */
		carrierIndex = -1;

		int[] eCount = new int[4];

		eCount[0] = groundEnemyCount(level);
		eCount[1] = flyingEnemyCount(level);
		eCount[2] = rainEnemyCount(level);

		enemies = new Actor2[eCount[0] + eCount[1] + eCount[2]];

		eCount[3] = spawnGroundEnemies(0, eCount[0]);
		eCount[3] = spawnFlyingEnemies(eCount[3], eCount[3] + eCount[1]);
		eCount[3] = spawnRainEnemies(eCount[3], eCount[3] + eCount[2]);

		/* Find # of Hazards */
		int[] hCount = new int[11];

		hCount[0] = walkerCount(level);
		hCount[1] = rollerCount(level);
		hCount[2] = sliderCount(level);

		// Level 1 gets only walkers, rollers and sliders; the other counts stay 0.
		if (level != 1) {
			hCount[3] = heavyBombCount(level);
			hCount[4] = planeCount(level);
			hCount[5] = laserCount(level);
			hCount[6] = swooperCount(level);
			hCount[7] = dropCount(level);
			hCount[8] = smokeCount(level);
			hCount[9] = sparkCount(level);
		}

		hazards = new Actor[hCount[0] + hCount[1] + hCount[2] + hCount[3]
				+ hCount[4] + hCount[5] + hCount[6] + hCount[7] + hCount[8]
				+ hCount[9]];

		// Drops are placed first, so carrierIndex is 0 when a drop exists. The smoke and sparks it
		// releases come later in the array, where the carrier search from carrierIndex+1 finds
		// them.
		hCount[10] = spawnDrops(0, hCount[7]);
		hCount[10] = spawnLaserBeams(hCount[10], hCount[10] + hCount[5]);
		hCount[10] = spawnSwoopers(hCount[10], hCount[10] + hCount[6]);
		hCount[10] = spawnSparks(hCount[10], hCount[10] + hCount[9]);
		hCount[10] = spawnPlanes(hCount[10], hCount[10] + hCount[4]);
		hCount[10] = spawnWalkers(hCount[10], hCount[10] + hCount[0]);
		hCount[10] = spawnHeavyBombs(hCount[10], hCount[10] + hCount[3]);
		hCount[10] = spawnSmoke(hCount[10], hCount[10] + hCount[8]);
		hCount[10] = spawnRollers(hCount[10], hCount[10] + hCount[1]);
		hCount[10] = spawnSliders(hCount[10], hCount[10] + hCount[2]);

		// Every level gets a fresh, empty shot pool.
		shots = new Enemy[50];
		shotCount = 0;
	}

	private int spawnGroundEnemies(int start, int end) {
		int i = start;
		while (i < end) {
			// The patrol half-width is 30 plus a random amount. The centre is offset by it and
			// drawn from 1920 minus twice it, so [x - width, x + width] fits in the world when
			// randomInt stays below its argument.
			int width = 30 + GameScreen.randomInt(100);

			int direction = GameScreen.randomInt(2);
			direction = (direction == 0) ? 1 : -1;

			int x = width + GameScreen.randomInt(1920 - (width * 2));

			enemies[i] = new Actor2(0);
			enemies[i].reset(x, 238, x - width, x + width, direction, 0);
			enemies[i].setState((byte) 0);

			i++;
		}

		return end;
	}

	private int spawnFlyingEnemies(int start, int end) {
		int i = start;
		while (i < end) {
			int width = 20 + GameScreen.randomInt(100);
			int x = width + GameScreen.randomInt(1920 - (width * 2));

			int direction = GameScreen.randomInt(2);
			direction = (direction == 0) ? 1 : -1;

			enemies[i] = new Actor2(1);
			enemies[i].reset(x, 238, x - width, x + width, direction, 0);
			enemies[i].setState((byte) 0);

			i++;
		}

		return end;
	}

	private int spawnRainEnemies(int start, int end) {
		int i = start;
		while (i < end) {
			// Rain enemies can start anywhere, at a raised y, with speed ±5 and bounds reaching 28
			// pixels past each edge of the world. They start in state 1, not 0.
			int x = GameScreen.randomInt(1920);
			int y = 66 + GameScreen.randomInt(103);

			enemies[i] = new Actor2(2);

			int direction = GameScreen.randomInt(2);
			direction = (direction == 0) ? 5 : -5;

			enemies[i].reset(x, y, -28, 1948, direction, 0);
			enemies[i].setState((byte) 1);
			i++;
		}

		return end;
	}

	private int spawnRollers(int start, int end) {
		int x = 0;

		int i = start;
		while (i < end) {
			x = GameScreen.randomInt(1920);
			int y = 234;

			// Speed is 3 plus randomInt(2), negated on a coin flip. The bounds extend by the width
			// of region 17, so a roller can leave the world fully before turning.
			int vx = 3 + GameScreen.randomInt(2);

			int direction = GameScreen.randomInt(2);
			vx = (direction == 0) ? vx : -vx;

			hazards[i] = new Actor((byte) 1);
			hazards[i].init(x, y, 0 - FrameTable.regionWidth[17], 1920
					+ FrameTable.regionWidth[17], (byte) vx, (byte) 0);
			hazards[i].setState((byte) 0);
			i++;
		}

		return end;
	}

	private int spawnSliders(int start, int end) {
		int x = 0;

		int i = start;
		while (i < end) {
			x = GameScreen.randomInt(1920);
			int y = 234;

			int vx = 3 + GameScreen.randomInt(2);

			int direction = GameScreen.randomInt(2);
			vx = (direction == 0) ? vx : -vx;

			hazards[i] = new Actor((byte) 2);
			hazards[i].init(x, y, 0 - FrameTable.regionWidth[18], 1920
					+ FrameTable.regionWidth[18], (byte) vx, (byte) 0);
			hazards[i].setState((byte) 0);
			i++;
		}

		return end;
	}

	private int spawnWalkers(int start, int end) {
		int x = 0;

		int i = start;
		while (i < end) {
			x = GameScreen.randomInt(1920);
			int y = 231;

			int direction = GameScreen.randomInt(2);
			// Walkers move at a fixed ±2 and start at y 231.
			byte side = (byte) ((direction == 0) ? 2 : -2);

			hazards[i] = new Actor((byte) 0);
			hazards[i].init(x, y, 0 - FrameTable.regionWidth[16], 1920
					+ FrameTable.regionWidth[16], side, (byte) 0);
			hazards[i].setState((byte) 0);
			i++;
		}

		return end;
	}

	private int spawnHeavyBombs(int start, int end) {
		int width = 0;
		int x = 0;
		int y = 0;

		int i = start;
		while (i < end) {
			width = 50 + GameScreen.randomInt(50);

			x = width + GameScreen.randomInt(1920 - (width * 2));
			y = 234;

			int direction = GameScreen.randomInt(2);
			byte side = (byte) ((direction == 0) ? 3 : -3);

			hazards[i] = new Actor((byte) 3);
			// State 0 is set first, then 14, as respawnHazard also does for this kind.
			hazards[i].init(x, y, 0, 1920, side, (byte) 0);
			hazards[i].setState((byte) 0);
			hazards[i].setState((byte) 14);
			i++;
		}

		return end;
	}

	private int spawnPlanes(int start, int end) {
		int width = 0;
		int x = 0;
		int y = 0;

		int i = start;
		while (i < end) {
			width = 75 + GameScreen.randomInt(50);
			x = width + GameScreen.randomInt(1920 - (width * 2));
			y = 229;

			int direction = GameScreen.randomInt(2);
			byte side = (byte) ((direction == 0) ? 2 : -2);
			hazards[i] = new Actor((byte) 4);
			hazards[i].init(x, y, 0, 1920, side, (byte) 0);
			hazards[i].setState((byte) 0);
			i++;
		}

		return end;
	}

	private int spawnLaserBeams(int start, int end) {
		int x = 0;
		int y = 0;

		// Only one group is built whatever the count: all beams share x, speed and a base y, and
		// each further beam sits 25 pixels lower. A base y of 60 gives 60, 85 and 110. laserCount
		// yields only 0 or 3.
		if (start < end) {
			y = 43 + GameScreen.randomInt(82);

			int direction = GameScreen.randomInt(2);
			int vx;

			if (direction == 0) {
				x = 0 - FrameTable.regionWidth[FrameTable.regionWidth[30]];
				vx = 2;
			} else {
				x = 1920 + FrameTable.regionWidth[FrameTable.regionWidth[30]];
				vx = -2;
			}

			this.groupIndex = (byte) start;

			// the beams form one group, stacked 25 pixels apart
			int i = start;
			do {
				hazards[i] = new Actor((byte) 5);
				// groupIndex equals start here, so i - groupIndex is the beam's place in the
				// group.
				hazards[i].init(x, y + ((i - groupIndex) * 25), 0
						- FrameTable.regionWidth[30], 1920 + FrameTable.regionWidth[30],
						(byte) vx, (byte) 0);
				hazards[i].setState((byte) 0);
			} while (++i < end);
		}

		return end;
	}

	private int spawnSwoopers(int start, int end) {
		int x = 0;
		int y = 0;

		int i = start;
		while (i < end) {
			// Swoopers enter from just outside the left or right world edge at a random height,
			// moving inward at ±3.
			y = 42 + GameScreen.randomInt(127);

			hazards[i] = new Actor((byte) 6);

			int direction = GameScreen.randomInt(2);
			int vx;

			if (direction == 0) {
				x = -FrameTable.regionWidth[FrameTable.regionWidth[89]];
				vx = 3;
			} else {
				x = 1920 + FrameTable.regionWidth[FrameTable.regionWidth[89]];
				vx = -3;
			}

			hazards[i].init(x, y, 0 - FrameTable.regionWidth[89], 1920
					+ FrameTable.regionWidth[89], (byte) vx, (byte) 0);
			hazards[i].setState((byte) 0);
			i++;
		}

		return end;
	}

	private int spawnDrops(int start, int end) {
		int x = 0;
		int y = 0;

		// dropCount yields at most 1, so carrierIndex names the single drop.
		if (start < end)
			carrierIndex = (byte) start;

		int i = start;
		while (i < end) {
			y = 50;
			hazards[i] = new Actor((byte) 7);

			int direction = GameScreen.randomInt(2);
			int vx;

			if (direction == 0) {
				x = -FrameTable.regionWidth[FrameTable.regionWidth[89]];
				vx = 4;
			} else {
				x = 1920 + FrameTable.regionWidth[FrameTable.regionWidth[89]];
				vx = -4;
			}

			hazards[i].init(x, y, 0 - FrameTable.regionWidth[57], 1920
					+ FrameTable.regionWidth[57], (byte) vx, (byte) 0);
			hazards[i].setState((byte) 0);
			i++;
		}

		return end;
	}

	private int spawnSmoke(int start, int end) {
		int x = 0;

		int i = start;
		while (i < end) {
			x = GameScreen.randomInt(1920);

			hazards[i] = new Actor((byte) 8);
			// Smoke and sparks start at the random x with zero bounds and no speed, in state 22,
			// where they wait until the carrier releases them.
			hazards[i].init(x, 0, 0, 0, (byte) 0, (byte) 0);
			hazards[i].setState((byte) 22);
			i++;
		}

		return end;
	}

	private int spawnSparks(int start, int end) {
		int x = 0;

		int i = start;
		while (i < end) {
			x = GameScreen.randomInt(1920);

			hazards[i] = new Actor((byte) 9);
			hazards[i].init(x, 0, 0, 0, (byte) 0, (byte) 0);
			hazards[i].setState((byte) 22);
			i++;
		}

		return end;
	}

	private int groundEnemyCount(int level) {
		// 10 plus (5 - level/4), floored at 10. Level 1 gives 15, level 8 gives 13, and level 20
		// and above give 10.
		return 10 + Math.max(0, 5 - (level >> 2));
	}

	private int flyingEnemyCount(int level) {
		return 10 + Math.max(0, 5 - (level >> 2));
	}

	private int rainEnemyCount(int level) {
		// Three rain enemies through level 10, two through 20, then one.
		if (level <= 10)
			return 3;
		if (level <= 20)
			return 2;

		return 1;
	}

	private int walkerCount(int level) {
		// 2 plus randomInt of max(1, 3 - level/4). The bound is 3 at level 1, 2 at level 4 and 1
		// from level 8 on.
		return 2 + GameScreen.randomInt(Math.max(1, 3 - (level >> 2)));
	}

	private int rollerCount(int level) {
		return 2 + GameScreen.randomInt(Math.max(1, 3 - (level >> 2)));
	}

	private int sliderCount(int level) {
		return 2 + GameScreen.randomInt(Math.max(1, 3 - (level >> 2)));
	}

	private int heavyBombCount(int level) {
		// level/2 capped at 2: level 2 gives 1, and level 4 and above give 2.
		return Math.min(2, level >> 1);
	}

	private int planeCount(int level) {
		return Math.min(2, level >> 1);
	}

	private int laserCount(int level) {
		if (level < 6)
			return 0;
		return 3;
	}

	private int swooperCount(int level) {
		if (level < 8)
			return 0;
		return 1;
	}

	private int dropCount(int level) {
		if (level > 2)
			return 1;
		return 0;
	}

	private int smokeCount(int level) {
		if (level < 3)
			return 0;
		// Level 3 gives (3-1)/2 = 1, and level 5 and above give 2.
		return Math.min(2, (level - 1) >> 1);
	}

	private int sparkCount(int level) {
		if (level < 5)
			return 0;
		// Level 5 gives (5-3)/2 = 1, and level 7 and above give 2.
		return Math.min(2, (level - 3) >> 1);
	}

	private void setupBosses(int level) {
		int type = 0;

		// Boss type by place in the block of ten: waves 0, 1 and 5 give type 0; 2 and 6 give type
		// 1; 3, 7 and 9 give type 2; 4 and 8 give type 3. Level 13 is wave 2, so type 1.
		int wave = ((level - 1) % 10);

		if (wave == 1 || wave == 5) {
			type = 0;
		} else if (wave == 2 || wave == 6) {
			type = 1;
		} else if (wave == 3 || wave == 7 || wave == 9) {
			type = 2;
		} else if (wave == 4 || wave == 8) {
			type = 3;
		}

		if (type == 1) {
			this.bosses = new Enemy2[2];
		} else {
			this.bosses = new Enemy2[1];
		}

		for (int i = 0; i < this.bosses.length; i++) {
			this.bosses[i] = new Enemy2((byte) type);

			int vx = 0;
			int vy = 0;
			int y = 120;

			int direction = GameScreen.randomInt(2);
			// direction becomes 1 when the random value is even, otherwise 0.
			direction = ((direction & 0x01) == 0) ? 1 : 0;

			int x = 960;

			switch (type) {
			case 0:
				vx = (direction != 0) ? -3 : 3;
				y = 224;
				break;

			case 1:
				// a pair that starts side by side, moving apart
				vx = (direction != 0) ? -1 : 1;
				vy = 3;
				// The first boss of the pair is placed at 960,120 moving at -vx. The i++ below
				// moves to the second slot, so the for loop runs once for the pair, and the
				// closing reset puts the second boss 50 pixels from 960 on the side it moves
				// toward.
				this.bosses[i].reset(960, 120, -vx, 3);
				if (-vx < 0)
					x += 50;
				else
					x -= 50;
				i++;
				this.bosses[i] = new Enemy2((byte) type);
				break;

			case 2:
				vx = (direction != 0) ? 4 : -4;
				y = 222;
				break;

			case 3:
				vx = 5;
				break;

			default:
				break;
			}
			// Types 0 and 2 use ground heights 224 and 222. Type 3 keeps y 120 and always moves
			// right at 5.
			this.bosses[i].reset(x, y, vx, vy);
		}
	}

	private void resetPlayer() {
		// The player restarts at the world's horizontal centre, stopped, facing 0, in state 14 and
		// holding nothing.
		player.posX = 960;
		player.posY = 70;

		player.speedX = 0;
		player.speedY = 0;

		player.setState((byte) 0);
		player.frame = 0;

		player.facing = 0;

		player.setState((byte) 14);
		player.grabbed = null;
	}

	private void drawLoadingScreen(Canvas g) {
		drawLevelStart(g);

		// The opening uses offsets 14..25; stateTimer is capped at 11, so the last offset holds
		// for the rest of the intro.
		drawUpperCurtain(g, slideOffsets[14 + Math.min(stateTimer, 11)]);
		drawLowerCurtain(g, 240 - slideOffsets[14 + Math.min(stateTimer, 11)]);
	}

	/** Draws the upper curtain half, whose bottom edge is at y. */
	private void drawUpperCurtain(Canvas g, int y) {
		// The edge piece (region 12) ends at y. Region 11 is then tiled upward until one piece
		// crosses the top of the screen.
		y -= FrameTable.regionHeight[12];
		FrameTable.drawImage(g, 12, 0, y, 2);

		for (int yy = y - FrameTable.regionHeight[11]; yy > -FrameTable.regionHeight[11]; yy -= FrameTable.regionHeight[11])
			FrameTable.drawImage(g, 11, 0, yy, 2);
	}

	/** Draws the lower curtain half, whose top edge is at y. */
	private void drawLowerCurtain(Canvas g, int y) {
		FrameTable.drawImage(g, 12, 0, y, 0);

		// Tiling continues downward from the edge piece until the bottom of the 240-pixel screen.
		for (int yy = y + FrameTable.regionHeight[12]; yy < 240; yy += FrameTable.regionHeight[11])
			FrameTable.drawImage(g, 11, 0, yy, 0);
	}

	private void drawLevelStart(Canvas g) {
		g.resetClip();

		g.setColor(0);
		g.fillRect(0, 100, 240, 40);

		// The title and LOADING lines, 5 pixels apart, are centred in the 40-pixel black band
		// starting at y 100, then moved down 4 pixels. The LOADING line subtracts those 4 again,
		// so only the title moves.
		int sh = data.textFont.getHeight() + data.labelFont.getHeight() + 5;
		int y = 100 + ((40 - sh) >> 1);

		y += 4;

		int x = (240 - data.textFont
				.measureText("LEVEL " + level)) >> 1;

		data.textFont.drawText(g, x, y, "LEVEL " + level);

		// LOADING shows for 5 frames out of every 10.
		if (stateTimer % 10 < 5)
			data.labelFont.drawText(g,
					(240 - data.labelFont.measureText("LOADING......")) >> 1, y
							+ data.textFont.getHeight() + 5 - 4, "LOADING......");
	}

	private void updateGetReady() {
		stateTimer++;
		// Six frames of get-ready, during which drawGetReady opens the curtain with offsets 0..5.
		if (stateTimer >= 6) {
			state = STATE_PLAYING;
			stateTimer = 0;
		}
	}

	private void drawGetReady(Canvas g) {
		drawBackground(g);

		drawHazards(g);
		drawPlayer(g);
		drawEnemies(g);
		drawShots(g);

		drawHud(g);

		drawUpperCurtain(g, slideOffsets[0 + Math.min(stateTimer, 5)]);
		drawLowerCurtain(g, 240 - slideOffsets[0 + Math.min(stateTimer, 5)]);
	}

	public final void updateFadeIn() {
		stateTimer++;
		// The closing curtain takes 8 frames, after which the level intro builds the next level.
		if (stateTimer >= 8) {
			state = STATE_LEVEL_INTRO;
			stateTimer = 0;
		}
	}

	private void drawClosingSlides(Canvas g) {
		// While stateTimer runs 0..7, this reads offsets 6..13.
		drawUpperCurtain(g, slideOffsets[6 + stateTimer]);
		drawLowerCurtain(g, 240 - slideOffsets[6 + stateTimer]);
	}

	public final void updateVictoryFade() {
		stateTimer++;
		if (stateTimer >= 8) {
			state = STATE_VICTORY;
			stateTimer = 0;
			// The victory screen paints over the whole view, so the backdrop region is flagged for
			// a redraw.
			backgroundDirty = true;
		}
	}

	private void updateDying() {
		// While dying, entities keep moving, but nothing collides and nothing respawns.
		for (int i = 0; i < enemies.length; i++)
			enemies[i].update(player);

		for (int i = 0; i < hazards.length; i++) {
			if (hazards[i].state != 10 && hazards[i].state != 9)
				hazards[i].update();
		}

		// Removes empty or finished shots by shifting the rest down, so live shots stay
		// packed in 0..shotCount-1; i is not advanced after a removal because a new shot
		// now sits at i.
		int i = 0;
		while (i < shotCount) {

			if (shots[i] == null) {
				for (int j = i; j < shotCount - 1; j++)
					shots[j] = shots[j + 1];

				shots[shotCount - 1] = null;
				shotCount--;
				continue;
			}

			if (shots[i].state == 0) {
				for (int j = i; j < shotCount - 1; j++)
					shots[j] = shots[j + 1];

				shots[shotCount - 1] = null;
				shotCount--;
				continue;
			}

			shots[i].checkOffscreen(shots[i].posX - cameraX,
					shots[i].posY - cameraY);
			shots[i].update();
			i++;
		}

		// State 24 is the dying animation, followed by the camera. When the player reaches state
		// 25, the screen waits 10 more frames before the arrest screen and sound 2.
		if (player.state == 24) {
			player.update();
			centerCamera(player.posX, player.posY);
			return;
		}

		if (player.state == 25) {
			if (stateTimer < 10) {
				stateTimer++;
				return;
			}

			state = STATE_ARRESTED;
			stateTimer = 0;

			Sound.play(2, false);
		}
	}

	private void drawDying(Canvas g) {
		// From the fifth frame of the wait in state 25, the whole screen is white instead of the
		// world.
		if (player.state == 25 && stateTimer >= 5) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 240);
			return;
		}

		drawWorld(g);
	}

	private void updateExitDelay() {
		// After 7 frames the state is reset to the intro before checkScore switches screens.
		if (++stateTimer >= 7) {
			state = STATE_LEVEL_INTRO;
			stateTimer = 0;
			checkScore(Player.score);
		}
	}

	private void updateCompleteLevel() {
		int i;
		// Waits until every boss is in state 6 or 19. Meanwhile play continues through
		// updatePlaying below.
		for (i = 0; i < bosses.length
				&& (bosses[i].state == 6 || bosses[i].state == 19); i++) {
		}

		if (i == bosses.length) {
			// Levels divisible by ten end with the victory fade and the victory screen; all other
			// levels go straight to the curtain transition.
			if (level % 10 != 0) {
				state = STATE_FADE_IN;
			} else {
				state = STATE_VICTORY_FADE;
			}

			stateTimer = 0;

			level = (byte) Math.min(level + 1, 99);

			data.continueLevel = level;
			data.saveProgress();

			// Requests a collection of the finished level's objects, which the runtime may ignore.
			System.gc();
			return;
		}

		// While waiting, play continues; stateTimer ends at -1, which keeps onKeyDown passing input
		// to the player in this state.
		updatePlaying();
		stateTimer = -2;

		stateTimer++;
	}

	private void drawLevelComplete(Canvas g) {
		drawWorld(g);
	}

	/** Runs one frame of the gameplay. */
	private void updatePlaying() {
		// The player moves first, so the camera and this frame's collisions use its new position.
		player.update();
		centerCamera(player.posX, player.posY);

		for (int i = 0; i < enemies.length; i++) {
			enemies[i].update(player);

			// a stomping boss throws nearby ground enemies up
			for (int j = 0; j < bosses.length; j++) {
				if (bosses[j].type == 2) {
					// A type 2 boss moving at speed 8 lifts kind 0 and 1 enemies within 4 pixels
					// by 15; at speed 16 the window is 8 pixels and the lift is 20. A boss at x
					// 500 moving at 16 lifts an enemy at 507.
					if (Math.abs(bosses[j].velocityX) == 8) {
						if ((enemies[i].kind == 0 || enemies[i].kind == 1)
								&& enemies[i].x >= bosses[j].x - 4
								&& enemies[i].x <= bosses[j].x + 4) {
							enemies[i].y -= 15;
							enemies[i].setState((byte) 1);
						}
					} else if (Math.abs(bosses[j].velocityX) == 16
							&& (enemies[i].kind == 0 || enemies[i].kind == 1)
							&& enemies[i].x >= bosses[j].x - 8
							&& enemies[i].x <= bosses[j].x + 8) {
						enemies[i].y -= 20;
						enemies[i].setState((byte) 1);
					}
				}
			}
		}

		for (int i = 0; i < hazards.length; i++) {
			// Hazards in state 9 or 10 are frozen. The same stomp lift applies to hazard kinds 0
			// to 4 and 8 not in state 23, and also sets velY to 1.
			if (hazards[i].state != 10 && hazards[i].state != 9) {
				hazards[i].update();

				for (int j = 0; j < bosses.length; j++) {
					if (bosses[j].type == 2) {
						if (Math.abs(bosses[j].velocityX) == 8) {
							if ((hazards[i].kind == 1 || hazards[i].kind == 2
									|| hazards[i].kind == 3 || hazards[i].kind == 4
									|| hazards[i].kind == 8 || hazards[i].kind == 0)
									&& hazards[i].state != 23
									&& hazards[i].posX >= bosses[j].x - 4
									&& hazards[i].posX <= bosses[j].x + 4) {
								hazards[i].posY -= 15;
								hazards[i].velY = 1;
							}
						} else if (Math.abs(bosses[j].velocityX) == 16
								&& (hazards[i].kind == 1 || hazards[i].kind == 2
										|| hazards[i].kind == 3 || hazards[i].kind == 4
										|| hazards[i].kind == 8 || hazards[i].kind == 0)
								&& hazards[i].state != 23
								&& hazards[i].posX >= bosses[j].x - 8
								&& hazards[i].posX <= bosses[j].x + 8) {
							hazards[i].posY -= 20;
							hazards[i].velY = 1;
						}
					}
				}
			}
		}

		// The same in-place compaction as in updateDying.
		int i = 0;
		while (i < shotCount) {

			if (shots[i] == null) {
				for (int j = i; j < shotCount - 1; j++)
					shots[j] = shots[j + 1];

				shots[shotCount - 1] = null;
				shotCount--;
				continue;
			}

			if (shots[i].state == 0) {
				for (int j = i; j < shotCount - 1; j++)
					shots[j] = shots[j + 1];

				shots[shotCount - 1] = null;
				shotCount--;
				continue;
			}

			shots[i].checkOffscreen(shots[i].posX - cameraX,
					shots[i].posY - cameraY);
			shots[i].update();
			i++;
		}

		if (bossActive) {
			for (int j = 0; j < bosses.length; j++)
				bosses[j].update(player);
		}

		// A hazard can hit the player unless it is in state 8, 9 or 10 or the player is in state
		// 26.
		for (int j = 0; j < hazards.length; j++) {
			if (hazards[j].state != 8 && hazards[j].state != 9
					&& hazards[j].state != 10 && player.state != 26)
				hazards[j].checkHit(player);

			if (bossActive) {
				for (int k = 0; k < bosses.length; k++) {
					// Other hazards react to each boss. A state-5 hazard instead hits a boss not
					// in states 3, 6, 19 or 36 for 10 at the hazard's offset, when the player is
					// in mode 15 with angle beyond 45 and reach of at least 60 and the sprites
					// overlap; the hazard then goes to state 8.
					if (hazards[j].state != 5) {
						hazards[j].reactToBullet(bosses[k]);
					} else if (bosses[k].state != 19 && bosses[k].state != 6
							&& bosses[k].state != 3 && bosses[k].state != 36
							&& player.mode == 15
							&& Math.abs(player.targetAngle) > 45
							&& player.targetReach >= 60
							&& FrameTable.collidesWith(hazards[j].posX, hazards[j].posY,
									hazards[j].frame, hazards[j].frameTick,
									hazards[j].flipped, bosses[k].x,
									bosses[k].y, bosses[k].bodyAnim,
									bosses[k].bodyFrame, bosses[k].facing)) {
						bosses[k].hit(hazards[j].posX - bosses[k].x,
								hazards[j].posY - bosses[k].y, 10);
						hazards[j].setState((byte) 8);
					}
				}
			}
		}

		for (int j = 0; j < hazards.length; j++) {
			// && binds tighter than ||, so the state-5 exclusion guards only the state-8 clause: a
			// hazard in state 23 falling faster than 15 collides regardless. After a collision, k
			// is set to the last index and the loop's decrement continues the scan from the
			// second-to-last.
			for (int k = hazards.length - 1; k >= 0; k--) {
				if (j != k && hazards[j].state != 10
						&& hazards[k].state != 10
						&& hazards[j].state != 9 && hazards[k].state != 9) {
					if (hazards[j].state == 23 && hazards[j].velY > 15
							|| hazards[k].state == 23 && hazards[k].velY > 15
							|| (hazards[j].state == 8
									&& hazards[j].tertTick < 2
									&& hazards[k].state != 8
									|| hazards[k].state == 8
									&& hazards[k].tertTick < 2
									&& hazards[j].state != 8)
							&& hazards[j].state != 5
							&& hazards[k].state != 5) {
						if (hazards[j].collideWith(hazards[k])) {
							k = hazards.length - 1;
						}
					} else if ((hazards[j].state == 5 || hazards[k].state == 5)
							&& player.mode == 15
							&& Math.abs(player.targetAngle) > 45
							&& player.targetReach >= 60
							&& FrameTable.collidesWith(hazards[j].posX,
									hazards[j].posY, hazards[j].frame,
									hazards[j].frameTick,
									hazards[j].flipped, hazards[k].posX,
									hazards[k].posY, hazards[k].frame,
									hazards[k].frameTick,
									hazards[k].flipped)) {
						hazards[j].setState((byte) 8);
						hazards[k].setState((byte) 8);
						k = hazards.length - 1;
					}
				}
			}
		}

		for (int j = 0; j < shotCount; j++) {
			// Shots already hit, inactive (state 0) or in state 3 skip the player, as does any
			// shot while the player is in state 26.
			if (shots[j] != null && !shots[j].hit
					&& shots[j].state != 0 && shots[j].state != 3
					&& player.state != 26)
				shots[j].collideWithPlayer(player);
		}

		if (bossActive) {
			for (int j = 0; j < bosses.length; j++) {
				if (player.state != 26) {
					bosses[j].checkCollision(player);
				}

				Enemy[] projectiles;
				// Boss projectiles are copied only up to the free slots left in shots; any
				// beyond the 50-slot capacity are dropped.
				if (shotCount < shots.length
						&& (projectiles = bosses[j].attackPlayer(player)) != null) {
					for (int k = 0; k < Math.min(projectiles.length,
							shots.length - shotCount); k++)
						shots[shotCount + k] = projectiles[k];

					shotCount += Math.min(projectiles.length,
							shots.length - shotCount);
				}
			}
		}

		// Hazards in view may interact with the player. The laser group interacts as a whole every
		// frame and j skips past its other two slots. Others pass rollChance with enemyTimer
		// growing after each miss: rate 200 with timer 50 succeeds on draws below 250.
		for (int j = 0; j < hazards.length; j++) {
			if (!Enemy.isOutside(hazards[j].posX - cameraX, hazards[j].posY
					- cameraY)) {
				if (j == groupIndex) {
					hazards[j].interact(player);
					hazards[j + 1].interact(player);
					hazards[j + 2].interact(player);
					j += 2;
				} else if (rollChance(enemyTimer, enemySpawnRate)) {
					hazards[j].interact(player);
					enemyTimer = 0;
				} else
					enemyTimer++;
			} else if (hazards[j].state == 11) {
				// A hazard in state 11 that has left the view is moved to state 13.
				hazards[j].setState((byte) 13);
			}
		}

		for (int j = 0; j < hazards.length; j++) {
			if (!Enemy.isOutside(hazards[j].posX - cameraX, hazards[j].posY
					- cameraY)) {
				// A hazard in view may add projectiles only while at least two pool slots are
				// free, and hazardTimer is reset after each successful roll.
				if (shotCount < shots.length - 1) {
					if (rollChance(hazardTimer, hazardSpawnRate)) {
						Enemy[] projectiles;

						if ((projectiles = hazards[j].getHitboxes(player)) != null) {
							for (int k = 0; k < projectiles.length; k++)
								shots[shotCount + k] = projectiles[k];

							shotCount += projectiles.length;
						}

						hazardTimer = 0;
					}
				} else
					hazardTimer++;
			}
		}

		// Every pooled shot, including those past shotCount, fires at the player each frame.
		for (int j = 0; j < shots.length; j++) {
			if (shots[j] != null) {
				rollChance(enemyTimer, enemySpawnRate);
				shots[j].fire(player);
				enemyTimer = 0;
			}
		}

		for (int j = 0; j < enemies.length; j++) {
			if (player.mode == 14)
				player.tryGrab(enemies[j]);
		}

		// When nothing is held, the first hazard that grab() attaches stops the search; otherwise
		// syncGrab keeps the held object in step with the player.
		if (player.grabbed == null) {
			for (int j = 0; j < hazards.length; j++) {
				player.grab(hazards[j]);

				if (player.grabbed != null)
					break;
			}
		} else
			player.syncGrab();

		// the carrier releases a waiting drop while it is well inside the field
		if (carrierIndex != -1
				&& hazards[carrierIndex].posX > FrameTable.frameWidth[94] + 100
				&& hazards[carrierIndex].posX < 1920 - FrameTable.frameWidth[94] - 100) {
			// At most one hazard is released every 50 frames: the first hazard after the carrier
			// that is waiting in state 22 moves to the carrier's position, offset by frame 94's
			// origin and width according to the carrier's direction, and enters state 23.
			if (this.respawnTimer == 0) {

				int j = this.carrierIndex + 1;
				while (j < hazards.length) {
					if (hazards[j].state == 22) {
						if (hazards[this.carrierIndex].velX < 0) {

							hazards[j].posX = hazards[this.carrierIndex].posX
									- FrameTable.originX[94]
									+ FrameTable.frameWidth[94];
						} else {

							hazards[j].posX = hazards[this.carrierIndex].posX
									- FrameTable.originX[94];
						}

						hazards[j].posY = hazards[this.carrierIndex].posY;
						hazards[j].setState((byte) 23);
						this.respawnTimer = 50;
						break;
					}
					j++;
				}
			} else {
				this.respawnTimer--;
			}
		}

		for (int j = 0; j < hazards.length; j++) {
			// A state-8 hazard hits every enemy with code 7 during its first two tertTick frames.
			// A state-5 hazard uses code 6 while the player is in mode 15 with angle beyond 20.
			if (hazards[j].state == 8 && hazards[j].tertTick < 2) {
				for (int k = 0; k < enemies.length; k++)
					enemies[k].collide(hazards[j], (byte) 7, player);
			} else if (hazards[j].state == 5
					&& player.mode == 15
					&& Math.abs(player.targetAngle) > 20) {
				for (int k = 0; k < enemies.length; k++)
					enemies[k].collide(hazards[j], (byte) 6, player);
			}
		}

		for (int j = 0; j < enemies.length; j++)
			respawnEnemy(enemies[j]);

		for (int j = 0; j < hazards.length; j++) {
			// The laser group is rebuilt only once all three beams are in state 10, with a new
			// side and base y. j += 2 keeps its slots away from respawnHazard.
			if (j == groupIndex) {
				if (hazards[j].state == 10 && hazards[j + 1].state == 10
						&& hazards[j + 2].state == 10) {
					int k = 0;
					int x;
					int y = 43 + GameScreen.randomInt(82);
					int vx;

					if (GameScreen.randomInt(2) == 0) {
						x = 0 - FrameTable.regionWidth[FrameTable.regionWidth[30]];
						vx = 2;
					} else {
						x = 1920 + FrameTable.regionWidth[FrameTable.regionWidth[30]];
						vx = -2;
					}

					do {
						hazards[j + k].init(x, y + (k * 25), 0 - FrameTable.regionWidth[30], 1920
								+ FrameTable.regionWidth[30],
								(byte) vx, (byte) 0);
						hazards[j + k].setState((byte) 0);
					} while (++k < 3);
				}
				j += 2;
			} else if (hazards[j].state == 9) {
				// Hazards in state 9 become removable (state 10) once more than 200 pixels beyond
				// either side of the view, that is x below cameraX-200 or above cameraX+440.
				if (hazards[j].posX < cameraX - 200
						|| hazards[j].posX > cameraX + 240 + 200)
					hazards[j].setState((byte) 10);
			} else {
				respawnHazard(hazards[j]);
			}
		}

		// Once every tickCounter frames the shared energy drops by one; the interval is (15 -
		// level) * 5 but never below 50, so from level 5 upward it stays at 50 frames.
		if (--tickCounter <= 0) {
			Player.energy--;
			tickCounter = (short) Math.max((15 - level) * 5, 50);
		}

		// When energy reaches zero the player enters the dying sequence; updateDying then waits
		// for player state 25 before the arrest screen.
		if (Player.energy <= 0) {
			state = STATE_PLAYER_DYING;
			stateTimer = 0;

			player.setState((byte) 24);
			return;
		}

		// flashPhase restarts at 0 each time energy drops below 30, then counts 0..7 repeatedly.
		if (Player.energy < 30) {
			if (flashPhase == -1)
				flashPhase = 0;
			else
				flashPhase = (byte) ((flashPhase + 1) % 8);
		} else
			flashPhase = -1;

		/* Update Boss State */
		if (bossActive && state == STATE_BOSS_FIGHT) {
			// A type 1 pair shares the static Enemy2.energy; when it runs out both bosses go to
			// state 3.
			if (state == STATE_BOSS_FIGHT && bosses[0].type == 1
					&& Enemy2.energy <= 0) {
				bosses[0].setState((byte) 3);
				bosses[1].setState((byte) 3);
			}

			int j;
			// The level is complete once every boss is in state 3, 6, 19 or 36;
			// updateCompleteLevel then waits for states 6 or 19 only.
			for (j = 0; j < bosses.length
					&& (bosses[j].state == 6 || bosses[j].state == 19
							|| bosses[j].state == 36 || bosses[j].state == 3); j++) {
			}

			if (j == bosses.length) {
				state = STATE_LEVEL_COMPLETE;
				stateTimer = 0;
			}
		}
	}

	private void centerCamera(int x, int y) {
		// Any horizontal offset other than 120 moves cameraX to x - 120 clamped to 0..1680, so the
		// player stays centred except near the world edges: x 100 gives 0 and x 1900 gives 1680.
		if (x - cameraX < 120)
			cameraX = Math.max(0, x - 120);
		else if (x - cameraX > 120)
			cameraX = Math.min(1920 - 240, x - 120);

		// A target less than 80 pixels below the top of the view pulls cameraY to y - 80, not
		// below 0.
		if (y - cameraY < 80)
			cameraY = Math.max(0, y - 80);
		else if (y - cameraY > 160)
			cameraY = Math.min(0, y - 160);

		// The shake offset is added after the clamps, so the view can sit 4 pixels above 0.
		int offset = shakeFrame % 3;
		offset = (offset == 1) ? -4 : (offset == 2) ? 4 : 0;

		cameraY += offset;
	}

	private void drawWorld(Canvas g) {
		// Back to front: background, bosses, hazards, player, enemies, shots, boss overlays, HUD.
		// Overlays are drawn even while bossActive is false.
		drawBackground(g);

		if (bossActive)
			drawBosses(g);

		drawHazards(g);
		drawPlayer(g);
		drawEnemies(g);
		drawShots(g);

		for (int i = 0; i < bosses.length; i++)
			bosses[i].drawOverlay(g, bosses[i].x - cameraX, bosses[i].y
					- cameraY);

		drawHud(g);
	}

	private void drawBackground(Canvas g) {
		// The vertical start leaves a tile boundary exactly at world y 112, and only rows above
		// that world height are drawn. The horizontal start shifts left by cameraX mod 176.
		int x = -(cameraX % 176);
		int y = -(FrameTable.imageHeight[16] - ((112 - cameraY) % FrameTable.imageHeight[16]));

		int sx = x;
		while (sx < 240) {
			for (int vy = y; vy < 240 && cameraY + vy < 112; vy += FrameTable.imageHeight[16])
				g.drawImage(16, sx, vy);

			sx += FrameTable.imageWidth[16];
		}

		// The backdrop is bottom-aligned to world y 240 and tiled from the same x start. It is
		// skipped only when cameraY + 240 is 62 or less.
		int vy = 240 - FrameTable.imageHeight[17 + backdropIndex];

		if (cameraY + 240 > 62) {
			vy -= cameraY;
			sx = x;

			while (sx < 240) {
				g.drawImage(17 + backdropIndex, sx, vy);
				sx += FrameTable.imageWidth[17 + backdropIndex];
			}
		}
	}

	private void drawHud(Canvas g) {
		String text = "" + Player.score;

		// Scores are zero-padded to six digits: 420 becomes "000420".
		while (text.length() < 6)
			text = "0" + text;

		// The bar width scales energy 0..100 to 0..140 pixels.
		int width = Player.energy * 140 / 100;

		FrameTable.drawImage(g, 10, 0, 0, 0);

		if (state != STATE_PLAYER_DYING) {
			// Below 30 energy the bar blinks. Above 10 it shows for 4 of every 8 phases; at 10 or
			// less for 2 of every 4. Image 8 is drawn with the bar in both cases and alone while
			// dying.
			if (Player.energy < 30) {
				// the bar blinks faster when nearly empty
				if (Player.energy > 10) {
					if (flashPhase < 4) {
						FrameTable.drawImage(g, 8, 38, 6, 0);

						g.drawRegion(15, 10, 5, 10 + width, 13, -10, -26);
						g.drawRegion(15, 20 + width, 7, 7, 9, -160, -28);
					}
				} else if (flashPhase % 4 < 2) {
					FrameTable.drawImage(g, 8, 38, 6, 0);

					g.drawRegion(15, 10, 5, 10 + width, 13, -10, -26);

					g.drawRegion(15, 20 + width, 7, 7, 9, -160, -28);
				}
			} else {
				g.drawRegion(15, 10, 5, 10 + width, 13, -10, -26);

				g.drawRegion(15, 20 + width, 7, 7, 9, -160, -28);
			}
		} else {
			FrameTable.drawImage(g, 8, 38, 6, 0);
		}

		// The score is centred in a 52-pixel slot that starts at x 178.
		int x = (52 - data.scoreFont.measureText(text)) >> 1;
		data.scoreFont.drawText(g, 178 + x, 9, text);
	}

	private void drawBosses(Canvas g) {

		if (bossActive) {
			for (int i = 0; i < bosses.length; i++)
				bosses[i].draw(g, bosses[i].x - cameraX,
						bosses[i].y - cameraY, data.smallFont);
		}

	}

	private void drawPlayer(Canvas g) {
		player.draw(g, player.posX - cameraX, player.posY - cameraY);
	}

	private void drawEnemies(Canvas g) {
		for (int i = 0; i < enemies.length; i++)
			enemies[i].draw(g, enemies[i].x - cameraX, enemies[i].y - cameraY);
	}

	private void drawHazards(Canvas g) {
		for (int i = 0; i < hazards.length; i++) {
			// Removed hazards (state 10) are not drawn.
			if (hazards[i].state == 10)
				continue;

			hazards[i].render(g, hazards[i].posX - cameraX, hazards[i].posY - cameraY,
					data.textFont);
		}
	}

	private void drawShots(Canvas g) {
		if (shots == null)
			return;

		// Scans all 50 slots, skipping empty and inactive ones.
		for (int i = 0; i < shots.length; i++) {
			if (shots[i] == null)
				continue;

			if (shots[i].state != 0) {
				shots[i].render(g, shots[i].posX - cameraX, shots[i].posY
						- cameraY, data.textFont);
			}
		}
	}

	private boolean rollChance(int value, int threshold) {
		// Succeeds when a draw from randomInt(5000) falls below threshold + value, so the
		// accumulated value raises the odds after each miss.
		int r = GameScreen.randomInt(5000);
		return (r < threshold + value);
	}

	/** Places a finished enemy at a random spot away from the visible area. */
	private void respawnEnemy(Actor2 e) {
		// Only enemies in state 4 are respawned; ground and flying kinds get a new patrol range,
		// and every kind is placed at least 150 pixels outside the current view.
		if (e.state != 4)
			return;

		int x = 0;
		int y = 0;

		int side = 0;

		int min = 0;
		int max = 0;
		int range = 0;

		switch (e.kind) {
		case 0:
			range = 30 + GameScreen.randomInt(100);

			do {
				// Redrawn until x lies outside cameraX-150 .. cameraX+390.
				x = range + GameScreen.randomInt(1920 - (range * 2));
			} while (x > cameraX - 150 && x < cameraX + 240 + 150);

			y = 238;

			side = GameScreen.randomInt(2);
			side = (side == 0) ? 1 : -1;

			min = x - range;
			max = x + range;

			e.setState((byte) 0);
			break;

		case 1:
			range = 20 + GameScreen.randomInt(100);

			do {
				x = range + GameScreen.randomInt(1920 - (range * 2));
			} while (x > cameraX - 150 && x < cameraX + 240 + 150);

			y = 238;

			side = GameScreen.randomInt(2);
			side = (side == 0) ? 1 : -1;

			min = x - range;
			max = x + range;

			e.setState((byte) 0);
			break;

		case 2:
			do {
				x = GameScreen.randomInt(1920);
			} while (x > cameraX - 150 && x < cameraX + 240 + 150);

			// Rain enemies return as at level start: random raised height, speed ±5, bounds 28
			// pixels past each world edge, state 1.
			y = 66 + GameScreen.randomInt(103);

			side = GameScreen.randomInt(2);
			side = (side == 0) ? 5 : -5;

			min = -28;
			max = 1948;

			e.setState((byte) 1);
			break;

		default:
			break;
		}

		// A kind with no case keeps its state and is reset at 0,0 with an empty range.
		e.reset(x, y, min, max, side, 0);
	}

	/** Brings a removed hazard back; most kinds stay away while the boss is active. */
	private void respawnHazard(Actor h) {
		// Only hazards in state 10 come back. Walkers, rollers, sliders and drops always respawn;
		// other kinds stay away while the boss is active, and kind 5 is not re-placed
		// here.
		if (h.state != 10)
			return;

		int x = 0;
		int y = 0;

		int speed = 0;

		int width = 0;

		switch (h.kind) {
		case 0:
			do {
				x = GameScreen.randomInt(1920);
			} while (x > cameraX - 150 && x < cameraX + 240 + 150);

			// Walkers return at y 234 with speed ±2 and bounds extended by region 16's width.
			speed = 2;

			if (GameScreen.randomInt(2) != 0)
				speed = -speed;

			h.init(x, 234, 0 - FrameTable.regionWidth[16], 1920 + FrameTable.regionWidth[16],
					(byte) speed, (byte) 0);
			h.setState((byte) 0);
			return;

		case 1:
			do {
				x = GameScreen.randomInt(1920);
			} while (x > cameraX - 150 && x < cameraX + 240 + 150);

			speed = 3 + GameScreen.randomInt(2);

			if (GameScreen.randomInt(2) != 0)
				speed = -speed;

			h.init(x, 234, 0 - FrameTable.regionWidth[17], 1920 + FrameTable.regionWidth[17],
					(byte) speed, (byte) 0);
			h.setState((byte) 0);
			return;

		case 2:
			do {
				x = GameScreen.randomInt(1920);
			} while (x > cameraX - 150 && x < cameraX + 240 + 150);

			speed = 3 + GameScreen.randomInt(2);

			if (GameScreen.randomInt(2) != 0)
				speed = -speed;

			h.init(x, 234, 0 - FrameTable.regionWidth[18], 1920 + FrameTable.regionWidth[18],
					(byte) speed, (byte) 0);
			h.setState((byte) 0);
			return;

		case 3:
			if (bossActive)
				return;

			// Heavy bombs return with bounds x - width to x + width around the new centre, and
			// states 0 then 14.
			width = 50 + GameScreen.randomInt(50);

			do {
				x = width + GameScreen.randomInt(1920 - (width * 2));
			} while (x > cameraX - 150 && x < cameraX + 240 + 150);

			speed = 3;

			if (GameScreen.randomInt(2) != 0)
				speed = -speed;

			h.init(x, 234, x - width, x + width, (byte) speed, (byte) 0);

			h.setState((byte) 0);
			h.setState((byte) 14);
			return;

		case 4:
			if (bossActive)
				return;

			width = 75 + GameScreen.randomInt(50);

			do {
				x = width + GameScreen.randomInt(1920 - (width * 2));
			} while (x > cameraX - 150 && x < cameraX + 240 + 150);

			speed = 2;

			if (GameScreen.randomInt(2) != 0)
				speed = -speed;

			h.init(x, 229, x - width, x + width, (byte) speed, (byte) 0);

			h.setState((byte) 0);
			return;

		case 5:
			if (bossActive)
				return;

			// Laser beams are rebuilt as a group in updatePlaying, which skips their slots before
			// calling this method.
			break;

		case 6:
			if (bossActive)
				return;

			y = 42 + GameScreen.randomInt(127);

			if (GameScreen.randomInt(2) == 0) {
				x = -FrameTable.regionWidth[FrameTable.regionWidth[89]];
				speed = 3;
			} else {
				x = 1920 + FrameTable.regionWidth[FrameTable.regionWidth[89]];
				speed = -3;
			}

			h.init(x, y, 0 - FrameTable.regionWidth[89], 1920
					+ FrameTable.regionWidth[89], (byte) speed, (byte) 0);
			h.setState((byte) 0);
			return;

		case 7:
			// Drops return at any time, even while the boss is active, entering from a world edge
			// at y 50.
			if (GameScreen.randomInt(2) == 0) {
				x = -FrameTable.regionWidth[FrameTable.regionWidth[89]];
				speed = 4;
			} else {
				x = 1920 + FrameTable.regionWidth[FrameTable.regionWidth[89]];
				speed = -4;
			}

			h.init(x, 50, 0 - FrameTable.regionWidth[57], 1920
					+ FrameTable.regionWidth[57], (byte) speed, (byte) 0);
			h.setState((byte) 0);
			return;

		case 8:
			if (bossActive)
				return;

			// Smoke and sparks go back to waiting state 22 at 0,0, where the carrier can release
			// them again.
			h.init(0, 0, 0, 0, (byte) 0, (byte) 0);
			h.setState((byte) 22);
			return;

		case 9:
			if (bossActive)
				return;

			h.init(0, 0, 0, 0, (byte) 0, (byte) 0);
			h.setState((byte) 22);
			break;

		default:
			break;
		}
	}

	public final void drawWarning(Canvas g, int x, int y, int tick) {
		// The 41-pixel banner is a 7-pixel strip from image 14, a 27-pixel black band and another
		// strip, all at y, so it matches the -41 slide in paint.
		g.drawRegion(14, x, y, 240, 7, 0, 0);

		g.resetClip();
		g.setColor(0);

		g.fillRect(x + 0, y + 7, 240, 27);

		g.drawRegion(14, x, y + 27 + 7, 240, 7, 0, 0);

		// WARNING, centred at x 120, shows for 3 ticks out of every 6. Spacing is tightened to -2
		// and then reset to 0 for other text.
		if (((tick / 3) & 1) == 0) {
			data.textFont.setSpacing(-2);
			data.textFont.drawTextAligned(g, 240 >> 1, y + 12, "WARNING",
					(byte) 1);

			data.textFont.setSpacing(0);
		}
	}

}
