import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The GameScreen makes itself current and runs its own loop thread, so startApp only
 * creates it once; a resume calls startApp again and finds it there.
 */
public final class MidletApp extends MIDlet {
    private GameScreen screen;

    public final void startApp() {
        if (this.screen == null) {
            this.screen = new GameScreen(this);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}
