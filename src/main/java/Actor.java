import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor
{
	public int x, y, speedStep, state, frame, animFrame, fixedX, fixedY, accumulator, health, resetDelay, points, frameCount, active;
	public long lastAnimTime, nextInterval, lastStepTime, lastMoveTime;
	public int width, height, highlightType, damage, hasImage;

	public Actor()
	{
		fixedX = fixedY = x = y = accumulator = speedStep = state = frame = animFrame = points = frameCount = active = width = height = damage = highlightType = hasImage = 0;
		resetDelay = health = 100;
		lastAnimTime = nextInterval = lastMoveTime = lastStepTime = 0;
	}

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

	public void update(long time, int ox, int oy, int ccx, int ccy, boolean singleAsteroidMode, int cleanShipSpeedFactor)
	{
		if (time - lastMoveTime < 40)
		{
			if (time != -1)
				return;
		}

		lastMoveTime = time;

		if (state == 2)
			accumulator += speedStep + cleanShipSpeedFactor;
		else
			accumulator += speedStep;


		// Positions are fixed-point with 8 fractional bits
		int stepCount = accumulator >> 8;

		fixedX += stepCount * GameCanvas.DX_TABLE[frame];
		fixedY += stepCount * GameCanvas.DY_TABLE[frame];

		if (stepCount >= 1)
		      accumulator = 0;

		x = fixedX >> 8;
		y = fixedY >> 8;

		if (singleAsteroidMode)
		{
			if (x < ox - 176 ||
					x > ox + 352 ||
					y < oy - 208 ||
					y > oy + 416)
			{
				respawn(ccx, ccy, 176, 208);
				health = resetDelay;
			}
		}
		else
			if (state == 2)
				if (x < ox || x > ox + 176 || y < oy || y > oy + 208)
					active = 0;
	}

	public void tick(long timeMillis)
	{
		if (state == 4)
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
			if (state == 6)
			{
				if (timeMillis - lastAnimTime >= nextInterval)
				{
					lastAnimTime = timeMillis;
					nextInterval = GameCanvas.randomInt(2000);
					frame = GameCanvas.randomInt(GameConfig.headingCount);
				}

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

		switch (state)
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
			screenW = 176;
			screenH = 188;
		}
		else
		{
			screenW = 176;
			screenH = 208;
		}

		// Set up clipping rectangle for a specific actor type
		if (state != 2 && sprite != null)
		{
			if (drawX < -width || drawX > screenW)      // Horizontal culling (off-screen left/right)
				return;

			if (drawY < -height || drawY > (screenH - 1)) // Vertical culling (off-screen top/bottom)
				return;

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
			graphics.setClip(0, 0, screenW, screenH);

			switch (highlightType)
			{

				case 0:
					graphics.setColor(0xffffff);
					graphics.drawRect(drawX - 0, drawY - 0, width, height);
					break;

				case 1:

					graphics.setColor(0xffaa00);
					graphics.fillRect(drawX - 2, drawY - 2, width + 4, height + 4);
					break;

				case 2:
					graphics.setColor(0xffff00);                                        // highlight color: solid yellow
			        graphics.fillRect(drawX - 1, drawY - 1, width + 2, height + 2);
					break;

				case 3:
					graphics.setColor(0xcc00cc);
					graphics.fillRect(drawX - 1, drawY - 1, width + 2, height + 2);

				break;

				case 4:

					graphics.setColor(0xff0000);
					graphics.fillRect(drawX - 1, drawY - 1, width + 2, height + 2);

					break;

				case 5:
					graphics.setColor(0x00ff00);
					graphics.fillRect(drawX - 1, drawY - 1, width + 2, height + 2);
					break;

				default:
					break;
			}
		}
	}
}
