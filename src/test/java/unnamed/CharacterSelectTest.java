/*
 * Drives the character selection screen, opened from the menu's top button, through keys, swipes,
 * side taps and soft keys. The tests check characterIndex, the locked-character message and the
 * screen states reached. Each test starts from the menu, and after each move it polls isSliding()
 * so the next input starts from a finished slide.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import org.junit.Test;

public class CharacterSelectTest extends GameTestBase {

    private void awaitSlideEnd() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !screen.isSliding();
            }
        });
    }

    @Test
    public void keysAndSwipesMoveWithinTheSixCharacters() throws Exception {
        toMenu();
        tap(200, 85);
        // From index 0, neither LEFT nor KEY_4 moves the index below 0.
        action(LEFT);
        key(KEY_4);
        assertEquals(0, screen.characterIndex);
        // Trace: RIGHT goes to 1, KEY_6 to 2, a leftward swipe to 3, a tap on the right side to 4
        // and RIGHT to 5.
        action(RIGHT);
        awaitSlideEnd();
        key(KEY_6);
        awaitSlideEnd();
        screen.pointerPressed(250, 120);
        screen.pointerReleased(200, 120);
        awaitSlideEnd();
        tap(325, 85);
        awaitSlideEnd();
        action(RIGHT);
        awaitSlideEnd();
        assertEquals(5, screen.characterIndex);
        // Index 5 is the last of six, so RIGHT stays there. A rightward swipe then goes to 4 and a
        // tap on the left side to 3.
        action(RIGHT);
        assertEquals(5, screen.characterIndex);
        screen.pointerPressed(200, 120);
        screen.pointerReleased(250, 120);
        awaitSlideEnd();
        tap(75, 85);
        awaitSlideEnd();
        assertEquals(3, screen.characterIndex);
    }

    @Test
    public void lockedCharacterShowsTheMessageAndStays() throws Exception {
        toMenu();
        tap(200, 85);
        // On fresh stores index 1 is locked, so choosing it sets playerLocked and keeps the
        // selection state.
        action(RIGHT);
        awaitSlideEnd();
        tap(200, 120);
        assertTrue((Boolean) get(screen, "playerLocked"));
        assertEquals(PLAYERSELECTION, screen.getState());
        // The message is still up after 300 ms and then clears by itself.
        Thread.sleep(300);
        assertTrue("still shown after 300 ms", (Boolean) get(screen, "playerLocked"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !(Boolean) get(screen, "playerLocked");
            }
        });
        assertEquals(PLAYERSELECTION, screen.getState());
    }

    @Test
    public void unlockedCharacterGoesThroughLoadingIntoPlay() throws Exception {
        toMenu();
        tap(200, 85);
        tap(200, 120);
        // The screen passes through state 16 before gameplay reaches state 1.
        assertEquals(16, screen.getState());
        awaitGameState(1);
    }

    @Test
    public void targetSoftKeyOpensTheTargetScreenWhichScrollsAndGoesBack() throws Exception {
        toMenu();
        tap(200, 85);
        tap(45, 220);
        assertEquals(TARGET, screen.getState());
        // A 170-pixel upward drag leaves scrollOffset at 140. Back at (355, 220) returns to
        // selection, and the right soft key returns to the menu.
        screen.pointerPressed(200, 200);
        screen.pointerDragged(200, 30);
        assertEquals(140, screen.scrollOffset);
        tap(355, 220);
        assertEquals(PLAYERSELECTION, screen.getState());
        key(SOFT_RIGHT);
        assertEquals(MENU, screen.getState());
    }
}
