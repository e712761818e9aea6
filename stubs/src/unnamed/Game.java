/*
 * Stand-in for the ad network's rate/banner session that RateItScreen uses. start() counts the
 * game's launches in SettingsStore: launchCount is the number of earlier launches, and the stored
 * count goes up by one. No ad is served, so showBanner shows nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class Game {

	static int launchCount = 0;

	Game(Canvas screen) {
	}

	void start() {
		SettingsStore store = new SettingsStore(null);
		launchCount = Integer.parseInt(SettingsStore.value);
		store.saveSettings(SettingsStore.key, String.valueOf(launchCount + 1));
	}

	void showBanner(int openCounter) {
	}
}
