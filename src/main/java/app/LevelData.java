package app;

import java.util.Random;

/**
 * Builds the layout of one level into game.colorGrid. The layout comes from a generator seeded
 * with the level number, so a level is the same every time it is played. Later levels have more
 * colours and rows (at most four and five, so that level 60 can be cleared), and from level 21 on
 * some 99 balls that no shot can match. Row 15 stays empty.
 */
public final class LevelData
{
	protected int number;
	protected int colors[];
	protected int colorCount;

	public LevelData(GameCanvas game, int level)
	{
		number = level;
		colorCount = 3 + (level - 1) / 30;
		colors = new int[colorCount];
		for(int i = 0; i < colorCount; i++)
			colors[i] = i;

		int rows = 4 + (level - 1) / 30;
		Random random = new Random(level * 7919L);
		game.colorGrid = new int[16][11];
		for(int row = 0; row < 16; row++)
		{
			for(int col = 0; col < 11; col++)
			{
				if(row >= rows)
					game.colorGrid[row][col] = -1;
				// Half the balls repeat their left neighbour, so every layout has groups to match.
				else if(col > 0 && random.nextInt(2) == 0)
					game.colorGrid[row][col] = game.colorGrid[row][col - 1];
				else
					game.colorGrid[row][col] = colors[random.nextInt(colorCount)];
			}
		}

		if(level > 20)
		{
			for(int i = 0; i < (level - 16) / 5; i++)
				game.colorGrid[random.nextInt(rows)][random.nextInt(11)] = 99;
		}
	}
}
