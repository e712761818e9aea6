package app;

/**
 * Drives a level as a player does: from the menu through the level select into GameCanvas, then
 * frame by frame. The test paints the frames itself, on the event thread, instead of the game's
 * 70 ms timer, so every frame is seen.
 */
public final class Board {

	/** From the menu: Play, the level's page, its cell; then the intro until the grid is in play. */
	public static GameCanvas play(int level) throws Exception {
		GameCanvas game = open(level);
		untilMode(game, 1);
		return game;
	}

	/** From the menu: Play, the level's page and its cell; the game then shows its intro. */
	public static GameCanvas open(int level) throws Exception {
		Phone.menu();
		Phone.tap(160, 160);
		Phone.waitFor(LevelSelectCanvas.class);
		for (int page = 1; page <= (level - 1) / 12; page++) {
			Phone.tap(225, 160);
		}
		int cell = (level - 1) % 12;
		Phone.tap(39 + 55 * (cell % 3) + 25, 42 + 55 * (cell / 3) + 25);
		GameCanvas game = (GameCanvas) Phone.waitFor(GameCanvas.class);
		frame(game);
		return game;
	}

	/** Paints one frame as the game's timer would, with the timer itself stopped. */
	public static Screen frame(GameCanvas game) {
		return Phone.serially(() -> {
			game.stopTimer();
			Screen screen = new Screen();
			game.paint(screen);
			return screen;
		});
	}

	public static int mode(GameCanvas game) throws Exception {
		return (Integer) Phone.get(game, "screenMode");
	}

	public static Screen untilMode(GameCanvas game, int mode) throws Exception {
		for (int i = 0; i < 400; i++) {
			Screen screen = frame(game);
			if (mode(game) == mode) {
				return screen;
			}
		}
		throw new AssertionError("mode " + mode(game) + ", expected " + mode);
	}

	/** Replaces the grid (-1 empty, else a colour) and loads a shooter of the given colour. */
	public static void layout(GameCanvas game, int[][] cells, int shotColor) {
		Phone.serially(() -> {
			int[][] grid = new int[16][11];
			for (int row = 0; row < 16; row++) {
				for (int col = 0; col < 11; col++) {
					grid[row][col] = -1;
				}
			}
			for (int[] c : cells) {
				grid[c[0]][c[1]] = c[2];
			}
			game.colorGrid = grid;
			Phone.call(game, "buildBallSprites");
			Phone.call(game, "collectColors");
			return null;
		});
		load(game, shotColor);
	}

	/** Puts a new ball of the given colour in the shooter. */
	public static void load(GameCanvas game, int color) {
		Phone.serially(() -> Phone.call(game, "loadShooter", color));
	}

	public static BubbleSprite shooter(GameCanvas game) throws Exception {
		return (BubbleSprite) Phone.get(game, "shooter");
	}

	public static ExplosionSprite[][] balls(GameCanvas game) throws Exception {
		return (ExplosionSprite[][]) Phone.get(game, "ballGrid");
	}

	public static int count(GameCanvas game) throws Exception {
		int n = 0;
		for (ExplosionSprite[] row : balls(game)) {
			for (ExplosionSprite ball : row) {
				if (ball != null) {
					n++;
				}
			}
		}
		return n;
	}

	/** Taps to aim and fire, then paints until the next ball is loaded or the level ends. */
	public static void shoot(GameCanvas game, int x, int y) throws Exception {
		Phone.tap(x, y);
		for (int i = 0; i < 400; i++) {
			frame(game);
			BubbleSprite shooter = shooter(game);
			if (mode(game) != 1 || (shooter != null && !shooter.active)) {
				return;
			}
		}
		throw new AssertionError("the shot did not end");
	}
}
