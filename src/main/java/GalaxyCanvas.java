/*
 * Runs a 128x128 top-down space shooter on a Nokia full-screen canvas. A thread started by
 * showNotify calls updateGame and then repaints on every pass, while the key callbacks only set
 * flags and speeds for the next update to read. updateGame moves the scrolling view in 8.8 fixed
 * point from speed and direction, advances the sprite pools held in ChannelBank, resolves shot and
 * body collisions, and switches among play, level clear, game over and the final message. paint
 * either hands off to the help screen, the menu or the cover, or renders the world into the shared
 * off-screen buffer and frames it with the HUD, the ship's intro animation and the boss arrow.
 * Most game state is static and shared with the menu, cursor and sprite code, so resetLevel can
 * only run after ChannelBank is filled and the cursor exists.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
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

public class GalaxyCanvas
        extends FullCanvas
        implements Runnable {

    private Class clazz = this.getClass();

    public static final int ZERO = 0;
    public static final int NONE = 0;

    public static final int SCREEN_SIZE_128 = 128;

    public static final int SCREEN_WIDTH = 128;
    public static final int SCREEN_HEIGHT = 128;

    public static final int PLAY_HEIGHT = 108;       // area di gioco sotto l'HUD
    public static final int STATUS_BAR_HEIGHT = 21;  // altezza dell'HUD

    public static final int STEP = 1;
    public static final int MAX_SHOTS = 256;
    public static final int MAX_EFFECTS = 256;

    public static final int SPRITE_SIZE = 64;
    public static final int SCREEN_CENTER = 64;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAY = 1;

    // Posizione del giocatore sullo schermo
    private static int PLAYER_X = 64;
    /**
     * Fixed screen point of the ship inside the play area. resetView copies it into the cursor
     * offsets, and the player-hit test and enemy aiming add it to viewX/viewY to get the ship's
     * world point.
     */
    private static int PLAYER_Y2 = 54;

    public static final int COLOR_WHITE = 0x00FFFFFF;
    public static final int COLOR_BLACK = 0x00000000;
    public static final int COLOR_MAGENTA = 0x00CC00CC;
    public static final int COLOR_NAVY = 0x00000080;
    public static final int COLOR_BLUE = 0x000000FF;
    public static final int COLOR_CYAN = 0x0000FFFF;
    public static final int COLOR_GRAY = 0x00666666;
    public static final int COLOR_ORANGE = 0x00FFAA00;
    public static final int COLOR_LIGHT_YELLOW = 0x00FFFF00;
    public static final int COLOR_RED = 0x00FF0000;
    public static final int COLOR_GREEN = 0x0000FF00;

    public static final int KEY_NONE = 0;
    public static final int KEY_UP = 1;
    public static final int KEY_DOWN = 2;
    public static final int KEY_LEFT = 3;
    public static final int KEY_RIGHT = 3;
    public static final int KEY_FIRE = 8;

    public static final int MODE_MENU = 1;
    public static final int MODE_GAME = 2;

    public static final int DIRECTION = 3;

    /**
     * Per-frame firing threshold out of 1000 for each on-screen enemy. spawnEnemyShot fires when
     * randomInt(1000) is at most this value, so 5 gives 6 chances in 1000. resetLevel raises it by
     * one every five levels.
     */
    public static int DIFFICULTY = 5;
    // true quando il demone (boss) è in campo
    public static boolean bossActive = false;
    /**
     * Trim values taken off contact radii in updateFrame. PLAYER_OFFSET shortens the asteroid and
     * enemy radius and PLAYER_RADIUS shortens the boss radius. With the player_p image they are 28
     * and 4.
     */
    public static int PLAYER_RADIUS;
    public static int PLAYER_OFFSET;
    public static int MAX_LEVEL = 100;

    public static Font bigFont;
    public static Font smallFont;
    /**
     * run keeps looping only while this field still refers to the running thread. Clearing it from
     * hideNotify or a quit ends the loop.
     */
    private Thread animThread;
    private long lastFrameTime;
    /**
     * STATE_IDLE shows the cover and skips updates, and STATE_PLAY runs the game. The menu and the
     * help pages are drawn on top of either state.
     */
    private int gameState = 0;

    /* ---------------- Buffer di rendering ---------------- */
    public static Image bufferImage;
    /**
     * Off-screen 128x128 image that drawWorld fills each frame. paint then copies it below the
     * HUD.
     */
    public static Graphics bufferGraphics;
    public static Image starImage;

    private int score;
    private int level = 0;
    /**
     * levelClear is set when the boss dies and holds the game until levelEnding is set, either 5 s
     * later or on FIRE. levelEnding makes the next update advance the level. introDone stays false
     * while the ship's arrival or departure plays, and during that time only FIRE is acted on.
     */
    private boolean levelClear = false;
    private boolean levelEnding;
    private boolean gameOver;
    private boolean introDone;

    public static final Random random = new Random();

    public static Image patternImage;
    public static Image hearthImage;
    public static Image lifeImage;

    /* ---------------- Input ---------------- */
    public int[] keyHeld = {0, 0, 0, 0};
    /**
     * Held flags for up, down, left and right, in that order. keyPressed sets them, keyReleased
     * clears them and handleHeldKeys polls them for auto-repeat. lastKeyTime is the single repeat
     * clock shared by all four.
     */
    public long lastKeyTime = 0L;
    public static boolean autoFire;
    public static boolean extraFlag = false;
    public static long lastShotTime = 0L;
    public static long lastUpdateTime = 0L;
    /**
     * Asteroid and enemy kills since the last boss. When it reaches 5 the boss is brought in and
     * the count restarts at 0.
     */
    public static int hitCount = 0;
    public static long autoFireInterval = 200L;
    public static long levelClearedTime = 0L;
    public static long frameDelay = 40L;

    public static Image asteroidImage;
    public static Image explosionImage;
    public static Image enemyImage;
    public static Image bonusImage;
    public static Image demonImage;
    public static Image introImage;
    public static Image arrowImage;

    /* ---------------- Vista (coordinate e velocità) ---------------- */
    public static int viewX;
    /**
     * World position of the top-left of the play area in whole pixels. viewFixedX/Y hold the same
     * position in 8.8 fixed point so sub-pixel motion adds up, and every move ends with viewX =
     * viewFixedX >> 8.
     */
    public static int viewY;
    /**
     * Signed speed in steps. UP lowers it and DOWN raises it, and both clamp to -5..5.
     */
    public static int speed;
    public static int viewFixedX;
    public static int viewFixedY;
    public static int bgY;
    public static int bgX;
    /**
     * Accumulate the negated view motion in 1/128-pixel units. bgX/bgY (the value >> 7) therefore
     * move twice as far as the view, and both wrap to 0 at ±128.
     */
    public static int bgOffsetX;
    public static int bgOffsetY;
    /**
     * Damage of the last shot found by collideShots. Callers read it right after that call returns
     * true.
     */
    public static int damage = 10;

    /* ---------------- Intro (astronave in arrivo) ---------------- */
    public static int introPos;
    /**
     * Arrival and exit animation state. introPos is the frame 0..7, stepped every 100 ms.
     * introX/introY are its screen position, introTimeA/B the times of the last frame step and
     * last move, and introDir is 1 for arrival and 0 for departure.
     */
    public static int introX;
    public static int introY;
    public static long introTimeA;
    public static long introTimeB;
    public static int introDir = 1;

    // Componenti di spostamento (virgola fissa 8 bit) per le 16 direzioni
    public static final int[] DX_TABLE = {0, -64, -128, -192, -256, -192, -128, -64, 0, 64, 128, 192, 256, 192, 128, 64};
    /**
     * Entry i is the step for direction i, where 256 equals one pixel per speed unit per frame.
     * Index 0 points +y (down the screen), 4 points -x, 8 points -y and 12 points +x. For example,
     * direction 0 at speed -2 adds -512 to viewFixedY and moves the view up 2 pixels.
     */
    public static final int[] DY_TABLE = {256, 192, 128, 64, 0, -64, -128, -192, -256, -192, -128, -64, 0, 64, 128, 192};
    // Direzione opposta
    public static final int[] FRAME_TABLE = {8, 9, 10, 11, 12, 13, 14, 15, 0, 1, 2, 3, 4, 5, 6, 7};
    public static final int[] REFLECT_TABLE = {8, 7, 6, 5, 12, 3, 2, 1, 0, 15, 14, 13, 4, 11, 10, 9};
    /**
     * Ten star points with x and y in 0..127. The constructor sets them at random and
     * drawStarfield draws them.
     */
    public static int[][] starPos = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

    /* ---------------- Bonus temporizzati ---------------- */
    public static long[] powerStartTimes = {0L, 0L, 0L, 0L};
    /**
     * Indexed by bonus id: 1 freezes objects, 2 doubles shot damage and 3 blocks enemy shots.
     * updateGame clears powerActive[i] once powerDurations[i] ms have passed since
     * powerStartTimes[i], which is 10 s, 5 s and 6 s.
     */
    public static long[] powerDurations = {0L, 10000L, 5000L, 6000L};
    public static boolean[] powerActive = {false, false, false, false};

    /**
     * Pressed flags indexed by the absolute key code. The constructor sizes the array to 128.
     */
    public static boolean[] keyState;
    public static Graphics gfx;
    /**
     * While true, paint hands drawing to intro.update, and key handling stops once keyState has
     * been updated.
     */
    public static boolean exiting = false;
    public static RegistrationScreen intro;
    public static Image playerImage;
    private static Cursor menuSkin;

    /**
     * Gates both showError and the debug text in paint.
     */
    private boolean debug = false;
    private Alert alert = new Alert("THROWABLE", "Error", null, AlertType.ERROR);
    private Image coverImage;
    private MenuScreen menu;

    /* ---------------- HUD high-score ---------------- */
    private String hiscoreText = "00000";
    /**
     * Best score known so far, together with its HUD text. The constructor loads it from the
     * "GDhiscore" record store.
     */
    private int hiscore = 0;

    /* ---------------- Stati gioco ---------------- */
    private long timer;
    private String scoreText = "0000";
    private boolean helpShown;
    /**
     * showMessage keeps the end-of-game banner on screen after the last level until FIRE returns
     * to the cover.
     */
    private boolean showMessage;
    /**
     * Strings from the '|'-separated text resource. Entry 0 is the final message, 1 is game over,
     * 2 is the message used when soundMode is not 1, 3 is an HUD line, 4 is the level prefix, and
     * 5..12 are menu labels.
     */
    private String[] texts;
    public static ChannelBank world;
    /**
     * Value 1 allows MAX_LEVEL levels and hides the flashing DEMO mark. Value 0 draws the mark.
     */
    public static int soundMode = 0;
    public int lastKey;
    public Sound[] sounds = null;
    public boolean soundEnabled = true;
    public byte[] recordData = null;

    /**
     * Reports a Throwable from the game loop only when debug is set. It shows the error through an
     * error alert with no timeout.
     */
    private void showError(Throwable error) {
        if (!this.debug) {
            return;
        }
        this.alert.setString(error.toString());
        this.alert.setTimeout(Alert.FOREVER);
        GalaxyDemon.showAlert(this.alert);
    }

    /**
     * Builds the sprite world, tones, fonts, images, star positions, cursor and menu, then loads
     * the high score and texts and prepares the first level.
     */
    public GalaxyCanvas() {
        try {
            // world.init fills the static ChannelBank pools that the rest of this class reads each
            // frame.
            world = new ChannelBank();
            world.init(0, true);
            if (0 == 1) {
                PLAYER_X = 64;
                PLAYER_Y2 = 64;
            }

            /* ---------------- Suoni ---------------- */
            this.sounds = new Sound[3];
            // Three 80 ms tones at 880, 1760 and 1047 Hz, chosen by index in playSound. 0 plays
            // for menu and help keys and the fire toggle, 1 for bonus pickups, and 2 for
            // explosions and hits.
            this.sounds[0] = new Sound(880, 80L);
            this.sounds[1] = new Sound(1760, 80L);
            this.sounds[2] = new Sound(1047, 80L);
            for (int i = 0; i < 3; ++i) {
                this.sounds[i].setGain(255);
            }

            bgY = 0;
            bgX = 0;
            keyState = new boolean[128];

            if (0 == 1) {
                intro = new RegistrationScreen(this, "022");
                if (intro.isRegistered()) {
                    soundMode = 1;
                    MAX_LEVEL = 100;
                } else {
                    soundMode = 0;
                    MAX_LEVEL = 1;
                }
            } else {
                MAX_LEVEL = 100;
                soundMode = 1;
            }
            // MenuScreen offers the fourth row, which opens intro, only while GameCanvas.fullGame is 0.
            GameCanvas.fullGame = soundMode;
            DIFFICULTY = 5;

            /* ---------------- Font ---------------- */
            if (1 == 0) {
                bigFont = Font.getFont(0, 1, 16);
            } else if (1 == 0) {
                bigFont = Font.getFont(0, 1, 0);
            } else {
                bigFont = Font.getFont(0, 1, 8);
            }
            // The arguments 0, 1 and 8 are Font.FACE_SYSTEM, STYLE_BOLD and SIZE_SMALL, so bigFont
            // and smallFont end up the same small bold system font.
            smallFont = Font.getFont(0, 1, 8);

            /* ---------------- Immagini ---------------- */
            this.coverImage = Image.createImage("/cover.png");
            patternImage = Image.createImage("/pattern.png");
            hearthImage = Image.createImage("/hearth.png");
            lifeImage = Image.createImage("/life.png");

            if (0 == 1) {
                starImage = Image.createImage("/star.png");
            }

            if (1 == 0) {
                PLAYER_RADIUS = 20;
                PLAYER_OFFSET = 0;
                playerImage = Image.createImage("/player.png");
            } else {
                // Contact trims that go with the player_p ship image. PLAYER_OFFSET shortens the
                // asteroid and enemy contact radius, and PLAYER_RADIUS shortens the boss's.
                PLAYER_RADIUS = 28;
                PLAYER_OFFSET = 4;
                playerImage = Image.createImage("/player_p.png");
            }
            if (1 == 0) {
                frameDelay = 80L;
            } else {
                frameDelay = 40L;
            }
            asteroidImage = Image.createImage("/ast_m.png");
            explosionImage = Image.createImage("/expl_g.png");
            enemyImage = Image.createImage("/enemy_n.png");
            bonusImage = Image.createImage("/bonus.png");
            demonImage = Image.createImage("/demon.png");

            if (1 == 0) {
                introImage = Image.createImage("/intro.png");
                autoFireInterval = 200L;
            } else {
                introImage = Image.createImage("/intro_p.png");
                // The 600 ms auto-fire pace goes with the intro_p image.
                autoFireInterval = 600L;
            }

            /* ---------------- Posizioni casuali delle stelle ---------------- */
            if (0 == 0) {
                for (int i = 0; i < 10; ++i) {
                    // Coordinates fall in 0..127, which matches the 128-pixel wrap in
                    // drawStarfield.
                    starPos[i][0] = randomInt(128);
                    starPos[i][1] = randomInt(128);
                }
            }

            arrowImage = Image.createImage("/arrow.png");
            // menuSkin must exist before resetLevel runs, because resetLevel reads its offsets and
            // calls resetView.
            menuSkin = new Cursor(this);
            this.menu = new MenuScreen(this);

            /* ---------------- Caricamento high-score ---------------- */
            byte[] postData = this.loadRecord("GDhiscore");
            // The stored text is parsed and then re-rendered, so a stored "00120" becomes hiscore
            // 120 with text "120". With no record, the defaults 0 and "00000" stay.
            if (postData != null) {
                this.hiscoreText = new String(postData);
                this.hiscore = Integer.parseInt(this.hiscoreText);
                this.hiscoreText = Integer.toString(this.hiscore);
            }

            bufferImage = Image.createImage(128, 128);
            bufferGraphics = bufferImage.getGraphics();
            this.texts = readTextLines("/galaxydemon_text_en.txt");
            // Menu labels come from entries 5..12. A null result from readTextLines leaves the
            // menu's own labels in place.
            if (this.texts != null) {
                for (int i = 0; i < 8; ++i) {
                    MenuScreen.menuLabels[i] = this.texts[i + 5];
                }
            }
            this.resetLevel();
            return;
        } catch (IOException ex) {
        }
    }

    /**
     * Rebuilds the level around the world origin. It re-inits the sprite pools, arms the arrival
     * animation near the bottom edge, clears boss and kill state, and puts the view and cursor
     * back at the start. It runs for a new game, a new level, a lost life and a return to the
     * cover; level, score and lives are the caller's job.
     */
    public void resetLevel() {
        world.init(0, false);
        introPos = 0;
        // The ship starts near the bottom of the screen, centred on PLAYER_X by subtracting
        // halfDuration. drawIntro then lifts it 4 px every 40 ms.
        introY = 128 - ChannelBank.halfCycle;
        introTimeB = 0L;
        introTimeA = 0L;
        introX = PLAYER_X - ChannelBank.halfDuration;
        introDir = 1;
        this.introDone = false;

        // Pre-renders the world into the buffer at the cursor offsets, before the view is moved
        // back to 0,0.
        this.drawWorld(bufferGraphics, menuSkin.offsetX, menuSkin.offsetY);
        this.levelClear = false;
        this.levelEnding = false;
        autoFire = false;

        hitCount = 0;
        bossActive = false;
        this.resetView(true);
        viewX = 0;
        viewY = 0;
        speed = 0;
        viewFixedX = viewX;
        viewFixedY = viewY;
        // Any asteroid or enemy inside the starting view explodes in place and is moved elsewhere.
        this.updateVisibleSprites();
        // ogni 5 livelli aumenta la frequenza di fuoco nemica
        DIFFICULTY = 5 + this.level / 5;
    }

    /**
     * Picks one screen per frame, in priority order: the registration screen while exiting, help,
     * menu, the cover when idle, and otherwise the game. The game view draws the buffer, the intro
     * ship, HUD frame, score, rotating HUD field, messages, ship, boss arrow and borders in that
     * order, each over the last.
     */
    public void paint(Graphics g) {
        gfx = g;
        if (exiting) {
            intro.update();
            return;
        }
        if (helpShown) {
            HelpScreen.paint(g);
            return;
        }
        if (menu.isActive()) {
            menu.paint(g);
            return;
        }
        /* ---------------- STATO MENU: copertina su sfondo nero ---------------- */
        if (this.gameState == STATE_IDLE) {
            if (1 == 0) {
                g.drawImage((Image) this.coverImage, 0, 0, 20);
            } else {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                // Centres the cover. Because >> binds more loosely than -, a 100-pixel-wide image
                // lands at x = 14. Anchor 20 is Graphics.TOP | LEFT.
                g.drawImage((Image) this.coverImage, SCREEN_WIDTH - this.coverImage.getWidth() >> 1, SCREEN_HEIGHT - this.coverImage.getHeight() >> 1, 20);
            }
            return;
        }

        /* ---------------- STATO GIOCO ---------------- */
        this.drawWorld(bufferGraphics, viewX, viewY);
        if (0 == 0) {
            // The buffer is drawn one pixel in from the left and just below the 21-pixel HUD.
            g.drawImage((Image) bufferImage, 1, STATUS_BAR_HEIGHT, 20);
        } else {
            g.drawImage((Image) bufferImage, 0, 0, 20);
        }

        if (!this.introDone && !this.gameOver) {
            this.drawIntro(g, introDir, this.lastFrameTime);
            // drawIntro narrows the clip to the ship frame, so the full clip must be restored
            // before the HUD is drawn.
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        if (0 == 0) {
            // cornice dell'HUD
            g.setColor(COLOR_BLUE);
            g.fillRect(1, 2, 125, 17);
            g.setColor(COLOR_NAVY);
            g.fillRect(4, 5, 120, 2);
            g.fillRect(4, 7, 2, 10);
            g.setColor(COLOR_BLACK);
            g.drawRect(1, 2, 125, 17);
            g.drawRect(3, 4, 121, 13);
        }

        /* ---------------- HUD: punteggio + vite ---------------- */
        g.setColor(COLOR_WHITE);
        g.setFont(smallFont);
        this.scoreText = Integer.toString(this.score);
        g.drawString(this.scoreText, 7, 6, 20);

        // The on-screen best follows the running score as soon as it passes it. Writing the record
        // is left to saveHiscore.
        if (this.score > this.hiscore) {
            this.hiscore = this.score;
            this.hiscoreText = Integer.toString(this.hiscore);
        }

        String levelText = this.hiscoreText;
        // The 8 s HUD cycle runs as follows: 0..2 s the level number, 2..4 s texts[3], 4..6 s the
        // best score, and 6..8 s the heart plus one 14-pixel life icon per remaining life. Anchor
        // 17 is TOP | HCENTER.
        if (this.timer >= 6000L) {
            int i = 55;
            g.drawImage((Image) hearthImage, i, 7, 20);
            for (int j = 0; j < menuSkin.lives; ++j) {
                g.drawImage((Image) lifeImage, i + 14 + j * 14, 5, 20);
            }
        } else {
            /* alterna livello, testo e high-score */
            if (this.timer < 2000L) {
                levelText = this.texts[4] + " " + Integer.toString(this.level + 1);
            } else if (this.timer < 4000L) {
                levelText = this.texts[3];
            }
            g.drawString(levelText, 85, 6, 17);
        }
        // The banner takes a new random colour every frame, so it flashes. Anchor 65 is BASELINE |
        // HCENTER.
        if (this.showMessage) {
            g.setColor(randomInt(255), randomInt(255), randomInt(255));
            g.setFont(bigFont);
            if (soundMode == 1) {
                g.drawString(this.texts[0], 65, 75, 65);
            } else {
                g.setFont(smallFont);
                g.drawString(this.texts[2], 65, 75, 65);
            }
        }

        // The ship is drawn only during normal play. It uses the same one-pixel and
        // STATUS_BAR_HEIGHT shift as the buffer.
        if (this.introDone && !this.levelClear && !this.gameOver && !this.showMessage) {
            if (0 == 0) {
                menuSkin.draw(g, 1 + menuSkin.offsetX, STATUS_BAR_HEIGHT + menuSkin.offsetY);
            } else {
                menuSkin.draw(g, menuSkin.offsetX, menuSkin.offsetY);
            }
        }

        if (this.gameOver) {
            g.setClip(0, 0, SCREEN_WIDTH, PLAY_HEIGHT);
            g.setColor(COLOR_CYAN);
            g.setFont(bigFont);
            g.drawString(this.texts[1], 65, 75, 65);
        }

        /* ---------------- Freccia verso il demone ---------------- */
        if (bossActive) {
            int dir = 0; // 0=su, 1=destra, 2=giù, 3=sinistra
            // dx and dy run from the ship's world point to the boss centre, and the larger axis
            // picks the arrow. For example, dx = 30 and dy = -10 gives dir 1 (right). A tie goes
            // to the vertical arrow.
            int dx = ChannelBank.mainChannel.posX + (ChannelBank.mainChannel.width >> 1) - (viewX + menuSkin.offsetX);
            int dy = ChannelBank.mainChannel.posY + (ChannelBank.mainChannel.height >> 1) - (viewY + menuSkin.offsetY);
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx <= 0) {
                    dir = 3;
                } else if (dx > 0) {
                    dir = 1;
                }
            } else if (dy <= 0) {
                dir = 0;
            } else if (dy > 0) {
                dir = 2;
            }
            int offsetY = dir * 14;
            int arrowX = 57;
            int arrowY;
            if (0 == 0) {
                arrowY = 24;
            } else {
                arrowY = 3;
            }
            // arrowImage stacks four 14-pixel frames vertically, and the 14x14 clip shows frame
            // dir.
            g.setClip(arrowX, arrowY, 14, 14);
            g.drawImage((Image) arrowImage, arrowX, arrowY - offsetY, 20);
        }

        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (this.showMessage) {
            g.setColor(randomInt(255), randomInt(255), randomInt(255));
        } else {
            g.setColor(COLOR_CYAN);
        }
        if (0 == 0) {
            // Outer border, play-area border and HUD divider. They flash along with the final
            // message.
            g.drawRect(0, 0, 127, 127);
            g.drawRect(1, 20, 125, 106);
            g.drawLine(0, STATUS_BAR_HEIGHT, SCREEN_WIDTH, STATUS_BAR_HEIGHT);
        }
        if (soundMode == 0) {
            g.setColor(randomInt(255), randomInt(255), randomInt(255));
            // Anchor 68 is BASELINE | LEFT.
            g.drawString("DEMO", 93, 123, 68);
        }

        if (debug) {
            // Only str is drawn. str2 is built but not drawn.
            String str2;
            if (bossActive) {
                str2 = Long.toString(ChannelBank.mainChannel.limit) + ", " + Long.toString(hitCount) + ", true";
            } else {
                str2 = Long.toString(ChannelBank.mainChannel.limit) + ", " + Long.toString(hitCount) + ", false";
            }

            String str = Long.toString(ChannelBank.bufferChannels.length) + ", " + Long.toString(viewX) + ", " + Long.toString(viewY);

            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawString(str, 0, 25, 20);
        }
    }

    /**
     * Game loop. Each pass stamps lastFrameTime, runs updateGame, then repaints and waits in
     * serviceRepaints for the paint to finish. A Throwable from any step is passed to showError
     * and the loop goes on.
     */
    public void run() {
        Thread thisThread = Thread.currentThread();
        System.currentTimeMillis();
        while (thisThread == this.animThread) {
            try {
                lastFrameTime = System.currentTimeMillis();
                updateGame();
                this.repaint();
                this.serviceRepaints();
            } catch (Throwable e) {
                showError(e);
            }
        }
    }

    /**
     * Advances one frame for the current phase. Nothing moves while idle, in a menu or in help.
     * During game over or the final message only explosion timers run. After a boss kill,
     * explosions run until levelEnding is set, and the next frame then moves to the next level.
     */
    public void updateGame() {
        if (gameState == STATE_IDLE) {
            return;
        }
        if (this.menu.isActive() || this.helpShown) {
            return;
        }
        // Updated before the early returns below, so the HUD rotation keeps going during game
        // over.
        this.timer = this.lastFrameTime % 8000L;
        if (this.gameOver || this.showMessage) {
            updateEffects(menuSkin.direction, this.lastFrameTime);
            return;
        }
        // Checked before levelClear, so the level advances on the frame after levelEnding is set,
        // whether that came from the 5 s timeout or from FIRE.
        if (this.levelEnding) {
            ++this.level;
            this.resetLevel();
            return;
        }
        if (this.levelClear) {
            updateEffects(menuSkin.direction, this.lastFrameTime);
            // On the last level the banner replaces the next level and the score is saved.
            // showMessage is tested earlier in later frames, so levelEnding is never acted on
            // there.
            if (this.level == MAX_LEVEL - 1) {
                this.showMessage = true;
                this.saveHiscore();
            }
            if (this.lastFrameTime - levelClearedTime > 5000L) {
                this.levelEnding = true;
            }
        } else {
            // Movement and collisions run first, then held-key repeats, auto-fire and bonus
            // expiry.
            updateFrame(menuSkin.direction, this.lastFrameTime);
            handleHeldKeys(this.lastFrameTime);
            // Auto-fire repeats every autoFireInterval ms, 600 with the resources loaded here.
            if (autoFire && this.lastFrameTime - lastShotTime > autoFireInterval) {
                spawnShots(viewX, viewY);
                lastShotTime = this.lastFrameTime;
            }
            // scadenza dei bonus temporizzati
            for (int i = 1; i < 4; ++i) {
                if (powerActive[i] && this.lastFrameTime - powerStartTimes[i] > powerDurations[i]) {
                    powerActive[i] = false;
                }
            }
        }
    }

    /**
     * Writes the record only when the score equals or beats the best, so a tie rewrites the same
     * value.
     */
    public void saveHiscore() {
        if (this.score >= this.hiscore) {
            this.hiscore = this.score;
            this.hiscoreText = Integer.toString(this.hiscore);
            this.saveRecord(this.hiscoreText.getBytes(), "GDhiscore");
        }
    }

    /**
     * Routes a key to the first layer that owns it: registration screen, the '#' (35) sound
     * toggle, final message, help pages, menu, level clear, game over, then play or the cover.
     * Each layer returns, so a key is not passed on to the layers below.
     */
    public void keyPressed(int key) {
        keyState[Math.abs(key)] = true;
        this.lastKey = key;
        if (exiting) {
            return;
        }
        // tasto # attiva/disattiva l'audio
        if (key == 35) {
            this.soundEnabled = !this.soundEnabled;
            return;
        }
        int game_key = this.getGameAction(key);
        if (this.showMessage) {
            if (game_key == Canvas.FIRE) {
                this.showMessage = false;
                this.levelClear = false;
                this.gameOver = false;
                this.gameState = STATE_IDLE;
            }
            return;
        }
        if (this.helpShown) {
            // Keys 50 and 52 are '2' and '4', and 56 and 54 are '8' and '6'. Paging past the last
            // page wraps to page 0 and closes help. In mid-game it also repaints and reopens the
            // pause menu.
            if (game_key == Canvas.UP || game_key == Canvas.LEFT || key == 50 || key == 52) {
                playSound(0);
                if (HelpScreen.currentPage > 0) {
                    --HelpScreen.currentPage;
                }
            } else if (game_key == Canvas.DOWN || game_key == Canvas.RIGHT || game_key == Canvas.FIRE || key == 56 || key == 54) {
                playSound(0);
                if (++HelpScreen.currentPage == HelpScreen.pages.size()) {
                    HelpScreen.currentPage = 0;
                    this.helpShown = false;
                    if (this.gameState == STATE_PLAY) {
                        this.repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        this.serviceRepaints();
                        this.menu.open(MenuScreen.MODE_PAUSE);
                    }
                }
            }
            return;
        }

        if (this.menu.isActive()) {
            if (game_key == Canvas.DOWN || key == 56) {
                playSound(0);
                this.menu.selectNext();
            } else if (game_key == Canvas.UP || key == 50) {
                playSound(0);
                this.menu.selectPrevious();
            } else if (game_key == Canvas.FIRE || key == -20 || key == 53) {
                playSound(0);
                this.menu.confirm();
            }
            return;
        }
        if (this.levelClear) {
            if (game_key == Canvas.FIRE) {
                this.levelEnding = true;
            }
            return;
        }
        if (this.gameOver) {
            if (game_key == Canvas.FIRE) {
                this.gameState = STATE_IDLE;
                this.gameOver = false;
            }
            return;
        }
        if (this.gameState == STATE_PLAY) {
            // During the intro only FIRE counts, and it skips the rest of the animation.
            if (!this.introDone) {
                if (game_key == Canvas.FIRE) {
                    this.introDone = true;
                }
                return;
            }
            // UP and DOWN change speed at once and set the held flag, so handleHeldKeys repeats
            // them every 100 ms. LEFT and RIGHT turn the cursor through move(3) and move(1).
            switch (game_key) {
                case Canvas.UP: {
                    --speed;
                    if (speed < -5) {
                        speed = -5;
                    }
                    this.keyHeld[0] = 1;
                    break;
                }
                case Canvas.LEFT: {
                    menuSkin.move(3);
                    this.keyHeld[2] = 1;
                    break;
                }
                case Canvas.RIGHT: {
                    menuSkin.move(1);
                    this.keyHeld[3] = 1;
                    break;
                }
                case Canvas.DOWN: {
                    ++speed;
                    if (speed > 5) {
                        speed = 5;
                    }
                    this.keyHeld[1] = 1;
                    break;
                }
                case Canvas.FIRE: {
                    // attiva/disattiva il fuoco automatico
                    playSound(0);
                    autoFire = !autoFire;
                    break;
                }
                default: {
                    break;
                }
            }
            // tasto * e soft key aprono il menu di gioco
            if (key == 42 || key == -7 || key == -6) {
                this.menu.open(MenuScreen.MODE_PAUSE);
            }
        } else {
            // On the cover, FIRE opens the main menu.
            if (game_key == Canvas.FIRE) {
                this.menu.open(MenuScreen.MODE_MAIN);
            }
        }
    }

    /**
     * Clears only the held flags. speed keeps its last value after release.
     */
    public void keyReleased(int key) {
        keyState[Math.abs(key)] = false;
        if (exiting) {
            return;
        }
        int game_key = this.getGameAction(key);
        if (this.gameState == STATE_PLAY) {
            switch (game_key) {
                case Canvas.UP: {
                    this.keyHeld[0] = 0;
                    break;
                }
                case Canvas.LEFT: {
                    this.keyHeld[2] = 0;
                    break;
                }
                case Canvas.RIGHT: {
                    this.keyHeld[3] = 0;
                    break;
                }
                case Canvas.DOWN: {
                    this.keyHeld[1] = 0;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /* ---------------- Ripetizione dei tasti tenuti premuti ---------------- */
    public void handleHeldKeys(long time) {
        if (this.gameState != STATE_PLAY) {
            return;
        }
        if (this.keyHeld[0] == 1) {
            if (time - this.lastKeyTime > 100L) {
                --speed;
                if (speed < -5) {
                    speed = -5;
                }
                this.lastKeyTime = time;
            }
        } else if (this.keyHeld[1] == 1) {
            if (time - this.lastKeyTime > 100L) {
                ++speed;
                if (speed > 5) {
                    speed = 5;
                }
                this.lastKeyTime = time;
            }
        } else if (this.keyHeld[2] == 1) {
            if (time - this.lastKeyTime > 40L) {
                menuSkin.move(3);
                this.lastKeyTime = time;
            }
        } else if (this.keyHeld[3] == 1) {
            if (time - this.lastKeyTime > 40L) {
                menuSkin.move(1);
                this.lastKeyTime = time;
            }
        }
    }

    /**
     * Starts the loop when the canvas is shown, unless a thread is already set.
     */
    public final void showNotify() {
        if (this.animThread == null) {
            this.animThread = new Thread(this);
            this.animThread.start();
        }
    }

    /**
     * Clearing the field makes run's loop condition fail, so the thread ends after its current
     * pass.
     */
    public final void hideNotify() {
        this.animThread = null;
    }

    /**
     * Returns a value in 0..max-1 from the shared Random, or 0 when max is 0. For example,
     * randomInt(128) gives a star coordinate.
     */
    public static int randomInt(int maxZeroIncluded) {
        if (maxZeroIncluded == 0) {
            return 0;
        }
        return Math.abs(random.nextInt()) % maxZeroIncluded;
    }

    /**
     * Puts the cursor back on the ship's fixed screen point, facing direction 0. fromStart is not
     * read.
     */
    public void resetView(boolean fromStart) {
        menuSkin.offsetX = PLAYER_X;
        menuSkin.offsetY = PLAYER_Y2;
        menuSkin.direction = 0;
    }

    /**
     * menuIndex 0 is the main menu: 1 starts a game with 3 lives at level 0, 2 opens help, 3 stops
     * the loop and ends the MIDlet, and 4 opens the intro screen. Any other menuIndex is the pause
     * menu: 1 resumes, 2 opens help, and 3 saves the best score and returns to the cover with a
     * fresh level.
     */
    public void onMenuAction(int menuIndex, int selected) {
        if (menuIndex == 0) {
            switch (selected) {
                case 1: {
                    this.gameState = STATE_PLAY;
                    this.level = 0;
                    menuSkin.lives = 3;
                    menuSkin.weaponLevel = 0;
                    menuSkin.direction = 0;
                    this.score = 0;
                    this.scoreText = "00000";
                    this.timer = 0L;
                    this.resetLevel();
                    this.menu.close();
                    break;
                }
                case 2: {
                    this.helpShown = true;
                    this.menu.close();
                    break;
                }
                case 3: {
                    // The thread field is cleared first so the loop stops before the MIDlet is
                    // destroyed.
                    this.animThread = null;
                    GalaxyDemon.instance.notifyDestroyed();
                    break;
                }
                case 4: {
                    exiting = true;
                    this.menu.close();
                    intro.reset();
                    intro.update();
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            switch (selected) {
                case 1: {
                    this.menu.close();
                    break;
                }
                case 2: {
                    this.helpShown = true;
                    this.menu.close();
                    break;
                }
                case 3: {
                    this.saveHiscore();
                    this.level = 0;
                    menuSkin.lives = 3;
                    this.score = 0;
                    this.scoreText = "00000";
                    this.gameState = STATE_IDLE;
                    this.menu.close();
                    this.resetLevel();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /* ---------------- Riempie l'area con la texture di sfondo ---------------- */
    public static void drawStarTiles(Graphics g, int width, int height) {
        final int tileW = patternImage.getWidth();
        final int tileH = patternImage.getHeight();

        for (int y = 0; y < height; y += tileH) {
            for (int x = 0; x < width; x += tileW) {
                g.drawImage(patternImage, x, y, 20);
            }
        }
    }

    /* ---------------- Rimbalzo della vista dopo un urto ---------------- */
    public int reflectSprite(int amount, Sprite source, int direction) {
        if (speed == 0) {
            speed = 1;
            direction = source.frameIndex;
            menuSkin.direction = source.frameIndex;
        } else {
            speed = -speed;
        }
        int refl = amount * speed;
        viewFixedX += refl * DX_TABLE[direction];
        viewFixedY += refl * DY_TABLE[direction];
        viewX = viewFixedX >> 8;
        viewY = viewFixedY >> 8;
        return direction;
    }

    /**
     * Applies a bonus by id, taken from the bonus sprite's frameCounter. Id 0 clears nearby
     * asteroids and enemies, ids 1..3 start the timed powers at lastFrameTime, and ids 4..7 set
     * weapon levels 1..4. Ids outside 0..7 do nothing.
     */
    public void onTimerEvent(int idListener) {
        switch (idListener) {
            case 0: {
                updateVisibleSprites();
                break;
            }
            case 1: {
                powerStartTimes[idListener] = lastFrameTime;
                powerActive[idListener] = true;
                break;
            }
            case 2: {
                powerStartTimes[idListener] = lastFrameTime;
                powerActive[idListener] = true;
                break;
            }
            case 3: {
                powerStartTimes[idListener] = lastFrameTime;
                powerActive[idListener] = true;
                break;
            }
            case 4: {
                menuSkin.weaponLevel = 1;
                break;
            }
            case 5: {
                menuSkin.weaponLevel = 2;
                break;
            }
            case 6: {
                menuSkin.weaponLevel = 3;
                break;
            }
            case 7: {
                menuSkin.weaponLevel = 4;
                break;
            }
            default: {
                break;
            }
        }
    }

    /* ---------------- Aggiornamento di un fotogramma di gioco ---------------- */
    public void updateFrame(int direction, long time) {
        viewFixedX += speed * DX_TABLE[direction];
        viewFixedY += speed * DY_TABLE[direction];
        viewX = viewFixedX >> 8;
        viewY = viewFixedY >> 8;

        // The background moves against the view in 1/128-pixel units, twice the view's shift. For
        // example, speed -1 at direction 0 adds 256 to bgOffsetY, and bgY rises by 2.
        bgOffsetX += -speed * DX_TABLE[direction];
        bgOffsetY += -speed * DY_TABLE[direction];

        bgX = bgOffsetX >> 7;
        // Once the shift reaches a whole screen in either direction it restarts at 0, which keeps
        // bgX in -127..127.
        if (bgX <= -128 || bgX >= 128) {
            bgOffsetX = 0;
            bgX = bgOffsetX >> 7;
        }

        bgY = bgOffsetY >> 7;
        if (bgY <= -128 || bgY >= 128) {
            bgOffsetY = 0;
            bgY = bgOffsetY >> 7;
        }

        // Player shots are advanced with the ship's current speed, and enemy shots with their own
        // fracAccum.
        for (int i = 0; i < ChannelBank.wideChannels.length; ++i) {
            if (ChannelBank.wideChannels[i].active != 0) {
                ChannelBank.wideChannels[i].advance(-1L, viewX, viewY, viewFixedX, viewFixedY, false, Math.abs(speed << 8));
            }
        }
        for (int i = 0; i < ChannelBank.bufferChannels.length; ++i) {
            if (ChannelBank.bufferChannels[i].active != 0) {
                ChannelBank.bufferChannels[i].advance(-1L, viewX, viewY, viewFixedX, viewFixedY, false, Math.abs(ChannelBank.bufferChannels[i].fracAccum << 8));
            }
        }

        /* ---------------- Asteroidi ---------------- */
        int asteroidHalf = ChannelBank.attackSteps >> 1;
        for (int c = 0; c < ChannelBank.channels.length; ++c) {
            // il bonus 1 ferma gli oggetti
            if (!powerActive[1]) {
                ChannelBank.channels[c].advance(time, viewX, viewY, viewFixedX, viewFixedY, true, 0);
            }
            Sprite ast = ChannelBank.channels[c];
            if (ast.mode == 0) {
                System.err.println("Asteroide invisibile!");
            }
            // A hit spends the shot and subtracts its damage from limit. At 0 or below, the
            // asteroid adds accel to the score, explodes and is placed again through moveTo rather
            // than removed, and it counts toward the boss.
            if (collideShots(ChannelBank.wideChannels, ast.posX + asteroidHalf, ast.posY + asteroidHalf, asteroidHalf)) {
                ast.limit -= damage;
                if (ast.limit <= 0) {
                    this.score += ast.accel;
                    this.spawnExplosion(ast, time);
                    ast.moveTo(viewFixedX, viewFixedY, 128, 128);
                    hitCount++;
                    this.playSound(2);
                }
            }
            // The contact radius is the asteroid's full side less PLAYER_OFFSET + 4. After the
            // bounce, the asteroid takes the bounce direction when speed ended negative, and the
            // opposite direction otherwise.
            if (this.isNearPlayer(ast.posX + asteroidHalf, ast.posY + asteroidHalf, (asteroidHalf << 1) - (PLAYER_OFFSET + 4))) {
                direction = this.reflectSprite(3, ast, direction);
                if (speed < 0) {
                    ast.frameIndex = direction;
                } else {
                    ast.frameIndex = FRAME_TABLE[direction];
                }
            }
        }

        /* ---------------- Nemici ---------------- */
        int enemyHalf = ChannelBank.tickLength >> 1;
        for (int e = 0; e < ChannelBank.sweepChannels.length; ++e) {
            ChannelBank.sweepChannels[e].updateTimers(time);
            if (!powerActive[1]) {
                ChannelBank.sweepChannels[e].advance(time, viewX, viewY, viewFixedX, viewFixedY, true, 0);
            }
            Sprite nemico = ChannelBank.sweepChannels[e];
            if (nemico.mode == 0) {
                System.err.println("Nemico invisibile!");
            }
            // Each enemy may fire on every frame, with its frameCounter as the weapon type.
            // spawnEnemyShot checks range and chance itself.
            this.spawnEnemyShot(nemico, nemico.frameCounter, viewX, viewY);
            if (collideShots(ChannelBank.wideChannels, nemico.posX + enemyHalf, nemico.posY + enemyHalf, enemyHalf)) {
                nemico.limit -= damage;
                if (nemico.limit <= 0) {
                    this.score += nemico.accel;
                    this.spawnExplosion(nemico, time);
                    nemico.moveTo(viewFixedX, viewFixedY, 128, 128);
                    // A respawned enemy gets a new random frameCounter below dutySteps, which also
                    // changes its weapon type.
                    nemico.frameCounter = randomInt(ChannelBank.dutySteps);
                    hitCount++;
                    this.playSound(2);
                }
            }
            if (this.isNearPlayer(nemico.posX + enemyHalf, nemico.posY + enemyHalf, (enemyHalf << 1) - PLAYER_OFFSET)) {
                direction = this.reflectSprite(3, nemico, direction);
                if (speed < 0) {
                    nemico.frameIndex = direction;
                } else {
                    nemico.frameIndex = FRAME_TABLE[direction];
                }
            }
        }

        /* ---------------- Bonus ---------------- */
        int bonusHalf = ChannelBank.gateSteps >> 1;
        // Bonuses always advance, even under bonus 1. Touching one applies its frameCounter as an
        // onTimerEvent id, adds accel, moves the bonus and gives it a new random id below
        // panSteps.
        for (int a = 0; a < ChannelBank.pairChannels.length; a++) {
            ChannelBank.pairChannels[a].advance(time, viewX, viewY, viewFixedX, viewFixedY, true, 0);
            Sprite coin = ChannelBank.pairChannels[a];
            if (this.isNearPlayer(coin.posX + bonusHalf, coin.posY + bonusHalf, bonusHalf << 1)) {
                this.onTimerEvent(coin.frameCounter);
                this.score += coin.accel;
                coin.moveTo(viewFixedX, viewFixedY, 128, 128);
                coin.frameCounter = randomInt(ChannelBank.panSteps);
                this.playSound(1);
            }
        }

        /* ---------------- Esplosioni ---------------- */
        for (int e = 0; e < ChannelBank.lfoChannels.length; ++e) {
            if (ChannelBank.lfoChannels[e].active != 0) {
                ChannelBank.lfoChannels[e].updateTimers(time);
                ChannelBank.lfoChannels[e].advance(time, viewX, viewY, viewFixedX, viewFixedY, false, 0);
            }
        }

        /* ---------------- Demone ---------------- */
        if (bossActive) {
            // Under bonus 1 the boss stops moving, but its timers still run and it still fires the
            // four-way type 4 pattern.
            if (!powerActive[1]) {
                ChannelBank.mainChannel.advance(time, viewX, viewY, viewFixedX, viewFixedY, true, 0);
            }
            ChannelBank.mainChannel.updateTimers(time);
            Sprite boss = ChannelBank.mainChannel;
            this.spawnEnemyShot(boss, 4, viewX, viewY);
            // maxVolume is used as the boss's side.
            int bossHalf = ChannelBank.maxVolume >> 1;
            if (collideShots(ChannelBank.wideChannels, boss.posX + bossHalf, boss.posY + bossHalf, bossHalf)) {
                boss.limit -= damage;
                if (boss.limit <= 0) {
                    this.score += boss.accel;
                    this.spawnExplosion(boss, time);
                    boss.moveTo(viewFixedX, viewFixedY, 128, 128);
                    this.playSound(2);
                    // Killing the boss ends the level. It arms the exit animation (introDir 0
                    // flies upward off screen), clears bossActive, and restarts the kill count.
                    this.levelClear = true;
                    levelClearedTime = time;
                    introDir = 0;
                    introY = PLAYER_Y2;
                    introPos = 0;
                    this.introDone = false;
                    bossActive = false;
                    hitCount = 0;
                    this.updateVisibleSprites();
                }
            }

            // Boss contact uses its full side less PLAYER_RADIUS and pushes the view back by 2
            // steps.
            if (this.isNearPlayer(boss.posX + bossHalf, boss.posY + bossHalf, (bossHalf << 1) - PLAYER_RADIUS)) {
                this.reflectSprite(2, boss, direction);
            }
        }

        // dopo 5 abbattimenti compare il demone
        if (!bossActive && hitCount >= 5) {
            bossActive = true;
            // The boss is placed through the same moveTo used for respawns. Kills made while it is
            // in play are discarded, because hitCount is reset when it dies.
            ChannelBank.mainChannel.moveTo(viewFixedX, viewFixedY, 128, 128);
            hitCount = 0;
        }

        /* ---------------- Giocatore colpito (il bonus 3 protegge) ---------------- */
        if (!powerActive[3] && collideShots(ChannelBank.bufferChannels, viewX + PLAYER_X, viewY + PLAYER_Y2, ChannelBank.quarterCycle)) {
            Sprite explosionSim = ChannelBank.auxChannel;
            explosionSim.posX = viewX + PLAYER_X - ChannelBank.halfDuration;
            explosionSim.posY = viewY + PLAYER_Y2 - ChannelBank.halfCycle;
            explosionSim.frameIndex = menuSkin.direction;
            explosionSim.width = ChannelBank.baseDuration;
            explosionSim.height = ChannelBank.cycleLength;
            this.spawnExplosion(explosionSim, time);
            this.playSound(2);
            this.introDone = false;
            // A hit costs one life and the weapon upgrade. The level restarts around the origin
            // with the arrival animation, and at zero lives the score is saved and game over is
            // shown.
            --menuSkin.lives;
            menuSkin.weaponLevel = 0;

            if (menuSkin.lives <= 0) {
                this.saveHiscore();
                this.gameOver = true;
            }
            this.resetLevel();
        }
    }

    /* ---------------- Animazione d'ingresso/uscita dell'astronave ---------------- */
    public void drawIntro(Graphics g, int intent, long time) {
        int margin;
        if (1 == 0) {
            margin = 8;
        } else {
            margin = -4;
        }
        if (time - introTimeA > 100L) {
            introTimeA = time;
            ++introPos;
            if (introPos >= 8) {
                introPos = 7;
            }
        }

        if (time - introTimeB > 40L) {
            introTimeB = time;
            introY -= 4;
            if (intent == 0) {
                if (introY <= 0) {
                    this.introDone = true;
                }
            } else if (introY <= PLAYER_Y2 + ChannelBank.halfCycle - margin) {
                this.introDone = true;
            }
        }

        int animPos;
        if (intent == 0) {
            animPos = introPos * ChannelBank.cycleLength;
        } else {
            animPos = (8 - introPos - 1) * ChannelBank.cycleLength;
        }

        // introImage stacks frames cycleLength pixels tall, and the clip shows only the selected
        // one.
        g.setClip(introX, introY, ChannelBank.baseDuration, ChannelBank.cycleLength);
        g.drawImage((Image) introImage, introX, introY - animPos, 20);
    }

    /**
     * Runs only the timers of active explosions; nothing moves and direction is not read. It is
     * used while the game is held by game over, the final message or a level clear.
     */
    public void updateEffects(int direction, long time) {
        for (int i = 0; i < ChannelBank.lfoChannels.length; ++i) {
            if (ChannelBank.lfoChannels[i].active != 0) {
                ChannelBank.lfoChannels[i].updateTimers(time);
            }
        }
    }

    /* ---------------- Riposiziona gli oggetti visibili sullo schermo ---------------- */
    public void updateVisibleSprites() {
        for (int i = 0; i < ChannelBank.channels.length; ++i) {
            Sprite sprite = ChannelBank.channels[i];
            int dx = sprite.posX - viewX;
            int dy = sprite.posY - viewY;
            if (dx >= -10 && dx <= 128 && dy >= -10 && dy <= 128) {
                this.spawnExplosion(sprite, this.lastFrameTime);
                sprite.moveTo(viewFixedX, viewFixedY, 128, 128);
            }
        }
        for (int i = 0; i < ChannelBank.sweepChannels.length; ++i) {
            Sprite sprite = ChannelBank.sweepChannels[i];
            int dx = sprite.posX - viewX;
            int dy = sprite.posY - viewY;
            if (dx >= -10 && dx <= 128 && dy >= -10 && dy <= 128) {
                this.spawnExplosion(sprite, this.lastFrameTime);
                sprite.moveTo(viewFixedX, viewFixedY, 128, 128);
            }
        }
    }

    /* ---------------- Sfondo con immagine stellata ripetuta ---------------- */
    public void drawStarBackground(Graphics g, int offX, int offY) {
        g.drawImage((Image) starImage, bgX, bgY, 20);
        if (bgX % 128 > 0) {
            g.drawImage((Image) starImage, bgX - 128, bgY, 20);
            if (bgY % 108 > 0) {
                g.drawImage((Image) starImage, bgX - 128, bgY - 128, 20);
            } else if (bgY % 108 < 0) {
                g.drawImage((Image) starImage, bgX - 128, bgY + 128, 20);
            }
        } else if (bgX % 128 < 0) {
            g.drawImage((Image) starImage, bgX + 128, bgY, 20);
            if (bgY % 108 > 0) {
                g.drawImage((Image) starImage, bgX + 128, bgY - 128, 20);
            } else if (bgY % 108 < 0) {
                g.drawImage((Image) starImage, bgX + 128, bgY + 128, 20);
            }
        }
        if (bgY % 108 > 0) {
            g.drawImage((Image) starImage, bgX, bgY - 128, 20);
        } else if (bgY % 108 < 0) {
            g.drawImage((Image) starImage, bgX, bgY + 128, 20);
        }
    }

    /* ---------------- Sfondo nero con 10 stelle che scorrono ---------------- */
    public void drawStarfield(Graphics g, int offX, int offY) {
        g.setColor(COLOR_BLACK);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(COLOR_WHITE);
        for (int i = 0; i < 10; ++i) {
            int x = (starPos[i][0] - offX) % 128;
            if (x < 0) {
                x += 128;
            }
            int y = (starPos[i][1] - offY) % 128;
            if (y < 0) {
                y += 128;
            }
            g.drawLine(x, y, x, y);
        }
    }

    /**
     * Renders the world into the given Graphics in fixed layers: starfield, bonuses, asteroids,
     * enemies, boss (only while bossActive is true), player shots, enemy shots, explosions, then the
     * active bonus icons. Later layers overdraw earlier ones, so reordering the loops changes what
     * hides what.
     */
    public void drawWorld(Graphics g, int offX, int offY) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (0 == 1) {
            this.drawStarBackground(g, offX, offY);
        } else {
            this.drawStarfield(g, offX, offY);
        }

        for (int i = 0; i < ChannelBank.pairChannels.length; i++) {
            ChannelBank.pairChannels[i].paint(g, offX, offY);
        }
        for (int i = 0; i < ChannelBank.channels.length; ++i) {
            ChannelBank.channels[i].paint(g, offX, offY);
        }
        for (int i = 0; i < ChannelBank.sweepChannels.length; i++) {
            ChannelBank.sweepChannels[i].paint(g, offX, offY);
        }
        if (bossActive) {
            ChannelBank.mainChannel.paint(g, offX, offY);
        }
        for (int i = 0; i < ChannelBank.wideChannels.length; ++i) {
            if (ChannelBank.wideChannels[i].active != 0) {
                ChannelBank.wideChannels[i].paint(g, offX, offY);
            }
        }
        for (int i = 0; i < ChannelBank.bufferChannels.length; ++i) {
            if (ChannelBank.bufferChannels[i].active != 0) {
                ChannelBank.bufferChannels[i].paint(g, offX, offY);
            }
        }
        for (int i = 0; i < ChannelBank.lfoChannels.length; ++i) {
            if (ChannelBank.lfoChannels[i].active != 0) {
                ChannelBank.lfoChannels[i].paint(g, offX, offY);
            }
        }

        /* ---------------- Icone dei bonus attivi ---------------- */
        int startX = 4;
        int iconY;
        if (0 == 0) {
            iconY = PLAY_HEIGHT - ChannelBank.volumeSteps - 6;
        } else {
            iconY = SCREEN_HEIGHT - ChannelBank.volumeSteps - 6;
        }

        for (int i = 1; i < 4; ++i) {
            if (powerActive[i]) {
                int offsetY = i * ChannelBank.volumeSteps;
                g.setClip(startX, iconY, ChannelBank.gateSteps, ChannelBank.volumeSteps);
                g.drawImage((Image) bonusImage, startX, iconY - offsetY, 20);
            }
            startX += ChannelBank.gateSteps + 2;
        }
    }

    /**
     * Finds the first shot with active == 1 within r of (x, y), using squared distances so no root
     * is needed. It switches that shot off and stores its damage in damage, doubled under bonus 2.
     * Only one shot is spent per call. Returns false when no shot is in range.
     */
    public boolean collideShots(Sprite[] shots, int x, int y, int r) {
        for (int cs = 0; cs < shots.length; ++cs) {
            if (shots[cs].active != 1) {
                continue;
            }
            Sprite shot = shots[cs];
            int dx = x - shot.posX;
            int dy = y - shot.posY;
            if (dx * dx + dy * dy <= r * r) {
                shots[cs].active = 0;
                damage = shots[cs].flags;
                // il bonus 2 raddoppia il danno
                if (powerActive[2]) {
                    damage += damage;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Circle test against the ship's world point, which is viewX/Y plus the cursor offsets. A
     * point exactly r away counts as near.
     */
    public boolean isNearPlayer(int x, int y, int r) {
        int dx = x - (viewX + menuSkin.offsetX);
        int dy = y - (viewY + menuSkin.offsetY);
        if (dx * dx + dy * dy <= r * r) {
            return true;
        }
        return false;
    }

    /**
     * Damage per weapon type, stored in the shot's flags. Unknown types give -10.
     */
    public int bulletPower(int type) {
        switch (type) {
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

    /* ---------------- Colpi del giocatore secondo l'arma ---------------- */
    public void spawnShots(int x, int y) {
        int[] angoloGradi = new int[] { 0, 0, 0, 0 };
        int count = 1;
        switch (menuSkin.weaponLevel) {
            case 0: {
                count = 1;
                break;
            }
            case 1: {
                count = 1;
                break;
            }
            case 2: {
                count = 2;
                angoloGradi[0] = 0;
                angoloGradi[1] = 8;
                break;
            }
            case 3: {
                count = 3;
                angoloGradi[0] = 0;
                angoloGradi[1] = 4;
                angoloGradi[2] = 12;
                break;
            }
            case 4: {
                count = 4;
                angoloGradi[0] = 0;
                angoloGradi[1] = 1;
                angoloGradi[2] = 15;
                angoloGradi[3] = 8;
                break;
            }
            default: {
                break;
            }
        }
        for (int j = 0; j < count; ++j) {
            for (int i = 0; i < ChannelBank.wideChannels.length; ++i) {
                if (ChannelBank.wideChannels[i].active != 0) {
                    continue;
                }
                Sprite shot = ChannelBank.wideChannels[i];
                // Operator precedence makes this (direction + spread) & 0x0F, which wraps past 15.
                // FRAME_TABLE then flips it, because forward motion uses negative speed, so facing
                // 0 fires along index 8, which is -y. The shot starts at the ship's world point,
                // with fixedX/Y as its 8.8 copy.
                shot.frameIndex = FRAME_TABLE[menuSkin.direction + angoloGradi[j] & 0x0F];
                shot.posX = x + menuSkin.offsetX;
                shot.posY = y + menuSkin.offsetY;
                shot.fixedX = shot.posX << 8;
                shot.fixedY = shot.posY << 8;
                shot.active = 1;
                shot.colorIndex = menuSkin.weaponLevel;
                shot.flags = this.bulletPower(menuSkin.weaponLevel);
                break;
            }
        }
    }

    /* ---------------- Colpi nemici diretti verso il giocatore ---------------- */
    public void spawnEnemyShot(Sprite source, int weaponType, int px, int py) {
        int[] angoliBase = new int[] { 0, 0, 0, 0 };
        int dx = source.posX + (source.width >> 1) - px;
        int dy = source.posY + (source.height >> 1) - py;
        if (dx < -10 || dx > 128 || dy < -10 || dy > 128) {
            return; // nemico fuori schermo
        }
        if (randomInt(1000) > DIFFICULTY) {
            return;
        }
        int count = 1;
        switch (weaponType) {
            case 0:
                count = 1;
                break;
            case 1:
                count = 1;
                break;
            case 2:
                count = 2;
                angoliBase[0] = 0;
                angoliBase[1] = 8;
                break;
            case 3:
                count = 3;
                angoliBase[0] = 0;
                angoliBase[1] = 4;
                angoliBase[2] = 12;
                break;
            case 4:
                count = 4;
                angoliBase[0] = 0;
                angoliBase[1] = 1;
                angoliBase[2] = 15;
                angoliBase[3] = 8;
                break;
            default:
                break;
        }
        // direzione verso il giocatore
        dx = dx - PLAYER_X;
        dy = dy - PLAYER_Y2;
        int en = source.frameIndex;
        if (dx < 0 && dy < 0) {
            en = 14;
        } else if (dx == 0 && dy < 0) {
            en = 0;
        } else if (dx > 0 && dy < 0) {
            en = 2;
        } else if (dx > 0 && dy == 0) {
            en = 4;
        } else if (dx > 0 && dy > 0) {
            en = 6;
        } else if (dx == 0 && dy > 0) {
            en = 8;
        } else if (dx < 0 && dy > 0) {
            en = 10;
        } else if (dx < 0 && dy == 0) {
            en = 12;
        }
        for (int j = 0; j < count; j++) {
            for (int i = 0; i < ChannelBank.bufferChannels.length; ++i) {
                if (ChannelBank.bufferChannels[i].active != 0) {
                    continue;
                }
                Sprite shot = ChannelBank.bufferChannels[i];
                // There is no FRAME_TABLE flip here, because en already points at the ship in
                // table terms.
                shot.frameIndex = en + angoliBase[j] & 0x0F;
                shot.posX = source.posX + (source.width >> 1);
                shot.posY = source.posY + (source.height >> 1);
                shot.fixedX = shot.posX << 8;
                shot.fixedY = shot.posY << 8;
                shot.active = 1;
                shot.colorIndex = 5;
                shot.flags = this.bulletPower(weaponType);
                break;
            }
        }
    }

    /**
     * Starts the first idle explosion centred on the source, with noiseSteps and waveSteps used as
     * its size. It inherits the source's speed and frameIndex and is timed from time. If every
     * slot is busy, no explosion appears.
     */
    public void spawnExplosion(Sprite source, long time) {
        for (int i = 0; i < ChannelBank.lfoChannels.length; ++i) {
            Sprite explosion = ChannelBank.lfoChannels[i];
            if (explosion.active != 0) {
                continue;
            }
            explosion.posX = source.posX + (source.width >> 1) - (ChannelBank.noiseSteps >> 1);
            explosion.posY = source.posY + (source.height >> 1) - (ChannelBank.waveSteps >> 1);
            explosion.fixedX = explosion.posX << 8;
            explosion.fixedY = explosion.posY << 8;
            explosion.speed = source.speed;
            explosion.frameIndex = source.frameIndex;
            explosion.lastTick = time;
            explosion.active = 1;
            break;
        }
    }

    /**
     * Keeps a single record per store: record 1 is overwritten, or added when the store is empty.
     * Returns false on any failure.
     */
    public boolean saveRecord(byte[] buffer, String storageName) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storageName, true);
            if (store.getNumRecords() != 0) {
                store.setRecord(1, buffer, 0, buffer.length);
            } else {
                store.addRecord(buffer, 0, buffer.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            // a failed write leaves the store open
            if (store != null) try { store.closeRecordStore(); } catch (Exception e) {}
            return false;
        }
    }

    /**
     * Opens the store without creating it, so a missing store throws and null is returned. An
     * empty store also gives null.
     */
    public byte[] loadRecord(String storageName) {
        byte[] result = null;
        try {
            RecordStore store = RecordStore.openRecordStore(storageName, false);
            if (store.getNumRecords() != 0) {
                result = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        return result;
    }

    /* ---------------- Legge una risorsa di testo separata da '|' ---------------- */
    public static final String[] readTextLines(String resourcePath) {
        StringBuffer sb = new StringBuffer();
        Vector v = new Vector();
        try {
            InputStreamReader reader = new InputStreamReader(Runtime.getRuntime().getClass().getResourceAsStream(resourcePath));
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '|') {
                    v.addElement(sb.toString());
                    sb.setLength(0);
                } else {
                    sb.append((char) c);
                }
            }
            reader.close();
            int n = v.size();
            String[] result = new String[n];
            for (int j = 0; j < n; ++j) {
                result[j] = v.elementAt(j).toString();
            }
            return result;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Stops all three tones first, so only one plays at a time. Nothing plays while sound is
     * switched off with '#'.
     */
    public void playSound(int channel) {
        if (!this.soundEnabled || this.sounds[channel] == null) {
            return;
        }
        for (int i = 0; i < 3; ++i) {
            this.sounds[i].stop();
        }
        this.sounds[channel].play(2);
    }
}
