/**
 * Runs one hazard whose numeric kind selects its setup, movement, animation, drawing and
 * player-contact rules, each reached through a switch on kind that calls a per-kind method. update
 * advances one frame: a reset check, then tick for movement, animate for animation and timed
 * handovers, then facing from the sign of speed. render draws the current frame. setState runs
 * per-kind setup before storing the state, and the animation helpers call setState again when an
 * animation ends, so state changes can nest inside a frame. Contact sets hit, which freezes
 * movement and plays a hit effect whose end sends the enemy to state 0. Kinds 13, 14, 16 and 17
 * are beams whose speed also counts their segments.
 */
public final class Enemy {
   /**
    * Used as the key of every dispatching switch; values with no case there (2 to 7, for example)
    * get no setup, movement or drawing.
    */
   public byte kind;
   /**
    * Polled in update: while this enemy is in state 3, or is kind 14, the parent being in state
    * 19, 3, 36 or 6 resets it to state 0.
    */
   private Enemy2 parent;
   /**
    * Polled alongside parent: the actor being in state 9, 8 or 10 has the same resetting effect.
    */
   private Actor actor;
   /**
    * World position: beam kinds are checked against 0..1920 by 0..240 with it, and beam hit tests
    * add player hitbox offsets to the player's position to compare against it.
    */
   public int posX = 0;
   public int posY = 0;
   /**
    * Signed horizontal step per tick for moving kinds; its sign sets flip. For beam kinds the
    * magnitude is a length counter that grows each tick and sets how many segments are drawn and
    * tested.
    */
   public byte speed;
   /**
    * Vertical step for straight climbs and drops: 5 px for kinds 1, 9 and 10, 8 px for kinds 12
    * and 15, negative going up.
    */
   private byte vSpeed;
   /**
    * 0 is the shared end state, reached offscreen, on the parent or actor condition, on kind-10
    * contact, when a hit effect ends and when a beam finishes; other values mean different things
    * per kind.
    */
   public byte state = 0;
   /**
    * Primary animation index, step and finished flag; advancePrimary copies FrameTable's
    * per-animation progress back into these after each advance.
    */
   private byte animIndex;
   private byte animStep;
   /**
    * Primary animation timer, also reused as the state-3 countdown by kinds 9, 10, 13, 14, 16, 17
    * and 18.
    */
   public byte frameTimer;
   private boolean animDone;
   /**
    * 0 while speed is positive, 1 when it is zero or negative, recomputed in update and render;
    * kind 1 overwrites it with 2 while drawing state 7.
    */
   public byte flip;
   /**
    * Hit-effect animation started on contact, drawn at offsetX/offsetY while hit is true and
    * advanced by animate until it finishes.
    */
   private byte secondaryAnim;
   private byte secondaryStep;
   public byte secondaryTimer;
   private boolean secondaryDone;
   /**
    * Flag used when drawing the hit effect; setSecondaryAnim, update and animate set it from flip.
    */
   public byte drawFlags;
   /**
    * Calls left before fire may steer again; it settles at -1 once shots are used up.
    */
   private byte cooldown;
   /**
    * Number of steering decisions fire may still make; only kinds 9 and 12 start with any, so
    * other kinds never steer.
    */
   private byte shots;
   /**
    * Line of travel: slopeDen * posY = slopeNum * posX + slopeOffset, solved for posY each tick.
    * Setup only ever assigns slopeDen 1, -1 or -2.
    */
   private int slopeNum = 1;
   private int slopeDen = 1;
   private int slopeOffset = 1;
   /**
    * Set on contact by sprite kinds and cleared by animate when the hit effect ends; while set,
    * tick skips movement.
    */
   public boolean hit;
   /**
    * Offset of the hit effect from the draw point given to render, chosen per kind, state and
    * facing at contact.
    */
   private int offsetX;
   private int offsetY = -50;
   /**
    * -1 while no DANGER warning is showing, otherwise a 0..3 blink counter advanced once per
    * render.
    */
   private byte dangerPhase = -1;


   /**
    * Only kinds 9 and 12 get steering shots: 4 plus 2 for every full five levels past the first,
    * with integer division; level 5 gives 4, level 6 gives 6, level 11 gives 8.
    */
   public Enemy(byte kind, Enemy2 parent, Actor actor) {
      this.kind = kind;
      this.parent = parent;
      this.actor = actor;
      if(kind == 9) {
         this.shots = (byte)(4 + (GameScreen2.level - 1) / 5 * 2);
      } else if(kind == 12) {
         this.shots = (byte)(4 + (GameScreen2.level - 1) / 5 * 2);
      }

   }

   /**
    * Runs no per-kind setup; setState does that later, and slope setup reads the sign of the speed
    * set here to choose the direction of travel.
    */
   public final void place(int x, int y, int s) {
      this.posX = x;
      this.posY = y;
      this.speed = (byte)s;
   }

   /**
    * The per-kind setup runs before state is stored, so inside it this.state still holds the old
    * value and only the argument gives the new one. Slope setups rebuild the line through the
    * current position, so the enemy carries on from where it stands. Kinds without a case only
    * record the new state.
    */
   public final void setState(byte s) {
      switch(this.kind) {
      case 0:
         this.applyStateKind0(s);
         break;
      case 1:
         this.applyStateKind1(s);
         break;
      case 8:
         this.applyStateKind8(s);
         break;
      case 9:
         this.applyStateKind9(s);
         break;
      case 10:
         this.applyStateKind10(s);
         break;
      case 11:
         this.applyStateKind11(s);
         break;
      case 12:
         this.applyStateKind12(s);
         break;
      case 13:
         this.applyStateKind13(s);
         break;
      case 14:
         this.applyStateKind14(s);
         break;
      case 15:
         this.applyStateKind15(s);
         break;
      case 16:
         this.applyStateKind16(s);
         break;
      case 17:
         this.applyStateKind17(s);
         break;
      case 18:
         this.applyStateKind18(s);
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      }

      this.state = s;
   }

   /**
    * Movement runs before animation, so a state change made when an animation ends or a countdown
    * expires first affects movement on the next frame.
    */
   public final void update() {
      // Only enemies in state 3, or kind 14 in any state, are cancelled by the parent or actor
      // condition; the return skips movement and animation for that frame.
      if(this.state == 3 || this.kind == 14) {
         if(this.parent != null && (this.parent.state == 19 || this.parent.state == 3 || this.parent.state == 36 || this.parent.state == 6) || this.actor != null && (this.actor.state == 9 || this.actor.state == 8 || this.actor.state == 10)) {
            this.setState((byte)0);
            return;
         }
      }

      this.tick();
      this.animate();
      // Zero speed counts as facing 1, so the vertical movers, whose speed is zero, use flag 1
      // unless a case below overrides it.
      this.flip = (byte)(this.speed > 0?0:1);
      switch(this.kind) {
      case 9:
      case 12:
         // Kinds 9 and 12 rising straight up in state 1 always use flag 0.
         switch(this.state) {
         case 1:
            this.flip = 0;
         default:
            this.drawFlags = this.flip;
            return;
         }
      default:
         this.drawFlags = this.flip;
      }
   }

   /**
    * camX and camY are the draw point for the body; the hit effect is drawn at that point plus
    * offsetX/offsetY. Facing is recomputed first because per-kind setup may have changed flip
    * since update.
    */
   public final void render(Canvas g, int camX, int camY, BitmapFont font) {
      this.flip = (byte)(this.speed > 0?0:1);
      switch(this.kind) {
      case 0:
         this.drawKind0(g, camX, camY);
         break;
      case 1:
         this.drawKind1(g, camX, camY);
         break;
      case 8:
         this.drawKind8(g, camX, camY);
         break;
      case 9:
         this.drawKind9(g, camX, camY);
         break;
      case 10:
         this.drawKind10(g, camX, camY);
         break;
      case 11:
         this.drawKind11(g, camX, camY);
         break;
      case 12:
         this.drawKind12(g, camX, camY);
         break;
      case 13:
         this.drawKind13(g, camX, camY);
         break;
      case 14:
         this.drawKind14(g, camX, camY, font);
         break;
      case 15:
         this.drawKind15(g, camX, camY);
         break;
      case 16:
         this.drawKind16(g, camX, camY);
         break;
      case 17:
         this.drawKind17(g, camX, camY);
         break;
      case 18:
         this.drawKind18(g, camX, camY);
      }

      // Only sprite kinds draw the hit effect: kind 10 drops to state 0 at contact, and the beam
      // kinds never set hit.
      if(this.kind != 10 && this.kind != 13 && this.kind != 14 && this.kind != 17 && this.kind != 16 && this.hit) {
         FrameTable.drawAtFrame(g, this.secondaryAnim, camX + this.offsetX, camY + this.offsetY, this.secondaryStep, this.secondaryTimer, this.drawFlags);
      }

   }

   /**
    * Skipped while hit is true, so the enemy holds still during its hit effect; kinds without a
    * case never move here.
    */
   private void tick() {
      if(!this.hit) {
         switch(this.kind) {
         case 0:
            this.tickKind0();
            return;
         case 1:
            this.tickKind1();
            return;
         case 8:
            this.tickKind8();
            return;
         case 9:
            this.tickKind9();
            return;
         case 10:
            this.tickKind10();
            return;
         case 11:
            this.tickKind11();
            return;
         case 12:
            this.tickKind12();
            return;
         case 13:
            this.tickKind13();
            return;
         case 14:
            this.tickKind14();
            return;
         case 15:
            this.tickKind15();
            return;
         case 16:
            this.tickKind16();
            return;
         case 17:
            this.tickKind17();
            return;
         case 18:
            this.tickKind18();
         }
      }

   }

   /**
    * Runs per-kind animation or state-3 countdown, then advances the hit effect. Kinds 0, 1, 11,
    * 12 and 15 have no case, so their primary animation is not advanced here.
    */
   public final void animate() {
      switch(this.kind) {
         case 8:
            this.animKind8();
            break;
         case 9:
            this.animKind9();
         case 10:
            this.animKind10();
            break;
         case 13:
            this.animKind13();
            break;
         case 14:
            this.animKind14();
            break;
         case 16:
            this.animKind16();
            break;
         case 17:
            this.animKind17();
            break;
         case 18:
            this.animKind18();
      }

      // advanceSecondary is given 0, so the end of the hit effect also moves the enemy to state 0
      // before hit is cleared.
      if(this.hit) {
         this.advanceSecondary((byte)0);
         if(this.secondaryDone) {
            this.hit = false;
         }

         this.drawFlags = this.flip;
      }

   }

   /**
    * Sprite kinds are tested through isOutside on the point passed in. Beam kinds 13, 14, 16 and
    * 17 are tested on their world position against 0..1920 by 0..240.
    */
   public final void checkOffscreen(int camX, int camY) {
      if(this.kind != 13 && this.kind != 14 && this.kind != 16 && this.kind != 17) {
         if(isOutside(camX, camY)) {
            this.setState((byte)0);
         }
      } else if(this.posX > 1920 || this.posY > 240 || this.posX < 0 || this.posY < 0) {
         this.setState((byte)0);
         return;
      }

   }

   /**
    * Uses only its arguments: x from -150 to 390 and y from -5 to 245 inclusive count as inside,
    * so camX 391 or camY -6 is outside.
    */
   public static final boolean isOutside(int camX, int camY) {
      return camX > 390 || camY > 245 || camX < -150 || camY < -5;
   }

   /**
    * Makes one steering decision when the cooldown is 0 and shots remain; kind 9 then waits
    * max(10, (10 - level) * 10) calls, 90 at level 1 and 10 from level 9 on. Otherwise the
    * cooldown counts down. It reaches -1 only when it is already 0 with no shots left, because 0
    * with shots left fires instead.
    */
   public final void fire(Player player) {
      if(this.cooldown == 0 && this.shots > 0) {
         switch(this.kind) {
         case 9:
            this.chasePlayer(player);
            this.cooldown = (byte)Math.max(10, (10 - GameScreen2.level) * 10);
            break;
         case 12:
            this.chasePlayerKind12(player);
            this.cooldown = (byte)Math.max(10, (20 - GameScreen2.level) * 10);
         }

         // Each firing call uses one shot, so shots caps how many times the enemy can re-steer.
         --this.shots;
      } else {
         this.cooldown = (byte)Math.max(this.cooldown - 1, -1);
      }

   }

   /**
    * Sprite kinds compare frames through FrameTable.collidesWith. Beam kinds test each player
    * hitbox, four shorts x, y, width, height relative to the player's position, against the beam's
    * rectangle or diagonal band. They stop at the first overlap, so the penalty is applied at most
    * once per call.
    */
   public final void collideWithPlayer(Player player) {
      short[] frames;
      int i;
      switch(this.kind) {
      case 0:
      case 1:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 15:
      case 18:
         if(FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing, this.posX, this.posY, this.animIndex, this.animStep, this.flip)) {
            this.hit = true;
            // Kind 9 always sends the player to state 21; only the energy loss depends on the
            // player being active.
            if(this.kind == 9) {
               if(player.isActive()) {
                  // Energy loss applies only when the player is active. The result is clamped so
                  // energy never goes negative.
                  Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
               }

               player.setState((byte)21);
            } else if(this.kind == 1) {
               // A player already in state 20 keeps its energy, so repeated contact does not stack
               // the penalty.
               if(player.isActive() && player.state != 20) {
                  Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
               }

               player.setState((byte)20);
            } else if(this.kind == 10) {
               // Kind 10 skips the loss if the player is already in state 20 or 22, so it does not
               // stack with a kind-1 or kind-10 hit still in progress.
               if(player.isActive() && player.state != 20 && player.state != 22) {
                  Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
               }

               player.setState((byte)22);
            } else {
               // Kinds 0, 8, 11, 12, 15 and 18 only move the player to state 19; no energy is
               // deducted for them here.
               player.setState((byte)19);
            }

            // Picks the hit-effect animation and its offset from the enemy's kind, state and
            // facing; horizontal offsets for flip 0 are negated for flip 1.
            switch(this.kind) {
            case 0:
               this.setSecondaryAnim((byte)39, (byte)0, false);
               switch(this.state) {
               case 6:
                  // A level-moving kind 0 shifts the effect 2 px ahead; every other state uses
                  // offsetY -1 and keeps the previous offsetX.
                  this.offsetX = this.flip == 0?2:-2;
                  this.offsetY = this.posY;
                  return;
               default:
                  this.offsetY = -1;
                  return;
               }
            case 1:
               switch(this.state) {
               case 4:
               case 8:
               case 9:
                  // States 4, 8 and 9 shift the effect 8 px ahead and up, then fall through to
                  // start the same animation 99 as other states.
                  this.offsetX = this.flip == 0?8:-8;
                  this.offsetY = -8;
               default:
                  this.setSecondaryAnim((byte)99, (byte)0, false);
                  return;
               }
            case 8:
               this.offsetX = this.flip == 0?24:-24;
               this.offsetY = 0;
               this.setSecondaryAnim((byte)75, (byte)0, false);
               return;
            case 9:
               this.setSecondaryAnim((byte)98, (byte)0, false);
               // Offsets follow the direction of travel: above for state 1, below for 7, ahead and
               // up for 4 and 5, straight ahead for 6; other states keep the previous offset.
               switch(this.state) {
               case 1:
                  this.offsetX = 0;
                  this.offsetY = -23;
                  return;
               case 2:
               case 3:
               case 8:
               case 9:
               default:
                  return;
               case 4:
                  this.offsetX = this.flip == 0?17:-17;
                  this.offsetY = -16;
                  return;
               case 5:
                  this.offsetX = this.flip == 0?16:-16;
                  this.offsetY = -16;
                  return;
               case 6:
                  this.offsetX = this.flip == 0?23:-23;
                  this.offsetY = 0;
                  return;
               case 7:
                  this.offsetX = 0;
                  this.offsetY = 23;
                  return;
               }
            case 10:
               // Kind 10 is removed at once; the offset records where it was, and no hit effect is
               // started.
               this.offsetX = this.posX;
               this.offsetY = this.posY;
               this.setState((byte)0);
               return;
            case 11:
            case 15:
               this.setSecondaryAnim((byte)53, (byte)0, false);
               this.offsetY = -1;
               return;
            case 12:
               this.setSecondaryAnim((byte)98, (byte)0, false);
               // Same pattern as kind 9, with offsets about half the size.
               switch(this.state) {
               case 1:
                  this.offsetX = 0;
                  this.offsetY = -12;
                  return;
               case 2:
               case 3:
               case 8:
               case 9:
               default:
                  return;
               case 4:
                  this.offsetX = this.flip == 0?8:-8;
                  this.offsetY = -16;
                  return;
               case 5:
                  this.offsetX = this.flip == 0?8:-8;
                  this.offsetY = -16;
                  return;
               case 6:
                  this.offsetX = this.flip == 0?12:-12;
                  this.offsetY = 0;
                  return;
               case 7:
                  this.offsetX = 0;
                  this.offsetY = 12;
                  return;
               }
            case 18:
               this.setSecondaryAnim((byte)27, (byte)0, false);
               this.offsetY = -1;
               return;
            default:
               return;
            }
         }
         break;
      // The beam spans |speed| * frameWidth[58] px to the right of posX when speed is positive, or
      // to the left otherwise, starting 1 px above posY; with speed -3 and width w it covers posX
      // - 3w to posX.
      case 13:
         frames = FrameTable.getHitBoxes(player.frame, 0, player.facing);
         if(this.speed < 0) {
            for(i = 0; i < frames.length; i += 4) {
               if(!FrameTable.rectsApart(player.posX + frames[i], player.posY + frames[i + 1], frames[i + 2], frames[i + 3], this.posX - Math.abs(this.speed) * FrameTable.frameWidth[58], this.posY - 1, Math.abs(this.speed) * FrameTable.frameWidth[58], FrameTable.frameHeight[58])) {
                  if(player.isActive()) {
                     Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
                  }

                  player.setState((byte)21);
                  break;
               }
            }
         } else {
            for(i = 0; i < frames.length; i += 4) {
               if(!FrameTable.rectsApart(player.posX + frames[i], player.posY + frames[i + 1], frames[i + 2], frames[i + 3], this.posX, this.posY - 1, this.speed * FrameTable.frameWidth[58], FrameTable.frameHeight[58])) {
                  if(player.isActive()) {
                     Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
                  }

                  player.setState((byte)21);
                  break;
               }
            }
         }
         break;
      // Same test as kind 13, with frame 17 and the rectangle starting 5 px above posY.
      case 14:
         frames = FrameTable.getHitBoxes(player.frame, 0, player.facing);
         if(this.speed < 0) {
            for(i = 0; i < frames.length; i += 4) {
               if(!FrameTable.rectsApart(player.posX + frames[i], player.posY + frames[i + 1], frames[i + 2], frames[i + 3], this.posX - Math.abs(this.speed) * FrameTable.frameWidth[17], this.posY - 5, Math.abs(this.speed) * FrameTable.frameWidth[17], FrameTable.frameHeight[17])) {
                  if(player.isActive()) {
                     Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
                  }

                  player.setState((byte)21);
                  break;
               }
            }
         } else {
            for(i = 0; i < frames.length; i += 4) {
               if(!FrameTable.rectsApart(player.posX + frames[i], player.posY + frames[i + 1], frames[i + 2], frames[i + 3], this.posX, this.posY - 5, this.speed * FrameTable.frameWidth[17], FrameTable.frameHeight[17])) {
                  if(player.isActive()) {
                     Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
                  }

                  player.setState((byte)21);
                  break;
               }
            }
         }
         break;
      case 16:
         frames = FrameTable.getHitBoxes(player.frame, 0, player.facing);
         // diagonal hit test against the sloped beam
         if(this.flip == 1) {
            int leftX = this.posX - 2;
            int lineStart = 1 * this.posY - -1 * leftX;
            int rightX = this.posX + 2;
            int lineEnd = 1 * this.posY - -1 * rightX;
            for(int k = 0; k < frames.length; k += 4) {
               int boxRight = player.posX + frames[k] + frames[k + 2];
               int boxBottom = player.posY + frames[k + 1] + frames[k + 3];
               int boxLeft = player.posX + frames[k];
               int boxTop = player.posY + frames[k + 1];
               if(1 * boxBottom >= -1 * boxRight + lineStart && 1 * boxTop <= -1 * boxLeft + lineEnd && player.posY - FrameTable.originY[player.frame] + FrameTable.frameWidth[player.frame] > this.posY) {
                  if(player.isActive()) {
                     Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
                  }

                  player.setState((byte)21);
                  break;
               }
            }
         } else {
            // Here a box hits when top - right is at most posY - posX + 2 and bottom - left is at
            // least posY - posX - 2.
            int leftX = this.posX - 2;
            int lineStart = 1 * this.posY - 1 * leftX;
            int rightX = this.posX + 2;
            int lineEnd = 1 * this.posY - 1 * rightX;
            for(int k = 0; k < frames.length; k += 4) {
               int boxRight = player.posX + frames[k] + frames[k + 2];
               int boxTop = player.posY + frames[k + 1];
               int boxLeft = player.posX + frames[k];
               int boxBottom = player.posY + frames[k + 1] + frames[k + 3];
               if(1 * boxTop <= 1 * boxRight + lineStart && 1 * boxBottom >= 1 * boxLeft + lineEnd && player.posY - FrameTable.originY[player.frame] + FrameTable.frameWidth[player.frame] > this.posY) {
                  if(player.isActive()) {
                     Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
                  }

                  player.setState((byte)21);
                  break;
               }
            }
         }
         break;
      // The length is |speed| * 3 segments of frame 26, matching the three segments drawn per
      // speed unit in drawKind17.
      case 17:
         frames = FrameTable.getHitBoxes(player.frame, 0, player.facing);
         if(this.speed < 0) {
            for(i = 0; i < frames.length; i += 4) {
               if(!FrameTable.rectsApart(player.posX + frames[i], player.posY + frames[i + 1], frames[i + 2], frames[i + 3], this.posX - Math.abs(this.speed) * FrameTable.frameWidth[26] * 3, this.posY - 1, Math.abs(this.speed) * FrameTable.frameWidth[26] * 3, FrameTable.frameHeight[26])) {
                  if(player.isActive()) {
                     Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
                  }

                  player.setState((byte)21);
                  break;
               }
            }
         } else {
            for(i = 0; i < frames.length; i += 4) {
               if(!FrameTable.rectsApart(player.posX + frames[i], player.posY + frames[i + 1], frames[i + 2], frames[i + 3], this.posX, this.posY - 1, this.speed * FrameTable.frameWidth[26] * 3, FrameTable.frameHeight[26])) {
                  if(player.isActive()) {
                     Player.energy = (byte)Math.max(Player.energy + Player.energyChange(this.kind, 2), 0);
                  }

                  player.setState((byte)21);
                  break;
               }
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * With done true, advancePrimary leaves the animation alone. The timer reset also overwrites
    * any countdown, so a state-3 countdown value has to be written after this call.
    */
   private void setPrimaryAnim(byte anim, byte step, boolean done) {
      this.animIndex = anim;
      this.animStep = step;
      this.animDone = done;
      this.frameTimer = 0;
   }

   /**
    * Restarts the hit effect at the given step, with its timer at 0, and copies flip into
    * drawFlags.
    */
   private void setSecondaryAnim(byte anim, byte step, boolean done) {
      this.secondaryAnim = anim;
      this.secondaryStep = step;
      this.secondaryDone = done;
      this.secondaryTimer = 0;
      this.drawFlags = this.flip;
   }

   /**
    * FrameTable keeps progress in static arrays indexed by animation. startAnimation is given this
    * enemy's step, timer and done flag, and the results are read back from currentFrame,
    * frameTimer and finished. Enemies using the same index share those slots, so the values are
    * copied straight after the call. When the animation ends, setState(nextState) runs, which may
    * restart it.
    */
   private void advancePrimary(byte nextState) {
      if(!this.animDone) {
         FrameTable.startAnimation(this.animIndex, this.animStep, this.frameTimer, this.animDone, false);
         this.animStep = (byte)FrameTable.currentFrame[this.animIndex];
         this.frameTimer = (byte)FrameTable.frameTimer[this.animIndex];
         this.animDone = FrameTable.finished[this.animIndex];
         if(this.animDone) {
            this.setState(nextState);
         }
      }

   }

   /**
    * Same exchange with FrameTable for the hit effect.
    */
   private void advanceSecondary(byte nextState) {
      if(!this.secondaryDone) {
         FrameTable.startAnimation(this.secondaryAnim, this.secondaryStep, this.secondaryTimer, this.secondaryDone, false);
         this.secondaryStep = (byte)FrameTable.currentFrame[this.secondaryAnim];
         this.secondaryTimer = (byte)FrameTable.frameTimer[this.secondaryAnim];
         this.secondaryDone = FrameTable.finished[this.secondaryAnim];
         if(this.secondaryDone) {
            this.setState(nextState);
         }
      }

   }

   /**
    * Every state starts anim 40 already done, then sets a line through the current position. In
    * travel direction, state 4 climbs 1 px per px, 8 climbs 2, 9 climbs 1 per 2 and 6 stays level.
    * At (100, 50) with speed 4, state 4 gives slopeNum 1, slopeDen -1, slopeOffset -150, so the
    * next tick lands on (104, 46).
    */
   private void applyStateKind0(byte state) {
      this.setPrimaryAnim((byte)40, (byte)0, true);
      switch(state) {
      case 4:
         if(this.speed > 0) {
            this.slopeNum = 1;
         } else {
            this.slopeNum = -1;
         }

         this.slopeDen = -1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         return;
      case 6:
         this.slopeNum = 0;
         this.slopeDen = 1;
         this.slopeOffset = this.posY;
         return;
      case 8:
         if(this.speed > 0) {
            this.slopeNum = 2;
         } else {
            this.slopeNum = -2;
         }

         this.slopeDen = -1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         return;
      case 9:
         if(this.speed > 0) {
            this.slopeNum = 1;
         } else {
            this.slopeNum = -1;
         }

         this.slopeDen = -2;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
      default:
      }
   }

   /**
    * The body is hidden while the hit effect plays.
    */
   private void drawKind0(Canvas g, int camX, int camY) {
      if(!this.hit) {
         FrameTable.drawCurrentFrame(g, this.animIndex, camX, camY, this.flip);
      }
   }

   private void tickKind0() {
      // follow the line slopeDen * y = slopeNum * x + slopeOffset
      this.posX += this.speed;
      // Integer division truncates toward zero, so the half-slope state rounds. With slopeNum 1,
      // slopeDen -2 and slopeOffset -200 at posX 101, the result is (101 - 200) / -2 = 49.
      this.posY = (this.slopeNum * this.posX + this.slopeOffset) / this.slopeDen;
   }

   /**
    * Besides kind 0's climbing lines, adds state 5, a descent of 1 px per px (slopeDen 1), and
    * vertical states 1 (up 5 per tick) and 7 (down 5). These zero speed, and tickKind1 moves them
    * by vSpeed instead of the line.
    */
   private void applyStateKind1(byte state) {
      switch(state) {
      case 1:
         this.speed = 0;
         this.vSpeed = -5;
         this.slopeNum = 0;
         this.slopeDen = 1;
         this.slopeOffset = 0;
         this.setPrimaryAnim((byte)68, (byte)0, true);
         return;
      case 2:
      case 3:
      default:
         return;
      case 4:
         if(this.speed > 0) {
            this.slopeNum = 1;
         } else {
            this.slopeNum = -1;
         }

         this.slopeDen = -1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)67, (byte)0, true);
         return;
      case 5:
         if(this.speed > 0) {
            this.slopeNum = 1;
         } else {
            this.slopeNum = -1;
         }

         this.slopeDen = 1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)66, (byte)0, true);
         return;
      case 6:
         if(this.speed > 0) {
            this.slopeNum = 0;
         } else {
            this.slopeNum = 0;
         }

         this.slopeDen = 1;
         this.slopeOffset = this.posY;
         this.setPrimaryAnim((byte)69, (byte)0, true);
         return;
      case 7:
         this.speed = 0;
         this.vSpeed = 5;
         this.slopeNum = 0;
         this.slopeDen = 1;
         this.slopeOffset = 0;
         this.setPrimaryAnim((byte)68, (byte)0, true);
         return;
      case 8:
         if(this.speed > 0) {
            this.slopeNum = 2;
         } else {
            this.slopeNum = -2;
         }

         this.slopeDen = -1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)67, (byte)0, true);
         return;
      case 9:
         if(this.speed > 0) {
            this.slopeNum = 1;
         } else {
            this.slopeNum = -1;
         }

         this.slopeDen = -2;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)67, (byte)0, true);
      }
   }

   private void drawKind1(Canvas g, int camX, int camY) {
      // Moving down draws with flag 2; the stored flip stays 2 until update or render recomputes
      // it.
      if(this.state == 7) {
         this.flip = 2;
      }

      FrameTable.drawAtFrame(g, this.animIndex, camX, camY, this.animStep, this.frameTimer, this.flip);
   }

   /**
    * Vertical states move by vSpeed, line states by speed along the stored line, and all other
    * states stay in place.
    */
   private void tickKind1() {
      switch(this.state) {
      case 1:
      case 7:
         this.posY += this.vSpeed;
         return;
      case 2:
      case 3:
      default:
         return;
      case 4:
      case 5:
      case 6:
      case 8:
      case 9:
         this.posX += this.speed;
         this.posY = (this.slopeNum * this.posX + this.slopeOffset) / this.slopeDen;
      }
   }

   /**
    * State 1 moves level with anim 73. State 2 starts the one-shot anim 74, which animKind8 plays
    * to its end before returning to state 1.
    */
   private void applyStateKind8(byte state) {
      switch(state) {
      case 1:
         this.slopeNum = 0;
         this.slopeDen = 1;
         this.slopeOffset = this.posY;
         this.setPrimaryAnim((byte)73, (byte)0, true);
         return;
      case 2:
         this.setPrimaryAnim((byte)74, (byte)0, false);
      default:
      }
   }

   private void drawKind8(Canvas g, int camX, int camY) {
      if(!this.hit) {
         FrameTable.drawAtFrame(g, this.animIndex, camX, camY, this.animStep, this.frameTimer, this.flip);
      }
   }

   /**
    * Moves in every state except 2, without using the line.
    */
   private void tickKind8() {
      if(this.state != 2) {
         this.posX += this.speed;
      }
   }

   private void animKind8() {
      switch(this.state) {
      case 2:
         this.advancePrimary((byte)1);
      default:
      }
   }

   /**
    * Animations start not done, so animKind9 advances them and, when one ends, re-enters the same
    * state, which restarts it and rebuilds the line from the current position. State 3 sets
    * nothing, so its countdown uses whatever frameTimer holds.
    */
   private void applyStateKind9(byte state) {
      switch(state) {
      case 1:
         this.vSpeed = -5;
         this.setPrimaryAnim((byte)79, (byte)0, false);
         return;
      case 2:
      default:
         return;
      case 3:
         return;
      case 4:
         this.slopeNum = this.speed > 0?1:-1;
         this.slopeDen = -1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)80, (byte)0, false);
         return;
      case 5:
         this.slopeNum = this.speed > 0?1:-1;
         this.slopeDen = 1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)82, (byte)0, false);
         return;
      case 6:
         this.slopeNum = 0;
         this.slopeDen = 1;
         this.slopeOffset = this.posY;
         this.setPrimaryAnim((byte)81, (byte)0, false);
         return;
      case 7:
         this.vSpeed = 5;
         this.setPrimaryAnim((byte)79, (byte)0, false);
      }
   }

   /**
    * Rising is drawn with flag 0, falling with flag 2, and diagonal or level flight with the
    * facing flag; states 2 and 3 draw nothing.
    */
   private void drawKind9(Canvas g, int camX, int camY) {
      if(!this.hit) {
         switch(this.state) {
         case 1:
            FrameTable.drawAtFrame(g, this.animIndex, camX, camY, this.animStep, this.frameTimer, 0);
            break;
         case 2:
         case 3:
         default:
            break;
         case 4:
         case 5:
         case 6:
            FrameTable.drawAtFrame(g, this.animIndex, camX, camY, this.animStep, this.frameTimer, this.flip);
            break;
         case 7:
            FrameTable.drawAtFrame(g, this.animIndex, camX, camY, this.animStep, this.frameTimer, 2);
         }

      }
   }

   /**
    * Same movement scheme as kind 1 for the states kind 9 uses.
    */
   private void tickKind9() {
      switch(this.state) {
      case 1:
      case 7:
         this.posY += this.vSpeed;
         return;
      case 2:
      case 3:
      default:
         return;
      case 4:
      case 5:
      case 6:
         this.posX += this.speed;
         this.posY = (this.slopeNum * this.posX + this.slopeOffset) / this.slopeDen;
      }
   }

   /**
    * Animated states loop by passing the current state as the next one. State 3 switches to rising
    * once frameTimer drops below zero; a timer of 2 leaves on the third call.
    */
   private void animKind9() {
      switch(this.state) {
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
         this.advancePrimary(this.state);
      case 2:
      default:
         break;
      case 3:
         --this.frameTimer;
         if(this.frameTimer < 0) {
            this.setState((byte)1);
         }
      }

   }

   /**
    * Picks the next movement state for kinds 9 and 12 from the player's position. The player's
    * column is x from player.posX - originX[0] to that plus frameWidth[0]. Only states 1 and 7
    * change speed; the others keep the direction already set.
    */
   private void chasePlayer(Player player) {
      // Both kinds use a step of 8, so the speed given to place is replaced when a vertical state
      // first breaks off.
      byte speedFactor = 0;
      switch(this.kind) {
      case 9:
         speedFactor = 8;
         break;
      case 12:
         speedFactor = 8;
      }

      switch(this.state) {
      // While rising, the enemy breaks into an upward diagonal toward the player once the player
      // is below it or it leaves the column.
      case 1:
         if(player.posY > this.posY || this.posX < player.posX - FrameTable.originX[0] || this.posX > player.posX - FrameTable.originX[0] + FrameTable.frameWidth[0]) {
            if(player.posX < this.posX) {
               this.speed = (byte)(-speedFactor);
            } else {
               this.speed = (byte)speedFactor;
            }

            this.setState((byte)4);
         }
         break;
      case 2:
      case 3:
      default:
         break;
      // On an upward diagonal, the enemy straightens to rising if the player is above the
      // threshold and the enemy is strictly inside the column. It stays diagonal if the player is
      // above but outside the column, and levels out to state 6 otherwise.
      case 4:
         if(player.posY < this.posY - FrameTable.originY[0] + 15) {
            if(this.posX <= player.posX - FrameTable.originX[0] || this.posX >= player.posX - FrameTable.originX[0] + FrameTable.frameWidth[0]) {
               break;
            }

            this.setState((byte)1);
         } else {
            this.setState((byte)6);
         }
         break;
      // Mirror of state 4 for the downward diagonal: inside the column with the player low enough
      // it drops straight (7), otherwise it levels out or stays diagonal.
      case 5:
         if(player.posY > this.posY - FrameTable.originY[0] + FrameTable.frameHeight[0] - 15) {
            if(this.posX < player.posX - FrameTable.originX[0] || this.posX > player.posX - FrameTable.originX[0] + FrameTable.frameWidth[0]) {
               break;
            }

            this.setState((byte)7);
         } else {
            this.setState((byte)6);
         }
         break;
      // In level flight, the enemy turns up once the player is more than originY[0] above posY,
      // and down once the player is more than that below.
      case 6:
         if(player.posY < this.posY - FrameTable.originY[0]) {
            this.setState((byte)4);
         } else if(player.posY > this.posY + FrameTable.originY[0]) {
            this.setState((byte)5);
         }
         break;
      // Mirror of state 1: while dropping, a player above the enemy or the enemy leaving the
      // column starts a downward diagonal toward the player.
      case 7:
         if(player.posY < this.posY || this.posX < player.posX - FrameTable.originX[0] || this.posX > player.posX - FrameTable.originX[0] + FrameTable.frameWidth[0]) {
            if(player.posX < this.posX) {
               this.speed = (byte)(-speedFactor);
            } else {
               this.speed = (byte)speedFactor;
            }

            this.setState((byte)5);
         }
      }

   }

   /**
    * State 1 rises 5 per tick; state 4 rises 5 while moving speed px per tick. animKind10's
    * state-3 countdown chooses between them by whether speed is zero.
    */
   private void applyStateKind10(byte state) {
      switch(state) {
      case 1:
         this.vSpeed = -5;
         this.setPrimaryAnim((byte)88, (byte)0, true);
         this.flip = 0;
         return;
      case 4:
         this.vSpeed = -5;
         this.setPrimaryAnim((byte)87, (byte)0, true);
         if(this.speed > 0) {
            this.flip = 1;
            return;
         }

         this.flip = 0;
      default:
      }
   }

   /**
    * Always draws step 0 with the facing inverted, so the animation never advances on screen.
    */
   private void drawKind10(Canvas g, int camX, int camY) {
      switch(this.state) {
      case 1:
         FrameTable.drawAtFrame(g, this.animIndex, camX, camY, 0, 0, this.flip ^ 1);
         break;
      case 2:
      case 3:
      default:
         break;
      case 4:
         FrameTable.drawAtFrame(g, this.animIndex, camX, camY, 0, 0, this.flip ^ 1);
      }

   }

   private void tickKind10() {
      switch(this.state) {
      case 1:
         this.posY += this.vSpeed;
         break;
      case 2:
      case 3:
      default:
         break;
      case 4:
         this.posX += this.speed;
         this.posY += this.vSpeed;
      }

   }

   /**
    * Unlike kind 9, the switch happens once the timer is already 0; a timer of 3 leaves state 3 on
    * the fourth call.
    */
   private void animKind10() {
      switch(this.state) {
      case 1:
      case 2:
      default:
         break;
      case 3:
         if(this.frameTimer > 0) {
            --this.frameTimer;
            return;
         }

         this.frameTimer = 0;
         if(this.speed == 0) {
            this.setState((byte)1);
         } else {
            this.setState((byte)4);
         }
      }

   }

   /**
    * Same lines as kind 0, with anim 52.
    */
   private void applyStateKind11(byte state) {
      this.setPrimaryAnim((byte)52, (byte)0, true);
      switch(state) {
      case 4:
         if(this.speed > 0) {
            this.slopeNum = 1;
         } else {
            this.slopeNum = -1;
         }

         this.slopeDen = -1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         return;
      case 6:
         this.slopeNum = 0;
         this.slopeDen = 1;
         this.slopeOffset = this.posY;
         return;
      case 8:
         if(this.speed > 0) {
            this.slopeNum = 2;
         } else {
            this.slopeNum = -2;
         }

         this.slopeDen = -1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         return;
      case 9:
         if(this.speed > 0) {
            this.slopeNum = 1;
         } else {
            this.slopeNum = -1;
         }

         this.slopeDen = -2;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
      default:
      }
   }

   private void drawKind11(Canvas g, int camX, int camY) {
      if(!this.hit) {
         FrameTable.drawCurrentFrame(g, this.animIndex, camX, camY, this.flip);
      }

   }

   /**
    * Moves along the line set up in applyStateKind11, as kind 0 does.
    */
   private void tickKind11() {
      this.posX += this.speed;
      this.posY = (this.slopeNum * this.posX + this.slopeOffset) / this.slopeDen;
   }

   /**
    * Same states as kind 9, with a vertical step of 8 and anims 54 to 57. These start done, and
    * animate has no kind-12 case, so they are not advanced.
    */
   private void applyStateKind12(byte state) {
      switch(state) {
      case 1:
         this.vSpeed = -8;
         this.setPrimaryAnim((byte)54, (byte)0, true);
         return;
      case 2:
      case 3:
      default:
         return;
      case 4:
         this.slopeNum = this.speed > 0?1:-1;
         this.slopeDen = -1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)57, (byte)0, true);
         return;
      case 5:
         this.slopeNum = this.speed > 0?1:-1;
         this.slopeDen = 1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)55, (byte)0, true);
         return;
      case 6:
         this.slopeNum = 0;
         this.slopeDen = 1;
         this.slopeOffset = this.posY;
         this.setPrimaryAnim((byte)56, (byte)0, true);
         return;
      case 7:
         this.vSpeed = 8;
         this.setPrimaryAnim((byte)54, (byte)0, true);
      }
   }

   /**
    * Same flag choice as kind 9 for each state.
    */
   private void drawKind12(Canvas g, int camX, int camY) {
      if(!this.hit) {
         switch(this.state) {
         case 1:
            FrameTable.drawAtFrame(g, this.animIndex, camX, camY, this.animStep, this.frameTimer, 0);
            break;
         case 2:
         case 3:
         default:
            break;
         case 4:
         case 5:
         case 6:
            FrameTable.drawAtFrame(g, this.animIndex, camX, camY, this.animStep, this.frameTimer, this.flip);
            break;
         case 7:
            FrameTable.drawAtFrame(g, this.animIndex, camX, camY, this.animStep, this.frameTimer, 2);
         }

      }
   }

   /**
    * Same movement scheme as kind 9.
    */
   private void tickKind12() {
      switch(this.state) {
      case 1:
      case 7:
         this.posY += this.vSpeed;
         return;
      case 2:
      case 3:
      default:
         return;
      case 4:
      case 5:
      case 6:
         this.posX += this.speed;
         this.posY = (this.slopeNum * this.posX + this.slopeOffset) / this.slopeDen;
      }
   }

   /**
    * State 3 loads a countdown of 7 that animKind13 runs; state 6 starts the growing beam.
    */
   private void applyStateKind13(byte state) {
      switch(state) {
      case 3:
         this.frameTimer = 7;
      case 4:
      case 5:
      default:
         break;
      case 6:
         this.vSpeed = 0;
      }

   }

   /**
    * Draws |speed| copies of frame 58 at 20 px intervals from the anchor, in the direction of
    * speed; with speed 0 nothing is drawn.
    */
   private void drawKind13(Canvas g, int camX, int camY) {
      switch(this.state) {
      case 6:
         int fx = camX;

      for(int i = 0; i < Math.abs(this.speed); ++i) {
            FrameTable.drawCurrentFrame(g, 58, fx, camY, this.flip);
            if(this.speed < 0) {
               fx -= 20;
            } else if(this.speed > 0) {
               fx += 20;
            }
         }

      default:
      }
   }

   /**
    * The beam grows one segment per tick: positive speed counts up, and zero or negative speed
    * counts down by one each tick. Starting at 1 it reaches 17 after 16 ticks, and the 17th tick
    * resets it to state 0.
    */
   private void tickKind13() {
      switch(this.state) {
      case 6:
         if(Math.abs(this.speed) >= 17) {
            this.setState((byte)0);
            return;
         } else {
            if(this.speed > 0) {
               this.speed = (byte)Math.min(this.speed + 1, 17);
               return;
            }

            this.speed = (byte)Math.min(this.speed - 1, 17);
         }
      default:
      }
   }

   /**
    * Hands over to state 6 on the first call after the timer reaches 0.
    */
   private void animKind13() {
      switch(this.state) {
      case 3:
         if(this.frameTimer > 0) {
            --this.frameTimer;
            return;
         }

         this.frameTimer = 0;
         this.setState((byte)6);
      default:
      }
   }

   /**
    * State 3 loads a countdown of 22; state 6 starts the growing beam.
    */
   private void applyStateKind14(byte state) {
      switch(state) {
      case 3:
         this.frameTimer = 22;
      case 4:
      case 5:
      default:
         break;
      case 6:
         this.vSpeed = 0;
      }

   }

   /**
    * rx is the beam length at 20 px per segment, and convertX/convertY are its top-left corner,
    * lifted by frame 17's origin. When that box is off view and the beam heads into view from the
    * left or right, DANGER flashes at that edge. This also happens during the state-3 countdown.
    */
   private void drawKind14(Canvas g, int camX, int camY, BitmapFont font) {
      int rx = Math.abs(this.speed) * 20;
      int convertX = this.speed < 0?camX - rx:camX;
      int convertY = camY - FrameTable.originY[17];
      if(FrameTable.isOffView(convertX, convertY, rx, FrameTable.frameHeight[17])) {
         if(convertX < 0 && this.speed > 0) {
            if(this.dangerPhase == -1) {
               this.dangerPhase = 0;
            }

            if((this.dangerPhase & 2) == 0) {
               font.drawText(g, 0, convertY, "DANGER");
            }

            // Phases 0 and 1 show the text and 2 and 3 hide it, so the warning is visible two
            // frames in four; starting from -1 puts the first frame in the visible half.
            this.dangerPhase = (byte)(this.dangerPhase + 1 & 3);
         } else if(convertX > 240 && this.speed < 0) {
            if(this.dangerPhase == -1) {
               this.dangerPhase = 0;
            }

            if((this.dangerPhase & 2) == 0) {
               font.drawTextAligned(g, 240, convertY, "DANGER", (byte)2);
            }

            this.dangerPhase = (byte)(this.dangerPhase + 1 & 3);
         } else {
            this.dangerPhase = -1;
         }
      } else {
         this.dangerPhase = -1;
         switch(this.state) {
         case 6:
            // Once visible, the beam is drawn as |speed| copies of frame 17, 20 px apart.
            int fx = camX;

            for(int i = 0; i < Math.abs(this.speed); ++i) {
               FrameTable.drawCurrentFrame(g, 17, fx, camY, this.flip);
               if(this.speed < 0) {
                  fx -= 20;
               } else if(this.speed > 0) {
                  fx += 20;
               }
            }
         default:
         }
      }
   }

   /**
    * The beam grows one segment per tick up to 11 (220 px), then slides 20 px per tick at full
    * length. It ends when posX plus or minus 220 leaves 0..1920, whichever way it faces. Zero
    * speed grows leftward.
    */
   private void tickKind14() {
      switch(this.state) {
      case 6:
         if(Math.abs(this.speed) == 11) {
            if(this.posX + 220 > 1920 || this.posX - 220 < 0) {
               this.setState((byte)0);
               return;
            }

            if(this.speed > 0) {
               this.posX += 20;
            } else {
               this.posX -= 20;
            }

            return;
         }

         if(this.speed > 0) {
            this.speed = (byte)Math.min(this.speed + 1, 11);
            return;
         }

         this.speed = (byte)Math.max(this.speed - 1, -11);
      default:
      }
   }

   /**
    * Same handover to state 6 as kind 13, after the 22-call countdown.
    */
   private void animKind14() {
      switch(this.state) {
      case 3:
         if(this.frameTimer > 0) {
            --this.frameTimer;
            return;
         }

         this.frameTimer = 0;
         this.setState((byte)6);
      default:
      }
   }

   /**
    * Same states as kind 12, all using anim 52, with a vertical step of 8.
    */
   private void applyStateKind15(byte state) {
      switch(state) {
      case 1:
         this.vSpeed = -8;
         this.setPrimaryAnim((byte)52, (byte)0, true);
         return;
      case 2:
      case 3:
      default:
         return;
      case 4:
         this.slopeNum = this.speed > 0?1:-1;
         this.slopeDen = -1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)52, (byte)0, true);
         return;
      case 5:
         this.slopeNum = this.speed > 0?1:-1;
         this.slopeDen = 1;
         this.slopeOffset = this.slopeDen * this.posY - this.slopeNum * this.posX;
         this.setPrimaryAnim((byte)52, (byte)0, true);
         return;
      case 6:
         this.slopeNum = 0;
         this.slopeDen = 1;
         this.slopeOffset = this.posY;
         this.setPrimaryAnim((byte)52, (byte)0, true);
         return;
      case 7:
         this.vSpeed = 8;
         this.setPrimaryAnim((byte)52, (byte)0, true);
      }
   }

   /**
    * Same movement scheme as kind 12.
    */
   private void tickKind15() {
      switch(this.state) {
      case 1:
      case 7:
         this.posY += this.vSpeed;
         return;
      case 2:
      case 3:
      default:
         return;
      case 4:
      case 5:
      case 6:
         this.posX += this.speed;
         this.posY = (this.slopeNum * this.posX + this.slopeOffset) / this.slopeDen;
      }
   }

   /**
    * Always drawn with flag 0, and drawn even while hit is true.
    */
   private void drawKind15(Canvas g, int camX, int camY) {
      switch(this.state) {
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
         FrameTable.drawAtFrame(g, this.animIndex, camX, camY, this.animStep, this.frameTimer, 0);
      case 2:
      case 3:
      default:
      }
   }

   /**
    * State 3 loads a countdown of 8; state 5 starts anim 29 for the diagonal beam.
    */
   private void applyStateKind16(byte state) {
      switch(state) {
      case 3:
         this.frameTimer = 8;
      case 4:
      default:
         break;
      case 5:
         this.setPrimaryAnim((byte)29, (byte)0, true);
      }

   }

   /**
    * Draws 5 segments per speed unit, each 16 px across and 16 down, so at speed 2 the beam is 10
    * segments, 160 px each way; flip 1 steps left.
    */
   private void drawKind16(Canvas g, int camX, int camY) {
      switch(this.state) {
      case 5:
         int fx = camX;
         int fy = camY;

         for(int i = 0; i < Math.abs(this.speed); ++i) {
            for(int j = 0; j < 5; ++j) {
               FrameTable.drawCurrentFrame(g, this.animIndex, fx, fy, this.flip ^ 1);
               if(this.flip == 1) {
                  fx -= 16;
               } else {
                  fx += 16;
               }

               fy += 16;
            }
         }
      default:
      }
   }

   /**
    * Grows to ±2, then jumps 60 px across and 60 down per tick. It ends when within 24 px of
    * either side of 0..1920, or below 240.
    */
   private void tickKind16() {
      switch(this.state) {
      case 5:
         if(Math.abs(this.speed) == 2) {
            if(this.posX + 24 > 1920 || this.posX - 24 < 0 || this.posY > 240) {
               this.setState((byte)0);
               return;
            }

            if(this.speed > 0) {
               this.posX += 60;
            } else {
               this.posX -= 60;
            }

            this.posY += 60;
            return;
         }

         if(this.speed > 0) {
            this.speed = (byte)Math.min(this.speed + 1, 2);
            return;
         }

         this.speed = (byte)Math.max(this.speed - 1, -2);
      default:
      }
   }

   /**
    * Hands over to state 5, not 6, when the countdown ends.
    */
   private void animKind16() {
      switch(this.state) {
      case 3:
         if(this.frameTimer > 0) {
            --this.frameTimer;
            return;
         }

         this.frameTimer = 0;
         this.setState((byte)5);
      default:
      }
   }

   /**
    * State 3 loads a countdown of 8; state 6 starts anim 26 for the horizontal beam.
    */
   private void applyStateKind17(byte state) {
      switch(state) {
      case 3:
         this.frameTimer = 8;
      case 4:
      case 5:
      default:
         break;
      case 6:
         this.setPrimaryAnim((byte)26, (byte)0, true);
      }

   }

   /**
    * Draws 3 segments per speed unit, 17 px apart, so at speed 2 the beam is 6 segments, 102 px
    * long.
    */
   private void drawKind17(Canvas g, int camX, int camY) {
      switch(this.state) {
      case 6:
         int fx = camX;
         int fy = camY;

         for(int i = 0; i < Math.abs(this.speed); ++i) {
            for(int j = 0; j < 3; ++j) {
               FrameTable.drawCurrentFrame(g, this.animIndex, fx, fy, this.flip ^ 1);
               if(this.flip == 1) {
                  fx -= 17;
               } else {
                  fx += 17;
               }
            }
         }
      default:
      }
   }

   /**
    * At ±2 it moves 51 px per tick, three segment widths; it ends within 34 px of either end of
    * 0..1920.
    */
   private void tickKind17() {
      switch(this.state) {
      case 6:
         if(Math.abs(this.speed) == 2) {
            if(this.posX + 34 > 1920 || this.posX - 34 < 0) {
               this.setState((byte)0);
               return;
            }

            if(this.speed > 0) {
               this.posX += 51;
            } else {
               this.posX -= 51;
            }

            return;
         }

         if(this.speed > 0) {
            this.speed = (byte)Math.min(this.speed + 1, 2);
            return;
         }

         this.speed = (byte)Math.max(this.speed - 1, -2);
      default:
      }
   }

   /**
    * Hands over to state 6 when the countdown ends.
    */
   private void animKind17() {
      switch(this.state) {
      case 3:
         if(this.frameTimer > 0) {
            --this.frameTimer;
            return;
         }

         this.frameTimer = 0;
         this.setState((byte)6);
      default:
      }
   }

   /**
    * Only state 6 sets anything up, so a state-3 countdown uses whatever frameTimer already holds.
    */
   private void applyStateKind18(byte state) {
      switch(state) {
      case 6:
         this.setPrimaryAnim((byte)28, (byte)0, true);
      default:
      }
   }

   /**
    * Drawn only in state 6, with the facing inverted, and hidden while hit is true.
    */
   private void drawKind18(Canvas g, int camX, int camY) {
      if(!this.hit) {
         switch(this.state) {
         case 6:
            FrameTable.drawCurrentFrame(g, this.animIndex, camX, camY, this.flip ^ 1);
         default:
         }
      }
   }

   /**
    * Moves speed px per tick in state 6 only; this method checks no bounds, so removal comes from
    * checkOffscreen.
    */
   private void tickKind18() {
      switch(this.state) {
      case 6:
         this.posX += this.speed;
      default:
      }
   }

   /**
    * Hands over to state 6 when the countdown ends.
    */
   private void animKind18() {
      switch(this.state) {
      case 3:
         if(this.frameTimer > 0) {
            --this.frameTimer;
            return;
         }

         this.frameTimer = 0;
         this.setState((byte)6);
      default:
      }
   }

   /**
    * Kind 12 steers with kind 9's rules and step of 8.
    */
   private void chasePlayerKind12(Player player) {
      this.chasePlayer(player);
   }
}
