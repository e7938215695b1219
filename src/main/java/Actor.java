/*
 * Holds the position, motion, timing and drawing of one game object, with `kind` choosing both its
 * behaviour and its sprite. Positions live in `fixedX`/`fixedY` with 8 fractional bits, and
 * `x`/`y` are always rederived from them after a move. `update` moves the object along the heading
 * in `frame`, `tick` advances heading changes or animation, and `draw` renders it relative to a
 * camera origin. Objects that should stay near the view are `respawn`ed just off screen, while
 * kind 2 objects and finished one-shot animations drop `active` to 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor
{
	public int x, y, speedStep, kind, frame, animFrame, fixedX, fixedY, accumulator, health, maxHealth, points, frameCount, active;
	public long lastAnimTime, nextInterval, lastStepTime, lastMoveTime;
	public int width, height, shotKind, damage, hasImage;

	public Actor()
	{
		fixedX = fixedY = x = y = accumulator = speedStep = kind = frame = animFrame = points = frameCount = active = width = height = damage = shotKind = hasImage = 0;
		maxHealth = health = 100;
		lastAnimTime = nextInterval = lastMoveTime = lastStepTime = 0;
	}

	/**
	 * Takes a fixed-point origin (`x`, `y`) and pixel extents, and picks a random side per axis.
	 * For example, with aw=100 and cx=30 the new X is either 130 px past the origin or 30 px
	 * before it, so the object reappears beyond the visible area rather than inside it.
	 */
	public void respawn(int x, int y, int aw, int ah)
	{
		int cx = GameCanvas.randomInt(aw);
		int cy = GameCanvas.randomInt(ah);

		int chX = (GameCanvas.randomInt(2) == 1) ? ((cx + aw) << 8) : (-(cx << 8));
		int chY = (GameCanvas.randomInt(2) == 1) ? ((cy + ah) << 8) : (-(cy << 8));

	    fixedX = chX + x;
		fixedY = chY + y;
		this.x = fixedX >> 8;
		this.y = fixedY >> 8;
	}

	public void update(long time, int viewX, int viewY, int viewFixedX, int viewFixedY, boolean respawnWhenFar, int extraSpeed)
	{
		// Throttles movement to one step per 40 ms; passing time -1 bypasses the throttle and
		// forces a step.
		if (time - lastMoveTime < 40)
		{
			if (time != -1)
				return;
		}

		lastMoveTime = time;

		// Only kind 2 objects get the caller's extra speed added.
		if (kind == 2)
			accumulator += speedStep + extraSpeed;
		else
			accumulator += speedStep;


		// Positions are fixed-point with 8 fractional bits
		int stepCount = accumulator >> 8;

		// Example: speedStep 100 gives an accumulator of 300 after three calls, so stepCount is 1
		// and the object moves one DX/DY table entry along heading `frame`.
		fixedX += stepCount * GameCanvas.DX_TABLE[frame];
		fixedY += stepCount * GameCanvas.DY_TABLE[frame];

		// The whole accumulator is reset once a step is taken, so any remainder below 256 is
		// dropped.
		if (stepCount >= 1)
		      accumulator = 0;

		x = fixedX >> 8;
		y = fixedY >> 8;

		if (respawnWhenFar)
		{
			// The allowed area stretches one screen before the view and one world size after it,
			// so only objects well outside it are recycled, with full health.
			if (x < viewX - GameCanvas.SCREEN_WIDTH ||
					x > viewX + GameCanvas.WORLD_WIDTH ||
					y < viewY - GameCanvas.SCREEN_HEIGHT ||
					y > viewY + GameCanvas.WORLD_HEIGHT)
			{
				respawn(viewFixedX, viewFixedY, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
				health = maxHealth;
			}
		}
		else
			if (kind == 2)
				if (x < viewX || x > viewX + GameCanvas.SCREEN_WIDTH || y < viewY || y > viewY + GameCanvas.SCREEN_HEIGHT)
					active = 0;
	}

	public void tick(long timeMillis)
	{
		// Kind 4 picks a new random heading after a random 0 to 1999 ms wait.
		if (kind == 4)
		{
			if (timeMillis - lastAnimTime >= nextInterval)
			{
				lastAnimTime = timeMillis;
				nextInterval = GameCanvas.randomInt(2000);
				frame = GameCanvas.randomInt(GameConfig.headingCount);
			}
		}
		else
		{
			if (kind == 6)
			{
				if (timeMillis - lastAnimTime >= nextInterval)
				{
					lastAnimTime = timeMillis;
					nextInterval = GameCanvas.randomInt(2000);
					frame = GameCanvas.randomInt(GameConfig.headingCount);
				}

				// Kind 6 also cycles its animation every 200 ms, looping back to frame 0.
				if (timeMillis - lastStepTime >= 200)
				{
					lastStepTime = timeMillis;
					animFrame++;

					if (animFrame >= frameCount)
						animFrame = 0;
				}
			}
			else
			{
				// Every other kind plays its animation once at 100 ms per frame and then
				// deactivates itself.
				if (timeMillis - lastAnimTime >= 100)
				{
					lastAnimTime = timeMillis;
					animFrame++;

					if (animFrame >= frameCount)
					{
						animFrame = 0;
						active = 0;
					}
				}
			}
		}
	}

	public void draw(Graphics graphics, int cx, int cy) // Camera/view offset X,Y
	{
	    int drawX = x - cx;
		int drawY = y - cy;

		Image sprite = null;                 // Pointer to the sprite sheet image
		int verticalOffsetType = 0;                     // Vertical clipping mode
		int screenW, screenH;

		hasImage = 0;

		// Sets `width`/`height` from the sprite for the kind; kind 2 has no image and is 1x1.
		switch (kind)
		{
		case 2:
			height = 1;
			width = 1;
			hasImage = 0;
			break;

		case 3:
			sprite = GameCanvas.explosionImage;
			height = GameConfig.explosionHeight;
			width = GameConfig.explosionWidth;
			hasImage = 1;
			break;

		case 4:
			sprite = GameCanvas.enemyImage;
			height = GameConfig.enemyHeight;
			width = GameConfig.enemyWidth;
			hasImage = 1;
			break;

		case 5:
			sprite = GameCanvas.bonusImage;
			height = GameConfig.bonusHeight;
			width = GameConfig.bonusWidth;
			hasImage = 1;
			break;

		case 6:
			sprite = GameCanvas.demonImage;
			height = GameConfig.demonHeight;
			width = GameConfig.demonWidth;
			hasImage = 1;
			break;

		default:
			sprite = GameCanvas.asteroidImage;
			height = GameConfig.asteroidHeight;
			width = GameConfig.asteroidWidth;
			hasImage = 1;
			break;
		}

		if (verticalOffsetType == 0)
		{
			screenW = GameCanvas.SCREEN_WIDTH;
			screenH = GameCanvas.PLAY_HEIGHT;
		}
		else
		{
			screenW = GameCanvas.SCREEN_WIDTH;
			screenH = GameCanvas.SCREEN_HEIGHT;
		}

		// Set up clipping rectangle for a specific actor type
		if (kind != 2 && sprite != null)
		{
			if (drawX < -width || drawX > screenW)      // Horizontal culling (off-screen left/right)
				return;

			if (drawY < -height || drawY > (screenH - 1)) // Vertical culling (off-screen top/bottom)
				return;

			// Sprite sheets stack frames vertically. Clipping to one frame and shifting the image
			// up by animFrame*height shows that frame: animFrame 2 with height 16 draws the sheet
			// 32 px higher.
			int stripVerticalOffset = this.animFrame * height;
			int clipYOffset = 0;

			if (drawY < 0)
			{
				if (verticalOffsetType == 1)
				{
					clipYOffset = Math.abs(drawY);
				}
				else if (verticalOffsetType == 2)
				{
					clipYOffset = drawY;
				}

			}

			graphics.setClip(drawX, drawY + clipYOffset, width, height - clipYOffset);
			graphics.drawImage(sprite, drawX, drawY - stripVerticalOffset, Graphics.LEFT|Graphics.TOP); // Draw sprite region; animation uses vertical strip offset
		}
		else
		{
			// Objects without a sprite are drawn as small coloured rectangles, with `shotKind`
			// choosing the colour and size. Kind 0 is an outline, kind 1 is filled and grows 2 px
			// on each side, and kinds 2 to 5 are filled and grow 1 px on each side.
			graphics.setClip(0, 0, screenW, screenH);

			switch (shotKind)
			{

				case 0:
					graphics.setColor(GameCanvas.COLOR_WHITE);
					graphics.drawRect(drawX - 0, drawY - 0, width, height);
					break;

				case 1:

					graphics.setColor(GameCanvas.COLOR_ORANGE);
					graphics.fillRect(drawX - 2, drawY - 2, width + 4, height + 4);
					break;

				case 2:
					graphics.setColor(GameCanvas.COLOR_LIGHT_YELLOW); // highlight color: solid yellow
			        graphics.fillRect(drawX - 1, drawY - 1, width + 2, height + 2);
					break;

				case 3:
					graphics.setColor(GameCanvas.COLOR_PURPLE);
					graphics.fillRect(drawX - 1, drawY - 1, width + 2, height + 2);

				break;

				case 4:

					graphics.setColor(GameCanvas.COLOR_RED);
					graphics.fillRect(drawX - 1, drawY - 1, width + 2, height + 2);

					break;

				case 5:
					graphics.setColor(GameCanvas.COLOR_GREEN);
					graphics.fillRect(drawX - 1, drawY - 1, width + 2, height + 2);
					break;

				default:
					break;
			}
		}
	}
}
