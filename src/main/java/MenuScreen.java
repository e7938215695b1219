/*
 * Draws and drives a framed popup menu on a fixed panel, with two layouts: main (demo or full) and
 * pause. In each item array, entry 0 indexes the title in `menuLabels` and the remaining entries
 * are the selectable items. `open` must be called before `paint`, `selectNext`/`selectPrevious` or
 * `confirm`, because it chooses the array and resets the selection. `confirm` reports the menu
 * type and the selected position back to the game canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
{
     /**
     * The items for the main menu of the game.
     */    
	public static String[] menuLabels = {"Menu", "Pausa",  "Gioca", "Aiuto", "Esci", "Continua", "Termina", "Registra"};
    
    public static final int MODE_MAIN = 0;   
    public static final int MODE_PAUSE = 1;     
	   
    public int mainMenuItems[] = { 0, 2, 3, 4 };
    public int demoMenuItems[] = { 0, 2, 3, 4, 7};
    public int pauseMenuItems[] = { 1, 5, 3, 6};
    private int[] menuTypeItems = null;
    private int activeMenuIndex;

	private boolean visible;

	/**
	 * `itemHeight` starts as the big font height but is replaced on each `open`.
	 */
	private int itemHeight, baseline, textBoxHeight;
	private static final int X_OFFSET = 5, PANX = 30, PANY = 54, w = 116, h = 100;

	private GameCanvas game = null;

	private Image panelImage = Image.createImage(w, h);


	public MenuScreen(Canvas game)
	{
		this.game = (GameCanvas) game;
		GameCanvas.fillPattern(panelImage.getGraphics(), w, h);

		itemHeight = GameCanvas.bigFont.getHeight();
		textBoxHeight = itemHeight + 2;

		baseline = GameCanvas.bigFont.getBaselinePosition();
	}

/**
 * Draw Call for Menu Screen
 * @param g Graphics to draw upon
 */
    public void paint(Graphics g)
	{
		int x1 = PANX, y = PANY + 2;

		g.drawImage(panelImage, PANX, PANY, Graphics.LEFT | Graphics.TOP);

		g.setColor(GameCanvas.COLOR_DARK);
		// Dark top and left edges with black bottom and right edges give the panel a two-pixel
		// bevelled frame.
		g.drawLine(x1 - 2, PANY - 2, x1 + w, PANY - 2); // top
		g.drawLine(x1 - 1, PANY - 1, x1 + w - 1, PANY - 1); // top inner

		g.drawLine(x1 - 2, PANY - 2, x1 - 2, PANY + h); // left
		g.drawLine(x1 - 1, PANY - 1, x1 - 1, PANY + h - 1); // left inner

		x1 += w;
		g.setColor(0);
		g.drawLine(x1 - w - 1, PANY + h, x1, PANY + h); // bottom
		g.drawLine(x1 - w - 2, PANY + h + 1, x1 + 1, PANY + h + 1); // bottom inner

		g.drawLine(x1 + 1, PANY - 2, x1 + 1, PANY + h + 1); // right
		g.drawLine(x1, PANY - 1, x1, PANY + h); // right inner

		g.setColor(GameCanvas.COLOR_PURPLE);
		g.setFont(GameCanvas.bigFont);
		g.drawString(menuLabels[menuTypeItems[0]], PANX + w / 2, PANY + 2, Graphics.TOP | Graphics.HCENTER);

        for (int i = 1; i < menuTypeItems.length; i++)
		{
			g.setColor(GameCanvas.COLOR_CYAN);
			g.drawString(menuLabels[menuTypeItems[i]], PANX + w / 2, y + itemHeight, Graphics.TOP | Graphics.HCENTER);

			// The highlight box is drawn around only the selected item.
			if (i == activeMenuIndex)
			{
				g.setColor(GameCanvas.COLOR_PURPLE);
				g.drawRect(PANX + X_OFFSET, y + itemHeight - 2, w - 2 * X_OFFSET, textBoxHeight);
			}

			y += itemHeight;
		}
	 }

	public void selectPrevious()
	{
		activeMenuIndex--;
		// Selection wraps between 1 and length-1 so the title at index 0 can never be selected.
		if (activeMenuIndex < 1)
			activeMenuIndex = menuTypeItems.length - 1;
	}


	public void selectNext()
	{
		activeMenuIndex++;
		if (activeMenuIndex == menuTypeItems.length)
			activeMenuIndex = 1;
	}

	public void open(int menuType)
	{
		if (menuType == MODE_MAIN)
		{
			// While `fullGame` is 0 the main menu uses the demo list, which adds label 7 as a
			// fifth entry.
			if (GameCanvas.fullGame == 0)
				menuTypeItems = demoMenuItems;
			else
				menuTypeItems = mainMenuItems;
		}
		else
			if (menuType == MODE_PAUSE)
				menuTypeItems = pauseMenuItems;
		
		activeMenuIndex = 1;
		// Items share 96 px of panel height: 4 entries give 24 px and 5 give 19 px.
		this.itemHeight = 96 / menuTypeItems.length;
		visible = true;

	}

	public void close()
	{
		Runtime.getRuntime().gc();
		visible = false;
	}
	    
	public boolean isActive()
	{
		return visible;
	}

	public void confirm()
	{
		// The menu type is inferred from which array is open, and the index passed on is a
		// position in that array, not a label index.
		int menuType = (menuTypeItems != pauseMenuItems) ? MODE_MAIN: MODE_PAUSE;
		game.handleMenuCommand(menuType, activeMenuIndex);
	}     
}// end class
