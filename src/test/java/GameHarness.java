import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * Drives a GameCanvas built as GalaxyDemon builds it: keys go to keyPressed and keyReleased, and
 * each frame is one pass of the canvas's loop (updateFrame, then paint) on a test clock that moves
 * 80 ms a frame. The MIDlet's own canvas is stopped first, so that its loop runs beside no test.
 */
@RunWith(InEmulator.class)
public abstract class GameHarness {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;

    protected GameCanvas game;
    /** the test clock, never turned back: the canvas keeps some times in static fields */
    protected static long now = 1000000L;
    protected final Graphics screen = Image.createImage(176, 208).getGraphics();

    @Before
    public void newCanvas() throws Exception {
        ((GameCanvas) get(GalaxyDemon.instance, "mainScreen")).hideNotify();
        Thread.sleep(100);
        game = new GameCanvas();
        java.util.Arrays.fill(GameCanvas.powerActive, false);
    }

    protected void frame() throws Exception {
        now += 80;
        set(game, "frameTime", Long.valueOf(now));
        game.updateFrame();
        game.paint(screen);
    }

    protected void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    protected void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    /** title, menu, Play, and the ship's intro played to its end in a cleared field */
    protected void startPlaying() throws Exception {
        press(FIRE);
        press(FIRE);
        clearField();
        for (int i = 0; i < 100 && !isTrue("playerReady"); i++) {
            frame();
        }
    }

    /** parks every asteroid, enemy and bonus out of sight and still, and stops enemy fire */
    protected void clearField() {
        Actor[][] groups = {GameConfig.asteroids, GameConfig.enemies, GameConfig.bonuses};
        for (int g = 0; g < groups.length; g++) {
            for (int i = 0; i < groups[g].length; i++) {
                placeAt(groups[g][i], 200, 250);
            }
        }
        GameCanvas.enemyFireChance = -1;
    }

    /** puts a sprite, kept still, at a position relative to the ship's screen point */
    protected void placeAt(Actor sprite, int dx, int dy) {
        sprite.x = GameCanvas.scrollX + 88 + dx;
        sprite.y = GameCanvas.scrollY + 94 + dy;
        sprite.fixedX = sprite.x << 8;
        sprite.fixedY = sprite.y << 8;
        sprite.speedStep = 0;
    }

    protected PlayerState ship() throws Exception {
        return (PlayerState) get(GameCanvas.class, "playerState");
    }

    protected MenuScreen menu() throws Exception {
        return (MenuScreen) get(game, "menuScreen");
    }

    protected boolean isTrue(String field) throws Exception {
        return ((Boolean) get(game, field)).booleanValue();
    }

    protected int number(String field) throws Exception {
        return number(game, field);
    }

    static int number(Object owner, String field) throws Exception {
        return ((Integer) get(owner, field)).intValue();
    }

    static int countActive(Actor[] sprites) {
        int count = 0;
        for (int i = 0; i < sprites.length; i++) {
            count += sprites[i].active;
        }
        return count;
    }

    /** a field of an object, or a static one when owner is a Class */
    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
