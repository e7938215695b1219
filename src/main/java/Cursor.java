/*
 * Draws one animation frame from a sprite sheet, clipped to a view-sized window centred on a
 * point, and steps the current frame forwards or backwards with wraparound. move changes frame,
 * and the next draw call shows the new frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Cursor {

	public int frameCount;
	public int direction;
	public static final int FRAME_STEP = 1;
    public int animationTick = 0;
    public int frameIndex;

    public static final int FRAME_COUNT = 3;

    public int cellSize = 3;

    public int offsetX, offsetY, lives, weaponLevel;

	public static final int DIR_NONE = 0;
	public static final int DIR_NEXT = 1;
	public static final int DIR_PREV = 2;

    private Canvas owner;

    private int tick;

    public Cursor(Canvas owner) {
        this.owner = owner;
    }

    int offset;
    // current animation frame
    public int frame;

    /**
     * The clip is a Stage.viewWidth by Stage.viewHeight box centred on (x, y). frame selects row
     * frame/4 and column frame%4, and the sheet is shifted so that cell lands in the clip. For
     * example, frame 6 gives row 1, column 2.
     */
    public void draw(Graphics g, int x, int y) {

        g.setClip(
        	x-Stage.halfViewWidth, 
        	y-Stage.halfViewHeight, 
        	Stage.viewWidth, 
        	Stage.viewHeight
    	);

        // frames are laid out four per row in the sprite sheet
        int i = frame>>2;
        
        int j = frame-(i<<2);
        
        g.drawImage(
            	GameScreen.playerImage, 
            	x-Stage.halfViewWidth-(j*Stage.viewWidth),
            	y-Stage.halfViewHeight-(i*Stage.viewHeight),
            	Graphics.TOP
                |
                Graphics.LEFT
            );
        
    }

    /**
     * DIR_NEXT wraps from Stage.frameRange-1 back to 0. Step 3 goes back, wrapping from 0 to
     * Stage.frameRange-1. Any other value leaves frame unchanged.
     */
    public void move(int step) {
        switch(step) {
            case DIR_NEXT:
            	frame++;
                if(frame >= Stage.frameRange) frame = 0;
                break;
            case 3:
            	frame--;
                if(frame < 0) frame = Stage.frameRange-1;
        		break;
            default:
                break;
        }
    }

}
