import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the game once per test JVM, as the emulator does, and waits for the running loop. */
final class Game {
    private static boolean started;

    static GameScreen start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--appclassloader", "system", "MidletApp"});
        }
        waitFor(() -> GameScreen.instance != null && !GameScreen.instance.showSplash);
        return GameScreen.instance;
    }

    /** Starts the game and waits until the first scene has opened and keys act. */
    static GameScreen startOpened() throws Exception {
        GameScreen screen = start();
        waitFor(() -> ((TextWrapper) screen.scene).pending == null);
        Thread.sleep(200);
        return screen;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
