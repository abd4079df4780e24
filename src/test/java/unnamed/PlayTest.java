/*
 * Plays real games through GameplayScreen, covering landings, collectibles, the target, slider and
 * tunnel platforms, pausing and the game-over choices. Most tests first call aimFromTopOfWheel(),
 * which leaves one platform on screen and returns a known launch point. Sprites are then placed
 * relative to that point, so a tap at (200, 120) launches into them. The waits treat gameplay
 * state 1 as play and state 5 as game over. Private fields are read and set by reflection, and the
 * static score and timerTicks carry over from one game to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import org.junit.Test;

public class PlayTest extends GameTestBase {

    @Test
    public void landingOnTheNextPlatformScoresTwentyAndScrolls() throws Exception {
        startGame();
        int[] launch = aimFromTopOfWheel();
        Sprite next = ((Sprite[]) get(screen.gameplay, "platforms"))[1];
        // Centring the next platform vertically on the launch point puts it straight in the jump's
        // path.
        next.setPosition(launch[0], launch[1] - next.getHeight() / 2);
        final int startX = next.getX();
        tap(200, 120);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameplayScreen.score == 20
                        && (Integer) get(screen.gameplay, "activeIndex") == 1;
            }
        });
        // Once activeIndex moves to 1 the view scrolls, so the platform's x drops below where it
        // was placed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return next.getX() < startX;
            }
        });
        assertEquals(1, screen.gameplay.getState());
    }

    @Test
    public void coinAndGemAddPointsAndLeavingTheScreenEndsTheGame() throws Exception {
        startGame();
        int[] launch = aimFromTopOfWheel();
        Vector collectibles = (Vector) get(screen.gameplay, "collectibles");
        // Both collectibles sit on the launch point, so the jump takes both. Together they add 30
        // and leave comboCount at 1, and then the jump leaves the screen.
        collectibles.addElement(new Collectible(launch[0] - 6, launch[1] - 6, 0));
        collectibles.addElement(new Collectible(launch[0] - 6, launch[1] - 6, 1));
        tap(200, 120);
        awaitGameState(5);
        assertEquals(30, GameplayScreen.score);
        assertEquals(1, get(screen.gameplay, "comboCount"));
        assertTrue(collectibles.isEmpty());
    }

    @Test
    public void targetComesAfterFiveSecondsOfStandingAcrossAPauseAndInTheGameAfterTryAgain()
            throws Exception {
        startGame();
        // Two timer ticks are counted before the pause.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GameplayScreen.timerTicks == 2;
            }
        });
        // The 2500 ms spent paused must not count. After resuming, the target shows between 1.5
        // and 4.5 s later, while a fresh game after try again waits 3 to 6.5 s.
        key(SOFT_LEFT);
        Thread.sleep(2500);
        Sprite target = (Sprite) get(screen.gameplay, "targetSprite");
        assertFalse(target.isVisible());
        tap(200, 60);
        long waited = millisUntilVisible(target);
        assertTrue(waited + " ms", waited > 1500 && waited < 4500);
        // The bullet shows together with the target, and play goes on until the game reaches state
        // 5 without further input.
        assertTrue(((Sprite) get(screen.gameplay, "bulletSprite")).isVisible());
        assertEquals(1, screen.gameplay.getState());
        awaitGameState(5);

        // On game over, (355, 220) is try again.
        tap(355, 220);
        awaitGameState(1);
        Sprite next = (Sprite) get(screen.gameplay, "targetSprite");
        assertFalse(next.isVisible());
        waited = millisUntilVisible(next);
        assertTrue(waited + " ms", waited > 3000 && waited < 6500);
    }

    @Test
    public void sliderCarriesThePlayerToItsEndThenLaunchesAndATunnelCarriesItThrough()
            throws Exception {
        startGame();
        int[] launch = aimFromTopOfWheel();
        final GameplayScreen game = screen.gameplay;
        // Slot 1 becomes a slider of type 1, with its top 10 pixels above the launch point.
        Sprite slider =
                place(game, 1, 1, (Image) get(game, "sliderImage"), launch[0], launch[1] - 10);
        tap(200, 120);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) get(game, "sliderCount") == 1 && !(Boolean) get(game, "playerHit");
            }
        });
        // With the threads stopped, update() is stepped by hand. Each step adds 2 to slideX until
        // jumping turns true, and the step that sets jumping leaves slideX unchanged. Example: if
        // slideX is 120 and the slider ends at 150, the steps run to 150, the first value not
        // below the end.
        pauseGame();
        int end = slider.getX() + slider.getWidth();
        int slideX = (Integer) get(game, "slideX");
        for (game.update(); !(Boolean) get(game, "jumping"); game.update()) {
            slideX += 2;
            assertEquals(slideX, get(game, "slideX"));
        }
        assertEquals(slideX, get(game, "slideX"));
        assertTrue("slide ended at " + slideX + ", slider at " + end,
                slideX >= end && slideX - 2 < end);
        // The next step sets launchAngle to 300 and shows jumpSprite.
        game.update();
        assertEquals(300D, get(game, "launchAngle"));
        assertTrue(((Sprite) get(game, "jumpSprite")).isVisible());
        // (200, 60) resumes from the pause menu, and the launch then carries on off screen to game
        // over.
        tap(200, 60);
        awaitGameState(5);

        tap(355, 220);
        awaitGameState(1);
        launch = aimFromTopOfWheel();
        final GameplayScreen again = screen.gameplay;
        // Slot 1 becomes a tunnel just right of the launch point. Slot 2 becomes a wheel 20 pixels
        // past the tunnel's right edge and 20 below its top. Landing on the wheel makes it active,
        // with score 40 and one cannon hit.
        Sprite tunnel = place(again, 1, 2, (Image) get(again, "tunnelImage"), launch[0] + 10, 50);
        place(again, 2, 0, ((Image[]) get(again, "wheelImages"))[0],
                tunnel.getX() + tunnel.getWidth() + 20, tunnel.getY() + 20);
        tap(200, 120);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) get(again, "activeIndex") == 2 && GameplayScreen.score == 40;
            }
        });
        assertEquals(1, get(again, "cannonHits"));
    }

    @Test
    public void pauseByKeyOrHidingAndResumeGoesOnWithTheSameGame() throws Exception {
        startGame();
        GameplayScreen game = screen.gameplay;
        GameplayScreen.score = 140;
        key(SOFT_LEFT);
        assertEquals(PAUSE, screen.getState());
        tap(200, 60);
        assertEquals(GAME, screen.getState());

        // Showing another Displayable pauses the game by itself and stops its threads. Showing the
        // screen again keeps the pause menu up.
        Display display = Display.getDisplay(midlet);
        display.setCurrent(new Form("call"));
        awaitState(PAUSE);
        awaitGameplayThreads(0);
        display.setCurrent(screen);
        assertEquals(0, screen.getCursor());
        // The pause menu has four entries, so UP from 0 wraps to 3. FIRE on entry 0 resumes the
        // same GameplayScreen with its score and state intact.
        action(UP);
        assertEquals(3, screen.getCursor());
        action(DOWN);
        assertEquals(0, screen.getCursor());
        action(FIRE);
        assertEquals(GAME, screen.getState());
        assertSame(game, screen.gameplay);
        assertEquals(1, game.getState());
        assertEquals(140, GameplayScreen.score);
        assertTrue((Boolean) get(game, "running"));
    }

    @Test
    public void tryAgainStoresATableScoreAndStartsANewGame() throws Exception {
        startGame();
        gameOver(3500);
        // Try again stores 3500 as the fourth score and starts a new game at score 0. Only one
        // gameplay thread is left running.
        tap(355, 220);
        awaitGameState(1);
        assertEquals(0, GameplayScreen.score);
        assertEquals("3500", records("Score")[3]);
        awaitGameplayThreads(1);
    }

    @Test
    public void leavePromptNoReturnsToGameOver() throws Exception {
        startGame();
        gameOver(0);
        // (45, 220) opens the leave prompt. No returns to the game-over state with no scores left
        // pending.
        tap(45, 220);
        assertEquals(LEAVE, screen.getState());
        tap(307, 155);
        assertEquals(GAME, screen.getState());
        assertEquals(5, screen.gameplay.getState());
        assertFalse(GameScreen.scoresPending);
    }

    /** Waits until the sprite shows and returns how long that took. */
    private static long millisUntilVisible(final Sprite sprite) throws Exception {
        // The measured time can run up to one 5 ms polling sleep late, and waitFor fails after 20
        // s.
        long start = System.currentTimeMillis();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sprite.isVisible();
            }
        });
        return System.currentTimeMillis() - start;
    }
}
