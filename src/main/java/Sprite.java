/*
 * Models one moving, animated game object whose position is kept in fixed point with 8 fractional
 * bits, next to a whole-pixel copy. Stage sets the fields first. A caller then drives advance or
 * advanceSteps to move the sprite along a direction taken from GameScreen's sine and cosine
 * tables, updateTimers to step its frames, and paint to draw it. In all three, mode picks the
 * behavior. Movement and timers keep separate clock fields, so each is throttled on its own.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    /** position, movement and animation state */
    public int posX, posY, speed, mode, frameIndex, frameCounter, fixedX = 0, fixedY, fracAccum, limit, range, accel, frameCount, active;
    /** clock stuff */
    public long lastTick, nextFrameTime, lastStepTime, lastUpdateTime;
    public int width, height, colorIndex, flags, drawMode;

    public Sprite() {
        posX = fixedY = posY = fracAccum = speed = mode = frameIndex = frameCounter = 0;
        range = limit = 100;
        accel = 0; lastUpdateTime = lastStepTime = nextFrameTime = lastTick = 0;
        active = height = width = flags = colorIndex = drawMode = 0;
    }

    /** tries to choose a new location near the given coordinates */
    public void moveTo(int x, int y, int w, int h) {
        // Each axis picks a side by coin toss: with rx = 10 and w = 128 the offset is (10 + 128)
        // << 8 = 35328 on one side or -(10 << 8) = -2560 on the other. x and y are added
        // unshifted, so they count in fixed-point units.
        int rx = GameScreen.randomInt(w), ry = GameScreen.randomInt(h);
        if(GameScreen.randomInt(2) == 1) rx = (rx + w) << 8; else rx = -(rx << 8);
        if(GameScreen.randomInt(2) == 1) ry = (ry + h) << 8; else ry = -(ry << 8);
        fixedX = rx + x; fixedY = ry + y;
        posX = fixedX >> 8;
        posY = fixedY >> 8;
    }
    
    /** moves the sprite along its direction, at most once every 40 ms unless t is -1 */
    public void advance(long t, int fieldOffset, int vY, int sX, int sY, boolean dead, int accel) {
        // advanceSteps passes -1 to skip the 40 ms wait. That also stores -1 in lastUpdateTime, so
        // the next timed call passes at once.
        if(t - lastUpdateTime >= 40 || t == -1) {
            lastUpdateTime = t;
            /** calculate new fixed-point position */
            if(mode == 2) fracAccum += speed + (accel);
            else fracAccum += speed;
            // With speed 100 the accumulator reaches 100, 200, then 300, giving inc 1 and a reset
            // to 0 that drops the leftover 44. With speed 512 every call moves 2 table steps.
            int inc = fracAccum >> 8;
            fixedX += inc * GameScreen.SIN_TABLE[frameIndex];
            fixedY += inc * GameScreen.COS_TABLE[frameIndex];
            if(inc >= 1) fracAccum = 0;
            posX = fixedX >> 8;
            posY = fixedY >> 8;
            /** respawn or deactivate once the sprite leaves the area */
            if(dead) {
                // Outside a window from 128 left to 256 right of fieldOffset and from 127 above to
                // 254 below vY, the sprite is placed again near sX, sY.
                if (posX < fieldOffset - 128 || posX > fieldOffset + 256 || posY < vY - 127 || posY > vY + 254) {
                    moveTo(sX, sY, 128, 127);
                    limit = range;
                }
            }
            else
                if (mode == 2 && (posX < fieldOffset || posX > fieldOffset + 128 || posY < vY || posY > vY + 127))
                    active = 0;
        }
    }
    
    /** updates a particle position in the background */
    public void advanceSteps(int steps, int fieldOffset, int vY, int sX, int sY, boolean dead, int accel) {
        for(int c = 0; c < steps; c++) advance(-1, fieldOffset, vY, sX, sY, dead, accel);
    }
   
    /** updates image and speed timers */
    public void updateTimers(long t) {
        if(mode == 4) {
            // Mode 4 only picks a new random direction, after a random wait bounded by
            // randomInt(2000) ms.
            if(t - lastTick >= nextFrameTime) {
                lastTick = t;
                nextFrameTime = GameScreen.randomInt(2000);
                frameIndex = GameScreen.randomInt(Stage.frameRange);
            }
        }
        else
            if(mode == 6) {
                if(t - lastTick >= nextFrameTime) {
                    lastTick = t;
                    nextFrameTime = GameScreen.randomInt(2000);
                    frameIndex = GameScreen.randomInt(Stage.frameRange);
                }
                if(t - lastStepTime >= 200) {
                    lastStepTime = t;
                    if(++frameCounter >= frameCount) frameCounter = 0;
                }
            }
            else {
                if(t - lastTick >= 100) {
                    lastTick = t;
                    // Other modes play their frames once, at 100 ms each, then set active to 0.
                    // With frameCount 6 that takes 600 ms; with frameCount 0 the first step ends
                    // it.
                    if(++frameCounter >= frameCount) {
                        frameCounter = 0;
                        active = 0;
                    }
                }
            }
    }

    /** paints the sprite relative to the given view origin */
    public void paint(Graphics g, int startX, int startY) {
        int x = posX - startX, y = posY - startY, yClip = 0;
        Image image = null;
        drawMode = 0;
        // Every mode but 2 draws from an image and takes its frame size from Stage; modes 0 and 1
        // fall to the default cell size.
        switch (mode) {
            default:
                height = Stage.cellHeight;
                width = Stage.cellWidth;
                image = GameScreen.asteroidImage;
                drawMode = 1;
                break;
            case 2:
                height = 1;
                width = 1;
                image = null;
                break;
            case 3:
                height = Stage.wideRadius;
                width = Stage.bigRadius;
                image = GameScreen.explosionImage;
                drawMode = 1;
                break;
            case 4:
                height = Stage.pauseFrames;
                width = Stage.blinkFrames;
                image = GameScreen.enemyImage;
                drawMode = 1;
                break;
            case 5:
                height = Stage.trailFrames;
                width = Stage.spriteFrames;
                image = GameScreen.bonusImage;
                drawMode = 1;
                break;
            case 6:
                height = Stage.fieldSize;
                width = Stage.maxSpeed;
                image = GameScreen.demonImage;
                drawMode = 1;
                break;
                
        }
        int vImageWidth = 128, vImageHeight = 107;
        if(Stage.LAYER_BACK == 0) {
            vImageWidth = 128; vImageHeight = 107;
        } else {
            vImageWidth = 128; vImageHeight = 127;
        }
        // Mode 2 and imageless sprites become rectangles colored by colorIndex and clipped to the
        // whole view. Index 1 adds a 2 pixel margin and index 0 draws only an outline. The clip
        // stays set after paint returns.
        if(mode == 2 || image == null) {
            switch(colorIndex) {
                case 5:
                    g.setColor(0x00ff00);
                    break;
                case 4:
                    g.setColor(0xff0000);
                    break;
                case 3:
                    g.setColor(0xcc00cc);
                    break;
                case 2:
                    g.setColor(0xffff00);
                    break;
                case 1:
                    g.setColor(0xffaa00);
                    break;
                case 0:
                    g.setColor(0xffffff);
                    break;
            }
            g.setClip(0, 0, vImageWidth, vImageHeight);
            switch(colorIndex) {
                case 5:
                case 4:
                case 3:
                    g.fillRect(x - 1, y - 1, width + 2, height + 2); break;
                case 2:
                    g.fillRect(x - 1, y - 1, width + 2, height + 2); break;
                case 1:
                    g.fillRect(x - 2, y - 2, width + 4, height + 4); break;
                case 0:
                    g.drawRect(x, y, width, height); break;
            }
        } else
            if (x >= -width && x <= vImageWidth && y >= -height && y <= vImageHeight - 1) {
                /** calculate clipping height */
                int clipSourceOffset = frameCounter * height;
                // Frames are stacked vertically in the image, so drawing it frameCounter * height
                // higher lands the wanted frame inside the clip at (x, y). For example,
                // frameCounter 2 with height 32 shows image rows 64 to 95. Above the top edge,
                // Stage.LAYER_BACK decides how far yClip trims the clip.
                if(y < 0) {
                    switch(Stage.LAYER_BACK) {
                        case 0: yClip = 0; break;
                        case 1: yClip = Math.abs(y); break;
                        case 2: yClip = y; break;
                        default: yClip = 0;
                    }
                }
                g.setClip(x, y + yClip, width, height - yClip);
                g.drawImage(image, x, y - clipSourceOffset, Graphics.LEFT | Graphics.TOP);
            }
    }
}
