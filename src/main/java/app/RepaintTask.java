package app;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Timer tick: refreshes ads on the menu canvas, then requests a repaint.
 */
final class RepaintTask extends TimerTask
{
	private MainMenuCanvas canvas;

	public RepaintTask(MainMenuCanvas game)
	{
		canvas = game;
	}
	public final void run()
	{
		canvas.refreshAds();
		((Canvas) canvas).repaint();
	}
}
