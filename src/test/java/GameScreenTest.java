/*
 * Checks, in the running game, the key latching, sound, pause, random, record store, text and
 * archive helpers that GameScreen gives scenes. Each test starts the shared game through Game, so
 * the tests act on one live instance. Static sound flags that a test changes are set back before
 * it ends. NAME_ASCENDING sorts the fatal-error test last, because it ends the MIDlet for all
 * tests after it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.*;

/** The calls GameScreen offers scenes, in the running game. The fatal error, which ends the MIDlet, runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest {
    /**
     * Masks off alpha so that rows compare by RGB only.
     */
    private static int[] pixels(Image image, int y, int count) {
        int[] rgb = new int[count];
        image.getRGB(rgb, 0, count, 0, y, count, 1);
        for (int i = 0; i < count; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    @Test
    public void keys() throws Exception {
        GameScreen screen = Game.startOpened();
        // codes and actions pair by index. The soft keys -6 and -7 map to 1024 and 2048, and the
        // direction keys share bits with 2, 8, 4, 6 and 5.
        int[] codes = {Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5,
            Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_STAR, -6, -7, Canvas.KEY_POUND,
            screen.getKeyCode(Canvas.UP), screen.getKeyCode(Canvas.DOWN), screen.getKeyCode(Canvas.LEFT),
            screen.getKeyCode(Canvas.RIGHT), screen.getKeyCode(Canvas.FIRE)};
        int[] actions = {32, 64, 1, 128, 4, 16, 8, 256, 2, 512, 4096, 1024, 2048, 8192, 1, 2, 4, 8, 16};
        for (int i = 0; i < codes.length; i++) {
            assertEquals("key " + codes[i], actions[i], screen.getGameAction(codes[i]));
        }
        // anyKeyHeld follows the physical state, while a press stays latched after release until
        // consumeKey takes it, once.
        screen.keyPressed(Canvas.KEY_NUM5);
        assertTrue(screen.anyKeyHeld());
        screen.keyReleased(Canvas.KEY_NUM5);
        assertFalse(screen.anyKeyHeld());
        assertTrue(screen.consumeKey(16));
        assertFalse(screen.consumeKey(16));
        // clearKeys drops both the held state and the latched press.
        screen.keyPressed(Canvas.KEY_NUM5);
        screen.clearKeys();
        assertFalse(screen.anyKeyHeld());
        assertFalse(screen.consumeKey(16));
    }

    @Test
    public void music() throws Exception {
        Game.startOpened();
        // playSound keeps loopCount -1 here, while playTrack records the count it is given.
        GameScreen.playSound(1, 0);
        assertEquals(1, GameScreen.currentSound);
        assertEquals(Player.STARTED, GameScreen.player.getState());
        assertEquals(-1, GameScreen.loopCount);
        GameScreen.playTrack(2, 3);
        assertEquals(2, GameScreen.currentSound);
        assertEquals(3, GameScreen.loopCount);

        // With sound 0 disabled, a play request stops the current sound and leaves no player. The
        // flag is restored at once for later tests.
        GameScreen.soundEnabled[0] = false;
        GameScreen.playSound(4, 1);
        GameScreen.soundEnabled[0] = true;
        assertEquals(-1, GameScreen.currentSound);
        assertNull(GameScreen.player);

        // A sound whose soundPlayed entry is set is refused. The later pair shows that stopSound,
        // under the same flag, keeps sound 3 and its player.
        GameScreen.soundPlayed[3] = 1;
        GameScreen.playSound(3, 1);
        assertEquals(-1, GameScreen.currentSound);
        GameScreen.soundPlayed[3] = 0;
        GameScreen.playSound(3, 1);
        GameScreen.soundPlayed[3] = 1;
        GameScreen.stopSound();
        GameScreen.soundPlayed[3] = 0;
        assertEquals(3, GameScreen.currentSound);
        assertNotNull(GameScreen.player);
        GameScreen.stopSound();
        assertEquals(-1, GameScreen.currentSound);
    }

    @Test
    public void pauseAndResume() throws Exception {
        GameScreen screen = Game.startOpened();
        Display display = screen.display;
        GameScreen.playTrack(0, 0);
        // Showing another Displayable pauses the game, stops the track and keeps its number in
        // savedSound. While paused, no new sound starts.
        display.setCurrent(new Form("call"));
        Game.waitFor(() -> GameScreen.paused);
        assertEquals(-1, GameScreen.currentSound);
        assertEquals(0, GameScreen.savedSound);
        GameScreen.playSound(1, 0);
        assertEquals(-1, GameScreen.currentSound);

        Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        screen.paint(image.getGraphics());
        Image expected = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        Graphics graphics = expected.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        graphics.setFont(GameScreen.smallFont);
        graphics.setColor(16777215);
        // The shift binds after the subtraction, so the text top is (height minus baseline)
        // halved, which centres the line vertically.
        graphics.drawString(GameScreen.getText(42), GameScreen.screenWidth >> 1, GameScreen.screenHeight - GameScreen.smallFontBaseline >> 1, Graphics.HCENTER | Graphics.TOP);
        // One row through the middle of the pause text, compared against a black screen that
        // carries text 42 in white.
        int y = (GameScreen.screenHeight - GameScreen.smallFontBaseline >> 1) + GameScreen.smallFontBaseline / 2;
        assertArrayEquals(pixels(expected, y, GameScreen.screenWidth), pixels(image, y, GameScreen.screenWidth));

        display.setCurrent(screen);
        Game.waitFor(() -> screen.isShown());
        // Back on the canvas the game stays paused, and an ordinary key is swallowed rather than
        // latched.
        screen.keyPressed(Canvas.KEY_NUM5);
        assertTrue(GameScreen.paused);
        assertFalse(screen.consumeKey(16));
        // The star key resumes the game, and the saved track 0 plays again.
        screen.keyPressed(Canvas.KEY_STAR);
        Game.waitFor(() -> GameScreen.currentSound == 0 && GameScreen.player.getState() == Player.STARTED);
        assertFalse(GameScreen.paused);

        // show with another screen does not count as a pause. Showing the canvas again brings back
        // track 0, as TextWrapper.enter plays it on each show.
        screen.show(new Form("options"));
        Game.waitFor(() -> !screen.isShown());
        assertFalse(GameScreen.paused);
        GameScreen.stopSound();
        screen.show(screen);
        Game.waitFor(() -> GameScreen.currentSound == 0);
        assertFalse(GameScreen.paused);
    }

    @Test
    public void random() throws Exception {
        Game.start();
        // The same seed must replay the same values. randomInt(7) must stay within 0 to 6 over
        // many draws.
        GameScreen.seedRandom(42);
        int first = GameScreen.nextRandom();
        int second = GameScreen.randomInt(1000);
        GameScreen.seedRandom(42);
        assertEquals(first, GameScreen.nextRandom());
        assertEquals(second, GameScreen.randomInt(1000));
        for (int i = 0; i < 1000; i++) {
            int value = GameScreen.randomInt(7);
            assertTrue(value >= 0 && value < 7);
        }
    }

    @Test
    public void savedData() throws Exception {
        Game.start();
        // saveStore replaces the whole store contents, and loading after deleteStore throws.
        GameScreen.saveStore("test", new byte[] {1});
        GameScreen.saveStore("test", new byte[] {2, 3});
        assertArrayEquals(new byte[] {2, 3}, GameScreen.loadRecord("test"));
        GameScreen.deleteStore("test");
        try {
            GameScreen.loadRecord("test");
            fail("deleted store loaded");
        } catch (Exception expected) {
        }

        // Deleting first makes the slot test independent of earlier runs. Index 2 can be written
        // into an empty store, and rewriting it leaves index 0 alone.
        GameScreen.deleteStore("slots");
        GameScreen.saveRecordAt("slots", 2, new byte[] {9});
        assertArrayEquals(new byte[] {9}, GameScreen.loadRecordAt("slots", 2));
        GameScreen.saveRecordAt("slots", 0, new byte[] {7});
        GameScreen.saveRecordAt("slots", 2, new byte[] {8});
        assertArrayEquals(new byte[] {7}, GameScreen.loadRecordAt("slots", 0));
        assertArrayEquals(new byte[] {8}, GameScreen.loadRecordAt("slots", 2));
    }

    @Test
    public void shadowText() throws Exception {
        Game.start();
        Image image = Image.createImage(40, 30);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0x808080);
        graphics.fillRect(0, 0, 40, 30);
        // Every white text pixel must have black, the shadow, or white one pixel right and one
        // down. The loop bounds keep x+1 and y+1 inside the image.
        GameScreen.drawShadowText(graphics, "I", 10, 5, Graphics.LEFT | Graphics.TOP);
        boolean found = false;
        for (int y = 5; y < 29; y++) {
            int[] row = pixels(image, y, 40);
            int[] below = pixels(image, y + 1, 40);
            for (int x = 0; x < 39; x++) {
                if (row[x] == 0xFFFFFF) {
                    found = true;
                    assertTrue(below[x + 1] == 0 || below[x + 1] == 0xFFFFFF);
                }
            }
        }
        assertTrue(found);
    }

    @Test
    public void textsAndArchive() throws Exception {
        Game.start();
        // A missing text id comes back as "No text: " plus the id.
        assertEquals("No text: 9999", GameScreen.getText(9999));
        String saved = GameScreen.langTexts[0];
        // Each %U takes the next argument in order: extra arguments are ignored, and missing ones
        // leave %U in place. langTexts[0] is restored afterwards.
        GameScreen.langTexts[0] = "%U of %U";
        assertEquals("3 of 15", GameScreen.formatText(0, new String[] {"3", "15", "99"}));
        assertEquals("3 of %U", GameScreen.formatText(0, new String[] {"3"}));
        assertEquals("3 of %U", GameScreen.formatTextOne(0, "3"));
        GameScreen.langTexts[0] = saved;
        // replaceFirst replaces only the first match and returns text without one unchanged.
        assertEquals("axb%U", GameScreen.replaceFirst("a%Ub%U", "%U", "x"));
        assertEquals("abc", GameScreen.replaceFirst("abc", "%U", "x"));

        assertNull(GameScreen.findPakEntry("nothing"));
        byte[] data = new byte[4];
        // A .mid entry read through openStream starts with the standard MIDI "MThd" header.
        GameScreen.openStream("theme.mid").read(data);
        assertEquals("MThd", new String(data, "US-ASCII"));
    }

    @Test
    public void zFatalErrorFormExitEndsTheMidlet() throws Exception {
        GameScreen screen = Game.startOpened();
        // showError replaces the canvas with a "Fatal error!" form holding the message, whose
        // first command is Exit. The test fires Exit through the emulator's display access and
        // waits until the MIDlet context is gone.
        screen.showError("broken");
        Game.waitFor(() -> screen.display.getCurrent() instanceof Form);
        Form form = (Form) screen.display.getCurrent();
        assertEquals("Fatal error!", form.getTitle());
        assertEquals("broken", ((StringItem) form.get(0)).getText());
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        CommandUI exit = (CommandUI) access.getCurrentUI().getCommandsUI().elementAt(0);
        assertEquals("Exit", exit.getCommand().getLabel());
        access.commandAction(exit.getCommand(), form);
        Game.waitFor(() -> MIDletBridge.getMIDletContext(GameScreen.host) == null);
    }
}
