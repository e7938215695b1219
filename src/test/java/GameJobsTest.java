/*
 * Each test starts from the fresh GameCanvas that GameHarness builds before it and drives it only
 * through press, frame and the reflective field readers, then checks the canvas's fields and the
 * static arrays of GameConfig. Seven of the eleven tests call startPlaying first, so they begin
 * with the menu passed, the field cleared and the ship's intro ended. Static values such as
 * introY, scrollX, scrollY and hitsCount carry over between tests, so positions are compared with
 * values read earlier in the same test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** One test for each job of the program's screen, GameCanvas, played through its keys and loop. */
public class GameJobsTest extends GameHarness {

    @Test
    public void theTitleOpensTheMainMenu() throws Exception {
        // The display holds the MIDlet's own canvas, which the harness stopped; the other checks
        // read the harness's fresh canvas, which must start at the title with its menu closed.
        assertTrue(Display.getDisplay(GalaxyDemon.instance).getCurrent() instanceof GameCanvas);
        assertEquals(GameCanvas.STATE_TITLE, number("gameState"));
        assertFalse(menu().isActive());

        press(FIRE);
        assertTrue(menu().isActive());
        // Row 0 is the menu's title, so the three choices follow it.
        assertArrayEquals(new String[] {"Menu", "Play", "Help", "Exit"}, menuRows());
    }

    @Test
    public void playStartsANewGameWithTheShipFlyingIn() throws Exception {
        // The first FIRE opens the menu from the title and the second picks Play, the row selected
        // when it opens.
        press(FIRE);
        press(FIRE);
        assertFalse(menu().isActive());
        assertEquals(GameCanvas.STATE_READY, number("gameState"));
        assertEquals(3, ship().lives);
        assertEquals(0, number("score"));
        assertEquals(0, number("level"));
        assertFalse(isTrue("playerReady"));

        // introY is static, so its start is read here; five frames, 400 ms of the test clock, must
        // move it up.
        int startY = GameCanvas.introY;
        frames(5);
        assertTrue(GameCanvas.introY < startY);
        for (int i = 0; i < 100 && !isTrue("playerReady"); i++) {
            frame();
        }
        assertTrue(isTrue("playerReady"));
    }

    @Test
    public void arrowsTurnTheShipThroughSixteenHeadingsAndSetItsSpeed() throws Exception {
        // One LEFT tap from heading 0 wraps to 15; holding RIGHT for 3 frames goes from 15 through
        // 0 to 3, four steps, and a 15-frame hold makes sixteen steps and lands on 3 again.
        startPlaying();
        press(LEFT);
        assertEquals(15, ship().frame);
        game.keyPressed(RIGHT);
        frames(3);
        game.keyReleased(RIGHT);
        assertEquals(3, ship().frame);
        game.keyPressed(RIGHT);
        frames(15);
        game.keyReleased(RIGHT);
        assertEquals(3, ship().frame);

        // Twelve frames of UP must leave scrollDir at -5, and scrolling must go on after release;
        // 25 frames of DOWN take it through zero to +5.
        game.keyPressed(UP);
        frames(12);
        game.keyReleased(UP);
        assertEquals(-5, GameCanvas.scrollDir);
        int scrollX = GameCanvas.scrollX;
        frame();
        assertTrue(GameCanvas.scrollX != scrollX);
        game.keyPressed(DOWN);
        frames(25);
        game.keyReleased(DOWN);
        assertEquals(5, GameCanvas.scrollDir);
    }

    @Test
    public void autoFireShootsAnAsteroidForItsPoints() throws Exception {
        startPlaying();
        // The asteroid sits 12 px left of and 72 px above the ship's point, where auto fire is
        // expected to reach it within 200 frames; one kill gives 150 points, one hit and one
        // explosion.
        placeAt(GameConfig.asteroids[0], -12, -72);
        press(FIRE);
        assertTrue(GameCanvas.autoFire);
        for (int i = 0; i < 200 && number("score") == 0; i++) {
            frame();
        }
        assertEquals(150, number("score"));
        assertEquals(1, GameCanvas.hitsCount);
        assertEquals(1, countActive(GameConfig.explosions));
    }

    @Test
    public void aBonusTakesEffectWhenTheShipReachesIt() throws Exception {
        startPlaying();
        Actor bonus = GameConfig.bonuses[0];
        // The test relies on bonus frame 6 raising weaponLevel to 3 and scoring 10, which then
        // puts three shots in flight per FIRE.
        bonus.animFrame = 6;
        placeAt(bonus, -8, -8);
        frame();
        assertEquals(3, ship().weaponLevel);
        assertEquals(10, number("score"));

        press(FIRE);
        frame();
        assertEquals(3, countActive(GameConfig.playerShots));
    }

    @Test
    public void fiveKillsBringTheDemonWhoseDeathClearsTheLevel() throws Exception {
        startPlaying();
        press(FIRE);
        Actor asteroid = GameConfig.asteroids[0];
        for (int kill = 1; kill <= 5; kill++) {
            assertFalse(GameCanvas.bossActive);
            placeAt(asteroid, -12, -72);
            asteroid.health = 10;
            // Each pass puts the same asteroid back with health 10 and runs at most 50 frames
            // until hitsCount reaches the pass number.
            for (int i = 0; i < 50 && GameCanvas.hitsCount < kill && !GameCanvas.bossActive; i++) {
                frame();
            }
        }
        assertTrue(GameCanvas.bossActive);

        Actor demon = GameConfig.demon;
        placeAt(demon, -26, -86);
        demon.health = 10;
        for (int i = 0; i < 50 && GameCanvas.bossActive; i++) {
            frame();
        }
        assertTrue(isTrue("levelCleared"));
        // Five kills at 150 plus 5000 for the demon make 5750.
        assertEquals(5 * 150 + 5000, number("score"));

        // 5000 / 80 + 2 = 64 frames, 5120 ms of test clock, after which the cleared flag must drop
        // and level go from 0 to 1.
        frames(5000 / 80 + 2);
        assertFalse(isTrue("levelCleared"));
        assertEquals(1, number("level"));
    }

    @Test
    public void enemyShotsTakeLivesUntilTheGameIsOver() throws Exception {
        startPlaying();
        // weaponLevel is raised first so that a hit visibly resets it to 0.
        ship().weaponLevel = 2;
        hitShip();
        assertEquals(2, ship().lives);
        assertEquals(0, ship().weaponLevel);
        assertFalse(isTrue("playerReady"));

        // Three lives in all, so these two hits end the game, and FIRE then returns to the title.
        hitShip();
        hitShip();
        assertTrue(isTrue("gameOverShown"));
        press(FIRE);
        assertFalse(isTrue("gameOverShown"));
        assertEquals(GameCanvas.STATE_TITLE, number("gameState"));
    }

    @Test
    public void starOrASoftKeyOpensTheInGameMenuToContinueOrQuit() throws Exception {
        startPlaying();
        // A nonzero scrollDir makes movement visible: frozen while the menu is open, moving again
        // once FIRE picks Continue.
        GameCanvas.scrollDir = -3;
        press('*');
        assertTrue(menu().isActive());
        assertArrayEquals(new String[] {"Pause", "Continue", "Help", "Quit"}, menuRows());
        int scrollY = GameCanvas.scrollY;
        frames(3);
        assertEquals(scrollY, GameCanvas.scrollY);

        press(FIRE);
        frame();
        assertFalse(menu().isActive());
        assertTrue(GameCanvas.scrollY != scrollY);

        // Two DOWNs from Continue reach Quit, which leaves for the title.
        press(SOFT_LEFT);
        assertTrue(menu().isActive());
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertFalse(menu().isActive());
        assertEquals(GameCanvas.STATE_TITLE, number("gameState"));
    }

    @Test
    public void helpPagesTurnBothWaysAndCloseAfterTheLast() throws Exception {
        // FIRE opens the menu, DOWN moves from Play to Help and FIRE opens it; the frame paints
        // the first page.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        frame();
        assertTrue(isTrue("infoVisible"));
        int pages = InfoScreen.pages.size();
        assertTrue(pages > 1);
        for (int page = 1; page < pages; page++) {
            press(DOWN);
            assertEquals(page, InfoScreen.pageIndex);
        }
        press(UP);
        assertEquals(pages - 2, InfoScreen.pageIndex);

        // RIGHT turns forward to the last page again and FIRE there closes help, resetting
        // pageIndex to 0.
        press(RIGHT);
        press(FIRE);
        assertFalse(isTrue("infoVisible"));
        assertEquals(0, InfoScreen.pageIndex);
        assertFalse(menu().isActive());
    }

    @Test
    public void theHighScoreIsKeptForTheNextRun() throws Exception {
        startPlaying();
        set(game, "score", Integer.valueOf(54321));
        ship().lives = 1;
        hitShip();
        assertTrue(isTrue("gameOverShown"));

        RecordStore store = RecordStore.openRecordStore("GDhiscore", false);
        assertEquals("54321", new String(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(Integer.valueOf(54321), get(new GameCanvas(), "highScore"));
    }

    @Test
    public void poundTurnsTheSoundOffAndOn() throws Exception {
        assertTrue(game.soundEnabled);
        // Key codes for '#' and '*' are their character values under MIDP.
        press('#');
        assertFalse(game.soundEnabled);
        press('#');
        assertTrue(game.soundEnabled);
    }

    /** an enemy shot on the ship's screen point */
    private void hitShip() throws Exception {
        // Clearing first keeps asteroids and enemies out of the hit and stops other enemy fire.
        clearField();
        Actor shot = GameConfig.enemyShots[0];
        placeAt(shot, 0, 0);
        shot.active = 1;
        frame();
    }

    private String[] menuRows() throws Exception {
        // menuTypeItems holds one index into menuLabels per row.
        int[] items = (int[]) get(menu(), "menuTypeItems");
        String[] rows = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            rows[i] = MenuScreen.menuLabels[items[i]];
        }
        return rows;
    }
}
