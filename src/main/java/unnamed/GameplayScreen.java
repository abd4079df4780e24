/*
 * Runs one round of a side-scrolling jump game on a MIDP canvas. The player rides a spinning
 * wheel, a tap launches them along a stepped parabola, and touching another platform lands them
 * there while the world scrolls left. setUp() loads images, fills a ring of four platform slots
 * and starts a thread whose run() turns the active wheel and repaints. update() advances, in
 * order, background scrolling, the timed bullet, flight, collisions, pickups, unlocks and a second
 * counter. Slots are reused in turn: activeIndex steps forward on each landing, and once the
 * landed platform has scrolled to a quarter of the screen width, the slot behind it is rebuilt
 * past the right edge. The thread and update() share fields such as activeIndex, playerHit and the
 * image references.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameplayScreen implements Runnable
{

    /**
     * Owner of this screen, used to repaint, change the screen state, draw soft keys and reach the
     * record store.
     */
    private GameScreen canvas;
    /**
     * Screen state read by paint(), handleKey() and update(): 1 is play and 5 is the end screen.
     * It stays -1 until setState() is first called.
     */
    private byte state = -1;
    /**
     * Four lower rock strips, and below them four upper ones. Each set is drawn twice, once per
     * scroll offset, so two copies can leapfrog across the screen.
     */
    private Image rockImages[];
    private Image rockUpImages[];
    /**
     * Five pillar images. When a pillar is picked with index 4 it gets no cap; any other index
     * adds a cap taken from the first four.
     */
    private Image pillarImages[];
    /**
     * Pillar and cap choices for each temple in the two temple rows, rerolled by recycleTiles()
     * each time the other row reaches the start.
     */
    private Image leftPillars[];
    private Image leftPillarCaps[];
    private Image wheelImages[];
    private Image cannonImages[];
    private Image rightPillars[];
    private Image rightPillarCaps[];
    /**
     * Pool of four temple images. leftTemples and rightTemples are two rows that take turns
     * scrolling across, drawn at templeScrollA and templeScrollB.
     */
    private Image templeImages[];
    private Image leftTemples[];
    private Image rightTemples[];
    /**
     * Five player images; updatePlayerImage() picks one by the active platform's pixel width.
     */
    private Image playerFrames[];
    private Image leftRockImage;
    private Image rightRockImage;
    private Image platformImage;
    private Image playerImage;
    /**
     * playerImage turned by playerAngle. It is rebuilt on every updateRotation() call and drawn
     * while the player sits on a wheel.
     */
    private Image rotatedPlayerImage;
    private Image gameOverImage;
    private Image slideImage;
    private Image jumpImage;
    private Image sliderImage;
    private Image tunnelImage;
    private Image explosionImage;
    private Image targetImage;
    private Image bulletImage;
    /**
     * Ring of four platform slots. Each slot has a sprite, a type, a base image, an angle and a
     * speed, all stored in arrays indexed by slot.
     */
    private Sprite platforms[];
    private Sprite jumpSprite;
    private Sprite bulletSprite;
    private Sprite explosionSprite;
    private Sprite targetSprite;
    /**
     * Collectible items for all platforms. It is null after reset() and until setUp() makes a new
     * Vector.
     */
    private Vector collectibles;
    private Random random;
    /**
     * Running x positions of the upper and lower rock strips, so strip i starts where strip i-1
     * ends.
     */
    private int rockUpOffsets[];
    private int rockOffsets[];
    /**
     * Current rotation of each wheel slot in degrees, and the degrees it turns per rotation call:
     * 3, 6, 9 or 12.
     */
    private int cannonAngles[];
    private int cannonSpeeds[];
    /**
     * Kind of each slot: -1 not yet spawned, 0 wheel, 1 slider, 2 tunnel.
     */
    private int platformTypes[];
    /**
     * Horizontal offsets of the two rock copies and the two temple rows. They fall by
     * rockScrollStep and templeScrollStep on every update.
     */
    private int rockScrollA;
    private int rockScrollB;
    private int templeScrollA;
    private int templeScrollB;
    private int rockScrollStep;
    private int templeScrollStep;
    /**
     * Slot the player stands on. It moves forward one slot at each landing, wrapping from 3 to 0.
     */
    private int activeIndex = -1;
    /**
     * Pixels that platforms, items, target and bullet move left per update while the world
     * scrolls.
     */
    private int worldSpeed = 0;
    /**
     * Player's position on the active wheel in degrees, 0 at the top and growing clockwise; the
     * launch point is read from it.
     */
    private int playerAngle = 0;
    /**
     * Current flight position. The pair -1, -1 marks a flight whose launch point has not yet been
     * worked out.
     */
    private int jumpX = 0;
    private int jumpY;
    /**
     * Slot the target was placed over; a bullet hit while the player still stands there ends the
     * round.
     */
    private int targetPlatform;
    /**
     * Height the target and bullet travel at, two thirds of the way down the screen.
     */
    private int groundY;
    private int jumpSpeed;
    private int trailSpeed;
    private int trailX;
    private int trailY;
    /**
     * Position and value of the last item picked up, shown as "+points" during a jump; -50, -50
     * keeps the text off screen.
     */
    private int bonusX;
    private int bonusY;
    private int bonusPoints;
    /**
     * Landings on tunnels, landings on sliders, and type 0 items collected in a row. All three
     * feed checkUnlocks().
     */
    private int cannonHits;
    private int sliderCount;
    private int slideX;
    private int slideY;
    private int slideStep;
    private int comboCount;
    /**
     * Player number shown in the unlock banner (or -1 for none), and the number of updates it has
     * been shown for.
     */
    private int unlockedPlayer;
    private int unlockTimer;
    /**
     * Round score, static so other screens can read it; reset() sets it to 0.
     */
    public static int score = 0;
    /**
     * Parabola inputs for item trails and for the player's flight: gravity, elapsed time and
     * launch angle, with the time added per step further down.
     */
    private double trailGravity;
    private double trailTime;
    private double jumpGravity;
    private double launchAngle;
    private double jumpTime;
    private boolean playerHit;
    private boolean playerGone;
    /**
     * True while the player is in flight or about to launch.
     */
    private boolean jumping;
    /**
     * While explosionActive is set the explosion animation runs; pendingGameOver ends the round
     * when that animation finishes.
     */
    private boolean explosionActive;
    private boolean pendingGameOver;
    /**
     * Set when a flight starts. The landing that follows moves activeIndex to the next slot and
     * clears it.
     */
    private boolean switchTarget;
    /**
     * Loop flag of the run() thread, volatile so a write from another thread ends the loop.
     */
    private volatile boolean running;
    /**
     * Set by a tap so further taps are ignored until scrollWorld() finishes moving the landed
     * platform.
     */
    private boolean fireLocked;
    /**
     * Set when a slide runs off its platform, so the next launch from the slider uses 300 degrees.
     */
    private boolean arcHigh;
    /**
     * True from the bullet's launch until the explosion ends; no new target appears while it is
     * set.
     */
    private boolean targetActive;
    private double trailTimeStep;
    private double jumpTimeStep;
	/**
	 * Set at a slider landing so the slide sound plays only once.
	 */
	boolean slidePlaying;
    /**
     * Wall-clock reading and second-of-period values used by updateTimer().
     */
    private long currentTime;
    private long millisInPeriod;
    private long lastSecond;
    private long seconds;
    /**
     * Whole seconds counted since the last landing or setUp(); the bullet fires when it reaches 5.
     */
    public static int timerTicks;
    /**
     * scoreChanged asks updateTimer() to restart the count; a cleared timerStarted makes it take
     * the current second as the new base.
     */
    public boolean scoreChanged;
    public boolean timerStarted;

    /**
     * Only sets defaults. setUp() overwrites most of them and builds the images, platforms and
     * Vector that play needs.
     */
    public GameplayScreen(GameScreen canvas)
    {
        activeIndex = -1;
        worldSpeed = 0;
        playerAngle = 0;
        jumpX = 0;
        jumpY = 0;
        targetPlatform = 0;
        groundY = 0;
        jumpSpeed = 10;
        trailSpeed = 10;
        trailX = 0;
        trailY = 0;
        bonusX = -50;
        bonusY = -50;
        bonusPoints = 0;
        cannonHits = 0;
        sliderCount = 0;
        slideX = 0;
        slideY = 0;
        slideStep = 2;
        comboCount = 0;
        unlockedPlayer = -1;
        unlockTimer = 0;
        trailGravity = 9.8D;
        trailTime = 0.1D;
        jumpGravity = 9.8D;
        launchAngle = 50D;
        jumpTime = 0.1D;
        playerHit = false;
        playerGone = false;
        jumping = false;
        explosionActive = false;
        pendingGameOver = false;
        switchTarget = false;
        running = false;
        fireLocked = false;
        arcHigh = false;
        targetActive = false;
        trailTimeStep = 0.1D;
        jumpTimeStep = 0.1D;
        scoreChanged = true;
        timerStarted = false;
        this.canvas = canvas;
    }

    /**
     * Prepares a round for player playerNum, counted from 0. Shared images load only while their
     * field is null, so a later setUp() reuses them, while player images, platform arrays and
     * sprites are rebuilt each time. It ends by starting the run() thread.
     */
    public void setUp(int playerNum)
    {
        random = new Random();
        if(leftRockImage == null)
            leftRockImage = ImageUtil.loadImage("gameplay/background/rock/left_Rock2");
        if(rightRockImage == null)
            rightRockImage = ImageUtil.loadImage("gameplay/background/rock/right_Rock2");
        if(platformImage == null)
            platformImage = ImageUtil.loadImage("gameplay/background/wall/platform");
        if(gameOverImage == null)
            gameOverImage = ImageUtil.loadImage("mainflow/game_over");
        if(sliderImage == null)
            sliderImage = ImageUtil.loadImage("gameplay/slider");
        if(tunnelImage == null)
            tunnelImage = ImageUtil.loadImage("gameplay/tunnel");
        if(explosionImage == null)
            explosionImage = ImageUtil.loadImage("gameplay/explosion");
        if(targetImage == null)
            targetImage = ImageUtil.loadImage("gameplay/target");
        if(bulletImage == null)
            bulletImage = ImageUtil.loadImage("gameplay/bullet");
		
		playerFrames = new Image[5];
		for(int i = 0, len = playerFrames.length; i < len; i++) {
			// Names are built by plain concatenation: playerNum 1 with frame index 2 gives
			// "gameplay/character/player23".
			playerFrames[i] = ImageUtil.loadImage("gameplay/character/player".concat(String.valueOf(playerNum+1)).concat(String.valueOf(i+1)));
        }
        playerImage = ImageUtil.loadImage("gameplay/character/player".concat(String.valueOf(playerNum + 1)));
        rotatedPlayerImage = Image.createImage(playerImage);
        slideImage = ImageUtil.loadImage("gameplay/character/playerslide".concat(String.valueOf(playerNum + 1)));
        jumpImage = ImageUtil.loadImage("gameplay/character/playerjump".concat(String.valueOf(playerNum + 1)));
        if(jumpImage != null)
        {
            // Each strip is cut into equal frames: four for the jump sprite and the bullet, six
            // for the explosion, one for the target. All stay hidden until play shows them.
            jumpSprite = new Sprite(jumpImage, jumpImage.getWidth() / 4, jumpImage.getHeight());
            jumpSprite.setVisible(false);
        }
        if(explosionImage != null)
        {
            explosionSprite = new Sprite(explosionImage, explosionImage.getWidth() / 6, explosionImage.getHeight());
            explosionSprite.setVisible(false);
        }
        if(bulletImage != null)
        {
            bulletSprite = new Sprite(bulletImage, bulletImage.getWidth() / 4, bulletImage.getHeight());
            bulletSprite.setVisible(false);
        }
        if(targetImage != null)
        {
            targetSprite = new Sprite(targetImage, targetImage.getWidth(), targetImage.getHeight());
            targetSprite.setVisible(false);
        }
        if(rockUpImages == null)
            rockUpImages = new Image[4];
        if(rockUpOffsets == null)
            rockUpOffsets = new int[4];
        int rockupImageOffset = 0;
        int ilen = rockUpImages.length;
        for(int i = 0; i < ilen; i++)
        {
            // Loaded in reverse order: slot 0 gets "rockup4" and slot 3 gets "rockup1".
            if(rockUpImages[i] == null)
                rockUpImages[i] = ImageUtil.loadImage("gameplay/background/rock/rockup".concat(String.valueOf(ilen - i)));
            // Offsets are running sums of widths: widths 100, 120 and 90 give offsets 0, 100 and
            // 220.
            rockUpOffsets[i] = rockupImageOffset;
            rockupImageOffset += rockUpImages[i].getWidth();
        }

        if(rockImages == null)
            rockImages = new Image[4];
        if(rockOffsets == null)
            rockOffsets = new int[4];
        int rockDownImageOffset = 0;
        int jlen = rockImages.length;
        for(int j = 0; j < jlen; j++)
        {
            if(rockImages[j] == null)
                rockImages[j] = ImageUtil.loadImage("gameplay/background/rock/rock".concat(String.valueOf(j + 1)));
            rockOffsets[j] = rockDownImageOffset;
            rockDownImageOffset += rockImages[j].getWidth();
        }

        if(pillarImages == null)
            pillarImages = new Image[5];
        int klen = pillarImages.length;
        for(int k = 0; k < klen; k++)
            if(pillarImages[k] == null)
                pillarImages[k] = ImageUtil.loadImage("gameplay/background/wall/pillar".concat(String.valueOf(k + 1)));

        if(templeImages == null)
            templeImages = new Image[4];
        if(leftTemples == null)
            leftTemples = new Image[4];
        if(rightTemples == null)
            rightTemples = new Image[4];
        if(leftPillars == null)
            leftPillars = new Image[4];
        if(leftPillarCaps == null)
            leftPillarCaps = new Image[4];
        if(rightPillars == null)
            rightPillars = new Image[4];
        if(rightPillarCaps == null)
            rightPillarCaps = new Image[4];
        int mlen = templeImages.length;
        for(int m = 0; m < mlen; m++)
        {
            if(templeImages[m] == null)
                templeImages[m] = ImageUtil.loadImage("gameplay/background/wall/temple".concat(String.valueOf(m + 1)));
            leftTemples[m] = templeImages[m];
            rightTemples[m] = templeImages[m];
            // Each temple gets one of five pillars; index 4 leaves the cap null, and any other
            // index adds a cap from the first four pillar images. Both rows start with the same
            // temples in the same order.
            int leftPillarIndex = random.nextInt(5);
            leftPillars[m] = pillarImages[leftPillarIndex];
            if(leftPillarIndex != 4)
            {
                int leftCapIndex = random.nextInt(4);
                leftPillarCaps[m] = pillarImages[leftCapIndex];
            } else
            {
                leftPillarCaps[m] = null;
            }
            int rightPillarIndex = random.nextInt(5);
            rightPillars[m] = pillarImages[rightPillarIndex];
            if(rightPillarIndex != 4)
            {
                int rightCapIndex = random.nextInt(4);
                rightPillarCaps[m] = pillarImages[rightCapIndex];
            } else
            {
                rightPillarCaps[m] = null;
            }
        }

        // Twenty-four wheel images; spawnPlatform() picks one for each wheel slot.
        if(wheelImages == null)
            wheelImages = new Image[24];
        int nlen = wheelImages.length;
        for(int n = 0; n < nlen; n++)
            if(wheelImages[n] == null)
                wheelImages[n] = ImageUtil.loadImage("gameplay/background/circle/wheel".concat(String.valueOf(n + 1)));

        // Recreated each round, so no angle, speed or type carries over from an earlier round.
        cannonAngles = new int[4];
        cannonSpeeds = new int[4];
        platformTypes = new int[4];
        platforms = new Sprite[4];
        cannonImages = new Image[4];
        int len1 = platforms.length;
        // Slot i goes in column i, with centre x = w/4 + i·w/2. On a 240-pixel-wide screen the
        // centres are 60, 180, 300 and 420, so only the first two start on screen.
        for(int ncount = 0; ncount < len1; ncount++)
        {
            platformTypes[ncount] = -1;
            spawnPlatform(ncount, ncount);
        }

        rockScrollA = 0;
        rockScrollB = 0;
        templeScrollA = 0;
        templeScrollB = 0;
        // Movement per update: rocks 4 pixels, temples 6, platforms 15.
        rockScrollStep = 4;
        templeScrollStep = 6;
        worldSpeed = 15;
        activeIndex = 0;
        playerHit = false;
        jumpX = -1;
        jumpY = -1;
        // This must come after the spawn loop and before placeAllCollectibles(). Items added
        // during the loop go to an earlier Vector, or to none at all, and are dropped here.
        // placeAllCollectibles() then builds the trails for slots 1 to 3.
        collectibles = new Vector();
        // Reads slot 0's width, so it relies on the spawn loop and on activeIndex being 0.
        updatePlayerImage();
        placeAllCollectibles();
        jumpX = -1;
        jumpY = -1;
        jumpGravity = 7D;
        launchAngle = 50D;
        jumpTime = 0.1D;
        jumpSpeed = 10;
        comboCount = 0;
        cannonHits = 0;
        sliderCount = 0;
        unlockedPlayer = -1;
        unlockTimer = 0;
        targetActive = false;
        scoreChanged = true;
        explosionActive = false;
        pendingGameOver = false;
        // -1 matches no slot until updateTimer() places a target.
        targetPlatform = -1;
        // For example, a 320-pixel-high screen gives 320 − 106 = 214.
        groundY = GameScreen.screenHeight - GameScreen.screenHeight / 3;
        startThread();
    }

    /**
     * Stops the round. Clearing running ends the run() loop, collectibles is dropped, and the
     * scroll steps and world speed go to 0. Loaded images are kept, so a later setUp() only
     * reloads the player images.
     */
    public void reset()
    {
        rockScrollA = 0;
        rockScrollB = 0;
        templeScrollA = 0;
        templeScrollB = 0;
        rockScrollStep = 0;
        templeScrollStep = 0;
        worldSpeed = 0;
        activeIndex = 0;
        playerHit = false;
        jumpX = -1;
        jumpY = -1;
        collectibles = null;
        jumpGravity = 0.0D;
        launchAngle = 0.0D;
        jumpTime = 0.0D;
        jumpSpeed = 0;
        score = 0;
        comboCount = 0;
        cannonHits = 0;
        sliderCount = 0;
        unlockedPlayer = -1;
        unlockTimer = 0;
        running = false;
        jumping = false;
        switchTarget = false;
        fireLocked = false;
        System.gc();
    }

    /**
     * Starts at slot 1; slot 0 is the player's starting wheel and gets no trail.
     */
    private void placeAllCollectibles()
    {
        int len = platforms.length;
        for(int i = 1; i < len; i++)
            placeCollectibles(i);

    }

    /**
     * Removes at most one item per call: the first whose x is below 0. Off-screen items therefore
     * leave over several updates. An uncollected type 0 item leaving resets the combo.
     */
    private void removeSpentCollectible()
    {
        int len = collectibles.size();
        int x;
        for(x = 0; x < len; x++)
        {
			if(collectibles != null && collectibles.elementAt(x) != null && ((Collectible)collectibles.elementAt(x)).getPosX() < 0) {
				if(((Collectible)collectibles.elementAt(x)).getType() == 0)
				{
					comboCount = 0;
				}
				// Breaking right after the removal keeps the loop from reading past the end of the
				// shortened Vector.
				collectibles.removeElementAt(x);
				break;
			}            
        }
    }

    /**
     * Lays one or two trails of items for slot index. It steps advanceTrail() from a point on a
     * circle around the platform and keeps every spacing-th point; the first kept point is type 1
     * and the rest are type 0.
     */
    private void placeCollectibles(int index)
    {
		// collectibles is null during setUp's first spawn loop and after reset(), so nothing is
		// placed until setUp creates the Vector.
		if(collectibles == null) {
			return;
		}
        // A non-tunnel platform that follows a tunnel gets no items of its own.
        if(platformTypes[previousIndex(index)] == 2  && platformTypes[index] != 2)
            return;
        // leftEdge holds the platform's centre x here; the circle's radius is half the width plus
        // 2.
        int leftEdge = platforms[index].getX() + platforms[index].getWidth() / 2;
        int topEdge = GameScreen.screenHeight - GameScreen.screenHeight / 3;
        int radius = platforms[index].getWidth() / 2 + 2;
        // Start at 340°: 90 − 340 = −250°, so cos ≈ −0.34 and sin ≈ 0.94. With radius 42 the first
        // point sits about 14 left of centre and 39 above topEdge. The trail then runs at 310°
        // with speed −10.
        int startAngle = 340;
        int endAngle = 310;
        // Thirty steps keeping every sixth point gives five items, at steps 0, 6, 12, 18 and 24.
        int loopLimit = 30;
        int spacing = 6;
        trailTime = 0.3D;
        trailGravity = 4D;
        trailSpeed = -10;
        trailTimeStep = 0.1D;
        // Tunnels get two trails: one through the tunnel at h/3 − 30, then one near the ground
        // starting from the tunnel's left x.
        if(platformTypes[index] == 2)
        {
            trailSpeed = 10;
            int baseTop = GameScreen.screenHeight / 3 - 30;
            endAngle = 340;
            trailTime = 0.3D;
            trailGravity = 0.8D;
            int tunnelAngle = 125;
            trailTimeStep = 0.0D;
            // 90 − 125 = −35°, a point on a circle around the tunnel.
            trailX = (int)((double)leftEdge + (double)radius * Math.cos(((90 - tunnelAngle) * Math.PI) / 180D));
            trailY = (int)((double)baseTop - (double)radius * Math.sin(((90 - tunnelAngle) * Math.PI) / 180D));
            // Ten steps keeping the even ones gives five items. Each step moves 9 right and 3
            // down, because the time step is 0 and the drop term stays at 0.036.
            for(int i = 0; i < 10; i++)
            {
                advanceTrail(endAngle);
                if(i % 2 == 0)
                {
                    if(i == 0)
                        collectibles.addElement(new Collectible(trailX, trailY, 1));
                    else
                        collectibles.addElement(new Collectible(trailX, trailY, 0));
                }
            }

            // The second trail takes 20 steps at 330° with speed −10 and keeps 5 items (steps 0,
            // 4, 8, 12, 16). Its first step moves 4 up and 8 left, since 5 − 0.27 ≈ 4.7 and
            // −10·0.87 ≈ −8.7.
            topEdge = GameScreen.screenHeight - GameScreen.screenHeight / 3 - 50;
            leftEdge = platforms[index].getX();
            endAngle = 330;
            startAngle = 340;
            loopLimit = 20;
            spacing = 4;
            trailTime = 0.3D;
            trailGravity = 6D;
            trailSpeed = -10;
            trailTimeStep = 0.1D;
        }
        trailX = (int)((double)leftEdge + (double)radius * Math.cos(((90 - startAngle) * Math.PI) / 180D));
        trailY = (int)((double)topEdge - (double)radius * Math.sin(((90 - startAngle) * Math.PI) / 180D));
        for(int j = 0; j < loopLimit; j++)
        {
            advanceTrail(endAngle);
            if(j % spacing == 0)
            {
                if(j == 0)
                    collectibles.addElement(new Collectible(trailX, trailY, 1));
                else
                    collectibles.addElement(new Collectible(trailX, trailY, 0));
            }
        }

    }

    /**
     * running is set before the thread starts so its loop condition holds. Clearing timerStarted
     * makes updateTimer() take the current second as its base again.
     */
    public void startThread()
    {
        running = true;
        timerStarted = false;
        (new Thread(this)).start();
    }

    private void advanceTrail(double angle)
    {// one step along a parabolic path
        // trailTime grows by trailTimeStep on each call, so the downward term 0.5·g·t² keeps
        // increasing. Example: speed −10 at 310° with g 4 and t 0.3 moves the trail point 7 up and 6
        // left.
        trailY -= (int)(trailSpeed * Math.sin((angle * Math.PI) / 180D) - 0.5D * trailGravity * trailTime * trailTime);
        // Both casts truncate toward zero, so any fraction of a pixel is lost on every step.
        trailX += (int)(trailSpeed * Math.cos((angle * Math.PI) / 180D));
        trailTime += trailTimeStep;
    }

    /**
     * Same step as advanceTrail(), applied to the flight fields. updateFlight() calls it once per
     * update, so the drop term grows with jumpTime unless jumpTimeStep is 0.
     */
    private void advanceJump(double angle)
    {
        jumpY -= (int)(jumpSpeed * Math.sin((angle * Math.PI) / 180D) - 0.5D * jumpGravity * jumpTime * jumpTime);
        jumpX += (int)(jumpSpeed * Math.cos((angle * Math.PI) / 180D));
        jumpTime += jumpTimeStep;
    }

    /**
     * Turns only wheels in the active and next slots. Each gets its base image rotated by its
     * angle, then the angle advances by its speed; because the wrap check comes after drawing, the
     * angles used run up to 360. The player image turns by the active slot's speed, so the player
     * keeps pace with the wheel beneath.
     */
    private void updateRotation()
    {
        int len = platforms.length;
        for(int i = 0; i < len; i++)
        {
            if(platformTypes[i] != 0 || i != activeIndex && i != nextPlayerIndex())
                continue;
            if(cannonImages[i] != null)
                platforms[i].setImage(ImageUtil.rotateImage(cannonImages[i], cannonAngles[i]), cannonImages[i].getWidth(), cannonImages[i].getHeight());
            if(cannonAngles[i] >= 360)
                cannonAngles[i] = 0;
            cannonAngles[i] += cannonSpeeds[i];
        }

        if(playerAngle >= 360)
            playerAngle = 0;
        if(playerImage != null)
            rotatedPlayerImage = ImageUtil.rotateImage(playerImage, playerAngle);
        playerAngle += cannonSpeeds[activeIndex];
    }

    /**
     * Next slot in the ring of four: 0→1→2→3→0.
     */
    private int nextPlayerIndex()
    {
        if(activeIndex < 3)
            return activeIndex + 1;
        else
            return 0;
    }

    /**
     * Slot before index in the ring; 0 wraps to 3.
     */
    private int previousIndex(int index)
    {
        if(index > 0)
            return index - 1;
        else
            return 3;
    }

    /**
     * Rebuilds slot index with a new sprite centred in the given column, at x = w/4 + column·w/2,
     * then lays its items. kind takes one of eight values: 3 makes a slider and 6 a tunnel, but
     * only when the slot before is a wheel and index is not 0. So a slider or tunnel never
     * directly follows another at spawn time, and slot 0 is always a wheel.
     */
    private void spawnPlatform(int index, int column)
    {// new platform: wheel, slider or tunnel
        int cannonImageIndex = random.nextInt(24);
        cannonAngles[index] = 0;
        // Speeds come out as 3, 6, 9 or 12 degrees per rotation call.
        cannonSpeeds[index] = (random.nextInt(4) + 1) * 3;
        cannonImages[index] = null;
        int kind = random.nextInt(8);
        if(kind == 3 && platformTypes[previousIndex(index)] == 0 && index != 0)
        {// slider
            cannonImages[index] = Image.createImage(sliderImage);
            platformTypes[index] = 1;
            platforms[index] = new Sprite(cannonImages[index]);
            // Sliders and wheels are centred 2h/3 down the screen and tunnels h/3 down. Column 3
            // puts the centre at 7w/4, past the right edge.
            platforms[index].setPosition((GameScreen.screenWidth / 4 + ((GameScreen.screenWidth / 4) * column * 2)) - platforms[index].getWidth() / 2, (GameScreen.screenHeight - GameScreen.screenHeight / 3) - platforms[index].getHeight() / 2);
        } else
        if(kind == 6 && platformTypes[previousIndex(index)] == 0 && index != 0)
        {// tunnel
            cannonImages[index] = Image.createImage(tunnelImage);
            platformTypes[index] = 2;
            platforms[index] = new Sprite(cannonImages[index]);
            platforms[index].setPosition((GameScreen.screenWidth / 4 + ((GameScreen.screenWidth / 4) * column * 2)) - platforms[index].getWidth() / 2, GameScreen.screenHeight / 3 - platforms[index].getHeight() / 2);
        } else
        {
            cannonImages[index] = Image.createImage(wheelImages[cannonImageIndex]);
            platformTypes[index] = 0;
            platforms[index] = new Sprite(cannonImages[index]);
            platforms[index].setPosition((GameScreen.screenWidth / 4 + ((GameScreen.screenWidth / 4) * column * 2)) - platforms[index].getWidth() / 2, (GameScreen.screenHeight - GameScreen.screenHeight / 3) - platforms[index].getHeight() / 2);
        }
        placeCollectibles(index);
    }

    /**
     * Matches the active platform's width to a player image: 80, 90, 106, 120 and 122 pick frames
     * 0 to 4, and any other width keeps the current image. It then rotates at once and shows the
     * player again after a landing has hidden them.
     */
    private void updatePlayerImage()
    {
        switch(platforms[activeIndex].getWidth())
        {
        case 80:
            playerImage = Image.createImage(playerFrames[0]);
            rotatedPlayerImage = Image.createImage(playerImage);
            break;

        case 90:
            playerImage = Image.createImage(playerFrames[1]);
            rotatedPlayerImage = Image.createImage(playerImage);
            break;

        case 106:
            playerImage = Image.createImage(playerFrames[2]);
            rotatedPlayerImage = Image.createImage(playerImage);
            break;

        case 120:
            playerImage = Image.createImage(playerFrames[3]);
            rotatedPlayerImage = Image.createImage(playerImage);
            break;

        case 122:
            playerImage = Image.createImage(playerFrames[4]);
            rotatedPlayerImage = Image.createImage(playerImage);
            break;
        }
        updateRotation();
        playerGone = false;
    }

    /**
     * Stores the new state and asks the canvas to repaint.
     */
    public void setState(byte state)
    {
        this.state = state;
        canvas.refresh();
    }

    /**
     * Draws according to state; other states draw nothing. Play draws back to front: background,
     * platforms and shots, items, player, then the HUD.
     */
    public void paint(Graphics g)
    {
        switch(getState())
        {
        case 1:
            drawBackground(g);
            drawPlatforms(g);
            drawCollectibles(g);
            drawPlayer(g);
            drawHud(g);
            canvas.paintSoftKeys(g, -1, 2);
            break;

        case 5:
            canvas.paintBackground(g);
            canvas.paintTab(g);
            if(gameOverImage != null)
                g.drawImage(gameOverImage, GameScreen.screenWidth / 2 + 10, GameScreen.screenHeight / 2 - 10, 10);
            g.setFont(Fonts.largeMonoBold);
            g.setColor(0xffffff);
            g.drawString("" + score, GameScreen.screenWidth - GameScreen.screenWidth / 3, GameScreen.screenHeight / 3, 17);
            g.drawString("" + GameScreen.topScore, GameScreen.screenWidth - GameScreen.screenWidth / 3, GameScreen.screenHeight / 2, 17);
            canvas.paintSoftKeys(g, 3, 4);
            break;
        }
    }

    /**
     * Anchor 20 is TOP|LEFT. The "+points" text shows only while jumping and sits where the last
     * item was picked up.
     */
    private void drawHud(Graphics g)
    {
        g.setFont(Fonts.smallMonoBold);
        g.setColor(0xffffff);
        if(jumping)
            g.drawString("+" + bonusPoints, bonusX, bonusY, 20);
        g.setFont(Fonts.mediumMonoBold);
        g.drawString("Canons : " + cannonHits, 20, 10, 20);
        g.drawString("Slider : " + sliderCount, GameScreen.screenWidth - 120, 10, 20);
        g.drawString("Combo : " + comboCount, 20, 30, 20);
        g.drawString("Score : " + score, GameScreen.screenWidth - 120, 30, 20);
        // The banner shows while unlockedPlayer is set, about 51 updates as counted by
        // updateBanner().
        if(unlockedPlayer != -1)
        {
            g.drawString("Congratulations! Target Acheived! ", GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - 30, 17);
            g.drawString("Unlocked Player " + unlockedPlayer, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - 10, 17);
        }
    }

    /**
     * Paints each non-null item in Vector order, and nothing when the Vector is null or empty.
     */
    private void drawCollectibles(Graphics g)
    {
        if(collectibles != null && !collectibles.isEmpty())
        {
            for(int i = 0; i < collectibles.size(); i++)
                if(collectibles.elementAt(i) != null)
                	((Collectible)collectibles.elementAt(i)).paint(g);

        }
    }

    /**
     * Draws one of three forms: the slide image at slideX, slideY on a slider; the rotated player
     * at the wheel's centre otherwise; or only the jump sprite while it is visible. Nothing is
     * drawn while playerGone is set, from a landing until updatePlayerImage() clears it.
     */
    private void drawPlayer(Graphics g)
    {
        if(activeIndex >= platforms.length || platforms[activeIndex] == null || playerGone)
            return;
        // Anchor 3 is HCENTER|VCENTER, so both images are centred on the given point.
        if(slideImage != null && platformTypes[activeIndex] == 1 && !jumpSprite.isVisible())
            g.drawImage(slideImage, slideX, slideY, 3);
        else
        if(rotatedPlayerImage != null && !jumpSprite.isVisible())
            g.drawImage(rotatedPlayerImage, platforms[activeIndex].getX() + platforms[activeIndex].getWidth() / 2, GameScreen.screenHeight - GameScreen.screenHeight / 3, 3);
        if(jumpSprite != null && jumpSprite.isVisible())
            jumpSprite.paint(g);
    }

    /**
     * Sprite.paint draws only visible sprites, so a hidden target, bullet or explosion leaves
     * nothing on screen.
     */
    private void drawPlatforms(Graphics g)
    {
        int len = platforms.length;
        for(int i = 0; i < len; i++)
            if(platforms[i] != null)
                platforms[i].paint(g);

        if(targetSprite != null)
            targetSprite.paint(g);
        if(bulletSprite != null)
            bulletSprite.paint(g);
        if(explosionSprite != null)
            explosionSprite.paint(g);
    }

    /**
     * Clears to black, then draws the scrolling rocks, the fixed side rocks and the temple rows
     * over them.
     */
    private void drawBackground(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, 3);
        g.fillRect(0, GameScreen.screenHeight - 3, GameScreen.screenWidth, 3);
        drawRocks(g);
        drawSideRocks(g);
        drawWalls(g);
    }

    /**
     * Draws the rock set twice, shifted by rockScrollA and by rockScrollB. Upper strips hang from
     * the top (anchor 20, TOP|LEFT) and lower strips stand on the bottom edge (anchor 36,
     * BOTTOM|LEFT).
     */
    private void drawRocks(Graphics g)
    {
        int len = rockUpImages.length;
        for(int i = 0; i < len; i++)
            if(rockUpImages[i] != null)
                g.drawImage(rockUpImages[i], rockUpOffsets[i] + rockScrollA, 0, 20);

        int rlen = rockImages.length;
        for(int i = 0; i < rlen; i++)
            if(rockImages[i] != null)
                g.drawImage(rockImages[i], rockOffsets[i] + rockScrollA, GameScreen.screenHeight, 36);

        len = rockUpImages.length;
        for(int i = 0; i < len; i++)
            if(rockUpImages[i] != null)
                g.drawImage(rockUpImages[i], rockUpOffsets[i] + rockScrollB, 0, 20);

        rlen = rockImages.length;
        for(int i = 0; i < rlen; i++)
            if(rockImages[i] != null)
                g.drawImage(rockImages[i], rockOffsets[i] + rockScrollB, GameScreen.screenHeight, 36);

    }

    /**
     * Lays out each row's temples from left to right, starting w/3 in and leaving a w/3 gap after
     * each. The other row, placed at the offset recycleTiles() computes, then starts right after
     * this row's last gap.
     */
    private void drawWalls(Graphics g)
    {
        int templeOffset = GameScreen.screenWidth / 3;
        int len = leftTemples.length;
        for(int i = 0; i < len; i++)
        {
            if(leftTemples[i] != null)
            {
                g.drawImage(leftTemples[i], templeOffset + templeScrollA, GameScreen.screenHeight, 36);
                // A capless pillar is centred on the temple (anchor 33, BOTTOM|HCENTER). A capped
                // pillar ends at the temple's left edge (anchor 40, BOTTOM|RIGHT), and its cap
                // starts at the temple's right edge.
                if(leftPillars[i] != null)
                    if(leftPillarCaps[i] == null)
                        g.drawImage(leftPillars[i], templeOffset + templeScrollA + leftTemples[i].getWidth() / 2, GameScreen.screenHeight, 33);
                    else
                        g.drawImage(leftPillars[i], templeOffset + templeScrollA, GameScreen.screenHeight, 40);
                if(leftPillarCaps[i] != null)
                    g.drawImage(leftPillarCaps[i], templeOffset + leftTemples[i].getWidth() + templeScrollA, GameScreen.screenHeight, 36);
                // The platform image is drawn twice at the temple's centre, once with its left
                // edge there and once with its right edge there, so the two copies meet in the
                // middle.
                if(platformImage != null)
                {
                    g.drawImage(platformImage, templeOffset + templeScrollA + leftTemples[i].getWidth() / 2, GameScreen.screenHeight, 36);
                    g.drawImage(platformImage, templeOffset + templeScrollA + leftTemples[i].getWidth() / 2, GameScreen.screenHeight, 40);
                }
                templeOffset += leftTemples[i].getWidth() + GameScreen.screenWidth / 3;
            }
        }

        int templeOffsetRight = GameScreen.screenWidth / 3;
        int rightLen = rightTemples.length;
        for(int ir = 0; ir < rightLen; ir++)
        {
            if(rightTemples[ir] != null)
            {
                g.drawImage(rightTemples[ir], templeOffsetRight + templeScrollB, GameScreen.screenHeight, 36);
                if(rightPillars[ir] != null)
                    if(rightPillarCaps[ir] == null)
                        g.drawImage(rightPillars[ir], templeOffsetRight + templeScrollB + rightTemples[ir].getWidth() / 2, GameScreen.screenHeight, 33);
                    else
                        g.drawImage(rightPillars[ir], templeOffsetRight + templeScrollB, GameScreen.screenHeight, 40);
                if(rightPillarCaps[ir] != null)
                    g.drawImage(rightPillarCaps[ir], templeOffsetRight + rightTemples[ir].getWidth() + templeScrollB, GameScreen.screenHeight, 36);
                if(platformImage != null)
                {
                    g.drawImage(platformImage, templeOffsetRight + templeScrollB + rightTemples[ir].getWidth() / 2, GameScreen.screenHeight, 36);
                    g.drawImage(platformImage, templeOffsetRight + templeScrollB + rightTemples[ir].getWidth() / 2, GameScreen.screenHeight, 40);
                }
                templeOffsetRight += rightTemples[ir].getWidth() + GameScreen.screenWidth / 3;
            }
        }

    }

    /**
     * Anchor 24 is TOP|RIGHT, so the right rock's right edge sits on the screen's right edge.
     */
    private void drawSideRocks(Graphics g)
    {
        if(leftRockImage != null)
            g.drawImage(leftRockImage, 0, 0, 20);
        if(rightRockImage != null)
            g.drawImage(rightRockImage, GameScreen.screenWidth, 0, 24);
    }

    public byte getState()
    {
        return state;
    }

    /**
     * In play, the left soft key stops the run() thread, saves the score, restarts the background
     * music and moves the canvas to state 9; any key also repaints. On the end screen, the left
     * soft key saves and goes to state 8 with 3 queued as the next state. The right soft key
     * saves, applies pending scores and goes to state 16.
     */
    public void handleKey(int keyCode)
    {
        switch(state)
        {
        case 1:
            if(keyCode == GameConfig.getLeftSoftKey())
            {
                running = false;
                saveScore();
                SoundManager.getInstance().stopBackground();
                SoundManager.getInstance().playBackground();
                canvas.setState((byte)9);
            }
            canvas.refresh();
            break;

        case 5:
            if(keyCode == GameConfig.getLeftSoftKey())
            {
                saveScore();
                SoundManager.getInstance().stopBackground();
                SoundManager.getInstance().playBackground();
                canvas.setNextState((byte)3);
                canvas.setState((byte)8);
            }
            if(keyCode == GameConfig.getRightSoftKey())
            {
                saveScore();
                canvas.applyPendingScores();
                canvas.setState((byte)16);
            }
            break;
        }
    }

    /**
     * A tap anywhere starts a launch in play, and fireLocked then ignores taps until scrollWorld()
     * finishes moving the landed platform. updateFlight() works out the launch point on the next
     * update.
     */
    public void onTap(int x, int y)
    {
        if(getState() == 1 && !fireLocked)
        {
            jumping = true;
            switchTarget = true;
            fireLocked = true;
            SoundManager.getInstance().stopBackground();
            SoundManager.getInstance().playSound(3);
        }
    }

    /**
     * One step of play, in an order that matters. Flight moves the jump sprite before
     * checkCollisions() tests it in the same update, and removeSpentCollectible() runs after
     * scrolling has moved items left. Nothing happens outside state 1.
     */
    public void update() {
        if(getState() == 1) {
			recycleTiles();
			scrollWorld();
			updateTarget();
			updateFlight();
			checkCollisions();
			removeSpentCollectible();
			checkUnlocks();
			updateBanner();
			updateTimer();
			
			try 
			{
				// Sleeps 5 ms and yields after each step, giving the run() thread a turn.
				java.lang.Thread.sleep(5);
				java.lang.Thread.yield();
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
        }
    }

    /**
     * Hides the unlock banner once unlockTimer passes 50: starting from 0, it counts up on 51
     * calls and is cleared on the 52nd.
     */
    private void updateBanner() {
        if(unlockedPlayer != -1)
        {
            if(unlockTimer > 50)
            {
                unlockedPlayer = -1;
                unlockTimer = 0;
            } else
            {
                unlockTimer++;
            }
        }
    }

    /**
     * Checks, in turn: the jump sprite leaving the screen, which ends the round; a landing on a
     * platform; picking up an item; and the slide along a slider. At most one landing and one
     * pickup are handled per update, since each loop breaks after its first hit.
     */
    private void checkCollisions() {// collision detection
        // The bounds allow 20 pixels past the left edge but none past the top. topScore is raised
        // before the end screen shows.
        if(jumpSprite != null && jumpSprite.isVisible() && (jumpSprite.getX() > GameScreen.screenWidth || jumpSprite.getY() > GameScreen.screenHeight || jumpSprite.getX() < -20 || jumpSprite.getY() < 0)) {
			updateHighScore();
			setState((byte)5);
			return;
        }
        if(jumpSprite != null && jumpSprite.isVisible()) {
			int len = platforms.length;
			for(int i = 0; i < len; i++) {
				// The active slot is skipped, so the sprite never lands back on the platform it
				// left; collidesWith(..., true) compares opaque pixels.
				if(i == activeIndex || !jumpSprite.collidesWith(platforms[i], true))
					continue;
				jumpSprite.setVisible(false);
				jumpX = -1;
				jumpY = -1;
				bonusX = -50;
				bonusY = -50;
				jumping = false;
				playerHit = true;
				// Converts the contact point to the wheel-angle scale that updateFlight() uses: 0
				// at the top, growing clockwise. The result of MathUtil.atan2 is treated as
				// radians. A sprite straight above the centre gives 90°, so playerAngle becomes 0;
				// a sprite straight to the left gives 180°, so playerAngle becomes −90.
				playerAngle = 90 - (int)Math.toDegrees(MathUtil.atan2(platforms[i].getY() + platforms[i].getHeight() / 2 - (jumpSprite.getY() + jumpSprite.getHeight() / 2), (jumpSprite.getX() + jumpSprite.getWidth() / 2) - (platforms[i].getX() + platforms[i].getWidth() / 2)));
				playerGone = true;
				// Each landing adds 20 points.
				score = score + 20;
				if(switchTarget)
				{
					// One write, so the rotation thread never reads the index past the last slot.
					activeIndex = nextPlayerIndex();
					updatePlayerImage();
					switchTarget = false;
				}
				if(platformTypes[activeIndex] == 1)
				{
					// The slide starts at the sprite's centre x, one platform height above the
					// slider's top edge.
					slideX = jumpSprite.getX() + jumpSprite.getWidth() / 2;
					slidePlaying = true;
					slideY = platforms[activeIndex].getY() - platforms[activeIndex].getHeight();
					sliderCount++;
				} else
				if(platformTypes[activeIndex] == 2)
				{
					// On a tunnel the jump sprite stays visible just left of the tunnel's top-left
					// corner. scrollWorld() carries it along, and updateFlight() then relaunches
					// it from the tunnel's right side.
					jumpSprite.setPosition(platforms[activeIndex].getX() - jumpSprite.getWidth(), platforms[activeIndex].getY());
					jumpSprite.setVisible(true);
					cannonHits++;
				}
				SoundManager.getInstance().stopBackground();
				SoundManager.getInstance().playSound(4);
				// Restarts the second counter, so the bullet comes five seconds after this
				// landing.
				scoreChanged = true;
				break;
			}
        }
        if(jumpSprite != null && jumpSprite.isVisible()) {
			// Only the first item touched is taken each update; its points go to score, and a type
			// 0 item extends the combo.
			int size = collectibles.size();
			for(int j = 0; j < size; j++) {
				if(collectibles == null || collectibles.elementAt(j) == null || !jumpSprite.collidesWith(((Collectible)collectibles.elementAt(j)).getSprite(), true))
					continue;
				bonusX = ((Collectible)collectibles.elementAt(j)).getPosX();
				bonusY = ((Collectible)collectibles.elementAt(j)).getPosY();
				bonusPoints = ((Collectible)collectibles.elementAt(j)).getPoints();
				score += bonusPoints;
				if(((Collectible)collectibles.elementAt(j)).getType() == 0)
					comboCount++;
				collectibles.removeElementAt(j);
				break;
			}
        }
        // Sliding starts only once scrollWorld() has cleared playerHit. The sound plays once per
        // slider landing. After that, slideX moves slideStep pixels per update while the slide
        // image still overlaps the slider, and a launch starts as soon as it no longer does.
        if(!jumping && !playerHit && platformTypes[activeIndex] == 1) {
			if(slidePlaying) {
				SoundManager.getInstance().stopBackground();
				SoundManager.getInstance().playSound(1);
				slidePlaying = false;
			}
			if(platforms[activeIndex] == null || !platforms[activeIndex].collidesWith(slideImage, slideX, slideY, true)) {
				jumpX = -1;
				jumpY = -1;
				arcHigh = true;
				jumping = true;
				switchTarget = true;
				fireLocked = true;
			} else {
				slideX += slideStep;
			}
        }
    }

    /**
     * Moves the player in flight by one advanceJump() step. On the first update of a flight,
     * marked by jumpX and jumpY both being -1, it chooses the start point, angle, speed and
     * gravity from the active slot's type.
     */
    private void updateFlight() {
        if(jumping) {
			if(jumpX == -1 && jumpY == -1) {
				int centerX = platforms[activeIndex].getX() + platforms[activeIndex].getWidth() / 2;
				int groundLevel = GameScreen.screenHeight - GameScreen.screenHeight / 3;
				int cannonRadius = platforms[activeIndex].getWidth() / 2;
				// The start is the wheel rim at playerAngle. With playerAngle 0, cos 90° = 0 and
				// sin 90° = 1, so the start is directly above the centre, one radius up.
				jumpX = (int)((double)centerX + (double)cannonRadius * Math.cos(((90 - playerAngle) * Math.PI) / 180D));
				jumpY = (int)((double)groundLevel - (double)cannonRadius * Math.sin(((90 - playerAngle) * Math.PI) / 180D));
				if(jumpSprite != null && platformTypes[activeIndex] != 2) {
					jumpSprite.setVisible(true);
					jumpSprite.setPosition(jumpX - jumpSprite.getWidth() / 2, jumpY - jumpSprite.getHeight() / 2);
				}
				jumpGravity = 7D;
				launchAngle = 50D;
				jumpTime = 0.1D;
				// From the right half, or near the top, the player leaves at 50° with speed 10.
				// The first step moves 6 right and 7 up, and the rise shrinks as 3.5·t² grows,
				// passing 7.66 near t = 1.5. From elsewhere, 300° with speed −10 makes the first
				// step 5 left and 8 up.
				if(jumpX > platforms[activeIndex].getX() + platforms[activeIndex].getWidth() / 2 || jumpY < platforms[activeIndex].getY() + 10) {
					launchAngle = 50D;
					jumpSpeed = 10;
				} else {
					launchAngle = 300D;
					jumpSpeed = -10;
				}
				jumpTimeStep = 0.1D;
				// From a slider the flight starts at the slide point with speed 10. After the
				// slide ran off the end (arcHigh), 300° makes the first step 5 right and 8 down;
				// after a tap it is 50°.
				if(platformTypes[activeIndex] == 1) {
					jumpX = slideX;
					jumpY = slideY;
					jumpSpeed = 10;
					if(arcHigh) {
						launchAngle = 300D;
						arcHigh = false;
					} else {
						launchAngle = 50D;
					}
				} else
				if(platformTypes[activeIndex] == 2) {
					SoundManager.getInstance().stopBackground();
					SoundManager.getInstance().playSound(2);
					jumpSprite.setPosition(platforms[activeIndex].getX() + platforms[activeIndex].getWidth(), platforms[activeIndex].getY() + 20);
					jumpX = platforms[activeIndex].getX() + platforms[activeIndex].getWidth();
					jumpY = platforms[activeIndex].getY();
					jumpSpeed = 10;
					// With jumpTimeStep 0 the drop term stays fixed, so the tunnel exit is a
					// straight line. Each step adds 9 to x and 3 to y, since cos 340° ≈ 0.94 and
					// 10·sin 340° − 0.04 ≈ −3.46.
					launchAngle = 340D;
					jumpTime = 0.3D;
					jumpGravity = 0.9D;
					jumpTimeStep = 0.0D;
				}
			}
			advanceJump(launchAngle);
			if(jumpSprite != null) {
				// On the straight tunnel path the sprite's top edge follows jumpY. On curved jumps
				// the sprite is centred on it.
				if(jumpTimeStep == 0.0D)
					jumpSprite.setPosition(jumpX - jumpSprite.getWidth() / 2, jumpY);
				else
					jumpSprite.setPosition(jumpX - jumpSprite.getWidth() / 2, jumpY - jumpSprite.getHeight() / 2);
				// Moves the jump sprite to its next animation frame on every update of the flight.
				jumpSprite.nextFrame();
			}
        }
    }

    /**
     * Plays the explosion to its end and moves the bullet. The explosion starts at frame
     * activeIndex and ends when nextFrame() wraps to frame 0, so from frame 2 it lasts four
     * updates. The bullet moves left by worldSpeed every update; the target and explosion move
     * only while the world scrolls.
     */
    private void updateTarget() {// plays explosion 
        if(explosionActive) {
			explosionSprite.nextFrame();
			if(explosionSprite.getFrame() == 0) {
				explosionActive = false;
				targetActive = false;
				explosionSprite.setVisible(false);
				if(pendingGameOver) {
					targetPlatform = -1;
					setState((byte)5);
				}
			}
        }
        if(targetActive && targetSprite != null && explosionSprite != null && bulletSprite != null) {
			bulletSprite.move(-worldSpeed, 0);
			bulletSprite.nextFrame();
			if(playerHit) {
				targetSprite.move(-worldSpeed, 0);
				if(explosionActive)
					explosionSprite.move(-worldSpeed, 0);
			}
			if(bulletSprite.collidesWith(targetSprite, true)) {// bullet reached the target
				System.out.println("Collide!");
				bulletSprite.setVisible(false);
				explosionSprite.setPosition(targetSprite.getX() + targetSprite.getWidth() / 2 - explosionSprite.getWidth() / 2, targetSprite.getY() + targetSprite.getHeight() / 2 - explosionSprite.getHeight() / 2);
				explosionActive = true;
				explosionSprite.setVisible(true);
				targetSprite.setVisible(false);
				explosionSprite.setFrame(activeIndex);// set the explosion
				SoundManager.getInstance().stopBackground();
				SoundManager.getInstance().playSound(5);// play explosion sound
				// The round ends only if the bullet hits while the player stands on the slot the
				// target was placed over, neither in flight nor during a landing scroll. The end
				// screen waits until the explosion finishes.
				if(!playerHit && !jumpSprite.isVisible() && targetPlatform == activeIndex)
					pendingGameOver = true;
			}
        }
    }

    /**
     * Runs only after a landing. While the landed platform's centre is right of w/4, platforms,
     * items and any slide or tunnel rider move left by worldSpeed. Once it reaches w/4, the slot
     * behind it is rebuilt in column 3 and taps are allowed again. On a 240-pixel-wide screen, a
     * platform landed at 180 stops at 60 after eight updates, and the rebuilt slot appears at 420.
     */
    public void scrollWorld() {
        if(!playerHit)
            return;
        if(platforms[activeIndex].getX() + platforms[activeIndex].getWidth() / 2 > GameScreen.screenWidth / 4) {
			int len = platforms.length;
			for(int i = 0; i < len; i++)
				platforms[i].move(-worldSpeed, 0);

			if(collectibles != null) {
				int slen = collectibles.size();
				for(int j = 0; j < slen; j++)
					if(collectibles.elementAt(j) != null)
						((Collectible)collectibles.elementAt(j)).shiftX(-worldSpeed);

			}
			if(platformTypes[activeIndex] == 1)
				slideX -= worldSpeed;
			if(platformTypes[activeIndex] == 2)
				jumpSprite.move(-worldSpeed, 0);
        } else {
			if(activeIndex > 0)
				spawnPlatform(activeIndex - 1, 3);
			else
				spawnPlatform(platforms.length - 1, 3);
			playerHit = false;
			fireLocked = false;
			// A tunnel gives no choice: the launch starts at once, as if tapped.
			if(platformTypes[activeIndex] == 2) {
				jumping = true;
				switchTarget = true;
				fireLocked = true;
			}
        }
    }

    /**
     * Keeps the two rock copies and the two temple rows leapfrogging. When one rock copy's offset
     * enters [0, step), the other jumps to the screen width, and both then move left by the step.
     * With step 4 on a 240-pixel-wide screen, the copy set to 240 reaches 0 after 60 updates and
     * then sends the other back to 240.
     */
    public void recycleTiles() {// temple, rocks...
        if(rockScrollA >= 0 && rockScrollA < rockScrollStep)
            rockScrollB = GameScreen.screenWidth;
        if(rockScrollB >= 0 && rockScrollB < rockScrollStep)
            rockScrollA = GameScreen.screenWidth;
        rockScrollA -= rockScrollStep;
        rockScrollB -= rockScrollStep;
        if(templeScrollA >= 0 && templeScrollA < templeScrollStep)
        {
            // offset becomes the full span of the left row, each temple's width plus a w/3 gap,
            // and the rerolled right row is placed there. The widths come from the left row's
            // temples.
            int offset = 0;
            int len = leftTemples.length;
            for(int i = 0; i < len; i++)
            {
                if(leftTemples[i] == null)
                    continue;
                offset += leftTemples[i].getWidth() + GameScreen.screenWidth / 3;
                rightTemples[i] = templeImages[random.nextInt(4)];
                int pillarIndex = random.nextInt(5);
                rightPillars[i] = pillarImages[pillarIndex];
                if(pillarIndex != 4)
                {
                    int capIndex = random.nextInt(4);
                    rightPillarCaps[i] = pillarImages[capIndex];
                } else
                {
                    rightPillarCaps[i] = null;
                }
            }

            templeScrollB = offset;
        }
        if(templeScrollB >= 0 && templeScrollB < templeScrollStep)
        {
            int offset = 0;
            int len = rightTemples.length;
            for(int i = 0; i < len; i++)
            {
                if(rightTemples[i] == null)
                    continue;
                offset += rightTemples[i].getWidth() + GameScreen.screenWidth / 3;
                leftTemples[i] = templeImages[random.nextInt(4)];
                int pillarIndex = random.nextInt(5);
                leftPillars[i] = pillarImages[pillarIndex];
                if(pillarIndex != 4)
                {
                    int capIndex = random.nextInt(4);
                    leftPillarCaps[i] = pillarImages[capIndex];
                } else
                {
                    leftPillarCaps[i] = null;
                }
            }

            templeScrollA = offset;
        }
        templeScrollA -= templeScrollStep;
        templeScrollB -= templeScrollStep;
    }

    /**
     * Thread body. In play, it turns the active wheel and the player while no landing scroll is
     * running and the player is on a wheel, then repaints and sleeps 5 ms. It ends when running is
     * cleared.
     */
    public void run() {
        while(running) {
			if(getState() == 1) {
				if(!playerHit && platformTypes[activeIndex] == 0)
					updateRotation();
				canvas.refresh();
				try {
					java.lang.Thread.sleep(5);
					java.lang.Thread.yield();
				} 
				catch (InterruptedException e) {
				}
			}
        }
    }

    /**
     * Counts whole wall-clock seconds into timerTicks; seconds is the second within a 100-second
     * period, 0 to 99. A tick needs seconds to equal lastSecond + 1, and once the count passes 100
     * every call ticks. At second 0 the base resets, so the step from 99 to 0 adds no tick.
     */
    public void updateTimer() {
        currentTime = System.currentTimeMillis();
        // For example, a reading ending in 34567 ms gives second 34.
        millisInPeriod = currentTime % 100000L;
        seconds = millisInPeriod / 1000L;
        // Every landing and every setUp() set scoreChanged, which restarts the tick count.
        // startThread() clears timerStarted, so after a resume the count goes on from this second.
        if(scoreChanged) {
			scoreChanged = false;
			lastSecond = seconds;
			timerTicks = 0;
        }
        if(seconds == 0L || !timerStarted) {
			lastSecond = seconds;
			timerStarted = true;
        }
        if(seconds == lastSecond + 1L || timerTicks > 100) {// every second timerTicks plus 1
			lastSecond = seconds;
			timerTicks++;
			// At the fifth tick with no target out, the target is set over the active platform at
			// groundY. The bullet starts at the right edge on the same line and moves left in
			// updateTarget().
			if(!targetActive && timerTicks == 5) {
				targetPlatform = activeIndex;
				if(targetSprite != null) {
					targetSprite.setPosition(platforms[activeIndex].getX() + platforms[activeIndex].getWidth() / 2 - targetSprite.getWidth() / 2, groundY - targetSprite.getHeight() / 2);
					targetSprite.setVisible(true);
				}
				targetActive = true;
				bulletSprite.setVisible(true);
				bulletSprite.setPosition(GameScreen.screenWidth, groundY - bulletSprite.getHeight() / 2);
			}
        }
        System.out.println("currentTime = " + currentTime + " Timer : " + timerTicks);
    }

    /**
     * Reads the saved scores and compares score with the first five in record order. At the first
     * one it beats, it marks scores pending, raises topScore if needed, and stops. Nothing is
     * written here, and a store with no records leaves everything unchanged.
     */
    public void saveScore()
    {
        int topScores[] = new int[5];
        if(canvas != null && canvas.store != null)
        {
            canvas.store.openStore(GameConfig.savePrefix + "Score");
            String values[] = canvas.store.readAllRecords();
            if(values.length > 0)
            {
                for(int i = 0; i < 5; i++)
                {
                    topScores[i] = Integer.parseInt(values[i]);
                    if(score > topScores[i])
                    {
                        GameScreen.scoresPending = true;
                        if(score > GameScreen.topScore)
                            GameScreen.topScore = score;
                        break;
                    }
                }

            }
            canvas.store.closeStore();
        }
    }

    /**
     * Raises topScore only when this round beats it.
     */
    private void updateHighScore()
    {
        if(GameScreen.topScore < score)
            GameScreen.topScore = score;
    }

    /**
     * Unlocks players 2 to 5 by score and combo (3000/15, 6000/20, 9000/30, 12000/40), and player
     * 6 by 20 slider and 20 tunnel landings, each only once. An unlock writes "1" to the record
     * numbered after the player, sets GameScreen.playerUnlocked at one less, and starts the
     * banner. The four combo unlocks reset comboCount, so at most one of them happens per call.
     */
    private void checkUnlocks()
    {
        if(!GameScreen.playerUnlocked[1] && score >= 3000 && comboCount >= 15)
        {
            canvas.store.openStore(GameConfig.savePrefix + "Players");
            canvas.store.updateRecord(2, "1");
            canvas.store.closeStore();
            GameScreen.playerUnlocked[1] = true;
            comboCount = 0;
            unlockedPlayer = 2;
        }
        if(!GameScreen.playerUnlocked[2] && score >= 6000 && comboCount >= 20)
        {
            canvas.store.openStore(GameConfig.savePrefix + "Players");
            canvas.store.updateRecord(3, "1");
            canvas.store.closeStore();
            GameScreen.playerUnlocked[2] = true;
            comboCount = 0;
            unlockedPlayer = 3;
        }
        if(!GameScreen.playerUnlocked[3] && score >= 9000 && comboCount >= 30)
        {
            canvas.store.openStore(GameConfig.savePrefix + "Players");
            canvas.store.updateRecord(4, "1");
            canvas.store.closeStore();
            GameScreen.playerUnlocked[3] = true;
            comboCount = 0;
            unlockedPlayer = 4;
        }
        if(!GameScreen.playerUnlocked[4] && score >= 12000 && comboCount >= 40)
        {
            canvas.store.openStore(GameConfig.savePrefix + "Players");
            canvas.store.updateRecord(5, "1");
            canvas.store.closeStore();
            GameScreen.playerUnlocked[4] = true;
            comboCount = 0;
            unlockedPlayer = 5;
        }
        if(!GameScreen.playerUnlocked[5] && sliderCount >= 20 && cannonHits >= 20)
        {
            canvas.store.openStore(GameConfig.savePrefix + "Players");
            canvas.store.updateRecord(6, "1");
            canvas.store.closeStore();
            GameScreen.playerUnlocked[5] = true;
            unlockedPlayer = 6;
        }
    }
}
