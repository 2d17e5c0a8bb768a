/*
 * Tests wrap on its own and then the first scene in the live game: scrolling to both limits, and
 * the right soft key closing the entries and ending the MIDlet.
 */
import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class TextWrapperTest {
    @Test
    public void wrapFitsTheWidthKeepsTheWordsAndLeavesALongWordAlone() throws Exception {
        Game.start();
        Font font = GameScreen.bigFont;
        String text = "one two three four five six seven eight nine ten eleven twelve";
        String[] lines = TextWrapper.wrap(text, 60, font);
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Every line must fit in 60 pixels, and joining the lines with single spaces must
            // rebuild the original text.
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 60);
            joined.append(i == 0 ? "" : " ").append(lines[i]);
        }
        assertEquals(text, joined.toString());
        assertArrayEquals(new String[] {"a", "extraordinarily-long-word", "b"}, TextWrapper.wrap("a extraordinarily-long-word b", 30, font));
    }

    @Test
    public void firstSceneOpensScrollsAndClosesTheGame() throws Exception {
        GameScreen screen = Game.startOpened();
        TextWrapper scene = (TextWrapper) screen.scene;
        MenuEntry box = scene.entries[1];
        assertEquals(1, scene.entries[0].state);
        assertEquals(1, box.state);
        int last = box.lines.length - box.visibleCount;
        // The test relies on text 24 being longer than the box.
        assertTrue("text 24 needs scrolling", last > 0);
        screen.keyPressed(GameScreen.KEY_NUM8);
        Game.waitFor(() -> box.scrollIndex == 1);
        // Extra presses past the end must leave scrollIndex at its maximum, lines.length minus
        // visibleCount. The sleeps let each press be consumed before the next.
        for (int i = 0; i < last + 3; i++) {
            screen.keyPressed(GameScreen.KEY_NUM8);
            Thread.sleep(100);
        }
        assertEquals(last, box.scrollIndex);
        screen.keyPressed(GameScreen.KEY_NUM2);
        Game.waitFor(() -> box.scrollIndex == last - 1);

        // -7 is the right soft key, action 2048. Both entries close to state 7, and the MIDlet
        // context disappears.
        screen.keyPressed(-7);
        Game.waitFor(() -> MIDletBridge.getMIDletContext(GameScreen.host) == null);
        assertEquals(7, scene.entries[0].state);
        assertEquals(7, box.state);
    }
}
