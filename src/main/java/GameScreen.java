/*
 * Runs the game: a canvas whose own thread repeatedly stamps timeRef, calls updateFrame, then
 * repaints and waits for the paint. updateFrame checks the title, menu, help, game-over,
 * end-screen and level-cleared flags in turn, and only in active play calls updateWorld.
 * updateWorld moves the ship in 8-bit fixed-point world coordinates, advances every Stage sprite
 * group and resolves shots, pickups and collisions. paint renders the scene into the static back
 * buffer and then draws the HUD and overlays. Key handlers only set flags and moveKeys, which the
 * loop reads later. The high score lives in the record store "GDhiscore".
 */
import java.io.DataInputStream;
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

/**
 * The Canvas side supplies key events and painting, and the Runnable side is the loop that
 * showNotify starts. Most fields are static, so they are shared by every instance and readable
 * from any class.
 */
public class GameScreen extends Canvas implements Runnable // definisce la classe principale del gioco
{

	/* constants */

	public static final int MODE_IDLE = 0;
	public static final int FLAG_CLEAR = 0;
	/**
	 * The full back-buffer width and the playfield clip width.
	 */
	public static final int BUFFER_WIDTH = 128;
	/**
	 * Back-buffer height, vertical wrap span of the starfield, and the height passed to every
	 * moveTo respawn.
	 */
	public static final int BUFFER_HEIGHT = 127;
	public static final int SCREEN_WIDTH = 128;
	/**
	 * Used to place the power-up icons near the bottom of the 107-pixel playfield in LAYOUT 0.
	 */
	public static final int PLAYFIELD_HEIGHT = 107;
	public static final int BONUS_SCORE = 21;
	public static final int ONE = 1;
	public static final int ANGLE_FULL = 256;
	public static final int ANGLE_LIMIT = 254;
	public static final int HALF_TURN = 64;
	public static final int ANGLE_MASK = 63;
	private static final int STATE_INIT = 0;
	private static final int STATE_PLAY = 1;
	/**
	 * Screen point where the ship is drawn, copied into ship.offsetX/offsetY by resetShip. It is
	 * not final because the constructor changes OFFSET_Y to 63 for LAYOUT 1. Enemy aiming and the
	 * enemy-shot hit test also measure from this point.
	 */
	private static int OFFSET_X = 64;
	private static int OFFSET_Y = 53;

	/* build variant switches */

	private static final int LAYOUT = 0;       // 0 = framed HUD over a 107-pixel playfield, 1 = full-screen playfield
	private static final int SCREEN_SIZE = 1;  // 0 = player.png/intro.png graphics set, 1 = player_p.png/intro_p.png set
	private static final int DEMO_BUILD = 0;   // 1 = ask the title screen whether the full version is available

	public static final int COLOR_WHITE = 0x00ffffff;
	public static final int COLOR_BLACK = 0x00000000;
	public static final int COLOR_PURPLE = 0x00cc00cc;
	public static final int COLOR_NAVY  = 0x00000080;
	public static final int COLOR_BLUE  = 0x000000ff;
	public static final int COLOR_CYAN  = 0x0000ffff;
	public static final int COLOR_DARK_GRAY  = 0x00666666;
	public static final int COLOR_ORANGE  = 0x00ffaa00;
	public static final int COLOR_YELLOW  = 0x00ffff00;
	public static final int COLOR_RED  = 0x00ff0000;
	public static final int COLOR_GREEN = 0x0000ff00;
	/**
	 * Turning left passes DIR_BACK and turning right Cursor.DIR_NEXT, the two steps that
	 * Cursor.move acts on.
	 */
	public static final int DIR_NONE = 0;
	public static final int DIR_UP = 1;
	public static final int DIR_LEFT = 2;
	public static final int DIR_DOWN = 3;
	public static final int DIR_BACK = 3;
	/**
	 * Compared with getGameAction results, where the MIDP Canvas.FIRE action is 8.
	 */
	public static final int KEY_FIRE = 8;
	public static final int STEP_ONE = 1;
	public static final int STEP_TWO = 2;
	public static final int STEP_THREE = 3;
	/**
	 * An enemy fires only when randomInt(1000) <= FIRE_CHANCE, so 5 allows 6 draws out of 1000 per
	 * enemyFire call. restartLevel adds 1 to it at levels 5, 10 and so on.
	 */
	public static int FIRE_CHANCE = 5;
	/**
	 * True while stage.demon is in play. It is set once killStreak reaches 5 and cleared
	 * when that sprite is destroyed. It also makes paint draw the direction arrow.
	 */
	public static boolean bossActive = false;
	/**
	 * Both values depend on the graphics set and shrink the collision radii passed to hitShip.
	 */
	public static int SHIP_RADIUS;
	public static int SHIP_OFFSET;
	/**
	 * When a level is cleared with levelNumber == LEVEL_LENGTH-1, the end screen opens. With 1,
	 * the first cleared level ends the game.
	 */
	public static  int LEVEL_LENGTH=100;
	
	/* fonts */

	public static Font FONT_LARGE;
	public static Font FONT_SMALL;

	/* main loop thread and timing */

	private Thread gameThread;
	/**
	 * Taken once at the start of each loop pass. Every timer comparison in that frame uses this
	 * value, and so does activatePowerup.
	 */
	private long timeRef;

	/* state and score */

	private int gameMode=STATE_INIT;         // 0 = title screen, 1 = playing
	public static Image backBuffer;          // off-screen frame buffer
	public static Graphics backGraphics;          // graphics of the off-screen frame buffer
	public static Image starImage;  //STARFIELD SPRITE
	/**
	 * Raised by s.accel for kills and pickups.
	 */
	private int score;
	/**
	 * Zero-based; the HUD shows levelNumber+1.
	 */
	private int levelNumber = 0;
	/**
	 * Set when stage.demon is destroyed (level cleared). Until levelDone, frames only
	 * animate explosions.
	 */
	private boolean levelCleared = false;
	/**
	 * The next updateFrame increments levelNumber and calls restartLevel.
	 */
	private boolean levelDone;
	/**
	 * Set when lives reach zero. texts[1] is shown and only explosions animate until fire returns
	 * to the title.
	 */
	private boolean gameOver;
	/**
	 * False during the intro animation. drawIntro or a fire press sets it, and the ship is drawn
	 * and steerable only afterwards.
	 */
	private boolean isReady;

	/* RNG and rotation tables */

	public static final Random random = new Random();

	/* sprite image buffers */

	public static Image patternImage;
	public static Image heartImage;
	public static Image lifeImage;

	/* held movement keys: moveKeys[0] = up, moveKeys[1] = down, moveKeys[2] = left, moveKeys[3] = right */

	public int []moveKeys={0,0,0,0};
	/**
	 * Last repeat time, shared by all four keys.
	 */
	public long moveTime=0;

	/* enable automatic fire button */

	public static boolean autoFire;
	
	public static boolean paused=false;

	/* timestamps for autofire logic */

	public static long lastAutoFireTime = 0;
	public static long unusedTime = 0;
	/**
	 * Kills since the last demon appeared. Reaching 5 brings it in and resets the count.
	 */
	public static int killStreak = 0;

	/* interval for autofire cycle (200 ms or 600 ms depending on the graphics set) */

	public static long autoFireInterval = 200;
	/**
	 * Stamped when stage.demon is destroyed. The level-cleared wait ends 5000 ms later.
	 */
	public static long levelClearedTime = 0;
	/**
	 * 80 for SCREEN_SIZE 0, otherwise 40, as set in the constructor.
	 */
	public static long frameDelay = 40;

	/* game sprite image buffers */

	public static Image asteroidImage;
	public static Image explosionImage;
	public static Image enemyImage;
	public static Image bonusImage;
	public static Image demonImage;
	public static Image introImage;
	public static Image arrowImage;

	/* ship position and motion */

	public static int shipX, shipY;
	/**
	 * Ranges from -5 to 5, and negative values travel along the ship's heading. For example, frame
	 * 0 with speed -1 adds COS_TABLE[0]*-1 = -256 to worldY, which moves the ship one pixel up.
	 */
	public static int speed;
	/**
	 * 8-bit fixed point; shipX and shipY are these values shifted right by 8.
	 */
	public static int worldX, worldY;

	/* starfield scrolling state */

	public static int scrollX, scrollY;
	/**
	 * 7-bit fixed point and opposite in sign to world motion, so the tile moves two pixels per
	 * ship pixel. Each axis resets to 0 once it reaches ±128 (x) or ±127 (y).
	 */
	public static int scrollAccumX, scrollAccumY;
	public static int damage = 10; //damage of the last projectile that hit

	//intro screen animation state

	public static int animFrame;
	/**
	 * Top-left of the intro/outro sprite drawn by drawIntro.
	 */
	public static int introX;
	public static int introY;
	/**
	 * Last frame-advance time (animTime) and last 4-pixel scroll time (lastScrollTime) of
	 * drawIntro.
	 */
	public static long animTime;
	public static long lastScrollTime;

	public static int phase = 1; //animation phase: 0 = level end, 1 = level start

	/* sine/cosine lookup tables: 16 directions, 8-bit fixed point (256 = ANGLE_FULL) */

	public static final int[] SIN_TABLE = {0,// vettore direzione, definiscono le 16 direzioni (0, 22.5, 45, ...)
			-64 , -128, -192, -256, -192, -128, -64,	0,
			 64 ,  128,  192,  256,  192,  128,  64
	};

	/**
	 * Both tables are indexed by a 0..15 frame. The step per index is linear rather than
	 * trigonometric: |sin|+|cos| is always 256, for example -64 and 192 at index 1, so every
	 * heading covers the same x+y distance per unit of speed.
	 */
	public static final int[] COS_TABLE = {256,// vettore direzione, definiscono le 16 direzioni (0, 22.5, 45, ...)
			 192, 128, 64, 0,  -64, -128, -192,
			-256, -192, -128, -64, 0, 64, 128, 192
	};

	/**
	 * Maps frame i to (i+8)&15, the opposite heading; for example 1 maps to 9 and 8 maps to 0.
	 */
	public static final int[] DIR_TABLE = { 8,
			9, 10,11,12,13,14,15, 0,
			 1, 2, 3, 4, 5, 6, 7
	};

	public static final int[] REVERSE_DIR_TABLE = { 8,
			 7, 6, 5, 12, 3, 2,  1,
			 0,15,14,13,4, 11,10,9
	};

	/* starfield dot positions (x,y pairs) */

	public static int[][] starPositions =  {{0,0},  {0,0},  {0,0},  {0,0},  {0,0},
			{0,0},  {0,0},  {0,0},  {0,0},  {0,0}};

	/* field power-up state */

	public static long[]powerStartTimes={ 0L,0L,0L,0L };
	/**
	 * Durations in ms for power-up slots 1..3, while powerStartTimes holds their start stamps. Slot 0 is
	 * never checked because the expiry loop starts at 1. Slot 1 stops sprites from advancing, slot
	 * 2 doubles shot damage, and slot 3 makes enemy shots pass through the ship.
	 */
	public static long[]powerDurations={ 0,10000L,5000L,6000L};
	/**
	 * True while each slot is active. drawScene shows an icon for each held slot.
	 */
	public static boolean [] powerActive={false,false,false,false };

	/* drawing context and demo flag */

	public static boolean []keyDown;

	/**
	 * Reassigned to backGraphics at the start of every paint.
	 */
	public static Graphics currentGraphics;

	/**
	 * When true, paint delegates to demoScreen and key handlers only record keyDown.
	 */
	public static boolean demoMode=false;

	/**
	 * Created only when DEMO_BUILD is 1; it also decides fullVersion.
	 */
	public static RegistrationScreen demoScreen;
	
	public static Image playerImage;
	/**
	 * Holds the screen offset, the heading frame (0..15), lives and weaponLevel.
	 */
	private static Cursor ship;

	/* error handling and menu */

	private boolean debugOverlay = false;
	/**
	 * Shown by showError only while debugOverlay is set.
	 */
	private Alert errorAlert = new Alert("THROWABLE", "Error", null, AlertType.ERROR);
	private Image coverImage;
	private MainMenu menu;

	/* score display and save handling */

	private String scoreText = "00000";
	/**
	 * Loaded from "GDhiscore" at start and raised live in paint.
	 */
	private int highScore = 0;
	/**
	 * timeRef%8000. It picks which HUD text is shown in the current 2-second quarter.
	 */
	private long elapsed;
	private String scoreString = "0000";
	/**
	 * While true, paint shows MessagePanel and keys page through it.
	 */
	private boolean helpShown;
	/**
	 * End-of-game screen, opened after the last level. Only a fire press closes it, back to the
	 * title.
	 */
	private boolean pauseOpen;
	/**
	 * Texts 0..4 are game overlays and HUD strings, and texts 5..12 become the menu labels.
	 */
	private String []texts;

	public static Stage stage;

	/**
	 * 1 when the game runs as a full version, 0 when it runs as a demo. In paint, 0 adds the
	 * flashing DEMO label and switches the end screen to texts[2].
	 */
	public static int fullVersion=0;

	public int lastKey;
	/**
	 * Flipped by the '#' key.
	 */
	public boolean soundOn = true;
	public byte[] saveBuffer = null;




	/* load resources and prepare the first level */

	GameScreen() {
		// An IOException from any image load returns at once, so fields after the failing load,
		// including backBuffer, stay unset.
		try {
			stage=new Stage();
			// This first init passes true, while restartLevel later passes false.
			stage.init(0, true);
			if (LAYOUT == 1) {
				OFFSET_X = 64;
				OFFSET_Y = 63; // 127/2 =63
			}
			scrollY = 0;
			scrollX = 0;
			// Indexed by the absolute key code, so negative codes share slots with their positive
			// counterparts.
			keyDown = new boolean[128];

			// In a DEMO_BUILD, demoScreen decides between 100 levels and a single level.
			if(DEMO_BUILD==1) {
				demoScreen=new RegistrationScreen(this, "022");
				if(demoScreen.isRegistered())
				{
					fullVersion=1;
					LEVEL_LENGTH = 100;
				}
				else
				{
					fullVersion=0;
					LEVEL_LENGTH = 1;
				}
			}else
			{
				LEVEL_LENGTH = 100;
				fullVersion = 1;
			}
			FIRE_CHANCE =  5;


			// The large font gets a smaller size for the SCREEN_SIZE 1 graphics set.
			if (SCREEN_SIZE == 0) {
				FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			} else if (SCREEN_SIZE == 0) {
				FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			} else {
				FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			}
			FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);


			coverImage = Image.createImage("/cover.png");
			patternImage = Image.createImage("/pattern.png");
			heartImage = Image.createImage("/hearth.png");
			lifeImage = Image.createImage("/life.png");

			// Only LAYOUT 1 draws the star tile, so only that layout loads it.
			if(LAYOUT==1)starImage=Image.createImage("/star.png");

			// The larger ship sprite gets a larger radius and offset, which trim the collision
			// checks in updateWorld.
			if(SCREEN_SIZE==0){
				SHIP_RADIUS=20;// 20
				SHIP_OFFSET=0;
				playerImage=Image.createImage("/player.png");
			}else {
				SHIP_RADIUS=28;// 28
				SHIP_OFFSET=4;
				playerImage=Image.createImage("/player_p.png");
			}

			if(SCREEN_SIZE==0) frameDelay=80;
			else frameDelay=40;

			asteroidImage = Image.createImage("/ast_m.png");
			explosionImage = Image.createImage("/expl_g.png");
			enemyImage = Image.createImage("/enemy_n.png");
			bonusImage = Image.createImage("/bonus.png");
			demonImage = Image.createImage("/demon.png");

			// The larger graphics set fires three times less often, every 600 ms instead of 200.
			if(SCREEN_SIZE==0) {
				introImage = Image.createImage("/intro.png");
				autoFireInterval=200;
			}
			else {
				introImage = Image.createImage("/intro_p.png");
				autoFireInterval=600;
			}

			// LAYOUT 0 uses ten single-pixel stars placed randomly within 128 by 127.
			if(LAYOUT==0){
				for (int i=0;i<10;++i) {
					starPositions[i][0] = randomInt(SCREEN_WIDTH);
					starPositions[i][1] = randomInt(BUFFER_HEIGHT);
				}//for
			}

			arrowImage = Image.createImage("/arrow.png");


			// INIT OBJECTS
			ship = new Cursor(this);
			// The menu is created after ship and before restartLevel, because paint and
			// updateFrame query it on every frame.
			menu = new MainMenu(this);

			// The record holds the decimal text written by saveHighScore. Parsing and reformatting
			// drops leading zeros, so "00120" becomes 120 and then "120".
			byte[] saved= loadRecord("GDhiscore");

			if(saved!=null)
			{
				scoreText=new String(saved);
				highScore=Integer.parseInt(scoreText);
				scoreText=Integer.toString(highScore);
			}
			// The playfield is rendered here and copied to the screen by paint.
			backBuffer = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT);
			backGraphics = backBuffer.getGraphics();
			// If the text file is missing, texts is null and MainMenu keeps its own labels.
			texts = loadTexts("/galaxydemon_text_en.txt");
			if (texts != null) {
				for (int i =0; i < 8; ++i) {
					MainMenu.labels[i] = texts[i + 5];
				}
			}
			// Runs last because it draws with backGraphics and resets ship, both created above.
			restartLevel();
		} catch (IOException e) {
			return;
		}
	}//constructor

	/* reset level state and initial sprite positions */

	public void restartLevel()
	{
		// Reinitialises the stage for a new attempt; this call passes false where the constructor
		// passed true.
		stage.init(0, false);
		animFrame = 0;
		// The intro sprite starts low in the screen and drawIntro scrolls it up 4 pixels every 40
		// ms.
		introY = BUFFER_HEIGHT - stage.halfViewHeight;
		lastScrollTime = 0L;
		animTime = 0L;
		// Centres the intro sprite horizontally on the ship's screen point.
		introX = OFFSET_X - stage.halfViewWidth;
		phase = 1; //scroll up at level start
		isReady = false;
		drawScene(backGraphics, ship.offsetX, ship.offsetY);
		levelCleared = false;
		levelDone = false;
		autoFire = false;
		killStreak = 0;
			bossActive = false;
			// Puts the ship back at OFFSET_X/OFFSET_Y facing frame 0; the argument is not read.
			resetShip(true);
			// Each attempt restarts at the world origin, stationary.
			shipX = 0;
			shipY = 0;
			speed = 0; // inizia come statico
			worldX = shipX;
			worldY = shipY;

		// Explodes and relocates any asteroid or enemy lying in view of the origin.
		wakeNearbySprites();
		// Each fifth level adds 1 to the 5 of level 0, the same after a death and back to 5 for a
		// new game.
		FIRE_CHANCE = 5 + levelNumber / 5;

	}//RESTART LEVEL

	/* copy backbuffer to screen or draw menus/overlays */

	public void paint(Graphics g)
	{
		currentGraphics=backGraphics;

		// Demo mode draws into the back buffer and copies it without any HUD.
		if(demoMode)
		{
			demoScreen.update();
			g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
			return;
		}
		if (helpShown) {
			// GRAFICA MESSAGGIO A SCHERMO
			HelpScreen.paint(g);
			return;
		}
		if(menu.isVisible())
		{
			menu.paint(g);
			return;
		}
		// The title screen is the cover image, drawn at the corner in LAYOUT 0 and centred on
		// black in LAYOUT 1.
		if (gameMode == STATE_INIT)
		{
			if (LAYOUT == 0)
			{
				g.drawImage(coverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			} else
			{
				g.setColor(COLOR_BLACK);
				g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
				g.drawImage(coverImage, ((BUFFER_WIDTH-coverImage.getWidth())>>1), ((BUFFER_HEIGHT-coverImage.getHeight())>>1), Graphics.LEFT | Graphics.TOP);
			}
			return;
		}

		// render the playfield scene into the draw buffer
		drawScene(backGraphics,shipX,shipY);

		// accoda all' immagine back buffer

		if(LAYOUT==0) {
			// LAYOUT 0 shifts the playfield to (1,21), below the score box.
			g.drawImage(backBuffer, 1, 21, Graphics.LEFT | Graphics.TOP);
		}else
		{
			g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		// The intro is drawn straight onto the screen over the playfield. drawIntro sets a narrow
		// clip, so the clip is widened again afterwards.
		if (!isReady && !gameOver) {
			drawIntro(g, phase, timeRef);

			g.setClip(0, 0, 128, 127);
		}

		if(LAYOUT==0)
		{
			// BOX DEL PUNTEGGIO/SCORE
			g.setColor(COLOR_BLUE);
			// The score box is drawn only in LAYOUT 0; the score text is drawn in both layouts.
			g.fillRect(1, 2, 125, 17);
			g.setColor(COLOR_NAVY);
			g.fillRect(4, 5, 120, 2);
			g.fillRect(4, 7, 2, 10);
			g.setColor(COLOR_BLACK);
			g.drawRect(1, 2, 125, 17);
			g.drawRect(3, 4, 121, 13);



		}
		// TESTO PUNTEGGIO E DISEGNO DEL PUNTEGGIO
		g.setColor(COLOR_WHITE);
		g.setFont(FONT_SMALL);
		scoreString = Integer.toString(score);
		g.drawString(scoreString, 7, 6, Graphics.LEFT | Graphics.TOP);

		//controllo punteggo maggiore high score
		if(score>highScore)
		{
			// The record is raised live for display but is written to storage only by
			// saveHighScore.
			highScore=score;
			scoreText = Integer.toString(highScore);
		}

		String statusText = scoreText;

		// The HUD cycles every 8 s on absolute time: below 2000 it shows the level label, below
		// 4000 texts[3], below 6000 the high score, then hearts and lives. For example, timeRef
		// 12500 gives elapsed 4500, which shows the high score.
		if (elapsed >= 6000) {
			int x = 55;
			g.drawImage(heartImage,x,7,Graphics.LEFT | Graphics.TOP);
			// Life icons start at x 69 and sit 14 pixels apart.
			for (int i=0;i<ship.lives;++i) g.drawImage(lifeImage,x+14+i*14,5,Graphics.LEFT|Graphics.TOP);
		} else {
			if (elapsed < 2000) {
				statusText = texts[4] + " " + Integer.toString(levelNumber + 1);
			}
			else if(elapsed < 4000) {
				statusText = texts[3];
			}
			g.drawString(statusText, 85, 6, Graphics.HCENTER | Graphics.TOP);
		}

		if(pauseOpen)
		{
			// A new random colour every frame makes the end-screen text flash; each channel is
			// 0..254.
			g.setColor(randomInt(255), randomInt(255), randomInt(255));
			g.setFont(FONT_LARGE);
			if (fullVersion == 1) {
				g.drawString(texts[0], 65, 74, Graphics.HCENTER | Graphics.BASELINE);
			} else {
				g.setFont(FONT_SMALL);
				g.drawString(texts[2], 65, 74, Graphics.HCENTER | Graphics.BASELINE);
			}
		}

		// The ship is hidden during the intro, after a clear, on the end screen and on game over.
		if(isReady&&levelCleared==false&&gameOver==false&&pauseOpen==false)
		{
			if(LAYOUT==0) {
				ship.draw(g,1 + ship.offsetX,21 + ship.offsetY);
			}else
			{
				ship.draw(g,ship.offsetX,ship.offsetY);
			}
		}

		if(gameOver) {
			// TESTO GAME OVER SCHERMATA GIOCO
			g.setClip(0,0,128,107);
			g.setColor(COLOR_CYAN);
			g.setFont(FONT_LARGE);
			g.drawString(texts[1],65, 74, Graphics.HCENTER | Graphics.BASELINE);
		}

		// Picks one of four 14-pixel arrow frames from the vector between the ship and
		// the demon. The larger axis wins: x gives 3 (left, <=0) or 1 (right), and y gives 0
		// (up, <=0) or 2 (down). For example, (-30,10) gives index 3, so the strip is drawn 42
		// pixels higher through the 14x14 clip.
		if(bossActive)
		{
			int offset=0;
			int index=0;
			int radar_x = stage.demon.posX+(stage.demon.width>>1)-(shipX+ship.offsetX);
			int radar_y = stage.demon.posY+(stage.demon.height>>1)-(shipY+ship.offsetY);
			if(Math.abs(radar_x)>Math.abs(radar_y))
			{
				if(radar_x<=0) index=3;
				else if(radar_x>0) index=1;
			}
			else
			{
				if(radar_y<=0) index=0;
				else if(radar_y>0) index=2;
			}
			offset=(index*14);
			if(LAYOUT==0) {
				g.setClip(57, 24,14,14);
				g.drawImage(arrowImage, 57, 24-offset, Graphics.LEFT|Graphics.TOP);
			}else      {
				g.setClip(57, 3,14,14);
				g.drawImage(arrowImage, 57, 3-offset, Graphics.LEFT|Graphics.TOP);
			}
		}

		// Resets the clip left by the arrow, game-over or intro drawing before the frame lines.
		g.setClip(0, 0, 128, 127);
		if(pauseOpen)
		{
			g.setColor(randomInt(255), randomInt(255), randomInt(255));
		}
		else
		{
			g.setColor(COLOR_CYAN);
		}
		if(LAYOUT==0){
			g.drawRect(0,0,127,126);
			g.drawRect(1,20,125,105);
			g.drawLine(0,21,128,21);
		}
		
		if(fullVersion==0)
		{
			g.setColor(randomInt(255), randomInt(255), randomInt(255));
			g.drawString("DEMO",93,122,Graphics.LEFT|Graphics.BASELINE);
		}

		// Diagnostic text is drawn only while debugOverlay is set.
		if(debugOverlay)
		{
			String string="";
			if(bossActive)
			{
				string=Long.toString(stage.demon.limit)+", "+Long.toString(killStreak)+", true";
			}else
			{
				string=Long.toString(stage.demon.limit)+", "+Long.toString(killStreak)+", false";
			}
			string=Long.toString(stage.particlePool.length)+", "+Long.toString(shipX)+", "+Long.toString(shipY);
			g.setClip(0,0,128,127);
			g.drawString(string,0,25,Graphics.LEFT|Graphics.TOP);
		}
	}

	/* main loop thread: update frame and repaint while this thread is current */

	public void run()
	{
		// hideNotify clears gameThread, which ends this loop. The loop has no sleep, so frames run
		// as fast as repaint and serviceRepaints return.
		Thread self = Thread.currentThread();
		System.currentTimeMillis();

		while (self == gameThread)
		{
			try
			{
				timeRef = System.currentTimeMillis();
				updateFrame();
				repaint();
				serviceRepaints();
			} catch (Throwable exception)
			{
				// Any Throwable is caught per frame so the loop continues; the alert only appears
				// with debugOverlay.
				showError(exception);
			}
		}
	}

	/* process input and advance game state for one frame */

	public void updateFrame() // aggiorna il frame
	{
		// Nothing advances on the title screen, in menus or in help.
		if(gameMode==STATE_INIT) return;
		if(menu.isVisible()||helpShown)
		{

			return;
		}
		elapsed = timeRef%8000; // distanza di tempo

		// On game over or the end screen, only explosions keep animating.
		if(gameOver||pauseOpen)
		{
			updateEnemyShots(ship.frame,timeRef);
			return;
		}
		if(levelDone)
		{
			levelNumber++;
			restartLevel();
			return;
		}
		// After a clear, it waits here until the 5-second timer or a fire press sets levelDone.
		if(levelCleared)// level cleared
		{
			updateEnemyShots(ship.frame,timeRef);
			// On the last level this opens the end screen and saves the record. The next frame
			// then takes the pauseOpen branch above.
			if(levelNumber==LEVEL_LENGTH-1)
			{
				pauseOpen=true;
				saveHighScore();
			}
			if(timeRef-levelClearedTime>5000)levelDone=true; // 5 seconds after the level was cleared
			return;
		}
		// tick all game elements and handle input
		updateWorld(ship.frame, timeRef);
		// Held keys are applied after the world update, so turns and speed changes affect the next
		// frame.
		applyHeldKeys(timeRef);

		// Shots are spawned from the ship's world pixel position; fireWeapon adds the screen
		// offset.
		if (autoFire && timeRef - lastAutoFireTime > autoFireInterval)
		{
			fireWeapon((shipX),(shipY));
			lastAutoFireTime = timeRef;
		}

		//expire timed power-ups
		for (int i = 1; i < 4; ++i)
		{
			// Power-ups expire once their duration has passed since activatePowerup stamped them.
			if(powerActive[i]&&timeRef-powerStartTimes[i]>powerDurations[i])
			{
				powerActive[i]=false;
			}
		}
	}//updateframe

	/**
	 * Writes only when score is at least the stored value, so an equal score rewrites the same
	 * text.
	 */
	public void saveHighScore()
	{
		if(score >= highScore)
		{
			highScore = score;
			scoreText = Integer.toString(highScore);
			saveRecord(scoreText.getBytes(),"GDhiscore");
		}
	}

	/**
	 * Key presses are handled in priority order: demo, '#' sound toggle, end screen, help paging,
	 * menu, level-cleared skip, game over, then in-game controls or opening the main menu.
	 */
	public void keyPressed(int keyCode) {

		// Recorded even in demo mode so demoScreen can read held keys.
		keyDown[Math.abs(keyCode)] = true;
		lastKey = keyCode;
		if (demoMode) return;

		if(keyCode == '#') // invert sound
		{
			soundOn = !soundOn;
			return;
		}

		int action = getGameAction(keyCode);
		// On the end screen, only fire is accepted, and it returns to the title.
		if(pauseOpen)
		{
			if(action == KEY_FIRE)
			{
				pauseOpen=false; //chiude la schermata finale
				levelCleared=false;
				gameOver=false;
				gameMode=STATE_INIT;
			}
			return;
		}

		// Help pages wrap to 0 after the last message. During play, leaving help reopens the
		// in-game menu.
		if(helpShown){
			// DA QUI FACCIO SCORRERE I MESSAGGI
			if (action == Canvas.UP || action == Canvas.LEFT || keyCode == '2' || keyCode == '4') {
				playSound(0);// menu sound
				if (HelpScreen.currentPage > 0) {
					--HelpScreen.currentPage;
				}
			} else if (action == Canvas.DOWN || action == Canvas.RIGHT || action == KEY_FIRE || keyCode == '8' || keyCode == '6') {
				playSound(0); // menu sound
				++HelpScreen.currentPage;
				if (HelpScreen.currentPage == HelpScreen.pages.size()) {
					HelpScreen.currentPage = 0;
					helpShown = false;
					if (gameMode == STATE_PLAY) {
						// finish information screen
						repaint(0, 0, 128, 127);
						serviceRepaints();
						menu.setMenu(1);
					}//if
				}//if
			}//if
			return;
		}

		// The menu accepts the direction actions, digit keys '8', '2' and '5', fire, or code -20
		// for confirm.
		if (menu.isVisible())
		{
			if (action == Canvas.DOWN || keyCode == '8')
			{
				playSound(0); // menu sound
				menu.selectNext();
			}
			else if (action == Canvas.UP || keyCode == '2')
			{
				playSound(0); // menu sound
				menu.selectPrevious();
			}
			else if (action == KEY_FIRE || keyCode == -20 || keyCode == '5')
			{
				playSound(0); // menu sound
				menu.confirm();
			}
			return;
		}
		if (levelCleared)  // salta l'attesa di fine livello
		{
			if(action == KEY_FIRE) levelDone = true;
			return;
		}

		if (gameOver)
		{
			if (action == KEY_FIRE)
			{
				gameMode = STATE_INIT;
				gameOver = false;
			}
			return;
		}
		if (gameMode == STATE_PLAY)
		{
			// During the intro, the first fire press skips to ready, and other keys are ignored.
			if (!isReady) {
				if (action == KEY_FIRE) {
					isReady = true;
				}
				return;
			}

			switch (action)
			{
				// Each press steps speed by one and is clamped to -5..5; holding the key continues
				// through applyHeldKeys.
				case Canvas.UP: // freccia su accelera
					--speed;
					if (speed < -5) speed = -5;
					moveKeys[0]=1;
					break;

				case Canvas.LEFT: // rotazione sinistra
					ship.move(DIR_BACK);
					moveKeys[2]=1;
					break;

				case Canvas.RIGHT: // rotazione destra
					ship.move(Cursor.DIR_NEXT);
					moveKeys[3]=1;
					break;

				case Canvas.DOWN: // freccia giù rallenta
					++speed;
					if (speed > 5) speed = 5;
					moveKeys[1]=1;
					break;

				// Fire toggles auto-fire rather than shooting once.
				case KEY_FIRE: // fuoco
					playSound(0);
					autoFire=!autoFire;
					break;
			}//switch
			// '*' is checked after the switch and opens the in-game menu.
			if(keyCode == '*')
			{
				menu.setMenu(1);
			}
		}
		else if (action == KEY_FIRE)
		{
			// On the title screen, fire opens the main menu.
			menu.setMenu(0);
		}
	}

	/* release movement key and reset corresponding input slot */

	public void keyReleased(int keyCode)
	{
		// Releases clear the slot that keyPressed set, so applyHeldKeys stops repeating.
		keyDown[Math.abs(keyCode)]=false;

		if(demoMode)return;

		int action = getGameAction(keyCode);
		if (gameMode == STATE_PLAY)
		{
			switch (action)
			{
				case Canvas.UP:
					moveKeys[0]=0;
					break;
				case Canvas.LEFT:
					moveKeys[2]=0;
					break;
				case Canvas.RIGHT:
					moveKeys[3]=0;
					break;
				case Canvas.DOWN:
					moveKeys[1]=0;
					break;
			}
		}
	}

	/* repeat movement while keys are held */

	public void applyHeldKeys(long time)
	{
		// Speed repeats every 100 ms and turns every 40 ms, all measured from the shared moveTime.
		// For example, holding up from speed 0 reaches -5 after five repeats, a little over 500
		// ms.
		if (gameMode == 1)
		{
			if(moveKeys[0] == 1)
			{
				if(time-moveTime>100)
				{
					--speed;
					if (speed < -5) speed = -5;
					moveTime = time;
				}
			} else if (moveKeys[1]==1)
			{
				if(time-moveTime>100)
				{
					++speed;
					if (speed > 5) speed = 5;
					moveTime = time;
				}
			}
			else if(moveKeys[2]==1)
			{
				if(time-moveTime>40)
				{
					ship.move(DIR_BACK);
					moveTime=time;
				}
			}
			else if(moveKeys[3]==1)
			{
				if(time-moveTime>40)
				{
					ship.move(Cursor.DIR_NEXT);
					moveTime=time;
				}
			}
		}
	}

	/* start game loop thread when canvas becomes visible */

	protected final void showNotify() {

		// Starts a thread only if none is current, so repeated show events do not start a second
		// loop.
		if (gameThread == null) {

			gameThread = new Thread(this);

			gameThread.start();

		}

	}

	/* stop game loop thread when canvas is hidden */

	protected final void hideNotify() {

		// Clearing the reference makes run's identity check fail and end the loop.
		gameThread = null;

	}

	/* return a random non-negative int below range, 0 for an empty range */

	public static int randomInt(int range)
	{
		// Returns 0..range-1; for example, randomInt(1000) yields 0..999.
		if (range == 0) {
			return 0;
		}
		return Math.abs(random.nextInt()) % range;

	}

	/* restrict drawing to starfield area and paint star tile */

	private void drawStarClip(int x, int y, int w, int h)
	{
		// Leaves the clip set to the given rectangle for the caller.
		backGraphics.setClip(x, y, w, h);
		backGraphics.drawImage(starImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	/* set backbuffer color and fill rectangle */

	private void fillRectColor(int x, int y, int w, int h, int color)
	{
		backGraphics.setColor(color);
		backGraphics.fillRect(x, y, w, h);
	}

	/* show modal alert for throwable when debug overlay is enabled */

	private void showError(Throwable exception)
	{
		// Without debugOverlay the throwable is dropped silently.
		if(debugOverlay==false)return;
		errorAlert.setString(exception.toString());
		errorAlert.setTimeout(Alert.FOREVER);
		GalaxyDemon.showAlert(errorAlert);
	}

	/* reset ship position and direction sprite to defaults */

	public void resetShip(boolean reset)
	{
		// Restores the ship's screen position and heading.
		ship.offsetX =OFFSET_X;
		ship.offsetY =OFFSET_Y;
		ship.frame = 0;
	}

	/* switch menu state and start or restart the current level */

	public void handleMenuAction(int menuId, int action)
	{
		// Menu 0 is the main menu and any other id is the in-game menu. Action 1 either starts a
		// fresh game or closes the in-game menu.
		if(menuId == 0)
		{
			switch (action)
			{
			case 1:
				gameMode = STATE_PLAY;
				levelNumber = 0;
				ship.lives = 3;
				ship.weaponLevel = 0;
				ship.frame = 0;
				score=0;
				scoreString="00000";
				elapsed = 0;
				restartLevel();
				menu.hide();
				break;
			case 2:
				helpShown = true;
				menu.hide();
				break;
			case 3:
				// Clearing the thread ends the loop before the application is destroyed.
				gameThread = null;
				GalaxyDemon.instance.notifyDestroyed();
				break;
			case 4:
				// Demo actions use demoScreen, which is created only in a DEMO_BUILD.
				demoMode=true;
				menu.hide();
				demoScreen.reset();
				demoScreen.update();
				break;
			}
		} else
		{
			//in game menu
			switch (action)
			{

			case 1:
				menu.hide();
				break;
			case 2:
				helpShown = true;
				menu.hide();
				break;
			case 3:
				// Quitting from the in-game menu saves the record and resets to the title;
				// weaponLevel is left as it is here.
				saveHighScore();
				levelNumber=0;
				ship.lives = 3;
				score = 0;
				scoreString = "00000";
				gameMode = 0;
				menu.hide();
				restartLevel();
				break;
			}
		}
	}

	/* tile the pattern image across the given screen area */

	public static void drawPattern(Graphics g,int width,int height)
	{
		// Tiles from the top-left corner; tiles that cross the width or height edge are partly
		// drawn.
		int w=patternImage.getWidth(), h = patternImage.getHeight();
		for (int y=0;y<height;y+=h)
		{
			for (int x=0;x<width;x+=w)
			{
				g.drawImage(patternImage,x,y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/* deflect ship/sprite collision into player speed and direction */

	public int bounceOff(int boost, Sprite sprite, int heading)
	{
		// A stationary ship takes the sprite's heading with speed 1; otherwise speed reverses. The
		// ship is then pushed at once by boost*speed steps. For example, speed -3, boost 3 and
		// heading 0 become speed 3, adding 256*9 to worldY, a 9-pixel push.
		if(speed==0)
		{
			speed=1; heading=sprite.frameIndex;
			ship.frame=sprite.frameIndex;
		}
		else speed=-speed;

		worldX += SIN_TABLE[heading] * (boost*speed);
		worldY += COS_TABLE[heading] * (boost*speed);
		shipX = (worldX>>8);
		shipY = (worldY>>8);
		return heading;
	}

	/* apply power-up effect to ship weapon or field state */

	public void activatePowerup(int type)
	{
		// Type 0 clears nearby sprites, types 1..3 start timed slots, and 4..7 set weaponLevel
		// 1..4.
		switch(type)
		{
		case 0:
			wakeNearbySprites();
			break;
		case 1:
		case 2:
		case 3:
			powerStartTimes[type]=timeRef;
			powerActive[type]=true;
			break;
		case 4:
			ship.weaponLevel=1;
			break;
		case 5:
			ship.weaponLevel=2;
			break;
		case 6:
			ship.weaponLevel=3;
			break;
		case 7:
			ship.weaponLevel=4;
			break;
		}//switch
	}

	/* integrate camera and world motion, advance sprites, handle collisions */

	public void updateWorld(int shipDir, long timeRef)
	{
		// Movement uses shipDir, the heading passed in; bounceOff may replace it for later
		// collisions in this frame.
		worldX += SIN_TABLE[shipDir] * speed;
		worldY += COS_TABLE[shipDir] * speed;
		shipX = (worldX>>8);
		shipY = (worldY>>8);

		// The background scrolls opposite to motion at twice the pixel rate, since the accumulator
		// is shifted by 7 rather than 8.
		scrollAccumX += -SIN_TABLE[shipDir] * speed;
		scrollAccumY += -COS_TABLE[shipDir] * speed;
		scrollX = scrollAccumX >> 7;
		if(scrollX<=-128||scrollX>=128)
		{
			scrollAccumX=0;
			scrollX=scrollAccumX>>7;
		}
		scrollY =scrollAccumY>>7;
		if(scrollY<=-127||scrollY>=127)
		{
			scrollAccumY=0;
			scrollY=scrollAccumY>>7;
		}
		// Player shots advance with the ship's speed in fixed point. Enemy shots use each shot's
		// own fracAccum.
		for(int i=0;i<stage.ringGroup.length;++i)
		{
			if(stage.ringGroup[i].active!=0) {
				stage.ringGroup[i].advance(-1,shipX,shipY,worldX,worldY,false, Math.abs(speed << 8));
			}
		}//for
		for(int i=0;i<stage.particlePool.length;++i)
		{
			if(stage.particlePool[i].active!=0)
			{
				stage.particlePool[i].advance(-1,shipX,shipY,worldX,worldY,false, Math.abs(stage.particlePool[i].fracAccum<<8));
			}
		}

		// hr is half the asteroid cell size, and sprite centres are taken as position plus hr.
		int hr = stage.cellWidth >> 1;
		for(int i=0;i<stage.sparkGroup.length;++i)
		{
			// While slot 1 is active, asteroids, enemies and the demon stay where they are, but
			// shots and collisions still run.
			if(powerActive[1]==false)
			{
				stage.sparkGroup[i].advance(timeRef, shipX, shipY, worldX, worldY, true, 0);
			}
			Sprite s = stage.sparkGroup[i];
			if (s.mode == 0) {
				System.err.println("Asteroide invisibile!");
			}
			// hitTestSprites deactivates the shot and sets damage. Once limit falls to zero, the
			// asteroid scores, explodes and is respawned by moveTo instead of removed.
			if(hitTestSprites(stage.ringGroup,s.posX+hr,s.posY+hr, hr))
			{
				s.limit-=damage;
				if(s.limit<=0)
				{
					score+=s.accel;
					spawnExplosion(s,timeRef);
					s.moveTo(worldX,worldY,SCREEN_WIDTH,BUFFER_HEIGHT);
					++killStreak;
					playSound(2);
				}
			}
			// The ship hit radius is trimmed by SHIP_OFFSET+4. The sprite then takes the ship's
			// heading, or its opposite when speed is positive.
			if(hitShip(s.posX+hr,s.posY+hr,(hr<<1)-(SHIP_OFFSET+4)))
			{
				shipDir = bounceOff(3, s, shipDir);
				if(speed<0)s.frameIndex=shipDir;
				else s.frameIndex=DIR_TABLE[shipDir];
			}
		}

		// Enemies use half of spriteFrames as their centre offset and hit radius.
		hr = stage.spriteFrames >> 1;
		for(int i=0;i<stage.starGroup.length;++i)
		{
			stage.starGroup[i].updateTimers(timeRef);

			if(powerActive[1]==false)
			{
				stage.starGroup[i].advance(timeRef, shipX, shipY, worldX, worldY, true, 0);
			}
			Sprite s = stage.starGroup[i];
			if (s.mode == 0) {
				System.err.println("Nemico invisibile!");
			}
			// Each enemy's frameCounter sets its shot pattern in enemyFire and is re-randomised on
			// respawn.
			enemyFire(s,s.frameCounter, shipX,shipY);
			if(hitTestSprites(stage.ringGroup,s.posX+hr,s.posY+hr, hr))
			{
				s.limit-=damage;
				if(s.limit<=0)
				{
					score+=s.accel;
					spawnExplosion(s,timeRef);
					s.moveTo(worldX,worldY,SCREEN_WIDTH,BUFFER_HEIGHT);
					stage.starGroup[i].frameCounter=randomInt(stage.mode5Frames);
					++killStreak;
					playSound(2);
				}
			}
			if(hitShip(s.posX+hr,s.posY+hr,(hr<<1)-SHIP_OFFSET))
			{
				shipDir = bounceOff(3,s,shipDir);
				if(speed<0)s.frameIndex=shipDir;
				else s.frameIndex=DIR_TABLE[shipDir];
			}
		}

		// Bonus pickups: frameCounter is the power-up type given to activatePowerup. After a
		// pickup, the bonus is relocated and given a new random type.
		hr = stage.spriteFrames >> 1;
		for(int i=0;i<stage.beamGroup.length;++i)
		{
			stage.beamGroup[i].advance(timeRef,shipX,shipY,worldX,worldY,true,0);
			Sprite s=stage.beamGroup[i];
			if(hitShip(s.posX+hr,s.posY+hr,hr<<1))
			{
				activatePowerup(s.frameCounter);
				score+=s.accel;
				s.moveTo(worldX,worldY,SCREEN_WIDTH,BUFFER_HEIGHT);
				s.frameCounter=randomInt(stage.bigGroupCount);
				playSound(1); // pickup
			}
		}//BEAMGROUP LOOP
		// Explosions advance only while active.
		for(int i=0;i<stage.bubbleGroup.length;++i)
		{
			if(stage.bubbleGroup[i].active!=0)
			{
				stage.bubbleGroup[i].updateTimers(timeRef);
				stage.bubbleGroup[i].advance(timeRef,shipX,shipY,worldX,worldY,false,0);
			}
		}

		if(bossActive)
		{
			// The demon follows the same freeze rule as the other groups, and it always
			// fires with step 4, the four-shot pattern.
			if(powerActive[1]==false)stage.demon.advance(timeRef, shipX, shipY, worldX, worldY, true, 0);
			stage.demon.updateTimers(timeRef);
			Sprite s=stage.demon;

			enemyFire(s,4,shipX,shipY);
			hr=stage.maxSpeed>>1;
			if(hitTestSprites(stage.ringGroup,s.posX+hr,s.posY+hr,hr))
			{
				s.limit-=damage;
				if(s.limit <= 0)
				{
					score+=s.accel;
					spawnExplosion(s,timeRef);
					s.moveTo(worldX,worldY,SCREEN_WIDTH,BUFFER_HEIGHT);
					playSound(2); // hit
					// Destroying the demon clears the level. It starts the outro (phase 0),
					// stamps levelClearedTime and clears sprites near the ship.
					levelCleared=true;
					levelClearedTime=timeRef;
					phase=0; // level end animation
					introY=OFFSET_Y;
					animFrame=0;
					isReady = false;
					bossActive = false;
					killStreak = 0;
					wakeNearbySprites();
				}
			}
			// Collision is measured with a radius reduced by SHIP_RADIUS, and bounces with a
			// smaller push of 2.
			if(hitShip(s.posX+hr,s.posY+hr,(hr<<1)-SHIP_RADIUS))
			{
				shipDir = bounceOff(2,s,shipDir);
			}
		}
		// Every fifth kill without the demon in play brings it in near the ship.
		if(bossActive == false && killStreak >= 5)
		{
			bossActive=true;
			stage.demon.moveTo(worldX,worldY,SCREEN_WIDTH,BUFFER_HEIGHT);
			killStreak = 0;
		}
		if(powerActive[3]==false) {
			// Skipped while slot 3 is active. A hit uses shipWreck as a ship-sized explosion,
			// costs a life and resets weaponLevel.
			if (hitTestSprites(stage.particlePool, shipX + OFFSET_X, shipY + OFFSET_Y, stage.fieldSize)) {

				//COLLISIONE CON UN PROIETTILE NEMICO
				// spawn ship crash animation at the ship's screen position
				Sprite sa = stage.shipWreck;
				sa.posX = (shipX + OFFSET_X) - stage.halfViewWidth;
				sa.posY = (shipY + OFFSET_Y) - stage.halfViewHeight;
				sa.frameIndex = ship.frame;
				sa.width = stage.viewWidth;
				sa.height = stage.viewHeight;
				spawnExplosion(sa, timeRef);
				playSound(2); // hit
				isReady = false;
				ship.lives--;
				ship.weaponLevel = 0;
				if (ship.lives <= 0) {
					// At zero lives, the record is saved and game over is flagged before the
					// restart.
					saveHighScore();
					gameOver = true;
				}
				restartLevel();
			}
		}
	}//updateworld


	/**
	 * Advances the frame every 100 ms up to 7 and moves the sprite up 4 pixels every 40 ms. Phase
	 * 0 plays the strip forward and is ready at introY 0. Phase 1 plays it in reverse and is ready
	 * once introY reaches OFFSET_Y+halfViewHeight-adj. The phase argument is used in place of the
	 * static field.
	 */
	public void drawIntro(Graphics g, int phase, long timeRef)
	{
		// draw level intro animation (scroll up) and then activate player
		int adj = (SCREEN_SIZE==0) ? 8 : -4;

		if(timeRef-animTime>100)
		{
			animTime=timeRef;
			++animFrame;
			// Holds on the last of the 8 strip frames.
			if(animFrame>=8)animFrame=7;
		}
		if(timeRef-lastScrollTime>40)
		{
			lastScrollTime=timeRef;
			introY-=4;
			if(phase==0)
			{
				if(introY<=0)isReady=true;
			}
			else
			{
				if(introY<=OFFSET_Y+stage.halfViewHeight-adj)
				{
					isReady = true;
				}
			}
		}
		int offset=0;
		if(phase==0){
			// Selects the strip frame by shifting the image up while the clip stays at
			// introX/introY.
			offset=(animFrame*stage.viewHeight);
		}else
		{
			offset=((8-animFrame-1)*stage.viewHeight);
		}
		g.setClip(introX, introY,stage.viewWidth,stage.viewHeight);
		g.drawImage(introImage, introX, introY-offset, Graphics.LEFT | Graphics.TOP);
	}

	/* advance only the active explosion animations */

	public void updateEnemyShots(int shipDir, long timerRef)
	{
		// Ticks only the timers of active explosions, leaving every other sprite where it is.
		for(int i=0;i<stage.bubbleGroup.length;++i)
		{
			if(stage.bubbleGroup[i].active!=0)
			{
				stage.bubbleGroup[i].updateTimers(timerRef);
			}
		}
	}

	/* blow up and relocate asteroids and enemies close to the view */

	public void wakeNearbySprites()
	{
		// The window is dx -10..128 and dy -10..127 relative to the ship's world pixel; each
		// matching asteroid or enemy explodes and respawns.
		for(int i=0;i<stage.sparkGroup.length;++i)
		{
			Sprite s=stage.sparkGroup[i];
			int dx,dy;
			dx=(s.posX-shipX);
			dy=(s.posY-shipY);
			if(dx>=-10&&dx<=SCREEN_WIDTH&&dy>=-10&&dy<=BUFFER_HEIGHT)
			{
				spawnExplosion(s,timeRef);
				s.moveTo(worldX,worldY,SCREEN_WIDTH,BUFFER_HEIGHT);
			}
		}
		for(int i=0;i<stage.starGroup.length;++i)
		{
			Sprite s=stage.starGroup[i];
			int dx,dy;
			dx=(s.posX-shipX);
			dy=(s.posY-shipY);
			if(dx>=-10&&dx<=SCREEN_WIDTH&&dy>=-10&&dy<=BUFFER_HEIGHT)
			{
				spawnExplosion(s,timeRef);
				s.moveTo(worldX,worldY,SCREEN_WIDTH,BUFFER_HEIGHT);
			}
		}
	}

	/* draw the star tile wrapped around the scroll offset */

	public void drawScrollingBackground(Graphics g, int worldX, int worldY)
	{
		// Draws the tile plus its horizontal, vertical and diagonal neighbours on whichever side
		// the offset exposes.
		g.drawImage(starImage, scrollX, scrollY, Graphics.LEFT | Graphics.TOP);
		if (scrollX % 128 > 0)
		{
			g.drawImage(starImage, scrollX - 128, scrollY, Graphics.LEFT | Graphics.TOP);
			if (scrollY % 107 > 0) g.drawImage(starImage, scrollX - 128, scrollY - 127, Graphics.LEFT | Graphics.TOP);
			else if (scrollY % 107 < 0) g.drawImage(starImage, scrollX - 128, scrollY + 127, Graphics.LEFT | Graphics.TOP);
		}
		else if (scrollX % 128 < 0)
		{
			g.drawImage(starImage, scrollX + 128, scrollY, Graphics.LEFT | Graphics.TOP);
			if (scrollY % 107 > 0) g.drawImage(starImage, scrollX + 128, scrollY - 127, Graphics.LEFT | Graphics.TOP);
			else if (scrollY % 107 < 0) g.drawImage(starImage, scrollX + 128, scrollY + 127, Graphics.LEFT | Graphics.TOP);
		}
		if (scrollY % 107 > 0) g.drawImage(starImage, scrollX, scrollY - 127, Graphics.LEFT | Graphics.TOP);
		else if (scrollY % 107 < 0) g.drawImage(starImage, scrollX, scrollY + 127, Graphics.LEFT | Graphics.TOP);
	}

	/* draw 10-point starfield scrolled by world offset */

	public void drawStarfield(Graphics g, int worldX, int worldY)
	{
		g.setColor(COLOR_BLACK);
		g.fillRect(0, 0, 128, 127);
		g.setColor(COLOR_WHITE);
		for (int i = 0; i < starPositions.length; ++i)
		{
			// Java's % keeps the sign, so negative results are shifted into range. For example,
			// star x 10 with worldX 50 gives -40, then 88.
			int px = (starPositions[i][0] - worldX) % SCREEN_WIDTH;
			if (px < 0) px += SCREEN_WIDTH;
			int py = (starPositions[i][1] - worldY) % BUFFER_HEIGHT;
			if (py < 0) py += BUFFER_HEIGHT;
			g.drawLine(px, py, px, py);   // solo pixel
		}
	}

	/* render the background, all sprite groups and the active power-up icons */

	public void drawScene(Graphics graphics, int cameraOffsetX, int cameraOffsetY)
	{
		// Paint order sets the layering: background, bonuses, asteroids, enemies, demon,
		// player shots, enemy shots, explosions, then power-up icons on top.
		graphics.setClip(0, 0, SCREEN_WIDTH, BUFFER_HEIGHT);

		//PER UTILIZZARE STARFIELD NORMALE O SPRITE DI STELLE
		if(LAYOUT==0)
		{
			drawStarfield(graphics,cameraOffsetX, cameraOffsetY);
		}
		else  drawScrollingBackground(graphics,cameraOffsetX, cameraOffsetY);

		// bonus
		for (int i=0;i<stage.beamGroup.length;++i) stage.beamGroup[i].paint(graphics,cameraOffsetX, cameraOffsetY);
		// asteroidi
		for (int i=0;i<stage.sparkGroup.length;++i) stage.sparkGroup[i].paint(graphics,cameraOffsetX, cameraOffsetY);
		// nemici
		for (int i=0;i<stage.starGroup.length;++i) stage.starGroup[i].paint(graphics,cameraOffsetX, cameraOffsetY);
		if(bossActive){
			stage.demon.paint(graphics,cameraOffsetX, cameraOffsetY);
		}//if bossActive
		for (int i=0;i<stage.ringGroup.length;++i)
		{
			if(stage.ringGroup[i].active != 0) stage.ringGroup[i].paint(graphics,cameraOffsetX, cameraOffsetY);
		}//for
		for (int i=0;i<stage.particlePool.length;++i)
		{
			if(stage.particlePool[i].active != 0) stage.particlePool[i].paint(graphics,cameraOffsetX, cameraOffsetY);
		}
		for (int i=0;i<stage.bubbleGroup.length;++i)
		{
			if(stage.bubbleGroup[i].active != 0) stage.bubbleGroup[i].paint(graphics,cameraOffsetX, cameraOffsetY);
		}

			// Icon slot i uses strip frame i*trailFrames. x advances even for inactive slots, so
			// each icon keeps a fixed place.
			int sx=4;
			int sy = 0;
			if(LAYOUT==0) sy=PLAYFIELD_HEIGHT-stage.trailFrames-6;
			else sy=BUFFER_HEIGHT-stage.trailFrames-6;
			for(int i = 1; i < 4; ++i)
			{
				if(powerActive[i])
				{
					int cf = i*stage.trailFrames;
					graphics.setClip(sx, sy, stage.spriteFrames, stage.trailFrames);
					graphics.drawImage(bonusImage,sx, sy-cf, Graphics.LEFT|Graphics.TOP);
				}
				sx += (stage.spriteFrames+2);
			}
	}//drawscene

	/* check collision between a point and the active sprites in a pool */

	public boolean hitTestSprites(Sprite[]sparks,int x, int y, int b)
	{
		// Stops at the first active sprite within radius b and deactivates it. Its flags become
		// the static damage, doubled while slot 2 is active; for example, 20 becomes 40.
		for(int i=0;i<sparks.length;++i)
		{
			if(sparks[i].active==1)
			{
				int dx=(x-sparks[i].posX);
				int dy=(y-sparks[i].posY);
				if(dx*dx+dy*dy<=b*b)
				{
					sparks[i].active=0;
					damage=sparks[i].flags;

					if(powerActive[2])damage+=damage;
					return true;
				}
			}
		}
		return false;
	}

	/* check if point collides with player ship bounds */

	public boolean hitShip(int x, int y, int radius)
	{
		// Measures from the ship's screen point in world pixels against a circle of the given
		// radius.
		int dx = (x-(shipX+(ship.offsetX)));
		int dy = (y-(shipY+(ship.offsetY)));
		if(dx*dx+dy*dy<=radius*radius)
		{
			return true;
		}
		return false;
	}

	/* return damage dealt by a weapon type */

	public int damageFor(int type)
	{
		// Types outside 0..4 return -10.
		switch(type)
		{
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
		}
		return -10;
	}

	/* spawn player projectiles based on current weapon level */

	public void fireWeapon(int x, int y)
	{
		// Extra headings are frame offsets: level 2 adds the rear (8), level 3 both sides (4, 12),
		// and level 4 ±1 plus the rear. Each shot takes the first free ringGroup slot, so shots
		// beyond the free slots are dropped.
		int hdgs[] = {0,0,0,0};
		int cnt = 1;
		switch(ship.weaponLevel)
		{
		case 0:
			cnt=1;
			break;
		case 1:
			cnt=1;
			break;
		case 2:
			cnt=2;
			hdgs[0]=0;
			hdgs[1]=8;
			break;
		case 3:
			cnt=3;
			hdgs[0]=0;
			hdgs[1]=4;
			hdgs[2]=12;
			break;
		case 4:
			cnt=4;
			hdgs[0]=0;
			hdgs[1]=1;
			hdgs[2]=15;
			hdgs[3]=8;
			break;

		}
		for(int i=0;i<cnt;++i)
		{
			for(int p=0;p<stage.ringGroup.length;++p)
			{
				if(stage.ringGroup[p].active!=0)continue;
				stage.ringGroup[p].frameIndex=DIR_TABLE[(ship.frame+hdgs[i])&15];
				stage.ringGroup[p].posX=x+(ship.offsetX);
				stage.ringGroup[p].posY=y+(ship.offsetY);
				stage.ringGroup[p].fixedX=stage.ringGroup[p].posX<<8;
				stage.ringGroup[p].fixedY=stage.ringGroup[p].posY<<8;
				stage.ringGroup[p].active = 1;
				stage.ringGroup[p].colorIndex=ship.weaponLevel;
				stage.ringGroup[p].flags=damageFor(ship.weaponLevel);
				break;
			}
		}//for count
	}

	/* fire enemy projectiles toward player based on enemy type */

	public void enemyFire(Sprite s, int step, int psX, int psY) {
		int hdg[]={0,0,0,0};
		int cnt = 1;

		// Only enemies whose centre lies within -10..128 by -10..127 of the ship's world pixel can
		// fire.
		int ssx = (s.posX + (s.width>>1) - psX);
		int ssy = (s.posY + (s.height>>1) - psY);
		if (ssx < -10 || ssx > SCREEN_WIDTH || ssy < -10 || ssy > BUFFER_HEIGHT) return;
		int chance = randomInt(1000);
		if (chance > FIRE_CHANCE) {
			return;
		}

		switch (step) {
			case 0:
				cnt = 1;
				break;

			case 1:
				cnt = 1;
				break;

			case 2:
				cnt = 2;
				hdg[0] = 0;
				hdg[1] = 8;//opposito
				break;
			case 3:
				cnt=3;
				hdg[0]=0;
				hdg[1]=4;//lateral
				hdg[2]=12;
				break;
			case 4:
				cnt=4;
				hdg[0]=0;
				hdg[1]=1;//180 cone
				hdg[2]=15;
				hdg[3]=8;
				break;
		}
		// Aims from the offset relative to the ship's screen point, quantised to one of eight
		// frames. For example, (20,-5) gives f 2. An exact centre keeps the sprite's own frame.
		ssx = ssx - (OFFSET_X);
		ssy = ssy - (OFFSET_Y);
		int f=s.frameIndex;
		if (ssx < 0 && ssy < 0) f = 14;//up left
		else if (ssx == 0 && ssy < 0) f = 0;
		else if (ssx > 0 && ssy < 0) f = 2;
		else if (ssx > 0 && ssy == 0) f = 4;
		else if (ssx > 0 && ssy > 0) f = 6;
		else if (ssx == 0 && ssy > 0) f = 8;
		else if (ssx < 0 && ssy > 0) f = 10;
		else if (ssx < 0 && ssy == 0) f = 12;
		for (int i = 0; i < cnt; ++i)
		{
			for (int p = 0; p < stage.particlePool.length; ++p)
			{
				if(stage.particlePool[p].active!=0)continue;
				stage.particlePool[p].frameIndex=((f+hdg[i])&15);
				stage.particlePool[p].posX=s.posX+(s.width>>1);
				stage.particlePool[p].posY=s.posY+(s.height>>1);
				stage.particlePool[p].fixedX=stage.particlePool[p].posX<<8;
				stage.particlePool[p].fixedY=stage.particlePool[p].posY<<8;
				stage.particlePool[p].active = 1;
				stage.particlePool[p].colorIndex=5;
				stage.particlePool[p].flags=damageFor(step);
				break;
			}
		}
	}

	/* create explosion Sprite at enemy position and start animation */

	public void spawnExplosion(Sprite s, long ticks)
	{
		// Uses the first free explosion slot and centres it on the sprite; with none free, no
		// explosion appears. lastTick starts the animation timer at ticks.
		for(int i=0;i<stage.bubbleGroup.length;++i)
		{
			if(stage.bubbleGroup[i].active!=0)continue;
			stage.bubbleGroup[i].posX=s.posX+(s.width>>1)-(stage.bigRadius>>1);
			stage.bubbleGroup[i].posY=s.posY+(s.height>>1)-(stage.wideRadius>>1);
			stage.bubbleGroup[i].fixedX=stage.bubbleGroup[i].posX<<8;
			stage.bubbleGroup[i].fixedY=stage.bubbleGroup[i].posY<<8;
			stage.bubbleGroup[i].speed=s.speed;
			stage.bubbleGroup[i].frameIndex=s.frameIndex;
			stage.bubbleGroup[i].lastTick=ticks;
			stage.bubbleGroup[i].active = 1;
			break;
		}
	}


	
	/* write bytes to a named RMS record, return success flag */

	public boolean saveRecord(byte[] data, String recordName)
	{
		// The data always goes in record 1, which is overwritten once it exists. Any store error
		// returns false.
		RecordStore s = null;
		try
		{
			s = RecordStore.openRecordStore(recordName, true);
			if(s.getNumRecords()!=0)
			{
				s.setRecord(1, data, 0, data.length);
			}
			else s.addRecord(data, 0, data.length);
			s.closeRecordStore();
		} catch (Exception ex)
		{
			// A failed write leaves the store open: close it.
			if(s!=null) try { s.closeRecordStore(); } catch (Exception e) {}
			return false;
		}
		return true;
	}

	/* read bytes from a named RMS record, null if missing */

	public byte[] loadRecord(String recordName)
	{
		// A missing store raises an exception in openRecordStore, and the method then returns
		// null.
		byte[] data = null;
		try
		{
			RecordStore s = RecordStore.openRecordStore(recordName, false);
			if (s.getNumRecords() != 0)
			{
				data = s.getRecord(1);
			}
			s.closeRecordStore();
		} catch (Exception ex)
		{
		}
		return data;
	}

	/* read pipe-delimited text file from JAR into string array */

	public static final String[] loadTexts(String filename) {
		// Text is split on '|', and anything after the last '|' is discarded; for example, "A|B|C"
		// yields {"A","B"}. A missing resource or read error returns null.
		try
		{
			StringBuffer nameBuf = new StringBuffer();
			Vector sections = new Vector();
			InputStreamReader reader=new InputStreamReader(Runtime.getRuntime().getClass().getResourceAsStream(filename));
			int c;
			while(((c=reader.read())!=-1)){
				if (c=='|') {
					sections.addElement(nameBuf.toString());
					nameBuf.setLength(0);
				} else {
					nameBuf.append((char)c);
				}
			}
			reader.close();
			String[] names = new String[sections.size()];
			for(int i=0;i<names.length;++i)
			{
				names[i]=sections.elementAt(i).toString();
			}
			return names;

		} catch (Exception ex)
		{
			return null;
		}
	}

	/* read entire resource file into byte array */

	public static final byte[] readResource(String resourceName)
	{
		try
		{
			// Sizes the buffer by available() and reads until it is full.
			DataInputStream in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resourceName));
			byte[] buffer = new byte[in.available()];
			in.readFully(buffer);
			in.close();
			return buffer;
		} catch (Exception ex)
		{

			return null;

		}

	}
//gestione dei suoni
	public void playSound(int index) {

	}//playsound

}
