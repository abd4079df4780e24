package unnamed;

import static org.junit.Assert.assertTrue;

import com.tt.j2me.main.TTAppMIDlet;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts TTAppMIDlet in MicroEmulator's headless mode, as the emulator does, with fresh in-memory
 * record stores for every test, and drives the GameScreen that the MIDlet shows.
 */
public abstract class GameTestBase {

    static final byte LOGO = 0, SPLASH = 1, MENU = 2, GAME = 3, OPTIONS = 5, HELP = 6, ABOUT = 7,
            LEAVE = 8, PAUSE = 9, SCORES = 10, HIGH_SCORE = 11, STORE = 12, PLAYERSELECTION = 14, TARGET = 15;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54;
    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
            FIRE = Canvas.FIRE;

    TTAppMIDlet midlet;
    GameScreen screen;

    @Before
    public void startMidlet() throws Exception {
        GameConfig.timeLimit = 50;
        GameConfig.threshold = 20;
        launch();
    }

    void launch() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "400", "240", "--appclassloader", "system",
                "--propertiesjad", System.getProperty("midlet.jad"), TTAppMIDlet.class.getName()});
        awaitScreen();
    }

    @After
    public void stopGame() throws Exception {
        field(screen, "running").setBoolean(screen, false);
        if (screen.gameplay != null) {
            field(screen.gameplay, "running").setBoolean(screen.gameplay, false);
        }
        if (!SoundManager.getInstance().isEnabled()) {
            SoundManager.getInstance().toggleEnabled();
        }
    }

    /** Ends the MIDlet and starts it again in the same emulator, over the same record stores. */
    void restart() throws Exception {
        stopGame();
        midlet.quit();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof TTAppMIDlet);
            }
        });
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitScreen();
    }

    private void awaitScreen() throws Exception {
        final GameScreen old = screen;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Object m = MIDletBridge.getCurrentMIDlet();
                if (m instanceof TTAppMIDlet) {
                    Displayable d = Display.getDisplay((TTAppMIDlet) m).getCurrent();
                    if (d instanceof GameScreen && d != old) {
                        midlet = (TTAppMIDlet) m;
                        screen = (GameScreen) d;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Waits from the logo through the splash to the main menu. */
    void toMenu() throws Exception {
        awaitState(MENU);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    void awaitState(final int expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getState() == expected;
            }
        });
    }

    void awaitGameState(final int expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.gameplay != null && screen.gameplay.getState() == expected
                        && screen.getState() == GAME;
            }
        });
    }

    void key(int keyCode) {
        screen.keyPressed(keyCode);
    }

    void action(int gameAction) {
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    void tap(int x, int y) {
        screen.pointerPressed(x, y);
        screen.pointerReleased(x, y);
    }

    /** Opens the character screen and starts a game with the first character. */
    void startGame() throws Exception {
        toMenu();
        tap(200, 80);
        awaitState(PLAYERSELECTION);
        key(KEY_5);
        awaitGameState(1);
    }

    /** Counts the threads running GameplayScreen.run(). */
    static int gameplayThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(GameplayScreen.class.getName())
                        && frame.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Waits until this many threads run GameplayScreen.run(). */
    static void awaitGameplayThreads(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gameplayThreads() == count;
            }
        });
    }

    /** Pauses the game and waits until its threads no longer move it. */
    void pauseGame() throws Exception {
        key(SOFT_LEFT);
        awaitGameplayThreads(0);
        Thread.sleep(50); // the update pass under way when the pause came, 5 ms long
    }

    /**
     * Pauses, stops the wheels, turns the player to the top of the first wheel, moves every other
     * platform and collectible out of reach and resumes, so a tap launches up and to the right
     * from a known point. Returns that point.
     */
    int[] aimFromTopOfWheel() throws Exception {
        GameplayScreen game = screen.gameplay;
        pauseGame();
        Sprite[] platforms = (Sprite[]) get(game, "platforms");
        Arrays.fill((int[]) get(game, "cannonSpeeds"), 0);
        set(game, "playerAngle", 0);
        ((Vector) get(game, "collectibles")).removeAllElements();
        for (int i = 1; i < platforms.length; i++) {
            platforms[i].setPosition(2000, 2000);
        }
        tap(200, 60);
        return new int[] {platforms[0].getX() + platforms[0].getWidth() / 2,
                GameScreen.screenHeight * 2 / 3 - platforms[0].getWidth() / 2};
    }

    /** Puts a platform of the given type and image in a slot, as spawnPlatform() does. */
    static Sprite place(GameplayScreen game, int slot, int type, Image image, int x, int y)
            throws Exception {
        Image[] images = (Image[]) get(game, "cannonImages");
        images[slot] = Image.createImage(image);
        Sprite platform = new Sprite(images[slot]);
        platform.setPosition(x, y);
        ((Sprite[]) get(game, "platforms"))[slot] = platform;
        ((int[]) get(game, "platformTypes"))[slot] = type;
        return platform;
    }

    /** Launches into empty space with the given score; the jump leaves the screen. */
    void gameOver(int score) throws Exception {
        aimFromTopOfWheel();
        GameplayScreen.score = score;
        tap(200, 120);
        awaitGameState(5);
    }

    /** Reads a store through a helper of its own, since the game's threads use screen.store. */
    static String[] records(String store) {
        RecordStoreHelper helper = new RecordStoreHelper();
        helper.openStore(GameConfig.savePrefix + store);
        String[] values = helper.readAllRecords();
        helper.closeStore();
        return values;
    }

    static Field field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }
}
