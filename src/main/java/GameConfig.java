public class GameConfig {
    public static final int kindIdle   = 0;
    public static final int kindActive = 1;

    public static final int stateFree = 0;

    public static final int modeHidden = 0;

    public static final int phaseDormant = 0;

    public static final int modeShown = 0;

    public static final int colOrigin = 0;

    public static final int mirrorOff = 0;

    public static final int minusSeven = -7;
    public static final int minusSix   = -6;

    public static int baseScale;
    public static int tileSize;
    public static int halfTile;
    public static int cellSize;
    public static int halfCell;
    public static int quarterTile;

    public static int frameDelay;
    public static int hitRadius;
    public static int bodyRadius;
    public static int walkerFrames;
    public static int burstCount;
    public static int fadeSteps;
    public static int chaserFrames;
    public static int shotCooldown;
    public static int reloadTicks;
    public static int pickupCount;
    public static int flashTicks;
    public static int trailLength;
    public static int shooterFrames;
    public static int explodeTicks;
    public static int sparkCount;
    public static int debrisFrames;
    public static int spawnLimit;
    public static int scoreLimit;
    public static int lives;

    public static int enemyPoolSize;
    public static int shellPoolSize;
    public static int particlePoolSize;

    public static Actor[] asteroids;
    public static Actor[] playerShots;
    public static Actor[] enemyShots;
    public static Actor[] explosions;
    public static Actor[] enemies;
    public static Actor[] bonuses;
    public static Actor   player;
    public static Actor   boss;


    public GameConfig() {
        baseScale     = 16;
        tileSize      = 32;
        cellSize      = 32;
        halfTile      = tileSize >> 1;
        halfCell      = cellSize >> 1;
        quarterTile   = halfTile - (halfTile >> 1);

        frameDelay    = 16;
        hitRadius     = 24;
        bodyRadius    = 24;
        walkerFrames  = 4;
        burstCount    = 32;
        fadeSteps     = 32;
        chaserFrames  = 9;
        shotCooldown  = 32;
        reloadTicks   = 32;
        pickupCount   = 6;
        flashTicks    = 16;
        trailLength   = 16;
        shooterFrames = 4;
        explodeTicks  = 16;
        sparkCount    = 16;
        debrisFrames  = 8;
        spawnLimit    = 56;
        scoreLimit    = 53;
        lives         = 2;

        enemyPoolSize    = 10;
        shellPoolSize    = 2;
        particlePoolSize = 15;
    }

    public void initBatch(Actor[] batch, int kind, int layer, int life, int hits, int variant, boolean firstBoot) {
        for (int i = 0; i < batch.length; i++) {
            if (firstBoot) batch[i] = new Actor();
            configure(batch[i], kind, layer, life, hits, variant);
        }
    }

    public void configure(Actor entity, int kind, int layer, int life, int hits, int variant) {
        int startX = 352;
        int startY = 416;
        entity.x = GameCanvas.randomInt(startX);
        entity.y = GameCanvas.randomInt(startY);
        // positions are also kept in 8-bit fixed point
        entity.fixedX = entity.x << 8;
        entity.fixedY = entity.y << 8;
        entity.state = kind;
        entity.speedStep = layer;
        entity.frame = GameCanvas.randomInt(baseScale);
        entity.health = life;
        entity.resetDelay = life;
        entity.points = hits;
        entity.nextInterval = GameCanvas.randomInt(2000);
        entity.frameCount = variant;

        switch (entity.state) {
            case 0:
                entity.animFrame = GameCanvas.randomInt(walkerFrames);
                break;
            case 1:
                entity.animFrame = GameCanvas.randomInt(chaserFrames);
                break;
            case 3:
                entity.animFrame = 0;
                break;
            case 4:
                entity.animFrame = GameCanvas.randomInt(shooterFrames);
                break;
            case 5:
                entity.animFrame = GameCanvas.randomInt(debrisFrames);
                break;
            case 6:
                entity.animFrame = 0;
                break;
        }
    }

    public void resetBatch(Actor[] batch, int kind, int layer, boolean firstBoot) {
        for (int i = 0; i < batch.length; i++) {
            if (firstBoot) batch[i] = new Actor();
            batch[i].x = 0;
            batch[i].y = 0;
            batch[i].fixedX = 0;
            batch[i].fixedY = 0;
            batch[i].state = kind;
            batch[i].speedStep = layer;
            batch[i].frame = 0;
            batch[i].animFrame = 0;
            batch[i].resetDelay = -1;
            batch[i].health  = -1;
            batch[i].active = 0;
        }
    }

    public void initAll(int level, boolean firstBoot) {
        if (firstBoot) {
            asteroids   = new Actor[enemyPoolSize];
            playerShots = new Actor[particlePoolSize];
            enemyShots  = new Actor[40];
            explosions  = new Actor[enemyPoolSize];
            enemies     = new Actor[enemyPoolSize];
            bonuses     = new Actor[shellPoolSize];
            player    = new Actor();
            boss      = new Actor();
        }

        initBatch(asteroids,  0, 512, 100, 150, 0, firstBoot);
        initBatch(explosions, 3, 512,  -1,   0, pickupCount, firstBoot);
        initBatch(enemies,    4, 768,  10,  20, 0, firstBoot);
        initBatch(bonuses,    5, 256,  -1,  10, 0, firstBoot);
        configure(player, 6, 256, 1000, 5000, lives);
        configure(boss, 0, 256, -1, 0, 0);

        resetBatch(playerShots, 2, 2048, firstBoot);
        resetBatch(enemyShots,  2,  512, firstBoot);
    }
}
