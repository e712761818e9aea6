/*
 * Drives the game through the Phone helpers and checks the rate prompt. The first test taps (212,
 * 300), which it treats as Exit, checks the prompt text and buttons, then taps (40, 310) and
 * expects the rate page request. It then seeds the count, taps the other button back to the menu,
 * and exits again until the MIDlet ends. The second test seeds 0 to 29 earlier launches and checks
 * the prompt flag and the stored count. NAME_ASCENDING runs job13... before launch..., so the
 * first test sees a first launch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.Images;
import app.MainMenuCanvas;
import app.Phone;
import app.Screen;

/** Job 13: Exit, and the rate prompt on the 1st, 5th, 10th, 15th and 25th launch. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RateItTest {

	@Test
	public void job13ExitPromptsOnTheFirstLaunchThenEndsTheGame() {
		MainMenuCanvas menu = Phone.menu();
		Phone.listen();
		assertTrue("the first launch prompts", RateItScreen.Rate_It_showed);
		Phone.tap(212, 300);
		Phone.waitFor(RateItScreen.class);
		Screen screen = Phone.paint();
		assertTrue(screen.shows("Rate it in the store , "));
		assertTrue(screen.shows(Images.yesButton));
		assertTrue(screen.shows(Images.noButton));
		Phone.tap(40, 310);
		Phone.waitFor(MainMenuCanvas.class);
		assertTrue(Phone.heard("http://rate.example/rateit.aspx?Cid=CLIENT_ID&Appid=APP_ID"));
		assertFalse(RateItScreen.Rate_It_showed);

		// as on the fifth launch: No returns to the menu
		new SettingsStore(null).saveSettings("0", "4");
		new RateItScreen(menu);
		Phone.tap(212, 300);
		Phone.waitFor(RateItScreen.class);
		Phone.tap(200, 310);
		Phone.waitFor(MainMenuCanvas.class);

		Phone.tap(212, 300);
		// Polls every 50 ms for at most 5 s, so a slow shutdown still passes and a game that never
		// ends fails instead of blocking.
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() == Phone.midlet && System.currentTimeMillis() < end) {
			Phone.sleep(50);
		}
		assertNotSame("the game has ended", Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void launchCountPromptsOnOpens1_5_10_15And25() {
		Phone.start();
		for (int earlier = 0; earlier < 30; earlier++) {
			new SettingsStore(null).saveSettings("0", String.valueOf(earlier));
			new RateItScreen(null);
			int open = earlier + 1;
			// For example, earlier = 4 gives open 5, which prompts, and earlier = 5 gives open 6,
			// which does not.
			boolean prompts = open == 1 || open == 5 || open == 10 || open == 15 || open == 25;
			assertEquals("open " + open, prompts, RateItScreen.Rate_It_showed);
			// A fresh SettingsStore reloads the static value, which must now be one more than the
			// seeded count, e.g. "5" after seeding "4".
			new SettingsStore(null);
			assertEquals("counted", String.valueOf(open), SettingsStore.value);
		}
	}
}
