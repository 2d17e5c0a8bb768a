/*
 * Runs the opening scene, a title entry above a scrolling text box, and supplies the line breaking
 * that kind-1 boxes use. The constructor builds both entries and starts their opening state. tick
 * reads keys only while the box is open, updates both entries, records in pending which one still
 * animates, and asks for a paint only when something changed. draw blanks the screen once after
 * enter and blanks each dirty entry's rectangle before it redraws. Once every entry reaches state
 * 7, the game stops.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The first scene: the title lozenge over a text box with text 24. Up and down scroll the box,
 * the right soft key closes both entries and ends the game. wrap breaks text into lines for
 * kind-1 boxes.
 */
public final class TextWrapper extends Scene {
    /**
     * The entry whose animation still runs, or null when none does.
     */
    public MenuEntry pending;
    /**
     * Index 0 is the title and index 1 is the box, and tick reads entries[1] directly, so this
     * order must hold.
     */
    public MenuEntry[] entries;
    private boolean clearScreen;

    public TextWrapper() throws Exception {
        MenuEntry.loadAssets();
        MenuEntry.cursorTiles = new Tiles("cursor");
        MenuEntry title = new MenuEntry(null, GameScreen.titles[0], 0, 0, 0, (byte) 0, 0, this);
        // The box starts at the title's bottom edge and takes the rest of the screen height.
        MenuEntry box = new MenuEntry(null, GameScreen.getText(24), 0, title.height, 0, (byte) 1, GameScreen.screenHeight - title.height, this);
        this.entries = new MenuEntry[] {title, box};
        title.setState((byte) 0);
        box.setState((byte) 0);
        this.pending = box;
    }

    public final void enter() {
        GameScreen.playTrack(0, 0);
        this.clearScreen = true;
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i].dirty = true;
        }
    }

    public final void tick() {
        MenuEntry box = this.entries[1];
        // Keys are consumed only in state 1, so presses made during the opening or closing
        // animation are not handled here.
        if (box.state == 1) {
            // Action 1 is up or 2, and action 2 is down or 8. The bounds keep scrollIndex between
            // 0 and lines.length minus visibleCount.
            if (screen.consumeKey(1) && box.scrollIndex > 0) {
                box.scrollIndex--;
                box.dirty = true;
            }
            if (screen.consumeKey(2) && box.scrollIndex + box.visibleCount < box.lines.length) {
                box.scrollIndex++;
                box.dirty = true;
            }
            if (screen.consumeKey(2048)) {
                for (int i = 0; i < this.entries.length; i++) {
                    this.entries[i].setState((byte) 6);
                }
            }
        }
        boolean closed = true;
        boolean dirty = this.clearScreen;
        // pending is rebuilt each tick and ends as the last entry in state 0 or 6, or null when
        // none is; the tests wait for that null.
        this.pending = null;
        for (int i = 0; i < this.entries.length; i++) {
            MenuEntry entry = this.entries[i];
            entry.update();
            if (entry.state == 0 || entry.state == 6) {
                this.pending = entry;
            }
            closed &= entry.state == 7;
            dirty |= entry.dirty;
        }
        if (dirty) {
            screen.refreshScreen();
        }
        if (closed) {
            screen.stopRunning();
        }
    }

    public final void draw(Graphics graphics) {
        if (this.clearScreen) {
            this.clearScreen = false;
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        for (int i = 0; i < this.entries.length; i++) {
            MenuEntry entry = this.entries[i];
            if (entry.dirty) {
                graphics.setColor(0);
                graphics.fillRect(entry.x, entry.y, entry.width, entry.height);
            }
            entry.draw(graphics);
        }
    }

    public final void onKeyPressed(int keyCode, int gameAction) {
    }

    /**
     * Breaks text at spaces into lines no wider than width in font. A word wider than width
     * stands alone on its line.
     */
    public static final String[] wrap(String text, int width, Font font) {
        Vector lines = new Vector();
        String line = null;
        int start = 0;
        // The <= gives the last word its own pass, after which start passes the length. Empty text
        // yields one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line == null ? word : new StringBuffer(line).append(' ').append(word).toString();
            // The first word of a line is kept even when too wide. At width 30, "a
            // extraordinarily-long-word b" gives "a", the long word, then "b".
            if (line != null && font.stringWidth(joined) > width) {
                lines.addElement(line);
                joined = word;
            }
            line = joined;
            start = end + 1;
        }
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
