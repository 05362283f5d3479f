/**
 * Runs a per-tick state machine for an actor of one of three kinds (0, 1, 2); any other kind makes
 * update, draw, setState and collide do nothing past their early checks. Each tick, update first
 * advances animation and timers through the per-kind action method, then moves the actor through
 * the per-kind step method. State changes go through setState, which routes to a per-kind apply
 * method that picks the animation, sets launch speed or timer, and may raise the shared static
 * Player.energy. collide tests the prop's hit boxes against this actor's frame rectangle and feeds
 * the collision type in as the new state. State 4 is terminal: nothing moves or draws it, and
 * collisions ignore it.
 */
public final class Actor2
{
	/**
	 * Sign gives facing; in states 6 and 7 the value is also the horizontal speed per tick (±6 or
	 * ±10 from collide), and landing resets it to ±1.
	 */
	private byte dir;
	public byte kind;
	private byte velocityY;
	public byte state;
	public int minX, maxX;
	/**
	 * Set to y by reset; kinds 0 and 1 sink back to it in state 1, and kind 2 stops vertical
	 * motion on reaching it.
	 */
	public int x, y, homeY;
	/**
	 * Counts up 0 to 5 in state 5, down by 3 in held states 2 and 3, and down by 1 in kind 2's
	 * state 11.
	 */
	public int timer;
	private byte animIndex;
	private byte frame;
	private byte frameTimer;
	private boolean animDone;

	public Actor2(int kind)
	{
		this.dir = 1;
		this.velocityY = 0;
		this.state = 0;
		this.timer = 0;
		this.animIndex = 0;
		this.frame = 0;
		this.frameTimer = 0;
		this.animDone = false;
		this.kind = (byte)kind;
	}

	/**
	 * Leaves state and animation untouched, so callers still need setState to choose the starting
	 * behaviour.
	 */
	public final void reset(int x, int y, int minX, int maxX, int dir, int velocityY)
	{
		this.x = x;
		this.y = y;
		this.minX = minX;
		this.maxX = maxX;
		this.dir = (byte)dir;
		this.velocityY = (byte)velocityY;
		this.homeY = y;
	}

	public final void update(Player player)
	{
		// Animation is advanced before movement so stepping reads the frame and frame timer values
		// loaded this tick.
		updateAction(player);
		stepByKind(player);
	}

	private void stepByKind(Player player)
	{
		switch(kind)
		{
			case 0:
				stepWalk(player);
				break;

			case 1:
				stepRun(player);
				break;

			case 2:
				stepJump(player);
				break;
		}
	}

	private void stepWalk(Player player)
	{
		switch (state)
		{
			case 0:
				// Moves only on ticks where the frame timer is 0, by the step for the current
				// frame; it reverses after reaching a bound, so x can pass the bound by up to one
				// step.
				if(frameTimer == 0)
                {
                    if (dir > 0)
                    {
                        x += FrameTable.walkSteps[frame];
                        if (x >= maxX)
                            dir = -1;
                    }
                    else
                    {
                        x -= FrameTable.walkSteps[frame];
                        if (x <= minX)
                            dir = 1;
                    }
                }
				// Within 80 pixels of the player the actor switches to state 5, which also
				// restarts the timer at 0.
				if(Math.abs(player.posX - x) <= 80)
				{
					setState((byte)5);
					break;
				}
				break;

			case 1:
				// Sinks 3 per tick without passing homeY, e.g. y 90 with homeY 100 gives 93, 96,
				// 99, 100, and the following tick returns to state 0.
				if(y < homeY)
				{
					y = Math.min(homeY, y + 3);
					break;
				}

				setState((byte)0);
				break;

			case 2:
				if(x > player.posX)
				{
					// Moves with the player's speedX plus one pixel toward the player, clamped so
					// it never passes posX; e.g. x 110, posX 100, speedX 0 gives 109.
					x = Math.max(player.posX, player.speedX + x - 1);
				}
				else
				if(x < player.posX)
				{
					x = Math.min(player.posX, player.speedX + x + 1);
				}

				if(x == player.posX)
				{
					setState((byte)3);
				}

				// timer falls by 3 each tick in actionWalk, so this lower bound rises until the
				// second term takes over.
				y = Math.max(player.posY + timer, (player.posY + FrameTable.regionHeight[22]) >> 1);
				break;

			case 3:

				x = player.posX;
				y = Math.max(player.posY + timer, player.posY + (FrameTable.regionHeight[22] >> 1));
				break;

			case 5:
				// Stands still until actionWalk pushes the timer past 4, then moves at twice the
				// frame step in the direction it set, away from the player.
				if(timer > 4)
				{
                    if (frameTimer == 0)
                    {
                        if (dir > 0)
                            x += FrameTable.walkSteps[frame] << 1;
                        else
                            x -= FrameTable.walkSteps[frame] << 1;
                    }
				}

				if(Math.abs(player.posX - x) > 160)
				{
						setState((byte)0);
				}
				break;

			case 6:
			case 7:

				// Airborne arc: starts from velocityY -10 or -20 set in the apply method, gravity
				// adds 2 per tick, and landing below 238 clamps y, restores patrol speed ±1 and
				// returns to state 0.
				x += dir;
				y += velocityY;

				if(y > 238)
				{
					y = 238;
					velocityY = 0;
					dir = (byte)(dir <= 0 ? -1 : 1);
					setState((byte)0);
				}
				else
				{
					velocityY += 2;
				}
				break;
		}
	}

	/**
	 * Mirrors stepWalk using the run step table and region 27; only state 1 checks the landing
	 * before sinking, with the same result.
	 */
	private void stepRun(Player player)
	{
		switch(state)
		{
			case 0:
                if(frameTimer == 0)
                {
                    if (dir > 0)
                    {
                        x += FrameTable.runSteps[frame];
                        if (x >= maxX)
                            dir = -1;
                    }
                    else
                    {
                        x -= FrameTable.runSteps[frame];
                        if (x <= minX)
                            dir = 1;
                    }
                }

                if(Math.abs(player.posX - x) <= 80)
				{
					setState((byte)5);
					break;
				}
				break;

			case 1:
				if(y >= homeY)
				{
					setState((byte)0);
				}
				else
				{
					y = Math.min(homeY, y + 3);
				}

				break;

			case 2:
				if(x > player.posX)
				{
					x = Math.max(player.posX, player.speedX + x - 1);
				}
				else
				if(x < player.posX)
				{
					x = Math.min(player.posX, player.speedX + x + 1);
				}

				if(x == player.posX)
				{
					setState((byte)3);
				}

				y = Math.max(player.posY + timer, (player.posY + FrameTable.regionHeight[27]) >> 1);
				break;

			case 3:

				x = player.posX;
				y = Math.max(player.posY + timer, player.posY + (FrameTable.regionHeight[27] >> 1));
				break;

			case 5:
				if(timer > 4)
				{
                    if (frameTimer == 0)
                    {
                        if (dir > 0)
                            x += FrameTable.runSteps[frame] << 1;
                        else
                            x -= FrameTable.runSteps[frame] << 1;
                    }
				}

				if(Math.abs(player.posX - x) > 160)
				{
						setState((byte)0);
				}
				break;

			case 6:
			case 7:

				x += dir;
				y += velocityY;

				if(y < 238)
				{
					velocityY += 2;
				}
				else
				{
					y = 238;
					velocityY = 0;
					dir = (byte)(dir <= 0 ? -1 : 1);
					setState((byte)0);
				}
				break;
		}
	}

	private void stepJump(Player player)
	{
		switch(state)
		{
			case 1:

				if(dir > 0)
				{
					// Horizontal flight is clamped to the patrol bounds and vertical flight to the
					// range 66 to 169.
					x = Math.min(maxX, x + dir);
				}
				else
				if(dir < 0)
				{
					x = Math.max(x + dir, minX);
				}

				if(velocityY > 0)
				{
					y = Math.min(169, y + velocityY);
				}
				else
				if(velocityY < 0)
				{
					y = Math.max(y + velocityY, 66);
				}

				if(homeY == y)
				{
					velocityY = 0;
				}

				// Fires when x crosses a multiple of 150, e.g. 149 to 150 with dir 1 gives 1
				// versus 0, and then picks a new target 30 pixels up or down at random.
				if(x / 150 != (x - dir) / 150)
				{
					if(GameScreen.randomInt(2) == 0)
					{
						homeY = Math.min(210, y + 30);
						velocityY = 3;
					}
					else
					{
						homeY = Math.max(0, y - 30);
						velocityY = -3;
					}
				}

				// Either bound ends the flight through state 11, which starts the countdown in
				// actionJump.
				if(x == maxX)
				{
					setState((byte)11);
					break;
				}

				if(x == minX)
				{
					setState((byte)11);
					break;
				}
				break;

			case 2:
				if(x > player.posX)
				{
					x = Math.max(player.posX, player.speedX + x - 1);
				}
				else
				if(x < player.posX)
				{
					x = Math.min(player.posX, player.speedX + x + 1);
				}

				if(x == player.posX)
				{
					setState((byte)3);
				}

				y = Math.max(player.posY + timer, (player.posY + FrameTable.regionHeight[14]) >> 1);
				break;

			case 3:

				x = player.posX;
				y = Math.max(player.posY + timer, player.posY + (FrameTable.regionHeight[14] >> 1));
				break;
		}
	}

	private void updateAction(Player player)
	{
		switch(kind)
		{
			case 0:
				actionWalk(player);
				break;

			case 1:
				actionRun(player);
				break;

			case 2:
				actionJump();
				break;
		}
	}

	private void actionWalk(Player player)
	{
		switch(state)
		{
			case 0:
			case 1:
			case 6:
			case 7:
				loadAnim();
				break;

			case 2:
			case 3:
				loadAnim();

				// A held actor is released after its timer drains by 3 per tick; state 4 then adds
				// energy and freezes it.
				timer -= 3;

				if(timer <= 0)
				{
					setState((byte)4);
					break;
				}
				else
				{
					break;
				}

			case 5:
				loadAnim();

				// The timer counts 0 to 4 over five ticks; at 4 it switches to animation 4 and
				// faces away from the player, then bumps the timer to 5 so this runs once and
				// stepWalk starts moving.
				if(timer < 4)
				{
					timer++;
					break;
				}

				if(timer == 4)
				{
					setAnim((byte)4, false);

					if(x < player.posX)
					{
						dir = -1;
					}
					else
					{
						dir = 1;
					}
					timer++;
				}
				break;
		}
	}

	private void actionRun(Player player)
	{
		switch(state)
		{
			case 0:
			case 1:
			case 6:
			case 7:
				loadAnim();
				break;

			case 2:
			case 3:
				loadAnim();

				timer -= 3;

				if(timer <= 0)
				{
					setState((byte)4);
					break;
				}
				else
				{
					break;
				}

			case 5:
				loadAnim();

				if(timer < 4)
				{
					timer++;
					break;
				}

				if(timer == 4)
				{
					setAnim((byte)6, false);

					if(x < player.posX)
					{
						dir = -1;
					}
					else
					{
						dir = 1;
					}
					timer++;
				}
				break;
		}
	}

	/**
	 * Kind 2 never calls loadAnim, so its frame values change only through setAnim.
	 */
	private void actionJump()
	{
		switch(state)
		{
			case 2:
			case 3:

				timer -= 3;

				if(timer <= 0)
				{
					setState((byte)11);
				}
				break;

			case 11:

				// Countdown from the value set in applyJumpState, one per tick, ending in terminal
				// state 4.
				timer--;

				if(timer <= 0)
				{
					timer = 0;
					setState((byte)4);
				}
				break;
		}
	}

	private void loadAnim()
	{
		// Hands this actor's animation position to FrameTable, then copies the advanced values
		// back from that table's slots for animIndex.
		FrameTable.startAnimation(animIndex, frame, frameTimer, animDone, false);
		frame = (byte)FrameTable.currentFrame[animIndex];
		frameTimer = (byte)FrameTable.frameTimer[animIndex];
		animDone = FrameTable.finished[animIndex];
	}

	public final void draw(Canvas canvas, int offsetX, int offsetY)
	{
		// 1 when facing left; it is passed as the draw transform in the ground states.
		int mirror = dir < 0 ? 1 : 0;

		switch(kind)
		{
			case 0:
				drawWalk(canvas, offsetX, offsetY, mirror);
				break;

			case 1:
				drawRun(canvas, offsetX, offsetY, mirror);
				break;

			case 2:
				drawJump(canvas, offsetX, offsetY, mirror);
				break;
		}
	}

	private void drawWalk(Canvas canvas, int offsetX, int offsetY, int dir)
	{
		switch (state)
		{
			case 0:
			case 1:
			case 5:
				FrameTable.drawAtFrame(canvas, animIndex, offsetX, offsetY, frame, frameTimer, dir);
				break;

			case 2:
			case 3:
			case 6:
			case 7:
				// Held and airborne states ignore facing, always use transform 2, and are raised
				// by the animation's originY.
				FrameTable.drawAtFrame(canvas, animIndex, offsetX, offsetY - FrameTable.originY[animIndex], frame, frameTimer, 2);
				break;
		}
	}

	private void drawRun(Canvas canvas, int offsetX, int offsetY, int dir)
	{
		switch (state)
		{
			case 0:
			case 1:
			case 5:
				FrameTable.drawAtFrame(canvas, animIndex, offsetX, offsetY, frame, frameTimer, dir);
				break;

			case 2:
			case 3:
			case 6:
			case 7:
				FrameTable.drawAtFrame(canvas, animIndex, offsetX, offsetY - FrameTable.originY[animIndex], frame, frameTimer, 2);
				break;
		}
	}

	private void drawJump(Canvas canvas, int offsetX, int offsetY, int dir)
	{
		switch (state)
		{
			case 1:
			case 2:
			case 3:
				// Chooses animation 8, 9 or 10 from the sign of velocityY instead of animIndex.
				if(velocityY < 0)
				{
					FrameTable.drawAtFrame(canvas, 8, offsetX, offsetY, frame, frameTimer, dir);
				}
				else
				if(velocityY > 0)
				{
						FrameTable.drawAtFrame(canvas, 10, offsetX, offsetY, frame, frameTimer, dir);
				}
				else
				{
						FrameTable.drawAtFrame(canvas, 9, offsetX, offsetY, frame, frameTimer, dir);
				}
				break;
		}
	}

	/**
	 * A state the kind's apply method doesn't list is ignored and the current state is kept.
	 */
	public final void setState(byte state)
	{
		switch(kind)
		{
			case 0:
				applyWalkState(state);
				break;

			case 1:
				applyRunState(state);
				break;

			case 2:
				applyJumpState(state);
				break;
		}
	}

	private void applyWalkState(byte state)
	{
		switch(state)
		{
			case 0:
				setAnim((byte)4, false);
				this.state = state;
				break;

			case 1:
				setAnim((byte)5, false);
				this.state = state;
				break;

			case 2:
			case 3:
				setAnim((byte)5, false);
				this.state = state;
				break;

			case 4:
				// Each actor reaching state 4 raises the shared player energy by 5, up to 100.
				Player.energy = (byte)Math.min(Player.energy + 5, 100);
				this.state = state;
				break;

			case 5:
				setAnim((byte)5, false);
				timer = 0;
				this.state = state;
				break;

			case 6:
				setAnim((byte)5, false);
				// Launch speeds for the thrown arc; state 7 starts twice as fast upward as state
				// 6.
				velocityY = -10;
				this.state = state;
				break;

			case 7:
				setAnim((byte)5, false);
				velocityY = -20;
				this.state = state;
				break;
		}
	}

	private void applyRunState(byte state)
	{
		switch(state)
		{
			case 0:
				setAnim((byte)6, false);
				this.state = state;
				break;

			case 1:
				setAnim((byte)7, false);
				this.state = state;
				break;

			case 2:
			case 3:
				setAnim((byte)7, false);
				this.state = state;
				break;

			case 4:
				Player.energy = (byte)Math.min(Player.energy + 5, 100);
				this.state = state;
				break;

			case 5:
				setAnim((byte)7, false);
				timer = 0;
				this.state = state;
				break;

			case 6:
				setAnim((byte)7, false);
				velocityY = -10;
				this.state = state;
				break;

			case 7:
				setAnim((byte)7, false);
				velocityY = -20;
				this.state = state;
				break;
		}
	}

	/**
	 * Kind 2 never reacts, and actors in state 4 or 11 are skipped, as are props with no hit
	 * boxes.
	 */
	public final void collide(Actor prop, byte collisionType, Player player)
	{
		if(kind == 2)
		{
			return;
		}

		if(state == 4 || state == 11)
		{
			return;
		}

		short propBoxes[];

		if((propBoxes = FrameTable.getHitBoxes(prop.frame, prop.frameTick, prop.flipped)) == null)
		{
			return;
		}

		// The actor's rectangle comes from the current animation's origin and frame size.
		int selfLeft = this.x - FrameTable.originX[animIndex];
		int selfTop  = this.y - FrameTable.originY[animIndex];

		int selfWidth = FrameTable.frameWidth[animIndex];
		int selfHeight = FrameTable.frameHeight[animIndex];

		int left;
		int right;
		int min_left = 1000;
		int max_right = -1000;
		int centerX;

		for(int i = 0; i < propBoxes.length; i += 4)
		{
			// Reaction fires on the first box that overlaps this actor's frame rectangle, and the
			// loop stops there.
			if(!FrameTable.rectsApart(prop.posX + propBoxes[i + 0], prop.posY + propBoxes[i + 1], propBoxes[i + 2], propBoxes[i + 3], selfLeft, selfTop, selfWidth, selfHeight))
			{
				// Type 7 pushes the actor away from the horizontal centre of all the prop's boxes
				// at speed 6; e.g. boxes spanning 100 to 140 give centre 120, so an actor at 130
				// gets dir 6.
				if(collisionType == 7)
				{
					for(int j = 0; j < propBoxes.length; j += 4)
					{
						left = prop.posX + propBoxes[j + 0];

						if(left < min_left)
						{
							min_left = left;
						}

						right = left + propBoxes[j + 2];

						if(right > max_right)
						{
							max_right = right;
						}
					}

					centerX = (min_left + max_right) >> 1;

					if(centerX > x)
					{
						dir = -6;
					}
					else
					{
						dir = 6;
					}
				}
				else
				if(collisionType == 6)
				{
					// Type 6 sets the throw direction at speed 10 from the player's targetAngle
					// compared with speedX.
					if(player.targetAngle < player.speedX)
					{
						dir = -10;
					}
					else
					{
						dir = 10;
					}
				}

				// The collision type doubles as the new state, so only values the kind's apply
				// method handles take effect.
				setState(collisionType);
				break;
			}
		}
	}

	private void applyJumpState(byte state)
	{
		switch(state)
		{
			case 1:
				setAnim((byte)9, true);
				this.state = state;
				break;

			case 2:
			case 3:
				this.state = state;
				break;

			case 4:
				this.state = state;
				break;

			case 11:
				if((this.state == 3) || (this.state == 2))
				{
					// Releasing from a held state grants a larger bonus of 20 to the energy.
					Player.energy = (byte)Math.min(Player.energy + 20, 100);
				}

				this.state = state;
				// Sets the state 11 countdown, capped at 1200; e.g. level 5 and random value 7
				// give min(2*10+7, 120)*10 = 270 ticks.
				timer = Math.min((GameScreen2.level >> 1) * 10 + GameScreen.randomInt(20), 120) * 10;
				break;
		}
	}

	private void setAnim(byte index, boolean done)
	{
		animIndex = index;
		// Switching animation restarts it from its first frame and clears the frame timer.
		frame = 0;
		frameTimer = 0;
		// Kind 2's flight passes true here; nothing else in this class reads the flag except
		// loadAnim.
		animDone = done;
	}
}
