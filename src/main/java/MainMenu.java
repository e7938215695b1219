/*
 * Draws a bevelled popup menu over a patterned background that is rendered once into an offscreen
 * image, with a title row and entries whose texts come from labels through the active id list.
 * setMenu must run before paint, the select methods or confirm, because it chooses the list,
 * resets the selection and fixes the row height. confirm and onPointer report the menu mode and
 * selected row to the owning GameScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 /** renders the main and pause menus */
public class MainMenu {

    public static String[] labels = {"Menu", "Pausa", "Gioca", "Aiuto", "Esci", "Continua", "Termina", "Registra"};
    public static final int MODE_MAIN = 0, MODE_SUB = 1;
    /**
     * Index 0 of each id list is the title row, so selectable rows run from 1 to length - 1.
     */
    public int[] mainIds = {
        0,
        2,
        3,
        4
    }, pausedIds = {
        0,
        2,
        3,
        4,
        7
    }, subIds = {
        1,
        5,
        3,
        6
    };
    private int[] activeIds = null;
    /**
     * height works out to 90 - 5 - 9 = 76, and the panel sits at ox 19, oy 25.
     */
    private static final int pad = 5, width = 90, height = width - pad - 9, ox = pad + 14, oy = pad + 20;
    private int selected, lineHeight, baseline, highlightHeight;
    private boolean visible;
    private Image final_menu;
    private GameScreen owner = null;

    public MainMenu(GameScreen g) {
        owner = g;
        final_menu = Image.createImage(width, height);
        Graphics mg = final_menu.getGraphics();
        GameScreen.drawPattern(mg, width, height);

        lineHeight = GameScreen.FONT_LARGE.getHeight();
        highlightHeight = lineHeight + 2;
        baseline = GameScreen.FONT_LARGE.getBaselinePosition();
    }

    public void paint(Graphics g) {
        g.drawImage(final_menu, ox, oy, Graphics.LEFT | Graphics.TOP);
        /** draw menu elements */
        int x = (ox + (width / 2)), y = oy + 2;
        g.setColor(0x666666);
        // Grey lines above and left and black lines below and right frame the panel just outside
        // its edges.
        g.drawLine(ox - 2, oy - 2, ox + width, oy - 2);
        g.drawLine(ox - 1, oy - 1, ox + width - 1, oy - 1);
        g.drawLine(ox - 2, oy - 2, ox - 2, oy + height);
        g.drawLine(ox - 1, oy - 1, ox - 1, oy + height - 1);
        g.setColor(0x000000);
        g.drawLine(ox - 1, oy + height, ox + width, oy + height);
        g.drawLine(ox - 2, oy + height + 1, ox + width + 1, oy + height + 1);
        g.drawLine(ox + width + 1, oy - 2, ox + width + 1, oy + height + 1);
        g.drawLine(ox + width, oy - 1, ox + width, oy + height);
        g.setColor(0xcc00cc);
        g.setFont(GameScreen.FONT_LARGE);
        g.drawString(labels[activeIds[0]], x, y, Graphics.TOP | Graphics.HCENTER);
        int i = 1;
        /** draw the entries and highlight the selected one */
        for(y += lineHeight; i < activeIds.length; i++, y += lineHeight) {
            g.setColor(0x00ffff);
            g.drawString(labels[activeIds[i]], x, y, Graphics.TOP | Graphics.HCENTER);
            if(i == selected) {
                g.setColor(0xcc00cc);
                g.drawRect(ox + pad, y - 2, width - pad - pad, highlightHeight);
            }
        }
    }

    public void selectPrevious() {
        // Wraps from row 1 to the last row, skipping the title: with four ids, 1 goes to 3.
        if(--selected < 1) selected = activeIds.length - 1;
    }

    public void selectNext() {
        if(++selected == activeIds.length) selected = 1;
    }

    public void setMenu(int id) {
        if (id == MODE_MAIN) {
            // GameScreen.fullVersion 0 selects the five-entry list.
            if(GameScreen.fullVersion == 0) activeIds = pausedIds;
            else activeIds = mainIds;
        }
        else
            if(id == MODE_SUB) activeIds = subIds;
        selected = 1;
        // Replaces the font-based height from the constructor: 72 / 4 = 18 for four ids, 14 for
        // five.
        lineHeight = 72 / activeIds.length;
        visible = true;
    }

    public void hide() {
        Runtime.getRuntime().gc();
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void confirm() {
        owner.handleMenuAction(activeIds == subIds
                ? MODE_SUB : MODE_MAIN, selected);
    }
    
    public void onPointer(int x, int y) {
        // The hit box starts pad plus one row below the panel top and spans one row per entry.
        // With four ids and lineHeight 18 it covers y 48 up to 102, and y 70 selects
        // (70 - 48) / 18 + 1 = 2.
        int xx = ox, yy = oy + pad + lineHeight, w = ox + width
                , h = yy + (activeIds.length - 1) * lineHeight;
        /** exit if outside */
        if(x < xx || x > w || y < yy || y >= h)
            return;
        selected = ((y - yy) / lineHeight) + 1;
        owner.handleMenuAction(activeIds == subIds
                ? MODE_SUB : MODE_MAIN, selected);
    }
}
