/*
 * Runs a top-down space shooter on a full-screen MIDP canvas. The constructor loads sounds,
 * images, fonts, the saved high score and a text table, then calls startLevel. showNotify starts a
 * thread whose run loop calls updateFrame, repaint and serviceRepaints, then sleeps out the rest
 * of frameDelay. updateFrame picks a branch from the state flags and, during play, calls
 * updateGame, which scrolls the view in 1/256-pixel fixed point and resolves shots, collisions,
 * bonuses and the boss. paint renders the world through drawWorld into an off-screen buffer, then
 * draws the HUD on top, while key handlers set held-key flags that handleHeldKeys repeats.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Class used by loadResource to open resources relative to this class.
     */
    private Class ownClass = getClass();

    // Menu modes
    public static final int MODE_MENU = 0;
    /**
     * Equal to MODE_MENU, so a menu opened with this mode sends its commands to the title branch
     * of handleMenuCommand.
     */
    public static final int MODE_TITLE = 0;
    /**
     * Size of the off-screen back buffer and of every view-bounds test on actors.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;
    public static final int PLAY_WIDTH = 176;
    /**
     * Height of the world area below the HUD; the HUD icons and the boss-arrow clip are placed
     * against it.
     */
    public static final int PLAY_HEIGHT = 188;
    /**
     * The back buffer is blitted this many pixels down so the world sits under the score bar, and
     * the player sprite is drawn with the same offset.
     */
    public static final int HUD_HEIGHT = 21;
    /**
     * Same value as STATE_READY, so both name the in-game state.
     */
    public static final int STATE_PLAYING = 1;
    public static final int WORLD_WIDTH = 352;
    public static final int WORLD_HEIGHT = 416;
    public static final int START_X = 88;
    public static final int START_Y = 104;
    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;

    // Start position
    private static int homeX = START_X;
    /**
     * 104 - 10 = 94. homeX/homeY is the player's screen anchor: resetPlayerPosition copies it into
     * the player origin, and enemy aiming and the player-hit test measure from it.
     */
    private static int homeY = START_Y - 10;
    public static final int COLOR_WHITE = 0xffffff;
    public static final int LAYER_BACK = 0;
    public static final int COLOR_PURPLE = 0xcc00cc;
    public static final int HALF_SIZE = 128;
    /**
     * Used both as sound gain and as the bound for random colour channels, which yields 0..254 per
     * channel.
     */
    public static final int CHANNEL_MAX = 255;
    public static final int COLOR_CYAN = 0x00ffff;
    public static final int COLOR_DARK = 0x666666;
    public static final int COLOR_ORANGE = 0xffaa00;
    public static final int COLOR_LIGHT_YELLOW = 0xffff00;
    public static final int COLOR_RED = 0xff0000;
    public static final int COLOR_GREEN = 0x00ff00;

    // Game state
    public static final int STATE_TITLE = 0;
    /**
     * gameState takes these values; paint and updateFrame return early in STATE_TITLE, and
     * gameplay keys act only in STATE_READY.
     */
    public static final int STATE_READY = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_OVER = 3;
    //Layers

    public static final int LAYER_FRONT = 3;
    public static final int FIRE_MAX = 8;

    // Weapons
    public static final int WEAPON_BASIC = 1;
    public static final int WEAPON_DOUBLE = 2;
    public static final int WEAPON_TRIPLE = 3;
    /**
     * Per-frame fire threshold out of 1000 for each on-screen enemy; startLevel recomputes it from
     * the level.
     */
    public static int enemyFireChance = 5;
    /**
     * Set once hitsCount reaches 5; while true the demon is updated, drawn, can fire, and the HUD
     * shows a direction arrow to it.
     */
    public static boolean bossActive = false;
    /**
     * Subtracted from the boss proximity radius before the player is bounced off the demon.
     */
    public static int playerRange;
    /**
     * Subtracted from the asteroid and enemy proximity radii, so a larger value lets sprites come
     * closer before a bounce.
     */
    public static int playerYOffset;
    /**
     * The level with index totalLevels - 1 is the last; clearing it shows the final screen instead
     * of advancing.
     */
    public static int totalLevels = 100;
    public static Font bigFont;
    public static Font smallFont;

    private Thread gameThread;
    private long frameTime;
    private int gameState = STATE_TITLE;
    public static Image backBuffer;
    public static Graphics backGraphics;

    public static Image starTile;
    private int score;
    /**
     * Zero-based; the HUD shows level + 1.
     */
    private int level = 0;
    /**
     * Set when the boss dies; holds play for the clear sequence until levelEnded is set.
     */
    private boolean levelCleared = false;
    /**
     * Consumed by updateFrame on the next frame to advance the level.
     */
    private boolean levelEnded;
    /**
     * Set when lives reach zero; paint shows the game-over text and FIRE returns to the title.
     */
    private boolean gameOverShown;
    /**
     * False while the intro animation runs; the player is not drawn and the intro plays until
     * drawIntro or FIRE sets it.
     */
    private boolean playerReady;
    public static final Random random = new Random();
    public static Image patternImage;
    public static Image hearthImage;
    public static Image lifeImage;

    // Flags
    public static boolean autoFire;
    /**
     * Toggled by FIRE during play; when true, updateFrame spawns player shots every
     * autoFireInterval ms.
     */
    public static boolean pauseRequested = false;
    public static long lastShotTime = 0L;
    public static long lastTick = 0L;
    // Kills counted before the boss appears
    public static int hitsCount = 0;
    /**
     * Minimum gap in ms between auto-fired volleys; with frames 80 ms apart a volley goes out
     * every third frame, about 240 ms.
     */
    public static long autoFireInterval = 200L;
    /**
     * Frame time when the boss died; updateFrame ends the clear sequence 5000 ms later.
     */
    public static long levelClearedTime = 0L;
    /**
     * Target frame period in ms; run sleeps for whatever part of it the update and repaint did not
     * use.
     */
    public static long frameDelay = 40L;
    public static Image asteroidImage;
    public static Image explosionImage;
    public static Image enemyImage;
    public static Image bonusImage;
    public static Image demonImage;
    public static Image introImage;
    public static Image arrowImage;
    /**
     * Integer view origin in world pixels, always worldXFixed >> 8 and worldYFixed >> 8 after a
     * move.
     */
    public static int scrollX;
    public static int scrollY;
    /**
     * Signed speed along the player heading, held within -5..5 by the UP/DOWN handlers; negative
     * values move backwards.
     */
    public static int scrollDir;
    /**
     * World position with 8 fractional bits; adding scrollDir * DX_TABLE[frame] moves the view
     * scrollDir pixels per frame along a straight axis.
     */
    public static int worldXFixed;
    public static int worldYFixed;
    /**
     * Star tile offset in pixels, derived from starOffsetX/Y >> 7 so the starfield moves twice as
     * fast as the world and the other way.
     */
    public static int starX;
    public static int starY;
    public static int starOffsetX;
    public static int starOffsetY;
    /**
     * Shared hit damage: collideWithAny overwrites it with the last shot's damage (doubled under
     * the damage power-up) before targets subtract it.
     */
    public static int damage = 10;
    /**
     * Intro animation state: the strip frame 0..7, the sprite's screen position, and the last step
     * times for the frame and the rise.
     */
    public static int introFrame;
    public static int introX;
    public static int introY;
    public static long lastIntroTick;
    public static long lastIntroTickAlt;

    /**
     * 1 plays the arrival intro at level start, rising to the home position; 0 plays the departure
     * after a boss kill, rising off the top.
     */
    public static int introDirection = 1;
// Movement tables
    public static final int[] DX_TABLE = {
        0, -64, -128, -192, -256, -192, -128, -64,
        0, 64, 128, 192, 256, 192, 128, 64
    };
    /**
     * With DX_TABLE, the per-step movement for the 16 headings in 1/256 pixel: heading 0 is +256
     * y, 4 is -256 x, 8 is -256 y, 12 is +256 x. Neighbouring entries change in steps of 64, so a
     * diagonal such as heading 2, (-128, +128), is shorter than an axis step.
     */
    public static final int[] DY_TABLE = {
        256, 192, 128, 64, 0, -64, -128, -192,
        -256, -192, -128, -64, 0, 64, 128, 192
    };

    // Animation tables
    public static final int[] ROTATE_TABLE = {
        8, 9, 10, 11, 12, 13, 14, 15,
        0, 1, 2, 3, 4, 5, 6, 7
    };
    public static final int[] MIRROR_TABLE = {
        8, 7, 6, 5, 12, 3, 2, 1,
        0, 15, 14, 13, 4, 11, 10, 9
    };

    /**
     * Ten star points used only by drawStarDots, wrapped across the screen as the view scrolls.
     */
    public static int[][] starPositions = {
        {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
        {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}
    };

    /**
     * Start time in ms of each timed power-up, indexed by power kind 0..3.
     */
    public static long[] powerStartTimes = {0L, 0L, 0L, 0L};

    /**
     * Lifetime in ms for kinds 1 (freeze, 10 s), 2 (double damage, 5 s) and 3 (shield, 6 s); kind
     * 0 is instant and is never timed.
     */
    public static long[] powerDurations = {0L, 10000L, 5000L, 6000L};

    /**
     * Cleared by updateFrame when a power's duration has elapsed; index 0 is never set.
     */
    public static boolean[] powerActive = {false, false, false, false};

    // Key and input
    public static boolean[] keysDown;
    /**
     * The Graphics most recently passed to paint.
     */
    public static Graphics currentGraphics;
    public static boolean helpVisible = false;
    public static RegistrationScreen helpScreen;

    public static Image playerImage;

    /**
     * Holds the player's screen origin, heading frame, lives and weapon level; created in the
     * constructor before startLevel reads it.
     */
    private static PlayerState playerState;

    private boolean debugMode = false; // disattiva il debug

    // Error display
    private Alert errorAlert = new Alert("THROWABLE", "Error", null, AlertType.ERROR);
    private Image coverImage;
    private MenuScreen menuScreen;
    /**
     * High score as text; paint replaces it whenever the live score passes it.
     */
    private String highScoreText = "00000";
    private int highScore = 0;
    /**
     * Clock time modulo 8000 ms; paint uses it to cycle the HUD between the level label, a second
     * label, the high score and the lives.
     */
    private long phaseTimer;
    private String scoreText = "0000";
    private boolean infoVisible;
    private boolean gameOverScreen;
    /**
     * Lines of the text resource split on '|'. Entries 0..4 are HUD and end-screen strings and
     * entries 5..12 become menu labels.
     */
    private String[] stringTable;

    // Configurazione di gioco
    public static GameConfig world;
// indica se la versione è completa o demo
    public static int fullGame = 0;

    /**
     * Raw code of the last key pressed.
     */
    public int lastKey;
    /**
     * Index 0 is the click sound, 1 the pickup sound, 2 the explosion sound, as loaded in the
     * constructor.
     */
    public Sound[] sounds = null;
    public boolean soundEnabled = true;
    /**
     * Scratch buffer that holds each WAV in turn while its Sound is built.
     */
    public byte[] soundData = null;

    /**
     * If any resource load throws IOException, every later step, including startLevel, is skipped
     * without notice.
     */
    public GameCanvas() {
        try {
            world = new GameConfig();
            // First world setup; startLevel repeats it with the second argument false.
            world.initAll(0, true);

            if (0 == 1) {
                homeX = START_X;
                homeY = START_Y;
            }

            sounds = new Sound[3];
            soundData = loadResource("/click.wav");
            sounds[0] = new Sound(soundData, Sound.FORMAT_WAV);
            soundData = loadResource("/get.wav");
            sounds[1] = new Sound(soundData, Sound.FORMAT_WAV);
            soundData = loadResource("/expl.wav");
            sounds[2] = new Sound(soundData, Sound.FORMAT_WAV);
            for (int i = 0; i < 3; i++) {
                // Raises each of the three sounds to the CHANNEL_MAX gain.
                sounds[i].setGain(CHANNEL_MAX);
            }

            starY = 0;
            starX = 0;

            // One flag per absolute key code; keyPressed and keyReleased index it with Math.abs,
            // so codes must stay below 128.
            keysDown = new boolean[128];
            if (0 == 1) {
                helpScreen = new RegistrationScreen(this, "022");
                if (helpScreen.isRegistered()) {
                    fullGame = 1;
                    totalLevels = 100;
                } else {
                    fullGame = 0;
                    totalLevels = 1;
                }
            } else {
                // Full game: 100 levels with fullGame set, so no DEMO banner is drawn.
                totalLevels = 100;
                fullGame = 1;
            }

            enemyFireChance = 5;
            if (0 == 0) {
                bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            } else if (0 == 0) {
                bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

            } else {
                bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            }
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

            //images
            coverImage = Image.createImage("/cover.png");
            patternImage = Image.createImage("/pattern.png");
            hearthImage = Image.createImage("/hearth.png");
            lifeImage = Image.createImage("/life.png");
            if (1 == 1) starTile = Image.createImage("/star.png");

            if (0 == 0) {
                // Proximity tuning paired with the chosen player sprite: range 20 trims the boss
                // radius, and offset 0 leaves the enemy radius untouched.
                playerRange = 20;
                playerYOffset = 0;
                playerImage = Image.createImage("/player.png");
            } else {
                playerRange = 28;
                playerYOffset = 4;
                playerImage = Image.createImage("/player_p.png");
            }

            if (0 == 0) {
                // 80 ms per frame targets about 12.5 frames per second.
                frameDelay = 80L;
            } else {
                frameDelay = 40L;
            }

            asteroidImage = Image.createImage("/ast_m.png");
            explosionImage = Image.createImage("/expl_g.png");
            enemyImage = Image.createImage("/enemy_n.png");
            bonusImage = Image.createImage("/bonus.png");
            demonImage = Image.createImage("/demon.png");

            if (0 == 0) {
                introImage = Image.createImage("/intro.png");
                autoFireInterval = 200L;
            } else {
                introImage = Image.createImage("/intro_p.png");
                autoFireInterval = 600L;
            }

            if (1 == 0) {
                for (int i = 0; i < 10; i++) {
                    starPositions[i][0] = randomInt(SCREEN_WIDTH);
                    starPositions[i][1] = randomInt(SCREEN_HEIGHT);
                }

            }

            arrowImage = Image.createImage("/arrow.png");
            // playerState must exist before startLevel and paint read its origin and lives.
            playerState = new PlayerState(this);
            menuScreen = new MenuScreen(this);
            // The high score is read from the store named "GDhiscore"; if the store is missing or
            // empty the defaults stay.
            byte[] savedScore = loadRecord("GDhiscore");
            if (savedScore != null) {
                highScoreText = new String(savedScore);
                highScore = Integer.parseInt(highScoreText);
                // Round-trips through int to normalise the text, for example "00120" becomes 120
                // and then "120".
                highScoreText = Integer.toString(highScore);
            }
            // Every frame, drawWorld renders into this screen-sized buffer before paint copies it
            // below the HUD.
            backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
            backGraphics = backBuffer.getGraphics();
            stringTable = loadTextLines("/galaxydemon_text_en.txt");
            if (stringTable != null) {
                // Copies text entries 5..12 into the eight menu labels.
                for (int i = 0; i < 8; i++) {
                    MenuScreen.menuLabels[i] = stringTable[i + 5];
                }

            }

            // Needs backGraphics, playerState and world to be ready, because it draws the world
            // and repositions the player.
            startLevel();
        } catch (IOException ioEx) {
        }
    }

    /**
     * Rebuilds the world and resets the view, intro, boss and key flags for the current level. It
     * is called at game start, on level advance, after a player death and when quitting to the
     * title.
     */
    public void startLevel() {
        world.initAll(0, false);
        introFrame = 0;
        // The intro sprite starts at the bottom of the screen and drawIntro raises it 4 px at a
        // time.
        introY = SCREEN_HEIGHT - world.halfCell;
        lastIntroTickAlt = 0L;
        lastIntroTick = 0L;
        introX = homeX - world.halfTile;
        introDirection = 1;
        playerReady = false;

        // Pre-renders the fresh world into the back buffer, using the player origin as the view
        // origin.
        drawWorld(backGraphics, (playerState.originX), (playerState.originY));

        levelCleared = false;

        levelEnded = false;
        autoFire = false;
        hitsCount = 0;
        bossActive = false;
        // Places the player at home with heading 0.
        resetPlayerPosition(true);
        scrollX = 0;
        scrollY = 0;
        scrollDir = 0;
        // The view restarts at world (0,0), and the fixed-point position must match it or the next
        // move would jump.
        worldXFixed = scrollX;
        worldYFixed = scrollY;
        // Clears any asteroid or enemy that the new world placed inside the starting view, each
        // with an explosion.
        destroyVisibleEnemies();

        // Integer division raises the fire threshold every five levels: level 0 gives 5 and level
        // 10 gives 7, that is 8 in 1000 chances per frame.
        enemyFireChance = 5 + level / 5;

    }

    @Override
    public void paint(Graphics graphics) {
        // Stored so other code can reach the last screen Graphics.
        currentGraphics = graphics;

        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        byte flags = 20;
        // Overlays are tried in priority order: help, then info, then menu, then title. Each
        // replaces the whole frame and returns before the world is drawn.
        if (helpVisible) {
            helpScreen.update();
            return;
        }

        if (infoVisible) {
            InfoScreen.paint(graphics);
            return;
        }

        if (menuScreen.isActive()) {
            menuScreen.paint(graphics);
            return;
        }

        if (gameState == STATE_TITLE) {
            if (0 == 0) {
                graphics.drawImage(coverImage, 0, 0, flags);
            } else {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

                graphics.drawImage(coverImage, (SCREEN_WIDTH - coverImage.getWidth()) >> 1, (SCREEN_HEIGHT - coverImage.getHeight()) >> 1, flags);
            }
            

            return;
        }

        //Draw the world on backgraphics
        drawWorld(backGraphics, (scrollX), (scrollY));

        if (0 == 0) {
            // Shifts the buffer 1 px right and HUD_HEIGHT down, so world coordinates line up under
            // the score bar.
            graphics.drawImage(backBuffer, 1, HUD_HEIGHT, flags);
        } else {
            graphics.drawImage(backBuffer, 0, 0, flags);
        }

        // The intro is drawn straight to the screen while the player is not ready, except after
        // game over.
        if (!playerReady && !gameOverShown) {
            drawIntro(graphics, introDirection, frameTime);
            // drawIntro narrows the clip to one strip frame, so the clip is reset before the HUD
            // is drawn.
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }

        // Draw score and life
        if (0 == 0) {

            // HUD panel: a blue box with dark inner bars and black frames, drawn over the top of
            // the screen.
            int boxX = 1;
            int boxY = 2;
            int boxWidth = SCREEN_WIDTH - 3;
            int boxHeight = 17;

            graphics.setColor(0x0000FF); // blu
            graphics.fillRect(boxX, boxY, boxWidth, boxHeight);

            // Righe blu scuro verticale + orizzontale
            graphics.setColor(0x000080); // blu scuro
            graphics.fillRect(4, 5, SCREEN_WIDTH - 8, 2);
            graphics.fillRect(4, 7, 2, 10);

            // Bordo esterno nero
            graphics.setColor(0x000000);
            graphics.drawRect(1, 2, SCREEN_WIDTH - 3, boxHeight);

            // Rettangolo interno nero
            graphics.drawRect(3, 4, 169, 13);        }

        graphics.setColor(COLOR_WHITE);
        graphics.setFont(smallFont);

        // The score is drawn top-left with no zero padding.
        scoreText = Integer.toString(score);
        graphics.drawString(scoreText, 7, 6, 20);

        // Aggiorna il record se necessario
        if (score > highScore) {
            // Only the in-memory record follows the score here; it reaches storage through
            // saveHighScore.
            highScore = score;
            highScoreText = Integer.toString(highScore);
        }

        String label = highScoreText;

        // phaseTimer cycles every 8 s: 0..1999 shows text 4 plus the level number, 2000..3999
        // shows text 3, 4000..5999 shows the high score, and 6000 onwards shows the heart and the
        // lives.
        if (phaseTimer >= 6000L) {
            int centerX = 79;
            int heartY = 7;

            // Mostra Hearth + Life
            graphics.drawImage(hearthImage, centerX, heartY, 20);
            int lifeStartX = centerX + 14;
            int lifeY = heartY - 2;
            // One life icon per remaining life, 14 px apart, starting right of the heart.
            for (int i = 0; i < playerState.lives; i++) {
                graphics.drawImage(lifeImage, lifeStartX + i * 14, lifeY, 20);
            }
        } else {
            // Cambia etichetta a seconda della fase
            if (phaseTimer < 2000L) {
                label = new StringBuffer()
                        .append(stringTable[4])
                        .append(" ")
                        .append(Integer.toString(level + 1))
                        .toString();
            } else if (phaseTimer < 4000L) {
                label = stringTable[3];
            }

            // Centratura standard del testo
            int textCenterX = 109;
            int textY = 6;
            // Anchor 17 is TOP | HCENTER, which centres the label on x = 109.
            graphics.drawString(label, textCenterX, textY, 17);
        }



        // Final-level screen: its text changes to a random colour every frame, with text 0 in the
        // full game and text 2 in small type in the demo.
        if (gameOverScreen) {
            graphics.setColor(randomInt(CHANNEL_MAX), randomInt(CHANNEL_MAX), randomInt(CHANNEL_MAX));
            graphics.setFont(bigFont);

            if (fullGame == 1) {
                // Anchor 65 is BASELINE | HCENTER.
                graphics.drawString(stringTable[0], 89, 115, 65);
            } else {
                graphics.setFont(smallFont);
                graphics.drawString(stringTable[2], 89, 115, 65);
            }
        }

        // Draw the player if ready
        if (playerReady && !levelCleared && !gameOverShown && !gameOverScreen) {
            if (0 == 0) {
                // Offset by the same (1, HUD_HEIGHT) as the back-buffer blit, so the ship lines up
                // with the world.
                playerState.draw(graphics, (playerState.originX + 1), (playerState.originY + HUD_HEIGHT));
            } else {
                playerState.draw(graphics, playerState.originX, playerState.originY);
            }
        }

        if (gameOverShown) {
            // The clip is limited to the play height while the game-over text is drawn.
            graphics.setClip(0, 0, SCREEN_WIDTH, PLAY_HEIGHT);
            graphics.setColor(COLOR_CYAN);
            graphics.setFont(bigFont);
            graphics.drawString(stringTable[1], 89, 115, 65);
        }

        // Boss arrow: a 14 px icon at top centre, chosen from a vertical strip by the main
        // direction from the player to the demon's centre.
        if (bossActive) {
            int arrowOffset = 0;
            int dx = world.demon.x + (world.demon.width >> 1) - (scrollX + playerState.originX);
            int dy = world.demon.y + (world.demon.height >> 1) - (scrollY + playerState.originY);
            // The dominant axis decides: strip row 0 up, 1 right, 2 down, 3 left. For example dx =
            // -50, dy = 20 picks the horizontal axis and dx <= 0 gives row 3.
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx <= 0) {
                    arrowOffset = 3;
                } else if (dx > 0) {
                    arrowOffset = 1;
                }
            } else if (dy <= 0) {
                arrowOffset = 0;
            } else if (dy > 0) {
                arrowOffset = 2;
            }
              final int arrowYPos;
            if (0 == 0) {
               arrowYPos = 24;
           } else {
               arrowYPos = 3;
            }
            // Row 3 gives a source offset of 42, so the image is drawn 42 px higher and the 14x14
            // clip shows only that row.
            int arrowSourceY = arrowOffset * 14;
            graphics.setClip(SCREEN_WIDTH / 2 - 7, arrowYPos, 14, 14);
            graphics.drawImage(arrowImage, SCREEN_WIDTH / 2 - 7, arrowYPos - arrowSourceY, flags);
        }

        // Restore clip
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // Draws the border of the monitor
        if (gameOverScreen) {
            graphics.setColor(randomInt(CHANNEL_MAX), randomInt(CHANNEL_MAX), randomInt(CHANNEL_MAX));
        } else {
            graphics.setColor(COLOR_CYAN);
        }
        if(0 == 0) {
            // Outer frame, play-area frame and HUD divider; during the final screen they share its
            // random colour.
            graphics.drawRect(0, 0, SCREEN_WIDTH-1, SCREEN_HEIGHT-1);

        int coreX = 1;
        int coreY = 20;
        int coreW = PLAY_WIDTH-3;
        int coreH = PLAY_HEIGHT-2;

        graphics.drawRect(coreX, coreY, coreW, coreH);
        graphics.drawLine(0,HUD_HEIGHT,SCREEN_WIDTH,HUD_HEIGHT);
        }

        // fullGame is 1 in this setup, so the banner appears only in demo mode.
        if (fullGame == 0) {
            graphics.setColor(randomInt(CHANNEL_MAX), randomInt(CHANNEL_MAX), randomInt(CHANNEL_MAX));
            graphics.drawString("DEMO", 141, 203, 68);
        }

        // Debug
        if (debugMode) {
            String text;
            if (bossActive) {
                text = (new StringBuffer()).append(
                        Long.toString(world.demon.health)).append(", ").append(
                        Long.toString(hitsCount)).append(", true").toString();
            } else {
                text = (new StringBuffer()).append(
                        Long.toString(world.demon.health)).append(", ").append(
                        Long.toString(hitsCount)).append(", false").toString();
            }

            text = (new StringBuffer()).append(Long.toString(world.enemyShots.length)).append(", ").append(Long.toString(scrollX)).append(", ").append(Long.toString(scrollY)).toString();
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.drawString(text, 0, 25, 20);

        }
    }

    @Override
    public void run() {
        // Captured so the loop can tell when hideNotify or the exit command has replaced
        // gameThread.
        Thread currentThread = Thread.currentThread();
        System.currentTimeMillis();

        // The loop ends once gameThread no longer refers to this thread; showNotify can then start
        // a fresh one.
        while (currentThread == gameThread) {
            try {
                this.frameTime = System.currentTimeMillis();
                updateFrame();
                repaint();
                serviceRepaints();
                // Sleeps only for the time left in the frame budget: a 30 ms update leaves 80 - 30
                // = 50 ms, and an overrun skips the sleep.
                long wait = frameDelay - (System.currentTimeMillis() - frameTime);
                if (wait > 0) Thread.sleep(wait);
            } catch (Throwable throwable) {
                // Any error in a frame is passed to showError and the loop goes on to the next
                // frame; that frame skips its sleep.
                showError(throwable);
            }
        }

    }

    /**
     * Advances one frame of game logic from the state flags, in a fixed priority order: title,
     * overlays, game over, level advance, level-clear sequence, then normal play.
     */
    public void updateFrame() {

        if (gameState == STATE_TITLE) {
            return;

        }

        if (menuScreen.isActive() || infoVisible) {
            return;

        }

        // Set only while past the title and overlay checks, so the HUD phase freezes while a menu
        // or info page is open.
        phaseTimer = frameTime % 8000L;

        // After game over only explosions keep animating, and input decides what comes next.
        if (gameOverShown || gameOverScreen) {

            updateExplosions(playerState.frame, frameTime);
            return;
        }

        // Advances one level; startLevel rebuilds the world for the new index.
        if (levelEnded) {
            level = level + 1;
            startLevel();
            return;
        }

        // During the clear sequence explosions finish playing, and level advance waits 5 s or a
        // FIRE press.
        if (levelCleared) {
            updateExplosions(playerState.frame, frameTime);
            // On the final level the end screen is raised here. Because gameOverScreen is checked
            // first on later frames, the level never advances past it.
            if (level == totalLevels - 1) {
                gameOverScreen = true;
                saveHighScore();
            }

            // A boss death at t = 20000 sets levelEnded on the first frame after t = 25000.
            if ((frameTime - levelClearedTime) > 5000L) {
                levelEnded = true;
            }
            return;
        }

        // Update game when playing
        updateGame(playerState.frame, frameTime);

        // Handled after updateGame, so held keys affect the next frame's movement.
        handleHeldKeys(frameTime);
        // Uses the view origin as the shot base; spawnPlayerBullets adds the player origin to
        // reach world coordinates.
        if (autoFire && ((frameTime - lastShotTime) > autoFireInterval)) {
            spawnPlayerBullets(scrollX, scrollY);
            lastShotTime = frameTime;
        }

        // Expires timed powers: a shield taken at t = 1000 with duration 6000 turns off on the
        // first frame after t = 7000.
        for (int i = 1; i < 4; i++) {
            if (powerActive[i] && ((frameTime - powerStartTimes[i]) > powerDurations[i])) {
                powerActive[i] = false;
            }
        }
    }

    /**
     * Uses >=, so a tie still rewrites record 1 of "GDhiscore".
     */
    public void saveHighScore() {
        if (score >= highScore) {
            highScore = score;
            highScoreText = Integer.toString(highScore);
            saveRecord(highScoreText.getBytes(), "GDhiscore");
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        // Recorded before any early return, so the keysDown table stays current even under
        // overlays.
        keysDown[Math.abs(keyCode)] = true;
        lastKey = keyCode;

        if (helpVisible) {
            return;

        }

        // The # key toggles sound in every state except help.
        if (keyCode == KEY_POUND) {
            soundEnabled = !soundEnabled;
            return;
        }

        int logicalKey = getGameAction(keyCode);

        // On the end screen FIRE clears the end flags and returns to the title; every other key is
        // ignored.
        if (gameOverScreen) {
            if (logicalKey == FIRE) {
                gameOverScreen = false;
                levelCleared = false;
                gameOverShown = false;
                gameState = STATE_TITLE;
            }

            return;
        }

        // Info pages: UP, LEFT, 2 or 4 go back a page, stopping at page 0; DOWN, RIGHT, FIRE, 8 or
        // 6 go forward.
        if (infoVisible) {
            if (!((logicalKey == UP) || (logicalKey == LEFT) || (keyCode == KEY_NUM2) || (keyCode == KEY_NUM4))) {
                if ((logicalKey == DOWN) || (logicalKey == RIGHT) || (logicalKey == FIRE) || (keyCode == KEY_NUM8) || (keyCode == KEY_NUM6)) {
                    playSound(0);
                    InfoScreen.pageIndex += 1;
                    // Going forward from the last page closes the info pages and rewinds them to
                    // page 0 for the next visit.
                    if (InfoScreen.pageIndex == InfoScreen.pages.size()) {
                        InfoScreen.pageIndex = 0;
                        infoVisible = false;
                        // When the info pages were opened from a game, a repaint is forced and the
                        // pause menu reopens, so play does not resume unseen.
                        if (gameState == STATE_READY) {
                            repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            serviceRepaints();
                            menuScreen.open(MenuScreen.MODE_PAUSE);
                        }

                    }

                }

            } else {
                playSound(0);
                if (InfoScreen.pageIndex > 0) {
                    InfoScreen.pageIndex -= 1;
                }

            }

            return;
        }

        // Menu navigation: DOWN or 8 moves down, UP or 2 moves up, FIRE, key code -20 or 5
        // confirms; other keys do nothing.
        if (menuScreen.isActive()) {
            if ((logicalKey == DOWN) || (keyCode == KEY_NUM8)) {
                playSound(0);
                menuScreen.selectNext();
            } else if (!(logicalKey == UP || keyCode == KEY_NUM2)) {
                if ((logicalKey == FIRE) || (keyCode == -20) || (keyCode == KEY_NUM5)) {
                    playSound(0);
                    menuScreen.confirm();
                }

            } else {
                playSound(0);
                menuScreen.selectPrevious();
            }

            return;
        }

        // During the clear sequence FIRE skips the remaining wait and advances at once.
        if (levelCleared) {
            if (logicalKey == FIRE) {
                levelEnded = true;
            }

            return;
        }

        // After game over FIRE returns to the title; the stored record was already written when
        // lives ran out.
        if (gameOverShown) {
            if (logicalKey == FIRE) {
                gameState = STATE_TITLE;
                gameOverShown = false;
            }

            return;
        }

        if (gameState == STATE_READY) {
            // While the intro plays, only FIRE has an effect, and it ends the intro early.
            if (!playerReady) {
                if (logicalKey == FIRE) {
                    playerReady = true;
                }

                return;
            }

            switch (logicalKey) {
                case UP:
                    // UP slows down and then reverses, and DOWN speeds up, both held within -5..5.
                    // keyHeld marks the key for handleHeldKeys to repeat.
                    scrollDir--;
                    if (scrollDir < -5) {
                        scrollDir = -5;
                    }
                    keyHeld[0] = 1;
                    break;

                case DOWN:
                    scrollDir++;
                    if (scrollDir > 5) {
                        scrollDir = 5;
                    }
                    keyHeld[1] = 1;
                    break;

                case LEFT:
                    playerState.move(PlayerState.BACK);
                    keyHeld[2] = 1;
                    break;

                case RIGHT:
                    playerState.move(PlayerState.FORWARD);
                    keyHeld[3] = 1;
                    break;

                case FIRE:
                    playSound(0);
                    // FIRE toggles auto-fire rather than firing a single shot.
                    autoFire = !autoFire;
                    break;
            }

            // Checked after the switch on raw codes, so these keys open the pause menu whatever
            // game action they map to.
            if (keyCode == KEY_STAR || keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_LEFT) {
                menuScreen.open(MenuScreen.MODE_PAUSE);
            }

        } else {
            // Outside play (on the title) FIRE opens the title menu.
            if (logicalKey == FIRE) {
                menuScreen.open(MODE_TITLE);
            }

        }

    }

    @Override
    public void keyReleased(int keyCode) {
        // Clears the key's flag before any early return, matching keyPressed.
        keysDown[Math.abs(keyCode)] = false;

        if (helpVisible) {
            return;

        }

        int logicalKey = getGameAction(keyCode);

        // Releasing a direction ends its repeat in handleHeldKeys; FIRE needs no release handling.
        if (gameState == STATE_READY) {
            switch (logicalKey) {
                case UP:
                    keyHeld[0] = 0;
                    break;

                case DOWN:
                    keyHeld[1] = 0;
                    break;

                case LEFT:
                    keyHeld[2] = 0;
                    break;

                case RIGHT:
                    keyHeld[3] = 0;
                    break;
            }

        }

    }

    /**
     * Held flags for UP, DOWN, LEFT, RIGHT in that order: set on press, cleared on release.
     */
    public int[] keyHeld = {0, 0, 0, 0};
    /**
     * One timer shared by all held keys, so a change of key waits out the interval left by the
     * previous one.
     */
    public long lastRepeatTime = 0;

    /**
     * Repeats held direction keys once per interval during play. Only the first held key in the
     * order UP, DOWN, LEFT, RIGHT acts in a frame.
     */
    public void handleHeldKeys(long currentTime) {

        if (gameState != STATE_READY) {
            return;

        }

        // Speed repeats every 100 ms, so holding UP from 0 reaches -5 after roughly half a second.
        if (keyHeld[0] == 1) { // UP
            if (currentTime - lastRepeatTime > 100) {
                scrollDir--;
                if (scrollDir < -5) {
                    scrollDir = -5;
                }

                lastRepeatTime = currentTime;
            }

        } else if (keyHeld[1] == 1) { // DOWN
            if (currentTime - lastRepeatTime > 100) {
                scrollDir++;
                if (scrollDir > 5) {
                    scrollDir = 5;
                }

                lastRepeatTime = currentTime;
            }

        } else if (keyHeld[2] == 1) { // LEFT
            // Turning repeats after 40 ms, but with 80 ms frames that comes to one turn step per
            // frame.
            if (currentTime - lastRepeatTime > 40) {
                playerState.move(PlayerState.BACK);
                lastRepeatTime = currentTime;
            }

        } else if (keyHeld[3] == 1) { // RIGHT
            if (currentTime - lastRepeatTime > 40) {
                playerState.move(PlayerState.FORWARD);
                lastRepeatTime = currentTime;
            }

        }

    }

    @Override
    public final void showNotify() {
        // The thread is created only when none is running, so repeated show events do not start a
        // second loop.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }

    }

    @Override
    public final void hideNotify() {
        // Nulling the reference makes run's loop condition fail, which stops the thread after its
        // current frame.
        gameThread = null;
    }

    /**
     * Returns the magnitude of a random int modulo bound, so randomInt(1000) gives 0..999; bound 0
     * returns 0 and avoids division by zero.
     */
    public static int randomInt(int bound) {

        if (bound == 0) {
            return 0;

        } else {
            return Math.abs(random.nextInt()) % bound;

        }

    }

    private void showError(Throwable error) {
        // Guardia: se il debug è disattivato, non mostriamo l’alert
        if (!debugMode) {
            return;

        }

        errorAlert.setString(error.toString());
        errorAlert.setTimeout(Alert.FOREVER);
        GalaxyDemon.showAlert(errorAlert);
    }

    /**
     * Moves the player back to homeX/homeY and resets its heading to frame 0; the flag argument
     * does not change this.
     */
    public void resetPlayerPosition(boolean reset) {
        playerState.originX = homeX;
        playerState.originY = homeY;
        playerState.frame = 0;

    }

    /**
     * Acts on menu selections. Mode MODE_MENU is the title menu (1 new game, 2 info, 3 exit, 4
     * help) and any other mode is the pause menu (1 resume, 2 info, 3 quit to title).
     */
    public void handleMenuCommand(int mode, int command) {
        if (mode == MODE_MENU) {
            switch (command) {
                case 1:
                    // A new game resets level, lives, weapon, heading, score and the HUD phase
                    // before startLevel rebuilds the world.
                    gameState = STATE_READY;
                    level = 0;
                    playerState.lives = 3;
                    playerState.weaponLevel = 0;
                    playerState.frame = 0;
                    score = 0;
                    scoreText = "00000";
                    phaseTimer = 0L;
                    startLevel();
                    menuScreen.close();
                    break;

                case 2:
                    infoVisible = true;
                    menuScreen.close();
                    break;

                case 3:
                    // Nulling the thread stops the game loop before the application is asked to
                    // end.
                    gameThread = null;
                    GalaxyDemon.instance.notifyDestroyed();
                    break;

                case 4:
                    // The help screen paints itself through update, and it takes over paint while
                    // helpVisible is true.
                    helpVisible = true;
                    menuScreen.close();
                    helpScreen.reset();
                    helpScreen.update();
                    break;
            }

        } else {
            switch (command) {
                case 1:
                    menuScreen.close();
                    break;

                case 2:
                    infoVisible = true;
                    menuScreen.close();
                    break;

                case 3:
                    // Quitting stores the record first, then resets the run and returns to the
                    // title with a rebuilt level.
                    saveHighScore();
                    level = 0;
                    playerState.lives = 3;
                    score = 0;
                    scoreText = "00000";
                    gameState = STATE_TITLE;
                    menuScreen.close();
                    startLevel();
                    break;
            }

        }

    }

    /**
     * Tiles patternImage from (0,0) until width and height are covered, top-left anchored; the
     * last row and column may run past the edge.
     */
    public static void fillPattern(Graphics g, int width, int height) {
        int imgWidth = patternImage.getWidth();
        int imgHeight = patternImage.getHeight();

        for (int y = 0; y < height; y += imgHeight) {
            for (int x = 0; x < width; x += imgWidth) {
                g.drawImage(patternImage, x, y, 20);
            }

        }

    }

    /**
     * Bounces the player off a sprite by reversing scrollDir and pushing the view one step of
     * speed * scrollDir along the heading. If the ship was stopped, it moves at speed 1 along the
     * sprite's own heading, which also becomes the player's heading. Returns the heading used.
     */
    public int reflectSprite(int speed, Actor sprite, int prevFrame) {
        if (scrollDir == 0) {
            scrollDir = 1;
            prevFrame = sprite.frame;
            playerState.frame = sprite.frame;
        } else {
            scrollDir = -scrollDir;
        }
        int step = speed * scrollDir;
        // Example: scrollDir 4, heading 8, speed 3 gives scrollDir -4 and step -12, so worldYFixed
        // grows by -12 * -256 = 3072, which is 12 px.
        worldXFixed += step * DX_TABLE[prevFrame];
        worldYFixed += step * DY_TABLE[prevFrame];
        scrollX = worldXFixed >> 8;
        scrollY = worldYFixed >> 8;
        return prevFrame;
    }

    /**
     * Applies a bonus by kind: 0 destroys visible enemies, 1..3 start the timed freeze, double
     * damage or shield, and 4..7 set weapon levels 1..4. Other kinds do nothing.
     */
    public void activatePowerUp(int kind) {
        switch (kind) {
            case 0: // SMART BOMB
                destroyVisibleEnemies();
                break;

            case 1: // Freeze asteroids and enemies
                powerStartTimes[kind] = frameTime;
                powerActive[kind] = true;
                break;

            case 4:
                playerState.weaponLevel = 1;
                break;

            case 5:
                playerState.weaponLevel = 2;
                break;

            case 6:
                playerState.weaponLevel = 3;
                break;

            case 2: // Weapon: DAMAGE boost
                powerStartTimes[kind] = frameTime;
                powerActive[kind] = true;
                break;

            case 3: // SHIELD
                powerStartTimes[kind] = frameTime;
                powerActive[kind] = true;
                break;

            case 7:
                playerState.weaponLevel = 4;
                break;
        }

    }

    /**
     * Runs one frame of play. It scrolls the view, moves the starfield, updates shots, then
     * handles asteroids, enemies and bonuses, explosions and the boss, each with its hit and
     * proximity tests. Last it checks boss spawn and enemy shots hitting the player.
     */
    public void updateGame(int aimFrame, long currentTime) {
        // With scrollDir 2 on heading 12, worldXFixed grows by 512 and the view moves 2 px right.
        worldXFixed += scrollDir * DX_TABLE[aimFrame];
        worldYFixed += scrollDir * DY_TABLE[aimFrame];
        scrollX = worldXFixed >> 8;
        scrollY = worldYFixed >> 8;

        // Opposite sign and a >> 7 scale make the stars move twice the world's pixel step in the
        // other direction.
        starOffsetX += -scrollDir * DX_TABLE[aimFrame];
        starOffsetY += -scrollDir * DY_TABLE[aimFrame];
        starX = starOffsetX >> 7;
        // Once the offset reaches a full screen width either way, it snaps back to 0;
        // drawStarfield's wrap copies keep the seam hidden.
        if ((starX <= -SCREEN_WIDTH) || (starX >= SCREEN_WIDTH)) {
            starOffsetX = 0;
            starX = starOffsetX >> 7;
        }
        starY = starOffsetY >> 7;
        if ((starY <= -SCREEN_HEIGHT) || (starY >= SCREEN_HEIGHT)) {
            starOffsetY = 0;
            starY = starOffsetY >> 7;
        }

        // Only active shots move; the last argument passes the ship speed magnitude scaled by 256.
        for (int i = 0; i < world.playerShots.length; i++) {
            if (world.playerShots[i].active != 0) {
                world.playerShots[i].update(-1, scrollX, scrollY, worldXFixed, worldYFixed, false, Math.abs(scrollDir << 8));
            }

        }

        for (int i = 0; i < world.enemyShots.length; i++) {
            if (world.enemyShots[i].active != 0) {
                world.enemyShots[i].update(-1, scrollX, scrollY, worldXFixed, worldYFixed, false, Math.abs((world.enemyShots[i].accumulator << 8)));
            }

        }

        int asteroidHalfSize = world.asteroidWidth >> 1;

        for (int i = 0; i < world.asteroids.length; i++) {
            // Freeze stops asteroid movement, but the hit and bump tests below still run.
            if (!powerActive[1]) {
                world.asteroids[i].update(currentTime, scrollX, scrollY, worldXFixed, worldYFixed, true, 0);
            }

            Actor asteroid = world.asteroids[i];

            if (asteroid.kind == 0) {
                System.err.println("Asteroide invisibile!");
            }

            // Tests player shots against the asteroid's centre, with half its width as the radius;
            // a hit uses up the shot and sets damage.
            if (collideWithAny(world.playerShots, asteroid.x + asteroidHalfSize, asteroid.y + asteroidHalfSize, asteroidHalfSize)) {

                asteroid.health -= damage;
                if (asteroid.health <= 0) {
                    score += asteroid.points;
                    spawnExplosion(asteroid, currentTime);
                    asteroid.respawn(worldXFixed, worldYFixed, SCREEN_WIDTH, SCREEN_HEIGHT);

                    // Only kills count toward the boss; a hit that leaves health above zero does
                    // not.
                    hitsCount++;
                    playSound(2);
                }

            }

            // Bump radius is the full width minus playerYOffset + 4; with a 24 px asteroid and
            // offset 0 that is 20 px from the player's world position.
            if (isNearPlayer((asteroid.x + asteroidHalfSize), (asteroid.y + asteroidHalfSize), (asteroidHalfSize << 1) - (playerYOffset + 4))) {
                // Bumping reverses the ship. The asteroid keeps the returned heading if the ship
                // now moves backwards, otherwise it gets the opposite heading from ROTATE_TABLE,
                // which maps i to (i + 8) & 15.
                aimFrame = reflectSprite(3, asteroid, aimFrame);
                if (scrollDir < 0) {
                    asteroid.frame = aimFrame;
                } else {
                    asteroid.frame = ROTATE_TABLE[aimFrame];
                }

            }

        }

        int enemyHalfSize = world.enemyHeight >> 1;

        for (int i = 0; i < world.enemies.length; i++) {
            // Enemy animation ticks even under freeze; only movement is frozen.
            world.enemies[i].tick(currentTime);

            if (!powerActive[1]) {
                world.enemies[i].update(currentTime, scrollX, scrollY, worldXFixed, worldYFixed, true, 0);
            }

            Actor enemy = world.enemies[i];

            if (enemy.kind == 0) {
                System.err.println("Nemico invisibile!");
            }

            // animFrame serves as the enemy's bullet pattern type (0..4) as well as its image
            // frame.
            spawnEnemyBullets(enemy, enemy.animFrame, scrollX, scrollY);

            if (collideWithAny(world.playerShots, enemy.x + enemyHalfSize, enemy.y + enemyHalfSize, enemyHalfSize)) {

                enemy.health -= damage;
                if (enemy.health <= 0) {
                    score += enemy.points;
                    spawnExplosion(enemy, currentTime);
                    enemy.respawn(worldXFixed, worldYFixed, SCREEN_WIDTH, SCREEN_HEIGHT);

                    // A respawned enemy gets a new random image frame, which also changes its
                    // bullet pattern.
                    enemy.animFrame = randomInt(world.enemyFrames);
                    hitsCount++;
                    playSound(2);
                }

            }

            if (isNearPlayer((enemy.x + enemyHalfSize), (enemy.y + enemyHalfSize), (enemyHalfSize << 1) - playerYOffset)) {
                aimFrame = reflectSprite(3, enemy, aimFrame);
                if (scrollDir < 0) {
                    enemy.frame = aimFrame;
                } else {
                    enemy.frame = ROTATE_TABLE[aimFrame];
                }

            }

        }

        int bonusHalfSize = world.bonusWidth >> 1;
        for (int i = 0; i < world.bonuses.length; i++) {
            // Bonuses keep moving under freeze.
            world.bonuses[i].update(currentTime, scrollX, scrollY, worldXFixed, worldYFixed, true, 0);

            Actor bonus = world.bonuses[i];

            if (isNearPlayer(bonus.x + bonusHalfSize, bonus.y + bonusHalfSize, bonusHalfSize << 1)) {
                // The bonus image frame doubles as its power-up kind, so frame 3 grants the
                // shield.
                activatePowerUp(bonus.animFrame);
                score += bonus.points;
                bonus.respawn(worldXFixed, worldYFixed, SCREEN_WIDTH, SCREEN_HEIGHT);

                bonus.animFrame = randomInt(world.bonusFrames);
                playSound(1);
            }

        }

        // Explosions are ticked and moved only while active.
        for (int i = 0; i < world.explosions.length; i++) {
            if (world.explosions[i].active != 0) {
                world.explosions[i].tick(currentTime);
                world.explosions[i].update(currentTime, scrollX, scrollY, worldXFixed, worldYFixed, false, 0);
            }

        }

        if (bossActive) {
            if (!powerActive[1]) {
                world.demon.update(currentTime, scrollX, scrollY, worldXFixed, worldYFixed, true, 0);

            }

            world.demon.tick(currentTime);

            Actor demon = world.demon;
            // The demon always fires pattern 4: four shots at 40 damage each.
            spawnEnemyBullets(demon, 4, scrollX, scrollY);

            int bossHalfSize = world.demonHeight >> 1;

            if (collideWithAny(world.playerShots, demon.x + bossHalfSize, demon.y + bossHalfSize, bossHalfSize)) {

                demon.health -= damage;
                // Boss death clears the level. The departure intro (direction 0) starts from the
                // home height, the kill count resets, and visible enemies are cleared.
                if (demon.health <= 0) {
                    score += demon.points;
                    spawnExplosion(demon, currentTime);
                    demon.respawn(worldXFixed, worldYFixed, SCREEN_WIDTH, SCREEN_HEIGHT);

                    playSound(2);
                    levelCleared = true;
                    levelClearedTime = currentTime;
                    introDirection = 0;
                    introY = homeY;
                    introFrame = 0;
                    playerReady = false;

                    bossActive = false;
                    hitsCount = 0;

                    destroyVisibleEnemies();
                }

            }

            // Reflecting here changes only the player's speed and position; the demon keeps its
            // heading because the return value is discarded.
            if (isNearPlayer((demon.x + bossHalfSize), (demon.y + bossHalfSize), (bossHalfSize << 1) - playerRange)) {
                reflectSprite(2, demon, aimFrame);
            }

        }

        // After five kills the demon respawns into the world and the count restarts for the next
        // appearance.
        if ((!bossActive) && (hitsCount >= 5)) {
            bossActive = true;
            world.demon.respawn(worldXFixed, worldYFixed, SCREEN_WIDTH, SCREEN_HEIGHT);

            hitsCount = 0;
        }

        // The player hit test uses the home anchor, not playerState's origin, with a quarter tile
        // as the radius; an active shield skips it.
        if (!powerActive[3] && collideWithAny(world.enemyShots, (scrollX + homeX), (scrollY + homeY), world.quarterTile)) {

            // Reuses the shipWreck actor as a template, sized to the player tile, so
            // spawnExplosion centres the blast on the ship.
            Actor explosion = world.shipWreck;
            explosion.x = scrollX + homeX - world.halfTile;
            explosion.y = scrollY + homeY - world.halfCell;
            explosion.frame = playerState.frame;
            explosion.width = world.tileSize;
            explosion.height = world.cellSize;

            spawnExplosion(explosion, currentTime);
            playSound(2);
            playerReady = false;
            playerState.lives--;
            playerState.weaponLevel = 0;
            if (playerState.lives <= 0) {
                saveHighScore();
                gameOverShown = true;
            }

            // Each death rebuilds the level, replays the intro and resets boss progress, even when
            // lives reach zero.
            startLevel();
        }

    }

    /**
     * Animates the ship intro from a vertical strip of eight tileSize x cellSize frames. The strip
     * frame advances every 100 ms and the ship rises 4 px every 40 ms until the end condition sets
     * playerReady.
     */
    public void drawIntro(Graphics g, int direction, long currentTime) {
        int animationOffset;
        if (0 == 0) {
            animationOffset = 8;
        } else {
            animationOffset = -4;
        }

        // The frame index stops at 7, the last strip row.
        if (currentTime - lastIntroTick > 100L) {
            lastIntroTick = currentTime;
            introFrame++;
            if (introFrame >= 8) {
                introFrame = 7;
            }

        }

        // The arrival intro ends once the sprite reaches homeY + halfCell - 8. The departure ends
        // once it passes the top of the screen.
        if (currentTime - lastIntroTickAlt > 40L) {
            lastIntroTickAlt = currentTime;
            introY -= 4;
            if (direction == 0) {
                if (introY <= 0) {
                    playerReady = true;
                }

            } else if (introY <= homeY + world.halfCell - animationOffset) {
                playerReady = true;
            }

        }

        // Departure plays rows 0..7 in order and arrival plays them reversed; for example
        // introFrame 2 on arrival shows row 5.
        int frameOffset;
        if (direction == 0) {
            frameOffset = introFrame * world.cellSize;
        } else {
            frameOffset = ((8 - introFrame) - 1) * world.cellSize;
        }

        // The clip shows a single strip cell, and the image is shifted up so that cell lands at
        // introY.
        g.setClip(introX, introY, world.tileSize, world.cellSize);
        g.drawImage(introImage, introX, introY - frameOffset, 20);
    }

    /**
     * Only advances explosion animations; it runs while play is halted for game over or level
     * clear.
     */
    public void updateExplosions(int aimFrame, long currentTime) {
        for (int i = 0; i < world.explosions.length; i++) {
            if (world.explosions[i].active != 0) {
                world.explosions[i].tick(currentTime);
            }

        }

    }

    /**
     * Explodes and respawns each asteroid and enemy whose top-left corner lies in the view, with
     * 10 px slack on the left and top. It adds no score and no kills; bonuses and the demon are
     * left alone.
     */
    public void destroyVisibleEnemies() {
        for (int i = 0; i < world.asteroids.length; i++) {
            Actor asteroid = world.asteroids[i];
            int dx = asteroid.x - scrollX;
            int dy = asteroid.y - scrollY;

            if (dx >= -10 && dx <= SCREEN_WIDTH && dy >= -10 && dy <= SCREEN_HEIGHT) {
                spawnExplosion(asteroid, frameTime);
                asteroid.respawn(worldXFixed, worldYFixed, SCREEN_WIDTH, SCREEN_HEIGHT);

            }

        }

        for (int i = 0; i < world.enemies.length; i++) {
            Actor enemy = world.enemies[i];
            int dx = enemy.x - scrollX;
            int dy = enemy.y - scrollY;

            if (dx >= -10 && dx <= SCREEN_WIDTH && dy >= -10 && dy <= SCREEN_HEIGHT) {
                spawnExplosion(enemy, frameTime);
                enemy.respawn(worldXFixed, worldYFixed, SCREEN_WIDTH, SCREEN_HEIGHT);

            }

        }

    }

    /**
     * Alternative backdrop: clears to black and plots the ten starPositions points, wrapped so
     * they tile across the screen.
     */
    public void drawStarDots(Graphics g, int scrollX, int scrollY) {

        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(COLOR_WHITE);

        for (int i = 0; i < 10; i++) {
            // The negative remainder is corrected: star x 10 with scroll 50 gives -40, then 136.
            int x = (starPositions[i][0] - scrollX) % SCREEN_WIDTH;
            if (x < 0) {
                x += SCREEN_WIDTH;
            }
            int y = (starPositions[i][1] - scrollY) % SCREEN_HEIGHT;
            if (y < 0) {
                y += SCREEN_HEIGHT;
            }
            g.drawLine(x, y, x, y);
        }

    }

    /**
     * Renders one frame of the world into g, with screen position = world position - (scrollX,
     * scrollY). Later passes draw over earlier ones: starfield, bonuses, asteroids, enemies, boss,
     * shots, explosions, then power-up icons.
     */
    public void drawWorld(Graphics g, int scrollX, int scrollY) {
        // Resets the clip left by earlier icon or intro drawing.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if(1 == 1)drawStarfield(g,scrollX, scrollY);
        else drawStarDots(g, scrollX, scrollY);

        for (int i = 0; i < world.bonuses.length; i++) {
            world.bonuses[i].draw(g, scrollX, scrollY);
        }

        for (int i = 0; i < world.asteroids.length; i++) {
            world.asteroids[i].draw(g, scrollX, scrollY);
        }

        for (int i = 0; i < world.enemies.length; i++) {
            world.enemies[i].draw(g, scrollX, scrollY);
        }

        if (bossActive) {
            world.demon.draw(g, scrollX, scrollY);
        }

        for (int i = 0; i < world.playerShots.length; i++) {
            if (world.playerShots[i].active != 0) {
                world.playerShots[i].draw(g, scrollX, scrollY);
            }
        }

        for (int i = 0; i < world.enemyShots.length; i++) {
            if (world.enemyShots[i].active != 0) {
                world.enemyShots[i].draw(g, scrollX, scrollY);
            }
        }

        for (int i = 0; i < world.explosions.length; i++) {
            if (world.explosions[i].active != 0) {
                world.explosions[i].draw(g, scrollX, scrollY);
            }
        }

        // Power-up icons sit at the bottom-left of the play area. Row i of the bonus strip is
        // clipped and drawn for each active timed power.
        int iconX = 4;
        int iconY;
        if (0 == 0) {
             iconY = PLAY_HEIGHT - world.bonusHeight - 6;
        } else {
             iconY = SCREEN_HEIGHT - world.bonusHeight - 6;
        }

        for (int i = 1; i < 4; i++) {
            if (powerActive[i]) {
                int offsetY = i * world.bonusHeight;
                g.setClip(iconX, iconY, world.bonusWidth, world.bonusHeight);
                g.drawImage(bonusImage, iconX, iconY - offsetY, 20);
            }

            // The slot advances even for inactive powers, so each power keeps a fixed icon
            // position.
            iconX += world.bonusWidth + 2;
        }

    }

    /**
     * Finds the first active sprite within radius of (x, y) by squared distance, measured from the
     * sprite's top-left corner. That sprite is deactivated, its damage goes into the shared damage
     * field (doubled under power 2), and true is returned.
     */
    public boolean collideWithAny(Actor sprites[], int x, int y, int radius) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].active == 1) {
                Actor sprite = sprites[i];
                int dx = x - sprite.x;
                int dy = y - sprite.y;
                // Example: dx 3, dy 4 gives 25, which is a hit for any radius of 5 or more.
                if (dx * dx + dy * dy <= radius * radius) {
                    sprites[i].active = 0;
                    damage = sprites[i].damage;
                    if (powerActive[2]) {
                        damage += damage;
                    }
                    return true;

                }

            }

        }

        return false;
    }

    /**
     * True when (x, y) lies within radius of the player's world position, the view origin plus the
     * player origin; the boundary counts as inside.
     */
    public boolean isNearPlayer(int x, int y, int radius) {
        int playerX = scrollX + playerState.originX;
        int playerY = scrollY + playerState.originY;
        int dx = x - playerX;
        int dy = y - playerY;
        if (dx * dx + dy * dy <= radius * radius) {
            return true;

        } else {
            return false;
        }

    }

    /**
     * Damage per shot type: 0 and 2 give 10, 1 and 3 give 20, 4 gives 40, any other type gives
     * -10.
     */
    public int getShotDamage(int kind) {
        switch (kind) {
            case 0:
                return 10;

            case 1:
                return 20;

            case 2:
                return 10;

            case 3:
                return 20;

            case 4:
                return 40;

            default:
                return -10;
        }

    }

    /**
     * Fires a volley from the player's world position, one shot per weapon spread offset, with
     * damage from getShotDamage by weapon level.
     */
    public void spawnPlayerBullets(int x, int y) {
        int count;
        int[] offsets = {0, 0, 0, 0};

        count = 1;
        // Offsets are heading steps: level 2 adds the reverse, level 3 adds the two
        // perpendiculars, level 4 adds both neighbours and the reverse.
        switch (playerState.weaponLevel) {
            case 0:
                count = 1;
                break;

            case 1:
                count = 1;
                break;

            case 2:
                count = 2;
                offsets[0] = 0;
                offsets[1] = 8;
                break;

            case 3:
                count = 3;
                offsets[0] = 0;
                offsets[1] = 4;
                offsets[2] = 12;
                break;

            case 4:
                count = 4;
                offsets[0] = 0;
                offsets[1] = 1;
                offsets[2] = 15;
                offsets[3] = 8;
                break;
        }

        for (int i = 0; i < count; i++) {
            // Each shot takes the first inactive slot; when the pool is full, that shot is
            // skipped.
            for (int j = 0; j < world.playerShots.length; j++) {
                if (world.playerShots[j].active != 0) {
                    continue;
                }

                Actor shot = world.playerShots[j];
                // The heading is wrapped to 0..15 and then reversed through ROTATE_TABLE; player
                // heading 3 at level 3 gives 3, 7, 15, mapped to 11, 15, 7.
                shot.frame = ROTATE_TABLE[(playerState.frame + offsets[i]) & 15];
                shot.x = x + playerState.originX;
                shot.y = y + playerState.originY;
                // Fixed-point copies of the pixel position are kept in step with it for shot
                // movement.
                shot.fixedX = shot.x << 8;
                shot.fixedY = shot.y << 8;
                shot.active = 1;
                shot.shotKind = playerState.weaponLevel;
                shot.damage = getShotDamage(playerState.weaponLevel);
                break;
            }

        }

    }

    /**
     * Lets an enemy fire a volley of pattern bulletType at the player's home anchor, but only when
     * its centre is near the view and a random draw passes.
     */
    public void spawnEnemyBullets(Actor enemy, int bulletType, int viewX, int viewY) {
        int count;
        int[] offsets = {0, 0, 0, 0};

        int enemyX = enemy.x + (enemy.width >> 1) - viewX;
        int enemyY = enemy.y + (enemy.height >> 1) - viewY;
        // Enemies more than 10 px past the left or top edge, or any distance past the right or
        // bottom edge, never fire.
        if (enemyX < -10 || enemyX > SCREEN_WIDTH || enemyY < -10 || enemyY > SCREEN_HEIGHT) {
            return;
        }

        // Fires only when the draw is at most enemyFireChance: 6 of 1000 values per frame at the
        // base value 5.
        if (randomInt(1000) > enemyFireChance) {
            return;
        }

        count = 1;
        switch (bulletType) {
            case 0:
                count = 1;
                break;

            case 1:
                count = 1;
                break;

            case 2:
                count = 2;
                offsets[0] = 0;
                offsets[1] = 8;
                break;

            case 3:
                count = 3;
                offsets[0] = 0;
                offsets[1] = 4;
                offsets[2] = 12;
                break;

            case 4:
                count = 4;
                offsets[0] = 0;
                offsets[1] = 1;
                offsets[2] = 15;
                offsets[3] = 8;
                break;
        }

        // Offset from the player anchor to the enemy's centre, both in screen coordinates.
        int dx = enemyX - homeX;
        int dy = enemyY - homeY;

        int frame = enemy.frame;

        // One of eight headings from the signs: above-left gives 14, whose table entries (+128,
        // +128) point down and right toward the player. When both offsets are zero the enemy's own
        // frame is kept.
        if (dx < 0 && dy < 0) {
            frame = 14;
        } else if (dx == 0 && dy < 0) {
            frame = 0;
        } else if (dx > 0 && dy < 0) {
            frame = 2;
        } else if (dx > 0 && dy == 0) {
            frame = 4;
        } else if (dx > 0 && dy > 0) {
            frame = 6;
        } else if (dx == 0 && dy > 0) {
            frame = 8;
        } else if (dx < 0 && dy > 0) {
            frame = 10;
        } else if (dx < 0 && dy == 0) {
            frame = 12;
        }

        for (int i = 0; i < count; i++) {
            for (int j = 0; j < world.enemyShots.length; j++) {
                if (world.enemyShots[j].active != 0) {
                    continue;
                }
                Actor shot = world.enemyShots[j];
                // Headings wrap to 0..15 without reversal, unlike player shots. shotKind 5 marks
                // the shot as an enemy bullet.
                shot.frame = (frame + offsets[i]) & 15;
                shot.x = enemy.x + (enemy.width >> 1);
                shot.y = enemy.y + (enemy.height >> 1);
                shot.fixedX = shot.x << 8;
                shot.fixedY = shot.y << 8;
                shot.active = 1;
                shot.shotKind = 5;
                shot.damage = getShotDamage(bulletType);
                break;
            }
        }

    }

    /**
     * Starts the first free explosion, centred on the sprite, copying its speedStep and heading.
     * With every slot busy, no explosion appears.
     */
    public void spawnExplosion(Actor sprite, long currentTime) {
        for (int i = 0; i < world.explosions.length; i++) {
            Actor explosion = world.explosions[i];
            if (explosion.active != 0) {
                continue;
            }

            // Centres the blast: a 32 px sprite at x 100 with a 16 px explosion gives 100 + 16 - 8
            // = 108.
            explosion.x = sprite.x + (sprite.width >> 1) - (world.explosionWidth >> 1);
            explosion.y = sprite.y + (sprite.height >> 1) - (world.explosionHeight >> 1);
            explosion.fixedX = explosion.x << 8;
            explosion.fixedY = explosion.y << 8;
            explosion.speedStep = sprite.speedStep;
            explosion.frame = sprite.frame;
            explosion.lastAnimTime = currentTime;
            explosion.active = 1;
            break;
        }

    }

    /**
     * Writes data as record 1 of the named store, creating the store if needed. Returns true on
     * success; on failure it closes the store and returns false.
     */
    public boolean saveRecord(byte data[], String recordName) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, true);
            // A store that already has a record gets record 1 overwritten, so it holds one value.
            if (store.getNumRecords() != 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
            return true;
        } catch (Exception exception) {
            // a failed write leaves the store open
            if (store != null) try { store.closeRecordStore(); } catch (Exception e) {}
        }
        return false;
    }

    /**
     * Returns record 1 of the named store, or null when the store is missing, empty or cannot be
     * read; the store is not created.
     */
    public byte[] loadRecord(String recordName) {
        byte data[] = null;
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            if (store.getNumRecords() != 0) {
                data = store.getRecord(1);
            }

            store.closeRecordStore();
        } catch (Exception exception) {
        }
        return data;
    }

    /**
     * Reads a text resource and splits it on '|'; text after the last '|' is dropped, so "A|B|C"
     * gives {"A", "B"}. Any failure returns null.
     */
    public final static String[] loadTextLines(String resourceName) {
        StringBuffer text = new StringBuffer();
        Vector lines = new Vector();

        try {
            InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(resourceName);
            InputStreamReader reader = new InputStreamReader(in);

            int c;
            while ((c = reader.read()) != -1) {
                if (c == '|') {
                    lines.addElement(text.toString());
                    text.setLength(0);
                } else {
                    text.append((char) c);
                }

            }

            reader.close();
            String result[] = new String[lines.size()];

            for (int i = 0; i < result.length; i++) {
                result[i] = lines.elementAt(i).toString();
            }

            return result;
        } catch (Exception exception) {
        }

        return null;
    }

    /**
     * Loads a whole resource into an exact-size array by reading it twice: the first pass counts
     * bytes in 100-byte chunks, the second reads that count. Any failure returns null.
     */
    public final byte[] loadResource(String resourcePath) {
        InputStream inputStream = null;
        byte resourceData[] = null;
        byte chunk[] = new byte[100];
        try {
            inputStream = ownClass.getResourceAsStream(resourcePath);
            int totalBytes = 0;
            int bytesRead;
            do {
                bytesRead = inputStream.read(chunk);
                if (bytesRead > 0) {
                    totalBytes += bytesRead;

                }

            } while (bytesRead > 0);
            inputStream.close();
            // The stream is reopened because the counting pass has already consumed the first one.
            inputStream = ownClass.getResourceAsStream(resourcePath);
            resourceData = new byte[totalBytes];
            new DataInputStream(inputStream).readFully(resourceData);
            inputStream.close();
        } catch (Exception exception) {

            return null;
        }

        return resourceData;
    }

    /**
     * Plays one of the three loaded sounds, stopping every sound first so clips never overlap;
     * nothing plays while sound is off.
     */
    public void playSound(int baseIndex) {

        if (!soundEnabled || sounds[baseIndex] == null) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            sounds[i].stop();
        }

        sounds[baseIndex].play(2);
    }

    /**
     * Draws the star tile at (starX, starY) plus wrap copies on the side opposite to its shift. Up
     * to four copies together cover the screen.
     */
    public void drawStarfield(Graphics g, int scrollX, int scrollY) {

        g.drawImage(starTile, starX, starY, 20);
        // Because updateGame keeps starX inside (-176, 176), the remainder has starX's sign: a
        // positive shift needs a copy one width to the left, and a negative shift one to the
        // right.
        if (starX % SCREEN_WIDTH > 0) {
            g.drawImage(starTile, starX - SCREEN_WIDTH, starY, 20);
            if (starY % PLAY_HEIGHT > 0) {
                g.drawImage(starTile, starX - SCREEN_WIDTH, starY - SCREEN_HEIGHT, 20);
            } else if (starY % PLAY_HEIGHT < 0) {
                g.drawImage(starTile, starX - SCREEN_WIDTH, starY + SCREEN_HEIGHT, 20);

            }

        } else if (starX % SCREEN_WIDTH < 0) {
            g.drawImage(starTile, starX + SCREEN_WIDTH, starY, 20);
            if (starY % PLAY_HEIGHT > 0) {
                g.drawImage(starTile, starX + SCREEN_WIDTH, starY - SCREEN_HEIGHT, 20);
            } else if (starY % PLAY_HEIGHT < 0) {
                g.drawImage(starTile, starX + SCREEN_WIDTH, starY + SCREEN_HEIGHT, 20);

            }

        }

        // The same rule applies vertically for the copy above or below the main tile.
        if (starY % PLAY_HEIGHT > 0) {
            g.drawImage(starTile, starX, starY - SCREEN_HEIGHT, 20);
        } else if (starY % PLAY_HEIGHT < 0) {
            g.drawImage(starTile, starX, starY + SCREEN_HEIGHT, 20);

        }

    }

}
