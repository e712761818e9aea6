package app;

import java.util.TimerTask;

/**
 * Timer task that calls refreshAds on the menu canvas and then asks it to repaint.
 */
final class RepaintTask extends TimerTask
{
	private MainMenuCanvas canvas;

	public RepaintTask(MainMenuCanvas menu)
	{
		canvas = menu;
	}
	public final void run()
	{
		canvas.refreshAds();
		canvas.repaint();
	}
}
