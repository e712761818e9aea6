package app;

import java.util.TimerTask;

/**
 * Timer task that forwards each run to onTick of the second constructor argument.
 */
final class RefreshTask extends TimerTask
{
	private ScoreCanvas owner;

	public RefreshTask(ScoreCanvas game, ScoreCanvas page)
	{
		owner = page;
	}
	public final void run()
	{
				owner.onTick();
		
	}
}
