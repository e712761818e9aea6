/*
 * Runs one level at a time of a ball-shooting puzzle on a fixed 240 by 320 canvas, where balls sit
 * in a 16 by 11 grid whose odd rows are offset by half a ball. A Timer runs a RepaintTask2 every
 * frameDelay ms, and paint both draws and, in running mode, advances the game: it moves the fired
 * ball, snaps it to a cell on contact, flood-fills its color group with markMatches and tryAttach,
 * removes and scores matches, adds balls after a shot without a match, and loads the next ball.
 * Taps aim and fire in running mode and choose overlay buttons in the pause, level-complete,
 * failed, game-won and score-submit modes, with screenMode shared by paint and the handlers. Grid
 * state lives in ballGrid for sprites, colorGrid for color indices and visitedGrid for per-shot
 * marks, all reset by startLevel, which must run before the first running frame.
 */
package app;

import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most game state changes happen inside paint's running mode rather than in a separate update
 * step, so game speed is tied to how often paint runs: the shot moves 7 pixels per painted frame.
 */
public final class GameCanvas
        extends Canvas {

    /**
     * Set after a shot that touched the grid without making a match; attachShotBall adds new balls
     * later in the same running paint and clears it, and while it is set the next turn cannot
     * start.
     */
    private boolean pendingAttach;
    /**
     * Becomes true once the moving ball has hit a side wall or the top; a later bottom bounce with
     * this set ends the shot as a miss.
     */
    private boolean bounced;
    /**
     * Last edge the moving ball hit: 0 bottom (also the value after loadShooter), 1 left, 2 top, 3
     * right.
     */
    private int bounceSide;
    /**
     * Ball sprites by row (16) and column (11), null for an empty cell; odd rows sit half a ball
     * further right, so their diagonal neighbors are at col + 1 rather than col - 1.
     */
    private ExplosionSprite ballGrid[][];
    private BubbleSprite shooter;
    private LevelData level;
    protected MainMenuCanvas menu;
    private ScoreSubmitForm scoreForm;
    public SoundPlayer sound;
    /**
     * Count of grid rows the intro has drawn so far; grows by one per intro paint.
     */
    private int introFrame;
    /**
     * Sizes of the first ball frame; they double as the grid cell size used for snapping and
     * placement.
     */
    protected static final int ballWidth;
    protected static final int ballHeight;
    private int highScore;

    static {
        // Cell sizes come from the ball image, so ball art of another size changes every grid
        // position and snap computation.
        ballWidth = Images.ballFrames[0].getWidth();
        ballHeight = Images.ballFrames[0].getHeight();
        cellWidth = ballWidth;
        cellHeight = ballHeight;
        Images.messageBox.getWidth();
        Images.messageBox.getHeight();
        // A shot touches a grid ball when the squared distance between their centers is at most
        // 361, that is when the centers are within 19 pixels.
        hitRadiusSq = 19 * 19;
        // Timer period in milliseconds; at 70 ms the game runs at about 14 frames per second, and
        // updateAds derives its tick counts from 1000 / 70 = 14.
        frameDelay = 70;
    }

    /**
     * True from the first contact of the current shot until the next turn starts; it stops the
     * collision scan from handling a second ball and stops the ball's movement.
     */
    private boolean collided;
    /**
     * Shot direction in degrees: 0 points right, 90 straight up, 180 left, because each movement
     * step subtracts the sine from y.
     */
    private double aimAngle;
    private double aimRadians;
    /**
     * Bowl rotation passed to rotateImage, kept at aimAngle - 90 so an upward aim of 90 degrees
     * leaves the bowl unrotated.
     */
    private double spriteRotation;
    private static int cellWidth;
    private static int cellHeight;
    /**
     * Color index per cell, -1 for empty and 99 for the special ball drawn with Images.ball99; a
     * snapped shot writes its color here only if the cell was -1.
     */
    protected int colorGrid[][];
    /**
     * Per-shot marks: -1 means unmarked, any other value is the color of a cell that markMatches
     * or tryAttach selected for removal.
     */
    private int visitedGrid[][];
    /**
     * Number of cells markMatches marked with the shot's color; the shot cell itself is counted
     * when a neighbor's recursion reaches back to it.
     */
    private int matchCount;
    /**
     * Number of differently colored balls tryAttach accepted as loose; any rejected candidate
     * resets it to 0.
     */
    private int looseCount;
    /**
     * Static, so the current level survives between canvases; it runs from 1 up to 60.
     */
    protected static int currentLevel = 1;
    private static boolean scoreSubmitting = false;
    /**
     * True when the current shot's same-colored group has more than two balls.
     */
    private boolean hasMatch;
    /**
     * Signals that the current shot is over; paint starts the next turn when this is set and
     * pendingAttach is not.
     */
    private boolean turnReady;
    /**
     * Balls removed by a match, kept so paintFalling can draw their effect until the next turn
     * empties the vector.
     */
    private Vector fallingBalls;
    private Random random;
    /**
     * Points of the current level; totalScore accumulates completed levels and is the value shown
     * as total and offered for submission.
     */
    private int roundScore;
    protected int totalScore;
    /**
     * Vertical centers of the overlay buttons: menuY for the failed, won and submit screens,
     * menuRowY for the level-complete screen.
     */
    private int menuY;
    private int menuRowY;
    /**
     * Gates the end of a shot: after a match, turnReady and the level-complete overlay both wait
     * for this to be true; within this class it is only ever cleared.
     */
    protected boolean shotReady;
    private boolean introRunning;
    /**
     * While set, dropTopRow clears one grid row per frame after a failed level.
     */
    private boolean rowDropping;
    /**
     * Color indices of the ball loaded in the shooter and of the preview shown below it.
     */
    private int currentBall;
    private int nextBall;
    private boolean levelComplete;
    private boolean levelFailed;
    private boolean gameWon;
    /**
     * Pause button size, used for its hit box in running mode.
     */
    private int pauseWidth;
    private int pauseHeight;
    private int[] rotationOffset;
    /**
     * Button image sizes and spacing that place both the overlay buttons in paint and their hit
     * boxes in pointerReleased; the two must use the same arithmetic to line up.
     */
    private int buttonWidth;
    private int buttonHeight;
    private int buttonGap;
    /**
     * Bowl image drawn each running frame; replaced by a rotated copy when the aim changes and
     * reset to the plain bowl each turn.
     */
    private Image aimImage;
    /**
     * Integer color indices from which shooter balls and added balls are drawn; collectColors
     * rebuilds it from the colors left on the grid.
     */
    private Vector colorList;
    /**
     * Selects what paint draws and which taps the pointer handlers act on: 0 intro, 1 running, 2
     * pause, 3 level complete, 4 level failed, 5 game won, 6 score-submit prompt; negative values
     * draw nothing.
     */
    private int screenMode;
    private static int hitRadiusSq;
    /**
     * Frames since a match was found; the coin sound plays only on frame 0, so each match plays it
     * once.
     */
    private byte soundFrames;
    private Image backBuffer;
    private SoundStore settings;
    /**
     * Row counter for dropTopRow: row rowsFalling - 1 is cleared next, and 16 means start at the
     * bottom row.
     */
    private int rowsFalling;
    /**
     * Set by a tap to request a new rotated bowl; rotation rebuilds a pixel array, so it is done
     * only when this is set.
     */
    private boolean aimDirty;
    /**
     * When true, paint shows a message instead of the game; set from sizeChanged.
     */
    private boolean wrongSize;
    /**
     * Non-null exactly while frames are scheduled; startTimer and stopTimer check it so repeated
     * calls do not stack timers.
     */
    private Timer frameTimer;
    private static int frameDelay;
    /**
     * Frames counted by updateAds to space out AppHost.requestAds calls.
     */
    private int adTicks;

    /**
     * Builds the helpers that take this canvas, then stores the sound setting as on before reading
     * it, so each new canvas starts with sound enabled and loads the sound clips. Button sizes are
     * read once here; startLevel must still be called before the game can be painted in running
     * mode.
     */
    protected GameCanvas(MainMenuCanvas menu) {
        aimAngle = 0.0;
        aimRadians = 0.0;
        spriteRotation = 0.0;
        collided = false;
        matchCount = 0;
        looseCount = 0;
        hasMatch = false;
        roundScore = 0;
        screenMode = 0;
        soundFrames = 0;
        introFrame = 0;
        rowsFalling = 16;
        aimDirty = false;
        wrongSize = false;
        adTicks = 0;
        this.menu = menu;
        setFullScreenMode(true);
        scoreForm = new ScoreSubmitForm(this);
        sound = new SoundPlayer(this);
        settings = new SoundStore(this);
        // A 240 by 320 offscreen image; all game coordinates assume this fixed screen size.
        backBuffer = Image.createImage(240, 320);
        random = new Random();
        settings.saveSound(true);
        settings.loadSound();
        if (settings.soundOn) {
            sound.loadSounds();
        }
        // Two-element array that rotateImage fills with the rotated image's top-left offset.
        rotationOffset = new int[2];
        pauseWidth = Images.pauseButton.getWidth();
        pauseHeight = Images.pauseButton.getHeight();
        buttonWidth = Images.menuButton.getWidth();
        buttonHeight = Images.menuButton.getHeight();
        buttonGap = 5;
    }

    /**
     * Resets every per-level field for currentLevel and shows the intro. The color list must be
     * built before the two pickRandomColor calls, and the grid sprites before loadShooter and the
     * first running paint; screenMode 0 together with introRunning makes paint run the intro
     * first.
     */
    protected final void startLevel() {
        System.gc();
        // Starting the timer does nothing when it already runs, so the retry and next-level taps
        // can call this repeatedly.
        startTimer();
        screenMode = 0;
        System.out.println("GameLevel :" + currentLevel);
        // Sprites are built from colorGrid once the new LevelData exists.
        level = new LevelData(this, currentLevel);
        buildBallSprites();
        collided = false;
        pendingAttach = false;
        // The stored high score is read fresh each level into highScore, which finishShot compares
        // with totalScore.
        menu.highScoreStore.loadSetting();
        highScore = SettingStore.setting;
        roundScore = 0;
        menuY = 228;
        menuRowY = 231;
        rowDropping = false;
        aimAngle = 0.0;
        spriteRotation = 0.0;
        shotReady = false;
        // A new int array holds zeros, which would read as marks, so clearVisited sets every cell
        // to -1 straight away.
        visitedGrid = new int[16][11];
        clearVisited();
        introFrame = 0;
        soundFrames = 0;
        if (level != null) {
            // Only the first colorCount entries of level.colors are offered; pickRandomColor draws
            // from this list.
            colorList = new Vector();
            for (int i = 0; i < level.colorCount; i++) {
                colorList.addElement(new Integer(level.colors[i]));
            }
        }
        aimDirty = false;
        aimImage = Images.bowl;
        clearFallingBalls();
        fallingBalls = new Vector();
        bounced = false;
        turnReady = false;
        levelComplete = false;
        levelFailed = false;
        gameWon = false;
        hasMatch = false;
        matchCount = 0;
        looseCount = 0;
        // Both balls come from the level's color list; loadShooter then places the current one
        // above the preview.
        currentBall = pickRandomColor();
        nextBall = pickRandomColor();
        loadShooter(currentBall);
        introRunning = true;
        // Clears any pressed state of the top and bottom areas left from an earlier screen.
        unnamed.AppHost.setTopPressed(false);
        unnamed.AppHost.setBottomPressed(false);
        System.out.println("START GAME..........>>>>>>>>>>");
    }


    /**
     * Synchronized like the pointer handlers, so mode changes from taps and from paint do not
     * interleave.
     */
    private synchronized void setMode(int mode) {
        screenMode = mode;
    }


    /**
     * Draws the first introFrame rows and adds a row per call. The call that finds introFrame at
     * 16 draws all 16 rows, ends the intro and switches to running mode, so the intro takes 17
     * paints.
     */
    private synchronized void paintIntro(Graphics g) {
        if (introRunning) {

            for (int row = 0; row < introFrame; row++) {
                for (int col = 0; col < 11; col++) {

                    if (ballGrid[row][col] != null) {
                        ballGrid[row][col].paint(g);
                    }
                }
            }

            if (introFrame < 16) {
                introFrame++;
            } else {
                introRunning = false;
                introFrame = 0;
                setMode(1);//MODE_RUNNING
                System.out.println("MODE RUNNINGGGGGGGGGGG>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
        }
    }


    /**
     * Returns a random entry of colorList, or 0 when the list is null. An empty list passes max -1
     * to randomInt, which throws IllegalArgumentException.
     */
    private int pickRandomColor() {
        int colorIndex = 0;

        if (colorList != null) {
            int listIndex = randomInt(0, colorList.size() - 1, random);
            colorIndex = Integer.parseInt(colorList.elementAt(listIndex).toString());
        }
        return colorIndex;
    }

    /**
     * Only color indices 0 to 5 create a shooter; any other value leaves the previous shooter in
     * place. The ball sits at x 120, two ball heights plus the AppHost bottom height above the
     * screen bottom, and stays idle until a tap fires it.
     */
    private void loadShooter(int color) {
        if (color >= 0 && color < 6) {
            shooter = new BubbleSprite(this, Images.ballFrames[color], color,
                    120,
                    320 - 2 * ballHeight - unnamed.AppHost.getBottomHeight(), false);
            // A new shot starts with no bounce recorded.
            bounceSide = 0;
        }
    }

    /**
     * Replaces ballGrid with a new 16 by 11 array and creates a sprite for each colorGrid cell
     * other than -1. Centers: y = row * h + h / 2; x = 25 + col * w + w / 2 on even rows and 25 +
     * col * w + w on odd rows. With a 20-pixel ball, row 0 col 0 sits at (35, 10) and row 1 col 0
     * at (45, 30).
     */
    private void buildBallSprites() {
        if (ballGrid != null) {
            ballGrid = null;
            System.gc();
        }

        ballGrid = new ExplosionSprite[16][11];


        // A null colorGrid leaves the new grid empty.
        if (colorGrid != null) {

            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 11; col++) {
                    if (colorGrid[row][col] != -1) {
                        // odd rows are shifted half a ball to the right
                        if (row % 2 == 0) {
                            // Cells holding 99 use the special ball image; others index ballFrames
                            // by their color.
                            if (colorGrid[row][col] == 99) {
                                ballGrid[row][col] = new ExplosionSprite(this, Images.ball99, colorGrid[row][col],
                                        25 + col * ballWidth + ballWidth / 2,
                                        row * ballHeight + ballHeight / 2, false);
                            } else {
                                ballGrid[row][col] = new ExplosionSprite(this, Images.ballFrames[colorGrid[row][col]], colorGrid[row][col],
                                        25 + col * ballWidth + ballWidth / 2,
                                        row * ballHeight + ballHeight / 2, false);
                            }
                        } else {

                            if (colorGrid[row][col] == 99) {
                                ballGrid[row][col] = new ExplosionSprite(this, Images.ball99, colorGrid[row][col],
                                        25 + col * ballWidth + ballWidth,
                                        row * ballHeight + ballHeight / 2, false);
                            } else {
                                ballGrid[row][col] = new ExplosionSprite(this, Images.ballFrames[colorGrid[row][col]], colorGrid[row][col],
                                        25 + col * ballWidth + ballWidth,
                                        row * ballHeight + ballHeight / 2, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the stored flag, stores its opposite, then reads again so settings.soundOn holds the
     * new value; any exception is only printed.
     */
    protected final void toggleSound() {
        try {
            settings.loadSound();
            if (settings.soundOn) {
                settings.saveSound(false);

            } else {
                settings.saveSound(true);

            }
            settings.loadSound();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // returns a value in 0..max; the lower bound is not used
    private static int randomInt(int min, int max, Random random) {
        // Scales a double in [0, 1) by max + 1 and truncates, so each of 0..max is equally likely:
        // with max 3, 0.99 gives 3.96, which becomes 3. Only max is checked; a negative max
        // throws.
        if (0 > max) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        // The long keeps max + 1 from overflowing when max is Integer.MAX_VALUE.
        long range = max + 1L;
        long fraction = (long) (range * random.nextDouble());
        int randomNumber = (int) fraction;
        return randomNumber;
    }

    // scales the image to 55x55 pixels; the size arguments are not used
    public static Image downscaleImage(int nw, int nh, Image src) {

        // Area-averages the source into a 55 by 55 ARGB image in fixed point with 16 subpixels per
        // pixel. Each output pixel's alpha averages over all covered source area, while its color
        // averages only over non-transparent pixels weighted by their alpha, so transparent edges
        // do not darken the result.
        if (null == src) {
            throw new IllegalArgumentException("Invalid width or height or the given image is null!");
        }

        int w = src.getWidth();
        int h = src.getHeight();
        // rgb holds the whole source image row by row.
        int[] rgb = new int[w * h];

        src.getRGB(rgb, 0, w, 0, 0, w, h);
        int[] r = new int[55 * 55];

        final int ONE = 16;

        // Use area averaging

        final int XLIMIT = 55;
        final int YLIMIT = 55;

        // Start of each output column in source pixels times 16. For a 110-pixel-wide source,
        // column 1 starts at 1 * 110 * 16 / 55 = 32, exactly source pixel 2.
        final int[] xPixStart = new int[XLIMIT + 1];
        for (int i = 0, ns = XLIMIT; i <= XLIMIT; i++) {
            xPixStart[i] = ((i * w) * ONE) / ns;
        }

        // lmx is the covered part of a column's first source pixel, rmx that of the pixel at its
        // end, both in sixteenths. In the 110-pixel case column 0 gets lmx 16 and rmx 0, so it
        // takes source pixels 0 and 1 fully and skips pixel 2.
        final int[] lmx = new int[XLIMIT];
        final int[] rmx = new int[XLIMIT];
        for (int i = 0; i < XLIMIT; i++) {
            lmx[i] = ONE - (xPixStart[i]) % ONE;
            rmx[i] = (xPixStart[i + 1]) % ONE;
        }

        final int[] yPixStart = new int[YLIMIT + 1];
        for (int i = 0, ns = YLIMIT; i <= YLIMIT; i++) {
            yPixStart[i] = ((i * h) * ONE) / ns;
        }
        for (int i = 0; i < YLIMIT; i++) {

            // The same span, edge weights and first and last source rows for output row i; >>> 4
            // divides by 16.
            final int yst = yPixStart[i];
            final int yen = yPixStart[i + 1];
            final int sy = yst >>> 4;
            final int ey = yen >>> 4;
            final int tmy = ONE - yst % ONE;
            final int bmy = yen % ONE;
            for (int j = 0; j < XLIMIT; j++) {

                final int xst = xPixStart[j];
                final int xen = xPixStart[j + 1];
                final int sx = xst >>> 4;
                final int ex = xen >>> 4;

                int p;
                int q;

                int alp = 0;
                int scal = 0;
                int red = 0;
                int grn = 0;
                int blu = 0;
                int ina = 0;

                for (int k = sy; k <= ey; k++) {

                    // Row weight: the whole span when it lies within one source row, the partial
                    // top or bottom weight on the edge rows, and 16 for rows fully inside. Rows
                    // with weight 0 add nothing.
                    int wgt = ONE;
                    if (sy == ey) {
                        wgt = yen - yst;
                    } else if (k == sy) {
                        wgt = tmy;
                    } else if (k == ey) {
                        wgt = bmy;
                    }
                    if (wgt == 0) {
                        continue;
                    }

                    // Column weights follow the same rule as the row weights.
                    for (int l = sx; l <= ex; l++) {

                        int xw = ONE;
                        if (sx == ex) {
                            xw = xen - xst;
                        } else if (l == sx) {
                            xw = lmx[j];
                        } else if (l == ex) {
                            xw = rmx[j];
                        }
                        if (xw == 0) {
                            continue;
                        }

                        // pq, at most 16 * 16 = 256, is the area weight of this source pixel; scal
                        // sums it for every pixel, including transparent ones.
                        int pq = xw * wgt;
                        scal += pq;

                        p = rgb[l + k * w];
                        // Fully transparent pixels count toward area but add no alpha or color.
                        if ((q = p >>> 24) == 0) {
                            continue;
                        }
                        // Color weights are scaled by the pixel's alpha, so a half-transparent
                        // pixel counts half as much toward red, green and blue.
                        pq *= q;
                        alp += pq;

                        {
                            q = (p >>> 16) & 0xFF;
                            red += pq * q;
                            q = (p >>> 8) & 0xFF;
                            grn += pq * q;
                            q = (p & 0xFF);
                            blu += pq * q;
                            ina += pq;
                        }
                    }
                }

                // scale
                if (alp > 0) {
                    // Alpha is divided by total area, colors by the alpha-weighted area ina, which
                    // is positive whenever alp is. An area with no opaque pixel yields 0, fully
                    // transparent black.
                    alp /= scal;
                    red /= ina;
                    grn /= ina;
                    blu /= ina;
                } else {
                    alp = 0;
                }
                {
                    // Packs the averaged channels as 0xAARRGGBB.
                    r[i * XLIMIT + j] = (alp << 24) | (red << 16) | (grn << 8) | blu;
                }
            }
        }

        // true keeps the alpha channel in the created image.
        return Image.createRGBImage(r, XLIMIT, YLIMIT, true);
    }

    /**
     * Rotates srcImg by degrees about (pivotX, pivotY) by forward mapping each source pixel into a
     * square of side 2 * r + 1, r being the pivot's distance from the image corner. The square's
     * offset relative to the source goes into dstXY[0] and dstXY[1]. Positive degrees turn the
     * picture counterclockwise on screen: at 90, a pixel 10 to the right of the pivot lands 10
     * above it.
     */
    private static Image rotateImage(Image srcImg, int pivotX, int pivotY, double degrees, int[] dstXY) {

        int srcWidth = srcImg.getWidth();
        int srcHeight = srcImg.getHeight();
        int srcRgbData[] = new int[srcWidth * srcHeight];
        srcImg.getRGB(srcRgbData, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        double pivotRadius = Math.sqrt(pivotX * pivotX + pivotY * pivotY);


        // For a 40 by 30 image with its pivot at the center (20, 15), r = 25 and the result is 51
        // by 51; with a centered pivot no pixel lies farther than r from it.
        int dstSize = (int) (2 * pivotRadius + 1);
        int dstRgbData[] = new int[dstSize * dstSize];

        float cosTheta, sinTheta;


        double radian = degrees * Math.PI / 180;
        sinTheta = (float) Math.sin(radian);
        cosTheta = (float) Math.cos(radian);


        for (int srcX = 0; srcX < srcWidth; srcX++) {
            for (int srcY = 0; srcY < srcHeight; srcY++) {
                int dstX = (int) (pivotRadius
                        + (srcX - pivotX) * cosTheta
                        + (srcY - pivotY) * sinTheta);
                int dstY = (int) (pivotRadius
                        + (srcY - pivotY) * cosTheta
                        - (srcX - pivotX) * sinTheta);


                // Each source pixel is written to two horizontally adjacent destination pixels,
                // which covers some of the gaps forward mapping leaves between rotated pixels.
                dstRgbData[dstY * dstSize + dstX] = srcRgbData[srcY * srcWidth + srcX];
                dstRgbData[dstY * dstSize + dstX + 1] = srcRgbData[srcY * srcWidth + srcX];

            }
        }


        for (int i = 0; i < dstXY.length; i++) {
            dstXY[i] = (int) (pivotX - pivotRadius);
        }
        dstXY[0] = (int) (pivotX - pivotRadius);
        dstXY[1] = (int) (pivotY - pivotRadius);

        // Destination pixels never written stay 0, which is transparent since alpha processing is
        // on.
        return Image.createRGBImage(dstRgbData, dstSize, dstSize, true);
    }

    /**
     * Multiplies a by itself once per step while t < b, so b = 2.0 gives a * a and b = 0 gives 1;
     * a fractional b rounds the count up.
     */
    private static double powDouble(double a, double b) {
        double varTemp = 1;
        for (int t = 0; t < b; t++) {
            varTemp *= a;
        }
        return varTemp;
    }

    /**
     * Plays the click clip only when sound is on.
     */
    private void playSoundEffect() {
        if (settings.soundOn) {
            sound.play(sound.clickPlayer, 1);
        }
    }

    /**
     * Recursive flood fill from the shot cell over the six hex neighbors. An unmarked neighbor of
     * the shot's color is marked, counted in matchCount and expanded; an unmarked neighbor of
     * another color, other than 99, goes to tryAttach. Balls of color 99 are never passed to
     * tryAttach. Recursion depth grows with the group size, up to the 176 cells.
     */
    private void markMatches(int color, int row, int col) {
        // Even rows: the diagonal neighbors above and below are at col - 1, because the odd rows
        // beside them are shifted half a ball right.
        if (row % 2 == 0) {
            if (col - 1 >= 0) {
                if (visitedGrid[row][col - 1] == -1) {
                    if (ballGrid[row][col - 1] != null) {
                        if (color == ballGrid[row][col - 1].color) {
                            visitedGrid[row][col - 1] = color;
                            matchCount++;
                            markMatches(color, row, col - 1);

                        } else if (color != ballGrid[row][col - 1].color && ballGrid[row][col - 1].color != 99) {
                            tryAttach(color, row, col - 1);

                        }
                    }
                }
            }


            if (col + 1 < 11) {
                if (visitedGrid[row][col + 1] == -1) {
                    if (ballGrid[row][col + 1] != null) {
                        if (color == ballGrid[row][col + 1].color) {
                            visitedGrid[row][col + 1] = color;
                            matchCount++;
                            markMatches(color, row, col + 1);
                        } else if (color != ballGrid[row][col + 1].color && ballGrid[row][col + 1].color != 99) {
                            tryAttach(color, row, col + 1);

                        }
                    }
                }
            }


            if (row - 1 >= 0) {
                if (visitedGrid[row - 1][col] == -1) {
                    if (ballGrid[row - 1][col] != null) {
                        if (color == ballGrid[row - 1][col].color) {
                            visitedGrid[row - 1][col] = color;
                            matchCount++;
                            markMatches(color, row - 1, col);
                        } else if (color != ballGrid[row - 1][col].color && ballGrid[row - 1][col].color != 99) {
                            tryAttach(color, row - 1, col);

                        }
                    }
                }
            }


            if (row + 1 < 16) {
                if (visitedGrid[row + 1][col] == -1) {
                    if (ballGrid[row + 1][col] != null) {
                        if (color == ballGrid[row + 1][col].color) {
                            visitedGrid[row + 1][col] = color;
                            matchCount++;
                            markMatches(color, row + 1, col);
                        } else if (color != ballGrid[row + 1][col].color && ballGrid[row + 1][col].color != 99) {
                            tryAttach(color, row + 1, col);

                        }
                    }
                }
            }


            // Upper-left diagonal, then lower-left.
            if (col - 1 >= 0 && row - 1 >= 0) {
                if (visitedGrid[row - 1][col - 1] == -1) {
                    if (ballGrid[row - 1][col - 1] != null) {
                        if (color == ballGrid[row - 1][col - 1].color) {
                            visitedGrid[row - 1][col - 1] = color;
                            matchCount++;
                            markMatches(color, row - 1, col - 1);
                        } else if (color != ballGrid[row - 1][col - 1].color && ballGrid[row - 1][col - 1].color != 99) {
                            tryAttach(color, row - 1, col - 1);

                        }
                    }
                }

            }


            if (col - 1 >= 0 && row + 1 < 16) {
                if (visitedGrid[row + 1][col - 1] == -1) {
                    if (ballGrid[row + 1][col - 1] != null) {
                        if (color == ballGrid[row + 1][col - 1].color) {
                            visitedGrid[row + 1][col - 1] = color;
                            matchCount++;
                            markMatches(color, row + 1, col - 1);

                        } else if (color != ballGrid[row + 1][col - 1].color && ballGrid[row + 1][col - 1].color != 99) {
                            tryAttach(color, row + 1, col - 1);
                        }
                    }
                }
            }

        } else {

            // Odd rows: the same four straight neighbors, with the diagonals at col + 1.
            if (col - 1 >= 0) {
                if (visitedGrid[row][col - 1] == -1) {
                    if (ballGrid[row][col - 1] != null) {
                        if (color == ballGrid[row][col - 1].color) {
                            visitedGrid[row][col - 1] = color;
                            matchCount++;
                            markMatches(color, row, col - 1);
                        } else if (color != ballGrid[row][col - 1].color && ballGrid[row][col - 1].color != 99) {
                            tryAttach(color, row, col - 1);

                        }
                    }
                }
            }

            if (col + 1 < 11) {
                if (visitedGrid[row][col + 1] == -1) {
                    if (ballGrid[row][col + 1] != null) {
                        if (color == ballGrid[row][col + 1].color) {
                            visitedGrid[row][col + 1] = color;
                            matchCount++;
                            markMatches(color, row, col + 1);
                        } else if (color != ballGrid[row][col + 1].color && ballGrid[row][col + 1].color != 99) {
                            tryAttach(color, row, col + 1);

                        }
                    }
                }
            }

            if (row - 1 >= 0) {
                if (visitedGrid[row - 1][col] == -1) {
                    if (ballGrid[row - 1][col] != null) {
                        if (color == ballGrid[row - 1][col].color) {
                            visitedGrid[row - 1][col] = color;
                            matchCount++;
                            markMatches(color, row - 1, col);

                        } else if (color != ballGrid[row - 1][col].color && ballGrid[row - 1][col].color != 99) {
                            tryAttach(color, row - 1, col);

                        }
                    }
                }
            }
            if (row + 1 < 16) {
                if (visitedGrid[row + 1][col] == -1) {
                    if (ballGrid[row + 1][col] != null) {
                        if (color == ballGrid[row + 1][col].color) {
                            visitedGrid[row + 1][col] = color;
                            matchCount++;
                            markMatches(color, row + 1, col);
                        } else if (color != ballGrid[row + 1][col].color && ballGrid[row + 1][col].color != 99) {
                            tryAttach(color, row + 1, col);

                        }
                    }
                }
            }

            // Upper-right diagonal, then lower-right.
            if (col + 1 < 11 && row - 1 >= 0) {
                if (visitedGrid[row - 1][col + 1] == -1) {
                    if (ballGrid[row - 1][col + 1] != null) {
                        if (color == ballGrid[row - 1][col + 1].color) {
                            visitedGrid[row - 1][col + 1] = color;
                            matchCount++;
                            markMatches(color, row - 1, col + 1);

                        } else if (color != ballGrid[row - 1][col + 1].color && ballGrid[row - 1][col + 1].color != 99) {
                            tryAttach(color, row - 1, col + 1);
                        }
                    }
                }
            }
            if (col + 1 < 11 && row + 1 < 16) {
                if (visitedGrid[row + 1][col + 1] == -1) {
                    if (ballGrid[row + 1][col + 1] != null) {
                        if (color == ballGrid[row + 1][col + 1].color) {
                            visitedGrid[row + 1][col + 1] = color;
                            matchCount++;
                            markMatches(color, row + 1, col + 1);

                        } else if (color != ballGrid[row + 1][col + 1].color && ballGrid[row + 1][col + 1].color != 99) {
                            tryAttach(color, row + 1, col + 1);

                        }
                    }
                }
            }
        }

        // Each nested call rewrites hasMatch, and the outermost call finishes last with the final
        // count. A shot beside two touching balls of its color in a line: the first neighbor
        // counts 1, its recursion reaches the shot cell for 2 and the far ball for 3, and 3 > 2
        // sets hasMatch. With only one same-colored neighbor the count stops at 2.
        if (matchCount > 2) {
            hasMatch = true;
        } else {
            hasMatch = false;
        }
    }

    /**
     * Decides whether a differently colored neighbor of the group comes away with it. The ball
     * qualifies only when each of its neighbors is empty, of the shot's color, or 99; it is then
     * marked with its own color and counted in looseCount, so the removal step takes it along when
     * hasMatch is set. It also runs for shots with no match, and the next turn's clearVisited
     * erases those marks.
     */
    private void tryAttach(int color, int row, int col) {
        // Starts true so a ball on the grid edge, with fewer neighbors, is judged only on those it
        // has.
        boolean canAttach = true;
        // A missing sprite or an already marked cell is left alone.
        if (ballGrid[row][col] != null) {
            if (visitedGrid[row][col] == -1) {
                if (row % 2 == 0) {

                    if (col - 1 >= 0) {

                        if (ballGrid[row][col - 1] == null) {
                            canAttach = true;
                        } else if (ballGrid[row][col - 1] != null) {
                            if (ballGrid[row][col - 1].color != color && ballGrid[row][col - 1].color != 99) {
                                canAttach = false;

                            } else {
                                canAttach = true;
                            }
                        }
                    }
                    // Once a neighbor disqualifies the ball, the remaining checks are skipped.
                    if (col + 1 < 11 && canAttach) {
                        if (ballGrid[row][col + 1] == null) {
                            canAttach = true;
                        } else if (ballGrid[row][col + 1] != null) {
                            if (ballGrid[row][col + 1].color != color && ballGrid[row][col + 1].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }


                    if (row - 1 >= 0 && canAttach) {
                        if (ballGrid[row - 1][col] == null) {
                            canAttach = true;
                        } else if (ballGrid[row - 1][col] != null) {
                            if (ballGrid[row - 1][col].color != color && ballGrid[row - 1][col].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }


                    if (row + 1 < 16 && canAttach) {
                        if (ballGrid[row + 1][col] == null) {
                            canAttach = true;
                        } else if (ballGrid[row + 1][col] != null) {
                            if (ballGrid[row + 1][col].color != color && ballGrid[row + 1][col].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }


                    if (row - 1 >= 0 && col - 1 >= 0 && canAttach) {
                        if (ballGrid[row - 1][col - 1] == null) {
                            canAttach = true;
                        } else if (ballGrid[row - 1][col - 1] != null) {
                            if (ballGrid[row - 1][col - 1].color != color && ballGrid[row - 1][col - 1].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }


                    if (row + 1 < 16 && col - 1 >= 0 && canAttach) {
                        if (ballGrid[row + 1][col - 1] == null) {
                            canAttach = true;
                        } else if (ballGrid[row + 1][col - 1] != null) {
                            if (ballGrid[row + 1][col - 1].color != color && ballGrid[row + 1][col - 1].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }
                } else {

                    if (col - 1 >= 0) {

                        if (ballGrid[row][col - 1] == null) {
                            canAttach = true;
                        } else if (ballGrid[row][col - 1] != null) {
                            if (ballGrid[row][col - 1].color != color && ballGrid[row][col - 1].color != 99) {
                                canAttach = false;

                            } else {
                                canAttach = true;
                            }
                        }
                    }
                    if (col + 1 < 11 && canAttach) {
                        if (ballGrid[row][col + 1] == null) {
                            canAttach = true;
                        } else if (ballGrid[row][col + 1] != null) {
                            if (ballGrid[row][col + 1].color != color && ballGrid[row][col + 1].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }


                    if (row - 1 >= 0 && canAttach) {
                        if (ballGrid[row - 1][col] == null) {
                            canAttach = true;
                        } else if (ballGrid[row - 1][col] != null) {
                            if (ballGrid[row - 1][col].color != color && ballGrid[row - 1][col].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }


                    if (row + 1 < 16 && canAttach) {
                        if (ballGrid[row + 1][col] == null) {
                            canAttach = true;
                        } else if (ballGrid[row + 1][col] != null) {
                            if (ballGrid[row + 1][col].color != color && ballGrid[row + 1][col].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }


                    if (row - 1 >= 0 && col + 1 < 11 && canAttach) {
                        if (ballGrid[row - 1][col + 1] == null) {
                            canAttach = true;
                        } else if (ballGrid[row - 1][col + 1] != null) {
                            if (ballGrid[row - 1][col + 1].color != color && ballGrid[row - 1][col + 1].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }


                    if (row + 1 < 16 && col + 1 < 11 && canAttach) {
                        if (ballGrid[row + 1][col + 1] == null) {
                            canAttach = true;
                        } else if (ballGrid[row + 1][col + 1] != null) {
                            if (ballGrid[row + 1][col + 1].color != color && ballGrid[row + 1][col + 1].color != 99) {
                                canAttach = false;
                            } else {
                                canAttach = true;
                            }
                        }
                    }
                }
                // Example: a red ball next to a blue shot group with only blue and empty cells
                // around it is marked; a red ball that also touches a green one is not.
                if (canAttach) {
                    visitedGrid[row][col] = ballGrid[row][col].color;
                    looseCount++;
                    return;
                } else {
                    // A rejected ball resets looseCount to 0, so the score counts only the loose
                    // balls accepted after the last rejection, while earlier accepted balls keep
                    // their marks.
                    looseCount = 0;
                }
            }
        }
    }

    /**
     * Draws each removed ball's effect; the vector is emptied when the next turn starts.
     */
    private void paintFalling(Graphics g) {
        if (fallingBalls != null && !fallingBalls.isEmpty()) {
            for (int i = 0; i < fallingBalls.size(); i++) {

                final ExplosionSprite ball = (ExplosionSprite) fallingBalls.elementAt(i);
                ball.drawEffect(g);


            }
        }
    }

    /**
     * -1 is the unmarked value read by markMatches, tryAttach and the removal loop.
     */
    private void clearVisited() {
        if (visitedGrid != null) {
            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 11; col++) {
                    visitedGrid[row][col] = -1;
                }
            }
        }
    }

    private void clearFallingBalls() {
        if (fallingBalls != null) {
            fallingBalls.removeAllElements();
        }
    }

    // fills empty cells next to balls with new balls after a shot without a match
    private void attachShotBall() {
        // Runs from paint every running frame but acts only when pendingAttach is set. The first
        // pass counts, for each empty cell, how many non-99 balls border it; the second gives
        // cells with one or two bordering balls a color from pickDifferentColor, based on the
        // first bordering ball in row-major order, while cells touched by three or more stay
        // empty. The third pass creates sprites with the grid's position formula.
        if (pendingAttach) {
            int newColors[][] = new int[16][11];
            int newNeighbor[][] = new int[16][11];

            // colorList is rebuilt first so pickDifferentColor chooses only from colors still on
            // the grid; it is non-empty whenever a non-99 ball remains, and only such balls lead
            // to pickDifferentColor calls.
            collectColors();

            // newColors holds -1 or the color chosen for an empty cell; newNeighbor counts the
            // balls bordering each cell.
            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 11; col++) {
                    newColors[row][col] = -1;
                    newNeighbor[row][col] = 0;
                }
            }

            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 11; col++) {

                    if (ballGrid[row][col] != null && ballGrid[row][col].color != 99) {

                        if (row % 2 == 0) {

                            if (col - 1 >= 0) {
                                if (ballGrid[row][col - 1] == null && newColors[row][col - 1] == -1) {
                                    newNeighbor[row][col - 1]++;
                                }
                            }


                            if (col + 1 < 11) {
                                if (ballGrid[row][col + 1] == null && newColors[row][col + 1] == -1) {
                                    newNeighbor[row][col + 1]++;
                                }
                            }


                            if (row - 1 >= 0) {
                                if (ballGrid[row - 1][col] == null && newColors[row - 1][col] == -1) {
                                    newNeighbor[row - 1][col]++;
                                }
                            }


                            if (row + 1 < 16) {
                                if (ballGrid[row + 1][col] == null && newColors[row + 1][col] == -1) {
                                    newNeighbor[row + 1][col]++;
                                }
                            }


                            if (col - 1 >= 0 && row - 1 >= 0) {
                                if (ballGrid[row - 1][col - 1] == null && newColors[row - 1][col - 1] == -1) {
                                    newNeighbor[row - 1][col - 1]++;
                                }
                            }


                            if (col - 1 >= 0 && row + 1 < 16) {
                                if (ballGrid[row + 1][col - 1] == null && newColors[row + 1][col - 1] == -1) {
                                    newNeighbor[row + 1][col - 1]++;
                                }
                            }
                        } else {
                            if (col - 1 >= 0) {
                                if (ballGrid[row][col - 1] == null && newColors[row][col - 1] == -1) {
                                    newNeighbor[row][col - 1]++;
                                }
                            }


                            if (col + 1 < 11) {
                                if (ballGrid[row][col + 1] == null && newColors[row][col + 1] == -1) {
                                    newNeighbor[row][col + 1]++;
                                }
                            }


                            if (row - 1 >= 0) {
                                if (ballGrid[row - 1][col] == null && newColors[row - 1][col] == -1) {
                                    newNeighbor[row - 1][col]++;
                                }
                            }


                            if (row + 1 < 16) {
                                if (ballGrid[row + 1][col] == null && newColors[row + 1][col] == -1) {
                                    newNeighbor[row + 1][col]++;
                                }
                            }


                            if (col + 1 < 11 && row - 1 >= 0) {
                                if (ballGrid[row - 1][col + 1] == null && newColors[row - 1][col + 1] == -1) {
                                    newNeighbor[row - 1][col + 1]++;
                                }
                            }


                            if (col + 1 < 11 && row + 1 < 16) {
                                if (ballGrid[row + 1][col + 1] == null && newColors[row + 1][col + 1] == -1) {
                                    newNeighbor[row + 1][col + 1]++;
                                }
                            }
                        }
                    }
                }
            }
            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 11; col++) {
                    if (ballGrid[row][col] != null && ballGrid[row][col].color != 99) {

                        if (row % 2 == 0) {

                            if (col - 1 >= 0) {
                                if (ballGrid[row][col - 1] == null && newColors[row][col - 1] == -1) {
                                    // The first ball in scan order to reach a cell fixes its
                                    // color, because later visits see newColors != -1. Example: an
                                    // empty cell under two balls is filled; a pocket touched by
                                    // three balls stays empty.
                                    if (newNeighbor[row][col - 1] > 0 && newNeighbor[row][col - 1] < 3) {
                                        newColors[row][col - 1] = pickDifferentColor(ballGrid[row][col].color);
                                    }

                                }
                            }


                            if (col + 1 < 11) {
                                if (ballGrid[row][col + 1] == null && newColors[row][col + 1] == -1) {

                                    if (newNeighbor[row][col + 1] > 0 && newNeighbor[row][col + 1] < 3) {
                                        newColors[row][col + 1] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }


                            if (row - 1 >= 0) {
                                if (ballGrid[row - 1][col] == null && newColors[row - 1][col] == -1) {


                                    if (newNeighbor[row - 1][col] > 0 && newNeighbor[row - 1][col] < 3) {
                                        newColors[row - 1][col] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }


                            if (row + 1 < 16) {
                                if (ballGrid[row + 1][col] == null && newColors[row + 1][col] == -1) {


                                    if (newNeighbor[row + 1][col] > 0 && newNeighbor[row + 1][col] < 3) {
                                        newColors[row + 1][col] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }


                            if (col - 1 >= 0 && row - 1 >= 0) {
                                if (ballGrid[row - 1][col - 1] == null && newColors[row - 1][col - 1] == -1) {
                                    if (newNeighbor[row - 1][col - 1] > 0 && newNeighbor[row - 1][col - 1] < 3) {
                                        newColors[row - 1][col - 1] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }


                            if (col - 1 >= 0 && row + 1 < 16) {
                                if (ballGrid[row + 1][col - 1] == null && newColors[row + 1][col - 1] == -1) {
                                    if (newNeighbor[row + 1][col - 1] > 0 && newNeighbor[row + 1][col - 1] < 3) {
                                        newColors[row + 1][col - 1] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }
                        } else {
                            if (col - 1 >= 0) {
                                if (ballGrid[row][col - 1] == null && newColors[row][col - 1] == -1) {


                                    if (newNeighbor[row][col - 1] > 0 && newNeighbor[row][col - 1] < 3) {
                                        newColors[row][col - 1] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }


                            if (col + 1 < 11) {
                                if (ballGrid[row][col + 1] == null && newColors[row][col + 1] == -1) {

                                    if (newNeighbor[row][col + 1] > 0 && newNeighbor[row][col + 1] < 3) {
                                        newColors[row][col + 1] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }


                            if (row - 1 >= 0) {
                                if (ballGrid[row - 1][col] == null && newColors[row - 1][col] == -1) {


                                    if (newNeighbor[row - 1][col] > 0 && newNeighbor[row - 1][col] < 3) {
                                        newColors[row - 1][col] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }


                            if (row + 1 < 16) {
                                if (ballGrid[row + 1][col] == null && newColors[row + 1][col] == -1) {


                                    if (newNeighbor[row + 1][col] > 0 && newNeighbor[row + 1][col] < 3) {
                                        newColors[row + 1][col] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }


                            if (col + 1 < 11 && row - 1 >= 0) {
                                if (ballGrid[row - 1][col + 1] == null && newColors[row - 1][col + 1] == -1) {
                                    if (newNeighbor[row - 1][col + 1] > 0 && newNeighbor[row - 1][col + 1] < 3) {
                                        newColors[row - 1][col + 1] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }


                            if (col + 1 < 11 && row + 1 < 16) {
                                if (ballGrid[row + 1][col + 1] == null && newColors[row + 1][col + 1] == -1) {

                                    if (newNeighbor[row + 1][col + 1] > 0 && newNeighbor[row + 1][col + 1] < 3) {
                                        newColors[row + 1][col + 1] = pickDifferentColor(ballGrid[row][col].color);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // New balls go into ballGrid only; colorGrid is left as it was.
            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 11; col++) {
                    if (ballGrid[row][col] == null && newColors[row][col] != -1) {
                        if (row % 2 == 0) {
                            ballGrid[row][col] = new ExplosionSprite(this, Images.ballFrames[newColors[row][col]], newColors[row][col],
                                    25 + col * ballWidth + ballWidth / 2,
                                    row * ballHeight + ballHeight / 2, false);
                        } else {
                            ballGrid[row][col] = new ExplosionSprite(this, Images.ballFrames[newColors[row][col]], newColors[row][col],
                                    25 + col * ballWidth + ballWidth,
                                    row * ballHeight + ballHeight / 2, false);
                        }
                    }
                }
            }
            System.out.println("generateBallInBallMatrix() Ball Generated in Ball Matrix,,,,,,,,,,,,");
            pendingAttach = false;
            // Added balls may reach row 15, so the loss check runs before the turn is released.
            checkDanger();
            turnReady = true;
        }
    }

    // mostly returns the same color, sometimes another one from the list
    private int pickDifferentColor(int color) {
        // Finds the index of color in colorList (0 if absent), picks a random different index when
        // the list has more than one entry, then returns the original color for randomInt results
        // 0 to 3 and the other color for 4, so the same color comes back four times in five. A
        // one-entry list returns that entry; colorList must not be empty.
        int basePos = 0;
        int newColor = 0;
        boolean select = true;
        for (int i = 0; i < colorList.size(); i++) {
            int baseColor = Integer.parseInt(colorList.elementAt(i).toString());
            if (baseColor == color) {
                basePos = i;
                break;
            }
        }
        // With two or more colors the loop retries until the index differs from basePos.
        while (select) {
            if (colorList.size() > 1) {
                newColor = randomInt(0, colorList.size() - 1, random);
                if (newColor != basePos) {
                    select = false;
                }
            } else {
                newColor = basePos;
                select = false;
            }
        }

        int newInt = randomInt(0, 4, random);
        if (newInt >= 0 && newInt < 4) {
            newColor = Integer.parseInt(colorList.elementAt(basePos).toString());
        } else {
            newColor = Integer.parseInt(colorList.elementAt(newColor).toString());
        }
        return newColor;
    }

    /**
     * Empties colorList and refills it with the distinct non-99 colors on the grid in row-major
     * order, so new balls only use colors still in play. An empty grid leaves the list empty.
     * colorList must already exist, as startLevel creates it.
     */
    private void collectColors() {
        if (colorList != null) {
            if (!colorList.isEmpty()) {
                colorList.removeAllElements();
            }
        }

        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 11; col++) {
                if (ballGrid[row][col] != null && ballGrid[row][col].color != 99) {
                    if (!colorList.isEmpty()) {
                        boolean select = false;
                        // select ends true only if no entry equals this ball's color; a found
                        // entry breaks out with select false.
                        for (int i = 0; i < colorList.size(); i++) {
                            int baseColor = Integer.parseInt(colorList.elementAt(i).toString());
                            if (baseColor == ballGrid[row][col].color) {
                                select = false;
                                break;
                            } else {
                                select = true;
                            }
                        }
                        if (select) {
                            colorList.addElement(new Integer(ballGrid[row][col].color));
                        }
                    } else {
                        colorList.addElement(new Integer(ballGrid[row][col].color));
                    }
                }
            }
        }
    }

    /**
     * After a loss, removes one grid row per call from the bottom up: rowsFalling 16 clears row
     * 15, then 15 clears row 14, down to row 0. The call with rowsFalling 0 clears nothing, stops
     * the drop and resets the counter, so the drop takes 17 frames.
     */
    private synchronized void dropTopRow() {
        if (levelFailed && rowDropping) {

            for (int col = 0; col < 11; col++) {
                if (rowsFalling - 1 >= 0) {
                    if (ballGrid[rowsFalling - 1][col] != null) {
                        ballGrid[rowsFalling - 1][col] = null;
                    }
                }
            }

            if (rowsFalling > 0) {
                rowsFalling--;
            } else {

                rowDropping = false;
                rowsFalling = 16;
            }
        }
    }

    /**
     * The level is lost when any ball occupies the last row (15) after a shot without a match; a
     * match on this shot skips the check. It also starts the row drop from the bottom row.
     */
    private final synchronized void checkDanger() {
        if (!levelFailed && !hasMatch) {

            for (int col = 0; col < 11; col++) {

                if (ballGrid[15][col] != null) {
                    levelFailed = true;
                    rowDropping = true;
                    rowsFalling = 16;
                    return;
                }
            }
        }
    }

    /**
     * Called right after a shot's removal step. The level is complete when no ball other than 99
     * remains, so 99 balls never have to be cleared. On completion the round score is added to the
     * total and, below level 60, entry currentLevel of LevelStore.unlocked is set and saved. The
     * high score follows totalScore, the sum across levels, and is saved on every shot where the
     * total is at least the high score.
     */
    private final synchronized void finishShot() {
        if (!gameWon && !levelComplete) {
            boolean clean = true;

            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 11; col++) {

                    // Stops at the first remaining ball other than 99; the outer break then ends
                    // the scan.
                    if (ballGrid[row][col] != null && ballGrid[row][col].color != 99) {
                        clean = false;
                        break;
                    }
                }
                if (!clean) {
                    break;
                }
            }

            levelComplete = clean;

            // Must follow the levelComplete assignment, since checkGameWon reads it.
            checkGameWon();

            if (levelComplete) {
                totalScore += roundScore;

                // No unlock entry is stored after level 60.
                if (currentLevel < 60) {
                    LevelStore.unlocked[currentLevel] = true;
                    menu.levels.save(true, currentLevel, LevelStore.unlocked, "Bubble Clusterz");
                    menu.levels.load();
                }
            }

            System.out.println("TotalScore ::::::" + totalScore);
            if (totalScore >= highScore) {
                highScore = totalScore;
                menu.highScoreStore.saveSetting(highScore);
            }
        }
    }

    /**
     * Completing level 60 marks the game won, which sends paint to mode 5 instead of 3.
     */
    private final synchronized void checkGameWon() {
        if (levelComplete && level != null) {
            if (level.number == 60) {
                gameWon = true;
            }
        }
    }

    private void paintBalls(Graphics g) {
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 11; col++) {
                if (ballGrid[row][col] != null) {
                    ballGrid[row][col].paint(g);
                }
            }
        }
    }

    /**
     * Draws the level label image and " : N" at the bottom-left, lifted by the AppHost bottom
     * height.
     */
    private static void paintHud(Graphics g) {
        int hudY = 320 - Images.levelNumberText.getHeight();
        g.drawImage(Images.levelNumberText, 0, hudY - unnamed.AppHost.getBottomHeight(), Graphics.TOP | Graphics.LEFT);
        g.setFont(Resources.largeFont);
        g.setColor(255, 255, 255);
        g.drawString(" : " + currentLevel,
                Images.levelNumberText.getWidth(), hudY + 2 - unnamed.AppHost.getBottomHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the screen for screenMode and, in running mode, also advances the game by one frame.
     * Every mode first draws the background for the level range (levels 1-20, 21-40, then a third
     * image) and the game frame.
     */
    protected final void paint(Graphics gfx) {
        if (screenMode >= 0) {
            if (!wrongSize) {
                gfx.setFont(Resources.plainFont);
                gfx.setColor(255, 255, 255);
                gfx.fillRect(0, 0, 240, 320);
                gfx.drawImage(backBuffer, 240, 320, Graphics.HCENTER | Graphics.VCENTER);
                {
                    Graphics g = gfx;
                    if (currentLevel <= 20) {
                        g.drawImage(Images.backgrounds[0], 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (currentLevel >= 21 && currentLevel <= 40) {
                        g.drawImage(Images.backgrounds[1], 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(Images.lockPage, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    g.drawImage(Images.gameFrame, 1, -unnamed.AppHost.getBottomHeight(), Graphics.TOP | Graphics.LEFT);

                    // The intro draws rows and the HUD and returns before any game logic runs.
                    if (screenMode == 0) {
                        paintIntro(gfx);
                        paintHud(gfx);
                        return;
                    } else if (screenMode == 1) {

                        // A completed level waits for shotReady before showing mode 5 (last level)
                        // or mode 3.
                        if (levelComplete) {
                            if (shotReady) {
                                if (gameWon) {
                                    setMode(5);
                                } else {

                                    setMode(3);
                                }
                                shotReady = false;
                                System.out.println("setGameMode called isLevelComplete true///////////");
                            }
                        } else if (levelFailed) {
                            System.out.println("setGameMode isLevelFailed true///////////");
                            // break loop leaves the block as soon as any cell still holds a ball,
                            // so mode 4 appears only after dropTopRow has emptied the whole grid.
                            loop:
                            {
                                for (int row = 0; row < 16; row++) {
                                    for (int col = 0; col < 11; col++) {
                                        if (ballGrid[row][col] != null) {
                                            break loop;
                                        }
                                    }
                                }
                                setMode(4);
                                System.out.println("MODE_GAME_LOSTMODE_GAME_LOST MODE_GAME_LOST ");
                            }
                        }
                        loop:
                        {
                            // Only a moving shot that has not yet collided is tested, and the
                            // first grid ball within the hit radius ends the scan.
                            if (shooter != null && shooter.active && !collided) {
                                for (int row = 0; row < 16; row++) {
                                    for (int col = 0; col < 11; col++) {
                                        if (ballGrid[row][col] != null && !collided) {
                                            boolean isColliding =
                                                    powDouble(shooter.getRefPixelX() - ballGrid[row][col].refX, 2.0)
                                                    + powDouble(shooter.getRefPixelY() - ballGrid[row][col].refY, 2.0)
                                                    <= hitRadiusSq;

                                            if (isColliding) {
                                                collided = true;
                                                {
                                                    if (shooter != null && shooter.active && collided) {
                                                        // Snapping: row = y / cell height clamped to 0..15;
                                                        // odd rows subtract half a ball before dividing the
                                                        // x offset, and the column is clamped to 0..10. With
                                                        // a 20-pixel ball, a hit at (80, 50) gives row 2,
                                                        // column (80 - 25) / 20 = 2, center (75, 50); a hit
                                                        // at (80, 30) gives odd row 1, column (80 - 25 - 10)
                                                        // / 20 = 2, center (85, 30).
                                                        int ballRow = shooter.getRefPixelY() / cellHeight;

                                                        if (ballRow >= 16) {
                                                            ballRow = 15;
                                                        } else if (ballRow < 0) {
                                                            ballRow = 0;
                                                        }
                                                        int ballCol = 0;
                                                        if (ballRow % 2 == 0) {
                                                            ballCol = (shooter.getRefPixelX() - 25) / cellWidth;

                                                        } else {

                                                            ballCol = (shooter.getRefPixelX() - 25 - (ballWidth / 2)) / cellWidth;

                                                        }
                                                        if (ballCol >= 11) {
                                                            ballCol = 10;
                                                        } else if (ballCol < 0) {
                                                            ballCol = 0;
                                                        }
                                                        shooter.posY = ballRow * ballHeight + ballHeight / 2;

                                                        if (ballRow % 2 == 0) {
                                                            shooter.posX = 25 + ballCol * ballWidth + ballWidth / 2;
                                                        } else {
                                                            shooter.posX = 25 + ballCol * ballWidth + ballWidth;
                                                        }

                                                        // The shot's color is recorded only in an empty
                                                        // colorGrid cell.
                                                        int color = shooter.color;
                                                        if (ballRow >= 0 && ballCol >= 0 && ballRow < 16 && ballCol < 11) {
                                                            if (colorGrid[ballRow][ballCol] == -1) {
                                                                colorGrid[ballRow][ballCol] = color;
                                                            }
                                                        }

                                                        shooter.setPosition(shooter.posX, shooter.posY);
                                                        // The shot becomes a grid sprite at the snapped
                                                        // center; it is stored only when that cell is empty.
                                                        ExplosionSprite explosionSprite = new ExplosionSprite(this,
                                                                shooter.image, shooter.color, (int) shooter.posX, (int) shooter.posY, false);


                                                        if (ballRow >= 0 && ballCol >= 0 && ballRow < 16 && ballCol < 11) {
                                                            if (ballGrid[ballRow][ballCol] == null) {
                                                                ballGrid[ballRow][ballCol] = explosionSprite;
                                                            }
                                                        }
                                                        // markMatches fills visitedGrid, matchCount,
                                                        // looseCount and hasMatch, and the scoring and
                                                        // removal below read them, so it must run first. The
                                                        // shooter is dropped only after its color has been
                                                        // read.
                                                        markMatches(shooter.color, ballRow, ballCol);
                                                        // The shooter is cleared here, so the next shooter
                                                        // comes only from the next-turn step.
                                                        shooter = null;


                                                        // Score: balls = matchCount + looseCount, worth 20
                                                        // each plus 10 for every full five. Six balls give
                                                        // 120 + 10 = 130; three give 60.
                                                        if (hasMatch) {
                                                            int balls = matchCount + looseCount;
                                                            roundScore = roundScore + (balls * 20) + 10 * (balls / 5);
                                                            System.out.println("SCORE ::::::" + roundScore);
                                                        }

                                                        // Every marked cell that still has a sprite moves to
                                                        // fallingBalls, taking both the matched group and
                                                        // the accepted loose balls.
                                                        if (hasMatch) {
                                                            for (int mr = 0; mr < 16; mr++) {
                                                                for (int mc = 0; mc < 11; mc++) {
                                                                    if (visitedGrid[mr][mc] != -1 && ballGrid[mr][mc] != null) {
                                                                        fallingBalls.addElement(ballGrid[mr][mc]);
                                                                        ballGrid[mr][mc] = null;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // finishShot must see the grid after removal to
                                                        // detect a cleared level.
                                                        finishShot();

                                                        // No match leaves pendingAttach set, so
                                                        // attachShotBall adds balls later in this same paint
                                                        // and then releases the turn.
                                                        if (!hasMatch) {
                                                            pendingAttach = true;
                                                        } else {
                                                            pendingAttach = false;
                                                        }
                                                    }
                                                }

                                                System.out.println("Ball Collideeeeeeeeeeeeeeeeeeeeeeeeee");
                                                break loop;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The preview of the next ball sits at the bottom center, half a ball
                        // above the AppHost bottom area.
                        if (nextBall >= 0) {
                            g.drawImage(Images.ballFrames[nextBall], 240 / 2,
                                    (320 - ((ballHeight / 2)) - unnamed.AppHost.getBottomHeight()), Graphics.HCENTER | Graphics.VCENTER);
                        }

                        // The bowl is re-rotated only while a shot is moving and a tap has set
                        // aimDirty; otherwise the last image is reused.
                        if (shooter != null && shooter.active) {
                            if (aimDirty) {
                                aimImage = rotateImage(Images.bowl, (Images.bowl.getWidth() / 2), (Images.bowl.getHeight() / 2), spriteRotation, rotationOffset);
                                aimDirty = false;
                            }
                        }
                        if (aimImage == null) {
                            aimImage = rotateImage(Images.bowl, (Images.bowl.getWidth() / 2), (Images.bowl.getHeight() / 2), spriteRotation, rotationOffset);
                        }
                        g.drawImage(aimImage, 240 / 2, (320 - ((Images.bowl.getHeight() / 2)) - unnamed.AppHost.getBottomHeight()), Graphics.HCENTER | Graphics.VCENTER);
                        if (shooter != null) {
                            shooter.paint(g);
                        }
                        if (shooter != null && shooter.active && !collided) {
                            // Bounces use the position before this frame's step. Side walls, 25
                            // pixels plus half a ball from each edge, mirror the horizontal
                            // direction with 180 - angle; the top and bottom negate the angle.
                            // Example: a 60-degree shot reaching the right wall continues at 120
                            // degrees, now moving left.
                            if (shooter.posX >= 240 - (ballWidth / 2) - 25) {
                                bounceSide = 3;
                                aimAngle = 180 - aimAngle;
                                aimRadians = Math.toRadians(aimAngle);

                            } else if (shooter.posX <= (ballWidth / 2) + 25) {
                                bounceSide = 1;
                                aimAngle = 180 - aimAngle;
                                aimRadians = Math.toRadians(aimAngle);
                            } else if (shooter.posY <= (ballHeight / 2)) {
                                bounceSide = 2;
                                aimAngle = -aimAngle;
                                aimRadians = Math.toRadians(aimAngle);

                            } else if (shooter.posY >= 320 - ballHeight) {
                                bounceSide = 0;
                                aimAngle = -aimAngle;
                                aimRadians = Math.toRadians(aimAngle);
                            }

                            // Each frame moves the ball 7 pixels along the angle; y subtracts the
                            // sine because screen y grows downward. At 60 degrees the step is
                            // about (3.5, -6.06).
                            shooter.posX = (float) (shooter.posX + 7 * Math.cos(aimRadians));
                            shooter.posY = (float) (shooter.posY - 7 * Math.sin(aimRadians));
                            shooter.setPosition(shooter.posX, shooter.posY);
                        }

                        loop1:
                        {
                            if (shooter != null && shooter.active) {
                                // Side or top bounces set bounced; a later bottom bounce is then
                                // treated as a miss.
                                if (bounceSide == 1 || bounceSide == 3) {
                                    bounced = true;
                                }
                                if (bounceSide == 2) {
                                    bounced = true;
                                }
                                loop:
                                {
                                    // the ball came back to the bottom without hitting anything: recolor the grid
                                    if (bounceSide == 0 && bounced) {
                                        // A miss with no collision recolors every non-99 ball with
                                        // a random index below level.colors.length, keeping each
                                        // ball's position, then ends the turn with a refreshed
                                        // color list.
                                        shooter = null;
                                        if (!collided) {
                                            for (int row = 0; row < 16; row++) {
                                                for (int col = 0; col < 11; col++) {
                                                    if (ballGrid[row][col] != null && ballGrid[row][col].color != 99) {
                                                        int color = randomInt(0, level.colors.length - 1, random);
                                                        ExplosionSprite ball = ballGrid[row][col];
                                                        ballGrid[row][col] = null;
                                                        ballGrid[row][col] = new ExplosionSprite(this, Images.ballFrames[color], color,
                                                                ball.refX, ball.refY, false);
                                                    }
                                                }
                                            }
                                        }
                                        turnReady = true;
                                        collectColors();
                                    }
                                }
                            }

                        }
                        // Runs every running frame; it acts only while a failed level is dropping
                        // rows.
                        dropTopRow();
                        loop:
                        {
                            paintBalls(gfx);
                            paintFalling(gfx);
                        }
                        // After a match, the turn ends once shotReady is true.
                        if (hasMatch) {
                            if (shotReady) {
                                turnReady = true;
                            }
                        }
                        // The coin clip plays on the first match frame only; soundFrames goes back
                        // to 0 at the next turn.
                        if (hasMatch) {
                            if (settings.soundOn) {
                                if (soundFrames == 0) {
                                    sound.play(sound.coinPlayer, 1);
                                    System.out.println("Play sounddddddddddddddd");
                                }
                                soundFrames++;
                            }
                        }
                        // Placed after the collision code so a shot without a match gets its added
                        // balls in the same frame.
                        attachShotBall();
                        loop1:
                        {
                            // Next turn: clears marks and per-shot counters, refreshes colorList,
                            // replaces the preview color if it no longer appears on the grid,
                            // loads it as the shooter and draws a new preview.
                            if (!levelComplete && !levelFailed && !gameWon) {
                                if (turnReady && !pendingAttach) {
                                    clearVisited();
                                    matchCount = 0;
                                    looseCount = 0;
                                    bounced = false;
                                    soundFrames = 0;
                                    spriteRotation = 0.0;
                                    collectColors();
                                    int color = nextBall;
                                    boolean ok = false;
                                    for (int r = 0; r < 16; r++) {
                                        for (int c = 0; c < 11; c++) {
                                            if (ballGrid[r][c] != null && ballGrid[r][c].color != 99 && ballGrid[r][c].color == color) {
                                                ok = true;
                                                break;
                                            }
                                        }
                                    }
                                    // A preview color that has left the grid is redrawn from the
                                    // colors still present.
                                    if (!ok) {
                                        nextBall = pickRandomColor();
                                    }


                                    currentBall = nextBall;
                                    loadShooter(currentBall);

                                    // The new preview is also drawn from the colors now on the
                                    // grid.
                                    nextBall = pickRandomColor();
                                    System.out.println("nextBallShootIndex :" + nextBall);
                                    collided = false;
                                    hasMatch = false;

                                    aimImage = Images.bowl;
                                    clearFallingBalls();
                                    turnReady = false;
                                    shotReady = false;

                                    System.out.println("Next Turn>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                                }
                            }
                        }
                        // Pause button at the bottom-right, above the AppHost bottom area;
                        // pointerReleased tests the same rectangle.
                        g.drawImage(Images.pauseButton, 240, 320 - unnamed.AppHost.getBottomHeight(),
                                Graphics.BOTTOM | Graphics.RIGHT);
                        paintHud(gfx);
                        // AppHost gets the canvas size and layout values each frame before drawing
                        // its bottom area.
                        unnamed.AppHost.setLayout(getWidth(), getHeight(), 2, getHeight() - 2);
                        unnamed.AppHost.setBackgroundColor(0x00ccff);
                        unnamed.AppHost.paintBottom(gfx);
                        return;
                    } else if (screenMode == 2) {
                        // Pause overlay: play, retry and menu buttons in one row centered at y
                        // 160, spaced by buttonWidth + buttonGap, plus a sound toggle at the
                        // bottom-right showing the current setting.
                        g.drawImage(Images.transparentOverlay, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                        {
                            g.drawImage(Images.messageBox, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(Images.pauseTitleText, 240 / 2, 160 - 54, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(Images.scaledPlayButton, 120 - buttonWidth - buttonGap, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(Images.retryButton, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(Images.menuButton, 240 / 2 + buttonWidth + buttonGap, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage((settings.soundOn)

                                    ? (Images.soundOnButton) : (Images.soundOffButton), 240 - Images.soundOnButton.getWidth() / 2, 320 - Images.soundOnButton.getHeight() / 2 - unnamed.AppHost.getBottomHeight() - 5, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        unnamed.AppHost.setLayout(getWidth(), getHeight(), 2, getHeight() - 2);
                        unnamed.AppHost.setBackgroundColor(0x00ccff);
                        unnamed.AppHost.paintTop(gfx);
                        unnamed.AppHost.paintBottom(gfx);
                        paintHud(gfx);
                        return;
                    } else if (screenMode == 3) {
                        // Level-complete overlay: title, high, round and total scores, and next,
                        // retry and menu buttons on row menuRowY.
                        g.drawImage(Images.transparentOverlay, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                        {
                            g.drawImage(Images.messageBox, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                            int levelW = Images.levelText.getWidth();
                            int completeW = Images.completeText.getWidth();
                            int textH = Images.failedText.getHeight();
                            g.drawImage(Images.levelText, 240 / 2 - (levelW + completeW) / 2 - 5, 86, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.completeText, 240 / 2 - (levelW + completeW) / 2 + 5 + levelW, 86, Graphics.TOP | Graphics.LEFT);
                            g.setFont(Resources.largeFont);
                            g.setColor(255, 255, 255);
                            int totalW = Images.totalText.getWidth();
                            int scoW = Images.scoreText.getWidth();
                            int maxW = (totalW) + scoW;
                            g.setColor(0, 0, 0);
                            g.drawImage(Images.highScoreText, 240 / 2 - 120 + 45, 160 - 54 + textH - 10, Graphics.TOP | Graphics.LEFT);
                            g.drawString(" : " + highScore,
                                    240 / 2 - 120 + 45 + (maxW), 160 - 54 + textH - 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.scoreText, 240 / 2 - 120 + 45, 160 - 54 + textH + 15, Graphics.TOP | Graphics.LEFT);
                            g.drawString(" : " + roundScore,
                                    240 / 2 - 120 + 45 + (maxW), 160 - 54 + 20 + textH, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.totalText, 240 / 2 - 120 + 45, 160 - 54 + 2 * textH + 15, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.scoreText, 240 / 2 - 120 + 45 + (scoW), 160 - 54 + 15 + 2 * textH, Graphics.TOP | Graphics.LEFT);
                            g.drawString(" : " + totalScore, 240 / 2 - 120 + 45 + (maxW), 160 - 54 + 20 + 2 * textH, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.nextButton, 120 - buttonWidth - buttonGap, menuRowY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(Images.retryButton, 240 / 2, menuRowY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(Images.menuButton, 120 + buttonWidth + buttonGap, menuRowY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        unnamed.AppHost.setLayout(getWidth(), getHeight(), 2, getHeight() - 2);
                        unnamed.AppHost.setBackgroundColor(0x00ccff);
                        unnamed.AppHost.paintTop(gfx);
                        unnamed.AppHost.paintBottom(gfx);
                        paintHud(gfx);
                        return;
                    } else if (screenMode == 4) {
                        // Level-failed overlay: the same score layout with retry and menu buttons
                        // on row menuY.
                        g.drawImage(Images.transparentOverlay, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                        {
                            g.drawImage(Images.messageBox, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                            int levelW = Images.levelText.getWidth();
                            int failW = Images.failedText.getWidth();
                            int textH = Images.failedText.getHeight();
                            g.setFont(Resources.largeFont);
                            g.setColor(255, 255, 255);
                            int totalW = Images.totalText.getWidth();
                            int scoW = Images.scoreText.getWidth();
                            int maxW = (totalW) + scoW;
                            g.setColor(0, 0, 0);
                            g.drawImage(Images.levelText, 240 / 2 - (levelW + failW) / 2 - 5, 81, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.failedText, 240 / 2 - (levelW + failW) / 2 + 5 + levelW, 81, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.highScoreText, 240 / 2 - 120 + 45, 160 - 54 + textH - 10, Graphics.TOP | Graphics.LEFT);
                            g.drawString(" : " + highScore, 240 / 2 - 120 + 45 + (maxW), 160 - 54 + textH - 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.scoreText, 240 / 2 - 120 + 45, 160 - 54 + textH + 15, Graphics.TOP | Graphics.LEFT);
                            g.drawString(" : " + roundScore, 240 / 2 - 120 + 45 + (maxW), 160 - 54 + 20 + textH, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.totalText, 240 / 2 - 120 + 45, 160 - 54 + 2 * textH + 15, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.scoreText, 240 / 2 - 120 + 45 + (scoW), 160 - 54 + 15 + 2 * textH, Graphics.TOP | Graphics.LEFT);
                            g.drawString(" : " + totalScore, 240 / 2 - 120 + 45 + (maxW), 160 - 54 + 20 + 2 * textH, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.retryButton, 240 / 2 - buttonWidth / 2 - 20, menuY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(Images.menuButton, 240 / 2 + buttonWidth / 2 + 20, menuY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        unnamed.AppHost.setLayout(getWidth(), getHeight(), 2, getHeight() - 2);
                        unnamed.AppHost.setBackgroundColor(0x00ccff);
                        unnamed.AppHost.paintTop(gfx);
                        unnamed.AppHost.paintBottom(gfx);
                        paintHud(gfx);
                        return;
                    } else if (screenMode == 5) {
                        // Game-won overlay after level 60, with the same layout as the failed
                        // screen.
                        g.drawImage(Images.transparentOverlay, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                        {
                            g.drawImage(Images.messageBox, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                            int titleW = Images.gameTitleText.getWidth();
                            int completeW = Images.completeText.getWidth();
                            int textH = Images.completeText.getHeight();
                            g.setFont(Resources.largeFont);
                            g.setColor(255, 255, 255);
                            int totalW = Images.totalText.getWidth();
                            int scoW = Images.scoreText.getWidth();
                            int maxW = (totalW) + scoW;
                            g.setColor(0, 0, 0);
                            g.drawImage(Images.gameTitleText, 240 / 2 - (titleW + completeW) / 2 - 5, 81, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.completeText, 240 / 2 - (titleW + completeW) / 2 + 5 + titleW, 81, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.highScoreText, 240 / 2 - 120 + 45, 160 - 54 + textH - 10, Graphics.TOP | Graphics.LEFT);
                            g.drawString(" : " + highScore, 240 / 2 - 120 + 45 + (maxW), 160 - 54 + textH - 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.scoreText, 240 / 2 - 120 + 45, 160 - 54 + textH + 15, Graphics.TOP | Graphics.LEFT);
                            g.drawString(" : " + roundScore, 240 / 2 - 120 + 45 + (maxW), 160 - 54 + 20 + textH, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.totalText, 240 / 2 - 120 + 45, 160 - 54 + 2 * textH + 15, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.scoreText, 240 / 2 - 120 + 45 + (scoW), 160 - 54 + 15 + 2 * textH, Graphics.TOP | Graphics.LEFT);
                            g.drawString(" : " + totalScore, 240 / 2 - 120 + 45 + (maxW), 160 - 54 + 20 + 2 * textH, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Images.retryButton, 240 / 2 - buttonWidth / 2 - 20, menuY, Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(Images.menuButton, 240 / 2 + buttonWidth / 2 + 20, menuY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        unnamed.AppHost.setLayout(getWidth(), getHeight(), 2, getHeight() - 2);
                        unnamed.AppHost.setBackgroundColor(0x00ccff);
                        unnamed.AppHost.paintTop(gfx);
                        unnamed.AppHost.paintBottom(gfx);
                        paintHud(gfx);
                        return;
                    } else if (screenMode == 6) {
                        // Score-submit prompt with the total score and yes and no buttons at 120
                        // minus and plus buttonWidth on row menuY.
                        g.drawImage(Images.transparentOverlay, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                        {
                            g.drawImage(Images.messageBox, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER);
                            {
                                g.setColor(0, 0, 0);
                                int textH = Images.submitText.getHeight();
                                g.drawImage(Images.submitText, 240 / 2, 160 - 54, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(Images.onlineText, 240 / 2, 160 - 54 + textH / 2 + 5, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(Images.totalText, 240 / 2 - Images.scoreText.getWidth() - 20, 160 - 54 + textH + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(Images.scoreText, 100, 160 - 54 + textH + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString(" : " + totalScore, 140, 160 - 54 + textH + 25, Graphics.TOP | Graphics.LEFT);

                                g.drawImage(Images.yesButton, 120 - buttonWidth, menuY, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(Images.noButton, 120 + buttonWidth, menuY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        System.out.println("drawScoreSubmitMenu.............");
                    }
                }
            } else {
                // Shown when sizeChanged reported a size this layout does not fit.
                gfx.setFont(Resources.boldFont);
                gfx.setColor(0, 0, 0);
                gfx.fillRect(0, 0, getWidth(), getHeight());
                gfx.setColor(255, 255, 255);
                gfx.drawString("Not supported in this mode", getWidth() / 2,
                        getHeight() / 2 - Resources.boldFont.getHeight(),
                        Graphics.HCENTER | Graphics.TOP);
                gfx.drawString("Please turn into Normal mode", getWidth() / 2,
                        getHeight() / 2,
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    
    /**
     * wrongSize is set only when the width differs from 240 and the height also differs from 320:
     * a 320 by 240 landscape screen sets it, while 240 by 300 does not.
     */
    protected final void sizeChanged(int w, int h) {
        if (w != 240 && h != 320) {
            wrongSize = true;
        } else {
            wrongSize = false;
        }
        return;
    }

    /**
     * A totalScore of 5000 or more first shows the submit prompt (mode 6) instead of leaving.
     * Below that, the timer stops and the menu is shown again.
     */
    private void goToMainMenu() {

        if (totalScore >= 5000) {

            setMode(6);
            System.gc();
            System.out.println("gotoMainMenu isScoreSubmit = true//////////:: " + screenMode);
            repaint();
        } else {
            stopTimer();
            System.gc();
            scoreSubmitting = false;

            menu.showMenu();
            repaint();
            System.out.println("GOTO Main Menu score submit false");
        }
    }

   
    /**
     * Taps in running mode either aim and fire or press the bottom area; overlay modes only press
     * the top or bottom area, whose action runs on release.
     */
    protected final synchronized void pointerPressed(int x, int y) {
        System.out.println("Pointer Pressed xxxxx :" + x);
        System.out.println("Pointer Pressed yyyyy :" + y);

        if (screenMode == 1) {
            // The play field ends at y 270 minus the bottom height; below it only the strip from
            // 320 minus the bottom height counts, and only if AppHost reports a bottom ad.
            if (y <= 0 || y >= 270 - unnamed.AppHost.getBottomHeight()) {
                if (y > 320 - unnamed.AppHost.getBottomHeight() && y < 320) {
                    if (unnamed.AppHost.hasBottomAd()) {
                        unnamed.AppHost.setBottomPressed(true);
                        unnamed.AppHost.setTopPressed(false);
                        repaint();
                    }
                }
            } else if (!levelComplete && !levelFailed && !gameWon) {
                // Only an idle shooter can be fired; once it moves, further taps do not change its
                // course.
                if (shooter != null && !shooter.active) {
                    // dy is positive when the tap is above the ball, matching the convention where
                    // 90 degrees points up.
                    final double dy = shooter.posY - y;
                    final double dx = x - shooter.posX;
                    // fast atan2 approximation
                    final double quarterPi = Math.PI / 4;
                    // Polynomial arctangent on the ratio (dx - |dy|) / (dx + |dy|), giving 0 to pi
                    // for taps above. A tap straight above has dx 0 and ratio -1: pi/4 + (0.1963 -
                    // 0.9817) * -1 = 1.5708, that is 90 degrees. The 1e-10 keeps the denominator
                    // non-zero for a tap on the ball's center.
                    final double threeQuarterPi = quarterPi * 3.0;
                    final double absY = Math.abs(dy) + 1e-10f;
                    double ratio;
                    double base;
                    if (dx >= 0.0) {
                        ratio = (dx - absY) / (dx + absY);
                        base = quarterPi;
                    } else {
                        ratio = (dx + absY) / (absY - dx);
                        base = threeQuarterPi;
                    }
                    double angle = base + (ratio * 0.1963f * ratio - 0.9817f) * ratio;

                    // Taps below the ball give a negative angle, a downward shot.
                    aimRadians = dy < 0.0 ? -angle : angle;
                    aimAngle = Math.toDegrees(aimRadians);
                    // Setting active fires the ball; paint moves it from the next frame on.
                    shooter.active = true;
                }

                // Each tap in the field asks paint to redraw the bowl along the current aimAngle.
                spriteRotation = aimAngle - 90.0;
                aimDirty = true;
            }
        } else if (screenMode == 2 || screenMode == 3 || screenMode == 4 || screenMode == 5) {
            // Overlay modes: a tap in the top strip or the bottom strip marks that area pressed if
            // AppHost has an ad there.
            if (y > 0 && y < unnamed.AppHost.getTopHeight()) {
                if (unnamed.AppHost.hasTopAd()) {
                    unnamed.AppHost.setTopPressed(true);
                    unnamed.AppHost.setBottomPressed(false);
                    repaint();
                }
            } else if (y > 320 - unnamed.AppHost.getBottomHeight() && y < 320) {
                if (unnamed.AppHost.hasBottomAd()) {
                    unnamed.AppHost.setBottomPressed(true);
                    unnamed.AppHost.setTopPressed(false);
                    repaint();
                }
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
    }

    protected final synchronized void pointerReleased(int x, int y) {
        // Buttons act on release, with hit boxes matching the positions paint draws them at.
        if (screenMode == 6) {
            // Yes: passes totalScore to the submit form, clears both scores and stops game drawing
            // with mode -1.
            if (x > 120 - buttonWidth - Images.yesButton.getWidth() / 2 && x < 120 - buttonWidth + Images.yesButton.getWidth() / 2
                    && y > menuY - Images.yesButton.getHeight() / 2 && y < menuY + Images.yesButton.getHeight() / 2) {
                scoreForm.buildForm(totalScore);
                roundScore = 0;
                totalScore = 0;
                setMode(-1);
                playSoundEffect();
                repaint();
                return;
            }
            // No: scores are cleared before goToMainMenu so it sees a total below 5000 and returns
            // to the menu instead of asking again.
            if (x > 120 + buttonWidth - Images.noButton.getWidth() / 2 && x < 120 + buttonWidth + Images.noButton.getWidth() / 2
                    && y > menuY - Images.noButton.getHeight() / 2 && y < menuY + Images.noButton.getHeight() / 2) {
                roundScore = 0;
                totalScore = 0;
                goToMainMenu();
                setMode(-1);
                playSoundEffect();
                repaint();
            }
            return;
        } else if (screenMode == 1) {
            // Pause button rectangle, the same one paint draws at the bottom-right.
            if (x > 240 - pauseWidth && x < 240
                    && y > 320 - pauseHeight - unnamed.AppHost.getBottomHeight() && y < 320 - unnamed.AppHost.getBottomHeight()) {
                setMode(2);
                playSoundEffect();
                repaint();
                return;
            }

            // A release after the bottom area was pressed opens it and clears the flag.
            if (unnamed.AppHost.bottomPressed) {
                unnamed.AppHost.openBottomAd();
                unnamed.AppHost.setBottomPressed(false);
                repaint();
                return;
            }
        } else if (screenMode == 2) {
            // Play button box. With buttonWidth 40 and gap 5 the three boxes span x 55-95, 100-140
            // and 145-185.
            if (x > 120 - buttonWidth - buttonWidth / 2 - buttonGap && x < 120 - buttonWidth / 2 - buttonGap
                    && y > 160 - buttonHeight / 2 && y < 160 + buttonHeight / 2) {

                setMode(1);
                playSoundEffect();
                System.out.println("MODE_PAUSE Play Clicked..........");
                return;
            }
            if (x > 120 - buttonWidth / 2 && x < 120 + buttonWidth / 2
                    && y > 160 - buttonHeight / 2 && y < 160 + buttonHeight / 2) {

                // Retry restarts the level; startLevel already sets mode 0.
                startLevel();
                playSoundEffect();
                setMode(0);
                System.out.println("MODE_PAUSE Retry Clicked...........");
                return;
            }
            if (x > 120 + buttonWidth / 2 + buttonGap && x < 120 + buttonWidth + buttonWidth / 2 + buttonGap
                    && y > 160 - buttonHeight / 2 && y < 160 + buttonHeight / 2) {
                // Home: mode -1 stops game drawing; goToMainMenu may still switch to mode 6 when
                // the total is 5000 or more.
                setMode(-1);
                playSoundEffect();
                stopTimer();
                goToMainMenu();
                repaint();
                System.out.println("MODE_PAUSE Home Clicked.............");
                return;
            }

            // Sound toggle area at the bottom-right, sized by the button image dimensions.
            if (x > 240 - buttonWidth && x < 240
                    && y > 320 - buttonHeight - unnamed.AppHost.getBottomHeight() && y < 320 - unnamed.AppHost.getBottomHeight()) {
                toggleSound();
                playSoundEffect();
                return;
            }

            if (unnamed.AppHost.topPressed) {
                unnamed.AppHost.openTopAd();
                unnamed.AppHost.setTopPressed(false);
                repaint();
                return;
            }

            if (unnamed.AppHost.bottomPressed) {
                unnamed.AppHost.openBottomAd();
                unnamed.AppHost.setBottomPressed(false);
                repaint();
                return;
            }
        } else if (screenMode == 3) {
            // Next: after a completed level other than the last, advances currentLevel (from 1..59
            // only), saves the unlock data and loads that level's data before startLevel.
            if (x > 120 - buttonWidth - buttonWidth / 2 - buttonGap && x < 120 - buttonWidth / 2 - buttonGap
                    && y > menuRowY - buttonHeight / 2 && y < menuRowY + buttonHeight / 2) {
                if (levelComplete && !gameWon) {
                    if (level != null) {
                        level = null;
                        if (currentLevel > 0 && currentLevel < 60) {
                            currentLevel += 1;
                        }
                        menu.levels.save(true, currentLevel, LevelStore.unlocked, "Bubble Clusterz");
                        level = new LevelData(this, currentLevel);
                    }
                }
                startLevel();
                playSoundEffect();
                setMode(0);
                return;
            }
            if (x > 120 - buttonWidth / 2 && x < 120 + buttonWidth / 2
                    && y > menuRowY - buttonHeight / 2 && y < menuRowY + buttonHeight / 2) {
                // Retry subtracts roundScore, which finishShot added to the total when the level
                // completed, so replaying does not count the level twice.
                totalScore -= roundScore;
                startLevel();
                playSoundEffect();
                setMode(0);
                return;
            }
            if (x > 120 + buttonWidth / 2 + buttonGap && x < 120 + buttonWidth + buttonWidth / 2 + buttonGap
                    && y > menuRowY - buttonHeight / 2 && y < menuRowY + buttonHeight / 2) {
                setMode(-1);
                playSoundEffect();
                stopTimer();
                goToMainMenu();
                repaint();
                System.out.println("Level Complete HOME gotoMainMenu");
                return;
            }

            if (unnamed.AppHost.topPressed) {
                unnamed.AppHost.openTopAd();
                unnamed.AppHost.setTopPressed(false);
                repaint();
                return;
            }

            if (unnamed.AppHost.bottomPressed) {
                unnamed.AppHost.openBottomAd();
                unnamed.AppHost.setBottomPressed(false);
                repaint();
                return;
            }
        } else if (screenMode == 4) {
            // Failed screen: retry box from 120 - buttonWidth - 20 to 100, menu box from 140 to
            // 120 + buttonWidth + 20, both on row menuY. totalScore stays as is since a failed
            // level added nothing to it.
            if (x > 120 - buttonWidth - 20 && x < 100 && y > menuY - buttonHeight / 2 && y < menuY + buttonHeight / 2) {
                startLevel();
                playSoundEffect();
                roundScore = 0;
                setMode(0);
                return;
            }
            if (x > 140 && x < 120 + buttonWidth + 20 && y > menuY - buttonHeight / 2 && y < menuY + buttonHeight / 2) {
                setMode(-1);
                playSoundEffect();
                stopTimer();
                roundScore = 0;
                goToMainMenu();
                repaint();
                System.out.println("Level Failed HOME gotoMainMenu");
                return;
            }

            if (unnamed.AppHost.topPressed) {
                unnamed.AppHost.openTopAd();
                unnamed.AppHost.setTopPressed(false);
                repaint();
                return;
            }

            if (unnamed.AppHost.bottomPressed) {
                unnamed.AppHost.openBottomAd();
                unnamed.AppHost.setBottomPressed(false);
                repaint();
                return;
            }
        } else if (screenMode == 5) {
            // Game-won screen: the same boxes as the failed screen.
            if (x > 120 - buttonWidth - 20 && x < 100 && y > menuY - buttonHeight / 2 && y < menuY + buttonHeight / 2) {
                // Retry takes back this level's points before replaying, as on the level-complete
                // screen.
                totalScore -= roundScore;
                startLevel();
                playSoundEffect();
                setMode(0);
                return;
            }
            if (x > 140 && x < 120 + buttonWidth + 20 && y > menuY - buttonHeight / 2 && y < menuY + buttonHeight / 2) {
                setMode(-1);
                playSoundEffect();
                stopTimer();
                goToMainMenu();
                repaint();
                return;
            }

            if (unnamed.AppHost.topPressed) {
                unnamed.AppHost.openTopAd();
                unnamed.AppHost.setTopPressed(false);
                repaint();
                return;
            }

            if (unnamed.AppHost.bottomPressed) {
                unnamed.AppHost.openBottomAd();
                unnamed.AppHost.setBottomPressed(false);
                repaint();
                return;
            }
        }
        return;
    }

    /**
     * First run after 200 ms, then every frameDelay ms, each running a RepaintTask2 for this
     * canvas; a second call while running does nothing.
     */
    public final void startTimer() {
        if (frameTimer == null) {
            frameTimer = new Timer();
            frameTimer.schedule(new RepaintTask2(this), 200L, frameDelay);
        }
    }

    public final void stopTimer() {
        if (frameTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and startTimer will
            // create a new one.
            frameTimer.cancel();
            frameTimer = null;
        }
    }

    /**
     * Leaving the screen stops both clips when sound is on and halts frames; showNotify restarts
     * the timer.
     */
    protected final void hideNotify() {
        if (settings.soundOn) {
            sound.stop(sound.coinPlayer);
            sound.stop(sound.clickPlayer);
        }
        stopTimer();
        super.hideNotify();
    }

    protected final void showNotify() {
        startTimer();
        super.showNotify();
    }

    /**
     * Counts calls and asks AppHost for fresh ads. With frameDelay 70, 1000 / 70 = 14, so the
     * count must pass 350 and be a multiple of 420: requests happen at call 420, then 840, about
     * every 29 seconds at one call per 70 ms frame.
     */
    public final void updateAds() {
        adTicks++;
        if (adTicks > 25 * (1000 / frameDelay) && adTicks % (30 * (1000 / frameDelay)) == 0) {
            System.out.println("---In Gamecanvas Requesting for updated Ads----");
            unnamed.AppHost.requestAds();
        }
    }
}
