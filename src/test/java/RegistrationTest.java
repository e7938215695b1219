import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The registration screen of a demo build, reached from its main menu and typed on through
 * GameCanvas's keys. The build's demo switch is left as it is: each test makes the screen as the
 * demo's constructor does, unregistered.
 */
public class RegistrationTest extends GameHarness {

    private RegistrationScreen registration;

    @Before
    public void demoBuild() {
        registration = new RegistrationScreen(game, "022");
        GameCanvas.helpScreen = registration;
        assertFalse(registration.isRegistered());
        GameCanvas.fullGame = 0;
        GameCanvas.totalLevels = 1;
    }

    @Test
    public void aWrongRegistrationCodeIsAnsweredInvalid() throws Exception {
        press(FIRE);
        press(UP);
        press(FIRE);
        assertTrue(GameCanvas.helpVisible);
        type("*");
        type("123456789012#2*");
        assertEquals("123456789012", get(registration, "boxCode"));
        type("123456789*");
        frame();
        assertEquals(Integer.valueOf(5), get(registration, "state"));
        assertFalse(registration.isRegistered());
        assertEquals(0, GameCanvas.fullGame);
        RecordStore marker = RecordStore.openRecordStore("PR022", false);
        assertEquals(0, marker.getNumRecords());
        marker.closeRecordStore();

        type("*");
        frame();
        assertFalse(GameCanvas.helpVisible);
        assertEquals(GameCanvas.STATE_TITLE, number("gameState"));
    }

    @Test
    public void theBoxCodeIsMadeOnceAndEndsWithTheCheckDigitOfTheOthers() throws Exception {
        String code = registration.getAppCode();
        assertEquals(7, code.length());
        assertTrue(code.startsWith("022"));
        int sum = 0;
        for (int i = 0; i < 6; i++) {
            sum += code.charAt(i) - '0';
        }
        assertEquals(sum % 10, code.charAt(6) - '0');
        assertEquals(code, new RegistrationScreen(game, "022").getAppCode());
    }

    /** each key held for one frame of the registration screen */
    private void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            game.keyPressed(keys.charAt(i));
            game.paint(screen);
            game.keyReleased(keys.charAt(i));
        }
    }
}
