/*
 * Drives single MenuEntry objects outside any scene, through their states, and reads back pixels
 * to check what each state draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class MenuEntryTest {
    /**
     * Fills a known colour, forces a redraw and reads one pixel, so 0x123456 means the entry drew
     * nothing there.
     */
    private static int pixel(MenuEntry entry, int x, int y) {
        Image image = Image.createImage(GameScreen.screenWidth, 60);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0x123456);
        graphics.fillRect(0, 0, GameScreen.screenWidth, 60);
        entry.dirty = true;
        entry.draw(graphics);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void appearsDisappearsAndDrawsTheBandOfItsState() throws Exception {
        Game.start();
        // No scene is passed, so the entry must update and draw on its own.
        MenuEntry box = new MenuEntry(null, "Some text", 0, 0, 0, (byte) 1, 40, null);
        // State 0 starts with hidden tiles and must reveal them and reach state 1 within 20
        // updates.
        box.setState((byte) 0);
        assertFalse(box.tiles.visible);
        boolean shown = false;
        for (int i = 0; i < 20 && box.state == 0; i++) {
            box.update();
            shown |= box.tiles.visible;
        }
        assertEquals(1, box.state);
        assertTrue(shown && box.tiles.visible);

        assertEquals(0, pixel(box, 2, 20));
        // States 2 and 3 each draw their own band colour behind the text.
        box.setState((byte) 2);
        assertEquals(2654392, pixel(box, 2, 20));
        box.setState((byte) 3);
        assertEquals(15705088, pixel(box, 2, 20));
        box.setState((byte) 4);
        // State 4 steps the tiles frame once per update and wraps after 12 frames, so update 12
        // gives 0 and update 13 gives 1.
        for (int i = 1; i <= 13; i++) {
            box.update();
            assertEquals(i % 12, box.tiles.frame);
        }

        // Closing ends in state 7 with hidden tiles and nothing drawn.
        box.setState((byte) 6);
        for (int i = 0; i < 20 && box.state == 6; i++) {
            box.update();
        }
        assertEquals(7, box.state);
        assertFalse(box.tiles.visible);
        assertEquals(0x123456, pixel(box, 2, 20));

        // A kind-0 entry given width 0 spans the screen width.
        MenuEntry row = new MenuEntry(null, "Row", 0, 0, 0, (byte) 0, 0, null);
        assertEquals(GameScreen.screenWidth, row.width);
        row.setState((byte) 2);
        row.tiles.visible = true;
        assertEquals(0x2880B8, pixel(row, 2, 8));
        row.setState((byte) 3);
        row.tiles.visible = true;
        assertEquals(0xEFA500, pixel(row, 2, 8));

        MenuEntry labelled = new MenuEntry("A", "B", 40, 0, 1, (byte) 1, 40, null);
        labelled.setState((byte) 1);
        boolean labelShown = false;
        // The label must show its colour somewhere in columns 64 to 79.
        for (int x = 64; x < 80; x++) {
            for (int y = 0; y < 40; y++) {
                labelShown |= pixel(labelled, x, y) == 15907854;
            }
        }
        assertTrue(labelShown);
    }
}
