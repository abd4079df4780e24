/*
 * Runs the whole front end of a touch-and-key MIDP game on one full-screen canvas. A byte state
 * decides what paint() draws, what run() advances on its loop thread and how key and pointer
 * events are read. The pointer handlers mostly turn touches into key codes for keyPressed(), so
 * touch and keys share one path, and nextState records where back, no and leave lead. Scores,
 * unlocked characters and the sound and vibration settings are kept in three record stores named
 * from the MIDlet-Name property, and public static fields such as scores, topScore and
 * playerUnlocked hold that data. The constructor loads images and records before it sets the logo
 * state, and if that loading fails, keys stay ignored.
 */
package unnamed;

import com.tt.j2me.main.TTAppMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that run() can act as the loop thread. It times the logo and splash,
 * steps the game, animates the character slide and applies delayed sound toggles, while paint(),
 * keyPressed() and the pointer handlers run on the event thread.
 */
public class GameScreen extends BaseCanvas implements Runnable {

    /**
     * Screen states held in state and nextState. The switch statements in paintState(), run(),
     * keyPressed(), paintTitle() and the pointer handlers all branch on these values.
     */
    private static final byte STATE_LOGO = 0;
    private static final byte STATE_SPLASH = 1;
    private static final byte STATE_MENU = 2;
    private static final byte STATE_GAME = 3;
    private static final byte STATE_OPTIONS = 5;
    private static final byte STATE_HELP = 6;
    private static final byte STATE_ABOUT = 7;
    private static final byte STATE_LEAVE = 8;
    private static final byte STATE_PAUSE = 9;
    private static final byte STATE_SCORES = 10;
    private static final byte STATE_HIGH_SCORE = 11;
    private static final byte STATE_STORE = 12;
    private static final byte STATE_EMPTY = 13;
    private static final byte STATE_PLAYERSELECTION = 14;
    private static final byte STATE_TARGET = 15;
    private static final byte STATE_LOADING = 16;
    /**
     * Highest stored score, set to scores[0] after each sort in loadRecords() and
     * applyPendingScores().
     */
    public static int topScore = 0;
    /**
     * The six table scores, in descending order once sortScores() has run, so index 0 is the best
     * and index 5 the lowest.
     */
    public static int[] scores;
    /**
     * Highlighted item of the menu, pause or options screen. -1 means none, and moveCursor() takes
     * -1 to the first or last item.
     */
    public int cursor = -1;
    /**
     * Loop flag for run(). It is cleared only when the exit prompt is confirmed from the main
     * menu.
     */
    private boolean running = true;
    /**
     * True only if initialize() finished without an exception, and keyPressed() ignores every key
     * until then.
     */
    private boolean ready = false;
    /**
     * Set by choosing a locked character and cleared by run() after its delay, or by opening
     * character selection from the menu.
     */
    private boolean playerLocked = false;
    /**
     * True while a finished game's score waits to be written. applyPendingScores() stores that
     * score and clears the flag.
     */
    public static boolean scoresPending = false;
    public static boolean soundEnabled = true;
    /**
     * One unlock flag per character image. loadRecords() fills it from the Players store and
     * always forces entry 0 to true.
     */
    public static boolean[] playerUnlocked = {false, false, false, false, false, false};
    /**
     * Current screen. It is volatile because run() reads it on its own thread while the event
     * handlers change it on the event thread.
     */
    private volatile byte state = -1;
    public static boolean muted = false;
    public static boolean quitting = false;
    /**
     * The screen that back or no returns to, and, for the leave prompt, where the prompt was
     * opened from. STATE_MENU there means quitting the app, and STATE_PAUSE or STATE_GAME means
     * leaving the game. -1 means none.
     */
    private byte nextState = -1;
    public int lastCommand = -1;
    /**
     * Counter shared by the splash wait and the "Player Locked!" display, and each user resets it
     * before use.
     */
    private int timer = 0;
    private int tick = 0;
    private String[] menuLabels;
    private String[] optionLabels;
    private String[] gameLabels;
    /**
     * Scratch array for the latest readAllRecords() result, overwritten by loadRecords(),
     * paintScores() and applyPendingScores().
     */
    private String[] recordValues;
    /**
     * Score strings as last read from the Score store.
     */
    public static String[] scoreStrings;
    /**
     * Main menu items. Its length, six, is the wrap count for the menu cursor and matches the
     * number of menu buttons.
     */
    public static String[] itemNames;
    /**
     * For each menu button, the x of its center and the y of its top edge.
     */
    private int[][] buttonPositions;
    /**
     * Index of the current character while a press is held in the middle of the selection screen,
     * which makes selectImage show. It is -1 otherwise.
     */
    private int targetIndex = -1;
    public static TextEntry textEntry;
    /**
     * Canvas size, read once in initialize() and used for all layout.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Point of the last pointer press. pointerReleased() measures swipes from it, and
     * pointerDragged() measures drag distance from touchY.
     */
    private int touchX = 0;
    private int touchY = 0;
    public boolean loaded = false;
    public boolean dirty = false;
    public TTAppMIDlet midlet;
    public Settings settings;
    public GameplayScreen gameplay;
    public RecordStoreHelper store;
    /**
     * True between hideNotify() and showNotify(), so each of them runs its body only once per
     * hide.
     */
    private boolean hidden = false;
    private Image splashImage;
    private Image logoImage;
    private Image backgroundImage;
    private Image targetTextImage;
    private Image helpImage;
    private Image aboutImage;
    private Image tabImage;
    private Image pauseTabImage;
    private Image soundTitleImage;
    private Image vibrationTitleImage;
    private Image onImage;
    private Image offImage;
    private Image entranceImage;
    private Image lockImage;
    private Image leftArrowImage;
    private Image rightArrowImage;
    private Image selectImage;
    private Image[] buttonImages;
    private Image[] pauseButtonImages;
    private Image[] promptImages;
    private Image[] titleImages;
    private Image[] characterImages;
    /**
     * Button on the options screen that sets cursor 4. Releasing it with that cursor opens
     * STATE_STORE.
     */
    private Button oviButton;
    private Button[] menuButtons;
    private Button[] pauseButtons;
    /**
     * Soft buttons by index: 0 back, 1 yes, 2 no, 3 try again, 4 leave game, 5 pause and 6 target.
     * paintSoftKeys() picks them by different code numbers.
     */
    private Button[] softButtons;
    public int pendingAction = -1;
    String message = "";
    int messageType = -1;
    private int resumeTicks = -1;
    /**
     * Delay counter for a sound toggle. -1 or 0 means idle, the options select sets it to 1, and
     * run() counts it up until it passes 5.
     */
    private int soundTimer = -1;
    /**
     * Soft button taken by the last press. A release handler acts only if this still matches and
     * the button's release() accepts the release point, so a press that slides onto another button
     * does nothing.
     */
    int softKeyIndex = -1;
    int lastX = 0;
    int lastY = 0;
    /**
     * Y of the previous drag step, or -1 when no press is active. pointerDragged() scrolls by the
     * change from it.
     */
    int dragStartY = -1;
    int dragTicks = 0;
    /**
     * Character shown before the current slide began. It equals characterIndex whenever no slide
     * is running.
     */
    public int fromIndex = 0;
    /**
     * Slide length in milliseconds.
     */
    public int slideDuration = 500;
    long slideStart = 0L;
    private int slideElapsed;
    private int slideDirection;
    /**
     * X centers of the outgoing and incoming character during a slide, computed by updateSlide().
     */
    public int slideX;
    public int slideTargetX;
    public int scrollX = 0;
    public int scrollY = 0;
    /**
     * Selected character, 0 to 5, which is passed to gameplay.setUp() when a game loads.
     */
    public int characterIndex = 0;
    private int scrollTicks = 0;
    private boolean tapPending = false;
    /**
     * Vertical scroll of the help or target text in pixels. It is set to -1 when those screens
     * open and clamped to 0 or more by the first drag.
     */
    int scrollOffset = -1;

    /**
     * Full-screen mode is set before initialize() reads getWidth() and getHeight(), so the layout
     * is based on the full-screen canvas size. textEntry is static, so each new GameScreen
     * replaces the shared instance.
     */
    public GameScreen(TTAppMIDlet midlet) {
        this.setFullScreenMode(true);
        textEntry = new TextEntry(this);
        this.ready = this.initialize(midlet);
        this.setState(STATE_LOGO);
    }

    /**
     * Creates the Settings and RecordStoreHelper, loads the images, builds the labels and reads
     * the stored data. Any exception skips the remaining steps, is passed to logMessage() and
     * makes the method return false, which leaves ready false.
     */
    private boolean initialize(TTAppMIDlet midlet) {
        try {
            this.midlet = midlet;
            this.settings = new Settings();
            this.store = new RecordStoreHelper();
            // These fields are static although assigned through this, so every instance shares one
            // size. The images are loaded after this because loadImages() lays out the buttons
            // from these sizes.
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
            this.loadImages();
            // Every record store name is this MIDlet-Name value plus "Score", "Players" or
            // "SoundVibr", so loadRecords() must run after this line.
            GameConfig.savePrefix = this.midlet.getAppProperty("MIDlet-Name");
            // Six slots, matching the six records the Score store keeps.
            scores = new int[6];
            scores[0] = 0;
            this.optionLabels = new String[2];
            this.optionLabels[0] = "Sound";
            this.optionLabels[1] = "Vibration";
            itemNames = new String[]{"Play", "Options", "Help", "High Score", "About", "Exit"};
            this.gameLabels = new String[]{"Resume", "Options", "Help", "Leave Game"};
            this.onInit();
            this.loadRecords();
            // Drops the last array read in loadRecords().
            this.recordValues = null;
            // Appends the MIDlet-Version attribute, after a space, to the version text.
            VersionInfo.version = VersionInfo.version + " " + this.midlet.getAppProperty("MIDlet-Version");
            return true;
        } catch (Exception e) {
            this.logMessage("" + e);
            return false;
        }
    }

    /**
     * Loads every image once and positions the buttons. The menu and pause loops build a button
     * only for a non-null image, so a missing picture leaves a null slot in the button array.
     */
    public void loadImages() {
        this.logoImage = ImageUtil.loadImage("logo");
        this.splashImage = ImageUtil.loadImage("splash");
        this.backgroundImage = ImageUtil.loadImage("mainflow/mainBG");
        this.tabImage = ImageUtil.loadImage("mainflow/tab");
        this.pauseTabImage = ImageUtil.loadImage("mainflow/pauseTab");
        this.aboutImage = ImageUtil.loadImage("mainflow/about");
        this.targetTextImage = ImageUtil.loadImage("mainflow/targettext");
        this.lockImage = ImageUtil.loadImage("mainflow/lock");
        this.helpImage = ImageUtil.loadImage("mainflow/help");
        this.leftArrowImage = ImageUtil.loadImage("mainflow/leftarrow");
        this.rightArrowImage = ImageUtil.loadImage("mainflow/rightarrow");
        this.selectImage = ImageUtil.loadImage("mainflow/select");
        this.buttonImages = new Image[6];
        this.buttonPositions = new int[6][2];
        // Example on a 240-pixel-wide screen: Play is centered at x 120, Options and High Score at
        // 240 / 3 - 20 = 60, Help and About at 240 - 80 + 20 = 180 and Exit at 120. The rows have
        // their tops at y 70, 110, 150 and 190.
        this.buttonPositions[0][0] = this.screenWidth / 2;
        this.buttonPositions[0][1] = 70;
        this.buttonPositions[1][0] = this.screenWidth / 3 - 20;
        this.buttonPositions[1][1] = 110;
        this.buttonPositions[2][0] = this.screenWidth - this.screenWidth / 3 + 20;
        this.buttonPositions[2][1] = 110;
        this.buttonPositions[3][0] = this.screenWidth / 3 - 20;
        this.buttonPositions[3][1] = 150;
        this.buttonPositions[4][0] = this.screenWidth - this.screenWidth / 3 + 20;
        this.buttonPositions[4][1] = 150;
        this.buttonPositions[5][0] = this.screenWidth / 2;
        this.buttonPositions[5][1] = 190;
        this.buttonImages[0] = ImageUtil.loadImage("mainflow/buttons/play");
        this.buttonImages[1] = ImageUtil.loadImage("mainflow/buttons/options");
        this.buttonImages[2] = ImageUtil.loadImage("mainflow/buttons/help");
        this.buttonImages[3] = ImageUtil.loadImage("mainflow/buttons/highscore");
        this.buttonImages[4] = ImageUtil.loadImage("mainflow/buttons/aboutus");
        this.buttonImages[5] = ImageUtil.loadImage("mainflow/buttons/exit");
        this.menuButtons = new Button[this.buttonImages.length];

        for(int i = 0; i < this.menuButtons.length; ++i) {
            if (this.buttonImages[i] != null) {
                this.menuButtons[i] = new Button(this, this.buttonImages[i]);
                // Half the button width is subtracted, so the stored x becomes the button's
                // center.
                this.menuButtons[i].setPosition(this.buttonPositions[i][0] - this.menuButtons[i].getWidth() / 2, this.buttonPositions[i][1]);
            }
        }

        this.pauseButtonImages = new Image[4];
        this.pauseButtonImages[0] = ImageUtil.loadImage("mainflow/buttons/resume");
        // Options and Help reuse the main menu images.
        this.pauseButtonImages[1] = this.buttonImages[1];
        this.pauseButtonImages[2] = this.buttonImages[2];
        this.pauseButtonImages[3] = ImageUtil.loadImage("mainflow/buttons/leave_game");
        this.pauseButtons = new Button[this.pauseButtonImages.length];

        for(int i = 0; i < this.pauseButtons.length; ++i) {
            if (this.pauseButtonImages[i] != null) {
                this.pauseButtons[i] = new Button(this, this.pauseButtonImages[i]);
                // Each pause button is centered horizontally, and its vertical center lies at 60 +
                // 40 * i, giving 60, 100, 140 and 180.
                this.pauseButtons[i].setPosition(this.screenWidth / 2 - this.pauseButtons[i].getWidth() / 2, 60 + 40 * i - this.pauseButtons[i].getHeight() / 2);
            }
        }

        this.soundTitleImage = ImageUtil.loadImage("mainflow/titles/sound");
        this.vibrationTitleImage = ImageUtil.loadImage("mainflow/titles/vibration");
        this.onImage = ImageUtil.loadImage("mainflow/buttons/on");
        this.offImage = ImageUtil.loadImage("mainflow/buttons/off");
        this.oviButton = new Button(this, ImageUtil.loadImage("mainflow/buttons/ovi"));
        // Prompt pictures: 0 for the store prompt, 1 for the leave-game question and 2 for the
        // exit question. paintStorePrompt() and paintLeaveText() choose among them.
        this.promptImages = new Image[3];
        this.promptImages[0] = ImageUtil.loadImage("mainflow/ovistore");
        this.promptImages[1] = ImageUtil.loadImage("mainflow/leaveGame_text");
        this.promptImages[2] = ImageUtil.loadImage("mainflow/exit_text");
        this.oviButton.setPosition(this.screenWidth / 2 - this.oviButton.getWidth() / 2, 160);
        // Titles by index as paintTitle() uses them: 0 main, 1 character selection, 2 options, 3
        // help, 4 scores, 5 about, 6 target, 7 game over, 8 leave game and 9 exit.
        this.titleImages = new Image[10];
        this.titleImages[0] = ImageUtil.loadImage("mainflow/titles/title");
        this.titleImages[1] = ImageUtil.loadImage("mainflow/titles/char_selection");
        this.titleImages[2] = ImageUtil.loadImage("mainflow/titles/options");
        this.titleImages[3] = ImageUtil.loadImage("mainflow/titles/help");
        this.titleImages[4] = ImageUtil.loadImage("mainflow/titles/score");
        this.titleImages[5] = ImageUtil.loadImage("mainflow/titles/about");
        this.titleImages[6] = ImageUtil.loadImage("mainflow/titles/target");
        this.titleImages[7] = ImageUtil.loadImage("mainflow/titles/gameover");
        this.titleImages[8] = ImageUtil.loadImage("mainflow/titles/leave_game");
        this.titleImages[9] = ImageUtil.loadImage("mainflow/titles/exit");
        this.entranceImage = ImageUtil.loadImage("mainflow/entrance");
        this.softButtons = new Button[7];
        this.softButtons[0] = new Button(this, ImageUtil.loadImage("mainflow/buttons/back"));
        // The corner buttons keep a 5-pixel margin: back, try again and pause sit at the bottom
        // right, and leave game and target at the bottom left. Yes and no sit 70 pixels above the
        // bottom, with yes ending at a third of the width and no starting at two thirds.
        this.softButtons[0].setPosition(this.screenWidth - this.softButtons[0].getWidth() - 5, this.screenHeight - this.softButtons[0].getHeight() - 5);
        this.softButtons[1] = new Button(this, ImageUtil.loadImage("mainflow/buttons/yes"));
        this.softButtons[1].setPosition(this.screenWidth / 3 - this.softButtons[1].getWidth(), this.screenHeight - this.softButtons[1].getHeight() - 70);
        this.softButtons[2] = new Button(this, ImageUtil.loadImage("mainflow/buttons/no"));
        this.softButtons[2].setPosition(this.screenWidth - this.screenWidth / 3, this.screenHeight - this.softButtons[2].getHeight() - 70);
        this.softButtons[3] = new Button(this, ImageUtil.loadImage("mainflow/buttons/Try_again"));
        this.softButtons[3].setPosition(this.screenWidth - this.softButtons[3].getWidth() - 5, this.screenHeight - this.softButtons[3].getHeight() - 5);
        this.softButtons[4] = new Button(this, ImageUtil.loadImage("mainflow/buttons/leave_game"));
        this.softButtons[4].setPosition(5, this.screenHeight - this.softButtons[4].getHeight() - 5);
        this.softButtons[5] = new Button(this, ImageUtil.loadImage("mainflow/buttons/pause"));
        this.softButtons[5].setPosition(this.screenWidth - this.softButtons[5].getWidth() - 5, this.screenHeight - this.softButtons[5].getHeight() - 5);
        this.softButtons[6] = new Button(this, ImageUtil.loadImage("mainflow/buttons/target"));
        this.softButtons[6].setPosition(5, this.screenHeight - this.softButtons[6].getHeight() - 5);
        this.characterImages = new Image[6];
        int count = this.characterImages.length;

        for(int i = 0; i < count; ++i) {
            // The image files are named player1 to player6, so characterImages[i] shows character
            // i.
            this.characterImages[i] = ImageUtil.loadImage("mainflow/characters/player" + (i + 1));
        }

    }

    /**
     * Empty hook, run in initialize() before the records are loaded.
     */
    public void onInit() {
    }

    /**
     * Empty hook that receives exception text from initialize(), run() and the store request.
     */
    public void logMessage(String text) {
    }

    /**
     * Empty hook, painted last, over the state body and the title.
     */
    public void paintOverlay(Graphics graphics) {
    }

    /**
     * Reads the three record stores, or creates them on first run. Each store is opened, read and
     * closed before the next one is opened. Record ids start at 1, so record i holds array index i
     * - 1.
     */
    public void loadRecords() {
        System.out.println("Name : " + GameConfig.savePrefix);
        this.store.openStore(GameConfig.savePrefix + "Score");
        this.recordValues = this.store.readAllRecords();
        int i;
        // A new store gets the six values 1000 to 6000, written as i + "000", and the same numbers
        // go into scores.
        if (this.recordValues.length <= 0) {
            for(i = 1; i <= 6; ++i) {
                this.store.addRecord(i + "000");
                scores[i - 1] = i * 1000;
            }
        } else {
            // An existing store must hold at least six numeric records. Integer.parseInt throws on
            // any other text, and initialize() then returns false.
            scoreStrings = this.recordValues;

            for(i = 0; i < 6; ++i) {
                scores[i] = Integer.parseInt(scoreStrings[i]);
            }
        }

        this.store.closeStore();
        // Sorting in descending order and writing the values back makes record 1 the best score.
        // With the fresh defaults, the records turn from 1000..6000 into 6000..1000.
        sortScores(0, scores.length - 1);
        topScore = scores[0];
        this.store.openStore(GameConfig.savePrefix + "Score");
        this.recordValues = this.store.readAllRecords();

        for(i = 1; i <= 6; ++i) {
            this.store.updateRecord(i, "" + scores[i - 1]);
            System.out.println("scoreArray - " + scores[i - 1]);
        }

        this.store.closeStore();
        this.store.openStore(GameConfig.savePrefix + "Players");
        this.recordValues = this.store.readAllRecords();
        // A new Players store gets one "0" per character, and then record 1 becomes "1" so the
        // first character starts unlocked.
        if (this.recordValues.length <= 0) {
            for(i = 0; i < playerUnlocked.length; ++i) {
                this.store.addRecord("0");
                playerUnlocked[i] = false;
            }

            this.store.updateRecord(1, "1");
            playerUnlocked[0] = true;
        } else {
            // Record j marks character j as unlocked when it is "1", so playerUnlocked must have
            // at least as many entries as the store has records.
            i = this.recordValues.length;

            for(int j = 0; j < i; ++j) {
                if (this.recordValues[j].equals("1")) {
                    playerUnlocked[j] = true;
                } else {
                    playerUnlocked[j] = false;
                }
            }

            // Character 0 is unlocked whatever its record says.
            playerUnlocked[0] = true;
        }

        this.store.closeStore();
        this.store.openStore(GameConfig.savePrefix + "SoundVibr");
        this.recordValues = this.store.readAllRecords();
        // Record 1 holds the sound setting and record 2 the vibration setting, each "1" or "0". A
        // fresh store starts with both set to "1", and vibration, off in TTMIDlet, is turned on to
        // match.
        if (this.recordValues.length <= 0) {
            this.store.addRecord("1");
            this.store.addRecord("1");
            this.midlet.toggleVibration();
        } else {
            if (!this.recordValues[0].equals("1")) {
                SoundManager.getInstance().toggleEnabled();
            }

            if (!this.recordValues[1].equals("0")) {
                this.midlet.toggleVibration();
            }
        }

        this.store.closeStore();
    }

    /**
     * Each state change repaints at once, and run() picks up the new state on its next pass.
     */
    public void setState(byte newState) {
        this.state = newState;
        this.refresh();
    }

    public byte getState() {
        return this.state;
    }

    public void setNextState(byte newState) {
        this.nextState = newState;
        this.refresh();
    }

    public byte getNextState() {
        return this.nextState;
    }

    public void paint(Graphics graphics) {
        this.paintState(graphics);
    }

    /**
     * Draws the body for the current state, then the title over it, then the overlay hook.
     */
    private void paintState(Graphics graphics) {
        switch(this.state) {
            case STATE_LOGO:
                this.paintLogo(graphics);
                break;
            case STATE_SPLASH:
                this.paintSplash(graphics);
                break;
            case STATE_MENU:
                this.paintMenu(graphics);
                break;
            case STATE_GAME:
                // gameplay stays null until the first STATE_LOADING pass creates it.
                if (this.gameplay != null) {
                    this.gameplay.paint(graphics);
                }
                break;
            case STATE_OPTIONS:
                this.paintOptions(graphics);
                // paintSoftKeys(graphics, -1, 0) draws only the back button, and the (5, 6) pairs
                // below draw yes and no.
                this.paintSoftKeys(graphics, -1, 0);
                break;
            case STATE_HELP:
                this.paintHelp(graphics);
                this.paintSoftKeys(graphics, -1, 0);
                break;
            case STATE_ABOUT:
                this.paintAbout(graphics);
                this.paintSoftKeys(graphics, -1, 0);
                break;
            case STATE_LEAVE:
                this.paintLeaveText(graphics);
                this.paintSoftKeys(graphics, 5, 6);
                break;
            case STATE_PAUSE:
                // The pause screen shares paintMenu(), which checks the state and draws the pause
                // buttons instead of the menu buttons.
                this.paintMenu(graphics);
                break;
            case STATE_SCORES:
                this.paintScores(graphics);
                this.paintSoftKeys(graphics, -1, 0);
                break;
            case STATE_STORE:
                this.paintStorePrompt(graphics);
                this.paintSoftKeys(graphics, 5, 6);
                break;
            case STATE_EMPTY:
                this.paintEmpty(graphics);
                break;
            case STATE_PLAYERSELECTION:
                this.paintCharacterSelect(graphics);
                break;
            case STATE_TARGET:
                this.paintTarget(graphics);
                break;
            case STATE_LOADING:
                this.paintLoading(graphics);
                break;
            default:
                break;
        }

        this.paintTitle(graphics);
        this.paintOverlay(graphics);
    }

    /**
     * Draws either a still character or, while a slide runs, the outgoing character at slideX and
     * the incoming one at slideTargetX. The arrows, the highlight and the lock message appear only
     * while no slide runs. The left arrow is hidden at index 0 and the right arrow at the last
     * index.
     */
    public void paintCharacterSelect(Graphics graphics) {
        this.paintBackground(graphics);
        this.paintTab(graphics);
        this.paintSoftKeys(graphics, 7, 0);
        if (this.characterIndex == this.fromIndex) {
            if (this.targetIndex != -1 && this.selectImage != null) {
                graphics.drawImage(this.selectImage, this.screenWidth / 2, (this.screenHeight + this.selectImage.getHeight()) / 2 - 70, 3);
            }

            if (this.characterIndex > 0) {
                graphics.drawImage(this.leftArrowImage, 74, this.screenHeight / 2 - 30, 3);
            }

            if (this.characterIndex < this.characterImages.length - 1) {
                graphics.drawImage(this.rightArrowImage, this.screenWidth - 75, this.screenHeight / 2 - 30, 3);
            }

            if (this.playerLocked) {
                graphics.setColor(16777215);
                graphics.setFont(Fonts.mediumMonoBold);
                // Anchor 33 is BOTTOM | HCENTER, so the text ends 15 pixels above the bottom edge.
                graphics.drawString("Player Locked!", this.screenWidth / 2, this.screenHeight - 15, 33);
            }
        }

        // The clip keeps the sliding characters inside an 80-pixel margin on each side, so they
        // appear and vanish at those margins.
        graphics.setClip(80, 0, this.screenWidth - 160, this.screenHeight);
        if (this.characterIndex != this.fromIndex) {
            if (this.characterImages[this.fromIndex] != null) {
                graphics.drawImage(this.characterImages[this.fromIndex], this.slideX, (this.screenHeight + this.characterImages[this.fromIndex].getHeight()) / 2 - 65, 3);
                if (!playerUnlocked[this.fromIndex] && this.lockImage != null) {
                    // With a centered anchor, this puts the lock's right edge 50 pixels left of
                    // the character's center.
                    graphics.drawImage(this.lockImage, this.slideX - this.lockImage.getWidth() / 2 - 50, (this.screenHeight + this.characterImages[this.fromIndex].getHeight()) / 2 - 40, 3);
                }
            }

            if (this.characterImages[this.characterIndex] != null) {
                graphics.drawImage(this.characterImages[this.characterIndex], this.slideTargetX, (this.screenHeight + this.characterImages[this.characterIndex].getHeight()) / 2 - 65, 3);
                if (!playerUnlocked[this.characterIndex] && this.lockImage != null) {
                    graphics.drawImage(this.lockImage, this.slideTargetX - this.lockImage.getWidth() / 2 - 50, (this.screenHeight + this.characterImages[this.characterIndex].getHeight()) / 2 - 40, 3);
                }
            }
        } else if (this.characterImages[this.characterIndex] != null) {
            graphics.drawImage(this.characterImages[this.characterIndex], this.screenWidth / 2, (this.screenHeight + this.characterImages[this.characterIndex].getHeight()) / 2 - 65, 3);
            if (!playerUnlocked[this.fromIndex] && this.lockImage != null) {
                graphics.drawImage(this.lockImage, this.screenWidth / 2 - this.lockImage.getWidth() / 2 - 50, (this.screenHeight + this.characterImages[this.characterIndex].getHeight()) / 2 - 40, 3);
            }
        }

    }

    /**
     * Reads the Score store on every paint, so the table shows what is stored rather than the
     * scores array. A record of "0" prints as an empty value. Rows start at y 70 and step down by
     * 20 pixels, with the name at a fifth of the width and the value at two thirds.
     */
    public void paintScores(Graphics graphics) {
        int blankCount = 0;
        this.paintBackground(graphics);
        this.paintTab(graphics);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        this.store.openStore(GameConfig.savePrefix + "Score");
        this.recordValues = this.store.readAllRecords();
        if (this.recordValues.length > 0) {
            for(int i = 0; i < this.recordValues.length - 1; ++i) {
                if (this.recordValues[i].equals("0")) {
                    this.recordValues[i] = "";
                    blankCount++;
                }

                graphics.setColor(0);
                graphics.drawString("Player " + (i + 1), this.screenWidth / 5, 50 + (i + 1) * 20, 20);
                graphics.drawString(this.recordValues[i], this.screenWidth - this.screenWidth / 3, 50 + (i + 1) * 20, 20);
            }
        }

        this.store.closeStore();
    }

    /**
     * Anchor 20 is TOP | LEFT, so the background is pinned to the top-left corner.
     */
    public void paintBackground(Graphics graphics) {
        if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 0, 0, 20);
        }

    }

    /**
     * Fills the screen white (0xFFFFFF) and centers the logo, since anchor 3 is HCENTER | VCENTER.
     */
    private void paintLogo(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (this.logoImage != null) {
            graphics.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        }

    }

    private void paintSplash(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.splashImage != null) {
            graphics.drawImage(this.splashImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        }

    }

    /**
     * Shared by the main menu and the pause screen. It draws the background, then either the menu
     * buttons or the pause tab and the pause buttons, according to the state.
     */
    public void paintMenu(Graphics graphics) {
        this.paintBackground(graphics);
        int i;
        int count;
        if (this.getState() == STATE_MENU) {
            count = this.menuButtons.length;

            for(i = 0; i < count; ++i) {
                if (this.menuButtons[i] != null) {
                    this.menuButtons[i].paint(graphics);
                }
            }
        } else if (this.getState() == STATE_PAUSE) {
            this.paintPauseTab(graphics);
            count = this.pauseButtons.length;

            for(i = 0; i < count; ++i) {
                if (this.pauseButtons[i] != null) {
                    this.pauseButtons[i].paint(graphics);
                }
            }
        }

    }

    public void paintTab(Graphics graphics) {
        if (this.tabImage != null) {
            graphics.drawImage(this.tabImage, this.screenWidth / 2, this.screenHeight / 2 - 20, 3);
        }

    }

    public void paintPauseTab(Graphics graphics) {
        if (this.pauseTabImage != null) {
            graphics.drawImage(this.pauseTabImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        }

    }

    /**
     * Titles are centered horizontally. A y of 20 + height / 2 with a centered anchor puts the
     * image's top edge at y 20, or at 35 for options and at 5 for the main title. On the main menu
     * the entrance picture is drawn first, so the title lies over it.
     */
    public void paintTitle(Graphics graphics) {
        if (this.titleImages != null) {
            switch(this.getState()) {
                case STATE_MENU:
                    if (this.entranceImage != null) {
                        graphics.drawImage(this.entranceImage, this.screenWidth / 2, this.entranceImage.getHeight() / 2 - 5, 3);
                    }

                    if (this.titleImages[0] != null) {
                        graphics.drawImage(this.titleImages[0], this.screenWidth / 2, 5 + this.titleImages[0].getHeight() / 2, 3);
                    }
                    break;
                case STATE_GAME:
                    // Gameplay state 5 is game over; showNotify() and the pointer handlers check
                    // the same value.
                    if (this.gameplay.getState() == 5 && this.titleImages[7] != null) {
                        graphics.drawImage(this.titleImages[7], this.screenWidth / 2, 20 + this.titleImages[7].getHeight() / 2, 3);
                    }
                    break;
                case STATE_OPTIONS:
                    if (this.titleImages[2] != null) {
                        graphics.drawImage(this.titleImages[2], this.screenWidth / 2, 35 + this.titleImages[2].getHeight() / 2, 3);
                    }
                    break;
                case STATE_HELP:
                    if (this.titleImages[3] != null) {
                        graphics.drawImage(this.titleImages[3], this.screenWidth / 2, 20 + this.titleImages[3].getHeight() / 2, 3);
                    }
                    break;
                case STATE_ABOUT:
                    if (this.titleImages[5] != null) {
                        graphics.drawImage(this.titleImages[5], this.screenWidth / 2, 20 + this.titleImages[5].getHeight() / 2, 3);
                    }
                    break;
                case STATE_LEAVE:
                    // The leave-game title shows when the prompt came from a game (nextState is
                    // pause or game). Otherwise, as when it came from the main menu, the exit
                    // title shows.
                    if ((this.getNextState() == STATE_GAME || this.getNextState() == STATE_PAUSE) && this.titleImages[8] != null) {
                        graphics.drawImage(this.titleImages[8], this.screenWidth / 2, 20 + this.titleImages[8].getHeight() / 2, 3);
                    } else if (this.titleImages[9] != null) {
                        graphics.drawImage(this.titleImages[9], this.screenWidth / 2, 20 + this.titleImages[9].getHeight() / 2, 3);
                    }
                    break;
                case STATE_SCORES:
                    if (this.titleImages[4] != null) {
                        graphics.drawImage(this.titleImages[4], this.screenWidth / 2, 20 + this.titleImages[4].getHeight() / 2, 3);
                    }
                    break;
                case STATE_PLAYERSELECTION:
                    if (this.titleImages[1] != null) {
                        graphics.drawImage(this.titleImages[1], this.screenWidth / 2, 20 + this.titleImages[1].getHeight() / 2, 3);
                    }
                    break;
                case STATE_TARGET:
                    if (this.titleImages[6] != null) {
                        graphics.drawImage(this.titleImages[6], this.screenWidth / 2, 20 + this.titleImages[6].getHeight() / 2, 3);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The title and the back button are drawn before clipRect narrows the clip to the text window,
     * so only the help picture is cut at the window edges. The picture hangs from its top center
     * (anchor 17) at y 55 - scrollOffset, and the scrollbar track runs from y 60 to 160. On a
     * 240-pixel-high screen, scrollBy() keeps scrollOffset within 0..100, so the thumb at
     * scrollOffset + 60 covers the whole track.
     */
    private void paintHelp(Graphics graphics) {
        this.paintBackground(graphics);
        this.paintTab(graphics);
        this.paintTitle(graphics);
        this.paintSoftKeys(graphics, -1, 0);
        graphics.clipRect(5, 45, this.screenWidth - 5, this.screenHeight - 110);
        graphics.drawImage(this.helpImage, this.screenWidth / 2 - 5, 55 - this.scrollOffset, 17);
        graphics.setColor(3212549);
        graphics.fillRect(this.screenWidth - 72, 60, 2, 100);
        graphics.setColor(0);
        graphics.fillRect(this.screenWidth - 72 - 5, this.scrollOffset + 60, 12, 5);
    }

    private void paintAbout(Graphics graphics) {
        this.paintBackground(graphics);
        this.paintTab(graphics);
        graphics.drawImage(this.aboutImage, this.screenWidth / 2, this.screenHeight / 2 - 10, 3);
    }

    /**
     * Uses the same layout as paintHelp(), but with a 75-pixel track starting at y 70. The thumb
     * moves at half speed: on a 240-pixel-high screen scrollOffset stays within 0..140 (380 -
     * 240), so scrollOffset / 2 + 70 runs from 70 to 140.
     */
    private void paintTarget(Graphics graphics) {
        this.paintBackground(graphics);
        this.paintTab(graphics);
        this.paintTitle(graphics);
        this.paintSoftKeys(graphics, -1, 0);
        graphics.clipRect(5, 40, this.screenWidth - 5, this.screenHeight - 110);
        graphics.drawImage(this.targetTextImage, this.screenWidth / 2 - 5, 50 - this.scrollOffset, 17);
        graphics.setColor(3212549);
        graphics.fillRect(this.screenWidth - 72, 70, 2, 75);
        graphics.setColor(0);
        graphics.fillRect(this.screenWidth - 72 - 5, this.scrollOffset / 2 + 70, 12, 5);
    }

    /**
     * Anchor 17 hangs the text from its top center at half the screen height.
     */
    private void paintLoading(Graphics graphics) {
        this.paintBackground(graphics);
        graphics.setColor(16777215);
        graphics.setFont(Fonts.largeMonoBold);
        graphics.drawString("Loading......", this.screenWidth / 2, this.screenHeight / 2, 17);
    }

    /**
     * Anchor 6 is VCENTER | LEFT, so the on or off picture starts 30 pixels right of center and is
     * vertically centered on y.
     */
    private void paintToggle(Graphics graphics, boolean on, int y) {
        if (on) {
            graphics.drawImage(this.onImage, this.screenWidth / 2 + 30, y, 6);
        } else {
            graphics.drawImage(this.offImage, this.screenWidth / 2 + 30, y, 6);
        }

    }

    private void paintOptions(Graphics graphics) {
        this.paintBackground(graphics);
        this.paintPauseTab(graphics);
        if (this.soundTitleImage != null) {
            // Anchor 10 is VCENTER | RIGHT, so each label ends 20 pixels right of center, 10
            // pixels before its toggle. The rows at y 80 and 120 match the touch bands in
            // pointerPressed().
            graphics.drawImage(this.soundTitleImage, this.screenWidth / 2 + 20, 80, 10);
        }

        this.paintToggle(graphics, SoundManager.getInstance().isEnabled(), 80);
        if (this.vibrationTitleImage != null) {
            graphics.drawImage(this.vibrationTitleImage, this.screenWidth / 2 + 20, 120, 10);
        }

        this.paintToggle(graphics, this.midlet.isVibrationEnabled(), 120);
        if (this.oviButton != null) {
            this.oviButton.paint(graphics);
        }

    }

    /**
     * Picks the exit question when the prompt came from the main menu, and the leave-game question
     * when it came from a game.
     */
    private void paintLeaveText(Graphics graphics) {
        this.paintBackground(graphics);
        this.paintTab(graphics);
        if (this.getNextState() == STATE_MENU) {
            if (this.promptImages != null && this.promptImages[2] != null) {
                graphics.drawImage(this.promptImages[2], this.screenWidth / 2, this.screenHeight / 2 - 40, 3);
            }
        } else if ((this.getNextState() == STATE_PAUSE || this.getNextState() == STATE_GAME) && this.promptImages != null && this.promptImages[1] != null) {
            graphics.drawImage(this.promptImages[1], this.screenWidth / 2, this.screenHeight / 2 - 40, 3);
        }

    }

    private void paintEmpty(Graphics graphics) {
    }

    private void paintStorePrompt(Graphics graphics) {
        this.paintBackground(graphics);
        this.paintTab(graphics);
        if (this.promptImages != null && this.promptImages[0] != null) {
            graphics.drawImage(this.promptImages[0], this.screenWidth / 2, this.screenHeight / 2 - 40, 3);
        }

    }

    /**
     * repaint() only queues a paint, which the event thread serves later through paint().
     */
    public void refresh() {
        this.repaint();
    }

    /**
     * Loops while running is true and does one state's work per pass. The logo pass sleeps for
     * GameConfig.timeLimit milliseconds before switching to the splash. The splash and character
     * selection passes sleep 10 ms, and the loading pass sleeps half a second.
     */
    public void run() {
        while(this.running) {
            switch(this.getState()) {
                case STATE_LOGO:
                    try {
                        System.out.println("123456");
                        Thread.sleep((long)GameConfig.timeLimit);
                        this.setState(STATE_SPLASH);
                    } catch (Exception e) {
                        this.logMessage("" + e);
                    }
                    break;
                case STATE_SPLASH:
                    // The splash lasts until timer reaches GameConfig.threshold, counted in 10 ms
                    // sleeps, and a key press jumps timer to GameConfig.timeLimit. The background
                    // music is stopped before it is started, so the menu music begins from a
                    // stopped player.
                    if (this.timer >= GameConfig.threshold) {
                        System.out.println("666");
                        SoundManager.getInstance().stopBackground();
                        SoundManager.getInstance().playBackground();
                        this.setState(STATE_MENU);
                        break;
                    }

                    ++this.timer;

                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        System.out.println("Exception : " + e);
                    }
                    break;
                case STATE_GAME:
                    // gameplay.update() advances the game one step, and the repaint follows.
                    if (this.gameplay != null) {
                        this.gameplay.update();
                        this.refresh();
                    }
                    break;
                case STATE_OPTIONS:
                    // a sound toggle is applied a few loop passes after the key press
                    if (this.soundTimer > 0) {
                        // soundTimer goes 1, 2, 3, 4, 5, 6 over the passes. At 6 the toggle is
                        // applied, record 1 of the SoundVibr store is set to match, the music
                        // starts or stops, and soundTimer is reset to 0 so that each press fires
                        // once.
                        if (this.soundTimer > 5) {
                            SoundManager.getInstance().toggleEnabled();
                            if (SoundManager.getInstance().isEnabled()) {
                                this.store.openStore(GameConfig.savePrefix + "SoundVibr");
                                this.store.updateRecord(1, "1");
                                this.store.closeStore();
                                SoundManager.getInstance().playBackground();
                            } else {
                                this.store.openStore(GameConfig.savePrefix + "SoundVibr");
                                this.store.updateRecord(1, "0");
                                this.store.closeStore();
                                SoundManager.getInstance().stopBackground();
                            }

                            this.soundTimer = 0;
                        } else {
                            ++this.soundTimer;
                        }
                    }

                    this.refresh();
                    break;
                case STATE_HIGH_SCORE:
                    textEntry.update();
                    this.refresh();
                    break;
                case STATE_PLAYERSELECTION:
                    // "Player Locked!" stays up for about 100 loop passes, about a second at 10 ms
                    // a pass, after a locked character is chosen. The timer counter is shared with
                    // the splash, and keyPressed() resets it to 0 each time.
                    if (this.playerLocked) {
                        if (this.timer > 100) {
                            this.playerLocked = false;
                        } else {
                            ++this.timer;
                        }
                    }

                    this.updateSlide();
                    this.refresh();

                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        System.out.println("Exception : " + e);
                    }
                    break;
                case STATE_LOADING:
                    // One GameplayScreen is created on the first load and reused after that.
                    // reset() and setUp() prepare it for the chosen character, and gameplay state
                    // 1 starts play.
                    if (this.gameplay == null) {
                        this.gameplay = new GameplayScreen(this);
                    }

                    this.gameplay.reset();
                    this.gameplay.setUp(this.characterIndex);
                    this.gameplay.setState((byte)1);

                    try {
                        // The half-second sleep keeps the loading text on screen before the game
                        // shows.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        System.out.println("Exception : " + e);
                    }

                    this.setState(STATE_GAME);
                    break;
                default:
                    break;
            }
        }
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int index) {
        this.cursor = index;
        this.refresh();
    }

    /**
     * UP and DOWN move the cursor with wrap-around over count items. Example with count 6:
     * 0 up gives 5, and 5 down gives 0. The unset cursor -1 goes to 0 on DOWN and to 5 on UP.
     */
    public void moveCursor(int gameAction, int count) {
        switch(gameAction) {
            case UP:
                --this.cursor;
                if (this.cursor < 0) {
                    this.cursor = count - 1;
                }
                break;
            case DOWN:
                ++this.cursor;
                if (this.cursor == count) {
                    this.cursor = 0;
                }
                break;
            default:
                break;
        }

        this.refresh();
    }

    /**
     * A held key acts like repeated presses, so the cursor and the character selection keep
     * moving.
     */
    public void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
        this.refresh();
    }

    /**
     * Handles keys for each state. The pointer handlers also call this method with KEY_NUM4,
     * KEY_NUM5, KEY_NUM6 and the soft key codes, so a change here changes touch input too. Every
     * path, including ignored keys, ends in a repaint.
     */
    public void keyPressed(int keyCode) {
        if (!this.ready) {
            return;
        }

        int gameAction = this.getGameAction(keyCode);
        // Label flow: break handled ends all handling, and break backKey skips the options
        // selection block but still runs the back check. A plain break from the switch runs the
        // options selection block and then the back check.
        handled: {
            backKey: {
                switch(this.state) {
                    case STATE_SPLASH:
                        // Cuts the splash wait short, and run() changes the state on its next
                        // pass.
                        this.timer = GameConfig.timeLimit;
                        break handled;
                    case STATE_MENU:
                        // FIRE or the 5 key selects. UP and DOWN move the cursor, and any other key
                        // is ignored.
                        if (gameAction != FIRE && keyCode != KEY_NUM5) {
                            if (gameAction == UP || gameAction == DOWN) {
                                this.moveCursor(gameAction, itemNames.length);
                            }
                            break handled;
                        }

                        // Cursor -1, meaning nothing is highlighted, changes no state but still
                        // sets nextState below.
                        switch(this.cursor) {
                            case 0:
                                this.playerLocked = false;
                                this.timer = 0;
                                this.setState(STATE_PLAYERSELECTION);
                                break;
                            case 1:
                                this.cursor = 0;
                                this.setState(STATE_OPTIONS);
                                break;
                            case 2:
                                this.scrollOffset = -1;
                                this.setState(STATE_HELP);
                                break;
                            case 3:
                                this.setState(STATE_SCORES);
                                break;
                            case 4:
                                this.setState(STATE_ABOUT);
                                break;
                            case 5:
                                this.cursor = 0;
                                this.setState(STATE_LEAVE);
                                break;
                            default:
                                break;
                        }

                        // Every menu choice sets nextState to the menu. Back from the opened
                        // screen therefore returns there, and the leave prompt knows it came from
                        // the main menu and quits.
                        this.setNextState(STATE_MENU);
                        break handled;
                    case STATE_GAME:
                        if (this.gameplay != null) {
                            this.gameplay.handleKey(keyCode);
                        }
                        break handled;
                    case 4:
                        if (keyCode == GameConfig.getLeftSoftKey() || gameAction != UP && gameAction != DOWN) {
                            break;
                        }
                        this.moveCursor(gameAction, this.menuLabels.length);
                        break;
                    // Leaves the switch, so the options selection block below runs, then the back
                    // check.
                    case STATE_OPTIONS:
                        break;
                    case STATE_HELP:
                    case STATE_ABOUT:
                    case STATE_SCORES:
                        break backKey;
                    case STATE_LEAVE:
                        // The left soft key, which the yes button sends, confirms. If
                        // the prompt was opened from a game (nextState is pause or game), the
                        // pending score is stored and the menu shown. If it was opened from the
                        // main menu, run() is stopped and the MIDlet quits.
                        if (keyCode == GameConfig.getLeftSoftKey()) {
                            if (this.getNextState() != STATE_PAUSE && this.getNextState() != STATE_GAME) {
                                this.running = false;
                                this.midlet.quit();
                            } else {
                                // Stores any pending score before returning to the menu, and then
                                // clears nextState.
                                this.applyPendingScores();
                                this.setState(STATE_MENU);
                                this.setNextState((byte)-1);
                            }
                        }

                        // The right soft key, which the no button sends, goes back to
                        // nextState. Background music is stopped when that state is the game, as
                        // on the loading and resume paths into STATE_GAME.
                        if (keyCode == GameConfig.getRightSoftKey()) {
                            if (this.getNextState() == STATE_GAME) {
                                SoundManager.getInstance().stopBackground();
                            }

                            this.setState(this.getNextState());
                            this.setNextState((byte)-1);
                        }
                        break handled;
                    case STATE_PAUSE:
                        if (gameAction != FIRE && keyCode != KEY_NUM5) {
                            if ((gameAction == UP || gameAction == DOWN) && this.gameLabels != null) {
                                this.moveCursor(gameAction, this.gameLabels.length);
                            }
                            break handled;
                        }

                        // Resume restarts the gameplay thread and stops the menu music. The other
                        // items open options, help or the leave prompt.
                        switch(this.cursor) {
                            case 0:
                                if (this.gameplay != null) {
                                    this.gameplay.startThread();
                                }

                                SoundManager.getInstance().stopBackground();
                                this.setState(STATE_GAME);
                                break;
                            case 1:
                                this.setState(STATE_OPTIONS);
                                break;
                            case 2:
                                this.scrollOffset = -1;
                                this.setState(STATE_HELP);
                                break;
                            case 3:
                                this.setState(STATE_LEAVE);
                                break;
                            default:
                                break;
                        }

                        // nextState becomes pause, so back from options or help returns to the
                        // pause menu, and the leave prompt asks about leaving the game.
                        this.setNextState(STATE_PAUSE);
                        break handled;
                    case STATE_HIGH_SCORE:
                        if (keyCode == GameConfig.getLeftSoftKey()) {
                            // On confirm, an empty name becomes "?????", and the state stays
                            // STATE_HIGH_SCORE.
                            if (TextEntry.name.equals("")) {
                                TextEntry.name = "?????";
                            }
                        } else if (keyCode == GameConfig.getRightSoftKey()) {
                            // Cancel clears the shared TextEntry name, buffer and length before
                            // going to the menu.
                            if (!TextEntry.name.equals("")) {
                                TextEntry.nameLength = 0;
                                TextEntry.nameBuffer.delete(0, TextEntry.nameBuffer.length());
                                TextEntry.name = "";
                            }

                            this.setState(STATE_MENU);
                        }
                        break handled;
                    case STATE_STORE:
                        if (keyCode == GameConfig.getLeftSoftKey()) {
                            try {
                                System.out.println("ovi store");
                                // platformRequest() asks the device to open the store page, and
                                // the app then quits. If that throws, the error is logged and the
                                // prompt stays.
                                this.midlet.platformRequest("http://store.ovi.com/publisher/SamplePublisher/");
                                this.midlet.quit();
                            } catch (Exception e) {
                                System.out.println("Exception : " + e.toString());
                                this.logMessage("" + e);
                            }
                        } else if (keyCode == GameConfig.getRightSoftKey()) {
                            this.setState(STATE_OPTIONS);
                        }
                        break handled;
                    case STATE_PLAYERSELECTION:
                        // RIGHT or the 6 key moves to the next character. LEFT or the 4 key moves
                        // to the previous one. The 5 key starts through STATE_LOADING, but only if
                        // the character is unlocked.
                        if (gameAction != RIGHT && keyCode != KEY_NUM6) {
                            if (gameAction == LEFT || keyCode == KEY_NUM4) {
                                this.moveCharacter(-1);
                            } else if (keyCode == KEY_NUM5) {
                                if (playerUnlocked[this.characterIndex]) {
                                    this.setState(STATE_LOADING);
                                    this.setNextState(STATE_GAME);
                                    SoundManager.getInstance().stopBackground();
                                } else {
                                    this.playerLocked = true;
                                    this.timer = 0;
                                }
                            } else if (keyCode == GameConfig.getLeftSoftKey()) {
                                // Opens the target text with its scroll reset. nextState is left
                                // unchanged, so back from character selection still reaches the
                                // menu.
                                this.scrollOffset = -1;
                                this.setState(STATE_TARGET);
                            } else if (keyCode == GameConfig.getRightSoftKey()) {
                                // Back returns to nextState, which the menu set to STATE_MENU.
                                this.setState(this.getNextState());
                                this.setNextState((byte)-1);
                            }
                        } else {
                            this.moveCharacter(1);
                        }
                        break handled;
                    case STATE_TARGET:
                        if (keyCode == GameConfig.getRightSoftKey()) {
                            // Returns straight to character selection without touching nextState.
                            this.setState(STATE_PLAYERSELECTION);
                        }
                        break handled;
                    default:
                        break handled;
                }

                // selection on the options screen
                if (gameAction == FIRE || keyCode == KEY_NUM5) {
                    switch(this.getCursor()) {
                        case 0:
                            this.soundTimer = 1;
                            break;
                        case 1:
                            this.midlet.toggleVibration();
                            if (this.midlet.isVibrationEnabled()) {
                                this.store.openStore(GameConfig.savePrefix + "SoundVibr");
                                this.store.updateRecord(2, "1");
                                this.store.closeStore();
                            } else {
                                this.store.openStore(GameConfig.savePrefix + "SoundVibr");
                                this.store.updateRecord(2, "0");
                                this.store.closeStore();
                            }

                            this.midlet.vibrate();
                            break;
                        case 4:
                            this.setState(STATE_STORE);
                            break;
                        default:
                            break;
                    }
                }
            }

            // This is the shared back handling for options, help, about and scores. The
            // right soft key returns to the state held in nextState and then clears it.
            // Every way into these screens must therefore set nextState first, as the menu and
            // pause selections do.
            if (keyCode == GameConfig.getRightSoftKey()) {
                this.setState(this.getNextState());
                this.setNextState((byte)-1);
            }
        }

        this.refresh();
    }

    /**
     * Puts GameplayScreen.score into record 6, which holds the lowest score after each sort, then
     * reloads, sorts and rewrites all the records. Example: with 6000, 5000, 4000, 3000, 2000,
     * 1000 and a score of 3500, record 6 becomes 3500 and the table becomes 6000, 5000, 4000,
     * 3500, 3000, 2000. It returns false and changes nothing when no score is pending.
     */
    public boolean applyPendingScores() {
        if (scoresPending) {
            this.store.openStore(GameConfig.savePrefix + "Score");
            this.store.updateRecord(6, GameplayScreen.score + "");
            this.recordValues = this.store.readAllRecords();
            scoreStrings = this.recordValues;

            int i;
            // The Score store must hold no more than six records, the size of scores.
            for(i = 0; i < this.recordValues.length; ++i) {
                scores[i] = Integer.parseInt(this.recordValues[i]);
            }

            this.store.closeStore();
            sortScores(0, scores.length - 1);
            this.store.openStore(GameConfig.savePrefix + "Score");
            this.recordValues = this.store.readAllRecords();

            for(i = 1; i <= 6; ++i) {
                this.store.updateRecord(i, "" + scores[i - 1]);
            }

            this.store.closeStore();
            // The cursor is reset so the menu starts at its first item.
            this.cursor = 0;
            scoresPending = false;
            topScore = scores[0];
            return true;
        } else {
            return false;
        }
    }

    /**
     * A press only marks a button, cursor or area, and most actions happen on release, where
     * softKeyIndex or the cursor must still match. The options toggles are the exception and act
     * on the press.
     */
    public void pointerPressed(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        switch(this.getState()) {
            case STATE_MENU:
                int i = 0;

                // The first button hit sets the cursor, which the release then checks.
                for(int count = this.menuButtons.length; i < count; ++i) {
                    if (this.menuButtons[i].press(this.touchX, this.touchY)) {
                        this.setCursor(i);
                        System.out.println("Pressed Index : " + this.getCursor());
                        break;
                    }
                }
                break;
            case STATE_GAME:
                // Taps reach the game only in the band 50 pixels clear of the top and bottom,
                // leaving the soft-button rows to the checks below. Gameplay state 1 offers the
                // pause button. State 5, which shows the game-over title, offers try again and
                // leave.
                if (this.touchY > 50 && this.touchY < this.screenHeight - 50) {
                    this.gameplay.onTap(x, y);
                }

                if (this.gameplay.getState() == 1) {
                    if (this.softButtons[5] != null && this.softButtons[5].press(this.touchX, this.touchY)) {
                        this.softKeyIndex = 5;
                    }
                } else if (this.gameplay.getState() == 5) {
                    if (this.softButtons[3] != null && this.softButtons[3].press(this.touchX, this.touchY)) {
                        this.softKeyIndex = 3;
                    } else if (this.softButtons[4] != null && this.softButtons[4].press(this.touchX, this.touchY)) {
                        this.softKeyIndex = 4;
                    }
                }
                break;
            case STATE_OPTIONS:
                // The bands match the toggles drawn at y 80 and 120, with 60..100 for sound and
                // 100..140 for vibration. They span x from 30 pixels right of center to 10 pixels
                // past two thirds of the width. A tap selects the row and sends KEY_NUM5 at once.
                if (this.touchX > this.screenWidth / 2 + 30 && this.touchX < this.screenWidth - this.screenWidth / 3 + 10) {
                    if (this.touchY > 60 && this.touchY < 100) {
                        this.setCursor(0);
                        this.keyPressed(KEY_NUM5);
                    } else if (this.touchY > 100 && this.touchY < 140) {
                        this.setCursor(1);
                        this.keyPressed(KEY_NUM5);
                    }
                }

                // oviButton marks cursor 4, and the release then opens the store prompt. No break
                // follows, so the back button check below also runs for options.
                if (this.touchX > this.screenWidth / 3 && this.touchX < this.screenWidth - this.screenWidth / 3 && this.oviButton.press(this.touchX, this.touchY)) {
                    this.setCursor(4);
                }
            case STATE_HELP:
            case STATE_ABOUT:
            case STATE_SCORES:
            case STATE_TARGET:
                if (this.softButtons[0] != null && this.softButtons[0].press(this.touchX, this.touchY)) {
                    this.softKeyIndex = 0;
                }
                break;
            case STATE_LEAVE:
            case STATE_STORE:
                if (this.softButtons[1] != null && this.softButtons[1].press(this.touchX, this.touchY)) {
                    this.softKeyIndex = 1;
                }

                if (this.softButtons[2] != null && this.softButtons[2].press(this.touchX, this.touchY)) {
                    this.softKeyIndex = 2;
                }
                break;
            case STATE_PAUSE:
                int index = 0;
                int count = this.pauseButtons.length;

                while(true) {
                    if (index >= count) {
                        break;
                    }

                    if (this.pauseButtons[index].press(this.touchX, this.touchY)) {
                        this.setCursor(index);
                        System.out.println("Pressed Index : " + this.getCursor());
                        break;
                    }

                    ++index;
                }
                break;
            case STATE_PLAYERSELECTION:
                if (this.softButtons[0] != null && this.softButtons[0].press(this.touchX, this.touchY)) {
                    this.softKeyIndex = 0;
                }

                if (this.softButtons[6] != null && this.softButtons[6].press(this.touchX, this.touchY)) {
                    this.softKeyIndex = 6;
                }

                // A press in the middle area marks the current character for the select highlight
                // until release.
                if (this.touchX > 90 && this.touchX < this.screenWidth - 90 && this.touchY > 80 && this.touchY < this.screenHeight - 80) {
                    this.targetIndex = this.characterIndex;
                }
                break;
            default:
                break;
        }

        // Saved for every state, so drags and swipes measure from this press.
        this.lastX = this.touchX;
        this.lastY = this.touchY;
        this.dragStartY = y;
        this.dragTicks = 0;
    }

    /**
     * Turns releases into key presses. Each state acts only when the release lands on what was
     * marked at press time. Afterwards every soft button gets the release, and the drag and
     * highlight are cleared.
     */
    protected void pointerReleased(int x, int y) {
        int releaseX = Math.abs(x);
        int releaseY = Math.abs(y);
        switch(this.getState()) {
            case STATE_MENU:
                int i = 0;

                for(int count = this.menuButtons.length; i < count; ++i) {
                    // Fires only if this same button set the cursor at press time.
                    if (this.menuButtons[i].release(releaseX, releaseY) && this.getCursor() == i) {
                        this.keyPressed(KEY_NUM5);
                        break;
                    }
                }
                break;
            case STATE_GAME:
                // The soft buttons become key codes that keyPressed() passes on to the gameplay
                // handler. Pause sends the left soft key, try again sends the right soft key,
                // and leave sends the left soft key.
                if (this.gameplay.getState() == 1) {
                    if (this.softKeyIndex == 5 && this.softButtons[5] != null && this.softButtons[5].release(releaseX, releaseY)) {
                        this.keyPressed(GameConfig.getLeftSoftKey());
                    }
                } else if (this.gameplay.getState() == 5) {
                    if (this.softKeyIndex == 3 && this.softButtons[3] != null && this.softButtons[3].release(releaseX, releaseY)) {
                        this.keyPressed(GameConfig.getRightSoftKey());
                    } else if (this.softKeyIndex == 4 && this.softButtons[4] != null && this.softButtons[4].release(releaseX, releaseY)) {
                        this.keyPressed(GameConfig.getLeftSoftKey());
                    }
                }
                break;
            case STATE_OPTIONS:
                // Only oviButton, pressed and released with cursor 4, sends KEY_NUM5. Otherwise
                // control falls through to the back button check.
                if (this.oviButton.release(releaseX, releaseY) && this.getCursor() == 4) {
                    this.setCursor(4);
                    this.keyPressed(KEY_NUM5);
                    break;
                }
            case STATE_HELP:
            case STATE_ABOUT:
            case STATE_SCORES:
            case STATE_TARGET:
                System.out.println("mSoftKeyIndex11 : " + this.softKeyIndex);
                if (this.softKeyIndex == 0 && this.softButtons[0] != null && this.softButtons[0].release(releaseX, releaseY)) {
                    this.keyPressed(GameConfig.getRightSoftKey());
                }
                break;
            case STATE_LEAVE:
            case STATE_STORE:
                if (this.softKeyIndex == 1 && this.softButtons[1] != null && this.softButtons[1].release(releaseX, releaseY)) {
                    this.keyPressed(GameConfig.getLeftSoftKey());
                }

                if (this.softKeyIndex == 2 && this.softButtons[2] != null && this.softButtons[2].release(releaseX, releaseY)) {
                    this.keyPressed(GameConfig.getRightSoftKey());
                }
                break;
            case STATE_PAUSE:
                int index = 0;

                for(int count = this.pauseButtons.length; index < count; ++index) {
                    if (this.pauseButtons[index].release(releaseX, releaseY) && this.getCursor() == index) {
                        this.keyPressed(KEY_NUM5);
                        break;
                    }
                }
                break;
            case STATE_PLAYERSELECTION:
                System.out.println("mSoftKeyIndex : " + this.softKeyIndex + " X : " + releaseX + " Y : " + releaseY);
                // a long enough horizontal swipe flips to the neighbouring character
                if (this.touchY < this.screenHeight - 50 && Math.sqrt((double)((this.touchX - releaseX) * (this.touchX - releaseX) + (this.touchY - releaseY) * (this.touchY - releaseY))) > 20.0) {
                    System.out.println("root : " + Math.sqrt((double)((this.touchX - releaseX) * (this.touchX - releaseX) + (this.touchY - releaseY) * (this.touchY - releaseY))));
                    // Moving the finger right shows the previous character (KEY_NUM4), and moving
                    // it left shows the next one (KEY_NUM6). Example: a press at x 100 and a
                    // release at x 160 on the same y give a distance of 60, which is more than 20,
                    // so KEY_NUM4 is sent. A press in the bottom 50 pixels, where the soft buttons
                    // sit, never counts as a swipe.
                    if (this.touchX < releaseX) {
                        this.keyPressed(KEY_NUM4);
                    } else if (this.touchX > releaseX) {
                        this.keyPressed(KEY_NUM6);
                    }
                } else if (releaseX > 60 && releaseX < 90 && releaseY > 65 && releaseY < 105) {
                    // The arrows are drawn at x 74 and screenWidth - 75 around y screenHeight / 2 -
                    // 30, and each hit box takes the 30 pixels around its arrow's x.
                    this.keyPressed(KEY_NUM4);
                } else if (releaseX > this.screenWidth - 90 && releaseX < this.screenWidth - 60 && releaseY > 65 && releaseY < 105) {
                    this.keyPressed(KEY_NUM6);
                } else if (releaseX > 90 && releaseX < this.screenWidth - 90 && releaseY > 80 && releaseY < this.screenHeight - 80) {
                    this.keyPressed(KEY_NUM5);
                } else if (this.softKeyIndex == 6 && this.softButtons[6] != null && this.softButtons[6].release(releaseX, releaseY)) {
                    this.keyPressed(GameConfig.getLeftSoftKey());
                } else if (this.softKeyIndex == 0 && this.softButtons[0] != null && this.softButtons[0].release(releaseX, releaseY)) {
                    this.keyPressed(GameConfig.getRightSoftKey());
                }
                break;
            default:
                break;
        }

        int buttonIndex = 0;

        // release() goes to every soft button on every release, whatever the state.
        for(int buttonCount = this.softButtons.length; buttonIndex < buttonCount; ++buttonIndex) {
            if (this.softButtons[buttonIndex] != null) {
                this.softButtons[buttonIndex].release(releaseX, releaseY);
            }
        }

        // Ends the drag and removes the select highlight.
        this.dragStartY = -1;
        this.targetIndex = -1;
    }

    /**
     * Starts a slide by step, 1 or -1, unless a slide is already running or the new index would
     * fall outside 0..5. fromIndex keeps the old character until updateSlide() finishes.
     */
    public void moveCharacter(int step) {
        if (!this.isSliding() && this.characterIndex + step >= 0 && this.characterIndex + step < 6) {
            this.fromIndex = this.characterIndex;
            this.characterIndex += step;
            this.slideStart = System.currentTimeMillis();
        }

    }

    public boolean isSliding() {
        return this.fromIndex != this.characterIndex;
    }

    /**
     * Recomputes both slide positions from the clock, so the slide takes slideDuration
     * milliseconds however often run() calls it.
     */
    public void updateSlide() {
        if (this.characterIndex != this.fromIndex) {
            this.slideElapsed = (int)(System.currentTimeMillis() - this.slideStart);
            if (this.slideElapsed > this.slideDuration) {
                this.slideElapsed = this.slideDuration;
            }

            this.slideDirection = this.characterIndex > this.fromIndex ? 1 : -1;
            // Multiplying before dividing stops the fraction from truncating to 0. Example with
            // width 320, moving right: elapsed 250 gives slideX = 160 - 250 * 320 / 500 = 0 and
            // slideTargetX = 320. At 500, slideX is -160 and the new character sits at the center,
            // 160.
            this.slideX = this.screenWidth / 2 - this.slideDirection * this.slideElapsed * this.screenWidth / this.slideDuration;
            this.slideTargetX = this.slideX + this.screenWidth * this.slideDirection;
            if (this.slideElapsed >= this.slideDuration) {
                // Reaching the full duration ends the slide, which isSliding() and
                // paintCharacterSelect() then see.
                this.fromIndex = this.characterIndex;
            }
        }

    }

    /**
     * Scrolls the help and target screens. The finger must be more than 10 pixels from the press
     * point and stay 20 pixels clear of the top and bottom edges. The delta is measured from the
     * previous step: dragging up from y 200 to 180 adds 20 to scrollOffset, which moves the
     * picture up and shows text further down.
     */
    protected void pointerDragged(int x, int y) {
        this.lastX = x;
        this.lastY = y;
        if (this.getState() == STATE_TARGET && y > 20 && y < this.screenHeight - 20 && Math.abs(this.touchY - y) > 10) {
            // 380 and 340 are the content heights passed to scrollBy() for the target and help
            // screens.
            this.scrollBy(this.dragStartY - y, 380);
            this.dragStartY = y;
        }

        if (this.getState() == STATE_HELP && y > 20 && y < this.screenHeight - 20 && Math.abs(this.touchY - y) > 10) {
            this.scrollBy(this.dragStartY - y, 340);
            this.dragStartY = y;
        }

    }

    /**
     * Adds delta and clamps the result to 0..contentHeight - getHeight(), and content no taller
     * than the screen never scrolls. Example with a 240-pixel-high screen and height 340: an
     * offset of 95 plus 20 gives 115, which is clamped to 100.
     */
    private void scrollBy(int delta, int contentHeight) {
        if (contentHeight > this.getHeight()) {
            this.scrollOffset += delta;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            } else if (this.scrollOffset + this.getHeight() > contentHeight) {
                this.scrollOffset = contentHeight - this.getHeight();
            }
        }

        this.refresh();
    }

    /**
     * Maps codes to buttons. On the left, 5 is yes, 3 is leave game and 7 is target. On the right,
     * 0 is back, 2 is pause, 6 is no and 4 is try again. -1 or any other code draws nothing on
     * that side.
     */
    public void paintSoftKeys(Graphics graphics, int leftKey, int rightKey) {
        if (leftKey == 5) {
            this.softButtons[1].paint(graphics);
        }

        if (leftKey == 3) {
            this.softButtons[4].paint(graphics);
        }

        if (rightKey == 2) {
            this.softButtons[5].paint(graphics);
        }

        if (rightKey == 0) {
            this.softButtons[0].paint(graphics);
        }

        if (rightKey == 6) {
            this.softButtons[2].paint(graphics);
        }

        if (rightKey == 4) {
            this.softButtons[3].paint(graphics);
        }

        if (leftKey == 7) {
            this.softButtons[6].paint(graphics);
        }

    }

    // quicksort of the score table in descending order
    public static void sortScores(int low, int high) {
        int left = low;
        int right = high;
        // The middle element is the pivot. low + (high - low) / 2 gives that index without summing
        // low and high.
        int pivot = scores[low + (high - low) / 2];

        // Partition: left stops at a value no larger than the pivot and right stops at one no
        // smaller, then the pair is swapped, so larger values gather on the left. Both scans stop
        // at the pivot value itself, which keeps them inside low..high.
        while(left <= right) {
            while(scores[left] > pivot) {
                ++left;
            }

            while(scores[right] < pivot) {
                --right;
            }

            if (right >= left) {
                int swap = scores[left];
                scores[left] = scores[right];
                scores[right] = swap;
                ++left;
                --right;
            }
        }

        // Recurses on each side that still holds two or more elements, and equal values may end up
        // on either side. The callers pass 0 and scores.length - 1 on the six-entry array.
        if (low < right) {
            sortScores(low, right);
        }

        if (left < high) {
            sortScores(left, high);
        }

    }

    public void showNotify() {
        if (this.hidden) {
            // Music restarts on return, except on the logo, the splash and the game-over screen
            // (gameplay state 5). Setting soundTimer to -1 drops any sound toggle still pending
            // from the options screen.
            if (this.getState() != STATE_LOGO && this.getState() != STATE_SPLASH && (this.getState() != STATE_GAME || this.gameplay.getState() != 5)) {
                SoundManager.getInstance().playBackground();
                this.resumeTicks = 0;
                this.soundTimer = -1;
            }

            this.hidden = false;
        }

    }

    public void hideNotify() {
        // The hidden flag makes repeated hide calls do nothing. A running game (gameplay state 1)
        // is paused as the pause button pauses it: its thread ends, saveScore() marks a table
        // score as pending and the pause menu shows, so run() stops calling gameplay.update()
        // while the screen is hidden. The music that the pause starts is stopped after it.
        if (!this.hidden) {
            this.hidden = true;
            if (this.getState() == STATE_GAME && this.gameplay.getState() == 1) {
                this.keyPressed(GameConfig.getLeftSoftKey());
            }
            SoundManager.getInstance().stopBackground();
        }

    }
}
