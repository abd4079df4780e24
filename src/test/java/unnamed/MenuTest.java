/*
 * Checks the main menu's six buttons by touch and by cursor keys, the help screen's drag scrolling
 * and the exit prompt. ENTRIES pairs each button centre with the state it opens, so both loops
 * check the same mapping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTestBase {

    /** Button centres in loadImages() order, and the screen each one opens. */
    static final int[][] ENTRIES = {{200, 85, PLAYERSELECTION}, {113, 125, OPTIONS},
            {287, 125, HELP}, {113, 165, SCORES}, {287, 165, ABOUT}, {200, 205, LEAVE}};

    @Test
    public void eachEntryOpensItsScreenByTouchAndByKeysAndBackReturns() throws Exception {
        toMenu();
        for (int[] entry : ENTRIES) {
            tap(entry[0], entry[1]);
            assertEquals(entry[2], screen.getState());
            key(SOFT_RIGHT);
            assertEquals(MENU, screen.getState());
        }
        for (int i = 0; i < ENTRIES.length; i++) {
            // The cursor only moves down, so each pass reaches entry i from wherever the last
            // return left it.
            while (screen.getCursor() != i) {
                action(DOWN);
            }
            action(FIRE);
            assertEquals(ENTRIES[i][2], screen.getState());
            // On the exit prompt the tap goes to its No button at (307, 155). Every other screen
            // is left through the back soft key at (355, 220).
            tap(i == 5 ? 307 : 355, i == 5 ? 155 : 220);
            assertEquals(MENU, screen.getState());
        }
        // After the last return the cursor is at 0. UP wraps it to 5, and DOWN wraps it back to 0.
        assertEquals(0, screen.getCursor());
        action(UP);
        assertEquals(5, screen.getCursor());
        action(DOWN);
        assertEquals(0, screen.getCursor());
    }

    @Test
    public void helpDragScrollsWithinItsRangeAndAboutGoesBack() throws Exception {
        toMenu();
        tap(287, 125);
        screen.pointerPressed(200, 200);
        // A 50-pixel drag gives an offset of 49. A further drag is held at 100, and a drag back
        // down stops at 0.
        screen.pointerDragged(200, 150);
        assertEquals(49, screen.scrollOffset);
        screen.pointerDragged(200, 30);
        assertEquals(100, screen.scrollOffset);
        screen.pointerPressed(200, 30);
        screen.pointerDragged(200, 210);
        assertEquals(0, screen.scrollOffset);
        key(SOFT_RIGHT);
        tap(287, 165);
        assertEquals(ABOUT, screen.getState());
        tap(355, 220);
        assertEquals(MENU, screen.getState());
    }

    @Test
    public void exitNoReturnsToMenuAndYesEndsTheMidlet() throws Exception {
        toMenu();
        tap(200, 205);
        key(SOFT_RIGHT);
        assertEquals(MENU, screen.getState());
        tap(200, 205);
        // Yes at (93, 155) clears running. The emulator then shows a List under a MIDlet other
        // than this one.
        tap(93, 155);
        assertFalse((Boolean) get(screen, "running"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof List;
            }
        });
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
