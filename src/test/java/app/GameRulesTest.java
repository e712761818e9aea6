/*
 * Checks the game's rules against grids the tests set up. Each play test starts level 1 through
 * Board, swaps in its own grid with Board.layout and fires with Board.shoot. It then reads
 * GameCanvas's private fields (roundScore, ballGrid, levelFailed) through Phone.get. The store
 * test saves, clobbers the static copy and reloads through a new instance, so only what was
 * persisted can bring the value back. The layout test builds LevelData directly on the menu's game
 * screen, without playing.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that playing a level rests on: matches, growth, walls, the stores and the layouts. */
public class GameRulesTest {

	@Test
	public void matchTakesItsGroupAndLooseNeighboursAndScores20ABallPlus10AFive() throws Exception {
		GameCanvas game = Board.play(1);
		// four of colour 0 in row 0; a loose 2 beside them that goes too; a 2 held by a 1 that stays
		Board.layout(game, new int[][] {{0, 1, 1}, {0, 2, 2}, {0, 3, 0}, {0, 4, 0}, {0, 5, 0}, {0, 6, 0}, {0, 7, 2}}, 0);
		// Straight up from x = 120 the shot stops at row 1, column 5, under the run in columns 3
		// to 6, which makes five of colour 0.
		Board.shoot(game, 120, 100);
		// 5 matched (the shot included) and 1 loose: 6 * 20 + 10
		assertEquals(130, Phone.get(game, "roundScore"));
		ExplosionSprite[][] balls = Board.balls(game);
		// The colour-1 ball matches nothing and stays, and so does the colour-2 ball it holds.
		assertNotNull(balls[0][1]);
		assertNotNull(balls[0][2]);
		for (int col = 3; col <= 7; col++) {
			assertNull("column " + col, balls[0][col]);
		}
		// Only those two remain, and mode 1 shows the level is still in play.
		assertEquals(2, Board.count(game));
		assertEquals(1, Board.mode(game));
	}

	@Test
	public void missGrowsTheGridIntoCellsTouchedByOneOrTwoBalls() throws Exception {
		GameCanvas game = Board.play(1);
		// Two colour-1 balls leave a gap at column 5, and a lone ball in row 13 puts growth next
		// to the losing row.
		Board.layout(game, new int[][] {{0, 4, 1}, {0, 6, 1}, {13, 0, 2}}, 0);
		Board.shoot(game, 120, 100);
		ExplosionSprite[][] balls = Board.balls(game);
		assertEquals("the shot ball", 0, balls[1][5].color);
		// After a miss, an empty cell with one or two neighbouring balls gains a ball. Cell [0][5]
		// now touches three (both colour-1 balls and the shot), so it stays empty.
		assertNull("touched by three balls", balls[0][5]);
		assertNotNull(balls[0][3]);
		assertNotNull(balls[0][7]);
		// Growth from the row-13 ball reaches row 14 but never row 15, so the level is not failed.
		assertNotNull(balls[14][0]);
		assertNotNull(balls[14][1]);
		for (int col = 0; col < 11; col++) {
			assertNull(balls[15][col]);
		}
		assertFalse("row 14 is not yet a loss", (Boolean) Phone.get(game, "levelFailed"));
		// A miss matches nothing, so it scores nothing.
		assertEquals(0, Phone.get(game, "roundScore"));
	}

	@Test
	public void ballBouncesOffTheWallsAndBackAtTheBottomRecoloursTheGrid() throws Exception {
		GameCanvas game = Board.play(1);
		Board.layout(game, new int[][] {{0, 8, 0}}, 0);
		// Aiming low and far right sends the shot at a shallow angle, so it bounces from wall to
		// wall and never meets the ball at [0][8].
		Phone.tap(220, 188);
		BubbleSprite shot = Board.shooter(game);
		float x = shot.posX, y = shot.posY;
		int rightWall = 0, leftWall = 0;
		// The loop ends when the shooter field holds a new sprite after the return. The break
		// skips the step check on that frame.
		while (Board.shooter(game) == shot) {
			Board.frame(game);
			if (Board.shooter(game) != shot) {
				break;
			}
			assertEquals("7 px a frame", 7.0, Math.hypot(shot.posX - x, shot.posY - y), 0.01);
			// The first frame where x falls records the previous x as the right wall. The first
			// rise after that records the left wall.
			if (shot.posX < x && rightWall == 0) {
				rightWall = (int) x;
			}
			if (shot.posX > x && rightWall > 0 && leftWall == 0) {
				leftWall = (int) x;
			}
			x = shot.posX;
			y = shot.posY;
		}
		// The bounces happen within about 33 px of each edge of the 240 px screen.
		assertTrue(rightWall >= 207);
		assertTrue(leftWall > 0 && leftWall <= 33);
		// y keeps the shot's last position, which must be back near the bottom of the 320 px
		// screen.
		assertTrue("back at the bottom", y >= 304);
		assertEquals("no growth", 1, Board.count(game));
		// The return recolours the grid, so the ball at [0][8] may take any of level 1's three
		// colours, 0 to 2.
		assertTrue(Board.balls(game)[0][8].color < 3);
	}

	@Test
	public void levelAndSettingStoresKeepWhatTheySavedAcrossANewInstance() {
		MainMenuCanvas menu = Phone.menu();
		boolean[] unlocked = new boolean[60];
		unlocked[0] = unlocked[7] = true;
		new LevelStore(menu).save(true, 8, unlocked, "Player");
		// Clearing the static flag means only load on a new instance can bring back level 8's
		// unlock.
		LevelStore.unlocked[7] = false;
		new LevelStore(menu).load();
		assertArrayEquals(unlocked, LevelStore.unlocked);

		new SettingStore(menu).saveSetting(1234);
		new SettingStore(menu).saveSetting(77);
		// Zeroing the static value first proves loadSetting reads it back from the store.
		SettingStore.setting = 0;
		new SettingStore(menu).loadSetting();
		assertEquals("the last save replaces the first", 77, SettingStore.setting);
	}

	@Test
	public void levelDataGivesSixtyFixedLayoutsThatGetHarder() {
		GameCanvas game = Phone.menu().gameScreen;
		int lastColors = 0, lastBalls = 0;
		for (int level = 1; level <= 60; level++) {
			LevelData data = new LevelData(game, level);
			// first keeps the first grid, because each LevelData assigns a new array to
			// game.colorGrid.
			int[][] first = game.colorGrid;
			new LevelData(game, level);
			assertArrayEquals("level " + level + " is the same each time", first, game.colorGrid);
			assertEquals(level, data.number);
			assertEquals(data.colorCount, data.colors.length);
			// Colour counts never fall and stop at four.
			assertTrue(data.colorCount >= lastColors && data.colorCount <= 4);
			int balls = 0, fixed = 0;
			for (int row = 0; row < 16; row++) {
				for (int col = 0; col < 11; col++) {
					int c = first[row][col];
					assertTrue(c == -1 || c == 99 || (c >= 0 && c < data.colorCount));
					if (row == 15) {
						assertEquals(-1, c);
					}
					balls += c == -1 ? 0 : 1;
					fixed += c == 99 ? 1 : 0;
				}
			}
			assertTrue(balls >= lastBalls);
			// Fixed 99 balls appear from level 21 on and never before it.
			assertEquals(level <= 20, fixed == 0);
			lastColors = data.colorCount;
			lastBalls = balls;
		}
		assertEquals(4, lastColors);
		// At level 60, (60 - 1) / 30 = 1 gives 4 colours and 5 rows, and every cell of those rows
		// is filled: 5 * 11 = 55.
		assertEquals("five full rows at most", 5 * 11, lastBalls);
	}
}
