/**
 * Models one player: a position and speed steered by held keys, a hook line with its own mode,
 * length reach and angle swingAngle that can catch, carry and throw an Actor, and a body state for
 * timed states, recovery and falling. Keys arrive through setInput and clearInput. Each update()
 * first moves by the current speeds, then tick() picks the sprite frame, advances the hook,
 * consumes an attack press and counts down timers. setState routes each value into either mode or
 * state. draw, grab and syncGrab share the same tip geometry, and score, coins and energy are
 * shared by all instances.
 */
public final class Player {
  /**
   * Set when a direction key goes down and cleared when it comes up; the horizontal ones are also
   * cleared at a world edge or on entering 23 from idle, so the key must then be pressed again.
   */
  private boolean leftHeld;
  private boolean rightHeld;
  private boolean upHeld;
  private boolean downHeld;
  /**
   * One attack press, consumed by releaseGrab on the next tick whatever the mode; no key release
   * clears it.
   */
  private boolean attackPending;
  /**
   * Body state, set through setState: 0 normal; 19 to 23 and 26 are timed and drawn blinking; 26
   * refuses 19, 20, 21 and 23; 24 falls; 25 follows landing at y 230.
   */
  public byte state = 0;
  /**
   * Hook mode, set through setState; 14 is the idle starting value, with reach and both angles
   * zeroed.
   */
  public byte mode = 14;
  private byte frameCounter = 0;
  public static byte energy = 100;
  /**
   * World x runs from 0 to 1920 and starts at the middle; the normal clamps keep x at least
   * originX of the frame from each edge.
   */
  public int posX = 960;
  public int posY = 120;
  public byte speedX = 0;
  public byte speedY = 0;
  public static int score = 0;
  public static short coins;
  /**
   * Current line length; updateAction moves it at most 10 per tick toward targetReach.
   */
  private byte reach;
  /**
   * Line angle as passed to Actor.sin and Actor.cos; the steering clamps keep it within -60..60.
   */
  public byte swingAngle;
  public byte targetAngle;
  public byte targetReach = 0;
  public byte frame;
  /**
   * Ticks left in the current timed state; tick counts it down before moving on to 26 or 0.
   */
  public byte timer;
  public byte facing;
  /**
   * This player's own effect animation id, frame and frame timer, copied in and out of the shared
   * FrameTable by stepEffect.
   */
  private byte effectId;
  private byte effectFrame = 0;
  private byte effectTimer = 0;
  /**
   * True while no effect animation runs; 21 and 23 start one only when this is true.
   */
  private boolean idle = true;
  public Actor grabbed;
  /**
   * Horizontal gap between the tip box and the caught actor at catch time, kept while carrying.
   */
  private int grabOffset;

  public final void update() {
    // Position moves by the current speed before the keys change it, so an input takes effect on
    // the next update.
    this.updateMovement();
    this.tick();
  }

  private void updateMovement() {
    switch (this.state) {
      case 0:
      case 19:
      case 20:
      case 21:
      case 23:
      case 26:
        // i is 1 while no key on this axis was seen; it gates friction for x and is then reused
        // for y.
        int i = 1;
        if (this.speedX > 0) {
          // The clamp keeps the frame origin inside the 1920-wide world; with originX 12, x stays
          // within 12..1908.
          this.posX = Math.min(1920 - FrameTable.originX[this.frame], this.posX + this.speedX);
        } else if (this.speedX < 0) {
          this.posX = Math.max(this.posX + this.speedX, FrameTable.originX[this.frame]);
        }

        if (this.speedY > 0) {
          this.posY = Math.min(210, this.posY + this.speedY);
        } else if (this.speedY < 0) {
          this.posY = Math.max(this.posY + this.speedY, FrameTable.regionHeight[10] + FrameTable.originY[1]);
        }

        // Each held direction changes speed by 1 per tick, up to 12, or 10 when carrying a kind-0
        // actor; holding both cancels, e.g. 5 goes to 4 and back to 5.
        if (this.leftHeld) {
          if (this.grabbed != null && this.grabbed.kind == 0) {
            this.speedX = (byte) Math.max(-10, this.speedX - 1);
          } else {
            this.speedX = (byte) Math.max(-12, this.speedX - 1);
          }

          // Horizontal steering turns a free swing (15) into a steered one (17).
          if (this.mode == 15) {
            this.setState((byte) 17);
          }
          i = 0;
        }

        if (this.rightHeld) {
          if (this.grabbed != null && this.grabbed.kind == 0) {
            this.speedX = (byte) Math.min(10, this.speedX + 1);
          } else {
            this.speedX = (byte) Math.min(12, this.speedX + 1);
          }

          if (this.mode == 15) {
            this.setState((byte) 17);
          }
          i = 0;
        }

        if (i == 1) {
          // Friction moves speed 1 toward zero per tick, so -3 becomes -2 and 0 stays 0.
          this.speedX = this.speedX < 0 ? (byte) Math.min(this.speedX + 1, 0) : (byte) Math.max(this.speedX - 1, 0);
          // Drifting without input in mode 4 or 17 starts a free swing mirrored from the current
          // angle, through value 16.
          if ((this.mode == 4 || this.mode == 17) && this.speedX != 0) {
            this.setState((byte) 16);
          }
        } else {
          // Resets the flag for the vertical axis, which repeats the same pattern capped at 8.
          i = 1;
        }

        if (this.upHeld) {
          this.speedY = (byte) Math.max(-8, this.speedY - 1);
          i = 0;
        }

        if (this.downHeld) {
          this.speedY = (byte) Math.min(8, this.speedY + 1);
          i = 0;
        }

        if (i == 1) {
          this.speedY = this.speedY < 0 ? (byte) Math.min(this.speedY + 1, 0) : (byte) Math.max(this.speedY - 1, 0);
        }
        break;
      case 2:
        // State 2 only cycles frameCounter through 0..3; setState(2) restarts it at 0.
        if (++this.frameCounter >= 4) {
          this.frameCounter = 0;
        }
        break;
      case 24:
        if (this.posY < 230) {
          if (this.speedX > 0) {
            this.posX = Math.min(1920, this.posX + this.speedX);
          } else if (this.speedX < 0) {
            this.posX = Math.max(this.posX + this.speedX, 0);
          }
        }

        this.posY = Math.min(230, this.posY + this.speedY);
        if (this.posY > 230) {
          this.posY = 230;
          this.speedY = 0;
          return;
        }

        if (this.posY < 230) {
          // Gravity adds 10 per tick: from setState(24)'s speed 10 at y 120, y goes 130, 150, 180,
          // 220, 230.
          this.speedY = (byte) (this.speedY + 10);
        }
        break;
    }

    // Touching an edge drops that direction's held flag; only one side is checked per tick.
    if (this.posX >= 1920 - FrameTable.originX[this.frame]) {
      this.rightHeld = false;
    } else if (this.posX <= FrameTable.originX[this.frame]) {
      this.leftHeld = false;
    }
  }

  private void releaseGrab() {
    // Acts once per attack press: an idle (14) or retracting (8) hook extends, an extending one
    // retracts, and a swinging one throws or drops what it holds, or retracts if it holds nothing.
    if (this.attackPending) {
      switch (this.mode) {
        case 4:
          this.setState((byte) 8);
          break;
        case 8:
        case 14:
          this.setState((byte) 4);
          break;
        case 15:
          if (this.grabbed == null) {
            this.setState((byte) 8);
            break;
          }

          // The throw direction follows which side of targetAngle the swing sits on; swings
          // under 20 units keep velX at 0.
          this.grabbed.setState((byte) 23);
          // Examples: targetAngle 30 with swingAngle 40 gives velX -6 and velY 0; targetAngle -40
          // with swingAngle -50 gives velX 4 and velY 0; targetAngle 10 with swingAngle 20 gives
          // velX 0 and velY 0.
          if (this.targetAngle != 0) {
            if (this.swingAngle >= this.targetAngle) {
              if (this.swingAngle > 45) {
                this.grabbed.velX = -4;
                this.grabbed.velY = 0;
              } else if (this.swingAngle > 0) {
                if (Math.abs(this.targetAngle) < 20) {
                  this.grabbed.velX = 0;
                } else {
                  this.grabbed.velX = -6;
                }
                this.grabbed.velY = 0;
              } else if (this.swingAngle > -45) {
                if (Math.abs(this.targetAngle) < 20) {
                  this.grabbed.velX = 0;
                } else {
                  this.grabbed.velX = -6;
                }
                this.grabbed.velY = -6;
              } else {
                this.grabbed.velX = -4;
                this.grabbed.velY = -10;
              }
            } else if (this.swingAngle < this.targetAngle) {
              if (this.swingAngle < -45) {
                this.grabbed.velX = 4;
                this.grabbed.velY = 0;
              } else if (this.swingAngle < 0) {
                if (Math.abs(this.targetAngle) < 20) {
                  this.grabbed.velX = 0;
                } else {
                  this.grabbed.velX = 6;
                }
                this.grabbed.velY = 0;
              } else if (this.swingAngle < 45) {
                if (Math.abs(this.targetAngle) < 20) {
                  this.grabbed.velX = 0;
                } else {
                  this.grabbed.velX = 6;
                }
                this.grabbed.velY = -6;
              } else {
                this.grabbed.velX = 4;
                this.grabbed.velY = -10;
              }
            }
          } else {
            // With no swing only velX is set; velY keeps whatever the actor had.
            this.grabbed.velX = 0;
          }

          // The mode stays 15 after the throw, so the empty line keeps swinging.
          this.grabbed = null;
          break;
        default:
          break;
        case 17:
          // A steered hook drops its load with no horizontal speed.
          if (this.grabbed == null) {
            this.setState((byte) 8);
          } else {
            this.grabbed.setState((byte) 23);
            this.grabbed.velX = 0;
            this.grabbed = null;
          }
      }

      // Cleared in every mode, so a press in any other mode is dropped.
      this.attackPending = false;
    }
  }

  public final void draw(Canvas c, int x, int y) {
    // Hook modes draw the line first and then fall through to the body; every other mode draws the
    // body only.
    switch (this.mode) {
      case 4:
      case 8:
      case 15:
      case 17:
        short fh = FrameTable.frameHeight[2];
        // Length past the head is rounded up to whole links: with head height 10 and link height
        // 8, reach 30 gives 20, rounded to 24, so 3 links and remainder 4.
        int distance = Math.max(0, this.reach - fh);
        int count = 0;
        int remainder;
        if ((remainder = distance % FrameTable.frameHeight[3]) != 0) {
          remainder = FrameTable.frameHeight[3] - remainder;
          count = (distance += remainder) / FrameTable.frameHeight[3];
        } else {
          count = distance / FrameTable.frameHeight[3];
        }

        int tx = x;
        // The chain starts remainder pixels above y, offsetting the padding that rounding added.
        int ty = y - remainder;
        // The end offset is distance times Actor.cos or Actor.sin divided by 1000, so those
        // helpers are used as thousandths.
        int vny = distance * Actor.cos(this.swingAngle) / 1000;
        int vnx = distance * Actor.sin(this.swingAngle) / 1000;

        // Link i sits at fraction i/count of the end offset, so links run from 0 to
        // (count-1)/count and the loop leaves tx and ty at the full offset for the head.
        for (int i = 0; i < count; ++i) {
          FrameTable.drawCurrentFrame(c, 3, tx, ty, 0);
          tx = x + (i + 1) * vnx / count;
          ty = y - remainder + (i + 1) * vny / count;
        }

        // A line shorter than the head draws it unrotated and raised by the missing length: reach
        // 4 with head height 10 draws it 6 higher.
        if (this.reach >= fh) {
          FrameTable.drawCurrentFrame(c, 2, tx, ty, 0);
        } else {
          FrameTable.drawCurrentFrame(c, 2, x, y - (fh - this.reach), 0);
        }
        // falls through to draw the player itself
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      default:
        // States without a case, 2 among them, draw nothing here.
        switch (this.state) {
          case 0:
            FrameTable.drawCurrentFrame(c, this.frame, x, y, this.facing);
            break;
          case 19:
          case 20:
          case 21:
          case 22:
          case 23:
          case 26:
            // blink while the timer runs
            if (this.timer % 2 == 0) {
              FrameTable.drawAt(c, this.frame, x, y, 0, 0, this.facing, 41);
            } else {
              FrameTable.drawCurrentFrame(c, this.frame, x, y, this.facing);
            }

            // 21 and 23 also overlay their effect animation at the saved frame and timer.
            if (this.state == 23 || this.state == 21) {
              FrameTable.drawAtFrame(c, this.effectId, x, y, this.effectFrame, this.effectTimer, this.facing);
            }
            break;
          case 24:
            FrameTable.drawCurrentFrame(c, this.frame, x, y, this.facing);
            break;
          case 25:
            FrameTable.drawCurrentFrame(c, this.frame, x, y, this.facing);
            // The landed state overlays frame 100 on the body.
            FrameTable.drawCurrentFrame(c, 100, x, y, this.facing);
            break;
          default:
            break;
        }
    }
  }

  /**
   * Maps key codes: -5 or '5' sets attackPending, and -1, -2, -3, -4 or '2', '8', '4', '6' set up,
   * down, left and right.
   */
  public final void setInput(int key) {
    switch (key) {
      case -5:
      case 53:
        this.attackPending = true;
        return;
      case -4:
      case 54:
        this.rightHeld = true;
        return;
      case -3:
      case 52:
        this.leftHeld = true;
        return;
      case -2:
      case 56:
        this.downHeld = true;
        return;
      case -1:
      case 50:
        this.upHeld = true;
        return;
      default:
    }
  }

  /**
   * Attack has no release case because releaseGrab consumes it each tick.
   */
  public final void clearInput(int key) {
    switch (key) {
      case -4:
      case 54:
        this.rightHeld = false;
        return;
      case -3:
      case 52:
        this.leftHeld = false;
        return;
      case -2:
      case 56:
        this.downHeld = false;
        return;
      case -1:
      case 50:
        this.upHeld = false;
        return;
      default:
    }
  }

  /**
   * Clears input only; speeds, hook and state are kept.
   */
  public final void reset() {
    this.leftHeld = false;
    this.rightHeld = false;
    this.upHeld = false;
    this.downHeld = false;
    this.attackPending = false;
  }

  /**
   * Catches an Actor2 in state 0, 1, 5, 6 or 7 strictly within 10 of posX and strictly between
   * posY and posY+45; both kind branches apply that same window.
   */
  public final void tryGrab(Actor2 actorA) {
    if (actorA.state == 0 || actorA.state == 1 || actorA.state == 5 || actorA.state == 6 || actorA.state == 7)
      if (actorA.kind == 2) {
        if (actorA.x > this.posX - 10 && actorA.x < this.posX + 10 && actorA.y > this.posY && actorA.y < this.posY + 45) {
          actorA.setState((byte) 2);
          // timer records the depth below the player: y 150 against posY 120 gives 30.
          actorA.timer = actorA.y - this.posY;
        }
      } else if (actorA.x > this.posX - 10 && actorA.x < this.posX + 10 && actorA.y > this.posY && actorA.y < this.posY + 45) {
        actorA.setState((byte) 2);
        actorA.timer = actorA.y - this.posY;
      }
  }

  public final void grab(Actor actorA) {
    // Only kinds 0, 1 and 2 in state 0 can be caught, and only by a swinging hook (15 or 17).
    if (actorA.kind == 1 || actorA.kind == 2 || actorA.kind == 0) {
      if (actorA.state != 0) {
        return;
      }
      int L = 0;
      int T = 0;
      short SW = FrameTable.frameWidth[2];
      short SH = FrameTable.frameHeight[2];
      switch (this.mode) {
        case 15:
        case 17:
          // L and T are the top-left of the head box, computed as in syncGrab so the caught actor
          // does not jump.
          if (this.reach >= SH) {
            int distance = Math.max(0, this.reach - SH);
            int remainder;
            if ((remainder = distance % FrameTable.frameHeight[3]) != 0) {
              remainder = FrameTable.frameHeight[3] - remainder;
              distance += remainder;
            }

            int vny = distance * Actor.cos(this.swingAngle) / 1000;
            int vnx = distance * Actor.sin(this.swingAngle) / 1000;
            L = this.posX + vnx - FrameTable.originX[2];
            T = this.posY - remainder + vny + SH - FrameTable.originY[2];
          } else {
            L = this.posX - FrameTable.originX[2];
            T = this.posY - (SH - this.reach) + SH - FrameTable.originY[2];
          }

          if (this.overlaps(actorA, L, T, SW, SH)) {
            this.grabbed = actorA;
            this.grabbed.setState((byte) 5);
            int[] p = this.grabbed.getSpriteRect();
            // Because grabOffset is measured here, the next assignment leaves posX unchanged and
            // syncGrab later keeps this gap; posY is pinned to the tip using entry 5 of
            // getSpriteRect.
            this.grabOffset = L - this.grabbed.posX;
            this.grabbed.facing = this.grabbed.velX;
            this.grabbed.posX = L - this.grabOffset;
            this.grabbed.posY = T + p[5];
            // Catching halves the player's speed, truncating toward zero: 11 becomes 5 and -7
            // becomes -3.
            this.speedX = (byte) (this.speedX / 2);
            if (this.mode == 15) {
              // In a free swing the next damped swing restarts from the catch angle; a swing angle
              // of 0 ends the swing.
              if (this.targetAngle > 0) {
                this.targetAngle = this.swingAngle;
              } else if (this.targetAngle < 0) {
                this.targetAngle = this.swingAngle;
              }
            }
          }
      }
    }
  }

  /**
   * r is read as x, y and width: the actor's top must be 1 to 17 below t, and either edge must lie
   * strictly inside l..l+w, or the actor must span the box.
   */
  private boolean overlaps(Actor actor, int l, int t, int w, int h) {
    int[] r = actor.getBounds();
    int d;
    // With l 100, w 20 and t 50, an actor at x 110, y 60, width 30 matches through its left edge;
    // one at y 70 is 20 below and does not.
    return (d = r[1] - t) > 0 && d < 18 && (r[0] < l + w && r[0] > l || r[0] + r[2] < l + w && r[0] + r[2] > l || r[0] < l && r[0] + r[2] > l + w);
  }

  public static final void addScore(int s) {
    // coins drops by the same amount with no bound; only score is capped, at 999999.
    score += s;
    coins -= s;
    if (score > 999999) {
      score = 999999;
    }
  }

  public final void tick() {
    // Falling and landed states skip input, hook and timer handling.
    if (this.state != 24 && this.state != 25) {
      // Frame 1 facing 1 for right, frame 1 facing 0 for left, otherwise frame 0 facing 0; right
      // wins if both are held.
      if (this.rightHeld) {
        this.frame = 1;
        this.facing = 1;
      } else if (this.leftHeld) {
        this.frame = 1;
        this.facing = 0;
      } else {
        this.frame = 0;
        this.facing = 0;
      }

      this.updateAction();
      // The hook update runs before the press is handled, so a mode change from the press takes
      // effect on the next tick.
      this.releaseGrab();
      if (this.state == 23 || this.state == 21) {
        // When the effect ends, the state moves to 26 with a 20-tick timer, even if timer was
        // still counting.
        this.stepEffect((byte) 26);
      }

      // For setState(19) with timer 2: two ticks count it to 0, the third enters 26 with timer 20,
      // twenty more count down, and the next returns to 0.
      if (this.timer > 0) {
        --this.timer;
        return;
      }

      if (this.state == 26) {
        this.setState((byte) 0);
        return;
      }

      // Any other nonzero state, 2 included, ends in 26 once its timer is 0.
      if (this.state != 0) {
        this.setState((byte) 26);
      }
    } else if (this.state == 24) {
      // The fall animation repeats until it finishes with y at the ground, and then the state
      // becomes 25.
      FrameTable.stepAnimation(this.frame, false);
      if (FrameTable.finished[this.frame]) {
        if (this.posY >= 230) {
          this.setState((byte) 25);
        } else {
          FrameTable.resetFrame(this.frame);
        }
      }
    } else if (this.state == 25) {
      // effectTimer, set to 10 on entry, keeps falling by 1 each tick; nothing here stops it.
      --this.effectTimer;
    }
  }

  /**
   * Hook modes: 4 extends toward targetReach, 8 retracts to reach 0 then idles as 14, 15 swings
   * freely, 17 follows steering.
   */
  private void updateAction() {
    // Recomputes targetReach and targetAngle for the mode, then steps reach; mode 4 returns before
    // that step when it switches to 15.
    switch (this.mode) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      default:
        break;
      case 4:
        if (this.grabbed == null) {
          // targetReach is the line length, at most 60 and short enough to stay above y 225, or
          // 215 when carrying a kind-0 actor. It is cast to a byte, so a posY above 353 wraps.
          this.targetReach = (byte) Math.min(60, 225 - this.posY);
        } else if (this.grabbed.kind != 0) {
          this.targetReach = (byte) Math.min(60, 225 - this.posY);
        } else {
          this.targetReach = (byte) Math.min(60, 215 - this.posY);
        }

        // Once the line reaches its length, e.g. 45 at posY 180 or the cap 60 at posY 120, it
        // swings; a zero angle gets target -3, which damps back to 0 within three ticks.
        if (this.reach >= this.targetReach) {
          if (this.swingAngle == 0) {
            this.targetAngle = -3;
          }

          this.setState((byte) 15);
          return;
        } else {
          // The steering angle is 5 per unit of speed with the opposite sign: speedX 12 gives -60
          // and speedX -6 gives 30.
          this.targetAngle = (byte) (60 * (-this.speedX) / 12);
          if (this.targetAngle > 60) {
            this.targetAngle = 60;
          } else if (this.targetAngle < -60) {
            this.targetAngle = -60;
          }

          // The angle eases 5 per tick toward the target without overshoot.
          if (this.swingAngle > this.targetAngle) {
            this.swingAngle = (byte) Math.max(this.swingAngle - 5, this.targetAngle);
          } else if (this.swingAngle < this.targetAngle) {
            this.swingAngle = (byte) Math.min(this.swingAngle + 5, this.targetAngle);
          }
        }
        break;
      case 8:
        this.targetAngle = (byte) (60 * (-this.speedX) / 12);
        if (this.targetAngle > 60) {
          this.targetAngle = 60;
        } else if (this.targetAngle < -60) {
          this.targetAngle = -60;
        }

        if (this.swingAngle > this.targetAngle) {
          this.swingAngle = (byte) Math.max(this.swingAngle - 5, this.targetAngle);
        } else if (this.swingAngle < this.targetAngle) {
          this.swingAngle = (byte) Math.min(this.swingAngle + 5, this.targetAngle);
        }

        // This is checked before the reach step, so mode 14 begins the tick after reach hits 0.
        if (this.reach <= 0) {
          this.setState((byte) 14);
        }
        break;
      case 15:
        if (this.grabbed == null) {
          this.targetReach = (byte) Math.min(60, 225 - this.posY);
        } else if (this.grabbed.kind != 0) {
          this.targetReach = (byte) Math.min(60, 225 - this.posY);
        } else {
          this.targetReach = (byte) Math.min(60, 215 - this.posY);
        }

        // A free swing moves 12 per tick toward targetAngle; a zero target holds the angle at 0.
        if (this.targetAngle != 0) {
          if (this.swingAngle > this.targetAngle) {
            this.swingAngle = (byte) Math.max(this.swingAngle - 12, this.targetAngle);
            break;
          }

          if (this.swingAngle < this.targetAngle) {
            this.swingAngle = (byte) Math.min(this.swingAngle + 12, this.targetAngle);
            break;
          }

          // swing back to the other side with a damped amplitude
          int vp;
          // On arrival the target flips side and loses a tenth, rounded down: 60, -54, 49, -45, 41
          // and on to -10, 9, then 0 once below 10.
          if ((vp = Math.abs(this.targetAngle) / 10) == 0) {
            this.targetAngle = 0;
            break;
          }

          this.targetAngle = (byte) (this.targetAngle < 0 ? -this.targetAngle - vp : -this.targetAngle + vp);
          break;
        }

        this.swingAngle = 0;
        break;
      case 17:
        if (this.grabbed == null) {
          this.targetReach = (byte) Math.min(60, 225 - this.posY);
        } else if (this.grabbed.kind != 0) {
          this.targetReach = (byte) Math.min(60, 225 - this.posY);
        } else {
          this.targetReach = (byte) Math.min(60, 215 - this.posY);
        }

        // Steered mode follows speed as modes 4 and 8 do, and also recomputes targetReach.
        this.targetAngle = (byte) (60 * (-this.speedX) / 12);
        if (this.targetAngle > 60) {
          this.targetAngle = 60;
        } else if (this.targetAngle < -60) {
          this.targetAngle = -60;
        }

        if (this.swingAngle > this.targetAngle) {
          this.swingAngle = (byte) Math.max(this.swingAngle - 5, this.targetAngle);
        } else if (this.swingAngle < this.targetAngle) {
          this.swingAngle = (byte) Math.min(this.swingAngle + 5, this.targetAngle);
        }
    }

    // Reach moves 10 per tick toward targetReach without overshoot.
    if (this.reach > this.targetReach) {
      this.reach = (byte) Math.max(this.targetReach, this.reach - 10);
    } else if (this.reach < this.targetReach) {
      this.reach = (byte) Math.min(this.targetReach, this.reach + 10);
    }
  }

  /**
   * Values 4, 5, 8, 13, 14, 15 and 17 set the hook mode, 16 asks for 15 with a mirrored angle, 0,
   * 2 and 19 to 26 set the body state, and any other value does nothing.
   */
  public final void setState(byte targetState) {
    switch (targetState) {
      case 0:
        this.state = targetState;
        return;
      case 1:
      case 3:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 18:
      default:
        break;
      case 2:
        this.state = targetState;
        this.frameCounter = 0;
        return;
      case 4:
        this.mode = targetState;
        // Extending recomputes the target length from posY, as updateAction keeps doing.
        this.targetReach = (byte) Math.min(60, 225 - this.posY);
        return;
      case 8:
        this.targetReach = 0;
        // falls through
      case 5:
      case 13:
      case 15:
        this.mode = targetState;
        return;
      case 14:
        this.mode = targetState;
        // Idle resets length and both angles, so the next extension starts at angle 0.
        this.reach = 0;
        this.swingAngle = 0;
        this.targetAngle = 0;
        return;
      case 16:
        // Mirroring sends the free swing to the opposite side first: swing 20 gives target -20.
        this.targetAngle = (byte) (-this.swingAngle);
        this.setState((byte) 15);
        break;
      case 17:
        this.mode = targetState;
        break;
      case 19:
        // 19 is refused in 19, 20, 21, 23 or 26; otherwise it starts a 2-tick state with one
        // Sound.play call.
        if (this.state != 20 && this.state != 21 && this.state != 19 && this.state != 26 && this.state != 23) {
          this.state = targetState;
          this.timer = 2;
          Sound.play();
        }
        return;
      case 20:
        // 20 may replace 19 but is refused in 20, 21, 23 or 26.
        if (this.state != 21 && this.state != 20 && this.state != 26 && this.state != 23) {
          this.state = targetState;
          this.timer = 2;
          Sound.play();
        }
        return;
      case 21:
        // 21 lasts 8 ticks; its effect and two Sound.play calls start only when no effect is
        // running.
        if (this.state != 21 && this.state != 26 && this.state != 23) {
          this.state = targetState;
          if (this.idle) {
            this.resetEffect();
            Sound.play();
            Sound.play();
          }

          this.timer = 8;
        }
        return;
      case 22:
        // 22 is refused in 21, 22 or 23 but not in 26, and lasts 10 ticks.
        if (this.state != 21 && this.state != 23 && this.state != 22) {
          this.state = targetState;
          this.timer = 10;
          Sound.play();
        }
        return;
      case 23:
        if (this.state != 23 && this.state != 21 && this.state != 26) {
          this.state = targetState;
          if (this.idle) {
            // From idle, entering 23 undoes the last x step, reverses speedX and drops both
            // horizontal held flags before the effect starts.
            this.posX -= this.speedX;
            this.speedX = (byte) (-this.speedX);
            this.leftHeld = false;
            this.rightHeld = false;
            this.resetEffect();
            Sound.play();
            Sound.play();
          }

          this.timer = 8;
        }
        return;
      case 24:
        // The fall is accepted from any state; it restarts animation 104 and releases any carried
        // actor into its state 23.
        this.state = targetState;
        this.speedY = 10;
        this.frame = 104;
        FrameTable.resetFrame(this.frame);
        if (this.grabbed != null) {
          this.grabbed.setState((byte) 23);
          this.grabbed = null;
        }
        break;
      case 25:
        this.state = targetState;
        this.effectTimer = 10;
        Sound.play();
        Sound.play();
        return;
      case 26:
        // Recovery lasts 20 ticks, during which 19, 20, 21 and 23 are refused.
        this.state = targetState;
        this.timer = 20;
    }
  }

  /**
   * grabbed must be non-null on entry. A carried actor in state 8 or 10 is let go; in modes 15 and
   * 17 it is moved to the tip, keeping grabOffset, and in other modes nothing changes.
   */
  public final void syncGrab() {
    if (this.grabbed.state == 8 || this.grabbed.state == 10) {
      this.grabbed = null;
    } else {
      int L = 0;
      int T = 0;
      int distance = 0;
      int remainder = 0;
      short fh = FrameTable.frameHeight[2];
      switch (this.mode) {
        default:
          break;
        case 15:
        case 17:
          int vny;
          int vnx;
          if (this.reach >= fh) {
            distance = Math.max(0, this.reach - fh);
            if ((remainder = distance % FrameTable.frameHeight[3]) != 0) {
              // As in draw and grab, distance is rounded up, so the carried actor follows the drawn
              // tip.
              remainder = FrameTable.frameHeight[3] - remainder;
              distance += remainder;
            }

            vny = distance * Actor.cos(this.swingAngle) / 1000;
            vnx = distance * Actor.sin(this.swingAngle) / 1000;
            L = this.posX + vnx - FrameTable.originX[2];
            T = this.posY - remainder + vny + fh - FrameTable.originY[2];
          } else {
            L = this.posX - FrameTable.originX[2];
            T = this.posY - (fh - this.reach) + fh - FrameTable.originY[2];
          }

          int[] p = this.grabbed.getSpriteRect();
          this.grabbed.posX = L - this.grabOffset;
          this.grabbed.posY = T + p[5];
          break;
      }
    }
  }

  private void resetEffect() {
    // Starts effect animation 98 from its first frame and marks it running.
    this.effectId = 98;
    this.effectFrame = 0;
    this.idle = false;
    this.effectTimer = 0;
  }

  /**
   * While an effect runs, passes the saved frame and timer to FrameTable.startAnimation for
   * effectId, copies that id's currentFrame, frameTimer and finished entries back, and switches to
   * the given state once it is finished.
   */
  public final void stepEffect(byte effect) {
    if (!this.idle) {
      FrameTable.startAnimation(this.effectId, this.effectFrame, this.effectTimer, this.idle, false);
      this.effectFrame = (byte) FrameTable.currentFrame[this.effectId];
      this.effectTimer = (byte) FrameTable.frameTimer[this.effectId];
      this.idle = FrameTable.finished[this.effectId];
      if (this.idle) {
        this.setState(effect);
      }
    }
  }

  /**
   * The energy change is set by actor kind at levels 1 and 2; at level 3 it grows by 1 per stage
   * from -10 down to at most -30, and any other level gives 0.
   */
  public static final byte energyChange(byte kind, int level) {
    // Level 1 kind 5 gives -12, level 2 kind 13 gives -15, and level 1 kind 7 gives 0.
    if (level == 1) {
      switch (kind) {
        case 0:
          return -8;
        case 1:
        case 2:
          return -2;
        case 3:
          return -5;
        case 4:
          return -10;
        case 5:
          return -12;
        case 6:
        case 9:
          return -10;
        case 7:
        default:
          return 0;
        case 8:
          return -5;
      }
    } else if (level == 2) {
      switch (kind) {
        case 0:
        case 10:
        case 11:
        case 15:
        case 18:
          return -5;
        case 1:
        case 8:
        case 12:
          return -10;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        default:
          return 0;
        case 9:
        case 13:
        case 14:
        case 16:
        case 17:
          return -15;
      }
    } else {
      // Level 3 ignores kind: GameScreen2.level 5 gives -15, and 20 or more gives -30.
      return level == 3 ? (byte) Math.max(-30, -10 + -1 * GameScreen2.level) : 0;
    }
  }

  public final boolean isActive() {
    // False in exactly the states that make setState refuse both 21 and 23.
    return this.state != 21 && this.state != 23 && this.state != 26;
  }
}
