/**
 * Runs four kinds of enemy, chosen by the type byte, each with its own movement, animation,
 * targeting and spawning steps. update runs one tick: a move step, then an animation step that can
 * switch state when an animation ends, then a decision step that may clear needsUpdate.
 * attackPlayer returns new Enemy projectiles only while needsUpdate is false, and then sets it
 * again. setState hands off to a per-type state changer, and the animation steps call back into
 * setState with a follow-on state, so state changes and animation ends are interleaved. Health
 * lives in the static energy field, which all instances share and reset overwrites.
 */
public final class Enemy2
{
  /**
   * Picks the branch in update, draw, setState, checkCollision and attackPlayer. Values 0 to 3
   * each have their own methods; any other value matches no case, so such an enemy neither moves
   * nor draws its body.
   */
  public byte type;
  public int x;
  public int y;
  /**
   * Signed horizontal step added to x each tick while moving; its sign also picks the side
   * projectiles start on. Type 2 pairs positive speed with facing 0, while the other types pair it
   * with facing 1.
   */
  public byte velocityX;
  /**
   * Signed vertical step used by types 1 and 3; in the falling states it grows by 3 each tick.
   */
  private byte velocityY;
  /**
   * Main state. Its numbers mean different things per type, but 6 makes update return at once, and
   * checkCollision skips 3, 6, 19 and 36.
   */
  public byte state;
  /**
   * Secondary states whose meaning depends on type; the per-type state changer, not the field
   * name, decides which animation group each one loads.
   */
  private byte lowerState;
  private byte upperState;
  /**
   * Body animation: an id into FrameTable, the current frame, the tick within that frame, and
   * whether it has finished; a finished animation is no longer advanced.
   */
  public byte bodyAnim;
  public byte bodyFrame = 0;
  public byte bodyTick = 0;
  public boolean bodyDone;
  public byte facing;
  /**
   * Animation group written by setUpperAnim; type 0 draws it for its lowerState poses, type 1
   * draws it 18 pixels above y, and type 2 uses it for its attack part.
   */
  private byte lowerAnim;
  private byte lowerFrame = 0;
  private byte lowerTick = 0;
  private boolean lowerDone = false;
  private byte lowerFacing;
  /**
   * Animation group written by setLowerAnim; type 0 draws it for its upperState poses and type 1
   * draws it 18 pixels below y.
   */
  private byte upperAnim;
  private byte upperFrame = 0;
  private byte upperTick = 0;
  private boolean upperDone = false;
  private byte upperFacing;
  /**
   * Death animation group, started by startRecover. Advancing it shakes the screen, and its end
   * moves type 0 to state 19 and types 1 and 2 to state 6.
   */
  private byte weaponAnim;
  private byte weaponFrame = 0;
  private byte weaponTick = 0;
  private boolean weaponDone = false;
  private byte weaponFacing;
  /**
   * Hit-effect animation. overlayDone starts true, and hit requires it before starting a new
   * effect, so the first hit always shows.
   */
  private byte overlayAnim;
  private byte overlayFrame = 0;
  private byte overlayTick = 0;
  private boolean overlayDone = true;
  /**
   * Type 2 stopping point along x during an approach or charge, with -999 meaning none is set;
   * targetY is the type 1 chase height and uses the same -999 sentinel.
   */
  private int targetX = -999;
  private int targetY = -999;
  /**
   * Per-type countdown: type 2 uses it for its steering pause and its attack repeats, type 0 for
   * its fire interval, and type 3 for the length of dash state 4.
   */
  private int waitTimer;
  /**
   * Countdown before type 1 starts a vertical chase, and for type 0 the hold after a lower shot;
   * reset sets it to 50.
   */
  private int delayTimer;
  /**
   * Type 1 countdown to the next burst of three or six shots. It starts at zero, so the first
   * decision tick already requests a burst.
   */
  private int cooldownTimer;
  /**
   * Type 1: countdown to the next upperState aim change. Type 3: phase counter. Values above 2
   * count down while the enemy sinks, 2 picks an attack pattern, 1 waits for alignment, and 0
   * holds until the fire animation restarts it.
   */
  private short attackTimer;
  /**
   * Type 1: countdown to the next lowerState aim change. Type 3: set to 1 when a pattern starts
   * and to 2 once pattern 33's stop at the top limit has run, so that stop runs once.
   */
  private byte moveTimer;
  /**
   * Fire gate. attackPlayer returns null while it is true and sets it back to true after firing,
   * so each clear yields at most one volley. It starts true.
   */
  private boolean needsUpdate = true;
  /**
   * Type 1 requests consumed by createAttackBullets: a single shot after each chase, and a burst
   * each time cooldownTimer runs out.
   */
  private boolean spawnSinglePending;
  private boolean spawnBurstPending;
  /**
   * Hit-effect position relative to x and y. The value -999 means no effect, and update and draw
   * test for it before touching the overlay.
   */
  private int hitX = -999;
  private int hitY = -999;
  /**
   * Health. Being static, it is shared by every Enemy2; each reset overwrites it and each accepted
   * hit lowers it.
   */
  public static short energy;
  /**
   * Blink phase for the off-screen warning: -1 is idle, and 0 to 3 cycle while the warning shows.
   */
  private byte dangerBlink = -1;
  
  public Enemy2(byte type)
  {
    this.type = type;
  }
  
  /**
   * Places the enemy, stores its speeds and sets up the type's starting poses. It ends with
   * setState(0), so every type enters its main state with a fresh body animation.
   */
  public final void reset(int x, int y, int velX, int velY)
  {
    this.x = x;
    this.y = y;
    this.velocityX = ((byte)velX);
    this.velocityY = ((byte)velY);
    this.delayTimer = 50;
    // Health grows by 10 per level above 1, with at most 200 added: level 1 gives 50, level 6
    // gives 100, and level 21 and above give 250.
    energy = (short)(50 + Math.min((GameScreen2.level - 1) * 10, 200));
    // Type 2 maps rightward speed to facing 0; types 0, 1 and 3 map it to facing 1. All three
    // facing fields start out equal.
    if (this.type == 2)
    {
      if (velX > 0)
      {
        this.upperFacing = (this.lowerFacing = this.facing = 0);
      }
      else
      {
        this.upperFacing = (this.lowerFacing = this.facing = 1);
      }
    }
    else if (this.type == 0)
    {
      if (velX > 0)
      {
        this.upperFacing = (this.lowerFacing = this.facing = 1);
      }
      else
      {
        this.upperFacing = (this.lowerFacing = this.facing = 0);
      }
      // Part poses 17 and 9 are set before the main state, so both part animations are loaded
      // before the first draw.
      setState((byte)17);
      setState((byte)9);
    }
    else if (this.type == 1)
    {
      if (velX > 0)
      {
        this.upperFacing = (this.lowerFacing = this.facing = 1);
      }
      else
      {
        this.upperFacing = (this.lowerFacing = this.facing = 0);
      }
      // Type 1 starts in upper pose 20 and lower pose 23, two of the poses that thinkAboutPlayer
      // moves between.
      setState((byte)20);
      setState((byte)23);
    }
    else if (this.type == 3)
    {
      if (velX > 0)
      {
        this.upperFacing = (this.lowerFacing = this.facing = 1);
      }
      else
      {
        this.upperFacing = (this.lowerFacing = this.facing = 0);
      }
      // Type 3 sets lowerState directly, with no animation of its own; changeMovement(0) reads it
      // to choose body animation 19 over 18.
      this.lowerState = 23;
      // Delay before the first attack phase, in steps of 10: at level 1 it is 10 times one plus
      // randomInt(14), and from level 14 on the argument is clamped to 1.
      this.attackTimer = ((short)((1 + GameScreen.randomInt(Math.max(1, 15 - GameScreen2.level))) * 10));
    }
    setState((byte)0);
  }
  
  /**
   * Runs one tick. Each type moves first, then advances its animations, which may finish and
   * change state, and only then makes decisions against the player, so those decisions see any
   * state switch made this tick.
   */
  public final void update(Player player)
  {
    // State 6 is the end state after the death animation; in it the enemy no longer moves,
    // animates or advances a hit effect.
    if (this.state == 6) {
      return;
    }
    switch (this.type)
    {
    case 0: 
      moveSimple();
      updateAnimStates();
      turnTowards(player);
      break;
    case 1: 
      moveVertical();
      updateAnimation();
      thinkAboutPlayer(player);
      break;
    case 2: 
      moveHorizontal();
      tickState();
      steerTowardPlayer(player);
      break;
    case 3: 
      updateMovement();
      updateSpecial();
      updateCombat(player);
    }
    // The hit effect advances for every type as long as hitX holds an offset.
    if (this.hitX != -999) {
      advanceDeath();
    }
  }
  
  /**
   * Draws the type's parts at screen point rx, ry, then draws the hit effect on top at its stored
   * offset.
   */
  public final void draw(Canvas g, int rx, int ry, BitmapFont f)
  {
    switch (this.type)
    {
    case 0: 
      drawState(g, rx, ry);
      break;
    case 1: 
      drawParts(g, rx, ry);
      break;
    case 2: 
      drawBody(g, rx, ry);
      break;
    case 3: 
      drawDanger(g, rx, ry, f);
    }
    if (this.hitX != -999) {
      FrameTable.drawAtFrame(g, this.overlayAnim, rx + this.hitX, ry + this.hitY, this.overlayFrame, this.overlayTick, this.facing);
    }
  }
  
  /**
   * Sends a state number to the type's changer. The same number means different things per type,
   * and a changer ignores numbers it has no case for, which the animation steps rely on when they
   * pass -1.
   */
  public final void setState(byte state)
  {
    switch (this.type)
    {
    case 0: 
      changeMode(state);
      return;
    case 1: 
      setLowerState(state);
      return;
    case 2: 
      changeState(state);
      return;
    case 3: 
      changeMovement(state);
    }
  }
  
  // Checks the player against the enemy's parts; a touch damages the player and shows a hit effect.
  public final void checkCollision(Player player)
  {
    // An enemy in state 3, 6, 19 or 36 takes no contact and deals none.
    if ((this.state == 6) || (this.state == 19) || (this.state == 3) || (this.state == 36)) {
      return;
    }
    switch (this.type)
    {
    case 0: 
    case 1: 
      // Types 0 and 1 test the body, then the setUpperAnim group, then the setLowerAnim group, and
      // return after the first contact, so one call deals damage at most once.
      if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing, this.x, this.y, this.bodyAnim, this.bodyFrame, this.facing))
      {
        if (player.isActive()) {
          // Player.energyChange is added to energy, then energy is clamped at 0 before the
          // narrowing cast to byte.
          Player.energy = ((byte)Math.max(Player.energy + Player.energyChange(this.type, 3), 0));
        }
        player.setState((byte)23);
        // The hit effect is placed at the player's offset from the enemy. The 12 points come off
        // the shared energy unless an effect is already playing.
        hit(player.posX - this.x, player.posY - this.y, 12);
        return;
      }
      if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing, this.x, this.y, this.lowerAnim, this.lowerFrame, this.lowerFacing))
      {
        if (player.isActive()) {
          Player.energy = ((byte)Math.max(Player.energy + Player.energyChange(this.type, 3), 0));
        }
        player.setState((byte)23);
        hit(player.posX - this.x, player.posY - this.y, 12);
        return;
      }
      if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing, this.x, this.y, this.upperAnim, this.upperFrame, this.upperFacing))
      {
        if (player.isActive()) {
          Player.energy = ((byte)Math.max(Player.energy + Player.energyChange(this.type, 3), 0));
        }
        player.setState((byte)23);
        hit(player.posX - this.x, player.posY - this.y, 12);
        return;
      }
      break;
    case 2: 
      // Type 2 does not return after a body touch, so in state 1 its attack part is also tested in
      // the same call.
      if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing, this.x, this.y, this.bodyAnim, this.bodyFrame, this.facing))
      {
        if (player.isActive()) {
          Player.energy = ((byte)Math.max(Player.energy + Player.energyChange(this.type, 3), 0));
        }
        player.setState((byte)23);
        hit(player.posX - this.x, player.posY - this.y, 12);
      }
      // A touch on the attack part only puts the player in state 21 and takes energy, with no hit
      // effect on the enemy; a grabbed object touching the part is switched to state 8.
      if (this.state == 1)
      {
        if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing, this.x, this.y, this.lowerAnim, this.lowerFrame, this.facing))
        {
          if (player.isActive()) {
            Player.energy = ((byte)Math.max(Player.energy + Player.energyChange(this.type, 3), 0));
          }
          player.setState((byte)21);
        }
        Actor projectile = player.grabbed;
        if ((projectile != null) && (FrameTable.collidesWith(projectile.posX, projectile.posY, projectile.frame, projectile.frameTick, projectile.flipped, this.x, this.y, this.lowerAnim, this.lowerFrame, this.facing)))
        {
          projectile.setState((byte)8);
          return;
        }
      }
      break;
    case 3: 
      // Type 3 tests only its body animation.
      if (FrameTable.collidesWith(player.posX, player.posY, player.frame, 0, player.facing, this.x, this.y, this.bodyAnim, this.bodyFrame, this.facing))
      {
        if (player.isActive()) {
          Player.energy = ((byte)Math.max(Player.energy + Player.energyChange(this.type, 3), 0));
        }
        player.setState((byte)23);
        hit(player.posX - this.x, player.posY - this.y, 12);
      }
      break;
    }
  }
  
  /**
   * Returns one volley of projectiles, or null. Type 2 has no case here and always gets null, yet
   * the gate is still closed again.
   */
  public final Enemy[] attackPlayer(Player player)
  {
    Enemy[] result = null;
    if ((this.needsUpdate) || (this.state == 3) || (this.state == 19) || (this.state == 6)) {
      return null;
    }
    switch (this.type)
    {
    case 0: 
      result = createSpawnBullets(player);
      break;
    case 1: 
      result = createAttackBullets(player);
      break;
    case 3: 
      result = createDropItems(player);
    }
    // Closing the gate here means the type's own timer must clear it again before the next volley.
    this.needsUpdate = true;
    return result;
  }
  
  /**
   * Type 2 movement: moves by velocityX and bounces at 0 and 1920. When a target is set, it checks
   * whether x has passed the target in the direction of travel.
   */
  private void moveHorizontal()
  {
    switch (this.state)
    {
    case 0: 
      this.x += this.velocityX;
      // Once past either end, the speed flips sign, so x goes out by at most one step before
      // turning back.
      if ((this.x < 0) || (this.x > 1920))
      {
        this.velocityX = ((byte)-this.velocityX);
        this.facing ^= 0x1;
      }
      if (this.targetX == -999) {
        break;
      }
      if (this.velocityX > 0)
      {
        if (this.x > this.targetX) {
          // Speed 16 marks a charge: passing the target drops the speed to 8 and sets a 15-tick
          // wait. Any other speed starts attack state 1 once the target is passed.
          if (Math.abs(this.velocityX) == 16)
          {
            this.waitTimer = 15;
            this.targetX = -1;
            this.velocityX = ((byte)(this.velocityX > 0 ? 8 : -8));
          }
          else
          {
            setState((byte)1);
          }
        }
      }
      else if (this.x < this.targetX) {
        if (Math.abs(this.velocityX) == 16)
        {
          this.waitTimer = 15;
          this.targetX = 999;
          this.velocityX = ((byte)(this.velocityX > 0 ? 8 : -8));
        }
        else
        {
          setState((byte)1);
        }
      }
      break;
    }
  }
  
  /**
   * In death state 3 the body shows until death frame 6, then only the death animation shows. The
   * attack part is drawn by drawOverlay, not here.
   */
  private void drawBody(Canvas g, int rx, int ry)
  {
    switch (this.state)
    {
    case 0: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      break;
    case 1: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      break;
    case 3: 
      if (this.weaponFrame < 6) {
        FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      }
      FrameTable.drawAtFrame(g, this.weaponAnim, rx, ry, this.weaponFrame, this.weaponTick, this.facing);
    }
  }
  
  /**
   * Type 2 animation step. State 0 loops the body animation and counts the steering pause down;
   * state 3 plays the death animation and then moves to state 6.
   */
  private void tickState()
  {
    switch (this.state)
    {
    case 0: 
      advanceAnimation((byte)0);
      if (this.waitTimer > 0)
      {
        this.waitTimer -= 1;return;
      }
      break;
    case 1: 
      // With -1 as the next state, the end of these animations changes nothing; the bodyDone flag
      // is read below instead.
      advanceAnimation((byte)-1);
      advanceLowerAnim((byte)-1);
      this.velocityX = ((byte)(this.velocityX > 0 ? 4 : -4));
      // Each finished attack replays both animations while waitTimer is positive. A waitTimer of 1
      // gives two plays and 2 gives three. After that comes state 0, with a pause of 10 times
      // max(5, 20 - level), which is 190 ticks at level 1.
      if (this.bodyDone)
      {
        if (this.waitTimer <= 0)
        {
          setState((byte)0);
          this.waitTimer = (10 * Math.max(5, 20 - GameScreen2.level));
          this.targetX = -999;
          return;
        }
        this.waitTimer -= 1;
        setAnimation((byte)96, (byte)0, false);
        setUpperAnim((byte)97, (byte)0, false);
        return;
      }
      break;
    case 3: 
      advanceAnimation((byte)-1);
      advanceWeaponAnim((byte)6);
      this.velocityX = ((byte)(this.velocityX > 0 ? 4 : -4));
    }
  }
  
  /**
   * Type 2 state changer. State 0 loads speed 4 and animation 95; state 1 picks its repeat count
   * from the parity of randomInt and loads the attack animations; state 3 scores and starts the
   * death animation.
   */
  private void changeState(byte state)
  {
    switch (state)
    {
    case 0: 
      this.state = state;
      this.velocityX = ((byte)(this.velocityX > 0 ? 4 : -4));
      setAnimation((byte)95, (byte)0, false);
      return;
    case 1: 
      this.state = state;
      this.waitTimer = ((GameScreen.randomInt(10000) & 0x1) == 1 ? 2 : 1);
      setAnimation((byte)96, (byte)0, false);
      setUpperAnim((byte)97, (byte)0, false);
      return;
    case 3: 
      this.state = state;
      setAnimation((byte)95, (byte)0, false);
      // A type 2 kill scores 2000 plus 500 per level, so 3500 at level 3.
      Player.addScore(2000 + 500 * GameScreen2.level);
      startRecover();
      return;
    case 6: 
      this.state = state;
    }
  }
  
  /**
   * Type 2 steering, which runs only while no target is set and the pause is over. It first turns
   * toward the player; only on a later tick does it pick a speed or a target from the distance.
   */
  private void steerTowardPlayer(Player player)
  {
    if (this.state == 3) {
      return;
    }
    if ((this.waitTimer <= 0) && (this.targetX == -999))
    {
      if (((player.posX < this.x) && (this.velocityX > 0)) || ((player.posX > this.x) && (this.velocityX < 0)))
      {
        this.velocityX = ((byte)-this.velocityX);
        this.facing ^= 0x1;
        return;
      }
      int dx;
      // Beyond 400 pixels it charges at 16 toward the player without a target; between 300 and 400
      // it keeps its direction at speed 8.
      if (Math.abs(dx = player.posX - this.x) > 400) {
        if (dx > 0)
        {
          this.velocityX = 16;
          this.facing = 0;
          return;
        }
        if (dx < 0)
        {
          this.velocityX = -16;
          this.facing = 1;
          return;
        }
      } else {
        if (Math.abs(dx) > 300)
        {
          this.velocityX = ((byte)(this.velocityX < 0 ? -8 : 8));
          return;
        }
        // Within 300 pixels, the parity of randomInt picks either an approach at 12 that stops 114
        // pixels short of the player, or a charge at 16 aimed 960 pixels past the player. With the
        // player at 500 and facing 0, the target is 386 or 1460.
        int rnd;
        if (((rnd = GameScreen.randomInt(10000)) & 0x1) == 1)
        {
          this.velocityX = ((byte)(this.facing == 0 ? 12 : -12));
          this.targetX = (this.facing == 0 ? player.posX - 114 : player.posX + 114);
        }
        else
        {
          this.targetX = (this.facing > 0 ? player.posX - 960 : player.posX + 960);
          this.velocityX = ((byte)(this.facing == 0 ? 16 : -16));
        }
        // Targets are clamped to 0 through 1920, the same range moveHorizontal bounces in.
        if (this.targetX < 0)
        {
          this.targetX = 0; return;
        }
        if (this.targetX > 1920) {
          this.targetX = 1920;
        }
      }
    }
  }
  
  /**
   * Type 1 state changer. Numbers 0, 1, 3, 6 and 36 set the main state; 9, 20, 21, 22 and 27 set
   * upperState and load the setUpperAnim group; 23 to 26 and 28 set lowerState and load the
   * setLowerAnim group.
   */
  private void setLowerState(byte state)
  {
    switch (state)
    {
    case 0: 
      this.state = state;
      setAnimation((byte)12, (byte)0, false);
      return;
    case 1: 
      this.state = state;
      setAnimation((byte)11, (byte)0, false);
      return;
    case 3: 
      // Death takes two calls. The first enters falling state 36 and plays a sound. moveVertical
      // calls again on landing, which scores 1000 plus 500 for every two levels (2000 at level 5)
      // and starts the death animation.
      if (this.state != 36)
      {
        setState((byte)36);
        Sound.play();
        setAnimation((byte)12, (byte)0, false);
        return;
      }
      Player.addScore(1000 + 500 * (GameScreen2.level >> 1));
      startRecover();
      this.state = state;
      
      Sound.play();
      Sound.play();
      return;
    case 6: 
      this.state = state;
      return;
    case 36: 
      this.state = state;
      // The fall starts at speed 3 downward, and moveVertical adds 3 each tick.
      this.velocityY = 3;
      return;
    case 9: 
      this.upperState = state;
      setUpperAnim((byte)16, (byte)0, true);
      return;
    case 20: 
      this.upperState = state;
      setUpperAnim((byte)15, (byte)0, true);
      return;
    case 21: 
      this.upperState = state;
      setUpperAnim((byte)14, (byte)0, true);
      return;
    case 22: 
      this.upperState = state;
      setUpperAnim((byte)13, (byte)0, true);
      return;
    case 27: 
      this.upperState = state;
      setUpperAnim((byte)14, (byte)0, true);
      return;
    case 23: 
      this.lowerState = state;
      setLowerAnim((byte)15, (byte)0, true);
      return;
    case 24: 
      this.lowerState = state;
      setLowerAnim((byte)14, (byte)0, true);
      return;
    case 25: 
      this.lowerState = state;
      setLowerAnim((byte)13, (byte)0, true);
      return;
    case 26: 
      this.lowerState = state;
      setLowerAnim((byte)16, (byte)0, true);
      return;
    case 28: 
      this.lowerState = state;
      setLowerAnim((byte)14, (byte)0, true);
    }
  }
  
  /**
   * Type 1 movement. In state 0 it bounces between y 23 and 210; in state 36 it falls until the
   * bottom of its frame reaches 224.
   */
  private void moveVertical() {
    switch (this.state) {
    case 0: 
      if (this.velocityY < 0) {
        // The position is clamped to the limit, so landing exactly on it flips the speed: y 25
        // with speed -3 lands on 23 and turns to +3.
        this.y = Math.max(this.y + this.velocityY, 23);
      } else if (this.velocityY > 0) {
        this.y = Math.min(this.y + this.velocityY, 210);
      }
      if ((this.y == 23) || (this.y == 210)) {
        this.velocityY = ((byte)-this.velocityY);
      }
      break;
    case 36: 
      this.y += this.velocityY;
      this.velocityY = ((byte)(this.velocityY + 3));
      // The frame bottom is y minus originY plus frameHeight. With originY 20 and height 40, y 205
      // gives 225, so y is set to 204 and the bottom rests at 224.
      if (this.y - FrameTable.originY[this.bodyAnim] + FrameTable.frameHeight[this.bodyAnim] > 224) {
        this.y = (224 + FrameTable.originY[this.bodyAnim] - FrameTable.frameHeight[this.bodyAnim]);
        setState((byte)3);
      }
      break;
    }
    
    // Only a positive speed sets facing here; nothing in this method sets it back to 0.
    if (this.velocityX > 0) { this.facing = 1;
    }
  }
  
  /**
   * Type 1 drawing. The setUpperAnim group is drawn 18 pixels above y and the setLowerAnim group
   * 18 pixels below. Pose 27 above and pose 28 below are drawn with facing value 2 instead of
   * their own facing.
   */
  private void drawParts(Canvas g, int rx, int ry) {
    if (this.state == 6) {
      return;
    }
    // In death state 3 the body and parts stop drawing once the death animation reaches frame 2.
    if ((this.state != 3) || (this.weaponFrame < 2)) {
      switch (this.state) {
      case 0: 
      case 1: 
      case 36: 
        FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
        break;
      case 3: 
        if (this.weaponFrame < 6) {
          FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
        }
        break;
      }
      switch (this.upperState) {
      case 27: 
        FrameTable.drawAtFrame(g, this.lowerAnim, rx, ry - 18, this.lowerFrame, this.lowerTick, 2);
        break;
      default: 
        FrameTable.drawAtFrame(g, this.lowerAnim, rx, ry - 18, this.lowerFrame, this.lowerTick, this.lowerFacing);
      }
      
      switch (this.lowerState) {
      case 28: 
        FrameTable.drawAtFrame(g, this.upperAnim, rx, ry + 18, this.upperFrame, this.upperTick, 2);
        break;
      default: 
        FrameTable.drawAtFrame(g, this.upperAnim, rx, ry + 18, this.upperFrame, this.upperTick, this.upperFacing);
      }
      
    }
    
    if (this.state == 3) {
      // The death animation is centred on the body frame's width and anchored at its bottom edge,
      // using the body's origin and size.
      FrameTable.drawAtFrame(g, this.weaponAnim, rx - FrameTable.originX[this.bodyAnim] + (FrameTable.frameWidth[this.bodyAnim] >> 1), ry - FrameTable.originY[this.bodyAnim] + FrameTable.frameHeight[this.bodyAnim], this.weaponFrame, this.weaponTick, this.weaponFacing);
    }
  }
  
  /**
   * Type 1 animation step. States 0 and 1 return to 0 when the body animation ends; state 3 moves
   * to 6 when the death animation ends.
   */
  private void updateAnimation()
  {
    switch (this.state)
    {
    case 0: 
    case 1: 
      advanceAnimation((byte)0);
      return;
    case 3: 
      advanceWeaponAnim((byte)6);
    }
  }
  
  /**
   * Type 1 decisions. A vertical chase toward the player's y, a burst timer and two aim timers all
   * run here, and each may clear needsUpdate so that the next attackPlayer call fires.
   */
  private void thinkAboutPlayer(Player player)
  {
    if ((this.state == 6) || (this.state == 3)) {
      return;
    }
    // With no chase under way, delayTimer counts down. At zero, the player's current y becomes the
    // target and speed 8 heads there; if the enemy is already level, it waits one more tick at
    // drift speed 3.
    if (this.targetY == -999)
    {
      if (this.delayTimer <= 0)
      {
        this.targetY = player.posY;
        if (this.y < this.targetY) {
          this.velocityY = 8;
        } else if (this.y > this.targetY) {
          this.velocityY = -8;
        } else {
          this.delayTimer = 1;
          this.velocityY = ((byte)(this.velocityY < 0 ? -3 : 3));
        }
      }
      else
      {
        this.delayTimer -= 1;
      }
    }
    else if (((this.velocityY < 0) && (this.y <= player.posY)) || ((this.velocityY > 0) && (this.y > player.posY))) {
      // The chase ends when y reaches or passes the player's y in the direction of travel. A
      // single shot is then requested, and the next chase waits 10 times max(5, 20 - level) ticks.
      this.targetY = -999;
      this.needsUpdate = false;
      this.spawnSinglePending = true;
      this.delayTimer = (10 * Math.max(5, 20 - GameScreen2.level));
      this.velocityY = ((byte)(this.velocityY < 0 ? -3 : 3));
    }
    
    // The burst period is 10 times max(5, 15 - level): 140 ticks at level 1 and 50 from level 10.
    // On a burst tick the aim timers do not advance.
    if (this.cooldownTimer <= 0)
    {
      this.needsUpdate = false;
      this.spawnBurstPending = true;
      this.cooldownTimer = (10 * Math.max(5, 20 - GameScreen2.level - 5));
    }
    else
    {
      if (this.attackTimer <= 0)
      {
        // Upper aim moves one step at a time between neighbouring poses. rectsApart compares the
        // player's frame rectangle with a 20-pixel column above the enemy (y 0 to y) or below it
        // (y to 240). When it returns false, pose 9 switches to 21 or pose 22 switches to 27; when
        // it returns true, 21 and 27 switch back.
        switch (this.upperState)
        {
        case 9: 
          if (FrameTable.rectsApart(this.x - 10, 0, 20, this.y, player.posX - FrameTable.originX[player.frame], player.posY - FrameTable.originY[player.frame], FrameTable.frameWidth[player.frame], FrameTable.frameHeight[player.frame])) {
            if (player.posY > this.y - 10) {
              setState((byte)20);
            }
          } else {
            setState((byte)21);
          }
          break;
        case 20: 
          if (player.posY < this.y - 10) {
            setState((byte)9); } else { if (player.posY > this.y + 10)
              setState((byte)22);
          }
          break;
        case 21: 
          if (FrameTable.rectsApart(this.x - 10, 0, 20, this.y, player.posX - FrameTable.originX[player.frame], player.posY - FrameTable.originY[player.frame], FrameTable.frameWidth[player.frame], FrameTable.frameHeight[player.frame])) {
            setState((byte)9);
          }
          break;
        case 22: 
          if (FrameTable.rectsApart(this.x - 10, this.y, 20, 240 - this.y, player.posX - FrameTable.originX[player.frame], player.posY - FrameTable.originY[player.frame], FrameTable.frameWidth[player.frame], FrameTable.frameHeight[player.frame])) {
            if (player.posY < this.y + 10) {
              setState((byte)20);
            }
          } else {
            setState((byte)27);
          }
          break;
        case 27: 
          if (FrameTable.rectsApart(this.x - 10, this.y, 20, 240 - this.y, player.posX - FrameTable.originX[player.frame], player.posY - FrameTable.originY[player.frame], FrameTable.frameWidth[player.frame], FrameTable.frameHeight[player.frame])) {
            setState((byte)22);
          }
          break;
        }
        // Aim interval: 5 plus max(0, 11 - level) plus randomInt(max(5, 20 - level)). That is 15
        // plus randomInt(19) at level 1, and 5 plus randomInt(5) from level 15.
        this.attackTimer = ((short)(byte)(5 + Math.max(0, 11 - GameScreen2.level) + GameScreen.randomInt(Math.max(5, 20 - GameScreen2.level))));
      }
      else
      {
        this.attackTimer = ((short)(this.attackTimer - 1));
      }
      
      if (this.moveTimer <= 0) {
        // Lower aim follows the same pattern with poses 23, 24, 25, 26 and 28: 24 is tied to the
        // column above and 28 to the column below.
        switch (this.lowerState) {
        case 23: 
          if (player.posY < this.y - 10) {
            setState((byte)26); } else { if (player.posY > this.y + 10)
              setState((byte)25);
          }
          break;
        case 24: 
          if (FrameTable.rectsApart(this.x - 10, 0, 20, this.y, player.posX - FrameTable.originX[player.frame], player.posY - FrameTable.originY[player.frame], FrameTable.frameWidth[player.frame], FrameTable.frameHeight[player.frame])) {
            setState((byte)26);
          }
          break;
        case 25: 
          if (FrameTable.rectsApart(this.x - 10, this.y, 20, 240 - this.y, player.posX - FrameTable.originX[player.frame], player.posY - FrameTable.originY[player.frame], FrameTable.frameWidth[player.frame], FrameTable.frameHeight[player.frame])) {
            if (player.posY < this.y + 10) {
              setState((byte)23);
            }
          } else {
            setState((byte)28);
          }
          break;
        case 26: 
          if (FrameTable.rectsApart(this.x - 10, 0, 20, this.y, player.posX - FrameTable.originX[player.frame], player.posY - FrameTable.originY[player.frame], FrameTable.frameWidth[player.frame], FrameTable.frameHeight[player.frame])) {
            if (player.posY > this.y - 10) {
              setState((byte)23);
            }
          } else {
            setState((byte)24);
          }
          break;
        case 28: 
          if (FrameTable.rectsApart(this.x - 10, this.y, 20, 240 - this.y, player.posX - FrameTable.originX[player.frame], player.posY - FrameTable.originY[player.frame], FrameTable.frameWidth[player.frame], FrameTable.frameHeight[player.frame])) {
            setState((byte)25);
          }
          break;
        }
        this.moveTimer = ((byte)(5 + Math.max(0, 11 - GameScreen2.level) + GameScreen.randomInt(Math.max(5, 20 - GameScreen2.level))));
      }
      else
      {
        this.moveTimer = ((byte)(this.moveTimer - 1));
      }
    }
    this.cooldownTimer -= 1;
  }
  
  /**
   * Builds type 1 shots. The array is sized first: one slot for a pending single shot, plus three
   * times one plus randomInt(2) for a burst. The slots are then filled in the same order, with
   * count as the next free index.
   */
  private Enemy[] createAttackBullets(Player player)
  {
    int count = 0;
    if (this.spawnSinglePending) {
      count++;
    }
    if (this.spawnBurstPending) {
      count += (1 + GameScreen.randomInt(2)) * 3;
    }
    Enemy[] result = new Enemy[count];
    count = 0;
    if (this.spawnSinglePending)
    {
      // The single shot starts 38 pixels ahead of the body with speed 1 or -1, and the enemy
      // enters state 1, whose animation returns it to state 0.
      result[0] = new Enemy((byte)14, this, null);
      if (this.facing == 1) {
        result[0].place(this.x + 38, this.y - 1, 1);
      } else {
        result[0].place(this.x - 38, this.y - 1, -1);
      }
      result[0].setState((byte)3);
      setState((byte)1);
      count++;
      this.spawnSinglePending = false;
    }
    if (this.spawnBurstPending)
    {
      // With six burst slots, part1 is set and both trios are sent. With three, part2 picks the
      // upper trio when it is 1 and the lower trio when it is 0.
      int part1 = (result.length - count) / 3 == 2 ? 1 : 0;
      int part2 = GameScreen.randomInt(2) == 0 ? 1 : 0;
      int dx = this.facing == 1 ? 8 : -8;
      if ((part1 != 0) || (part2 != 0))
      {
        // Each trio follows upperState. Poses 9 and 22 step 16 pixels sideways and 16 up or down
        // per shot: for pose 9, facing 1, x 100 and y 100, the shots start at (108, 74), (124, 58)
        // and (140, 42) with speed 10. Poses 21 and 27 stack their shots vertically with no
        // horizontal speed.
        for (int j = 0; j < 3; j++)
        {
          result[(count + j)] = new Enemy((byte)15, this, null);
          switch (this.upperState)
          {
          case 9: 
            result[(count + j)].place(this.x + dx + j * (this.lowerFacing == 1 ? 16 : -16), this.y - 18 - 8 - j * 16, this.lowerFacing == 1 ? 10 : -10);
            result[(count + j)].setState((byte)4);
            break;
          case 22: 
            result[(count + j)].place(this.x + dx + j * (this.lowerFacing == 1 ? 16 : -16), this.y - 18 + 8 + j * 16, this.lowerFacing == 1 ? 10 : -10);
            result[(count + j)].setState((byte)5);
            break;
          case 20: 
            result[(count + j)].place(this.x + dx + j * (this.lowerFacing == 1 ? 16 : -16), this.y - 18, this.lowerFacing == 1 ? 10 : -10);
            result[(count + j)].setState((byte)6);
            break;
          case 21: 
            result[(count + j)].place(this.x, this.y - 18 - 9 - j * 16, 0);
            result[(count + j)].setState((byte)1);
            break;
          case 27: 
            result[(count + j)].place(this.x, this.y - 18 + 9 + j * 16, 0);
            result[(count + j)].setState((byte)7);
          }
        }
        count += 3;
      }
      if ((part1 != 0) || (part2 == 0))
      {
        // The lower trio starts around y + 18, where drawParts draws the setLowerAnim group, and
        // follows lowerState in the same way.
        for (int j = 0; j < 3; j++)
        {
          result[(count + j)] = new Enemy((byte)15, this, null);
          switch (this.lowerState)
          {
          case 23: 
            result[(count + j)].place(this.x + dx + j * (this.lowerFacing == 1 ? 16 : -16), this.y + 18, this.lowerFacing == 1 ? 10 : -10);
            result[(count + j)].setState((byte)6);
            break;
          case 25: 
            result[(count + j)].place(this.x + dx + j * (this.lowerFacing == 1 ? 16 : -16), this.y + 18 + 8 + j * 16, this.lowerFacing == 1 ? 10 : -10);
            result[(count + j)].setState((byte)5);
            break;
          case 26: 
            result[(count + j)].place(this.x + dx + j * (this.lowerFacing == 1 ? 16 : -16), this.y + 18 - 8 - j * 16, this.lowerFacing == 1 ? 10 : -10);
            result[(count + j)].setState((byte)4);
            break;
          case 24: 
            result[(count + j)].place(this.x, this.y + 18 - 9 + j * 16, 0);
            result[(count + j)].setState((byte)1);
            break;
          case 28: 
            result[(count + j)].place(this.x, this.y + 18 + 9 + j * 16, 0);
            result[(count + j)].setState((byte)7);
          }
        }
      }
      this.spawnBurstPending = false;
    }
    return result;
  }
  
  /**
   * Type 0 movement. It stands still while lowerState is 16; states 0 and 18 move and bounce at 0
   * and 1920; death state 3 glides to a stop.
   */
  private void moveSimple() {
    if (this.lowerState == 16) {
      return;
    }
    switch (this.state) {
    case 0: 
    case 18: 
      this.x += this.velocityX;
      if ((this.x >= 0) && (this.x <= 1920)) break;
      this.velocityX = ((byte)-this.velocityX);
      this.facing ^= 0x1;
      return;
    case 3: 
      this.x += this.velocityX;
      // Speed drops by 2 per tick toward zero without crossing it: 7 goes to 5, 3, 1, then 0.
      if (this.velocityX > 0) {
        this.velocityX = ((byte)Math.max(0, this.velocityX - 2));
      }
      else if (this.velocityX < 0) {
        this.velocityX = ((byte)Math.min(0, this.velocityX + 2));
      }
      break;
    }
    
  }
  
  /**
   * Type 0 drawing: the body first, then the lowerState part, then the upperState part. State 18
   * draws the body mirrored, and states 3 and 19 skip the parts.
   */
  private void drawState(Canvas g, int rx, int ry)
  {
    switch (this.state) {
    case 0: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      break;
    case 3: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      FrameTable.drawAtFrame(g, this.weaponAnim, rx, ry, this.weaponFrame, this.weaponTick, this.facing);
      return;
    case 18: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing ^ 0x1);
      break;
    case 19: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      return;
    }
    
    switch (this.lowerState) {
    case 15: 
      FrameTable.drawAtFrame(g, this.lowerAnim, rx, ry, this.lowerFrame, this.lowerTick, this.lowerFacing);
      break;
    case 16: 
      FrameTable.drawAtFrame(g, this.lowerAnim, rx, ry, this.lowerFrame, this.lowerTick, this.lowerFacing);
      break;
    case 17: 
      FrameTable.drawAtFrame(g, this.lowerAnim, rx, ry, this.lowerFrame, this.lowerTick, this.lowerFacing);
    }
    
    switch (this.upperState) {
    case 8: 
      FrameTable.drawAtFrame(g, this.upperAnim, rx, ry, this.upperFrame, this.upperTick, this.upperFacing);
      return;
    case 9: 
      FrameTable.drawAtFrame(g, this.upperAnim, rx, ry, this.upperFrame, this.upperTick, this.upperFacing);
      return;
    case 10: 
      FrameTable.drawAtFrame(g, this.upperAnim, rx, ry, this.upperFrame, this.upperTick, this.upperFacing);
      return;
    case 11: 
      FrameTable.drawAtFrame(g, this.upperAnim, rx, ry, this.upperFrame, this.upperTick, this.upperFacing);
      return;
    case 12: 
      FrameTable.drawAtFrame(g, this.upperAnim, rx, ry, this.upperFrame, this.upperTick, this.upperFacing);
      return;
    case 13: 
      FrameTable.drawAtFrame(g, this.upperAnim, rx, ry, this.upperFrame, this.upperTick, this.upperFacing);
      return;
    case 14: 
      FrameTable.drawAtFrame(g, this.upperAnim, rx, ry, this.upperFrame, this.upperTick, this.upperFacing);
      return;
    case 37: 
      FrameTable.drawAtFrame(g, this.upperAnim, rx, ry, this.upperFrame, this.upperTick, this.upperFacing);
    }
  }
  
  /**
   * Type 0 animation step. When a part's animation finishes, setState hands control to the next
   * pose.
   */
  private void updateAnimStates() {
    switch (this.state) {
    case 0: 
      // While the lower part holds pose 16, the body animation pauses as well as the movement.
      if (this.lowerState != 16) {
        advanceAnimation(this.state);
      }
      break;
    case 3: 
      advanceWeaponAnim((byte)19);
      return;
    case 18: 
      advanceAnimation((byte)0);
    }
    
    switch (this.lowerState) {
    // Pose 15 plays once, then changes to pose 17 and flips lowerFacing, turning that part around.
    case 15: 
      advanceLowerAnim((byte)17);
      if (this.lowerDone) {
        this.lowerFacing ^= 0x1;
      }
      break;
    case 16: 
      // After the pose-16 animation ends, delayTimer (17 from changeMode) counts down. Because of
      // the post-decrement, pose 17 comes on the 18th check.
      advanceLowerAnim((byte)-1);
      if ((this.lowerDone) && 
        (this.delayTimer-- <= 0)) {
        setState((byte)17);
      }
      
      break;
    }
    
    switch (this.upperState) {
    case 8: 
      break;
    case 9: 
      break;
    case 10: 
      break;
    case 11: 
      // Firing poses 11, 12 and 13 play once, then return to aim poses 8, 9 and 10. Turn pose 14
      // returns to 8 and flips upperFacing.
      advanceUpperAnim((byte)8);
      break;
    case 12: 
      advanceUpperAnim((byte)9);
      break;
    case 13: 
      advanceUpperAnim((byte)10);
      break;
    case 14: 
      advanceUpperAnim((byte)8);
      if (this.upperDone) {
        this.upperFacing ^= 0x1;
      }
      break;
    }
    
  }
  
  /**
   * Type 0 state changer. It handles main states 0, 3, 6, 18 and 19; upper poses 8 to 14 and 37,
   * which load the setLowerAnim group; and lower poses 15, 16 and 17, which load the setUpperAnim
   * group.
   */
  private void changeMode(byte state)
  {
    switch (state) {
    case 0: 
      this.state = state;
      setAnimation((byte)41, (byte)0, false);
      this.targetX = -999;
      return;
    case 3: 
      this.state = state;
      setAnimation((byte)42, (byte)0, true);
      Player.addScore(2000 + 500 * GameScreen2.level);
      startRecover();
      return;
    case 6: 
      this.state = state;
      return;
    case 37: 
      setLowerAnim((byte)102, (byte)0, true);
      this.upperState = state;
      return;
    case 8: 
      // Upper pose 37 locks the upper part. Every later upper pose request is ignored, and
      // createSpawnBullets no longer fires the upper trio.
      if (this.upperState == 37) {
        return;
      }
      this.upperState = state;
      setLowerAnim((byte)48, (byte)0, true);
      return;
    case 9: 
      if (this.upperState == 37) {
        return;
      }
      this.upperState = state;
      setLowerAnim((byte)49, (byte)0, true);
      return;
    case 10: 
      if (this.upperState == 37) {
        return;
      }
      this.upperState = state;
      setLowerAnim((byte)49, (byte)0, true);
      return;
    case 11: 
      if (this.upperState == 37) {
        return;
      }
      this.upperState = state;
      setLowerAnim((byte)50, (byte)0, false);
      return;
    case 12: 
      if (this.upperState == 37) {
        return;
      }
      this.upperState = state;
      setLowerAnim((byte)51, (byte)0, false);
      return;
    case 13: 
      if (this.upperState == 37) {
        return;
      }
      this.upperState = state;
      setLowerAnim((byte)51, (byte)0, false);
      return;
    case 14: 
      if (this.upperState == 37) {
        return;
      }
      // The turn animation starts at frame 1 when coming from pose 9 or 10, and at frame 0 from
      // pose 8; from any other pose the current animation is left as it is.
      if ((this.upperState == 9) || (this.upperState == 10))
        setLowerAnim((byte)47, (byte)1, false);
      else if (this.upperState == 8) {
        setLowerAnim((byte)47, (byte)0, false);
      }
      this.upperState = state;
      return;
    case 15: 
      this.lowerState = state;
      setUpperAnim((byte)45, (byte)0, false);
      return;
    // Pose 16 also loads the 17-tick hold that updateAnimStates reads.
    case 16: 
      this.lowerState = state;
      setUpperAnim((byte)46, (byte)0, false);
      this.delayTimer = 17;
      return;
    case 17: 
      this.lowerState = state;
      setUpperAnim((byte)45, (byte)0, true);
      return;
    case 18: 
      this.state = state;
      setAnimation((byte)43, (byte)0, false);
      return;
    case 19: 
      this.state = state;
    }
  }
  
  /**
   * Type 0 decisions. Speed is chosen by distance, the lower and upper parts turn or aim toward
   * the player, and waitTimer sets the fire interval.
   */
  private void turnTowards(Player player)
  {
    int dx = player.posX - this.x;
    // Speed tiers: beyond 400 pixels 12, beyond 300 6, beyond 150 3; within 150 the previous speed
    // and facing are kept. A player 350 pixels to the right gives speed 6 and facing 1.
    if (dx > 400) {
      this.velocityX = 12;
      this.facing = 1;
    } else if (dx < -400) {
      this.velocityX = -12;
      this.facing = 0;
    } else if (dx > 300) {
      this.velocityX = 6;
      this.facing = 1;
    } else if (dx < -300) {
      this.velocityX = -6;
      this.facing = 0;
    } else if (dx > 150) {
      this.velocityX = 3;
      this.facing = 1;
    } else if (dx < -150) {
      this.velocityX = -3;
      this.facing = 0;
    }
    
    // Resting lower pose 17 turns through pose 15 once the player is more than 39 pixels behind
    // the side it faces.
    if (this.lowerState == 17) {
      if (this.lowerFacing == 0) {
        if (this.x + 39 < player.posX) {
          setState((byte)15);
        }
      } else if (this.x - 39 > player.posX) {
        setState((byte)15);
      }
      
    }
    // Upper aim applies once the player is more than 13 pixels to one side. If the part faces
    // away, it turns. Otherwise h, the horizontal gap beyond those 13 pixels, is compared with v,
    // the vertical gap: h over 2v gives 10, 2h over v gives 9, and anything else gives 8. So h
    // 100, v 30 gives 10; h 40, v 50 gives 9; h 20, v 50 gives 8.
    if (this.upperState != 14) {
      if (this.x + 13 < player.posX) {
        if (this.upperFacing == 0) {
          setState((byte)14);
        } else if (player.posX - (this.x + 13) > Math.abs(player.posY - this.y) << 1) {
          setState((byte)10);
        } else if (player.posX - (this.x + 13) << 1 > Math.abs(player.posY - this.y)) {
          setState((byte)9);
        } else {
          setState((byte)8);
        }
      } else if (this.x - 13 > player.posX) {
        if (this.upperFacing == 1) {
          setState((byte)14);
        } else if (this.x - 13 - player.posX > Math.abs(player.posY - this.y) << 1) {
          setState((byte)10);
        } else if (this.x - 13 - player.posX << 1 > Math.abs(player.posY - this.y)) {
          setState((byte)9);
        } else {
          setState((byte)8);
        }
      }
    }
    // The fire interval is 10 times max(5, 20 - level), 190 ticks at level 1. The gate opens on
    // the tick the count passes zero, which is the first tick for a new instance.
    if (this.waitTimer-- <= 0)
    {
      this.needsUpdate = false;
      this.waitTimer = (10 * Math.max(5, 20 - GameScreen2.level));
    }
  }
  
  /**
   * Type 0 volley. Three separate draws choose an upper trio (not in poses 37 or 14), a middle
   * shot, and a lower shot (not in poses 15 or 16). The array holds 3, 1 and 1 slots for them, so
   * a volley has zero to five shots.
   */
  private Enemy[] createSpawnBullets(Player player)
  {
    boolean upper = (this.upperState != 37) && (this.upperState != 14) ? GameScreen.randomInt(2) == 0 : false;
    boolean part1 = GameScreen.randomInt(2) == 0;
    boolean lower = (this.lowerState != 16) && (this.lowerState != 15) ? GameScreen.randomInt(2) == 0 : false;
    int atks = (upper ? 3 : 0) + (part1 ? 1 : 0) + (lower ? 1 : 0);
    Enemy[] result = new Enemy[atks];
    atks = 0;
    // Index i walks through the upper, middle and lower choices in that order, and the loop stops
    // once every reserved slot is filled.
    for (int i = 0; (i < 3) && (atks < result.length); i++) {
      int atk = 0;
      if (i == 0) {
        if (upper) {
          atk = 11;
        }
      } else if (i == 1) {
        if (part1) { atk = 12;
        }
      } else if (lower) {
        atk = 13;
      }
      switch (atk) {
      case 11: 
        // Each aim pose has its own trio layout and switches to its matching firing pose. For pose
        // 8 facing left at x 100, y 100, the shots start at (82, 57), (74, 41) and (66, 25) with
        // speed -8.
        switch (this.upperState) {
        case 8: 
        case 11: 
          for (int j = 0; j < 3; j++) {
            result[(atks + j)] = new Enemy((byte)11, this, null);
            if (this.upperFacing == 0) {
              result[(atks + j)].place(this.x - 18 - j * 8, this.y - 43 - j * 16, -8);
            } else {
              result[(atks + j)].place(this.x + 18 + j * 8, this.y - 43 - j * 16, 8);
            }
            setState((byte)11);
            result[(atks + j)].setState((byte)8);
          }
          atks += 3;
          break;
        case 9: 
        case 12: 
          for (int j = 0; j < 3; j++) {
            result[(atks + j)] = new Enemy((byte)11, this, null);
            if (this.upperFacing == 0) {
              result[(atks + j)].place(this.x - 18 - j * 16, this.y - 40 - j * 16, -8);
            }
            else
            {
              result[(atks + j)].place(this.x + 18 + j * 16, this.y - 40 - j * 16, 8);
            }
            setState((byte)12);
            result[(atks + j)].setState((byte)4);
          }
          atks += 3;
          break;
        case 10: 
        case 13: 
          for (int j = 0; j < 3; j++) {
            result[(atks + j)] = new Enemy((byte)11, this, null);
            if (this.upperFacing == 0) {
              result[(atks + j)].place(this.x - 18 - j * 16, this.y - 40 - j * 8, -8);
            }
            else
            {
              result[(atks + j)].place(this.x + 18 + j * 16, this.y - 40 - j * 8, 8);
            }
            setState((byte)13);
            result[(atks + j)].setState((byte)9);
          }
          atks += 3;
        }
        break;
      // The middle shot follows the body's direction of travel and switches the body to state 18,
      // whose animation returns it to state 0.
      case 12: 
        result[atks] = new Enemy((byte)12, this, null);
        if (this.velocityX > 0) {
          result[atks].place(this.x + 16, this.y - 24, 8);
        } else if (this.velocityX < 0) {
          result[atks].place(this.x - 16, this.y - 24, -8);
        }
        result[atks].setState((byte)6);
        setState((byte)18);
        atks++;
        break;
      case 13: 
        // The lower shot starts 39 pixels out on the lower part's side and puts that part into
        // hold pose 16, which also stops movement.
        result[atks] = new Enemy((byte)13, this, null);
        if (this.lowerFacing == 1) {
          result[atks].place(this.x + 39, this.y - 19, 1);
        } else {
          result[atks].place(this.x - 39, this.y - 19, -1);
        }
        result[atks].setState((byte)3);
        setState((byte)16);
        atks++;
      }
      
    }
    
    return result;
  }
  
  /**
   * Type 3 movement. State 0 moves on both axes, turns at 0 and 1920, and stops vertical motion at
   * y 71 or 220. Dash state 4 is clamped to 0 through 1920. Falling state 36 gains 3 speed per
   * tick until y passes 240.
   */
  private void updateMovement() {
    switch (this.state) {
    case 0: 
      this.x += this.velocityX;
      // Leaving the range starts turn state 7 and skips the vertical step for this tick.
      if (this.x < 0) {
        setState((byte)7);
      } else if (this.x > 1920) {
        setState((byte)7);
      }
      if (this.state == 7) {
        return;
      }
      this.y += this.velocityY;
      // Reaching a vertical limit resets lowerState to 23 and re-enters state 0, which reloads
      // body animation 19.
      if (this.y <= 71) {
        this.y = 71;
        this.velocityY = 0;
        this.lowerState = 23;
        setState((byte)0);
        return;
      }
      if (this.y >= 220) {
        this.y = 220;
        this.velocityY = 0;
        this.lowerState = 23;
        setState((byte)0);
        return;
      }
      break;
    case 4: 
      this.x += this.velocityX;
      if (this.x < 0) {
        this.x = 0;
        return;
      }
      if (this.x > 1920) {
        this.x = 1920;
        return;
      }
      break;
    case 36: 
      this.y += this.velocityY;
      // Landing clamps y to 240 and calls setState(3) while still in state 36, which starts the
      // second death stage with animation 25.
      if (this.y > 240) {
        this.y = 240;
        setState((byte)3);
        return;
      }
      this.velocityY = ((byte)(this.velocityY + 3));
    }
    
  }
  
  /**
   * Type 3 drawing. The frame rectangle is computed with the origin mirrored when facing is 1. If
   * FrameTable.isOffView reports the rectangle out of view, a blinking DANGER label may be drawn
   * at the screen edge instead of the body.
   */
  private void drawDanger(Canvas g, int rx, int ry, BitmapFont f) {
    int left;
    if (this.facing == 1) {
      left = rx - (FrameTable.frameWidth[this.bodyAnim] - FrameTable.originX[this.bodyAnim]);
    } else {
      left = rx - FrameTable.originX[this.bodyAnim];
    }
    int top = ry - FrameTable.originY[this.bodyAnim];
    if (FrameTable.isOffView(left, top, FrameTable.frameWidth[this.bodyAnim], FrameTable.frameHeight[this.bodyAnim])) {
      // A frame whose left edge is within 100 pixels to the left of 0 gets its label at x 0. One
      // whose left edge lies between 240 and 340 gets its label drawn at 240 with alignment 2.
      // Beyond those ranges nothing is drawn.
      if ((left > -100) && (left < 0)) {
        if (this.dangerBlink == -1) {
          this.dangerBlink = 0;
        }
        // The label shows when bit 1 of the phase is clear, and the phase counts 0 to 3, so the
        // label is on for two frames and off for two.
        if ((this.dangerBlink & 0x2) == 0) {
          f.drawText(g, 0, top, "DANGER");
        }
        this.dangerBlink = ((byte)(this.dangerBlink + 1 & 0x3));
        return;
      }
      if ((left > 240) && (left < 340)) {
        if (this.dangerBlink == -1) {
          this.dangerBlink = 0;
        }
        if ((this.dangerBlink & 0x2) == 0) {
          f.drawTextAligned(g, 240, top, "DANGER", (byte)2);
        }
        this.dangerBlink = ((byte)(this.dangerBlink + 1 & 0x3));
        return;
      }
      this.dangerBlink = -1;return;
    }
    
    // Once the frame is back in view the blink resets, so the next warning starts visible.
    this.dangerBlink = -1;
    switch (this.state) {
    case 0: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      return;
    case 3: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      break;
    case 7: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      break;
    case 4: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      return;
    case 29: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      return;
    case 30: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      return;
    case 31: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      return;
    case 32: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
      return;
    case 36: 
      FrameTable.drawAtFrame(g, this.bodyAnim, rx, ry, this.bodyFrame, this.bodyTick, this.facing);
    }
    
  }
  
  /**
   * Type 3 animation step. Several states detect the end of their animation by checking whether
   * the advance call has already switched the state to 0.
   */
  private void updateSpecial()
  {
    switch (this.state) {
    case 0: 
      advanceAnimation((byte)-1);
      return;
    case 3: 
      // Death stage 3 moves to state 6 when animation 25 ends.
      advanceAnimation((byte)6);
      break;
    case 4: 
      // Dash state 4 ends on the fifth check of waitTimer, after which the enemy cruises at 5 in
      // the same direction.
      if (this.waitTimer-- <= 0) {
        setState((byte)0);
        this.velocityX = ((byte)(this.velocityX < 0 ? -5 : 5));
        return;
      }
      break;
    case 7: 
      // The turn completes by flipping facing; velocityX was already reversed when the turn began.
      advanceAnimation((byte)0);
      if (this.state == 0) {
        this.facing ^= 0x1;
        return;
      }
      break;
    // State 29 plays its animation and then moves to dash state 4.
    case 29: 
      advanceAnimation((byte)4);
      return;
    case 30: 
      // After a fire animation, the phase counter restarts at 10 times max(5, 20 - level) and the
      // speed drops to 5.
      advanceAnimation((byte)0);
      if (this.state == 0) {
        this.attackTimer = ((short)(10 * Math.max(5, 20 - GameScreen2.level)));
        this.velocityX = ((byte)(this.velocityX > 0 ? 5 : -5));
        return;
      }
      break;
    case 31: 
      advanceAnimation((byte)0);
      if (this.state == 0) {
        this.attackTimer = ((short)(10 * Math.max(5, 20 - GameScreen2.level)));
        this.velocityX = ((byte)(this.velocityX > 0 ? 5 : -5));
        return;
      }
      break;
    case 32: 
      advanceAnimation((byte)0);
      if (this.state == 0) {
        this.attackTimer = ((short)(10 * Math.max(5, 20 - GameScreen2.level)));
        this.velocityX = ((byte)(this.velocityX > 0 ? 5 : -5));
      }
      break;
    }
  }
  
  /**
   * Type 3 state changer. Most states load a single body animation. State 7 reverses the speed,
   * but only when the enemy is not already turning, and state 3 runs in two stages.
   */
  private void changeMovement(byte state)
  {
    switch (state) {
    case 0: 
      this.state = state;
      if (this.lowerState == 23) {
        setAnimation((byte)19, (byte)0, false); } else
        setAnimation((byte)18, (byte)0, false);
      return;
    case 4: 
      this.state = state;
      this.waitTimer = 4;
      this.velocityX = ((byte)(this.velocityX < 0 ? -12 : 12));
      return;
    case 36: 
      this.state = state;
      return;
    case 7: 
      if (this.state != 7) {
        this.state = state;
        this.velocityX = ((byte)-this.velocityX);
        setAnimation((byte)21, (byte)0, false);
      }
      return;
    case 3: 
      // The first death call scores 2000 plus 500 per level and starts the fall in state 36; the
      // call made on landing loads animation 25.
      if (this.state != 36) {
        Player.addScore(2000 + 500 * GameScreen2.level);
        setState((byte)36);
      } else {
        this.state = state;
        setAnimation((byte)25, (byte)0, false);
      }
      return;
    case 29: 
      this.state = state;
      setAnimation((byte)20, (byte)0, false);
      return;
    case 30: 
      this.state = state;
      setAnimation((byte)22, (byte)0, false);
      return;
    case 31: 
      this.state = state;
      setAnimation((byte)23, (byte)0, false);
      return;
    case 32: 
      this.state = state;
      setAnimation((byte)24, (byte)0, false);
      return;
    case 6: 
      this.state = state;
    }
  }
  
  /**
   * Type 3 attack logic, driven by the attackTimer phase counter. It is skipped in states 7, 4,
   * 29, 36, 3 and 6, and does nothing at phase 0.
   */
  private void updateCombat(Player player)
  {
    if ((this.state == 7) || (this.state == 4) || (this.state == 29) || (this.state == 36) || (this.state == 3) || (this.state == 6)) return;
    if (this.attackTimer == 0) {
      return;
    }
    // Phase 1: the chosen pattern steers until the player lines up. Then the gate opens and the
    // phase drops to 0 until the fire animation restarts the timer.
    if (this.attackTimer == 1) {
      boolean flag = false;
      switch (this.upperState) {
      case 33: 
        // At the top limit the enemy stops climbing only once, which is marked by moveTimer going
        // from 1 to 2.
        if (this.y <= 71) {
          if (this.moveTimer == 1) {
            this.y = 71;
            this.velocityY = 0;
            this.lowerState = 23;
            setState((byte)0);
            this.moveTimer = 2;
          } else if (this.moveTimer == 2) {}
        }
        else
        {
          // Upward travel (negative speed) stops once y is less than the player's y; a stopped
          // enemy starts upward again at -6 when its y exceeds the player's.
          if ((this.velocityY < 0) && (this.y < player.posY)) {
            this.velocityY = 0;
            this.lowerState = 23;
            setState((byte)0);
          }
          if ((this.velocityY == 0) && (this.y > player.posY)) {
            this.velocityY = -6;
            this.lowerState = 26;
            setState((byte)0);
          }
        }
        // The player is in the firing lane when it lies between two diagonal lines through the gun.
        int px = player.posX;
        int negY = -player.posY;
        // Facing 1 at x 100, y 100, the lane holds players whose posX minus posY lies strictly
        // between 27 and 47, so a player at (150, 110), with 40, is in it. Otherwise, a player
        // more than 100 pixels behind makes the enemy turn.
        if (this.facing == 1) {
          int topX = this.x + 13;
          int topY = -(this.y - 34);
          int bottomX = this.x - 4;
          int bottomY = -(this.y - 31);
          if ((negY + px - (topY + topX) < 0) && (negY + px - (bottomY + bottomX) > 0)) {
            flag = true;
          } else if (this.x > player.posX + 100) {
            setState((byte)7);
          }
        }
        else {
          int topX = this.x - 13;
          int topY = -(this.y - 34);
          int bottomX = this.x + 4;
          int bottomY = -(this.y - 31);
          if ((negY - px - (topY - topX) < 0) && (negY - px - (bottomY - bottomX) > 0)) {
            flag = true;
          } else if (this.x < player.posX - 100) {
            setState((byte)7);
          }
        }
        break;
      case 34: 
        // Pattern 34 aims at height y - 33. A player within 20 of that height stops vertical
        // motion. Then, if the player is beyond 84 pixels, the enemy turns when moving away or
        // dashes at 12 through state 29 when moving toward; within 84 it fires. Outside the band
        // it moves at -6 or 6 toward the player.
        if ((player.posY > this.y - 33 - 20) && (player.posY < this.y - 33 + 20)) {
          if (this.velocityY != 0) {
            this.velocityY = 0;
            this.lowerState = 23;
            setState((byte)0);
          }
          if (Math.abs(player.posX - this.x) > 84) {
            if (((this.velocityX > 0) && (player.posX < this.x)) || ((this.velocityX < 0) && (player.posX > this.x))) {
              setState((byte)7);
            } else {
              this.velocityX = ((byte)(this.velocityX > 0 ? 12 : -12));
              this.lowerState = 23;
              setState((byte)29);
            }
          } else {
            flag = true;
          }
        } else if ((player.posY < this.y - 33 - 20) && (this.velocityY >= 0)) {
          this.velocityY = -6;
          this.lowerState = 26;
          setState((byte)0);
        } else if ((player.posY > this.y - 33 + 20) && (this.velocityY <= 0)) {
          this.velocityY = 6;
          this.lowerState = 26;
          setState((byte)0);
        }
        break;
      case 35: 
        // Pattern 35 follows the same rules at height y - 19.
        if ((player.posY > this.y - 19 - 20) && (player.posY < this.y - 19 + 20)) {
          if (this.velocityY != 0) {
            this.velocityY = 0;
            this.lowerState = 23;
            setState((byte)0);
          }
          if (Math.abs(player.posX - this.x) > 84) {
            if (((this.velocityX > 0) && (player.posX < this.x)) || ((this.velocityX < 0) && (player.posX > this.x))) {
              setState((byte)7);
            } else {
              this.velocityX = ((byte)(this.velocityX > 0 ? 12 : -12));
              this.lowerState = 23;
              setState((byte)29);
            }
          } else {
            flag = true;
          }
        } else if ((player.posY < this.y - 19 - 20) && (this.velocityY >= 0)) {
          this.velocityY = -6;
          this.lowerState = 26;
          setState((byte)0);
        } else if ((player.posY > this.y - 19 + 20) && (this.velocityY <= 0)) {
          this.velocityY = 6;
          this.lowerState = 26;
          setState((byte)0);
        }
        break;
      }
      if (flag) {
        this.needsUpdate = false;
        this.attackTimer = 0;
        return;
      }
    }
    else if (this.attackTimer == 2) {
      // Phase 2 picks a new pattern, drawing again until it differs from the current one. It sets
      // cruise speed 8, starts vertical travel toward the pattern's height, and turns if the
      // player is behind.
      byte st;
      for (st = (byte)(33 + GameScreen.randomInt(3)); this.upperState == st; st = (byte)(33 + GameScreen.randomInt(3))) {}
      this.upperState = st;
      this.velocityX = ((byte)(this.velocityX > 0 ? 8 : -8));
      switch (this.upperState) {
      case 33: 
        if (this.y > player.posY) {
          this.velocityY = -6;
          this.lowerState = 26;
          setState((byte)0);
        }
        break;
      case 34: 
        if (player.posY < this.y - 33 - 20) {
          this.velocityY = -6;
          this.lowerState = 26;
          setState((byte)0);
        } else if (player.posY > this.y - 33 + 20) {
          this.velocityY = 6;
          this.lowerState = 26;
          setState((byte)0);
        }
        break;
      case 35: 
        if (player.posY < this.y - 19 - 20) {
          this.velocityY = -6;
          this.lowerState = 26;
          setState((byte)0);
        } else if (player.posY > this.y - 19 + 20) {
          this.velocityY = 6;
          this.lowerState = 26;
          setState((byte)0);
        }
        break;
      }
      if ((this.state == 7) || (this.state == 4) || (this.state == 29)) return;
      if (player.posX < this.x) {
        if (this.velocityX > 0) {
          setState((byte)7);
        }
      }
      else if ((player.posX > this.x) && 
        (this.velocityX < 0)) {
        setState((byte)7);
      }
      
      // Both counters go to 1: phase 1 starts on the next tick, and moveTimer 1 allows pattern
      // 33's one-time stop at the top.
      this.attackTimer = 1;
      this.moveTimer = 1;
      return;
    }
    else
    {
      // Above phase 2 the counter ticks down while the enemy sinks at 5 until y is 151 or more.
      this.attackTimer = ((short)(this.attackTimer - 1));
      if (this.y < 151)
        this.velocityY = 5;
      else
        this.velocityY = 0;
    }
  }
  
  /**
   * Type 3 volley, shaped by the current pattern: two shots for 33 and 34 and four for 35, each
   * starting ahead of the body on the facing side. The enemy then enters fire state 30, 31 or 32;
   * any other pattern gives null.
   */
  private Enemy[] createDropItems(Player player) {
    Enemy[] result = null;
    int i;
    switch (this.upperState) {
    case 33: 
      result = new Enemy[2];
      result[0] = new Enemy((byte)16, this, null);
      result[1] = new Enemy((byte)16, this, null);
      result[0].setState((byte)3);
      result[1].setState((byte)3);
      if (this.facing == 0) {
        result[0].place(this.x - 25, this.y - 33, -1);
        result[1].place(this.x - 10, this.y - 30, -1);
      } else {
        result[0].place(this.x + 25, this.y - 33, 1);
        result[1].place(this.x + 10, this.y - 30, 1);
      }
      setState((byte)30);
      break;
    case 34: 
      result = new Enemy[2];
      result[0] = new Enemy((byte)17, this, null);
      result[1] = new Enemy((byte)17, this, null);
      result[0].setState((byte)3);
      result[1].setState((byte)3);
      if (this.facing == 0) {
        result[0].place(this.x - 25, this.y - 41, -1);
        result[1].place(this.x - 25, this.y - 39, -1);
      } else {
        result[0].place(this.x + 25, this.y - 41, 1);
        result[1].place(this.x + 25, this.y - 39, 1);
      }
      setState((byte)31);
      break;
    case 35: 
      result = new Enemy[4];
      for (i = 0; i < result.length; i++) {
        result[i] = new Enemy((byte)18, this, null);
        result[i].setState((byte)3);
        if (this.facing == 0) {
          if ((i & 0x1) == 0) {
            result[i].place(this.x - 15, this.y - 22, -15);
          } else {
            result[i].place(this.x - 15, this.y - 18, -15);
          }
        }
        else if ((i & 0x1) == 0) {
          result[i].place(this.x + 16, this.y - 22, 15);
        } else {
          result[i].place(this.x + 16, this.y - 18, 15);
        }
        
        // The four projectiles count down 1 to 4 ticks before they start. Even slots are 4 pixels
        // higher than odd slots.
        result[i].frameTimer = ((byte)(i + 1));
      }
      setState((byte)32);
    }
    
    return result;
  }
  
  /**
   * Loads a body animation at the given frame with a zero tick; passing done as true stops
   * advanceAnimation from playing it.
   */
  private void setAnimation(byte anim, byte frame, boolean done)
  {
    this.bodyAnim = anim;
    this.bodyFrame = frame;
    this.bodyDone = done;
    this.bodyTick = 0;
  }
  
  /**
   * Loads the lowerAnim group, which type 0's lower poses and type 1's upper poses use.
   */
  private void setUpperAnim(byte anim, byte frame, boolean done)
  {
    this.lowerAnim = anim;
    this.lowerFrame = frame;
    this.lowerDone = done;
    this.lowerTick = 0;
  }
  
  /**
   * Loads the upperAnim group, which type 0's upper poses and type 1's lower poses use.
   */
  private void setLowerAnim(byte anim, byte frame, boolean done)
  {
    this.upperAnim = anim;
    this.upperFrame = frame;
    this.upperDone = done;
    this.upperTick = 0;
  }
  
  /**
   * Starts death animation 103 at frame 0 and begins the screen shake, which advanceWeaponAnim
   * then keeps raising.
   */
  private void startRecover() {
    this.weaponAnim = 103;
    this.weaponFrame = 0;
    this.weaponDone = false;
    this.weaponTick = 0;
    GameScreen2.shakeFrame = 1;
  }
  
  /**
   * Applies damage and starts the hit effect at offset x, y, but only when no effect is playing,
   * so contacts during an effect cost nothing. The shared energy is floored at 0. At zero, types
   * 0, 2 and 3 enter death state 3, and type 0 below 50 locks its upper part in pose 37. Type 1
   * never changes state here.
   */
  public final void hit(int x, int y, int damage) {
    if (this.overlayDone) {
      this.overlayAnim = 98;
      this.overlayFrame = 0;
      this.overlayDone = false;
      this.overlayTick = 0;
      this.hitX = x;
      this.hitY = y;
      GameScreen2.shakeFrame = 1;
      // With 12 damage from checkCollision at level 1, energy goes 50, 38, 26, 14, 2, 0, so the
      // fifth hit is fatal. At level 6, energy 100 first drops below 50 on the fifth hit.
      energy = (short)Math.max(energy - damage, 0);
      Sound.play();
      if (this.type != 1) {
        if (energy <= 0) {
          setState((byte)3);
          Sound.play();
        }
        if ((this.type == 0) && (this.upperState != 37) && (energy < 50)) {
          setState((byte)37);
          Sound.play();
        }
      }
    }
  }
  
  /**
   * Advances an unfinished body animation by one tick. FrameTable.startAnimation takes the stored
   * frame, tick and done flag, and the results are read back from FrameTable's arrays indexed by
   * the animation id. When the animation ends, nextState is passed to setState.
   */
  private void advanceAnimation(byte nextState) {
    if (!this.bodyDone) {
      FrameTable.startAnimation(this.bodyAnim, this.bodyFrame, this.bodyTick, this.bodyDone, false);
      this.bodyFrame = ((byte)FrameTable.currentFrame[this.bodyAnim]);
      this.bodyTick = ((byte)FrameTable.frameTimer[this.bodyAnim]);
      this.bodyDone = FrameTable.finished[this.bodyAnim];
      if (this.bodyDone) {
        setState(nextState);
      }
    }
  }
  
  /**
   * Same steps as advanceAnimation, applied to the lowerAnim group.
   */
  private void advanceLowerAnim(byte nextState)
  {
    if (!this.lowerDone) {
      FrameTable.startAnimation(this.lowerAnim, this.lowerFrame, this.lowerTick, this.lowerDone, false);
      this.lowerFrame = ((byte)FrameTable.currentFrame[this.lowerAnim]);
      this.lowerTick = ((byte)FrameTable.frameTimer[this.lowerAnim]);
      this.lowerDone = FrameTable.finished[this.lowerAnim];
      if (this.lowerDone) {
        setState(nextState);
      }
    }
  }
  
  /**
   * Same steps as advanceAnimation, applied to the upperAnim group.
   */
  private void advanceUpperAnim(byte nextState)
  {
    if (!this.upperDone) {
      FrameTable.startAnimation(this.upperAnim, this.upperFrame, this.upperTick, this.upperDone, false);
      this.upperFrame = ((byte)FrameTable.currentFrame[this.upperAnim]);
      this.upperTick = ((byte)FrameTable.frameTimer[this.upperAnim]);
      this.upperDone = FrameTable.finished[this.upperAnim];
      if (this.upperDone) {
        setState(nextState);
      }
    }
  }
  
  /**
   * Same steps for the death animation, raising the screen shake each tick and clearing it when
   * the animation ends.
   */
  private void advanceWeaponAnim(byte nextState) {
    if (!this.weaponDone) {
      FrameTable.startAnimation(this.weaponAnim, this.weaponFrame, this.weaponTick, this.weaponDone, false);
      this.weaponFrame = ((byte)FrameTable.currentFrame[this.weaponAnim]);
      this.weaponTick = ((byte)FrameTable.frameTimer[this.weaponAnim]);
      this.weaponDone = FrameTable.finished[this.weaponAnim];
      GameScreen2.shakeFrame += 1;
      if (this.weaponDone) {
        GameScreen2.shakeFrame = 0;
        setState(nextState);
      }
    }
  }
  
  /**
   * Advances the hit effect and raises the screen shake. When the effect ends, hitX and hitY go
   * back to -999 so update and draw stop touching it, and the shake is cleared.
   */
  private void advanceDeath() {
    if (!this.overlayDone) {
      FrameTable.startAnimation(this.overlayAnim, this.overlayFrame, this.overlayTick, this.overlayDone, false);
      this.overlayFrame = ((byte)FrameTable.currentFrame[this.overlayAnim]);
      this.overlayTick = ((byte)FrameTable.frameTimer[this.overlayAnim]);
      this.overlayDone = FrameTable.finished[this.overlayAnim];
      GameScreen2.shakeFrame += 1;
      if (this.overlayDone) {
        this.hitX = -999;
        this.hitY = -999;
        GameScreen2.shakeFrame = 0;
      }
    }
  }
  
  /**
   * Draws type 2's attack part in state 1 using the body's facing; draw never draws this group for
   * type 2.
   */
  public final void drawOverlay(Canvas g, int rx, int ry) {
    if ((this.type == 2) && (this.state == 1)) {
      FrameTable.drawAtFrame(g, this.lowerAnim, rx, ry, this.lowerFrame, this.lowerTick, this.facing);
    }
  }
}
