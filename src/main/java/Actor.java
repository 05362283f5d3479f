/**
 * A hazard of the city: one of ten kinds, 0 to 9, each with its own movement, animation, drawing
 * and state handlers. GameScreen2 spawns them as walkers (0), rollers (1), sliders (2), heavy bombs
 * (3), planes (4), laser beams (5), swoopers (6), the drop carrier (7), smoke (8) and sparks (9);
 * kinds 0 to 2 can be hooked.
 */
public final class Actor {
    /**
     * Selects the branch taken by every dispatch switch here: update, move, animate, render,
     * setState, interact and getHitboxes. A value outside 0 to 9 reaches only the default
     * branches, which do nothing.
     */
    public byte kind;
    /**
     * Anchor point of the actor in world coordinates. FrameTable draws and collides each frame
     * relative to it, using that frame's originX and originY.
     */
    public int posX = 0;
    public int posY = 0;
    /**
     * Vertical destination that the move methods clamp posY against. Falls reset it to a ground
     * line (233, 234 or 226), and the aiming kinds set it to a height to steer towards.
     */
    public int targetY;
    /**
     * Horizontal clamp used by the move methods. Because a clamped step stops exactly on minX or
     * maxX, the equality tests that follow detect the moment the actor reaches a bound.
     */
    private int minX = 0;
    private int maxX = 240;
    /**
     * The sign of velX sets the facing: update makes flipped 0 when velX is positive and 1
     * otherwise, so a velX of 0 counts as facing left.
     */
    public byte velX;
    /**
     * Direction kept while a walker is in state 5 or 23. applyStateKind1 and the hit code copy it
     * back into velX when the actor leaves those states.
     */
    public byte facing;
    public byte velY;
    /**
     * Shared state number, read differently per kind. 8 plays the destruction effect, 23 is a fall
     * towards targetY, and 11 to 13 are the attack, fire and recover steps. 10 leaves kinds 0 to 2
     * undrawn.
     */
    public byte state = 0;
    /**
     * Second state channel for kinds 3 and 4, kept apart from state so the aim or prop animation
     * can change while the body state stays put. It starts at 14, the level aim.
     */
    private byte attackPhase = 14;
    /**
     * Main animation channel: frame is the FrameTable animation number, frameTick the current
     * tick, frameTimer the timer and frameEnded whether playback is finished. playMain advances
     * this channel and setMainAnim resets it.
     */
    public byte frame;
    public byte frameTick = 0;
    private byte frameTimer = 0;
    private boolean frameEnded = false;
    public byte flipped;
    /**
     * Secondary channel, drawn by kind 3 as a prop over the body with its own flip auxFlip. Kinds
     * 6 and 8 reuse auxTimer and auxTick as plain counters for cooldowns, wobble phase and landing
     * side.
     */
    private byte auxFrame;
    private byte auxTick = 0;
    private byte auxTimer = 0;
    private boolean auxEnded = false;
    private byte auxFlip;
    /**
     * Tertiary channel for the destruction effect. resetEffect starts it on animation 98 and
     * playTertiary advances it; both drawing and collision read tertTick as the effect's frame
     * index.
     */
    private byte tertFrame;
    public byte tertTick = 0;
    private byte tertTimer = 0;
    private boolean tertEnded = false;
    /**
     * Copy of flipped taken at the end of each update. checkHit and reactToBullet use it to mirror
     * the effect hitboxes.
     */
    private byte lastFlipped;
    /**
     * Blink phase of the DANGER warning drawn by kinds 5 and 6; -1 means no warning is showing.
     */
    private byte dangerBlink = -1;

    // sine * 1024 lookup for 0..90 degrees, one entry per degree
    private static final int[] sineTable = {
             0,    17,    35,    53,    71,    89,   107,   124,   142,   160,
           177,   195,   212,   230,   247,   265,   282,   299,   316,   333,
           350,   366,   383,   400,   416,   432,   448,   464,   480,   496,
           511,   527,   542,   557,   572,   587,   601,   616,   630,   644,
           658,   671,   685,   698,   711,   724,   736,   748,   760,   772,
           784,   795,   806,   817,   828,   838,   848,   858,   868,   877,
           886,   895,   904,   912,   920,   928,   935,   942,   949,   955,
           962,   968,   973,   979,   984,   989,   993,   997,  1001,  1005,
          1008,  1011,  1014,  1016,  1018,  1020,  1021,  1022,  1023,  1023,
          1024
    };

    /**
     * Only kind is set here. Position, bounds, velocities and targetY keep their field defaults
     * until init is called.
     */
    public Actor(byte kind) {
        this.kind = kind;
    }

    /**
     * targetY starts equal to y, so the clamped vertical steps in the move methods do nothing
     * until some state change or reaction moves the target.
     */
    public final void init(int x, int y, int minX, int maxX, byte velX, byte velY) {
        posX = x;
        posY = y;
        this.minX = minX;
        this.maxX = maxX;
        this.velX = velX;
        this.velY = velY;
        targetY = y;
        flipped = (byte) (velX > 0 ? 0 : 1);
    }

    /**
     * Animation runs before movement, so a state change made by an animation handler already
     * applies to this tick's move. The facing is then recomputed from the velocity that move may
     * have reversed.
     */
    public final void update() {
        animate();
        move();
        flipped = (byte) (velX > 0 ? 0 : 1);
        switch (kind) {
            case 0: case 1: case 2:
                // Hooked walkers in states 5 and 23 keep the direction stored in facing rather
                // than the direction of their current velocity.
                if (state == 23 || state == 5)
                    flipped = (byte) (facing > 0 ? 0 : 1);
                break;
            case 3:
                // The prop faces opposite to the body, and the flip is undone while turn phase 20
                // plays. For example, velX 3 gives flipped 0 and auxFlip 1, but during phase 20
                // auxFlip is 0.
                auxFlip = (byte) (flipped ^ 1);
                if (attackPhase == 20) auxFlip ^= 1;
                break;
            case 8:
                switch (state) {
                    case 0: case 11: case 12: case 13:
                        if (velX == 0) {
                            flipped = (auxTimer > 0) ? (byte) 1 : (byte) 0;
                        } else if (velX > 0) {
                            flipped = (auxTimer > 0) ? (byte) 1 : (byte) 0;
                        } else if (velX < 0) {
                            flipped = (auxTimer > 0) ? (byte) 1 : (byte) 0;
                        }
                        break;
                }
                break;
            case 9:
                // Kind 9 is always treated as unflipped, which matches drawPlume drawing every
                // state with flip 0.
                flipped = 0;
                break;
            default:
                break;
        }
        lastFlipped = flipped;
    }

    public final void move() {
        switch (kind) {
            case 0: moveKind0(); return;
            case 1: moveKind1(); return;
            case 2: moveKind2(); return;
            case 3: moveKind3(); return;
            case 4: moveKind4(); return;
            case 5: moveKind5(); return;
            case 6: moveKind6(); return;
            case 7: moveKind7(); return;
            case 8: moveKind8(); return;
            case 9: moveKind9(); return;
            default: return;
        }
    }

    public final void animate() {
        switch (kind) {
            case 0: animateKind0(); return;
            case 1: animateKind1(); return;
            case 2: animateKind2(); return;
            case 3: animateKind3(); return;
            case 4: animateKind4(); return;
            case 5: animateKind5(); return;
            case 6: animateKind6(); return;
            case 7: animateKind7(); return;
            case 8: animateKind8(); return;
            case 9: animateKind9(); return;
            default: return;
        }
    }

    // --- Movement patterns ---

    private void moveKind1() {
        // In hooked state 5 the actor does not move at all. In state 0 the horizontal step is
        // clamped to minX..maxX, while in the state 23 fall it is not clamped.
        if (state == 5) return;
        if (state == 0) {
            if (velX > 0)
                posX = Math.min(maxX, posX + velX);
            else if (velX < 0)
                posX = Math.max(posX + velX, minX);
        } else if (state == 23) {
            posX += velX;
        }
        // A downward step is capped at targetY. An upward step has no cap.
        if (velY > 0)
            posY = Math.min(targetY, posY + velY);
        else if (velY < 0)
            posY += velY;
        // Bounce: with posX 236, velX 6 and maxX 240, the clamp lands posX on 240 and velX becomes
        // -6.
        if (posX == maxX || posX == minX) {
            velX = (byte) -velX;
        }
        // State 23 adds 2 to velY each tick as gravity. On landing, a speed above 15 destroys the
        // actor (state 8) and anything slower returns it to walking (state 0). velY is raised only
        // after the landing check, so the check tests the speed of the step that reached the
        // ground.
        if (state == 23) {
            if (targetY == posY) {
                if (velY > 15)
                    setState((byte) 8);
                else
                    setState((byte) 0);
                velY = 0;
                return;
            }
            velY += 2;
        } else {
            // Outside the fall, downward speed grows by 1 each tick and is cleared once posY
            // reaches targetY.
            if (velY > 0) velY++;
            if (posY == targetY) velY = 0;
        }
    }

    /**
     * Kinds 0 and 2 move exactly like kind 1.
     */
    private void moveKind2() {
        moveKind1();
    }

    private void moveKind0() {
        moveKind1();
    }

    /** Kind 3: horizontal chaser. */
    private void moveKind3() {
        // In the attack states 11 to 13 the actor holds its X position and only finishes any
        // downward settle.
        switch (state) {
            case 11: case 12: case 13:
                if (velY > 0) {
                    posY = Math.min(targetY, posY + velY);
                    if (posY == targetY) velY = 0;
                }
                break;
            default:
                if (velX > 0)
                    posX = Math.min(maxX, posX + velX);
                else if (velX < 0)
                    posX = Math.max(posX + velX, minX);
                if (velY > 0) {
                    posY = Math.min(targetY, posY + velY);
                    velY++;
                    if (posY == targetY) velY = 0;
                }
                // A destroyed actor (state 8) does not turn. Otherwise, reaching a bound reverses
                // velX, and the turn animation (phase 20) starts only if the aim is at its level
                // rest phase 14.
                if (state != 8 && (posX == maxX || posX == minX)) {
                    velX = (byte) -velX;
                    if (attackPhase == 14)
                        setState((byte) 20);
                }
                break;
        }
    }

    /** Kind 4: jumping enemy. State 21 uses FrameTable offsets for the arc. */
    private void moveKind4() {
        // In state 0 the plane patrols between the bounds, and reaching either bound starts the
        // hop in state 21.
        switch (state) {
            case 0:
                if (velX > 0)
                    posX = Math.min(maxX, posX + velX);
                else if (velX < 0)
                    posX = Math.max(posX + velX, minX);
                // Hitting either bound starts a hop; animateKind4 reverses velX when that hop's
                // animation ends.
                if (posX == maxX)        setState((byte) 21);
                else if (posX == minX)   setState((byte) 21);
                break;
            case 21:
                // The hop tables are applied only on ticks where frameTimer is 0, indexed by the
                // current hop tick. The X offset follows the sign of velX and the Y delta is added
                // as it is.
                if (frameTimer == 0) {
                    if (velX > 0)
                        posX += FrameTable.hopOffsets[frameTick];
                    else
                        posX -= FrameTable.hopOffsets[frameTick];
                    posY += FrameTable.hopDeltas[frameTick];
                }
                break;
        }
        // The downward settle with gravity runs in every state, including during a hop.
        if (velY > 0) {
            posY = Math.min(targetY, posY + velY);
            velY++;
            if (targetY == posY) velY = 0;
        }
    }

    /**
     * On reaching a bound, the beam goes to state 10 unless it is falling (23) or destroyed (8).
     */
    private void moveKind5() {
        if (velX > 0)
            posX = Math.min(maxX, posX + velX);
        else if (velX < 0)
            posX = Math.max(posX + velX, minX);
        if (state != 23 && state != 8) {
            if (posX == maxX)       setState((byte) 10);
            else if (posX == minX)  setState((byte) 10);
        }
        switch (state) {
            // The beam approaches targetY using animation 60 when rising and 62 when descending.
            // On arrival it switches to 61 and returns early, which skips the break but nothing
            // else.
            case 0: case 11: case 12: case 13:
                if (velY < 0) {
                    posY = Math.max(posY + velY, targetY);
                    if (targetY == posY) { velY = 0; setMainAnim((byte) 61, (byte) 0, true); return; }
                    setMainAnim((byte) 60, (byte) 0, true);
                } else if (velY > 0) {
                    posY = Math.min(targetY, posY + velY);
                    if (targetY == posY) { velY = 0; setMainAnim((byte) 61, (byte) 0, true); return; }
                    setMainAnim((byte) 62, (byte) 0, true);
                }
                break;
            // Fall gravity of 3 per tick. velY keeps growing after landing, but each step is
            // capped with Math.min, so posY stays on targetY.
            case 8: case 23:
                posY = Math.min(targetY, posY + velY);
                if (targetY == posY) velY = 0;
                velY += 3;
                break;
        }
    }

    /**
     * In states 12 and 13 the swooper stays where it is. In state 11 it moves only vertically.
     */
    private void moveKind6() {
        if (state == 12 || state == 13) return;
        if (state != 11) {
            if (velX > 0)
                posX = Math.min(maxX, posX + velX);
            else if (velX < 0)
                posX = Math.max(posX + velX, minX);
            if (state != 23 && state != 8) {
                // A bound resets the speed to 2 pointing inwards. For example, a chase speed of -3
                // at minX becomes 2.
                if (posX == maxX)       velX = -2;
                else if (posX == minX)  velX = 2;
            }
        }
        switch (state) {
            case 0: case 11:
                if (velY < 0) {
                    posY = Math.max(posY + velY, targetY);
                    if (targetY == posY) { velY = 0; return; }
                } else if (velY > 0) {
                    posY = Math.min(targetY, posY + velY);
                    if (targetY == posY) { velY = 0; return; }
                }
                break;
            case 8: case 23:
                posY = Math.min(targetY, posY + velY);
                if (targetY == posY) velY = 0;
                velY += 3;
                break;
        }
    }

    /**
     * In hidden state 22 the carrier does not move, so posX stays at -100 until animateKind7
     * relaunches it.
     */
    private void moveKind7() {
        switch (state) {
            case 22:
                return;
            default:
                if (velX > 0)
                    posX = Math.min(maxX, posX + velX);
                else if (velX < 0)
                    posX = Math.max(posX + velX, minX);
                // Reaching either bound hides kind 7 (state 22); animateKind7 later re-launches
                // it from a random side.
                if (posX == maxX)       setState((byte) 22);
                else if (posX == minX)  setState((byte) 22);
                break;
        }
    }

    /**
     * In state 23 the speed comes from animateKind8's decay, and reaching targetY ends the drop in
     * landed state 24. Other states use the same gravity settle as the walkers.
     */
    private void moveKind8() {
        if (state == 23) {
            if (velY > 0)
                posY = Math.min(targetY, posY + velY);
            if (targetY == posY) {
                velY = 0;
                setState((byte) 24);
                return;
            }
        } else if (velY > 0) {
            posY = Math.min(targetY, posY + velY);
            velY++;
            if (posY == targetY) velY = 0;
        }
    }

    /**
     * Kind 9 moves only during its state 23 drop; in every other state it stays still.
     */
    private void moveKind9() {
        if (state == 23) {
            if (velY > 0)
                posY = Math.min(targetY, posY + velY);
            if (targetY == posY) {
                velY = 0;
                setState((byte) 24);
                return;
            }
        }
    }

    // --- Animation methods ---

    private void animateKind1() {
        // In state 8 the effect plays, and when it ends the actor goes to state 10. drawSprite and
        // drawTrail have no case for state 10, so the walker stops being drawn.
        switch (state) {
            case 5: case 23:
                flipped = (byte) (facing > 0 ? 0 : 1);
                break;
            case 8:
                playTertiary((byte) 10);
                break;
        }
    }

    /**
     * Kinds 0 and 2 share kind 1's animation.
     */
    private void animateKind2() {
        animateKind1();
    }

    private void animateKind0() {
        animateKind1();
    }

    /** Kind 3: chaser animation. */
    private void animateKind3() {
        // In state 0, playMain ends by calling setState(0), which restarts animation 30 with ended
        // false, so the walk cycle loops. In state 8, when the effect ends, setState(9) leaves the
        // dead body on frame 38.
        switch (state) {
            case 0:
                playMain(state);
                break;
            case 8:
                playTertiary((byte) 9);
                // tertTick 2 is the point in the effect where the body switches to its dead
                // frame. The draw routines stop drawing the body at that same index (tertTick <
                // 2).
                if (tertTick == 2)
                    setMainAnim((byte) 38, (byte) 0, true);
                break;
            // State 13 lowers the aim one step per tick before walking resumes. Starting from
            // phase 15, the first tick sets 16, the second sets 14 and the third returns state to
            // 0. These calls change only attackPhase, so state stays 13 meanwhile.
            case 13:
                switch (attackPhase) {
                    case 14:
                        setState((byte) 0);
                        break;
                    case 15:
                        setState((byte) 16);
                        break;
                    case 16: case 26:
                        setState((byte) 14);
                        break;
                }
                break;
        }
        // A firing phase plays its prop animation. On finishing, playSecondary resets the aim to
        // the matching rest phase (17 to 14, 18 to 15, 19 to 16, 27 to 26), and since that rest
        // pose is set with auxEnded true, state 13 starts the same tick. Phase 20 returns to 14
        // with no state change.
        switch (attackPhase) {
            case 17:
                playSecondary((byte) 14);
                if (auxEnded) setState((byte) 13);
                break;
            case 18:
                playSecondary((byte) 15);
                if (auxEnded) setState((byte) 13);
                break;
            case 19:
                playSecondary((byte) 16);
                if (auxEnded) setState((byte) 13);
                break;
            case 20:
                playSecondary((byte) 14);
                break;
            case 27:
                playSecondary((byte) 26);
                if (auxEnded) setState((byte) 13);
                break;
        }
    }

    /**
     * setState(0) and setState(13) give animation 72 with ended true, so the body holds its frame
     * until a hop replays it. State 12 plays animation 70 and then passes through 13 back to 0.
     */
    private void animateKind4() {
        switch (state) {
            case 0:
                playMain(state);
                break;
            case 8:
                playTertiary((byte) 9);
                if (tertTick == 2) {
                    // A hop sets frame 72 with frameEnded false. If the plane is destroyed
                    // mid-hop, the reversal that case 21 would make at the hop's end is applied
                    // here instead. This runs only once, because the frame then becomes 71.
                    if (frame == 72 && !frameEnded) {
                        velX = (byte) -velX;
                        flipped = (byte) (velX > 0 ? 0 : 1);
                    }
                    setMainAnim((byte) 71, (byte) 0, true);
                }
                break;
            case 11:
                return;
            case 12:
                playMain((byte) 13);
                break;
            case 13:
                setState((byte) 0);
                break;
            case 21:
                // Turn around once the hop animation has finished
                playMain((byte) 0);
                // The reversal takes effect only once the hop animation finishes, matching the
                // turnaround on reaching a bound in moveKind4.
                if (frameEnded) velX = (byte) -velX;
                break;
        }
    }

    /**
     * State 23 plays fall animation 59, and its end calls setState(8), which now finds state 23
     * and performs the real destruction with its score. State 13 returns to 0 on the next tick.
     */
    private void animateKind5() {
        switch (state) {
            case 8:
                playTertiary((byte) 10);
                break;
            case 13:
                setState((byte) 0);
                break;
            case 23:
                playMain((byte) 8);
                break;
        }
    }

    /**
     * State 12 plays the firing animation 78 and then enters 13. State 13 counts auxTimer down
     * from the 5 set in applyStateKind6, so state 0 returns on the fifth tick (4, 3, 2, 1, 0).
     * State 23, as with kind 5, ends in the real destruction.
     */
    private void animateKind6() {
        switch (state) {
            case 0:
                playMain(state);
                break;
            case 8:
                playTertiary((byte) 10);
                break;
            case 11:
                playMain(state);
                break;
            case 12:
                playMain((byte) 13);
                break;
            case 13:
                playMain(state);
                if (--auxTimer <= 0) setState((byte) 0);
                break;
            case 23:
                playMain((byte) 8);
                break;
        }
    }

    private void animateKind7() {
        switch (state) {
            case 22:
                // The counter is tested before it is decremented. Starting from the 10 set by
                // applyStateKind7, the test succeeds on the eleventh tick.
                if (frameTimer-- <= 0) {
                    if (GameScreen.randomInt(2) == 0) {
                        // The carrier relaunches either moving right at speed 4 from left of 0, or
                        // moving left at speed 4 from past x 1920, each time offset by a width
                        // from FrameTable.
                        posX = -FrameTable.regionWidth[FrameTable.regionWidth[89]];
                        velX = 4;
                    } else {
                        posX = 1920 + FrameTable.regionWidth[FrameTable.regionWidth[89]];
                        velX = -4;
                    }
                    setState((byte) 0);
                }
                break;
            default:
                // In the other states the animation is stepped directly, with no setState when it
                // ends.
                FrameTable.startAnimation(frame, frameTick, frameTimer, frameEnded, false);
                frameTick = (byte) FrameTable.currentFrame[frame];
                frameTimer = (byte) FrameTable.frameTimer[frame];
                frameEnded = FrameTable.finished[frame];
                break;
        }
    }

    private void animateKind8() {
        switch (state) {
            case 0:
                break;
            case 8:
                playTertiary((byte) 9);
                if (tertTick == 2)
                    setMainAnim((byte) 93, (byte) 0, true);
                break;
            case 9:
                break;
            case 11:
                break;
            case 12:
                // After buildBoxesKind8 puts the actor in state 12, auxTick counts down from 6, so
                // state 13 starts on the sixth tick. State 13 then counts down from 10 before
                // returning to 0.
                if (--auxTick <= 0) setState((byte) 13);
                break;
            case 13:
                if (--auxTick <= 0) setState((byte) 0);
                break;
            case 23:
                // Steps the drop animation until it ends.
                if (!frameEnded) {
                    FrameTable.startAnimation(frame, frameTick, frameTimer, frameEnded, false);
                    frameTick = (byte) FrameTable.currentFrame[frame];
                    frameTimer = (byte) FrameTable.frameTimer[frame];
                    frameEnded = FrameTable.finished[frame];
                }
                // Fall speed decays but never reaches zero. Far from the ground (more than 15
                // pixels) it drops by 2 with a floor of 3; closer in it drops by 1 with a floor of
                // 1. Because velY stays positive, moveKind8 keeps stepping until posY reaches
                // targetY and the state can move on to 24.
                if (targetY - posY > 15)
                    velY = (byte) Math.max(velY - 2, 3);
                else
                    velY = (byte) Math.max(velY - 1, 1);
                // auxTimer counts the ticks of the drop and drives the sideways wobble in
                // drawEffect. It was cleared to 0 by applyStateKind8 when the drop began.
                auxTimer++;
                break;
            case 24:
                // The landing animation runs once and then returns the smoke to state 0, which
                // clears frameTick for drawEffect.
                playMain((byte) 0);
                break;
        }
    }

    private void animateKind9() {
        switch (state) {
            case 0:
                break;
            case 8:
                playTertiary((byte) 9);
                if (tertTick == 2)
                    setMainAnim((byte) 86, (byte) 0, true);
                break;
            case 9:
                break;
            case 12:
                // State 12 plays animation 85 and then enters 13, which returns to 0 on the next
                // tick.
                playMain((byte) 13);
                break;
            case 13:
                setState((byte) 0);
                break;
            case 23:
                if (!frameEnded) {
                    FrameTable.startAnimation(frame, frameTick, frameTimer, frameEnded, false);
                    frameTick = (byte) FrameTable.currentFrame[frame];
                    frameTimer = (byte) FrameTable.frameTimer[frame];
                    frameEnded = FrameTable.finished[frame];
                }
                // Same never-zero decay as kind 8, so moveKind9 is guaranteed to reach targetY and
                // switch to state 24.
                if (targetY - posY > 15)
                    velY = (byte) Math.max(velY - 2, 3);
                else
                    velY = (byte) Math.max(velY - 1, 1);
                auxTimer++;
                break;
            case 24:
                // After landing, the spark passes through 24 and then 25, playing animation 84 in
                // each, before settling in state 0.
                playMain((byte) 25);
                break;
            case 25:
                playMain((byte) 0);
                break;
        }
    }

    // --- Animation driver helpers ---

    private void playMain(byte anim) {
        // FrameTable.startAnimation is handed this channel's values and leaves the results in
        // arrays indexed by the animation number, which are copied back here. The anim argument is
        // the state number passed to setState at the end, not an animation. While frameEnded is
        // true nothing happens, so an animation started with ended true stays frozen on its tick.
        if (!frameEnded) {
            FrameTable.startAnimation(frame, frameTick, frameTimer, frameEnded, false);
            frameTick = (byte) FrameTable.currentFrame[frame];
            frameTimer = (byte) FrameTable.frameTimer[frame];
            frameEnded = FrameTable.finished[frame];
            if (frameEnded) setState(anim);
        }
    }

    /**
     * Same stepping as playMain, but on the aux channel; kind 3 uses it for the aim and firing
     * prop.
     */
    private void playSecondary(byte anim) {
        if (!auxEnded) {
            FrameTable.startAnimation(auxFrame, auxTick, auxTimer, auxEnded, false);
            auxTick = (byte) FrameTable.currentFrame[auxFrame];
            auxTimer = (byte) FrameTable.frameTimer[auxFrame];
            auxEnded = FrameTable.finished[auxFrame];
            if (auxEnded) setState(anim);
        }
    }

    /**
     * Same stepping as playMain, on the tertiary effect channel.
     */
    private void playTertiary(byte anim) {
        if (!tertEnded) {
            // The tertiary (death effect) animation keeps its frame in tertTick and its timer in
            // tertTimer. The drawing code and collision checks read tertTick as the effect's frame
            // index.
            FrameTable.startAnimation(tertFrame, tertTick, tertTimer, tertEnded, false);
            tertTick = (byte) FrameTable.currentFrame[tertFrame];
            tertTimer = (byte) FrameTable.frameTimer[tertFrame];
            tertEnded = FrameTable.finished[tertFrame];
            if (tertEnded) setState(anim);
        }
    }

    // --- Rendering dispatch ---

    public final void render(Canvas g, int offsetX, int offsetY, BitmapFont font) {
        // fl is the flip computed in the last update. Kind 8 gets it inverted, and several draw
        // methods work out their own flip for particular states.
        int fl = flipped;
        switch (kind) {
            case 0: drawTrail(g, offsetX, offsetY, fl);     break;
            case 1: drawSprite(g, offsetX, offsetY, fl);    break;
            case 2: drawSpriteAlt(g, offsetX, offsetY, fl); break;
            case 3: drawDouble(g, offsetX, offsetY, fl);    break;
            case 4: drawShadow(g, offsetX, offsetY, fl);    break;
            case 5: drawWithHint(g, offsetX, offsetY, fl, font);    break;
            case 6: drawWithHintAlt(g, offsetX, offsetY, fl, font); break;
            case 7: drawStatic(g, offsetX, offsetY, fl);    break;
            case 8: drawEffect(g, offsetX, offsetY, fl ^ 1); break;
            case 9: drawPlume(g, offsetX, offsetY, fl);     break;
        }
    }

    /**
     * Only states 0, 5, 23 and 8 are drawn; any other state, 10 included, draws nothing.
     */
    private void drawSprite(Canvas g, int offsetX, int offsetY, int fl) {
        switch (state) {
            case 0:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                break;
            case 5: case 23:
                // Sets the field flipped as well as drawing with it, so the hooked facing also
                // holds for later code that reads flipped.
                flipped = (byte) (facing > 0 ? 0 : 1);
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, flipped);
                break;
            case 8:
                // The body is drawn only over the first two effect ticks. checkHit and
                // reactToBullet use the same tertTick < 2 cut-off for the body.
                if (tertTick < 2)
                    FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                FrameTable.drawAtFrame(g, tertFrame, offsetX, offsetY, tertTick, tertTimer, fl);
                break;
        }
    }

    private void drawSpriteAlt(Canvas g, int offsetX, int offsetY, int fl) {
        drawSprite(g, offsetX, offsetY, fl);
    }

    /** Kind 0: two copies of tertiary effect as trail. */
    private void drawTrail(Canvas g, int offsetX, int offsetY, int fl) {
        // The effect is drawn at two points, a quarter and three quarters of the way across frame
        // 63, measured from the sprite's left edge. For example, with offsetX 100, originX 20,
        // width 48 and fl 0, fx is 80 and the effects sit at 92 and 116. checkHit's kind 0 branch
        // tests the same two points.
        switch (state) {
            case 0:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                break;
            case 5: case 23: {
                int flp = (facing > 0) ? 0 : 1;
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, flp);
                break;
            }
            case 8: {
                if (tertTick < 2)
                    FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                int fx = (fl == 0) ? offsetX - FrameTable.originX[63]
                        : offsetX - FrameTable.frameWidth[63] + FrameTable.originX[63];
                FrameTable.drawAtFrame(g, tertFrame, fx + (FrameTable.frameWidth[63] >> 2),
                        offsetY, tertTick, tertTimer, fl);
                FrameTable.drawAtFrame(g, tertFrame, fx + (FrameTable.frameWidth[63] >> 2) * 3,
                        offsetY, tertTick, tertTimer, fl);
                break;
            }
        }
    }

    /** Kind 3: chaser — main body + weapon prop overlay. */
    private void drawDouble(Canvas g, int offsetX, int offsetY, int fl) {
        // In live states the prop is drawn over the body with its own flip. In state 8 the body
        // stays visible under the effect; in state 9 only the dead frame is drawn.
        switch (state) {
            case 0: case 11: case 12: case 13:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                FrameTable.drawAtFrame(g, auxFrame, offsetX, offsetY, auxTick, auxTimer, auxFlip);
                break;
            case 8:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                FrameTable.drawAtFrame(g, tertFrame, offsetX, offsetY, tertTick, tertTimer, fl);
                break;
            case 9:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                break;
        }
    }

    /** Kind 4: jumper — sprite + offset shadow effect. */
    private void drawShadow(Canvas g, int offsetX, int offsetY, int fl) {
        switch (state) {
            case 0: case 11: case 12: case 13: case 21:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                break;
            case 8: {
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                // The sprite's left edge is offsetX minus auxCenterX. The effect then sits a
                // quarter of the way across when unflipped and three quarters across when flipped,
                // and it is centred vertically on its own height.
                int auxCenterX = (fl == 0) ? FrameTable.originX[frame]
                        : FrameTable.frameWidth[frame] - FrameTable.originX[frame];
                int auxShiftMul = (fl == 0) ? 1 : 3;
                FrameTable.drawAtFrame(g, tertFrame,
                        offsetX - auxCenterX + (FrameTable.frameWidth[frame] >> 2) * auxShiftMul,
                        offsetY - FrameTable.originY[tertFrame] + (FrameTable.frameHeight[tertFrame] >> 1),
                        tertTick, tertTimer, fl);
                break;
            }
            case 9:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                break;
        }
    }

    /** Kind 5: diver — sprite + DANGER text when off-screen. */
    private void drawWithHint(Canvas g, int offsetX, int offsetY, int fl, BitmapFont font) {
        // x and y are the top-left corner of the sprite on screen, mirrored by the flip. Off view
        // in any state other than 0, nothing is drawn.
        int x = (fl == 1) ? offsetX - (FrameTable.frameWidth[frame] - FrameTable.originX[frame])
                : offsetX - FrameTable.originX[frame];
        int y = offsetY - FrameTable.originY[frame];
        if (FrameTable.isOffView(x, y, FrameTable.frameWidth[frame], FrameTable.frameHeight[frame])) {
            if (state == 0) {
                // Only while idle and within 100 pixels past an edge, a blinking DANGER warning is
                // drawn on that edge instead of the sprite. The checks use 0 and 240 as the screen
                // edges. dangerBlink cycles 0..3, and the text shows while bit 1 is clear (phases 0
                // and 1). -1 means no warning is active, so a fresh warning starts visible.
                if (x > -100 && x < 0) {
                    if (dangerBlink == -1) dangerBlink = 0;
                    if ((dangerBlink & 2) == 0) font.drawText(g, 0, y, "DANGER");
                    dangerBlink = (byte) (dangerBlink + 1 & 3);
                } else if (x > 240 && x < 340) {
                    if (dangerBlink == -1) dangerBlink = 0;
                    if ((dangerBlink & 2) == 0) font.drawTextAligned(g, 240, y, "DANGER", (byte) 2);
                    dangerBlink = (byte) (dangerBlink + 1 & 3);
                } else {
                    dangerBlink = -1;
                }
                return;
            }
        } else {
            // Returning to view resets the blink, so the next warning starts in its visible phase.
            dangerBlink = -1;
            switch (state) {
                case 0: case 11: case 12: case 13:
                    FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                    break;
                case 8: {
                    if (tertTick < 2)
                        FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                    // The effect is placed at the horizontal centre of the sprite, the same point
                    // checkHit's kind 5 branch tests.
                    int fx = (fl == 0) ? offsetX - FrameTable.originX[frame] + (FrameTable.frameWidth[frame] >> 1)
                            : offsetX - FrameTable.frameWidth[frame] + FrameTable.originX[frame] + (FrameTable.frameWidth[frame] >> 1);
                    FrameTable.drawAtFrame(g, tertFrame, fx, offsetY, tertTick, tertTimer, fl);
                    break;
                }
                case 23:
                    FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                    break;
            }
        }
    }

    /** Kind 6: wiggler — sprite + same DANGER hint. */
    private void drawWithHintAlt(Canvas g, int offsetX, int offsetY, int fl, BitmapFont font) {
        // Same on-screen corner and DANGER logic as drawWithHint.
        int x = (fl == 1) ? offsetX - (FrameTable.frameWidth[frame] - FrameTable.originX[frame])
                : offsetX - FrameTable.originX[frame];
        int y = offsetY - FrameTable.originY[frame];
        if (FrameTable.isOffView(x, y, FrameTable.frameWidth[frame], FrameTable.frameHeight[frame])) {
            if (state == 0) {
                if (x < 0 && x > -100) {
                    if (dangerBlink == -1) dangerBlink = 0;
                    if ((dangerBlink & 2) == 0) font.drawText(g, 0, y, "DANGER");
                    dangerBlink = (byte) (dangerBlink + 1 & 3);
                } else if (x > 240 && x < 340) {
                    if (dangerBlink == -1) dangerBlink = 0;
                    if ((dangerBlink & 2) == 0) font.drawTextAligned(g, 240, y, "DANGER", (byte) 2);
                    dangerBlink = (byte) (dangerBlink + 1 & 3);
                } else {
                    dangerBlink = -1;
                }
                return;
            }
        } else {
            dangerBlink = -1;
            switch (state) {
                case 0: case 11: case 12: case 13: case 23:
                    FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                    break;
                // Unlike kind 5, the effect is drawn at the anchor itself.
                case 8:
                    if (tertTick < 2)
                        FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                    FrameTable.drawAtFrame(g, tertFrame, offsetX, offsetY, tertTick, tertTimer, fl);
                    break;
            }
        }
    }

    /** Kind 7: hidden in state 22. */
    private void drawStatic(Canvas g, int offsetX, int offsetY, int fl) {
        // The carrier is drawn in every state except hidden state 22.
        switch (state) {
            case 22: // hidden
                break;
            default:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                break;
        }
    }

    /** Kind 8: faller — has special handling for velX==0 (idle direction based on auxTimer). */
    private void drawEffect(Canvas g, int offsetX, int offsetY, int fl) {
        // Live states draw a fixed animation chosen from the direction of velX and the side held
        // in auxTimer. The choice is written back into frame and flipped, so collision and bounds
        // use the sprite that was drawn.
        switch (state) {
            case 0: case 11: case 12: case 13:
                if (velX == 0) {
                    if (auxTimer > 0) {
                        FrameTable.drawCurrentFrame(g, 92, offsetX, offsetY, 1);
                        flipped = 1;
                    } else {
                        FrameTable.drawCurrentFrame(g, 92, offsetX, offsetY, 0);
                        flipped = 0;
                    }
                    frame = (byte) 92;
                } else if (velX > 0) {
                    if (auxTimer > 0) {
                        FrameTable.drawCurrentFrame(g, 90, offsetX, offsetY, 1);
                        frame = 90; flipped = 1;
                    } else {
                        FrameTable.drawCurrentFrame(g, 91, offsetX, offsetY, 0);
                        frame = 91; flipped = 0;
                    }
                } else if (velX < 0) {
                    if (auxTimer > 0) {
                        FrameTable.drawCurrentFrame(g, 91, offsetX, offsetY, 1);
                        frame = 91; flipped = 1;
                    } else {
                        FrameTable.drawCurrentFrame(g, 90, offsetX, offsetY, 0);
                        frame = 90; flipped = 0;
                    }
                }
                break;
            case 8:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                FrameTable.drawAtFrame(g, tertFrame, offsetX, offsetY, tertTick, tertTimer, fl);
                break;
            case 9:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                break;
            case 23: {
                // Sideways wobble of at most 10 pixels. For example, auxTimer 3 gives angle 96,
                // sin returns sineTable[84] = 1018, and 1018 * 10 >> 10 is 9.
                int wave = sin(auxTimer << 5) * 10 >> 10;
                FrameTable.drawAtFrame(g, frame, offsetX + wave, offsetY, frameTick, frameTimer, fl);
                break;
            }
            case 24:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, fl);
                break;
        }
    }

    /** Kind 9: faller — like kind 8 but with smoke plume effects. */
    private void drawPlume(Canvas g, int offsetX, int offsetY, int fl) {
        // Ignores `fl` and always draws unflipped.
        switch (state) {
            // States 8 and 23 differ from the plain drawing in the other cases. State 8 also draws
            // the effect 35 pixels higher from effect tick 1 on, where checkHit's kind 9 branch
            // tests it.
            case 0:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, 0);
                break;
            case 8:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, 0);
                FrameTable.drawAtFrame(g, tertFrame, offsetX, offsetY, tertTick, tertTimer, 0);
                if (tertTick >= 1)
                    FrameTable.drawAtFrame(g, tertFrame, offsetX, offsetY - 35, tertTick, tertTimer, 0);
                break;
            case 9:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, 0);
                break;
            case 11:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, 0);
                break;
            case 12:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, 0);
                break;
            case 13:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, 0);
                break;
            case 23: {
                int wave = sin(auxTimer << 5) * 10 >> 10;
                FrameTable.drawAtFrame(g, frame, offsetX + wave, offsetY, frameTick, frameTimer, 0);
                break;
            }
            case 24:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, 0);
                break;
            case 25:
                FrameTable.drawAtFrame(g, frame, offsetX, offsetY, frameTick, frameTimer, 0);
                break;
        }
    }

    // --- State dispatch ---

    public final void setState(byte newState) {
        // Each handler accepts only certain numbers. Any other value leaves state and the
        // animations unchanged, so setState cannot be used to force an arbitrary state.
        switch (kind) {
            case 0: applyStateKind0(newState); return;
            case 1: applyStateKind1(newState); return;
            case 2: applyStateKind2(newState); return;
            case 3: applyStateKind3(newState); return;
            case 4: applyStateKind4(newState); return;
            case 5: applyStateKind5(newState); return;
            case 6: applyStateKind6(newState); return;
            case 7: applyStateKind7(newState); return;
            case 8: applyStateKind8(newState); return;
            case 9: applyStateKind9(newState); return;
            default: return;
        }
    }

    /**
     * Leaving a hooked state for 0 puts the stored facing back into velX before the walk animation
     * 64 starts.
     */
    private void applyStateKind1(byte newState) {
        switch (newState) {
            case 0:
                if (state == 23 || state == 5) velX = facing;
                state = newState;
                setMainAnim((byte) 64, (byte) 0, true);
                break;
            case 5:
                state = newState;
                break;
            case 8:
                // The guard means the score is awarded once per destruction. A walker freed from
                // hooked state 5 earns no score. Otherwise kind 1 earns 100, kind 0 earns 300 and
                // kind 2 earns 200.
                if (state != 8 && state != 10) {
                    if (state == 23 || state == 5) velX = facing;
                    resetEffect();
                    velY = 0;
                    if (state != 5) {
                        if (kind == 1) Player.addScore(100);
                        else if (kind == 0) Player.addScore(300);
                        else if (kind == 2) Player.addScore(200);
                    }
                    state = newState;
                }
                break;
            case 10:
                state = newState;
                break;
            case 23:
                state = newState;
                // Ground line for the knocked-off fall, used by moveKind1's landing test.
                targetY = 234;
                break;
        }
    }

    /**
     * frame is overwritten after each setState call, so kind 2's body animation is 65 whatever
     * applyStateKind1 chose.
     */
    private void applyStateKind2(byte newState) {
        applyStateKind1(newState);
        frame = 65;
    }

    /**
     * Same as kind 2, with body animation 63.
     */
    private void applyStateKind0(byte newState) {
        applyStateKind1(newState);
        frame = 63;
    }

    /**
     * Walking (0) loops animation 30, and destruction scores 500 once; a dead body in state 9
     * cannot be destroyed again. Numbers 14 and above change only attackPhase and the prop.
     */
    private void applyStateKind3(byte newState) {
        switch (newState) {
            case 0:
                state = newState;
                setMainAnim((byte) 30, (byte) 0, false);
                break;
            case 8:
                if (state != 8 && state != 10 && state != 9) {
                    state = newState;
                    resetEffect();
                    Player.addScore(500);
                }
                break;
            case 9:
                state = newState;
                setMainAnim((byte) 38, (byte) 0, true);
                break;
            case 10: case 11: case 12: case 13:
                state = newState;
                break;
            // Rest aims 14, 15 and 16/26 show animations 36, 37 and 35 with ended true, as still
            // poses. The firing phases start 34, 33 and 32 with ended false, so animateKind3 plays
            // them to the end. 16 and 26 share a pose, and 19 and 27 share a firing animation.
            case 14:
                attackPhase = newState;
                setSecondaryAnim((byte) 36, (byte) 0, true);
                break;
            case 15:
                attackPhase = newState;
                setSecondaryAnim((byte) 37, (byte) 0, true);
                break;
            case 16: case 26:
                attackPhase = newState;
                setSecondaryAnim((byte) 35, (byte) 0, true);
                break;
            case 17:
                attackPhase = newState;
                setSecondaryAnim((byte) 34, (byte) 0, false);
                break;
            case 18:
                attackPhase = newState;
                setSecondaryAnim((byte) 33, (byte) 0, false);
                break;
            case 19: case 27:
                attackPhase = newState;
                setSecondaryAnim((byte) 32, (byte) 0, false);
                break;
            // Phase 20 (turning) leaves auxEnded false so that animateKind3 plays the turn
            // animation of frame 31.
            case 20:
                attackPhase = newState;
                auxFrame = 31;
                auxTick = 0;
                auxTimer = 0;
                auxEnded = false;
                break;
        }
    }

    /**
     * Destruction scores 800 once. Phases 14 to 26 are only recorded, for buildBoxesKind4 to turn
     * into a shot state. Hop state 21 plays animation 72, which states 0 and 13 hold still.
     */
    private void applyStateKind4(byte newState) {
        switch (newState) {
            case 0:
                state = newState;
                setMainAnim((byte) 72, (byte) 0, true);
                break;
            case 8:
                if (state != 8 && state != 10 && state != 9) {
                    state = newState;
                    resetEffect();
                    Player.addScore(800);
                }
                break;
            case 9: case 10: case 11:
                state = newState;
                break;
            case 12:
                state = newState;
                setMainAnim((byte) 70, (byte) 0, false);
                break;
            case 13:
                state = newState;
                setMainAnim((byte) 72, (byte) 0, true);
                break;
            case 14: case 15: case 16: case 26:
                attackPhase = newState;
                break;
            case 21:
                state = newState;
                setMainAnim((byte) 72, (byte) 0, false);
                break;
        }
    }

    /**
     * The beam ignores a destroy request until it is falling. The first setState(8) redirects to
     * 23, and animateKind5 repeats setState(8) when the fall animation ends, which then scores
     * 1000 and starts the effect.
     */
    private void applyStateKind5(byte newState) {
        switch (newState) {
            case 0:
                state = newState;
                setMainAnim((byte) 61, (byte) 0, true);
                break;
            case 8:
                if (state != 8 && state != 10) {
                    if (state != 23) { setState((byte) 23); return; }
                    Player.addScore(1000);
                    state = newState;
                    targetY = 233;
                    resetEffect();
                }
                break;
            case 10:
                state = newState;
                break;
            // Attack speeds keep the direction and set the magnitude: velX -3 becomes -5 in state
            // 11 and -10 in states 12 and 13, while a velX of 0 stays 0.
            case 11:
                state = newState;
                if (velX > 0) velX = 5; else if (velX < 0) velX = -5;
                break;
            case 12:
                state = newState;
                if (velX > 0) velX = 10; else if (velX < 0) velX = -10;
                break;
            case 13:
                state = newState;
                if (velX > 0) velX = 10; else if (velX < 0) velX = -10;
                break;
            case 23:
                state = newState;
                setMainAnim((byte) 59, (byte) 0, false);
                targetY = 233;
                break;
        }
    }

    private void applyStateKind7(byte newState) {
        switch (newState) {
            case 0:
                state = newState;
                setMainAnim((byte) 94, (byte) 0, false);
                break;
            case 22:
                state = newState;
                // Respawn delay in ticks, counted down by animateKind7. posX -100 parks the
                // actor off screen meanwhile.
                frameTimer = 10;
                posX = -100;
                break;
        }
    }

    /**
     * Destruction follows the same two-step path through fall state 23 as kind 5, worth 1000.
     */
    private void applyStateKind6(byte newState) {
        switch (newState) {
            case 0:
                state = newState;
                setMainAnim((byte) 77, (byte) 0, false);
                break;
            case 8:
                if (state != 8 && state != 10) {
                    if (state != 23) { setState((byte) 23); return; }
                    targetY = 233;
                    state = newState;
                    resetEffect();
                    Player.addScore(1000);
                }
                break;
            case 10:
                state = newState;
                break;
            case 11:
                state = newState;
                break;
            // Firing (12) and recovering (13) freeze vertical motion by moving targetY to the
            // current posY. The 5 in auxTimer is the recovery countdown used by animateKind6.
            case 12:
                state = newState;
                setMainAnim((byte) 78, (byte) 0, false);
                targetY = posY;
                velY = 0;
                break;
            case 13:
                state = newState;
                setMainAnim((byte) 77, (byte) 0, false);
                auxTimer = 5;
                targetY = posY;
                velY = 0;
                break;
            case 23:
                targetY = 233;
                state = newState;
                setMainAnim((byte) 76, (byte) 0, false);
                break;
        }
    }

    /**
     * State 0 clears frameTick because drawEffect draws the current frame of its fixed animations
     * directly. Destruction scores 800 once and keeps the body's current animation, held with
     * ended true.
     */
    private void applyStateKind8(byte newState) {
        switch (newState) {
            case 0:
                state = newState;
                frameTick = 0;
                break;
            case 8:
                if (state != 8 && state != 10 && state != 9) {
                    state = newState;
                    setMainAnim(frame, (byte) 0, true);
                    resetEffect();
                    Player.addScore(800);
                }
                break;
            case 9: case 10: case 11:
                state = newState;
                break;
            case 12:
                state = newState;
                auxTick = 6;
                break;
            case 13:
                state = newState;
                auxTick = 10;
                break;
            case 22:
                state = newState;
                posX = -100;
                break;
            // The drop starts with animation 89, a random sideways drift of 1, a downward speed of
            // 7 and ground at 233. auxTimer restarts at 0 for the wobble.
            case 23:
                state = newState;
                setMainAnim((byte) 89, (byte) 0, false);
                auxTimer = 0;
                velX = (byte) (GameScreen.randomInt(2) == 0 ? -1 : 1);
                velY = 7;
                targetY = GameScreen.randomInt(2) == 0 ? 233 : 233;
                break;
            // On landing, animation 89 restarts at tick frameCount(89). auxTimer records the side,
            // 1 if drifting right and -1 otherwise, which drawEffect and buildBoxesKind8 read as
            // the facing.
            case 24:
                state = newState;
                setMainAnim((byte) 89, (byte) FrameTable.frameCount(89), false);
                auxTimer = (byte) (velX > 0 ? 1 : -1);
                velY = 0;
                break;
        }
    }

    /**
     * Destruction scores 1000 once. The drop lands on 226 with speed 7; landing states 24 and 25
     * are played through by animateKind9.
     */
    private void applyStateKind9(byte newState) {
        switch (newState) {
            case 0:
                state = newState;
                setMainAnim((byte) 85, (byte) 0, true);
                break;
            case 8:
                if (state != 8 && state != 10 && state != 9) {
                    Player.addScore(1000);
                    state = newState;
                    resetEffect();
                }
                break;
            case 9: case 10: case 11:
                state = newState;
                break;
            case 12:
                state = newState;
                setMainAnim((byte) 85, (byte) 0, false);
                break;
            case 13:
                state = newState;
                break;
            case 22:
                state = newState;
                posX = -100;
                break;
            case 23:
                state = newState;
                setMainAnim((byte) 83, (byte) 0, false);
                velY = 7;
                targetY = GameScreen.randomInt(2) == 0 ? 226 : 226;
                break;
            case 24:
                state = newState;
                setMainAnim((byte) 83, (byte) FrameTable.frameCount(83), false);
                velY = 0;
                break;
            case 25:
                state = newState;
                setMainAnim((byte) 84, (byte) 0, false);
                break;
        }
    }

    /**
     * frameTimer restarts at 0. With ended true, playMain leaves the channel frozen on tick.
     */
    private void setMainAnim(byte anim, byte tick, boolean ended) {
        frame = anim;
        frameTick = tick;
        frameEnded = ended;
        frameTimer = 0;
    }

    private void setSecondaryAnim(byte anim, byte tick, boolean ended) {
        auxFrame = anim;
        auxTick = tick;
        auxEnded = ended;
        auxTimer = 0;
    }

    /**
     * Starts the destruction effect, animation 98, from its first tick; each destruction path
     * calls this once inside its guard.
     */
    private void resetEffect() {
        tertFrame = 98;
        tertTick = 0;
        tertEnded = false;
        tertTimer = 0;
    }

    // --- Interaction with player ---

    public final void interact(Player player) {
        // Only kinds 3, 4, 5, 6, 8 and 9 respond to the player's position; the others return at
        // once.
        switch (kind) {
            case 3: reactKind3(player); return;
            case 4: reactKind4(player); return;
            case 5: reactKind5(player); return;
            case 6: reactKind6(player); return;
            case 8: reactKind8(player); return;
            case 9: reactKind9(player); return;
        }
    }

    /**
     * The player counts as ahead when they lie in the direction of velX. From 0 the actor enters
     * attack state 11, aiming up only when the player is more than 30 pixels higher. It picks
     * phase 26 when the horizontal gap exceeds twice the vertical one; for example, dx 80 and dy
     * 35 give 80 > 70, so 26.
     */
    private void reactKind3(Player player) {
        if ((velX > 0 && player.posX > posX) || (velX < 0 && player.posX < posX)) {
            if (state == 0) {
                setState((byte) 11);
                if (player.posY < posY - 30) {
                    if (Math.abs(player.posX - posX) > Math.abs(player.posY - posY) << 1)
                        setState((byte) 26);
                    else
                        setState((byte) 16);
                }
            } else if (state == 11) {
                if (attackPhase == 14) {
                    if (player.posY < posY - 30) {
                        if (Math.abs(player.posX - posX) > Math.abs(player.posY - posY) << 1)
                            setState((byte) 26);
                        else
                            setState((byte) 16);
                    }
                } else if (attackPhase == 26 || attackPhase == 16) {
                    if (player.posY > posY - 30)
                        setState((byte) 14);
                    else if (Math.abs(player.posX - posX) > Math.abs(player.posY - posY) << 1)
                        setState((byte) 26);
                    else if (Math.abs(player.posX - posX) << 1 > Math.abs(player.posY - posY))
                        setState((byte) 16);
                    else
                        setState((byte) 15);
                } else if (attackPhase == 15) {
                    if (Math.abs(player.posX - posX) > Math.abs(player.posY - posY) << 1)
                        setState((byte) 26);
                    else if (Math.abs(player.posX - posX) << 1 > Math.abs(player.posY - posY))
                        setState((byte) 16);
                    else
                        setState((byte) 15);
                }
            }
        } else if (state == 0) {
            if (attackPhase != 20) {
                velX = (byte) -velX;
                setState((byte) 20);
            }
        } else if (state == 11) {
            setState((byte) 13);
        }
    }

    /**
     * The aim is measured from a point 42 pixels behind the anchor (relative to velX) and 37 above
     * it. The phase uses the same distance ratios as kind 3; attack state 11 is then entered, and
     * buildBoxesKind4 fires from there.
     */
    private void reactKind4(Player player) {
        int edgeX;
        edgeX = velX > 0 ? posX - 42 : posX + 42;
        int centerY = posY - 37;
        if ((velX > 0 && player.posX > edgeX) || (velX < 0 && player.posX < edgeX)) {
            if (state == 0 || state == 11) {
                if (Math.abs(player.posX - edgeX) > Math.abs(player.posY - centerY) << 1)
                    setState((byte) 26);
                else if (Math.abs(player.posX - edgeX) << 1 > Math.abs(player.posY - centerY))
                    setState((byte) 16);
                else
                    setState((byte) 15);
                setState((byte) 11);
            }
        } else if (state == 0) {
            // A player on the other side while idle starts a hop, which reverses direction when
            // the hop animation ends.
            if (state != 21) setState((byte) 21);
        } else if (state == 11) {
            setState((byte) 13);
        }
    }

    /**
     * Each call moves the speed one step towards the player and holds it within 40 pixels. For
     * example, velX 1 with the player 50 pixels left becomes 0, and the next call makes it -1. The
     * smoke then enters attack state 11 whatever the distance.
     */
    private void reactKind8(Player player) {
        if (state == 0 || state == 11) {
            if (player.posX < posX - 40) {
                if (velX == 0)
                    velX = -1;
                else if (velX > 0)
                    velX = 0;
            } else if (player.posX > posX + 40) {
                if (velX == 0)
                    velX = 1;
                else if (velX < 0)
                    velX = 0;
            } else
                velX = 0;
            setState((byte) 11);
        }
    }

    /**
     * Attacks only when the player is within 120 pixels horizontally.
     */
    private void reactKind9(Player player) {
        if (state == 0 || state == 11) {
            if (player.posX > posX - 120 && player.posX < posX + 120)
                setState((byte) 11);
        }
    }

    /**
     * Only a player ahead in the direction of travel and within 120 pixels triggers a dive. A
     * player already passed sends the beam away fast in state 13.
     */
    private void reactKind5(Player player) {
        if (state == 0) {
            if (velX < 0) {
                if (player.posX < posX - 120) return;
                if (player.posX > posX) { setState((byte) 13); return; }
                targetY = player.posY;
                // The player's height is used only to pick a direction. More than 20 below dives
                // at 3 towards 200, more than 20 above climbs at 3 towards -20, and otherwise the
                // beam flies level. For example, posY 100 with the player at 150 dives.
                if (targetY > posY + 20) { velY = 3; targetY = 200; }
                else if (targetY < posY - 20) { velY = -3; targetY = -20; }
                else velY = 0;
                setState((byte) 11);
            } else if (velX > 0) {
                if (player.posX > posX + 120) return;
                if (player.posX < posX) { setState((byte) 13); return; }
                targetY = player.posY;
                if (targetY > posY + 20) { velY = 3; targetY = 200; }
                else if (targetY < posY - 20) { velY = -3; targetY = -20; }
                else velY = 0;
                setState((byte) 11);
            }
        } else if (state == 11) {
            if ((velX < 0 && player.posX > posX) || (velX > 0 && player.posX < posX))
                setState((byte) 13);
        }
    }

    /**
     * From more than 100 pixels away the swooper only turns towards the player at speed 3. Closer
     * in, it also heads for the player's height at 2 per tick and enters attack state 11.
     */
    private void reactKind6(Player player) {
        if (state == 0) {
            if (player.posX < posX - 100) { velX = -3; return; }
            if (player.posX > posX + 100) { velX = 3; return; }
            if (player.posX < posX) velX = -3;
            else if (player.posX > posX) velX = 3;
            targetY = player.posY;
            if (posY > targetY) velY = -2;
            else if (posY < targetY) velY = 2;
            else velY = 0;
            setState((byte) 11);
        } else if (state == 11) {
            // In the attack it gives up (state 13) once the player is more than 100 away or behind
            // it; otherwise it keeps retargeting the player's height.
            if (player.posX < posX - 100) { setState((byte) 13); return; }
            if (player.posX > posX + 100) { setState((byte) 13); return; }
            if ((velX > 0 && player.posX > posX) || (velX < 0 && player.posX < posX)) {
                targetY = player.posY;
                if (posY > targetY) velY = -2;
                else if (posY < targetY) velY = 2;
                else velY = 0;
            } else {
                setState((byte) 13);
            }
        }
    }

    /**
     * Shots exist only in attack state 11. Each builder also moves the actor to state 12, so one
     * entry into state 11 yields one volley, and later calls return null. Kinds without a builder
     * always get null.
     */
    public final Enemy[] getHitboxes(Player player) {
        Enemy[] boxes = null;
        if (state == 11) {
            switch (kind) {
                case 3: boxes = buildBoxesKind3(player); break;
                case 4: boxes = buildBoxesKind4(player); break;
                case 6: boxes = buildBoxesKind6(player); break;
                case 8: boxes = buildBoxesKind8(player); break;
                case 9: boxes = buildBoxesKind9(player); break;
                default: break;
            }
        }
        return boxes;
    }

    /**
     * Two kind 0 shots move at 8 in the direction of velX, the second one further along the same
     * aim line. The offsets are 33,-15 and 49,-15 for level aim 14; 24,-31 and 32,-47 for steep
     * 15; 26,-26 and 42,-42 for diagonal 16; and 26,-26 and 42,-34 for shallow 26.
     */
    private Enemy[] buildBoxesKind3(Player player) {
        Enemy[] boxes = new Enemy[2];
        switch (attackPhase) {
            case 14:
                boxes[0] = new Enemy((byte) 0, null, this);
                boxes[1] = new Enemy((byte) 0, null, this);
                if (velX < 0) {
                    boxes[0].place(posX - 33, posY - 15, -8);
                    boxes[1].place(posX - 33 - 16, posY - 15, -8);
                } else if (velX > 0) {
                    boxes[0].place(posX + 33, posY - 15, 8);
                    boxes[1].place(posX + 33 + 16, posY - 15, 8);
                }
                // Entering the firing phase (17) starts the prop animation, whose end leads
                // through state 13 back to walking. The shot's own state follows the aim: 14 gives
                // 6, 15 gives 8, 16 gives 4 and 26 gives 9.
                setState((byte) 17);
                setState((byte) 12);
                boxes[0].setState((byte) 6);
                boxes[1].setState((byte) 6);
                break;
            case 15:
                boxes[0] = new Enemy((byte) 0, null, this);
                boxes[1] = new Enemy((byte) 0, null, this);
                if (velX < 0) {
                    boxes[0].place(posX - 24, posY - 31, -8);
                    boxes[1].place(posX - 24 - 8, posY - 31 - 16, -8);
                } else if (velX > 0) {
                    boxes[0].place(posX + 24, posY - 31, 8);
                    boxes[1].place(posX + 24 + 8, posY - 31 - 16, 8);
                }
                setState((byte) 18);
                setState((byte) 12);
                boxes[0].setState((byte) 8);
                boxes[1].setState((byte) 8);
                break;
            case 16:
                boxes[0] = new Enemy((byte) 0, null, this);
                boxes[1] = new Enemy((byte) 0, null, this);
                if (velX < 0) {
                    boxes[0].place(posX - 26, posY - 26, -8);
                    boxes[1].place(posX - 26 - 16, posY - 26 - 16, -8);
                } else if (velX > 0) {
                    boxes[0].place(posX + 26, posY - 26, 8);
                    boxes[1].place(posX + 26 + 16, posY - 26 - 16, 8);
                }
                setState((byte) 19);
                boxes[0].setState((byte) 4);
                boxes[1].setState((byte) 4);
                setState((byte) 12);
                break;
            case 26:
                boxes[0] = new Enemy((byte) 0, null, this);
                boxes[1] = new Enemy((byte) 0, null, this);
                if (velX < 0) {
                    boxes[0].place(posX - 26, posY - 26, -8);
                    boxes[1].place(posX - 26 - 16, posY - 26 - 8, -8);
                } else if (velX > 0) {
                    boxes[0].place(posX + 26, posY - 26, 8);
                    boxes[1].place(posX + 26 + 16, posY - 26 - 8, 8);
                }
                setState((byte) 27);
                boxes[0].setState((byte) 9);
                boxes[1].setState((byte) 9);
                setState((byte) 12);
                break;
        }
        return boxes;
    }

    /**
     * One kind 1 shot starts 39 pixels behind the anchor relative to velX and 41 above it, close
     * to the aim point used in reactKind4. Its state comes from the recorded phase with the same
     * mapping as kind 3.
     */
    private Enemy[] buildBoxesKind4(Player player) {
        Enemy[] boxes = new Enemy[1];
        boxes[0] = new Enemy((byte) 1, null, this);
        if (velX < 0)
            boxes[0].place(posX + 39, posY - 41, -8);
        else if (velX > 0)
            boxes[0].place(posX - 39, posY - 41, 8);
        setState((byte) 12);
        switch (attackPhase) {
            case 14: boxes[0].setState((byte) 6); break;
            case 15: boxes[0].setState((byte) 8); break;
            case 16: boxes[0].setState((byte) 4); break;
            case 26: boxes[0].setState((byte) 9); break;
        }
        return boxes;
    }

    /**
     * Fires only while within 10 pixels of the target height; otherwise null is returned and the
     * swooper stays in state 11 to try again next call. The three kind 18 shots start 22 pixels
     * ahead, odd indices 5 pixels lower, and their frameTimer values 1, 3 and 5 stagger them.
     */
    private Enemy[] buildBoxesKind6(Player player) {
        Enemy[] boxes = null;
        if (posY < targetY + 10 && posY > targetY - 10) {
            boxes = new Enemy[3];
            for (int index = 0; index < 3; index++) {
                boxes[index] = new Enemy((byte) 18, null, this);
                if (velX < 0)
                    boxes[index].place(posX - 6 - 16, posY + 2 + ((index & 1) == 1 ? 5 : 0), -8);
                else if (velX > 0)
                    boxes[index].place(posX + 6 + 16, posY + 2 + ((index & 1) == 1 ? 5 : 0), 8);
                setState((byte) 12);
                boxes[index].setState((byte) 3);
                boxes[index].frameTimer = (byte) (index * 2 + 1);
            }
        }
        return boxes;
    }

    /**
     * Two stationary kind 9 plumes start 29 pixels above the spark. Their frameTimer values of 16
     * and 20 stagger them.
     */
    private Enemy[] buildBoxesKind9(Player player) {
        Enemy[] boxes = new Enemy[2];
        boxes[0] = new Enemy((byte) 9, null, this);
        boxes[0].place(posX + 1, posY - 24 - 5, 0);
        boxes[0].setState((byte) 3);
        boxes[0].frameTimer = 16;
        boxes[1] = new Enemy((byte) 9, null, this);
        boxes[1].place(posX + 1, posY - 24 - 5, 0);
        boxes[1].setState((byte) 3);
        boxes[1].frameTimer = 20;
        setState((byte) 12);
        return boxes;
    }

    /**
     * Six kind 10 shots are placed from velX and the landing side in auxTimer. Idle smoke gives
     * them state 1 and speed 0; moving smoke gives state 4 and speed 5 in its direction. Each then
     * gets state 3, with frameTimer 0, 2 and so on up to 10 staggering them.
     */
    private Enemy[] buildBoxesKind8(Player player) {
        Enemy[] boxes = new Enemy[6];
        for (int index = 0; index < 6; index++) {
            boxes[index] = new Enemy((byte) 10, null, this);
            if (velX == 0) {
                if (auxTimer > 0)
                    boxes[index].place(posX - 1, posY - 16, 0);
                else
                    boxes[index].place(posX + 1, posY - 16, 0);
                boxes[index].setState((byte) 1);
            } else if (velX > 0) {
                if (auxTimer > 0)
                    boxes[index].place(posX + 2, posY - 16, 5);
                else
                    boxes[index].place(posX + 5, posY - 16, 5);
                boxes[index].setState((byte) 4);
            } else if (velX < 0) {
                if (auxTimer > 0)
                    boxes[index].place(posX - 5, posY - 16, -5);
                else
                    boxes[index].place(posX - 2, posY - 16, -5);
                boxes[index].setState((byte) 4);
            }
            boxes[index].setState((byte) 3);
            boxes[index].frameTimer = (byte) (index * 2);
        }
        setState((byte) 12);
        return boxes;
    }

    /**
     * Returns left, top, width and height of the current frame, mirrored by velX in the same way
     * as flipped. Kinds 0 to 2 narrow the box: kind 1 facing right moves the left edge in by 7 and
     * loses 20 of width, trimming 7 left and 13 right, and facing left mirrors this.
     */
    public final int[] getBounds() {
        int[] bounds = new int[4];
        bounds[0] = (velX > 0) ? posX - FrameTable.originX[frame]
                : posX - (FrameTable.frameWidth[frame] - FrameTable.originX[frame]);
        bounds[1] = posY - FrameTable.originY[frame];
        bounds[2] = FrameTable.frameWidth[frame];
        bounds[3] = FrameTable.frameHeight[frame];
        switch (kind) {
            case 0:
                bounds[2] -= 12;
                // Kind 0 loses 12 of width, taken from the right edge when facing right and from
                // the left edge otherwise.
                if (velX > 0) break; bounds[0] += 12; break;
            case 1:
                bounds[2] -= 20;
                if (velX > 0) bounds[0] += 7; else bounds[0] += 13; break;
            case 2:
                bounds[2] -= 29;
                if (velX > 0) bounds[0] += 12; else bounds[0] += 17; break;
        }
        return bounds;
    }

    /**
     * Only kinds 0 to 2 fill the rectangle: left, top, width, height and the frame's two origin
     * values. Other kinds get six zeros.
     */
    public final int[] getSpriteRect() {
        int[] rect = new int[6];
        switch (kind) {
            case 0: case 1: case 2:
                rect[0] = (velX > 0) ? posX - FrameTable.originX[frame]
                        : posX - (FrameTable.frameWidth[frame] - FrameTable.originX[frame]);
                rect[1] = posY - FrameTable.originY[frame];
                rect[2] = FrameTable.frameWidth[frame];
                rect[3] = FrameTable.frameHeight[frame];
                rect[4] = FrameTable.originX[frame];
                rect[5] = FrameTable.originY[frame];
                break;
        }
        return rect;
    }

    // --- Collision / hit handling ---

    public final void checkHit(Player player) {
        // No contact is tested for the carrier, for smoke or sparks while dropping, or for a
        // hooked walker in state 5.
        int headHitboxX;
        if (kind == 7 || (kind == 8 && state == 23) ||
                (kind == 9 && state == 23) || state == 5)
            return;

        // While destroyed, touching the effect costs energy and puts the player in state 19. The
        // switch only breaks, so the body test below still runs for an actor in state 8.
        if (state == 8) {
            switch (kind) {
                case 0: {
                    // Tests the same two points as drawTrail, a quarter and three quarters across
                    // frame 63. The first hit breaks, so one call charges at most one of them.
                    headHitboxX = lastFlipped == 0
                            ? posX - FrameTable.originX[63]
                            : posX - FrameTable.frameWidth[63] + FrameTable.originX[63];
                    if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                            headHitboxX + (FrameTable.frameWidth[63] >> 2), posY,
                            tertFrame, tertTick, lastFlipped)) {
                        if (state == 23) velX = facing;
                        setState((byte) 8);
                        if (player.isActive() && player.state != 20 && player.state != 22
                                && player.state != 19 && player.state != 26) {
                            // The player's energy changes by energyChange and is clamped at 0, so
                            // it cannot go negative. It is skipped while the player is inactive or
                            // already in a hit or special state.
                            Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
                        }
                        player.setState((byte) 19);
                        break;
                    }
                    if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                            headHitboxX + (FrameTable.frameWidth[63] >> 2) * 3, posY,
                            tertFrame, tertTick, lastFlipped)) {
                        if (state == 23) velX = facing;
                        setState((byte) 8);
                        if (player.isActive() && player.state != 20 && player.state != 22
                                && player.state != 19) {
                            Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
                        }
                        player.setState((byte) 19);
                    }
                    break;
                }
                case 4: {
                    // Tests effect boxes at a quarter and at three quarters of the frame width
                    // from the left edge, centred vertically on the effect.
                    headHitboxX = (flipped == 0) ? FrameTable.originX[frame]
                            : FrameTable.frameWidth[frame] - FrameTable.originX[frame];
                    if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                            posX - headHitboxX + (FrameTable.frameWidth[frame] >> 2),
                            posY - FrameTable.originY[tertFrame] + (FrameTable.frameHeight[tertFrame] >> 1),
                            tertFrame, tertTick, lastFlipped)) {
                        setState((byte) 8);
                        if (player.isActive() && player.state != 20 && player.state != 22
                                && player.state != 19) {
                            Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
                        }
                        player.setState((byte) 19);
                        break;
                    }
                    if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                            posX - headHitboxX + (FrameTable.frameWidth[frame] >> 2) * 3,
                            posY - FrameTable.originY[tertFrame] + (FrameTable.frameHeight[tertFrame] >> 1),
                            tertFrame, tertTick, lastFlipped)) {
                        setState((byte) 8);
                        if (player.isActive() && player.state != 20 && player.state != 22
                                && player.state != 19) {
                            Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
                        }
                        player.setState((byte) 19);
                    }
                    break;
                }
                case 5: {
                    int lowHitboxX = posX;
                    // A single effect box at the horizontal centre of the sprite, as drawn by
                    // drawWithHint.
                    headHitboxX = (flipped == 0)
                            ? lowHitboxX - FrameTable.originX[frame] + (FrameTable.frameWidth[frame] >> 1)
                            : lowHitboxX - FrameTable.frameWidth[frame] + FrameTable.originX[frame] + (FrameTable.frameWidth[frame] >> 1);
                    if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                            headHitboxX, posY, tertFrame, tertTick, lastFlipped)) {
                        setState((byte) 8);
                        if (player.isActive() && player.state != 20 && player.state != 22
                                && player.state != 19) {
                            Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
                        }
                        player.setState((byte) 19);
                    }
                    break;
                }
                case 9:
                    if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                            posX, posY, tertFrame, tertTick, lastFlipped)) {
                        setState((byte) 8);
                        if (player.isActive() && player.state != 20 && player.state != 22
                                && player.state != 19) {
                            Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
                        }
                        player.setState((byte) 19);
                        break;
                    }
                    // The upper plume, 35 pixels above, is tested only from effect tick 1, the
                    // same point where drawPlume starts drawing it.
                    if (tertTick >= 1 && FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                            posX, posY - 35, tertFrame, tertTick, lastFlipped)) {
                        setState((byte) 8);
                        if (player.isActive() && player.state != 20 && player.state != 22
                                && player.state != 19) {
                            Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
                        }
                        player.setState((byte) 19);
                    }
                    break;
                default:
                    if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                            posX, posY, tertFrame, tertTick, lastFlipped)) {
                        setState((byte) 8);
                        if (player.isActive() && player.state != 20 && player.state != 22
                                && player.state != 19) {
                            Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
                        }
                        player.setState((byte) 19);
                    }
                    break;
            }
        }

        // Body contact destroys the actor and puts the player in state 23. Energy is changed
        // whenever the player is active, without the state exclusions used for the effect.
        if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                posX, posY, frame, frameTick, flipped)) {
            if ((kind == 1 || kind == 2) && state == 23) velX = facing;
            setState((byte) 8);
            if (player.isActive()) {
                Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
            }
            player.setState((byte) 23);
            return;
        }

        // The chaser's prop counts as part of its body for contact.
        if (kind == 3 && FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing,
                posX, posY, auxFrame, auxTick, auxFlip)) {
            setState((byte) 8);
            if (player.isActive()) {
                Player.energy = (byte) Math.max(Player.energy + Player.energyChange(kind, 1), 0);
            }
            player.setState((byte) 23);
        }
    }

    /**
     * Checks collision against another Actor's main body + kind-3 prop sprite.
     * Returns true if a hit occurred (both sides transition to state 8).
     */
    public final boolean collideWith(Actor other) {
        // Actors dropping or hooked are ignored on either side. Otherwise body-to-body contact, or
        // either actor's kind 3 prop, destroys both; the other actor's animation tick is passed
        // where checkHit passes 0 for the player.
        if ((kind == 8 && state == 23) || (kind == 9 && state == 23) || state == 5) return false;
        if ((other.kind == 8 && other.state == 23) || (other.kind == 9 && other.state == 23) || other.state == 5) return false;
        if (FrameTable.collidesWith(other.posX, other.posY, other.frame, other.frameTick, other.flipped,
                posX, posY, frame, frameTick, flipped)) {
            setState((byte) 8);
            other.setState((byte) 8);
            return true;
        }
        if (kind == 3 && FrameTable.collidesWith(other.posX, other.posY, other.frame, other.frameTick, other.flipped,
                posX, posY, auxFrame, auxTick, auxFlip)) {
            setState((byte) 8);
            other.setState((byte) 8);
            return true;
        }
        if (other.kind == 3 && FrameTable.collidesWith(other.posX, other.posY, other.auxFrame, other.auxTick, other.auxFlip,
                posX, posY, frame, frameTick, flipped)) {
            setState((byte) 8);
            other.setState((byte) 8);
            return true;
        }
        return false;
    }

    /** Reacts to an incoming player bullet. May call bullet.hit() and self.setState(8). */
    public final void reactToBullet(Enemy2 bullet) {
        // Bullets in states 6, 19, 3 or 36 are ignored, and the carrier is never hit.
        if (bullet.state == 6 || bullet.state == 19 || bullet.state == 3 || bullet.state == 36)
            return;
        if (kind == 7)
            return;
        // Smoke and sparks can be struck only while destroyed: the body passes 10 to hit and the
        // effect passes 6. A bullet never destroys them here.
        if (kind == 9 || kind == 8) {
            if (state == 8) {
                if (FrameTable.collidesWith(posX, posY, frame, frameTick, flipped,
                        bullet.x, bullet.y, bullet.bodyAnim, bullet.bodyFrame, bullet.facing)) {
                    bullet.hit(posX - bullet.x, posY - bullet.y, 10);
                    return;
                }
                if (FrameTable.collidesWith(posX, posY, tertFrame, tertTick, lastFlipped,
                        bullet.x, bullet.y, bullet.bodyAnim, bullet.bodyFrame, bullet.facing)) {
                    bullet.hit(posX - bullet.x, posY - bullet.y, 6);
                }
            }
            return;
        }
        // A falling walker hit by a bullet is destroyed, restoring its facing first. Since it is
        // in state 23 rather than 5, applyStateKind1 awards the score. Falling kinds 5 and 6 only
        // absorb the bullet; their destruction follows the end of the fall animation.
        if (state == 23) {
            if (kind == 1 || kind == 0 || kind == 2) {
                if (FrameTable.collidesWith(posX, posY, frame, frameTick, flipped,
                        bullet.x, bullet.y, bullet.bodyAnim, bullet.bodyFrame, bullet.facing)) {
                    bullet.hit(posX - bullet.x, posY - bullet.y, 10);
                    velX = facing;
                    setState((byte) 8);
                }
            } else if (kind == 6 || kind == 5) {
                if (FrameTable.collidesWith(posX, posY, frame, frameTick, flipped,
                        bullet.x, bullet.y, bullet.bodyAnim, bullet.bodyFrame, bullet.facing)) {
                    bullet.hit(posX - bullet.x, posY - bullet.y, 10);
                }
            }
            return;
        }
        // Any other state is struck only while destroyed: the body while tertTick is below 2
        // (strength 10), otherwise the effect (strength 6).
        if (state == 8) {
            if (FrameTable.collidesWith(posX, posY, frame, frameTick, flipped,
                    bullet.x, bullet.y, bullet.bodyAnim, bullet.bodyFrame, bullet.facing)
                    && tertTick < 2) {
                bullet.hit(posX - bullet.x, posY - bullet.y, 10);
                return;
            }
            if (FrameTable.collidesWith(posX, posY, tertFrame, tertTick, lastFlipped,
                    bullet.x, bullet.y, bullet.bodyAnim, bullet.bodyFrame, bullet.facing)) {
                bullet.hit(posX - bullet.x, posY - bullet.y, 6);
            }
        }
    }

    /**
     * Angle in degrees, result scaled by 1024, using the quarter-wave table mirrored into the
     * other quadrants. For example, sin(200) is -sineTable[20] = -350, and sin(-30) becomes 330
     * after wrapping, giving -sineTable[30] = -511.
     */
    public static final int sin(int angle) {
        angle %= 360;
        while (angle < 0) angle += 360;
        if (angle >= 0 && angle < 90) return sineTable[angle];
        else if (angle >= 90 && angle < 180) return sineTable[180 - angle];
        else if (angle >= 180 && angle < 270) return -sineTable[angle - 180];
        else return -sineTable[360 - angle];
    }

    /**
     * A quarter turn ahead: cos(0) is sin(90), which reads sineTable[90] = 1024.
     */
    public static final int cos(int angle) {
        return sin(angle + 90);
    }
}
