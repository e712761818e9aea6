/*
 * Plays through the level screens as a user would: the level select with its pages and locks,
 * shooting in level 1, the complete, failed and last-level screens, and the pause overlay.
 * Board.mode reads screenMode, and the values used here are 0 for the intro, 1 in play, 2 paused,
 * 3 level complete, 4 failed and 5 game won. Tests that depend on progress save a LevelStore
 * first, because the select screen and the last level read what it unlocks.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2 to 7: the level select, playing a level, its end won or lost, the last level and pause. */
public class LevelTest {

	/**
	 * Colours of the page dots.
	 */
	private static final int WHITE = 0xFFFFFF, GREEN = 0x00FF00;

	@Test
	public void job02LevelSelectPagesLocksAndBack() {
		// Saving with no flags set leaves level 1 as the only open cell: one unlock icon and
		// eleven locks.
		new LevelStore(Phone.menu()).save(true, 1, new boolean[60], "Player");
		Phone.tap(160, 160);
		Phone.waitFor(LevelSelectCanvas.class);
		Screen page1 = Phone.paint();
		assertEquals(1, page1.count(Images.unlockIcon));
		assertEquals(11, page1.count(Images.lockIcon));
		assertTrue(page1.shows("1"));
		assertTrue(page1.shows(Images.mirroredPrevIcon));
		assertFalse(page1.shows(Images.prevIcon));
		// five page dots from x = 75, 18 px apart, the current one green
		assertEquals(GREEN, page1.pixel(79, 31));
		assertEquals(WHITE, page1.pixel(97, 31));
		assertEquals(WHITE, page1.pixel(151, 31));

		// (225, 160) turns to the next page, where all twelve levels are locked and the second dot
		// is green.
		Phone.tap(225, 160);
		Screen page2 = Phone.paint();
		assertEquals(12, page2.count(Images.lockIcon));
		assertTrue(page2.shows(Images.prevIcon));
		assertEquals(GREEN, page2.pixel(97, 31));
		// (15, 160) goes back a page.
		Phone.tap(15, 160);
		assertEquals(GREEN, Phone.paint().pixel(79, 31));

		// a locked level does nothing; back returns to the menu
		Phone.tap(64, 122);
		assertTrue(Phone.current() instanceof LevelSelectCanvas);
		Phone.tap(210, 305);
		Phone.waitFor(MainMenuCanvas.class);
	}

	@Test
	public void job03TapAimsFiresAndTheBallSnapsIntoTheGrid() throws Exception {
		// the intro shows the grid's four rows one a frame
		GameCanvas game = Board.open(1);
		// The first intro frame shows fewer than level 1's 44 balls.
		int shown = Board.frame(game).sprites;
		assertTrue(shown < 44);
		while (Board.mode(game) == 0) {
			int now = Board.frame(game).sprites;
			// Each intro frame adds one row of 11 until all 44 show.
			assertEquals(Math.min(shown + 11, 44), now);
			shown = now;
		}
		Screen screen = Board.frame(game);
		// The count is the 44 grid balls plus the shooter.
		assertEquals("44 balls and the shooter", 45, screen.sprites);
		assertTrue(screen.shows(" : 1"));
		int next = (Integer) Phone.get(game, "nextBall");
		assertTrue("the next ball below the shooter", screen.shows(Images.ballFrames[next]));

		// straight up from x = 120 the ball meets row 3 and snaps into row 4, column 5
		int shot = 0;
		// The shot colour differs from both row-3 balls it touches, so no match removes it and it
		// stays at [4][5].
		while (shot == game.colorGrid[3][4] || shot == game.colorGrid[3][5]) {
			shot++;
		}
		Board.load(game, shot);
		Phone.tap(120, 100);
		Board.frame(game);
		// One frame after the tap, the shot has risen 7 px from y = 288.
		assertEquals(288 - 7, Board.shooter(game).posY, 0.01);
		Board.shoot(game, 120, 100);
		assertEquals(shot, Board.balls(game)[4][5].color);
	}

	@Test
	public void job04LevelCompleteKeepsScoresAndUnlocksTheNext() throws Exception {
		GameCanvas game = Board.play(1);
		// Two colour-0 balls plus the colour-0 shot clear the grid: 3 * 20 = 60 points.
		Board.layout(game, new int[][] {{0, 5, 0}, {0, 6, 0}}, 0);
		Board.shoot(game, 120, 100);
		Screen screen = Board.untilMode(game, 3);
		assertEquals(60, game.totalScore);
		// On the complete screen, " : 60" appears on three separate lines.
		assertEquals(3, screen.strings.stream().filter(" : 60"::equals).count());
		assertTrue(screen.shows(Images.nextButton));
		assertTrue(screen.shows(Images.retryButton));
		assertTrue(screen.shows(Images.menuButton));

		// The flag is cleared first, so only the saved record can set it again.
		LevelStore.unlocked[1] = false;
		new LevelStore(game.menu).load();
		assertTrue("level 2 unlocked and saved", LevelStore.unlocked[1]);
		SettingStore.setting = 0;
		new SettingStore(game.menu).loadSetting();
		assertEquals("the high score kept", 60, SettingStore.setting);

		// (60, 231) is Next: it raises currentLevel to 2 and starts its intro.
		Phone.tap(60, 231);
		assertEquals(2, GameCanvas.currentLevel);
		assertEquals(0, Board.mode(game));
		assertTrue(Board.untilMode(game, 1).shows(" : 2"));
	}

	@Test
	public void job05BallInRow15FailsAndTheRowsDrop() throws Exception {
		GameCanvas game = Board.play(1);
		// After the miss, growth below the row-14 ball reaches row 15, which fails the level.
		Board.layout(game, new int[][] {{0, 5, 1}, {14, 0, 1}}, 0);
		Board.shoot(game, 120, 100);
		assertTrue((Boolean) Phone.get(game, "levelFailed"));
		Screen screen = Board.untilMode(game, 4);
		// By the failed screen the rows have dropped away, leaving no balls.
		assertEquals(0, Board.count(game));
		assertTrue(screen.shows(Images.failedText));
		assertTrue(screen.shows(Images.retryButton));
		assertTrue(screen.shows(Images.menuButton));

		// (73, 228) retries and rebuilds level 1's full 44-ball layout.
		Phone.tap(73, 228);
		assertEquals(0, Board.mode(game));
		Board.untilMode(game, 1);
		assertEquals(44, Board.count(game));
	}

	@Test
	public void job06ClearingLevel60WinsTheGame() throws Exception {
		MainMenuCanvas menu = Phone.menu();
		boolean[] all = new boolean[60];
		java.util.Arrays.fill(all, true);
		// All levels are saved as unlocked so level 60 can be picked. Board.play taps next page
		// (60 - 1) / 12 = 4 times to reach it.
		new LevelStore(menu).save(true, 60, all, "Player");
		GameCanvas game = Board.play(60);
		assertEquals(60, GameCanvas.currentLevel);
		Board.layout(game, new int[][] {{0, 5, 0}, {0, 6, 0}}, 0);
		Board.shoot(game, 120, 100);
		// Clearing level 60 goes to mode 5 rather than the level-complete screen.
		Screen screen = Board.untilMode(game, 5);
		assertTrue(screen.shows(Images.gameTitleText));
		assertTrue(screen.shows(Images.completeText));
		assertTrue(screen.shows(Images.retryButton));
		assertTrue(screen.shows(Images.menuButton));
		Phone.tap(167, 228);
		Phone.waitFor(MainMenuCanvas.class);
	}

	@Test
	public void job07PauseResumesRetriesTogglesSoundAndGoesHome() throws Exception {
		GameCanvas game = Board.play(1);
		// (220, 300) pauses.
		Phone.tap(220, 300);
		assertEquals(2, Board.mode(game));
		Screen screen = Board.frame(game);
		assertTrue(screen.shows(Images.scaledPlayButton));
		assertTrue(screen.shows(Images.retryButton));
		assertTrue(screen.shows(Images.menuButton));
		assertTrue(screen.shows(Images.soundOnButton));

		// The pause overlay's sound button flips the same SoundStore flag as the menu's.
		Phone.tap(214, 295);
		assertFalse(SoundStore.soundOn);
		assertTrue(Board.frame(game).shows(Images.soundOffButton));
		Phone.tap(214, 295);
		assertTrue(SoundStore.soundOn);

		// (60, 160) resumes.
		Phone.tap(60, 160);
		assertEquals("resumed", 1, Board.mode(game));
		Phone.tap(220, 300);
		// The grid is changed before Retry, so the 44 balls afterwards show that Retry rebuilds
		// the level.
		Board.layout(game, new int[][] {{0, 5, 1}}, 0);
		Phone.tap(120, 160);
		assertEquals("retried", 0, Board.mode(game));
		Board.untilMode(game, 1);
		assertEquals(44, Board.count(game));

		Phone.tap(220, 300);
		// (180, 160) goes home. The frame timer is then dropped, so leaving stops the frames.
		Phone.tap(180, 160);
		Phone.waitFor(MainMenuCanvas.class);
		assertNull(Phone.get(game, "frameTimer"));
		assertNotEquals(-2, Board.mode(game));
	}
}
