/*
 * Holds the player's animation frame and draws it from a sprite sheet laid out four frames per
 * row. `move` steps the frame forward or back with wrap-around; other directions leave it
 * unchanged. `draw` clips to one cell centred on the given point and offsets the sheet by the
 * frame's row and column; for example, frame 6 is row 1, column 2.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerState
{
    public int originX, originY;
    public int timer = 0;

    public static final int NEXT = 1;
    public static final int NONE = 0;
    public static final int FORWARD = 1;
    public static final int HOLD = 2;
    public static final int BACK = 3;

    public int frame;
    public int speed = 3;
    public int lives, weaponLevel;

    private GameCanvas game;

	public PlayerState(GameCanvas game)
	{
		this.game = game;
	}

        public void draw(Graphics g, int x, int y)
	{
		g.setClip(x - GameConfig.halfTile, y - GameConfig.halfCell, GameConfig.tileSize, GameConfig.cellSize);

		int row = frame >> 2;
		int col = frame - (row << 2);

		g.drawImage(GameCanvas.playerImage, (x - GameConfig.halfTile) - col * GameConfig.tileSize, (y - GameConfig.halfCell) - row * GameConfig.cellSize, Graphics.LEFT|Graphics.TOP);
	}

        public void move(int direction)
	{
		switch (direction)
		{
		case FORWARD:
			frame++;
			if (frame >= GameConfig.playerFrames)
				frame = 0;
			break;

		case BACK:
			frame--;
			if (frame < 0)
				frame = GameConfig.playerFrames - 1;
			break;
		}
	}

}
