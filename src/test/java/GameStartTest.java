/*
 * Boots the game through the MIDlet and checks the first scene: title 0 equals text 23, the
 * archive holds each sound's .mid and the lozenge, cursor and line.png entries, the splash has
 * ended, TextWrapper is current and music plays.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

public class GameStartTest {
    @Test
    public void startsThroughTheMidletIntoTheFirstScene() throws Exception {
        GameScreen screen = Game.start();
        assertEquals(GameScreen.getText(23), GameScreen.titles[0]);
        assertTrue(GameScreen.titles[0].length() > 0);
        for (int i = 0; i < GameScreen.soundNames.length; i++) {
            assertNotNull(GameScreen.findPakEntry(GameScreen.soundNames[i] + ".mid"));
        }
        assertNotNull(GameScreen.findPakEntry("lozenge"));
        assertNotNull(GameScreen.findPakEntry("cursor"));
        assertNotNull(GameScreen.findPakEntry("line.png"));
        assertFalse(screen.showSplash);
        assertTrue(screen.scene instanceof TextWrapper);
        assertNotNull(GameScreen.player);
        assertEquals(Player.STARTED, GameScreen.player.getState());
    }
}
