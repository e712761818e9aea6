/*
 * Timer task that, on each run, has the game canvas update its ads and then requests a repaint.
 */
package app;

import java.util.TimerTask;

final class RepaintTask2 extends TimerTask {

	private GameCanvas game;
	
	public RepaintTask2(GameCanvas game) {
		super();
		this.game = game;
	}
	
	public void run() {
		game.updateAds();
		game.repaint();
	}

}
