/*
 * Builds GameScreen, MainMenu and Stage directly, calls their methods and reads their static
 * results.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of the MIDP 2.0 screen, GameScreen, and its menu and stage, which nothing starts. */
public class GameScreenTest extends GameHarness {

    @Test
    public void eachFifthLevelRaisesTheFireChanceOnceAndANewGameSetsItBack() throws Exception {
        // Action 1 of the main menu starts a new game; restarting level 5 twice must raise
        // FIRE_CHANCE only once, 5 to 6, and a new game sets it back to 5.
        GameScreen screen = new GameScreen();
        screen.handleMenuAction(MainMenu.MODE_MAIN, 1);
        set(screen, "levelNumber", Integer.valueOf(5));
        screen.restartLevel();
        screen.restartLevel();
        assertEquals(6, GameScreen.FIRE_CHANCE);

        screen.handleMenuAction(MainMenu.MODE_MAIN, 1);
        assertEquals(5, GameScreen.FIRE_CHANCE);
    }

    @Test
    public void thePointerChoosesTheLastOfFiveEntries() throws Exception {
        final int[] chosen = {0};
        // The override records the action instead of running it.
        MainMenu menu = new MainMenu(new GameScreen() {
            public void handleMenuAction(int menuId, int action) {
                chosen[0] = action;
            }
        });
        GameScreen.fullVersion = 0;
        menu.setMenu(MainMenu.MODE_MAIN);
        // entries of 72 / 5 = 14 pixels from y 44
        menu.onPointer(60, 44 + 3 * 14 + 7);
        assertEquals(4, chosen[0]);
    }

    @Test
    public void aNewViewportGivesANewQuarterWidth() {
        // A viewport 24 wide gives 24 / 4 = 6.
        new Stage().setViewport(24, 24, 16);
        assertEquals(6, Stage.quarterViewWidth);
    }
}
