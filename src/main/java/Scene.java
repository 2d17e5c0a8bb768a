import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameScreen.run sets screen, then ticks the current scene every frame and
 * lets it draw when refreshScreen asks for a paint.
 */
public abstract class Scene {
    public static GameScreen screen;

    /** Called when the scene becomes current and on every show of the canvas. */
    public abstract void enter();

    public abstract void tick();

    public abstract void draw(Graphics graphics);

    public abstract void onKeyPressed(int keyCode, int gameAction);
}
