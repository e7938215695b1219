import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit, the last row of the main menu, ends the MIDlet. */
public class ExitTest extends GameHarness {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        press(FIRE);
        press(UP);
        press(FIRE);
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == GalaxyDemon.instance; i++) {
            Thread.sleep(100);
        }
        assertNotSame(GalaxyDemon.instance, MIDletBridge.getCurrentMIDlet());
    }
}
