/**
 * Holds the game's sizing values and its static actor pools, and fills those pools at the start of
 * each level. The constructor sets the static tile, sprite and pool-size values that initAll and
 * configure read, so an instance must be built before initAll runs. On first boot, initAll
 * allocates the arrays and the two single actors; on every call it scatters the non-shot actors
 * through configure and parks both shot pools through resetBatch. All state is static, so every
 * instance shares the same pools.
 */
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

    /**
     * These are assigned only by the constructor; until a GameConfig is built they read as zero.
     */
    public static int headingCount;
    public static int tileSize;
    public static int halfTile;
    public static int cellSize;
    public static int halfCell;
    public static int quarterTile;

    public static int playerFrames;
    public static int asteroidWidth;
    public static int asteroidHeight;
    public static int asteroidFrames;
    public static int burstCount;
    public static int fadeSteps;
    public static int chaserFrames;
    public static int explosionWidth;
    public static int explosionHeight;
    public static int explosionFrames;
    public static int enemyWidth;
    public static int enemyHeight;
    public static int enemyFrames;
    public static int bonusWidth;
    public static int bonusHeight;
    public static int bonusFrames;
    public static int demonWidth;
    public static int demonHeight;
    public static int demonFrames;

    public static int enemyPoolSize;
    public static int bonusPoolSize;
    public static int shotPoolSize;

    public static Actor[] asteroids;
    public static Actor[] playerShots;
    public static Actor[] enemyShots;
    public static Actor[] explosions;
    public static Actor[] enemies;
    public static Actor[] bonuses;
    public static Actor   demon;
    public static Actor   shipWreck; // where the shipWreck blows up


    public GameConfig() {
        headingCount  = 16;
        tileSize      = 32;
        cellSize      = 32;
        halfTile      = tileSize >> 1;
        halfCell      = cellSize >> 1;
        // Subtracting the rounded-down half keeps the rounded-up half: a halfTile of 16 gives 16 -
        // 8 = 8, and a halfTile of 15 would give 15 - 7 = 8.
        quarterTile   = halfTile - (halfTile >> 1);

        playerFrames  = 16;
        asteroidWidth = 24;
        asteroidHeight = 24;
        asteroidFrames = 4;
        burstCount    = 32;
        fadeSteps     = 32;
        chaserFrames  = 9;
        explosionWidth = 32;
        explosionHeight = 32;
        explosionFrames = 6;
        enemyWidth    = 16;
        enemyHeight   = 16;
        enemyFrames   = 4;
        bonusWidth    = 16;
        bonusHeight   = 16;
        bonusFrames   = 8;
        demonWidth    = 56;
        demonHeight   = 53;
        demonFrames   = 2;

        // enemyPoolSize sizes three arrays in initAll: asteroids, explosions and enemies.
        enemyPoolSize    = 10;
        bonusPoolSize    = 2;
        shotPoolSize     = 15;
    }

    /**
     * With firstBoot false the existing Actor objects are reused, so the array must already be
     * filled by an earlier first-boot call.
     */
    public void initBatch(Actor[] batch, int kind, int speed, int health, int points, int frameCount, boolean firstBoot) {
        for (int i = 0; i < batch.length; i++) {
            if (firstBoot) batch[i] = new Actor();
            configure(batch[i], kind, speed, health, points, frameCount);
        }
    }

    public void configure(Actor entity, int kind, int speed, int health, int points, int frameCount) {
        int startX = GameCanvas.WORLD_WIDTH;
        int startY = GameCanvas.WORLD_HEIGHT;
        entity.x = GameCanvas.randomInt(startX);
        entity.y = GameCanvas.randomInt(startY);
        // positions are also kept in 8-bit fixed point
        entity.fixedX = entity.x << 8;
        // For example, x = 100 is stored as fixedX 25600, which is 100 * 256.
        entity.fixedY = entity.y << 8;
        entity.kind = kind;
        entity.speedStep = speed;
        // headingCount is the bound here, so a zero from an unconstructed config would reach
        // randomInt.
        entity.frame = GameCanvas.randomInt(headingCount);
        entity.health = health;
        // Callers pass -1 as health for explosions, bonuses and shipWreck, so both fields hold -1
        // for them.
        entity.maxHealth = health;
        entity.points = points;
        // Each actor gets its own random timer, so timed actions are staggered across the pool.
        entity.nextInterval = GameCanvas.randomInt(2000);
        entity.frameCount = frameCount;

        // Kind 2, used for shots, has no case and keeps its previous animFrame; kinds 3 and 6
        // always restart at frame 0.
        switch (entity.kind) {
            case 0:
                entity.animFrame = GameCanvas.randomInt(asteroidFrames);
                break;
            case 1:
                entity.animFrame = GameCanvas.randomInt(chaserFrames);
                break;
            case 3:
                entity.animFrame = 0;
                break;
            case 4:
                entity.animFrame = GameCanvas.randomInt(enemyFrames);
                break;
            case 5:
                entity.animFrame = GameCanvas.randomInt(bonusFrames);
                break;
            case 6:
                entity.animFrame = 0;
                break;
        }
    }

    /**
     * Parks every slot at the origin with active 0 and health -1; points, frameCount and
     * nextInterval are left as they were.
     */
    public void resetBatch(Actor[] batch, int kind, int speed, boolean firstBoot) {
        for (int i = 0; i < batch.length; i++) {
            if (firstBoot) batch[i] = new Actor();
            batch[i].x = 0;
            batch[i].y = 0;
            batch[i].fixedX = 0;
            batch[i].fixedY = 0;
            batch[i].kind = kind;
            batch[i].speedStep = speed;
            batch[i].frame = 0;
            batch[i].animFrame = 0;
            batch[i].maxHealth = -1;
            batch[i].health  = -1;
            batch[i].active = 0;
        }
    }

    /**
     * Arrays are created only when firstBoot is true, so the first call must pass true or the
     * batch loops hit null arrays.
     */
    public void initAll(int level, boolean firstBoot) {
        if (firstBoot) {
            asteroids   = new Actor[enemyPoolSize];
            playerShots = new Actor[shotPoolSize];
            // This pool size is fixed at 40 rather than taken from the pool-size fields.
            enemyShots  = new Actor[40];
            explosions  = new Actor[enemyPoolSize];
            enemies     = new Actor[enemyPoolSize];
            bonuses     = new Actor[bonusPoolSize];
            demon    = new Actor();
            shipWreck      = new Actor();
        }

        // Arguments are kind, speed, health, points and frameCount, so asteroids get kind 0, speed
        // 512, 100 health and 150 points.
        initBatch(asteroids,  0, 512, 100, 150, 0, firstBoot);
        initBatch(explosions, 3, 512,  -1,   0, explosionFrames, firstBoot);
        initBatch(enemies,    4, 768,  10,  20, 0, firstBoot);
        initBatch(bonuses,    5, 256,  -1,  10, 0, firstBoot);
        configure(demon, 6, 256, 1000, 5000, demonFrames);
        // Because shipWreck uses kind 0, it also gets a random asteroid animation frame.
        configure(shipWreck, 0, 256, -1, 0, 0);

        // Both shot pools use kind 2; only their speeds differ, 2048 for the player and 512 for
        // enemies.
        resetBatch(playerShots, 2, 2048, firstBoot);
        resetBatch(enemyShots,  2,  512, firstBoot);
    }
}
