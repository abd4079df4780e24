/*
 * Checks the options screen: the sound and vibration toggles and the records they write to the
 * SoundVibr store, the store prompt, and which screen back returns to. Record 0 of SoundVibr holds
 * sound and record 1 holds vibration, each as "1" or "0". Sound records are read only after
 * soundTimer returns to 0, while vibration records are read straight after the tap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class OptionsTest extends GameTestBase {

    /** Waits until run() has applied the toggle; reading the store sooner could close it under run(). */
    private void awaitSoundRecord(String value) throws Exception {
        // A soundTimer back at 0 marks the toggle as handled, so the store is read only after that
        // point.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) get(screen, "soundTimer") == 0;
            }
        });
        assertEquals(value, records("SoundVibr")[0]);
    }

    @Test
    public void togglesFlipAndStoreTheirRecords() throws Exception {
        toMenu();
        tap(113, 125);
        tap(250, 80);
        awaitSoundRecord("0");
        assertFalse(SoundManager.getInstance().isEnabled());
        tap(250, 80);
        awaitSoundRecord("1");
        assertTrue(SoundManager.getInstance().isEnabled());
        // The vibration record is checked right after the tap, so it is written during the tap
        // itself.
        tap(250, 120);
        assertFalse(midlet.isVibrationEnabled());
        assertEquals("0", records("SoundVibr")[1]);
        tap(250, 120);
        assertTrue(midlet.isVibrationEnabled());
        assertEquals("1", records("SoundVibr")[1]);
    }

    @Test
    public void storePromptNoReturnsAndYesOpensThePublisherPageAndQuits() throws Exception {
        final java.util.List<String> messages = new ArrayList<String>();
        // Every emulator message text is collected, so the wait can find the one naming the
        // publisher page after Yes.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.add(text);
            }
        });
        toMenu();
        tap(113, 125);
        tap(200, 175);
        assertEquals(STORE, screen.getState());
        // No at (307, 155) goes back to options. Yes at (93, 155) ends the MIDlet and leaves the
        // emulator on a List.
        tap(307, 155);
        assertEquals(OPTIONS, screen.getState());
        tap(200, 175);
        tap(93, 155);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof List
                        && messages.toString().contains("store.ovi.com/publisher/");
            }
        });
    }

    @Test
    public void backReturnsToMenuOrPauseMenu() throws Exception {
        toMenu();
        tap(113, 125);
        tap(355, 220);
        assertEquals(MENU, screen.getState());
        startGame();
        // In a game the left soft key pauses, and (200, 100) opens options from the pause menu, so
        // back returns to PAUSE instead of MENU.
        key(SOFT_LEFT);
        tap(200, 100);
        assertEquals(OPTIONS, screen.getState());
        tap(355, 220);
        assertEquals(PAUSE, screen.getState());
    }
}
