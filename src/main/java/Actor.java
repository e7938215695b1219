import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor
{
	public int screenX, screenY, speedStep, state, angleIndex, animFrame, worldX, worldY, accumulator, delay, resetDelay, animLength, frameCount, hitCounter;
	public long lastAnimTime, nextInterval, lastStepTime, lastMoveTime;
	public int width, height, highlightType, flag, hasImage;

	public Actor()
	{
		worldX = worldY = screenX = screenY = accumulator = speedStep = state = angleIndex = animFrame = animLength = frameCount = hitCounter = width = height = flag = highlightType = hasImage = 0;
		resetDelay = delay = 100;
		lastAnimTime = nextInterval = lastMoveTime = lastStepTime = 0;
	}

	public void setPosition(int x, int y, int aw, int ah)
	{
		int cx = GameCanvas.randomInt(aw);
		int cy = GameCanvas.randomInt(ah);

		int chX = (GameCanvas.randomInt(2) == 1) ? ((cx + aw) << 8) : (-(cx << 8));
		int chY = (GameCanvas.randomInt(2) == 1) ? ((cy + ah) << 8) : (-(cy << 8));

	    worldX = chX + x;
		worldY = chY + y;
		screenX = worldX >> 8;
		screenY = worldY >> 8;
	}

	public void move(long time, int ox, int oy, int ccx, int ccy, boolean singleAsteroidMode, int cleanShipSpeedFactor)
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

		worldX += stepCount * GameCanvas.DX_TABLE[angleIndex];
		worldY += stepCount * GameCanvas.DY_TABLE[angleIndex];

		if (stepCount >= 1)
		      accumulator = 0;

		screenX = worldX >> 8;
		screenY = worldY >> 8;

		if (singleAsteroidMode)
		{
			if (screenX < ox - 176 ||
					screenX > ox + 352 ||
					screenY < oy - 208 ||
					screenY > oy + 416)
			{
				setPosition(ccx, ccy, 176, 208);
				delay = resetDelay;
			}
		}
		else
			if (state == 2)
				if (screenX < ox || screenX > ox + 176 || screenY < oy || screenY > oy + 208)
					hitCounter = 0;
	}

	public void animate(long timeMillis)
	{
		if (state == 4)
		{
			if (timeMillis - lastAnimTime >= nextInterval)
			{
				lastAnimTime = timeMillis;
				nextInterval = GameCanvas.randomInt(2000);
				angleIndex = GameCanvas.randomInt(GameConfig.baseScale);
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
					angleIndex = GameCanvas.randomInt(GameConfig.baseScale);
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
						hitCounter = 0;
					}
				}
			}
		}
	}

	public void render(Graphics graphics, int cx, int cy) // Camera/view offset X,Y
	{
	    int drawX = screenX - cx;
		int drawY = screenY - cy;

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
			height = GameConfig.reloadTicks;
			width = GameConfig.shotCooldown;
			hasImage = 1;
			break;

		case 4:
			sprite = GameCanvas.wandererImage;
			height = GameConfig.trailLength;
			width = GameConfig.flashTicks;
			hasImage = 1;
			break;

		case 5:
			sprite = GameCanvas.bonusImage;
			height = GameConfig.sparkCount;
			width = GameConfig.explodeTicks;
			hasImage = 1;
			break;

		case 6:
			sprite = GameCanvas.demonImage;
			height = GameConfig.scoreLimit;
			width = GameConfig.spawnLimit;
			hasImage = 1;
			break;

		default:
			sprite = GameCanvas.asteroidImage;
			height = GameConfig.bodyRadius;
			width = GameConfig.hitRadius;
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

			graphics.setClip(drawX, drawY,     width, height - clipYOffset);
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
					graphics.fillRect(drawX - 2, drawY - 2, width + 3, height + 3);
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
