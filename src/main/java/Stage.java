/**
 * Holds shared static sizes and sprite groups, which Sprite reads while moving and painting, and
 * builds them. The constructor sets default sizes, and init uses them to size the arrays when its
 * flag is true. With the flag false, init re-randomizes or resets the existing sprites, so a first
 * call with true must come before. initSprites and initSprite scatter sprites with a random
 * position, direction and starting frame, while resetSprites parks pool sprites inactive at the
 * origin.
 */
public class Stage {

    public static final int SHAPE_NONE = 0, SHAPE_SQUARE = 1, FILL_NONE = 0, FILL_SOLID = 0, SIDE_LEFT = 1, SIDE_RIGHT = 1, LAYER_BACK = 0, LAYER_FRONT = 0;
    public static int frameRange;
    public static int viewWidth, halfViewWidth, viewHeight, halfViewHeight, quarterViewWidth, zoom;
    public static int cellWidth, cellHeight, mode0Frames, mode1Frames, jumpFrames, stepCount, bigRadius, wideRadius, zSpread, blinkFrames
        , pauseFrames, mode4Frames, spriteFrames, trailFrames, mode5Frames, maxSpeed, fieldSize, groupCount, groupSize, bigGroupCount, maxSprites;
    public static Sprite[] sparkGroup, ringGroup, particlePool, bubbleGroup, starGroup, beamGroup;
    public static Sprite demon, shipWreck;

    public Stage() {
        viewWidth = viewHeight = frameRange = 16;
        halfViewWidth = viewWidth >> 1;
        halfViewHeight = viewHeight >> 1;
        // Half of halfViewWidth rounded up: 8 - 4 = 4 for the default 16.
        quarterViewWidth = halfViewWidth - (halfViewWidth >> 1);
        zoom = 16; cellWidth = cellHeight = 24; mode0Frames = 4; mode1Frames = 16; jumpFrames = 16; stepCount = 9; bigRadius = 32; wideRadius = 32; zSpread = 6;
        blinkFrames = pauseFrames = 16; mode4Frames = 4; spriteFrames = trailFrames = 16; mode5Frames = 8; maxSpeed = 56; fieldSize = 53;
        groupCount = bigGroupCount = 2; groupSize = 5; maxSprites = 8;
    }

    public void setViewport(int width, int height, int z) {
        viewWidth = width; viewHeight = height;
        halfViewWidth = viewWidth >> 1;
        halfViewHeight = viewHeight >> 1;
        quarterViewWidth = halfViewWidth - (halfViewWidth >> 1);
        zoom = z;
    }

    public void initSprites(Sprite[] sprites, int mode, int speed, int range, int accel
            , int color, boolean init) {
        for (int i = 0; i < sprites.length; i++) {
            // With init false the existing entries are reused and must already exist. The color
            // argument reaches initSprite as frameCount.
            if(init) sprites[i] = new Sprite();
            initSprite(sprites[i], mode, speed, range, accel, color);
        }
    }

    /** places a sprite at a random position and sets up its movement and animation */
    public void initSprite(Sprite sprite, int mode, int speed, int range, int accel, int frameCount) {
        int xRange = 256
            , yRange = 254;
        // Pixel and fixed-point coordinates are set together so that posX equals fixedX >> 8, and
        // limit starts equal to range.
        sprite.posX = GameScreen.randomInt(xRange);
        sprite.posY = GameScreen.randomInt(yRange);
        sprite.fixedX = sprite.posX << 8;
        sprite.fixedY = sprite.posY << 8;
        sprite.mode = mode;
        sprite.speed = speed;
        sprite.frameIndex = GameScreen.randomInt(frameRange);
        sprite.range = range;
        sprite.limit = range;
        sprite.accel = accel;
        sprite.nextFrameTime = GameScreen.randomInt(2000);
        sprite.frameCount = frameCount;
        // Looping modes start on a random frame so that one group's sprites animate out of step.
        // Modes 3 and 6 start at frame 0, and mode 2 keeps its previous counter.
        switch(sprite.mode) {
            case 1: sprite.frameCounter = GameScreen.randomInt(stepCount); break;
            case 0: sprite.frameCounter = GameScreen.randomInt(mode0Frames); break;
            case 3: sprite.frameCounter = 0; break;
            case 4: sprite.frameCounter = GameScreen.randomInt(mode4Frames); break;
            case 5: sprite.frameCounter = GameScreen.randomInt(mode5Frames); break;
            case 6: sprite.frameCounter = 0; break;
        }
    }

    /**
     * resets sprites to the origin and marks them inactive
     */
    public void resetSprites(Sprite[] sprites, int mode, int speed, boolean init) {
        for(int i = 0; i < sprites.length; i++) {
            if(init) sprites[i] = new Sprite();
            // Pool sprites are parked at the origin with range and limit -1 and active 0.
            sprites[i].posX = sprites[i].posY = sprites[i].fixedX = sprites[i].fixedY = 0;
            sprites[i].mode = mode; sprites[i].speed = speed; sprites[i].frameIndex = sprites[i].frameCounter = 0;
            sprites[i].limit = sprites[i].range = -1; sprites[i].active = 0;
        }
    }

    /** initialize spark sets */
    public void init(int game, boolean init) {
        if(init) {
            // Sizes come from the constructor defaults: 5 each for sparks, bubbles and stars, 8
            // rings, 2 beams and 40 particles.
            sparkGroup = new Sprite[groupSize];
            ringGroup = new Sprite[maxSprites];
            particlePool = new Sprite[40];
            bubbleGroup = new Sprite[groupSize];
            starGroup = new Sprite[groupSize];
            beamGroup = new Sprite[bigGroupCount];
            demon = new Sprite();
            shipWreck = new Sprite();
        }
        initSprites(sparkGroup, 0, 512, 100, 150, 0, init);
        // The last argument becomes frameCount, so bubbles play zSpread = 6 frames, about 600 ms
        // in Sprite.updateTimers, before going inactive.
        initSprites(bubbleGroup, 3, 512, -1, 0, zSpread, init);
        initSprites(starGroup, 4, 768, 10, 20, 0, init);
        initSprites(beamGroup, 5, 256, -1, 10, 0, init);
        initSprite(demon, 6, 256, 1000, 5000, groupCount);
        initSprite(shipWreck, 0, 256, -1, 0, 0);
        resetSprites(ringGroup, 2, 2048, init);
        resetSprites(particlePool, 2, 512, init);
    }
}
