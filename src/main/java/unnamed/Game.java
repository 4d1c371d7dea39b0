/*
 * Runs one level of a side-scrolling platformer as a GenericState. A level string is parsed into a
 * grid of 5×5 tile chunks plus lists of pickups and cows. Each tick, handle() applies held keys,
 * gravity, camera scrolling and the score countdown. render() draws the frame and also advances
 * cows, the boss, projectiles, explosions and the lasso. All positions are world pixels in one
 * space: cameraX, cameraY and scrollOffsetY are subtracted only when drawing, and tileAt turns
 * pixels into chunk and cell indices. During play the hero only moves through moveHero, which also
 * collects pickups as it probes for collisions.
 */
package unnamed;

import com.muzui.APIClient;
import com.muzui.LevelManager;
import com.muzui.Record;
import com.muzui.states.GenericState;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the whole level state in public fields that the input, update and drawing methods share.
 * ext, bg, bgUrl and helpers such as initImage, drawFrame, drawFlipped, drawNums, getText and the
 * session accessors are inherited from GenericState.
 */
public class Game extends GenericState {
    /**
     * Facing values. Projectile direction (index 2) and lassoDir use the same encoding. Cows store
     * their own direction with 0 meaning walking left.
     */
    public static final byte FACE_RIGHT = 0;
    public static final byte FACE_LEFT = 1;

    /**
     * The hero's recorded path, one addMove entry per rendered frame. It is created in init,
     * returned by getGhost, stored in the session as "ghostData" on a new best score, and set to
     * null in reset.
     */
    private StringBuffer moveLog;
    /**
     * Indexed like bulletImages; slot 0 holds an empty string.
     */
    public String[] bulletPaths = new String[4];
    public Runtime runtime = Runtime.getRuntime();
    /**
     * While true, render draws only the alert and key presses go to handleAlertKeys instead of
     * moving the hero.
     */
    public boolean alertActive = false;
    /**
     * init starts it at 1000 and handle takes one point off per 100 ms. Going below zero calls
     * onDeath, and onLevelComplete adds 100 per remaining life.
     */
    public int score = 0;
    public long lastTickMillis = 0L;
    /**
     * drawMeter charges it by 2 per frame up to 21 × (selectedGun + 1). A shot needs fireMeter /
     * (selectedGun + 1) of at least 21, so gun 0 refills in 11 frames and gun 2 in 32.
     */
    public int fireMeter;
    public boolean showLevelTitle = false;
    /**
     * Tick counter that handle wraps from 99 back to 0. Jumps and cow bounces reset it to 0. It
     * drives animation timing, the gravity parity in applyGravity, the cow shooting moment and the
     * level-title blink.
     */
    public int eventTimer;
    public boolean inAir = false;
    public boolean collectAlertShown = false;
    /**
     * 0 means no lasso, 1 extending, 2 hooked and swinging, 3 retracting. updateLassoState
     * dispatches on it, and a value of 2 also changes camera and key handling.
     */
    public int lassoState = 0;
    /**
     * Index into ammoCounts and into the rows of the gun sprite sheet, from 0 to maxGunIndex.
     * Projectiles carry selectedGun + 1 as their type.
     */
    public int selectedGun = 0;
    /**
     * 0 means the icon is idle, 1 to 15 means sliding in and then holding, and -1 means sliding
     * back out; see updateGunIcon.
     */
    public int gunIconPhase = 0;
    public int bonusScore = 0;
    /**
     * The gun icon's top-left corner. It is parked at the screen's bottom-right corner and moved
     * diagonally 5 px per frame.
     */
    public int gunIconX;
    public int gunIconY = 0;
    public int bgCol = 3780833;
    public Image nums;
    public Image smallNumsImage;
    public Image explosionImage;
    public Image tilesImage;
    public Image heroImage;
    public Image itemsImage;
    public Image gunsImage;
    public Image livesImage;
    public Image hudImage;
    public Image interfaceImage;
    public Image lightImage;
    public Image ghostImage;
    /**
     * End point from the previous swing step, so each swing moves the hero only by the difference
     * between the old and new end.
     */
    public int prevLassoEndX;
    public int prevLassoEndY;
    /**
     * The tip is the end that climbs during extension and hooks into a solid tile. The end
     * (lassoEndX/Y) starts at the hero's centre and follows the arc while swinging.
     */
    public int lassoTipX;
    public int lassoTipY;
    /**
     * Rope length in pixels, set when the tip hooks. computeLassoLength releases the lasso if the
     * length is outside 10–250, and adjustLasso changes it by 2 per call.
     */
    public int lassoLength;
    public int lassoDeltaX;
    public int lassoDeltaY;
    public int distSq;
    /**
     * Current position from 0 to 30 in arcXTable/arcYTable; stepLassoArc moves it back and forth.
     */
    public int arcIndex;
    public int lassoDir;
    public int lassoStep;
    public int sqrtRoot;
    public int lassoEndX;
    public int lassoEndY;
    public int recordedLassoX;
    public int recordedLassoY;
    public int dxSq;
    public int dySq;
    /**
     * Arc entries advanced per swing frame: 1 for ropes longer than 50 px, 2 for shorter ones. It
     * stays 0 until the first hook.
     */
    public int lassoSpeedTier = 0;
    /**
     * Pixels the tip climbs and slides sideways per extension frame. It is also the retract step.
     */
    public int lassoRise = 20;
    public boolean lassoSwingForward;
    public boolean lassoSwingFree = false;
    public Image lassoImage;
    public int bossX;
    public int bossY;
    public int bossFrameWidth;
    public int bossFrameHeight;
    public int bossHealth;
    /**
     * 0 while waiting or charging left, 1 while walking back right. drawBoss flips the sprite in
     * phase 1.
     */
    public int bossPhase;
    public int bossFrame;
    /**
     * Counts down from 100. During the countdown the boss fires; when it reaches 0 the boss starts
     * its charge.
     */
    public int bossTimer;
    /**
     * Spawn x, which the boss returns to after each charge.
     */
    public int bossTargetX;
    public Image bossImage;
    /**
     * Bouncing boss shots as int[5]: x, y, a zero slot, a flag set to 1 after a bounce, and
     * vertical speed.
     */
    public Vector bossShots = new Vector();
    public Record record = Record.getInstance();
    public APIClient apiClient;
    /**
     * One map cell is 20 px, so a 5-cell chunk covers 100 px on each side.
     */
    public int tileSize;
    /**
     * Vertical text offset inside the alert. It is reset to 28 when an alert opens or closes and
     * scrolled in 15 px steps by handleAlertKeys.
     */
    public int txt_y;
    /**
     * Indexed [chunk row][chunk column][cell row][cell column]. Entries are references into
     * tileChunkTable, so every place that uses the same chunk number shares one array.
     */
    public byte[][][][] levelMap;
    /**
     * World pixel of the screen's top-left corner. moveHero shifts it together with the hero and
     * then clamps it to the map.
     */
    public int cameraX;
    public int cameraY;
    public boolean moveLeftHeld;
    public boolean moveRightHeld;
    public boolean upHeld;
    public boolean downHeld;
    public boolean fireHeld;
    /**
     * Set by pressing down while standing. handle then raises scrollOffsetY to look below the
     * hero; releasing down or stepping onto empty ground clears it.
     */
    public boolean cameraScrollDown;
    public byte facing;
    public int moveSpeed;
    public int maxVerticalSpeed;
    /**
     * Running total of cows shot. It is loaded from and saved to the record under "cows", and
     * reaching exactly 100 triggers an alert and an award call.
     */
    public int cowCount;
    public Image gunIconImage;
    /**
     * Pixels per tick that applyGravity moves the hero, negative meaning up. A jump starts at
     * jumpSpeed and falling is capped at maxVerticalSpeed.
     */
    public int verticalSpeed;
    public int jumpSpeed;
    /**
     * Number of remaining type 1 and type 2 pickups. When it is zero, touching a type 0 pickup
     * completes the level and the HUD light switches frame.
     */
    public int collectibleCount;
    /**
     * Scratch values that the draw and projectile methods overwrite on each use; they carry
     * nothing between calls.
     */
    public int probeX;
    public int probeY;
    public int frameOffsetX;
    public int frameOffsetY;
    /**
     * Highest gun index selectable with key 9. It starts at 2 and a type 13 pickup raises it to 3.
     */
    public int maxGunIndex;
    public int heroX;
    public int heroY;
    public int ghostX;
    public int ghostY;
    public int heroFrameWidth;
    public int heroFrameHeight;
    public int heroHalfWidth;
    public int heroHalfHeight;
    /**
     * Extra downward view shift in steps of 15. It is subtracted from every screen y but does not
     * affect cameraY or collisions.
     */
    public int scrollOffsetY;
    /**
     * heroFrame is the column in the hero sheet. animIndex alternates 0 and 1, so a new pose is
     * chosen only every second frame.
     */
    public int heroFrame;
    public int ghostFrame;
    public int animIndex;
    /**
     * Each pose number appears twice, and an entry is taken every second frame, so each pose stays
     * on screen for four frames. The run cycle shows poses 0, 2, 0, 3.
     */
    public int[] runFrames;
    public int[] idleFrames;
    public int runIndex;
    public int ghostRunIndex;
    public int idleIndex;
    public int ghostIdleIndex;
    public int gravity;
    /**
     * Pickups are int[3] of tile x, tile y and type. Cows are int[6] of pixel x, pixel y,
     * direction, frame, health and freeze ticks.
     */
    public Vector pickups;
    public Vector cows;
    /**
     * Projectiles are int[6]: x, y, direction, type, owner (0 hits cows, 1 hits the hero) and
     * animation frame. Explosions are int[3]: x, y and frame.
     */
    public Vector projectiles;
    public Vector explosions;
    /**
     * Thirty-one paired offsets read at arcIndex and scaled by lassoLength / 1000 in swingLasso.
     * The X entries run from positive to negative, and the Y entries are largest at index 15.
     */
    public short[] arcXTable;
    public short[] arcYTable;
    public String alertText;
    /**
     * Left edge and height of the alert box while it animates. drawAlert changes both by 20 per
     * frame, and the closed size is left = width − 10 with height 18.
     */
    public int aLeft;
    public int aHeight;
    /**
     * Highest hint pickup type shown so far. A hint whose type is at or below it is removed
     * without showing text.
     */
    public int highestHintShown;
    public Image questionImage;
    public boolean alertOpening;
    public int cowFrameWidth;
    public int cowFrameHeight;
    public Image cowImage;
    /**
     * Seventeen 5×5 templates, selected by the chunk numbers in the level string. Cell values 1–9
     * are solid for collision, and drawTiles uses each value as an index into the tile sheet.
     */
    public byte[][] tileChunk0;
    public byte[][] tileChunk1;
    public byte[][] tileChunk2;
    public byte[][] tileChunk3;
    public byte[][] tileChunk4;
    public byte[][] tileChunk5;
    public byte[][] tileChunk6;
    public byte[][] tileChunk7;
    public byte[][] tileChunk8;
    public byte[][] tileChunk9;
    public byte[][] tileChunk10;
    public byte[][] tileChunk11;
    public byte[][] tileChunk12;
    public byte[][] tileChunk13;
    public byte[][] tileChunk14;
    public byte[][] tileChunk15;
    public byte[][] tileChunk16;
    /**
     * Position in this table is the chunk number used by level data, so the order must not change.
     */
    public byte[][][] tileChunkTable;
    /**
     * Ammo per gun, indexed by selectedGun. handleKeys only spends ammo for guns above 0.
     */
    public int[] ammoCounts;
    public int level;
    public int lives;
    /**
     * String flags compared against "true" and "false"; they come from the session in init and are
     * written back in reset.
     */
    public String ghostEnabled;
    public String storyMode;
    /**
     * Indexed by projectile type. Image 0 is also used for the boss's bouncing shots.
     */
    public Image[] bulletImages;
    public String ghostUserName;
    public String ghostScore;

    /**
     * Sets only defaults and tables. Images, level data, ammo, lives and mode flags are filled in
     * by init.
     */
    public Game() {
        MoveRecorder.getInstance();
        apiClient = APIClient.getInstance();
        tileSize = 20;
        txt_y = 5;
        cameraScrollDown = false;
        facing = FACE_RIGHT;
        moveSpeed = 5;
        maxVerticalSpeed = 5;
        cowCount = 0;
        verticalSpeed = 0;
        jumpSpeed = -9;
        animIndex = 0;
        runFrames = new int[]{0, 0, 2, 2, 0, 0, 3, 3};
        idleFrames = new int[]{0, 0, 0, 0, 1, 1, 1, 1};
        ghostIdleIndex = 0;
        gravity = 1;
        pickups = new Vector();
        cows = new Vector();
        projectiles = new Vector();
        explosions = new Vector();
        arcXTable = new short[]{684, 647, 608, 567, 526, 482, 438, 393, 346, 299, 251, 202, 153, 103, 53, 1, -53, -103, -153, -202, -251, -299, -346, -393, -438, -482, -526, -567, -608, -647, -684};
        arcYTable = new short[]{728, 762, 793, 823, 850, 875, 898, 919, 939, 954, 967, 979, 988, 994, 998, 999, 998, 994, 988, 979, 967, 954, 939, 919, 898, 875, 850, 823, 793, 762, 728};
        alertText = "";
        aHeight = 0;
        highestHintShown = 0;
        alertOpening = false;
        tileChunk0 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
        tileChunk1 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 12, 0, 0, 12}, {1, 2, 3, 2, 2}};
        tileChunk2 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 11, 0}, {3, 2, 3, 3, 4}};
        tileChunk3 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 10, 11, 0}, {2, 3, 2, 2, 3}};
        tileChunk4 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 5, 0, 0}, {0, 0, 0, 0, 0}, {12, 0, 0, 0, 0}, {4, 0, 0, 0, 0}};
        tileChunk5 = new byte[][]{{1, 2, 4, 0, 0}, {7, 7, 6, 0, 0}, {6, 6, 6, 0, 0}, {7, 7, 6, 0, 0}, {6, 6, 6, 2, 2}};
        tileChunk6 = new byte[][]{{0, 1, 3, 2, 4}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {2, 2, 3, 2, 3}};
        tileChunk7 = new byte[][]{{6, 7, 6, 7, 6}, {6, 7, 6, 7, 6}, {6, 7, 6, 7, 6}, {7, 6, 6, 6, 6}, {6, 7, 6, 7, 6}};
        tileChunk8 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {1, 2, 3, 2, 4}};
        tileChunk9 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {1, 3, 2, 3, 4}, {6, 6, 7, 6, 7}, {6, 6, 6, 6, 7}};
        tileChunk10 = new byte[][]{{1, 2, 3, 2, 3}, {0, 0, 0, 0, 6}, {0, 0, 0, 0, 6}, {0, 0, 0, 0, 6}, {3, 2, 3, 2, 6}};
        tileChunk11 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 0, 1, 2}, {0, 0, 1, 6, 6}, {0, 1, 6, 6, 7}, {1, 6, 6, 7, 6}};
        tileChunk12 = new byte[][]{{0, 0, 0, 0, 0}, {2, 2, 3, 2, 3}, {6, 7, 6, 7, 6}, {6, 6, 7, 6, 7}, {6, 6, 6, 7, 6}};
        tileChunk13 = new byte[][]{{2, 3, 3, 2, 4}, {6, 7, 6, 6, 7}, {6, 6, 6, 6, 6}, {7, 7, 6, 6, 7}, {6, 7, 6, 7, 6}};
        tileChunk14 = new byte[][]{{0, 0, 0, 0, 0}, {0, 1, 2, 4, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
        tileChunk15 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 11, 0, 0}, {0, 1, 2, 4, 0}, {0, 0, 0, 0, 0}};
        tileChunk16 = new byte[][]{{0, 0, 0, 0, 0}, {0, 0, 5, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 1}};
        tileChunkTable = new byte[][][]{tileChunk0, tileChunk1, tileChunk2, tileChunk3, tileChunk4, tileChunk5, tileChunk6, tileChunk7, tileChunk8, tileChunk9, tileChunk10, tileChunk11, tileChunk12, tileChunk13, tileChunk14, tileChunk15, tileChunk16};
        ammoCounts = new int[]{0, 0, 0, 0};
        level = 0;
        lives = 0;
        ghostEnabled = "";
        storyMode = "";
        bulletImages = new Image[4];
        ghostUserName = "";
        ghostScore = "";
        // Guns 0–2 can be selected from the start; a type 13 pickup raises this to 3.
        maxGunIndex = 2;
        bulletPaths[0] = "";
        bulletPaths[1] = "/resources/bullet1.png";
        bulletPaths[2] = "/resources/bullet2.png";
        bulletPaths[3] = "/resources/bullet3.png";
    }

    /**
     * Prepares a run in a fixed order: ammo from the record, then session values, ghost setup,
     * background, level, sprites, a settling move, and finally the bullet images.
     */
    public void init(Graphics graphics) {
        this.moveLog = new StringBuffer("");
        System.out.println("Init Game!!!!!!!!! ");
        // Saved ammo comes as four decimal strings. Integer.parseInt throws NumberFormatException
        // if any entry is not a number.
        String[] savedAmmo = Record.getInstance().getSavedAmmo();
        this.setIntSession("amm0", Integer.parseInt(savedAmmo[0]));
        this.setIntSession("amm1", Integer.parseInt(savedAmmo[1]));
        this.setIntSession("amm2", Integer.parseInt(savedAmmo[2]));
        this.setIntSession("amm3", Integer.parseInt(savedAmmo[3]));
        this.ammoCounts[0] = Integer.parseInt(savedAmmo[0]);
        this.ammoCounts[1] = Integer.parseInt(savedAmmo[1]);
        this.ammoCounts[2] = Integer.parseInt(savedAmmo[2]);
        this.ammoCounts[3] = Integer.parseInt(savedAmmo[3]);
        this.level = this.getIntSession("level");
        this.lives = this.getIntSession("lives");
        // The stored string "null" means no tally has been saved yet, and cowCount is left as it
        // is.
        if(!this.record.getDataFromRS("cows").equals("null")) {
            this.cowCount = Integer.parseInt(this.record.getDataFromRS("cows"));
        }

        System.out.println("we have cows " + this.cowCount);
        this.storyMode = (String)this.getSession("storyMode");
        System.out.println("Storymode = " + this.storyMode);
        this.ghostEnabled = (String)this.getSession("ghostView");
        if(this.ghostEnabled.equals("true")) {
            // Ghost playback is reset and loaded from the session's "ghost" string before
            // drawGhost asks MoveRecorder for moves.
            MoveRecorder.getInstance().resetGhost();
            this.ghostImage = this.initImage("/resources/ghost.png");
            MoveRecorder.getInstance().initGhost((String)this.getSession("ghost"));
            this.ghostUserName = (String)this.getSession("ghostUserName");
            this.ghostScore = (String)this.getSession("ghostScore");
        }

        this.bgUrl = "/resources/bg1.png";
        this.bg = this.initImage(this.bgUrl);
        this.score = 1000;
        this.lastTickMillis = System.currentTimeMillis();
        this.fireMeter = 0;
        this.showLevelTitle = true;
        this.eventTimer = 0;
        this.inAir = false;
        this.gunIconPhase = 0;
        this.scrollOffsetY = 0;
        this.lassoState = 0;
        this.selectedGun = 0;
        this.bonusScore = 0;
        this.collectAlertShown = false;
        // Parks the gun icon at the bottom-right corner so updateGunIcon can slide it in from
        // there.
        this.gunIconX = this.ext.getWidth();
        this.gunIconY = this.ext.getHeight();
        // loadLevel must run before loadSprites, because on level 17 loadSprites places the boss
        // using the size of levelMap.
        this.initGameBG();
        this.loadLevel();
        this.loadSprites();
        // A zero move clamps the camera, pushes the hero out of any solid start cell, and collects
        // pickups that already overlap him.
        this.moveHero(0, 0);
        long freeMemory = this.runtime.freeMemory();
        System.out.println("Memory before = " + freeMemory);
        this.bulletImages[0] = this.initImage("/resources/bullet0.png");
        this.bulletImages[1] = this.initImage("/resources/bullet1.png");
        this.bulletImages[2] = this.initImage("/resources/bullet2.png");
        this.bulletImages[3] = this.initImage("/resources/bullet3.png");
    }

    /**
     * Builds a screen-sized background image. It fills the image with bgCol, then lays copies of
     * the bg1 picture along the bottom edge.
     */
    public void initGameBG() {
        try {
            this.bgUrl = "/resources/bg1.png";
            this.bg = Image.createImage(this.ext.getWidth(), this.ext.getHeight());
            Graphics bgGraphics = this.bg.getGraphics();
            bgGraphics.setColor(this.bgCol);
            bgGraphics.fillRect(0, 0, this.ext.getWidth(), this.ext.getHeight());
            Image tileImage = this.initImage(this.bgUrl);
            int tileCount = 0;

            // Steps by width − 1, so neighbouring copies overlap by one pixel column. The loop
            // continues while x is within the screen width.
            for(int x = 0; x <= this.ext.getWidth(); x += tileImage.getWidth() - 1) {
                // every second copy is drawn mirrored, one pixel column at a time
                if(tileCount++ % 2 == 0) {
                    bgGraphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
                    bgGraphics.drawImage(tileImage, x, this.ext.getHeight() - tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    // For column c the image is drawn so that source column width − 1 − c lands on
                    // x + c. With a 60 px image, c = 0 shows source column 59.
                    for(short column = 0; column < tileImage.getWidth(); ++column) {
                        bgGraphics.setClip(x + column, 0, 1, this.ext.getHeight());
                        bgGraphics.drawImage(tileImage, x + column - (tileImage.getWidth() - column - 1), this.ext.getHeight() - tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An open alert replaces the normal frame; drawAlert itself redraws the game behind it while
     * the alert closes.
     */
    public void render(Graphics graphics) {
        if(this.alertActive) {
            this.drawAlert(graphics);
        } else {
            this.renderFrame(graphics);
        }

    }

    /**
     * Draws one frame back to front. Cows, the boss, projectiles, explosions and the lasso are
     * advanced inside their draw calls, so they only move when render runs.
     */
    public final void renderFrame(Graphics graphics) {
        this.drawBackground(graphics);
        this.drawTiles(graphics);
        this.updateLassoState(graphics);
        this.drawCows(graphics);
        // Level 17 is the only level with a boss and boss shots.
        if(this.level == 17) {
            this.drawBoss(graphics);
            this.drawBossShots(graphics);
        }

        this.drawHero(graphics);
        if(this.ghostEnabled.equals("true") && !MoveRecorder.getInstance().isDone()) {
            this.drawGhost(graphics);
        }

        // The lasso tip is recorded only while a lasso exists; otherwise 0,0 is passed and addMove
        // leaves it out.
        this.recordedLassoX = this.lassoState != 0 ? this.lassoTipX : 0;
        this.recordedLassoY = this.lassoState != 0 ? this.lassoTipY : 0;
        // One move is logged per rendered frame. Swinging on the lasso counts as jumping, so the
        // tip is recorded during swings.
        this.addMove(this.heroX, this.heroY, this.inAir || this.lassoState == 2, this.recordedLassoX, this.recordedLassoY);
        this.drawProjectiles(graphics);
        this.drawExplosions(graphics);
        this.drawHud(graphics);
        this.updateGunIcon(graphics);
        // The title shows while eventTimer is below 98. It is steady until 50, then blinks in
        // 5-frame halves: at 63 (63 % 10 = 3) it is drawn, at 67 it is not.
        if(this.showLevelTitle) {
            if(this.eventTimer < 98) {
                if(this.eventTimer < 50 || this.eventTimer % 10 < 5) {
                    graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
                    graphics.setColor(0);
                    // The black copy is offset 1 px down and right of the white copy drawn after
                    // it, giving a shadow.
                    graphics.drawString("\"" + LevelManager.getInstance().currentLevelName + "\" - " + LevelManager.getInstance().currentLevelCreator, this.ext.getWidth() / 2 + 1, this.ext.getHeight() / 2 + 1, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(16777215);
                    graphics.drawString("\"" + LevelManager.getInstance().currentLevelName + "\" - " + LevelManager.getInstance().currentLevelCreator, this.ext.getWidth() / 2, this.ext.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else {
                this.showLevelTitle = false;
            }
        }

        // While the host is paused, ammo is written to the session keys; the loadGameVariables
        // branch below reads them back once and clears the flag.
        if(this.ext.paused) {
            System.out.println("Save AMMO!!!!!!!!!!!!!" + this.ammoCounts[0] + ".." + this.ammoCounts[1] + ".." + this.ammoCounts[2] + ".." + this.ammoCounts[3]);
            this.setIntSession("amm0", 99);
            this.setIntSession("amm1", this.ammoCounts[1]);
            this.setIntSession("amm2", this.ammoCounts[2]);
            this.setIntSession("amm3", this.ammoCounts[3]);
        }

        if(this.ext.loadGameVariables) {
            System.out.println("get ammo!!!");
            this.ammoCounts[0] = this.getIntSession("amm0");
            this.ammoCounts[1] = this.getIntSession("amm1");
            this.ammoCounts[2] = this.getIntSession("amm2");
            this.ammoCounts[3] = this.getIntSession("amm3");
            this.ext.loadGameVariables = false;
        }

    }

    /**
     * Each move is appended as "x,y;". When jumping it becomes "x,y,1;", and with a lasso tip
     * "x,y,1,lx,ly;". Example: hero at 40,60, in the air, tip at 100,20 gives "40,60,1,100,20;".
     */
    public void addMove(int x, int y, boolean jumping, int lassoX, int lassoY) {
        this.moveLog.append(x + "," + y);
        if(jumping) {
            this.moveLog.append(",1");
            if(lassoX != 0 || lassoY != 0) {
                this.moveLog.append("," + lassoX + "," + lassoY);
            }
        }

        this.moveLog.append(";");
    }

    /**
     * Per-tick update: horizontal movement, rope length, a ground probe, gravity, camera, the
     * look-down scroll, the timer, cow contact and the score countdown, in that order.
     */
    public void handle() {
        if(this.moveLeftHeld) {
            this.moveHero(-this.moveSpeed, 0);
        }

        if(this.moveRightHeld) {
            this.moveHero(this.moveSpeed, 0);
        }

        // Up and down only change the rope while hooked. Up passes +2, which shortens lassoLength
        // by 2; down passes −2, which lengthens it by 2.
        if(this.lassoState == 2) {
            if(this.upHeld) {
                this.adjustLasso(2);
            }

            if(this.downHeld) {
                this.adjustLasso(-2);
            }
        }

        // Runs before gravity, so a grounded hero with nothing underneath drops 5 px this tick.
        this.stopScrollDown();
        if(this.inAir) {
            this.applyGravity();
        }

        // While swinging, the camera moves 15 px per tick toward centring the hero's middle, and
        // stops once it is within 15 px.
        if(this.lassoState == 2) {
            if(this.cameraX + 15 < this.heroX + this.heroHalfWidth - this.ext.getWidth() / 2) {
                this.cameraX += 15;
            } else if(this.cameraX - 15 > this.heroX + this.heroHalfWidth - this.ext.getWidth() / 2) {
                this.cameraX -= 15;
            }
        } else if(this.facing == FACE_LEFT) {
            if(this.heroX + this.heroFrameWidth - (this.cameraX - 15) < this.ext.getWidth()) {
                this.cameraX -= 15;
            }
        } else if(this.heroX - 15 - this.cameraX > 0) {
            this.cameraX += 15;
        }

        // Looking down needs: no lasso, the down key held while standing, the bottom of the
        // shifted view still above the map's last row, and cameraY + scrollOffsetY still below
        // screen height − hero height − 15.
        if(this.lassoState == 0 && this.cameraScrollDown && !this.inAir && (this.cameraY + this.scrollOffsetY + this.ext.getHeight()) / this.tileSize < this.levelMap.length * 5 - 1 && this.cameraY + this.scrollOffsetY < this.ext.getHeight() - this.heroFrameHeight - 15) {
            this.scrollOffsetY += 15;
        }

        // After down is released, the offset shrinks by 15 per tick, and any remainder of 15 or
        // less snaps to 0. For example 45 becomes 30, then 0.
        if(!this.cameraScrollDown && this.scrollOffsetY - 15 > 0) {
            this.scrollOffsetY -= 15;
            if(this.scrollOffsetY <= 15) {
                this.scrollOffsetY = 0;
            }
        }

        ++this.eventTimer;
        if(this.eventTimer > 99) {
            this.eventTimer = 0;
        }

        // Touching any cow, checked every tick, either bounces the hero off a frozen cow or costs
        // a life.
        this.catchCow(this.heroX, this.heroY, this.heroFrameWidth, this.heroFrameHeight);
        // Checked every tick against wall-clock time. lastTickMillis is reset to now rather than
        // advanced by 100, so a slow tick still costs only one point.
        if(System.currentTimeMillis() > this.lastTickMillis + 100L) {
            --this.score;
            this.lastTickMillis = System.currentTimeMillis();
        }

        if(this.score < 0) {
            this.onDeath();
        }

    }

    /**
     * Key presses while an alert is open only scroll or close it. Otherwise keys set the held
     * flags that handle acts on, and may jump, throw the lasso or fire at once.
     */
    public void handleKeys(int keyCode) {
        if(this.alertActive) {
            this.handleAlertKeys(keyCode);
        } else {
            // With maxGunIndex 2 the order is 0, 1, 2, 0. Switching empties the fire meter and
            // starts the icon slide-in.
            if(keyCode == Canvas.KEY_NUM9) {
                this.selectedGun = this.selectedGun < this.maxGunIndex ? this.selectedGun + 1 : 0;
                this.fireMeter = 0;
                this.gunIconPhase = 1;
            }

            if(keyCode == Canvas.KEY_NUM7) {
                this.setSession("shopAd", "false");
                this.ext.addState("Shop");
            }

            // Pressing left or right while hooked lets go with a jump (state 3, jump speed), then
            // walks that way.
            if(this.ext.isRight(keyCode)) {
                if(this.lassoState == 2) {
                    this.lassoState = 3;
                    this.inAir = true;
                    this.eventTimer = 0;
                    this.verticalSpeed = this.jumpSpeed;
                }

                this.moveRightHeld = true;
                this.moveLeftHeld = false;
                this.facing = FACE_RIGHT;
            }

            if(this.ext.isLeft(keyCode)) {
                if(this.lassoState == 2) {
                    this.lassoState = 3;
                    this.inAir = true;
                    this.eventTimer = 0;
                    this.verticalSpeed = this.jumpSpeed;
                }

                this.moveRightHeld = false;
                this.moveLeftHeld = true;
                this.facing = FACE_LEFT;
            }

            // Jumps only from the ground. moveHero(0, 5) returns false when something solid is 5
            // px below, and that probe also snaps the hero back on top of it.
            if(this.ext.isUp(keyCode)) {
                if(this.lassoState == 0 && !this.inAir && !this.moveHero(0, 5)) {
                    this.inAir = true;
                    this.eventTimer = 0;
                    this.verticalSpeed = this.jumpSpeed;
                }

                this.upHeld = true;
            }

            // While in the air, or with nothing below, down throws the lasso. Otherwise it starts
            // the look-down scroll.
            if(this.ext.isDown(keyCode)) {
                if(this.lassoState == 0 && (this.inAir || this.moveHero(0, 5))) {
                    this.startLasso();
                } else {
                    this.cameraScrollDown = true;
                }

                this.downHeld = true;
            }

            if(this.ext.isFire(keyCode)) {
                this.fireHeld = true;
                if(this.selectedGun > 0) {
                    // An empty gun falls back to gun 0. The meter is cleared, so this press fires
                    // nothing.
                    if(this.ammoCounts[this.selectedGun] < 1) {
                        this.selectedGun = 0;
                        this.fireMeter = 0;
                        this.gunIconPhase = 1;
                    } else if(this.fireMeter / (this.selectedGun + 1) >= 21) {
                        this.ammoCounts[this.selectedGun]--;
                    }
                }

                // Gun 0 needs a meter of 21; gun 2 needs 63, because 63 / 3 = 21.
                if(this.fireMeter / (this.selectedGun + 1) >= 21) {
                    this.fireMeter = 0;
                    // The shot starts at the hero's front edge, 15 px below his top. It has type
                    // selectedGun + 1 and owner 0, so it hits cows.
                    this.projectiles.addElement(new int[]{this.facing == FACE_RIGHT ? this.heroX + this.heroFrameWidth : this.heroX, this.heroY + 15, this.facing, this.selectedGun + 1, 0, 0});
                }
            }

        }
    }

    /**
     * Loads the sprite sheets and derives frame sizes from their widths: the hero and cow sheets
     * have 5 frames side by side, the boss sheet 4.
     */
    public final void loadSprites() {
        this.tilesImage = this.initImage("/resources/tiles1.png");
        this.itemsImage = this.initImage("/resources/items1.png");
        this.heroImage = this.initImage("/resources/hero.png");
        this.gunsImage = this.initImage("/resources/guns.png");
        this.nums = this.initImage("/resources/numbers.png");
        this.smallNumsImage = this.initImage("/resources/snums.png");
        this.lassoImage = this.initImage("/resources/lasso.png");
        this.livesImage = this.initImage("/resources/l_1.png");
        this.lightImage = this.initImage("/resources/light.png");
        this.hudImage = this.initImage("/resources/mech.png");
        this.interfaceImage = this.initImage("/resources/interface.png");
        this.explosionImage = this.initImage("/resources/exp.png");
        // On level 17 the boss is set up and cowImage is loaded from the boss status picture,
        // which drawHud shows beside the health bar.
        if(this.level == 17) {
            this.bossImage = this.initImage("/resources/boss.png");
            this.bossFrameHeight = this.bossImage.getHeight();
            this.bossFrameWidth = this.bossImage.getWidth() / 4;
            // The boss starts flush with the map's right edge, standing on the row above the last
            // one. With 3 chunk columns the map is 15 × 20 = 300 px wide, so bossX = 300 −
            // bossFrameWidth.
            this.bossX = this.levelMap[0].length * this.tileChunk1[0].length * this.tileSize - this.bossFrameWidth;
            this.bossY = (this.levelMap.length * this.tileChunk1.length - 1) * this.tileSize - this.bossFrameHeight;
            this.bossHealth = 100;
            this.bossPhase = 0;
            this.bossFrame = 0;
            this.bossTimer = 100;
            this.bossTargetX = this.bossX;
            this.cowImage = this.initImage("/resources/bossStat.png");
        } else {
            this.cowImage = this.initImage("/resources/cow.png");
            this.cowFrameHeight = this.cowImage.getHeight();
            this.cowFrameWidth = this.cowImage.getWidth() / 5;
        }

        this.heroFrameWidth = this.heroImage.getWidth() / 5;
        this.heroFrameHeight = this.heroImage.getHeight();
        this.heroHalfWidth = this.heroFrameWidth / 2;
        this.heroHalfHeight = this.heroFrameHeight / 2;
        this.heroFrame = 0;
        this.animIndex = 0;
        this.runIndex = 0;
        this.idleIndex = 0;
    }

    /**
     * Moves the hero and camera by the same delta, then probes eight points inset 2 px (corners
     * and edge midpoints) with collect = true, so any pickup touched is handled during the move.
     * Returns true if every point is free; otherwise pushes the hero out and returns false.
     */
    public final boolean moveHero(int dx, int dy) {
        this.cameraX += dx;
        this.cameraY += dy;
        this.heroX += dx;
        this.heroY += dy;
        // A bottom edge below the map's last row means the hero has fallen out of the level.
        if((this.heroY + this.heroFrameHeight) / this.tileSize >= this.levelMap.length * this.tileChunk1.length) {
            this.onDeath();
        }

        // cameraY is kept from showing below the map bottom, and cameraX is held between 0 and map
        // width − screen width.
        if(this.cameraY >= this.levelMap.length * this.tileChunk1.length * this.tileSize - this.ext.getHeight()) {
            this.cameraY = this.levelMap.length * this.tileChunk1.length * this.tileSize - this.ext.getHeight();
        }

        if(this.cameraX < 0) {
            this.cameraX = 0;
        } else if(this.cameraX >= this.levelMap[0].length * this.tileChunk1[0].length * this.tileSize - this.ext.getWidth()) {
            this.cameraX = this.levelMap[0].length * this.tileChunk1[0].length * this.tileSize - this.ext.getWidth();
        }

        if(this.isPassable(this.heroX + 2, this.heroY + 2, true) && this.isPassable(this.heroX + 2, this.heroY + this.heroFrameHeight - 2, true) && this.isPassable(this.heroX + this.heroFrameWidth - 2, this.heroY + 2, true) && this.isPassable(this.heroX + this.heroFrameWidth - 2, this.heroY + this.heroFrameHeight - 2, true) && this.isPassable(this.heroX + this.heroHalfWidth, this.heroY + 2, true) && this.isPassable(this.heroX + this.heroHalfWidth, this.heroY + this.heroFrameHeight - 2, true) && this.isPassable(this.heroX + this.heroFrameWidth - 2, this.heroY + this.heroHalfHeight, true) && this.isPassable(this.heroX + 2, this.heroY + this.heroHalfHeight, true)) {
            return true;
        } else {
            // blocked: push the hero back out of the tile it ran into
            if(dx != 0) {
                // Moving right with the right edge at 105 gives 105 % 20 + 1 = 6, so the edge ends
                // at 99, one pixel short of the tile that starts at 100.
                if(dx > 0) {
                    this.cameraX -= (this.heroX + this.heroFrameWidth) % this.tileSize + 1;
                    this.heroX -= (this.heroX + this.heroFrameWidth) % this.tileSize + 1;
                } else {
                    this.cameraX += this.tileSize - this.heroX % this.tileSize + 1;
                    this.heroX += this.tileSize - this.heroX % this.tileSize + 1;
                }
            }

            if(dy != 0) {
                // Moving down with the bottom at 105 gives 105 % 20 + 1 = 6, so the hero rests
                // with his bottom edge at 99, above the floor row.
                if(dy > 0) {
                    this.cameraY -= (this.heroY + this.heroFrameHeight) % this.tileSize + 1;
                    this.heroY -= (this.heroY + this.heroFrameHeight) % this.tileSize + 1;
                } else {
                    this.cameraY += this.tileSize - this.heroY % this.tileSize + 1;
                    this.heroY += this.tileSize - this.heroY % this.tileSize + 1;
                }

                // Any vertical contact, floor or ceiling, clears the airborne state. After that,
                // stopScrollDown moves the hero down in 5 px steps while nothing is below.
                this.inAir = false;
            }

            return false;
        }
    }

    /**
     * Sets a type 4–6 pickup's type from its screen x: 4 when it is right of the hero, 6 when it
     * is left of him, 5 when it overlaps his column.
     */
    public final void setEnemyFacing(int[] pickupData, int screenX) {
        if(screenX > this.heroX + this.heroFrameWidth - this.cameraX) {
            pickupData[2] = 4;
        } else if(screenX + this.tileSize < this.heroX - this.cameraX) {
            pickupData[2] = 6;
        } else {
            pickupData[2] = 5;
        }

    }

    /**
     * Reached through tileAt for each collecting probe. Returns the tile value unchanged when
     * nothing applies, 1 to make the probe point count as solid, or 0 to make it passable, and may
     * remove pickups or open alerts on the way.
     */
    public final int collectPickupAt(int value, int tileX, int tileY, int lookOnly) {
        if(!this.pickups.isEmpty()) {
            for(int index = 0; index < this.pickups.size(); ++index) {
                int[] pickupData = (int[])this.pickups.elementAt(index);
                // Every call refreshes the facing of every type 4–6 pickup from the hero's centre
                // column, not only the pickup being touched.
                if(pickupData[2] >= 4 && pickupData[2] <= 6) {
                    int heroTileX = (this.heroX + this.heroHalfWidth) / this.tileSize;
                    if(heroTileX > pickupData[0]) {
                        pickupData[2] = 6;
                    } else if(heroTileX == pickupData[0]) {
                        pickupData[2] = 5;
                    } else {
                        pickupData[2] = 4;
                    }
                }

                // A pickup reacts when the probed cell is its own cell or the cell directly below
                // it.
                if(pickupData[0] == tileX && (pickupData[1] == tileY || pickupData[1] == tileY - 1)) {
                    // Hint pickups (type 14 and up) open text at index type + 9 of
                    // ext.stringCollection; type 14 uses entry 23. They are removed even when the
                    // hint is not new.
                    if(pickupData[2] >= 14 && lookOnly != 1) {
                        if(pickupData[2] > this.highestHintShown) {
                            this.highestHintShown = pickupData[2];
                            this.alertActive = true;
                            this.alertText = this.ext.stringCollection[pickupData[2] + 9];
                            this.aLeft = this.ext.getWidth() - 10;
                            this.aHeight = 18;
                            this.alertOpening = true;
                            this.showQuestionMark();
                        }

                        this.pickups.removeElementAt(index);
                        return value;
                    }

                    // Type 12 unlocks up to gun 2 and type 13 up to gun 3. The alert appears only
                    // when the unlock raises maxGunIndex.
                    if(pickupData[2] >= 12) {
                        if(pickupData[2] == 12 && this.maxGunIndex < 2 || pickupData[2] == 13 && this.maxGunIndex < 3) {
                            this.alertActive = true;
                            this.alertText = this.getText("instafreeze");
                            this.aLeft = this.ext.getWidth() - 10;
                            this.aHeight = 18;
                            this.alertOpening = true;
                            this.showQuestionMark();
                            this.maxGunIndex = pickupData[2] == 12 ? 2 : 3;
                        }

                        this.pickups.removeElementAt(index);
                        return value;
                    }

                    // Types 3 and 7–11 report 1, so the probe counts as solid. Touching type 7
                    // turns it into 8, which starts its fade in updatePickupAnim.
                    if(pickupData[2] >= 8) {
                        return 1;
                    }

                    if(pickupData[2] == 7) {
                        if(lookOnly != 1) {
                            ++pickupData[2];
                        }

                        return 1;
                    }

                    if(pickupData[2] == 3) {
                        return 1;
                    }

                    // Type 0 completes the level when all collectibles are gone and the host is in
                    // the GAME state. Otherwise it shows the "collect" reminder once, and later
                    // touches fall through to the tile value.
                    if(pickupData[2] == 0 && lookOnly != 1) {
                        if(this.collectibleCount == 0 && this.ext.gameState.equals(this.ext.GAME)) {
                            System.out.println("You made it");
                            this.onLevelComplete();
                            return 0;
                        }

                        if(!this.collectAlertShown) {
                            this.collectAlertShown = true;
                            this.alertActive = true;
                            this.alertText = this.getText("collect");
                            this.aLeft = this.ext.getWidth() - 10;
                            this.aHeight = 18;
                            this.alertOpening = true;
                            this.showQuestionMark();
                            return 0;
                        }
                    } else {
                        // Type 1 is worth 20 points and type 2 is worth 10. Each lowers
                        // collectibleCount so type 0 can end the level.
                        if(pickupData[2] == 1 && lookOnly != 1) {
                            this.score += 20;
                            this.pickups.removeElementAt(index);
                            --this.collectibleCount;
                            return value;
                        }

                        if(pickupData[2] == 2 && lookOnly != 1) {
                            this.score += 10;
                            this.pickups.removeElementAt(index);
                            --this.collectibleCount;
                            return value;
                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * The icon image is loaded on every draw and released right after, so it is held only while it
     * is being drawn.
     */
    public final void loadGunIcon() {
        this.gunIconImage = this.initImage("/resources/gun_icons.png");
    }

    public final void unloadGunIcon() {
        this.gunIconImage = null;
    }

    /**
     * The icon sheet has three frames side by side. The clip shows one third, and the image is
     * shifted left by selectedGun frame widths.
     */
    public final void drawGunIcon(Graphics graphics) {
        this.loadGunIcon();
        graphics.setClip(this.gunIconX, this.gunIconY, this.gunIconImage.getWidth() / 3, this.gunIconImage.getHeight());
        graphics.drawImage(this.gunIconImage, this.gunIconX - this.selectedGun * (this.gunIconImage.getWidth() / 3), this.gunIconY, 0);
        this.unloadGunIcon();
    }

    /**
     * Slides in diagonally in six 5 px steps (from x = width to width − 30), holds while the phase
     * counts 1 to 16, then slides back out and parks at the corner.
     */
    public final void updateGunIcon(Graphics graphics) {
        if(this.gunIconPhase > 0) {
            this.drawGunIcon(graphics);
            if(this.gunIconX >= this.ext.getWidth() - 26) {
                this.gunIconX -= 5;
                this.gunIconY -= 5;
            } else {
                ++this.gunIconPhase;
                if(this.gunIconPhase > 15) {
                    this.gunIconPhase = -1;
                }
            }
        } else if(this.gunIconPhase == -1) {
            if(this.gunIconX > this.ext.getWidth()) {
                this.gunIconX = this.ext.getWidth();
                this.gunIconY = this.ext.getHeight();
                this.gunIconPhase = 0;
            } else {
                this.gunIconX += 5;
                this.gunIconY += 5;
                this.drawGunIcon(graphics);
            }
        }

    }

    /**
     * Adds 100 per remaining life; 3 lives add 300. Then chooses the next state: report a
     * challenge result, finish the game, save a new best score with the move log, or go on to the
     * next level.
     */
    public final void onLevelComplete() {
        this.score += this.lives * 100;
        if(this.ghostEnabled.equals("true")) {
            this.apiClient.challengeFinished(Record.getInstance().getSessionID(), this.getSession("challengeID") + "", "null", this.score + "");
            this.setIntSession("challengeScore", this.score);
            this.ext.changeState("ChallengeComplete");
        } else {
            System.out.println("Level complete!!!!!!");
            String savedScore = this.record.loadScore();
            System.out.println("score = " + this.score + " and record = " + savedScore);
            System.out.println("our new level = " + (this.level + 1) + " and numberoflevels = " + LevelManager.getInstance().numberOfStoryModeLevels());
            // Outside story mode, a level number beyond the story level count means the game is
            // complete: an award call is made and the menu opens.
            if(this.storyMode.equals("false") && this.level + 1 > LevelManager.getInstance().numberOfStoryModeLevels()) {
                System.out.println("our new level = " + (this.level + 1) + " and numberoflevels = " + LevelManager.getInstance().numberOfStoryModeLevels());
                System.out.println("Won the game Completion award!!");
                this.apiClient.setAward(this.record.getSessionID(), "2", "0");
                this.ext.changeState(this.ext.MENU);
            } else if(this.storyMode.equals("true") && this.level + 1 >= LevelManager.getInstance().numberOfLevels() - 1) {
                this.ext.changeState(this.ext.MENU);
            } else if(this.score > Integer.parseInt(savedScore)) {
                System.out.println("saving score = " + this.score);
                this.record.saveScore(this.score + "");
                this.setSession("ghostData", this.moveLog.toString());
                ++this.level;
                this.lives = 3;
                this.ext.changeState(this.ext.SENDSCORE);
            } else {
                ++this.level;
                this.lives = 3;
                this.ext.changeState(this.ext.GAME);
            }
        }

    }

    /**
     * drawMeter runs first, and it also charges the fire meter, so the meter fills only while the
     * HUD is drawn.
     */
    public final void drawHud(Graphics graphics) {
        this.drawMeter(graphics);
        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
        graphics.setColor(16711680);
        if(this.level == 17) {
            // The boss health bar is 47 px at full health; 60 health gives 47 × 60 / 100 = 28 px.
            graphics.fillRect(this.ext.getWidth() - 57, 15, 47 * this.bossHealth / 100, 10);
            graphics.drawImage(this.cowImage, this.ext.getWidth() - this.cowImage.getWidth(), 15, 0);
        }

        graphics.drawImage(this.hudImage, this.ext.getWidth() - 128, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(this.interfaceImage, this.ext.getWidth() - this.interfaceImage.getWidth(), 0, 0);
        this.drawNums(graphics, this.nums, this.score + this.bonusScore, this.ext.getWidth() - 48, 3, 1000);
        this.drawLives(graphics);
        // Shows the ammo of the selected gun.
        this.drawNums(graphics, this.smallNumsImage, this.ammoCounts[this.selectedGun], this.ext.getWidth() - 118, 3, 10);
        // The light shows its second 18 px frame once collectibleCount reaches 0, meaning the type
        // 0 pickup now ends the level.
        this.drawFrame(graphics, this.lightImage, 0, 0, 18, 18, this.collectibleCount == 0 ? 18 : 0, 0, 0);
    }

    /**
     * The lives strip is shifted left 12 px per life beyond the first behind a 12 px clip; 3 lives
     * shift it 24 px.
     */
    public final void drawLives(Graphics graphics) {
        graphics.setClip(this.ext.getWidth() - 84, -1, 12, 15);
        graphics.drawImage(this.livesImage, this.ext.getWidth() - 84 - 12 * (this.lives - 1), -1, 0);
    }

    /**
     * Charges the meter by 2 per frame while it is below 21 × (selectedGun + 1). The bar width is
     * fireMeter / (selectedGun + 1), so gun 1 at 30 draws 15 px, and both bar colours change once
     * the meter is full.
     */
    public final void drawMeter(Graphics graphics) {
        if(this.fireMeter < 21 * (this.selectedGun + 1)) {
            this.fireMeter += 2;
        }

        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
        if(this.fireMeter >= 21 * (this.selectedGun + 1)) {
            graphics.setColor(9168462);
        } else {
            graphics.setColor(16770048);
        }

        graphics.fillRect(this.ext.getWidth() - 122, 2, this.fireMeter / (this.selectedGun + 1), 8);
        if(this.fireMeter >= 21 * (this.selectedGun + 1)) {
            graphics.setColor(5350171);
        } else {
            graphics.setColor(13472778);
        }

        graphics.fillRect(this.ext.getWidth() - 122, 9, this.fireMeter / (this.selectedGun + 1), 2);
        graphics.setColor(16777215);
        graphics.drawRect(this.ext.getWidth() - 121, 1, 23, 12);
        graphics.drawLine(this.ext.getWidth() - 121, 4, this.ext.getWidth() - 105, 4);
    }

    /**
     * Non-story and ghost runs use the level list, or the session's "levelData" for level numbers
     * above 50; story mode uses the playlist.
     */
    public final void loadLevel() {
        String levelData;
        if(this.storyMode.equals("false") || this.ghostEnabled.equals("true")) {
            System.out.println("initlivel i game med level = " + this.level);
            if(this.level > 50) {
                levelData = this.getSession("levelData").toString();
            } else {
                levelData = LevelManager.getInstance().getLevel(this.level);
            }
        } else {
            System.out.println("StoryMode");
            levelData = LevelManager.getInstance().getPlaylistLevel(this.level);
        }

        this.parseLevel(levelData);
    }

    /**
     * Expects "rows;columns;", then the map rows, then "¤" and the pickups, "¤" and the cows, "¤"
     * and an optional "x;y;" start cell. Each section's text is passed on with its trailing "¤" as
     * the end marker.
     */
    public final void parseLevel(String data) {
        System.out.println("*****");
        // rows and columns pass through a byte cast, so each must stay within 127 to keep its
        // value.
        byte rows = (byte)Integer.parseInt(data.substring(0, data.indexOf(";")));
        String rest = data.substring(data.indexOf(";") + 1, data.length());
        byte columns = (byte)Integer.parseInt(rest.substring(0, rest.indexOf(";")));
        String mapPart = rest.substring(rest.indexOf(";") + 1, rest.length());
        this.levelMap = null;
        System.gc();
        this.levelMap = this.buildLevelMap(rows, columns, mapPart.substring(0, mapPart.indexOf("\u00a4")));
        System.gc();
        System.gc();
        String pickupPart = mapPart.substring(mapPart.indexOf("\u00a4") + 1, mapPart.length());
        this.pickups.removeAllElements();
        this.pickups = null;
        System.gc();
        // The substring keeps the "¤", which parsePickups needs to stop its loop.
        this.pickups = this.parsePickups(pickupPart.substring(0, pickupPart.indexOf("\u00a4") + 1));
        System.gc();
        System.gc();
        String cowPart = pickupPart.substring(pickupPart.indexOf("\u00a4") + 1, pickupPart.length());
        this.cows.removeAllElements();
        this.cows = null;
        System.gc();
        this.cows = this.parseCows(cowPart.substring(0, cowPart.indexOf("\u00a4") + 1));
        System.gc();
        System.out.println(cowPart);
        String startPart = cowPart.substring(cowPart.indexOf("\u00a4") + 1, cowPart.length());
        // More than two characters means an explicit start cell is present; its coordinates are
        // cells and are multiplied by tileSize.
        if(startPart.length() > 2) {
            this.heroX = Integer.parseInt(startPart.substring(0, startPart.indexOf(";"))) * this.tileSize;
            String startY = startPart.substring(startPart.indexOf(";") + 1, startPart.length());
            this.heroY = Integer.parseInt(startY.substring(0, startY.indexOf(";"))) * this.tileSize;
            this.cameraY = this.heroY;
            this.cameraX = this.heroX;
        } else {
            // no start position given: place the hero above a free cell in the second column
            for(int chunkRow = 0; chunkRow < this.levelMap.length; ++chunkRow) {
                for(int row = 0; row < this.tileChunk0.length; ++row) {
                    // heroY is overwritten for each non-solid cell found, so the lowest one wins.
                    // The hero's feet end one tile above the top of that cell.
                    if(this.levelMap[chunkRow][0][row][1] < 1 || this.levelMap[chunkRow][0][row][1] > 9) {
                        this.heroY = (chunkRow * this.tileChunk0.length + row) * this.tileSize - this.heroFrameHeight - this.tileSize;
                    }
                }
            }

            this.heroX = this.tileSize;
            this.cameraY = this.heroY - this.ext.getHeight() / 2;
            this.cameraX = this.heroX;
        }

        System.out.println(this.heroX + ", " + this.heroY + ", " + this.cameraX + ", " + this.cameraY);
    }

    /**
     * Reads "x,y,type;" entries until only "¤" is left, counting types 1 and 2 into
     * collectibleCount. Example: "3,4,1;7,2,0;¤" gives two pickups and a count of 1.
     */
    public final Vector parsePickups(String data) {
        Vector result = new Vector();
        this.collectibleCount = 0;

        for(String rest = data; !rest.equals("\u00a4"); rest = rest.substring(rest.indexOf(";") + 1, rest.length())) {
            int[] pickupData = new int[3];
            pickupData[0] = Integer.parseInt(rest.substring(0, rest.indexOf(",")));
            rest = rest.substring(rest.indexOf(",") + 1, rest.length());
            pickupData[1] = Integer.parseInt(rest.substring(0, rest.indexOf(",")));
            rest = rest.substring(rest.indexOf(",") + 1, rest.length());
            pickupData[2] = Integer.parseInt(rest.substring(0, rest.indexOf(";")));
            if(pickupData[2] == 1 || pickupData[2] == 2) {
                ++this.collectibleCount;
            }

            result.addElement(pickupData);
        }

        return result;
    }

    /**
     * Reads "x,y,dir;" cells and converts them to pixels, one row lower. "3,2,0;" becomes x 60, y
     * 60, direction 0, frame 0, health 3, not frozen.
     */
    public final Vector parseCows(String data) {
        Vector result = new Vector();

        for(String rest = data; !rest.equals("\u00a4"); rest = rest.substring(rest.indexOf(";") + 1, rest.length())) {
            int[] cowData = new int[6];
            cowData[0] = Integer.parseInt(rest.substring(0, rest.indexOf(","))) * this.tileSize;
            rest = rest.substring(rest.indexOf(",") + 1, rest.length());
            cowData[1] = (Integer.parseInt(rest.substring(0, rest.indexOf(","))) + 1) * this.tileSize;
            rest = rest.substring(rest.indexOf(",") + 1, rest.length());
            cowData[2] = Integer.parseInt(rest.substring(0, rest.indexOf(";")));
            cowData[3] = 0;
            cowData[4] = 3;
            cowData[5] = 0;
            result.addElement(cowData);
        }

        return result;
    }

    /**
     * Each row is chunk numbers, each followed by a comma, and ends with ";", as in "1,5,0,;". A
     * column with no entry keeps the zero-filled 5×5 array created here.
     */
    public final byte[][][][] buildLevelMap(byte rows, byte columns, String data) {
        byte[][][][] map = new byte[rows][columns][5][5];

        for(byte row = 0; row < rows; ++row) {
            byte[][][] rowChunks = new byte[columns][5][5];
            String rowData = data.substring(0, data.indexOf(";"));

            for(byte column = 0; column < columns; ++column) {
                if(rowData.indexOf(",") != -1) {
                    rowChunks[column] = this.tileChunkTable[Integer.parseInt(rowData.substring(0, rowData.indexOf(",")))];
                    rowData = rowData.substring(rowData.indexOf(",") + 1, rowData.length());
                }
            }

            map[row] = rowChunks;
            data = data.substring(data.indexOf(";") + 1, data.length());
        }

        return map;
    }

    /**
     * Loads the question-mark image shown with an alert and resets the text scroll;
     * clearQuestionMark releases it.
     */
    public final void showQuestionMark() {
        System.gc();
        this.questionImage = this.initImage("/resources/qmark.png");
        this.txt_y = 28;
    }

    /**
     * While opening, the box grows by 20 per frame. Once it reaches full size it is drawn with
     * text. While closing, it shrinks over a redrawn scene until it is back at its starting size,
     * and then alertActive is cleared.
     */
    public final void drawAlert(Graphics graphics) {
        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
        if(this.alertOpening) {
            this.aLeft -= 20;
            this.aHeight += 20;
        } else {
            this.aLeft += 20;
            this.aHeight -= 20;
            // While the alert closes, the whole game frame is drawn first, so the shrinking box
            // leaves the scene visible behind it.
            this.drawBG(graphics);
            this.drawTiles(graphics);
            this.drawHero(graphics);
            this.renderFrame(graphics);
            this.drawHud(graphics);
            graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
            if(this.aLeft >= this.ext.getWidth() - 10 || this.aHeight <= 18) {
                this.clearQuestionMark();
                this.alertActive = false;
                System.gc();
                return;
            }
        }

        // Starting from left = width − 10, the box reaches full size when left falls to 10 or
        // less; on a 176 px screen that takes 8 frames (166 → 6).
        if(this.aLeft > 10 && this.aHeight < this.ext.getHeight() - 28) {
            graphics.setColor(16768358);
            graphics.fillRoundRect(this.aLeft, 18, this.ext.getWidth() - this.aLeft - 20, this.aHeight, 7, 7);
            graphics.setColor(4206856);
            graphics.drawRoundRect(this.aLeft, 18, this.ext.getWidth() - this.aLeft - 20, this.aHeight, 7, 7);
        } else {
            this.drawAlertBox(graphics);
            this.aHeight = this.ext.getHeight() - 28;
            graphics.setClip(13, 18, this.ext.getWidth() - 27, this.ext.getHeight() - 28);
            this.drawString(graphics, this.alertText, 0, 20, this.txt_y, this.ext.getWidth() - 40);
        }

        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
        graphics.drawImage(this.questionImage, this.ext.getWidth(), 13, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Walks a cow 1 px per call while there is solid ground ahead and no solid tile in front;
     * otherwise it turns. It cycles frames 0–3 and can fire at the hero; a frozen cow only counts
     * down and shows frame 4.
     */
    public final void updateCow(int[] cowData) {
        if(cowData[5] == 0) {
            // The probe is 1 px beyond the cow's front edge and 10 px below its feet. The front
            // tile is one tile higher, at body height.
            int probeTileX = cowData[2] == 0 ? cowData[0] - 1 : cowData[0] + this.cowFrameWidth + 1;
            int probeTileY = cowData[1] + this.cowFrameHeight + 10;
            int groundTile = this.tileAt(probeTileX, probeTileY, false);
            int frontTile = this.tileAt(probeTileX, probeTileY - this.tileSize, false);
            if(groundTile > 0 && groundTile < 10 && (frontTile <= 0 || frontTile >= 10)) {
                cowData[0] = cowData[2] == 0 ? cowData[0] - 1 : cowData[0] + 1;
            } else {
                cowData[2] = cowData[2] == 0 ? 1 : 0;
            }

            if(this.eventTimer % 2 == 0) {
                cowData[3] = cowData[3] < 3 ? cowData[3] + 1 : 0;
            }

            // Once per 100-tick timer cycle, an on-screen cow fires. Its direction 0 means walking
            // left but shot direction 0 means right, so the inequality lets it fire only when it
            // faces the hero.
            if(this.eventTimer == 0 && this.rectOverlap(cowData[0], cowData[1], this.cowFrameWidth, this.cowFrameHeight, this.cameraX, this.cameraY, this.ext.getWidth(), this.ext.getHeight())) {
                int shotDir = this.heroX > cowData[0] ? 0 : 1;
                if(cowData[2] != shotDir) {
                    // Cow shots have type 3 and owner 1, so they hit the hero and not cows.
                    this.projectiles.addElement(new int[]{shotDir == 0 ? cowData[0] + this.cowFrameWidth : cowData[0] - 30, cowData[1] + 5, shotDir, 3, 1, 0});
                }
            }
        } else {
            --cowData[5];
            cowData[3] = 4;
        }

    }

    /**
     * Updates each cow before drawing it. Direction 0 is drawn unflipped and direction 1 is
     * mirrored.
     */
    public final void drawCows(Graphics graphics) {
        for(int index = 0; index < this.cows.size(); ++index) {
            int[] cowData = (int[])this.cows.elementAt(index);
            this.updateCow(cowData);
            this.frameOffsetX = cowData[3] * this.cowFrameWidth;
            this.frameOffsetY = 0;
            if(cowData[2] == 0) {
                this.drawFrame(graphics, this.cowImage, cowData[0] - this.cameraX, cowData[1] - this.cameraY - this.scrollOffsetY, this.cowFrameWidth, this.cowFrameHeight, this.frameOffsetX, this.frameOffsetY, 0);
            } else {
                this.drawFlipped(graphics, this.cowImage, cowData[0] - this.cameraX, cowData[1] - this.cameraY - this.scrollOffsetY, this.cowFrameWidth, this.cowFrameHeight, this.frameOffsetX, this.frameOffsetY);
            }
        }

    }

    /**
     * Draws the full-size alert panel and sets aLeft and aHeight to the full-size values that
     * drawAlert's closing animation starts from.
     */
    public final void drawAlertBox(Graphics graphics) {
        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
        this.aLeft = 10;
        this.aHeight = this.ext.getHeight() - 28;
        graphics.setColor(16768358);
        graphics.fillRoundRect(this.aLeft, 18, this.ext.getWidth() - 20, this.aHeight, 7, 7);
        graphics.setColor(4206856);
        graphics.drawRoundRect(this.aLeft, 18, this.ext.getWidth() - 20, this.aHeight, 7, 7);
        graphics.setColor(16777215);
        graphics.fillRect(this.aLeft + 1, 30, this.ext.getWidth() - 21, 10);
        graphics.fillRect(this.aLeft + 1, 45, this.ext.getWidth() - 21, 3);
        graphics.setColor(15641907);
        graphics.fillRect(this.aLeft + 1, 70, this.ext.getWidth() - 21, 10);
        graphics.setColor(15986402);
        graphics.fillRoundRect(this.aLeft + 3, 18, this.ext.getWidth() - 27, this.aHeight, 7, 7);
        graphics.setColor(4206856);
        graphics.drawRoundRect(this.aLeft + 3, 18, this.ext.getWidth() - 27, this.aHeight, 4, 4);
        graphics.drawImage(this.questionImage, this.ext.getWidth(), 13, Graphics.TOP | Graphics.RIGHT);
    }

    public final void clearQuestionMark() {
        this.questionImage = null;
        System.gc();
    }

    /**
     * Acts only while the host state is "Game". Losing the last life resets the level to 1 and
     * lives to 3 and returns to the menu; otherwise the game state restarts.
     */
    public final void onDeath() {
        System.out.println("die: " + this.ext.gameState);
        if(this.ext.gameState.equals("Game")) {
            --this.lives;
            if(this.lives <= 0) {
                this.level = 1;
                this.lives = 3;
                this.ext.changeState(this.ext.MENU);
            } else {
                this.ext.changeState(this.ext.GAME);
            }
        }

    }

    /**
     * Converts pixels to a cell. Above the map it returns −1, below the map 1 (solid), on the
     * outer left or right column −1. Example: x 130, y 47 gives cell column 6, row 2, which is
     * chunk (0, 1), cell (2, 1).
     */
    public final int tileAt(int x, int y, boolean collect) {
        int tileY = y / this.tileSize;
        int tileX = x / this.tileSize;
        if(tileY < 0) {
            return -1;
        } else if(tileY >= this.levelMap.length * this.tileChunk1.length) {
            return 1;
        } else if(tileX > 0 && tileX < this.levelMap[0].length * this.tileChunk1[0].length - 1) {
            int chunkRow = tileY / 5;
            int chunkColumn = tileX / 5;
            int cellRow = tileY % 5;
            int cellColumn = tileX % 5;
            if(collect) {
                return this.collectPickupAt(this.levelMap[chunkRow][chunkColumn][cellRow][cellColumn], tileX, tileY, 0);
            } else {
                return this.levelMap[chunkRow][chunkColumn][cellRow][cellColumn];
            }
        } else {
            return -1;
        }
    }

    /**
     * The timer counts from 99 down to 1 while the boss fires: a bouncing shot at 75 and 25 and a
     * straight leftward shot at 50. At 0 the boss charges left to x 0, walks back to bossTargetX,
     * and the timer restarts at 100.
     */
    public final void updateBoss() {
        if(--this.bossTimer > 0) {
            if(this.bossTimer % 25 == 0) {
                if(this.bossTimer % 50 == 0) {
                    this.projectiles.addElement(new int[]{this.bossX, this.bossY + 40, 1, 3, 1, 0});
                } else {
                    this.bossShots.addElement(new int[]{this.bossX + 25, this.bossY + 50, 0, 0, 0});
                }
            }

            if(this.eventTimer % 6 == 0) {
                // Waiting alternates frames 2 and 3, while charging cycles frames 0–2.
                this.bossFrame = this.bossFrame < 3 ? this.bossFrame + 1 : 2;
            }
        } else {
            if(this.bossPhase == 0) {
                if(this.bossX > 0) {
                    this.bossX -= 5;
                    // Overlapping the hero during either part of the charge costs a life.
                    if(this.rectOverlap(this.bossX, this.bossY, this.bossFrameWidth, this.bossFrameHeight, this.heroX, this.heroY, this.heroFrameWidth, this.heroFrameHeight)) {
                        this.onDeath();
                    }
                } else {
                    this.bossPhase = 1;
                }
            } else if(this.bossX < this.bossTargetX) {
                this.bossX += 5;
                if(this.rectOverlap(this.bossX, this.bossY, this.bossFrameWidth, this.bossFrameHeight, this.heroX, this.heroY, this.heroFrameWidth, this.heroFrameHeight)) {
                    this.onDeath();
                }
            } else {
                this.bossTimer = 100;
                this.bossPhase = 0;
            }

            if(this.eventTimer % 3 == 0) {
                this.bossFrame = this.bossFrame < 2 ? this.bossFrame + 1 : 0;
            }
        }

    }

    public final void drawBoss(Graphics graphics) {
        this.updateBoss();
        this.frameOffsetX = this.bossFrame * this.bossFrameWidth;
        if(this.bossPhase == 0) {
            this.drawFrame(graphics, this.bossImage, this.bossX - this.cameraX, this.bossY - this.cameraY - this.scrollOffsetY, this.bossFrameWidth, this.bossFrameHeight, this.frameOffsetX, 0, 0);
        } else {
            this.drawFlipped(graphics, this.bossImage, this.bossX - this.cameraX, this.bossY - this.cameraY - this.scrollOffsetY, this.bossFrameWidth, this.bossFrameHeight, this.frameOffsetX, 0);
        }

    }

    /**
     * Each call moves the shot 5 px left and applies speed + 1 per frame. Below the boss's bottom
     * − 10 it bounces up at −11. Returns false once it leaves the left edge or hits the hero,
     * which costs a life.
     */
    public final boolean updateBossShot(int[] shot) {
        shot[1] += shot[4];
        ++shot[4];
        if(shot[1] > this.bossY + this.bossFrameHeight - 10) {
            shot[3] = 1;
            shot[4] = -11;
        }

        shot[0] -= 5;
        if(shot[0] < 0) {
            return false;
        } else if(this.rectOverlap(shot[0], shot[1], 8, 8, this.heroX, this.heroY, this.heroFrameWidth, this.heroFrameHeight)) {
            this.onDeath();
            return false;
        } else {
            return true;
        }
    }

    public final void drawBossShots(Graphics graphics) {
        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());

        for(int index = 0; index < this.bossShots.size(); ++index) {
            int[] shot = (int[])this.bossShots.elementAt(index);
            if(this.updateBossShot(shot)) {
                graphics.drawImage(this.bulletImages[0], shot[0] - this.cameraX, shot[1] - this.cameraY - this.scrollOffsetY, 0);
            } else {
                // The index is decremented after removal so the element that moves into this slot
                // is not skipped.
                this.bossShots.removeElementAt(index--);
            }
        }

    }

    /**
     * Saves ammo, level, lives, mode flags and the cow tally so the next init can restore them,
     * then releases the images.
     */
    public void reset() {
        this.moveLog = null;
        Record.getInstance().setSavedAmmo(new String[]{this.ammoCounts[0] + "", this.ammoCounts[1] + "", this.ammoCounts[2] + "", this.ammoCounts[3] + ""});
        this.setIntSession("level", this.level);
        this.setIntSession("lives", this.lives);
        this.setSession("storyMode", this.storyMode);
        this.setSession("ghostView", this.ghostEnabled);
        this.record.setDataInRS("cows", this.cowCount + "");
        System.out.println("reset game");
        this.releaseImages();
    }

    public final void releaseImages() {
        this.tilesImage = null;
        this.heroImage = null;
        this.nums = null;
        this.itemsImage = null;
        this.gunsImage = null;
        this.lassoImage = null;
        this.livesImage = null;
        this.lightImage = null;
        this.hudImage = null;
        this.interfaceImage = null;
        this.explosionImage = null;
        this.bossImage = null;
        this.cowImage = null;
        System.gc();
    }

    /**
     * Types 8–10 advance one step every third tick; at 11 the pickup is removed and true is
     * returned so the caller adjusts its loop index.
     */
    public final boolean updatePickupAnim(int[] pickupData) {
        if(pickupData[2] == 11) {
            this.pickups.removeElement(pickupData);
            return true;
        } else {
            if(pickupData[2] < 11 && this.eventTimer % 3 == 0) {
                ++pickupData[2];
            }

            return false;
        }
    }

    /**
     * A lasso thrown facing right starts at the last arc entry and one facing left at entry 0. The
     * stepLassoArc call sets the swing direction so later steps move back across the arc.
     */
    public final void startLasso() {
        this.lassoDir = this.facing;
        if(this.lassoDir == FACE_RIGHT) {
            this.lassoSwingForward = true;
            this.arcIndex = this.arcXTable.length - 1;
        } else {
            this.lassoSwingForward = false;
            this.arcIndex = 0;
        }

        this.stepLassoArc();
        this.lassoTipX = this.heroX + this.heroHalfWidth;
        this.lassoTipY = this.heroY + this.heroHalfHeight;
        this.lassoEndX = this.heroX + this.heroHalfWidth;
        this.lassoEndY = this.heroY + this.heroHalfHeight;
        this.lassoState = 1;
    }

    /**
     * Each explosion shows its two frames, one per draw, and is removed after the second.
     */
    public final void drawExplosions(Graphics graphics) {
        for(int index = 0; index < this.explosions.size(); ++index) {
            int[] explosion = (int[])this.explosions.elementAt(index);
            this.frameOffsetX = this.explosionImage.getWidth() / 2 * explosion[2];
            this.drawFrame(graphics, this.explosionImage, explosion[0] - this.cameraX, explosion[1] - this.cameraY - this.scrollOffsetY, this.explosionImage.getWidth() / 2, this.explosionImage.getHeight(), this.frameOffsetX, 0, 0);
            if(++explosion[2] > 1) {
                this.explosions.removeElementAt(index--);
            }
        }

    }

    /**
     * Two rectangles overlap when both their x spans and their y spans overlap.
     */
    public final boolean rectOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        return intervalsOverlap(x1, width1, x2, width2) && intervalsOverlap(y1, height1, y2, height2);
    }

    /**
     * Reports whether either end of the shorter interval lies strictly inside the longer one.
     * Example: (0, 10) and (5, 3) gives true because 5 lies between 0 and 10.
     */
    public static boolean intervalsOverlap(int start1, int length1, int start2, int length2) {
        if(length1 > length2) {
            return start2 > start1 && start2 < start1 + length1 || start2 + length2 > start1 && start2 + length2 < start1 + length1;
        } else {
            return start1 > start2 && start1 < start2 + length2 || start1 + length1 > start2 && start1 + length1 < start2 + length2;
        }
    }

    /**
     * Returns true on the first cow hit. Damage is the projectile type: types 1 and 3 take 1 and 3
     * off the cow's 3 health, so a type 1 shot needs three hits. A kill adds 5 points.
     */
    public final boolean hitCow(int x, int y, int width, int height, int damage) {
        for(int index = 0; index < this.cows.size(); ++index) {
            int[] cowData = (int[])this.cows.elementAt(index);
            if(this.rectOverlap(x, y, width, height, cowData[0], cowData[1], this.cowFrameWidth, this.cowFrameHeight)) {
                // gun 2 freezes the cow instead of hurting it
                if(damage == 2) {
                    // The freeze lasts 75 updateCow calls. During it the cow stands still, shows
                    // frame 4 and can be landed on.
                    cowData[5] = 75;
                } else {
                    cowData[4] -= damage;
                    if(cowData[4] <= 0) {
                        this.cows.removeElementAt(index);
                        ++this.cowCount;
                        if(this.cowCount == 100) {
                            this.alertActive = true;
                            this.alertText = "Congratulations! You won the Mad Cow Award by shooting 100 cows.";
                            this.aLeft = this.ext.getWidth() - 10;
                            this.aHeight = 18;
                            this.alertOpening = true;
                            this.showQuestionMark();
                            this.apiClient.setAward(this.record.getSessionID(), "1", "5");
                        }

                        this.score += 5;
                    }
                }

                return true;
            }
        }

        return false;
    }

    public final boolean catchCow(int x, int y, int width, int height) {
        for(int index = 0; index < this.cows.size(); ++index) {
            int[] cowData = (int[])this.cows.elementAt(index);
            if(this.rectOverlap(x, y, width, height, cowData[0], cowData[1], this.cowFrameWidth, this.cowFrameHeight)) {
                // landing on a frozen cow bounces the hero, anything else kills him
                if(y < cowData[1] && cowData[5] > 0) {
                    // A bounce reuses the jump speed and restarts eventTimer. The frozen cow is
                    // removed and leaves an explosion.
                    this.verticalSpeed = this.jumpSpeed;
                    this.eventTimer = 0;
                    this.inAir = true;
                    this.explosions.addElement(new int[]{cowData[0], cowData[1], 0});
                    this.cows.removeElementAt(index);
                } else {
                    this.onDeath();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Only cell values 1–9 count as solid; pickups are not checked here.
     */
    public final boolean isSolidAt(int x, int y) {
        int tile = this.tileAt(x, y, false);
        return tile >= 1 && tile <= 9;
    }

    public final boolean hitHeroRect(int x, int y, int width, int height) {
        if(this.rectOverlap(x, y, width, height, this.heroX, this.heroY, this.heroFrameWidth, this.heroFrameHeight)) {
            this.onDeath();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Probes the leading edge of the shot at its top, middle and bottom, then checks cows (owner
     * 0) or the hero (owner 1). Any wall, hit or map edge returns false. Otherwise the shot moves
     * 5 px and true is returned.
     */
    public final boolean updateProjectile(int[] projectile) {
        int step = projectile[2] == FACE_RIGHT ? 5 : -5;
        this.probeX = projectile[2] == FACE_RIGHT ? projectile[0] + shotWidth(projectile[3]) : projectile[0];
        if(this.probeX > 0 && this.probeX < (this.levelMap[0].length * this.tileChunk1[0].length - 1) * this.tileSize) {
            if(!this.isSolidAt(this.probeX, projectile[1]) && !this.isSolidAt(this.probeX, projectile[1] + shotHeight(projectile[3])) && !this.isSolidAt(this.probeX, projectile[1] + shotHeight(projectile[3]) / 2) && (projectile[4] == 0 && !this.hitCow(projectile[0], projectile[1], shotWidth(projectile[3]), shotHeight(projectile[3]), projectile[3]) || projectile[4] == 1 && !this.hitHeroRect(this.probeX, projectile[1], shotWidth(projectile[3]), shotHeight(projectile[3])))) {
                // On level 17 a hero shot that reaches the boss removes its type in health and
                // adds its type to the score. At 0 health the state changes to "Continued".
                if(this.level == 17 && projectile[4] == 0 && this.rectOverlap(projectile[0], projectile[1], shotWidth(projectile[3]), shotHeight(projectile[3]), this.bossX, this.bossY, this.bossFrameWidth, this.bossFrameHeight)) {
                    this.bossHealth -= projectile[3];
                    this.score += projectile[3];
                    if(this.bossHealth <= 0) {
                        this.ext.changeState("Continued");
                    }

                    return false;
                } else {
                    projectile[0] += step;
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Collision size per projectile type: type 1 is 13 × 8 and every other type 45 × 20.
     */
    public static int shotWidth(int gun) {
        switch(gun) {
            case 1:
                return 13;
            case 2:
                return 45;
            case 3:
                return 45;
            default:
                return 45;
        }
    }

    public static int shotHeight(int gun) {
        switch(gun) {
            case 1:
                return 8;
            case 2:
                return 20;
            case 3:
                return 20;
            default:
                return 20;
        }
    }

    /**
     * Moves and draws each projectile. A shot that stops is replaced by an explosion centred on
     * its leading edge.
     */
    public final void drawProjectiles(Graphics graphics) {
        for(int index = 0; index < this.projectiles.size(); ++index) {
            int[] projectile = (int[])this.projectiles.elementAt(index);
            if(this.updateProjectile(projectile)) {
                this.probeX = projectile[0] - this.cameraX;
                this.probeY = projectile[1] - this.cameraY - this.scrollOffsetY;
                this.frameOffsetX = projectile[5] * (this.bulletImages[projectile[3]].getWidth() / 3);
                this.frameOffsetY = 0;
                // Type 1 uses a single image. Other types use a three-frame strip that advances
                // every second tick; right-moving shots are mirrored in both cases.
                if(projectile[3] == 1) {
                    if(projectile[2] == FACE_RIGHT) {
                        this.drawFlipped(graphics, this.bulletImages[projectile[3]], this.probeX, this.probeY, this.bulletImages[projectile[3]].getWidth(), this.bulletImages[projectile[3]].getHeight(), 0, 0);
                    } else {
                        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
                        graphics.drawImage(this.bulletImages[projectile[3]], this.probeX, this.probeY, 0);
                    }
                } else {
                    if(projectile[2] == FACE_RIGHT) {
                        this.drawFlipped(graphics, this.bulletImages[projectile[3]], this.probeX, this.probeY, this.bulletImages[projectile[3]].getWidth() / 3, this.bulletImages[projectile[3]].getHeight(), this.frameOffsetX, this.frameOffsetY);
                    } else {
                        this.drawFrame(graphics, this.bulletImages[projectile[3]], this.probeX, this.probeY, this.bulletImages[projectile[3]].getWidth() / 3, this.bulletImages[projectile[3]].getHeight(), this.frameOffsetX, this.frameOffsetY, 0);
                    }

                    if(this.eventTimer % 2 == 0) {
                        projectile[5] = projectile[5] < 2 ? projectile[5] + 1 : 0;
                    }
                }
            } else {
                this.probeX = projectile[2] == FACE_RIGHT ? projectile[0] + shotWidth(projectile[3]) : projectile[0];
                this.probeY = projectile[1] + shotHeight(projectile[3]) / 2;
                // The explosion sheet has two frames, so width / 4 is half a frame and centres the
                // explosion horizontally on the probe point.
                this.explosions.addElement(new int[]{this.probeX - this.explosionImage.getWidth() / 4, this.probeY - this.explosionImage.getHeight() / 2, 0});
                this.projectiles.removeElementAt(index--);
            }
        }

    }

    /**
     * When grounded and not lassoing, tries a 5 px drop. If nothing is below, the hero really
     * moves down and the look-down scroll is cancelled; if blocked, moveHero snaps him back onto
     * the floor.
     */
    public final void stopScrollDown() {
        if(!this.inAir && this.lassoState == 0 && this.moveHero(0, 5)) {
            this.cameraScrollDown = false;
        }

    }

    /**
     * Gravity is added only on odd eventTimer ticks, so speed changes by 1 every two ticks. A jump
     * from −9 rises about 81 px if nothing blocks it, then falls at up to 5 px per tick.
     */
    public final void applyGravity() {
        if(this.eventTimer % 2 != 0) {
            this.verticalSpeed += this.gravity;
            if(this.verticalSpeed > this.maxVerticalSpeed) {
                this.verticalSpeed = this.maxVerticalSpeed;
            }
        }

        this.moveHero(0, this.verticalSpeed);
    }

    /**
     * Releasing a key clears its held flag. Releasing down also ends the look-down scroll.
     */
    public void handleKeyReleased(int keyCode) {
        if(this.ext.isLeft(keyCode)) {
            this.moveLeftHeld = false;
        }

        if(this.ext.isRight(keyCode)) {
            this.moveRightHeld = false;
        }

        if(this.ext.isDown(keyCode)) {
            this.cameraScrollDown = false;
            this.downHeld = false;
        }

        if(this.ext.isUp(keyCode)) {
            this.upHeld = false;
        }

        if(this.ext.isFire(keyCode)) {
            this.fireHeld = false;
        }

    }

    /**
     * The hero sheet has 5 poses side by side, shown through a clip one frame wide. The gun sheet
     * has 5 columns and 3 rows: the column follows the pose, the row follows selectedGun, and it
     * is drawn 10 px below the hero's top.
     */
    public final void drawHero(Graphics graphics) {
        this.updateHeroFrame();
        int frame = this.heroFrame % 5;
        if(this.facing == FACE_RIGHT) {
            graphics.setClip(this.heroX - this.cameraX, this.heroY - this.cameraY - this.scrollOffsetY, this.heroFrameWidth, this.heroFrameHeight);
            graphics.drawImage(this.heroImage, this.heroX - this.cameraX - frame * this.heroFrameWidth, this.heroY - this.cameraY - this.scrollOffsetY, 0);
            graphics.setClip(this.heroX - this.cameraX, this.heroY + 10 - this.cameraY - this.scrollOffsetY, this.gunsImage.getWidth() / 5, this.gunsImage.getHeight() / 3);
            graphics.drawImage(this.gunsImage, this.heroX - frame * (this.gunsImage.getWidth() / 5) - this.cameraX, this.heroY + 10 - this.cameraY - this.scrollOffsetY - this.selectedGun * this.gunsImage.getHeight() / 3, 0);
        } else {
            this.drawFlipped(graphics, this.heroImage, this.heroX - this.cameraX, this.heroY - this.cameraY - this.scrollOffsetY, this.heroFrameWidth, this.heroFrameHeight, frame * this.heroFrameWidth, 0);
            this.drawFlipped(graphics, this.gunsImage, this.heroX - this.cameraX, this.heroY + 10 - this.cameraY - this.scrollOffsetY, this.gunsImage.getWidth() / 5, this.gunsImage.getHeight() / 3, frame * (this.gunsImage.getWidth() / 5), this.selectedGun * this.gunsImage.getHeight() / 3);
        }

    }

    /**
     * Picks a new pose on every second call: firing, then airborne or swinging, then running, then
     * idle, in that order of priority.
     */
    public final void updateHeroFrame() {
        if(this.animIndex == 0) {
            if(this.fireHeld) {
                this.heroFrame = 4;
            } else if(this.inAir || this.lassoState == 2) {
                this.heroFrame = 2;
            } else if(this.moveLeftHeld || this.moveRightHeld) {
                this.runIndex = this.runIndex < this.runFrames.length - 1 ? this.runIndex + 1 : 0;
                this.heroFrame = this.runFrames[this.runIndex];
            } else {
                this.idleIndex = this.idleIndex < this.idleFrames.length - 1 ? this.idleIndex + 1 : 0;
                this.heroFrame = this.idleFrames[this.idleIndex];
            }

            this.animIndex = 0;
        }

        ++this.animIndex;
        if(this.animIndex > 1) {
            this.animIndex = 0;
        }

    }

    /**
     * Takes the next recorded move and updates the ghost's direction flag when its x changes the
     * other way. It draws the recorded rope when there is one, then the sprite (true means
     * unflipped), with the recorded name and score above it.
     */
    public final void drawGhost(Graphics graphics) {
        GhostData ghostMove = MoveRecorder.getInstance().getGhostMove();
        if(this.ghostX != ghostMove.x && this.ghostX < ghostMove.x != MoveRecorder.getInstance().getGhostDir()) {
            MoveRecorder.getInstance().setGhostDir(this.ghostX < ghostMove.x);
        }

        this.ghostX = ghostMove.x;
        this.ghostY = ghostMove.y;
        this.updateGhostAnim(ghostMove);
        int frame = this.ghostFrame % 5;
        if(ghostMove.lassoX != 0) {
            graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
            graphics.setColor(211472868);
            graphics.drawLine(this.ghostX + this.heroFrameWidth / 2 - this.cameraX, this.ghostY + 20 - this.cameraY - this.scrollOffsetY, ghostMove.lassoX - this.cameraX, ghostMove.lassoY - this.cameraY - this.scrollOffsetY);
            graphics.setColor(14215148);
            graphics.drawLine(this.ghostX + this.heroFrameWidth / 2 - this.cameraX + 1, this.ghostY + 20 - this.cameraY - this.scrollOffsetY, ghostMove.lassoX - this.cameraX + 1, ghostMove.lassoY - this.cameraY - this.scrollOffsetY);
        }

        if(MoveRecorder.getInstance().getGhostDir()) {
            graphics.setClip(this.ghostX - this.cameraX, this.ghostY - this.cameraY - this.scrollOffsetY, this.heroFrameWidth, this.heroFrameHeight);
            graphics.drawImage(this.ghostImage, this.ghostX - this.cameraX - frame * this.heroFrameWidth, this.ghostY - this.cameraY - this.scrollOffsetY, 0);
        } else {
            this.drawFlipped(graphics, this.ghostImage, this.ghostX - this.cameraX, this.ghostY - this.cameraY - this.scrollOffsetY, this.heroFrameWidth, this.heroFrameHeight, frame * this.heroFrameWidth, 0);
        }

        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
        graphics.setColor(211472868);
        graphics.drawString(this.ghostUserName + " " + this.ghostScore, this.ghostX + this.heroFrameWidth / 2 - this.cameraX + 1, this.ghostY - this.cameraY - this.scrollOffsetY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Shares the hero's animIndex without advancing it. drawHero has already advanced it this
     * frame, so the ghost picks a pose on the frames between the hero's pose changes. A non-zero
     * recorded x switches the ghost to the run cycle.
     */
    public final void updateGhostAnim(GhostData data) {
        if(this.animIndex == 0) {
            if(data.jump) {
                this.ghostFrame = 2;
            } else {
                this.ghostIdleIndex = this.ghostIdleIndex < this.idleFrames.length - 1 ? this.ghostIdleIndex + 1 : 0;
                this.ghostFrame = this.idleFrames[this.ghostIdleIndex];
            }

            if(data.x != 0) {
                this.ghostRunIndex = this.ghostRunIndex < this.runFrames.length - 1 ? this.ghostRunIndex + 1 : 0;
                this.ghostFrame = this.runFrames[this.ghostRunIndex];
            }
        }

    }

    /**
     * Points above the map are passable. −2 and solid values 1–9 block. Everything else passes,
     * including the −1 returned outside the map's side columns.
     */
    public final boolean isPassable(int x, int y, boolean collect) {
        if(y < 0) {
            return true;
        } else {
            int tile = this.tileAt(x, y, collect);
            if(tile == -1 && collect) {
                return true;
            } else if(tile == -2) {
                return false;
            } else if(tile >= 1 && tile <= 9) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Fills the screen with bgCol and draws the pre-built background centred on the bottom edge;
     * it ignores the camera, so it does not scroll.
     */
    public final void drawBackground(Graphics graphics) {
        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
        graphics.setColor(this.bgCol);
        graphics.fillRect(0, 0, this.ext.getWidth(), this.ext.getHeight());
        graphics.drawImage(this.bg, this.ext.getWidth() / 2, this.ext.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * The confirm keys (several raw and Canvas codes) start the closing animation. The down and up
     * groups scroll the alert text by 15 px.
     */
    public final void handleAlertKeys(int keyCode) {
        if(keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE || keyCode == 10) {
            this.alertOpening = false;
            this.txt_y = 28;
            System.out.println("handleGameAlertKeys");
        }

        if(keyCode == -2 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN || keyCode == 40) {
            this.txt_y -= 15;
        }

        if(keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP || keyCode == 38) {
            this.txt_y += 15;
        }

    }

    /**
     * If the tip is already in a solid tile, it hooks: state 2 and walking stops, and the rope
     * length is computed. Otherwise the tip moves 20 px up and 20 px in the facing direction, and
     * is retracted once it is more than 200 px sideways from the hero's centre.
     */
    public final void extendLasso() {
        this.lassoStep = this.lassoDir == FACE_RIGHT ? this.lassoRise : -this.lassoRise;
        int tile = this.tileAt(this.lassoTipX, this.lassoTipY, false);
        if(tile >= 1 && tile <= 9) {
            this.prevLassoEndX = this.lassoEndX;
            this.prevLassoEndY = this.lassoEndY;
            this.lassoState = 2;
            this.inAir = false;
            this.moveRightHeld = false;
            this.moveLeftHeld = false;
            this.computeLassoLength();
        } else {
            this.lassoTipX += this.lassoStep;
            this.lassoTipY -= this.lassoRise;
            if(this.heroX + this.heroHalfWidth + 200 < this.lassoTipX || this.heroX + this.heroHalfWidth - 200 > this.lassoTipX) {
                this.lassoState = 3;
            }
        }

    }

    /**
     * Computes the new end from tip + length × table / 1000 and moves the hero by the change since
     * the last end. At length 50 and index 15 the end sits 0 px across and 49 px below the tip.
     * Any collision releases the lasso.
     */
    public final void swingLasso() {
        this.stepLassoArc();
        this.lassoEndY = this.lassoTipY + this.lassoLength * this.arcYTable[this.arcIndex] / 1000;
        this.lassoDeltaY = this.lassoEndY - this.prevLassoEndY;
        this.lassoEndX = this.lassoTipX + this.lassoLength * this.arcXTable[this.arcIndex] / 1000;
        this.lassoDeltaX = this.lassoEndX - this.prevLassoEndX;
        this.prevLassoEndX = this.lassoEndX;
        this.prevLassoEndY = this.lassoEndY;
        this.lassoSwingFree = this.moveHero(this.lassoDeltaX, this.lassoDeltaY);
        if(!this.lassoSwingFree) {
            this.lassoState = 3;
        }

    }

    public final void computeLassoLength() {
        this.dxSq = (this.lassoEndX - this.lassoTipX) * (this.lassoEndX - this.lassoTipX);
        this.dySq = (this.lassoTipY - this.lassoEndY) * (this.lassoTipY - this.lassoEndY);
        this.distSq = this.dxSq + this.dySq;
        // integer square root by subtracting successive integers from half the squared distance
        this.distSq = this.distSq + 1 >> 1;
        this.sqrtRoot = 0;

        // Example: tip 30 px across and 40 px up gives 2500, halved to 1250. Subtracting 0 through
        // 49 leaves 25, which is not above 50, so the length is 50 and the speed tier is 2.
        while(this.distSq > this.sqrtRoot) {
            this.distSq -= this.sqrtRoot++;
        }

        this.lassoLength = this.sqrtRoot;
        if(this.lassoLength <= 250 && this.lassoLength >= 10) {
            if(this.lassoLength > 50) {
                this.lassoSpeedTier = 1;
            } else {
                this.lassoSpeedTier = 2;
            }
        } else {
            this.lassoState = 3;
        }

    }

    /**
     * Moves arcIndex by the speed tier, clamped to 0–30. It keeps going forward until it reaches
     * 30 and backward until it reaches 0, then reverses, so the swing oscillates across the table.
     */
    public final void stepLassoArc() {
        if(this.lassoSwingForward) {
            this.arcIndex = this.arcIndex < this.arcXTable.length - this.lassoSpeedTier ? this.arcIndex + this.lassoSpeedTier : this.arcXTable.length - 1;
            if(this.arcIndex == this.arcXTable.length - 1) {
                this.lassoSwingForward = false;
                return;
            }
        } else {
            this.arcIndex = this.arcIndex > this.lassoSpeedTier ? this.arcIndex - this.lassoSpeedTier : 0;
            if(this.arcIndex != 0) {
                this.lassoSwingForward = false;
                return;
            }
        }

        this.lassoSwingForward = true;
    }

    /**
     * If the end is above the tip, it moves 20 px down per frame in the tip's column. Once it is
     * level with or below the tip the lasso is gone, so a rope hanging below the tip disappears on
     * the first call.
     */
    public final void retractLasso() {
        if(this.lassoEndY < this.lassoTipY) {
            this.lassoEndX = this.lassoTipX;
            this.lassoEndY += this.lassoRise;
        } else {
            this.lassoState = 0;
        }

    }

    /**
     * Moves the hero by the change in end y, sets the end back to the hero's centre, and changes
     * the rope length by −amount for the next swing step.
     */
    public final void adjustLasso(int amount) {
        this.lassoEndY += amount;
        this.lassoDeltaY = this.lassoEndY - this.prevLassoEndY;
        this.moveHero(0, this.lassoDeltaY);
        this.lassoEndY = this.heroY + this.heroHalfHeight;
        this.prevLassoEndY = this.lassoEndY;
        this.lassoLength += amount * -1;
    }

    public final void drawLasso(Graphics graphics) {
        graphics.setClip(0, 0, this.ext.getWidth(), this.ext.getHeight());
        graphics.setColor(14070566);
        graphics.drawLine(this.lassoTipX - this.cameraX, this.lassoTipY - this.cameraY - this.scrollOffsetY, this.lassoEndX - this.cameraX, this.lassoEndY - this.cameraY - this.scrollOffsetY);
        graphics.setColor(9334016);
        graphics.drawLine(this.lassoTipX - this.cameraX + 1, this.lassoTipY - this.cameraY - this.scrollOffsetY, this.lassoEndX - this.cameraX + 1, this.lassoEndY - this.cameraY - this.scrollOffsetY);
        graphics.drawImage(this.lassoImage, this.lassoTipX - this.cameraX - 2, this.lassoTipY - this.cameraY - this.scrollOffsetY, 0);
    }

    /**
     * Advances the lasso for its state and draws it; state 0 draws nothing.
     */
    public final void updateLassoState(Graphics graphics) {
        switch(this.lassoState) {
            case 1:
                this.extendLasso();
                this.drawLasso(graphics);
                return;
            case 2:
                this.swingLasso();
                this.drawLasso(graphics);
                return;
            case 3:
                this.retractLasso();
                this.drawLasso(graphics);
                break;
            default:
                break;
        }

    }

    /**
     * Draws only the visible cells plus one spare on each side, clamped to the map. Example:
     * cameraX 130 on a 176 px screen covers columns 5 to 15.
     */
    public final void drawTiles(Graphics graphics) {
        int firstColumn = this.cameraX / this.tileSize - 1;
        int lastColumn = firstColumn + this.ext.getWidth() / this.tileSize + 2;
        int firstRow = (this.cameraY + this.scrollOffsetY) / this.tileSize - 1;
        int lastRow = firstRow + this.ext.getHeight() / this.tileSize + 2;
        if(lastRow > this.levelMap.length * this.tileChunk1.length - 1) {
            lastRow = this.levelMap.length * this.tileChunk1.length - 1;
        }

        if(firstRow < 0) {
            firstRow = 0;
        }

        if(lastColumn > this.levelMap[0].length * this.tileChunk1[0].length - 1) {
            lastColumn = this.levelMap[0].length * this.tileChunk1[0].length - 1;
        }

        if(firstColumn < 0) {
            firstColumn = 0;
        }

        graphics.setColor(0);

        // Tile art is 39 px tall and starts 14 px above its cell, so neighbouring tiles overlap.
        // Drawing from the bottom-right corner to the top-left decides which one ends up on top.
        for(int row = lastRow; row >= firstRow; --row) {
            for(int column = lastColumn; column >= firstColumn; --column) {
                int chunkRow = row / 5;
                int chunkColumn = column / 5;
                int cellRow = row % 5;
                int cellColumn = column % 5;
                int screenX = column * this.tileSize - this.cameraX;
                int screenY = row * this.tileSize - this.cameraY - this.scrollOffsetY;
                if(screenX + this.tileSize > 0 && screenX < this.ext.getWidth() && screenY + this.tileSize > 0 && screenY < this.ext.getHeight() + this.tileSize && this.levelMap[chunkRow][chunkColumn][cellRow][cellColumn] != 0) {
                    // The tile sheet has 6 tiles per row, 20 px wide and 39 px tall. Value 12
                    // gives 11 % 6 = 5, so x 100, and 11 / 6 = 1, so y 39.
                    int sourceX = this.tileSize * ((this.levelMap[chunkRow][chunkColumn][cellRow][cellColumn] - 1) % 6);
                    int sourceY = 39 * ((this.levelMap[chunkRow][chunkColumn][cellRow][cellColumn] - 1) / 6);
                    graphics.setClip(screenX, screenY - 14, 20, 39);
                    graphics.drawImage(this.tilesImage, screenX - sourceX, screenY - sourceY - 14, 0);
                }
            }
        }

        for(int index = 0; index < this.pickups.size(); ++index) {
            int[] pickupData = (int[])this.pickups.elementAt(index);
            int screenX = pickupData[0] * this.tileSize - this.cameraX;
            int screenY = pickupData[1] * this.tileSize - this.cameraY - this.scrollOffsetY;
            // Types 14 and up (hints) are never drawn. Types 8–11 advance their fade here, and
            // types 12 and 13 get no image because the sheet is indexed only below 12.
            if(screenX + this.tileSize > 0 && screenX < this.ext.getWidth() && screenY < this.ext.getHeight() && screenY + this.tileSize > 0 && pickupData[2] < 14) {
                if(pickupData[2] >= 8) {
                    if(this.updatePickupAnim(pickupData)) {
                        --index;
                    }
                } else if(pickupData[2] < 7) {
                    if(pickupData[2] >= 4 && pickupData[2] <= 6) {
                        this.setEnemyFacing(pickupData, screenX);
                        screenY += 10;
                    } else if(pickupData[2] == 3) {
                        screenY -= 5;
                    } else if(pickupData[2] == 2 || pickupData[2] == 1) {
                        screenY -= 10;
                    }
                } else {
                    screenY -= 10;
                }

                if(pickupData[2] < 12) {
                    int sourceX = this.tileSize * (pickupData[2] % 12);
                    graphics.setClip(screenX, screenY, 20, 39);
                    graphics.drawImage(this.itemsImage, screenX - sourceX, screenY, 0);
                }
            }
        }

    }

    /**
     * Returns the recorded path in addMove format. It is only valid between init and reset,
     * because reset sets moveLog to null.
     */
    public String getGhost() {
        return this.moveLog.toString();
    }
}
