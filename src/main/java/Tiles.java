import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animated strip of equal frames. Archive entry layout: a byte frame count, then a PNG with
 * the frames side by side, left to right. frame indexes the sequence set by setTiles, whose values
 * are frame numbers.
 */
public final class Tiles {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int x;
    private int y;
    private byte[] sequence = {0};
    public short frame;
    public boolean visible = true;

    public Tiles(String name) throws Exception {
        byte[] data = GameScreen.findPakEntry(name);
        this.image = Image.createImage(data, 1, data.length - 1);
        this.frameWidth = this.image.getWidth() / data[0];
        this.frameHeight = this.image.getHeight();
    }

    /**
     * Shares the frames of other, with its own position, sequence, frame and visibility.
     */
    public Tiles(Tiles other) {
        this.image = other.image;
        this.frameWidth = other.frameWidth;
        this.frameHeight = other.frameHeight;
    }

    public final int width() {
        return this.frameWidth;
    }

    public final int height() {
        return this.frameHeight;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setTiles(byte[] sequence) {
        this.sequence = sequence;
    }

    public final void setFrame(int index) {
        this.frame = (short) index;
    }

    /**
     * Steps one forward in the sequence and wraps at its end.
     */
    public final void advance() {
        if (++this.frame >= this.sequence.length) {
            this.frame = 0;
        }
    }

    public final void draw(Graphics graphics, int dx, int dy) {
        if (this.visible) {
            this.draw(graphics, this.sequence[this.frame], this.x + dx, this.y + dy);
        }
    }

    public final void draw(Graphics graphics, int frameNumber, int x, int y) {
        graphics.drawRegion(this.image, frameNumber * this.frameWidth, 0, this.frameWidth, this.frameHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
