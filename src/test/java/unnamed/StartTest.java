/*
 * Follows start-up from the logo through the splash to the menu, then checks the stores that a
 * first launch seeds. The start-up timing is set before launch so the logo state can be seen and
 * the splash waits for a key.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StartTest extends GameTestBase {

    /** The logo lasts a second and the splash until a key is pressed. */
    @Before
    @Override
    public void startMidlet() throws Exception {
        GameConfig.timeLimit = 1000;
        GameConfig.threshold = 100000;
        launch();
    }

    @Test
    public void logoThenSplashThenMenuWithSeededStores() throws Exception {
        assertEquals(LOGO, screen.getState());
        awaitState(SPLASH);
        GameConfig.timeLimit = GameConfig.threshold;
        key(KEY_5);
        toMenu();
        // Fresh stores hold the default score table from 6000 down to 1000, with only the first
        // character unlocked and both sound and vibration on.
        assertEquals("TempleThief", GameConfig.savePrefix);
        assertArrayEquals(new String[] {"6000", "5000", "4000", "3000", "2000", "1000"}, records("Score"));
        assertArrayEquals(new String[] {"1", "0", "0", "0", "0", "0"}, records("Players"));
        assertArrayEquals(new String[] {"1", "1"}, records("SoundVibr"));
        assertTrue(GameScreen.playerUnlocked[0]);
        assertTrue(midlet.isVibrationEnabled());
        assertTrue(SoundManager.getInstance().isEnabled());
    }
}
