/*
 * Checks what the game keeps in its record stores: character unlocks, the high-score table,
 * pending scores, the high-score name entry, and the sound and vibration settings. It also checks
 * that each of these comes back after restart(). Stores are read through records() and rewritten
 * through replaceStore(), each using a helper of its own. restart() runs the MIDlet again over the
 * same in-memory stores.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class RecordsTest extends GameTestBase {

    /**
     * Deleting and rebuilding the store makes the given values its only records, in order.
     * RecordStore.deleteRecordStore throws when the store does not exist, so callers first wait
     * for the menu, by which time the game has seeded it.
     */
    private void replaceStore(String name, String... values) throws Exception {
        RecordStore.deleteRecordStore(GameConfig.savePrefix + name);
        RecordStoreHelper helper = new RecordStoreHelper();
        helper.openStore(GameConfig.savePrefix + name);
        for (String value : values) {
            helper.addRecord(value);
        }
        helper.closeStore();
    }

    @Test
    public void eachUnlockThresholdUnlocksItsCharacterAndSurvivesARestart() throws Exception {
        startGame();
        // The left soft key pauses the game, so the update() calls below drive the unlock checks.
        key(SOFT_LEFT);
        GameplayScreen game = screen.gameplay;
        // score, combo, sliders, cannons: the least that unlocks characters 2 to 6
        int[][] thresholds = {{3000, 15, 0, 0}, {6000, 20, 0, 0}, {9000, 30, 0, 0},
                {12000, 40, 0, 0}, {0, 0, 20, 20}};
        String[] counters = {"comboCount", "sliderCount", "cannonHits"};
        for (int row = 0; row < thresholds.length; row++) {
            int[] need = thresholds[row];
            // one short on each field the row needs, then all of them met
            for (int lacking : new int[] {0, 1, 2, 3, -1}) {
                if (lacking >= 0 && need[lacking] == 0) {
                    continue;
                }
                GameplayScreen.score = need[0] - (lacking == 0 ? 1 : 0);
                for (int f = 1; f < 4; f++) {
                    set(game, counters[f - 1], need[f] - (lacking == f ? 1 : 0));
                }
                game.update();
                // playerUnlocked and the Players records count from 0, so row r unlocks index r +
                // 1. unlockedPlayer counts from 1, so it reads r + 2.
                assertEquals(lacking == -1, GameScreen.playerUnlocked[row + 1]);
            }
            assertEquals("1", records("Players")[row + 1]);
            assertEquals(row + 2, get(game, "unlockedPlayer"));
        }
        // After the restart all six characters come back unlocked from the Players store.
        restart();
        toMenu();
        assertArrayEquals(new boolean[] {true, true, true, true, true, true}, GameScreen.playerUnlocked);
    }

    @Test
    public void newHighScoreIsStoredInOrderShownAndSurvivesARestart() throws Exception {
        startGame();
        gameOver(3500);
        // Leaving through Yes at (93, 155) saves 3500 into the seeded table in place of its lowest
        // entry, 1000, keeping descending order.
        tap(45, 220);
        tap(93, 155);
        assertEquals(MENU, screen.getState());
        tap(113, 165);
        assertEquals(SCORES, screen.getState());
        String[] table = {"6000", "5000", "4000", "3500", "3000", "2000"};
        assertArrayEquals(table, records("Score"));
        restart();
        toMenu();
        assertArrayEquals(table, records("Score"));
        // The restart reads the same order back into GameScreen.scores.
        assertArrayEquals(new int[] {6000, 5000, 4000, 3500, 3000, 2000}, GameScreen.scores);
    }

    @Test
    public void pendingScoreReplacesTheLowestOnce() throws Exception {
        toMenu();
        GameplayScreen.score = 500;
        GameScreen.scoresPending = true;
        // The pending 500 replaces the lowest score, 1000, and clears the flag, so a second call
        // returns false. topScore stays at 6000.
        assertTrue(screen.applyPendingScores());
        assertArrayEquals(new String[] {"6000", "5000", "4000", "3000", "2000", "500"}, records("Score"));
        assertFalse(screen.applyPendingScores());
        assertEquals(6000, GameScreen.topScore);
    }

    @Test
    public void highScoreNameTakesALetterOnEachSubmitAndBackClearsIt() throws Exception {
        toMenu();
        screen.setState(HIGH_SCORE);
        // Each submitRequested adds one letter to TextEntry.name, giving "A" and then "AA". The
        // back key empties the name and returns to the menu.
        for (final String name : new String[] {"A", "AA"}) {
            TextEntry.submitRequested = true;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return TextEntry.name.equals(name);
                }
            });
        }
        key(SOFT_RIGHT);
        assertEquals("", TextEntry.name);
        assertEquals(MENU, screen.getState());
    }

    @Test
    public void storedSettingsComeBackOnARestart() throws Exception {
        toMenu();
        replaceStore("SoundVibr", "0", "0");
        restart();
        toMenu();
        assertFalse(SoundManager.getInstance().isEnabled());
        assertFalse(midlet.isVibrationEnabled());
        replaceStore("SoundVibr", "1", "1");
        // The vibration setting is already loaded when the new screen shows, without waiting for
        // the menu.
        restart();
        assertTrue(midlet.isVibrationEnabled());
    }

    @Test
    public void shortScoreStoreLeavesTheGameIgnoringKeys() throws Exception {
        toMenu();
        // A Score store with three records instead of six leaves ready false after the restart,
        // and DOWN then leaves the cursor at -1.
        replaceStore("Score", "3000", "2000", "1000");
        restart();
        toMenu();
        assertFalse((Boolean) get(screen, "ready"));
        action(DOWN);
        assertEquals(-1, screen.getCursor());
    }

    @Test
    public void helperReadsRecordsOfEveryLength() throws Exception {
        RecordStoreHelper helper = new RecordStoreHelper();
        // This store has no save prefix, so it stays apart from the game's stores. RMS record IDs
        // start at 1, so updateRecord(1) grows the first record from 2 to 6 characters.
        helper.openStore("helper");
        helper.addRecord("ab");
        helper.addRecord("abcdefgh");
        helper.addRecord("x");
        helper.updateRecord(1, "abcdef");
        assertArrayEquals(new String[] {"abcdef", "abcdefgh", "x"}, helper.readAllRecords());
        helper.closeStore();
    }
}
