import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A PNG image from the archive, stored there under its own name.
 */
public final class Picture {
    private Image image;

    public Picture(String name) throws Exception {
        byte[] data = GameScreen.findPakEntry(name);
        this.image = Image.createImage(data, 0, data.length);
    }

    public final void draw(Graphics graphics, int x, int y) {
        this.draw(graphics, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void draw(Graphics graphics, int x, int y, int anchor) {
        graphics.drawImage(this.image, x, y, anchor);
    }
}
