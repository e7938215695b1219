/*
 * Calls GameCanvas's methods and static fields directly to check the rules under its jobs: shot
 * hits and damage, timed bonuses, freeze, shield, smart bomb, menu wrapping, help layout and enemy
 * aim. Static fields set here such as fullGame and enemyFireChance stay set after a test; of
 * these, the harness's setup clears only powerActive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the jobs of GameCanvas rest on. */
public class GameRulesTest extends GameHarness {

    @Test
    public void aShotWithinTheRadiusIsSpentAndDoubleDamageDoublesIt() throws Exception {
        Actor[] shots = GameConfig.playerShots;
        // Shot 0 lies 6,8 from (100,100), distance 10, on radius 10; shot 1 lies 8,8, about 11.3,
        // outside, so only shot 0 is spent and damage is 20.
        shoot(shots[0], 106, 108, 20);
        shoot(shots[1], 108, 108, 30);
        assertTrue(game.collideWithAny(shots, 100, 100, 10));
        assertEquals(0, shots[0].active);
        assertEquals(1, shots[1].active);
        assertEquals(20, GameCanvas.damage);

        // With powerActive[2] set, radius 12 takes shot 1 and its 30 doubles to 60; no active shot
        // is left for the third call.
        GameCanvas.powerActive[2] = true;
        assertTrue(game.collideWithAny(shots, 100, 100, 12));
        assertEquals(60, GameCanvas.damage);
        assertFalse(game.collideWithAny(shots, 100, 100, 12));
    }

    @Test
    public void timedBonusesEndEachAfterItsOwnTime() throws Exception {
        startPlaying();
        // Kinds 1 to 3 start on the same clock time; in 80 ms steps to 10080 ms, each must be
        // active exactly while elapsed time is within its own duration.
        long start = now;
        for (int kind = 1; kind <= 3; kind++) {
            game.activatePowerUp(kind);
        }
        while (now - start <= 10000 + 80) {
            frame();
            for (int kind = 1; kind <= 3; kind++) {
                assertEquals(now - start <= GameCanvas.powerDurations[kind], GameCanvas.powerActive[kind]);
            }
        }
    }

    @Test
    public void freezeHoldsTheAsteroidsAndShieldStopsEnemyShots() throws Exception {
        startPlaying();
        Actor asteroid = GameConfig.asteroids[0];
        // speedStep 512 would move the asteroid; with kinds 1 and 3 on, three frames must leave
        // its x unchanged and the shot on the ship must cost no life.
        placeAt(asteroid, 60, -60);
        asteroid.speedStep = 512;
        game.activatePowerUp(1);
        game.activatePowerUp(3);
        Actor shot = GameConfig.enemyShots[0];
        placeAt(shot, 0, 0);
        shot.active = 1;
        frames(3);
        assertEquals(GameCanvas.scrollX + 88 + 60, asteroid.x);
        assertEquals(3, ship().lives);

        // Clearing kind 1 by hand must let the asteroid move within three frames.
        GameCanvas.powerActive[1] = false;
        frames(3);
        assertTrue(asteroid.x != GameCanvas.scrollX + 88 + 60 || asteroid.y != GameCanvas.scrollY + 94 - 60);
    }

    @Test
    public void theSmartBombExplodesWhatIsOnScreen() throws Exception {
        startPlaying();
        // Both sprites are on screen, so the bomb must make two explosions and move both out of
        // onScreen's bounds.
        placeAt(GameConfig.asteroids[0], 40, -40);
        placeAt(GameConfig.enemies[0], -40, 40);
        game.activatePowerUp(0);
        assertEquals(2, countActive(GameConfig.explosions));
        assertFalse(onScreen(GameConfig.asteroids[0]));
        assertFalse(onScreen(GameConfig.enemies[0]));
    }

    @Test
    public void menuSelectionWrapsPastTheTitleRowBothWays() throws Exception {
        // The menu opens on row 1; UP wraps past the title row to 3, '8' moves down to 1 and '2'
        // up to 3.
        press(FIRE);
        press(UP);
        assertEquals(3, number(menu(), "activeMenuIndex"));
        press('8');
        assertEquals(1, number(menu(), "activeMenuIndex"));
        press('2');
        assertEquals(3, number(menu(), "activeMenuIndex"));

        // With fullGame 0 the main menu gains a fifth row, so UP wraps to index 4 and DOWN from
        // there to 1.
        GameCanvas.fullGame = 0;
        menu().open(MenuScreen.MODE_MAIN);
        press(UP);
        assertEquals(4, number(menu(), "activeMenuIndex"));
        press(DOWN);
        assertEquals(1, number(menu(), "activeMenuIndex"));
    }

    @Test
    public void helpTextBreaksAtEachBRWrapsLongLinesAndFreesARowUnderEachIcon() throws Exception {
        InfoScreen.paint(screen);
        // For a 13-pixel font this is 208 / 13 - 4 = 12 rows; each page has that many slots and
        // only the last may leave some null.
        int perPage = 208 / GameCanvas.smallFont.getHeight() - 4;
        java.util.Vector lines = new java.util.Vector();
        for (int p = 0; p < InfoScreen.pages.size(); p++) {
            String[] page = (String[]) InfoScreen.pages.elementAt(p);
            assertEquals(perPage, page.length);
            for (int i = 0; i < perPage; i++) {
                assertTrue(page[i] != null || p == InfoScreen.pages.size() - 1);
                if (page[i] != null) {
                    lines.addElement(page[i]);
                }
            }
        }
        assertTrue(lines.contains("KEYS "));
        int icons = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertEquals(-1, line.indexOf("<BR>"));
            // An icon marker carries a two-digit number counted from 00 in order, and the line
            // after it must be a single space; other lines must fit in 156 px.
            int icon = line.indexOf("<I");
            if (icon != -1) {
                assertEquals("0" + icons, line.substring(icon + 2, icon + 4));
                assertEquals(" ", lines.elementAt(i + 1));
                icons++;
            } else {
                assertTrue(GameCanvas.smallFont.stringWidth(line.trim()) <= 156);
            }
        }
        assertEquals(8, icons);
    }

    @Test
    public void enemiesAimAtTheShipInEightDirections() throws Exception {
        startPlaying();
        // The high chance lets each direct call fire.
        GameCanvas.enemyFireChance = 1000;
        // Each row is x sign, y sign and expected frame: up is 0 and each eighth of a turn
        // clockwise adds 2, so up-left is 14.
        int[][] aims = {{-1, -1, 14}, {0, -1, 0}, {1, -1, 2}, {1, 0, 4}, {1, 1, 6}, {0, 1, 8}, {-1, 1, 10}, {-1, 0, 12}};
        Actor enemy = GameConfig.enemies[0];
        enemy.width = enemy.height = 16;
        for (int i = 0; i < aims.length; i++) {
            GameConfig.enemyShots[0].active = 0;
            // With a 16×16 enemy, the -8 puts its centre 40 px from the ship's point in that
            // direction; shot 0 is freed each pass so it is reused.
            placeAt(enemy, 40 * aims[i][0] - 8, 40 * aims[i][1] - 8);
            game.spawnEnemyBullets(enemy, 0, GameCanvas.scrollX, GameCanvas.scrollY);
            assertEquals(1, GameConfig.enemyShots[0].active);
            assertEquals(aims[i][2], GameConfig.enemyShots[0].frame);
        }
    }

    private static void shoot(Actor shot, int x, int y, int damage) {
        shot.x = x;
        shot.y = y;
        shot.damage = damage;
        shot.active = 1;
    }

    private static boolean onScreen(Actor sprite) {
        int x = sprite.x - GameCanvas.scrollX, y = sprite.y - GameCanvas.scrollY;
        // True when the top-left corner is within the 176×208 screen or up to 10 px past its top
        // or left edge.
        return x >= -10 && x <= 176 && y >= -10 && y <= 208;
    }
}
