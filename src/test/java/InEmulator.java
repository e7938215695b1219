import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a test class inside MicroEmulator: starts the MIDlet GalaxyDemon headless, with the record
 * store in memory, and loads the test class through the MIDlet's class loader, so that the test
 * reaches the same GameCanvas, GameConfig and text files as the running program.
 */
public class InEmulator extends BlockJUnit4ClassRunner {

    /** classes that the test class must share with JUnit rather than load again */
    private static final String[] SHARED = {"InEmulator", "org.junit.runner.RunWith", "org.junit.Test",
        "org.junit.Test$None", "org.junit.Before", "org.junit.Assert", "org.microemu.MIDletBridge"};

    public InEmulator(Class<?> testClass) throws Exception {
        super(loadInEmulator(testClass));
    }

    private static synchronized Class<?> loadInEmulator(Class<?> testClass) throws Exception {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclasspath",
                new File("target/classes").getAbsolutePath(), "GalaxyDemon"});
            for (int i = 0; i < 100 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
                Thread.sleep(100);
            }
            if (midlet == null) {
                throw new InitializationError("GalaxyDemon did not start");
            }
        }
        ClassLoader loader = midlet.getClass().getClassLoader();
        Method shareWithTests = loader.getClass().getMethod("disableClassPreporcessing", String.class);
        for (int i = 0; i < SHARED.length; i++) {
            shareWithTests.invoke(loader, SHARED[i]);
        }
        return Class.forName(testClass.getName(), true, loader);
    }
}
