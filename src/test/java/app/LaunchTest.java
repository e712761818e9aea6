/*
 * Covers the start, the sound button, More Apps and the message for an unsupported screen size.
 * Methods run in name order because job01 must be the first to start the game in this JVM and so
 * see the splash. The later tests reach the menu through Phone.menu, which waits out the splash.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Timer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 11, 12 and 15: the start, the sound button, More Apps and other screen sizes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {

	@Test
	public void job01SplashFillsItsBarOverFourTicksThenShowsTheMenu() throws Exception {
		// start returns once the splash is the current screen.
		Phone.start();
		SplashCanvas splash = (SplashCanvas) Phone.current();
		// the test paints the ticks itself instead of the splash's one-second timer
		Phone.serially(() -> {
			((Timer) Phone.get(splash, "timer")).cancel();
			return null;
		});
		int progress;
		do {
			// progress is read before paint, and painting a tick advances it. Each frame is
			// therefore checked against the step it drew. For example, progress 2 fills to x =
			// 120, so pixel 120 is the bar colour and 122 is not.
			Object[] tick = Phone.serially(() -> {
				Object before = Phone.get(splash, "progress");
				Screen screen = new Screen();
				splash.paint(screen);
				return new Object[] {before, screen};
			});
			progress = (Integer) tick[0];
			Screen screen = (Screen) tick[1];
			if (progress < 4) {
				assertEquals("the logo", 1, screen.images.size());
				assertSame(splash, Phone.current());
			}
			// the bar fills 50 px a tick from x = 21, in 0xCC9900
			if (progress > 0) {
				assertEquals(0xCC9900, screen.pixel(21 + 50 * progress - 1, 305));
			}
			if (progress < 4) {
				assertNotEquals(0xCC9900, screen.pixel(21 + 50 * progress + 1, 305));
			}
		} while (progress < 4);

		// After the fourth tick the splash hands over to the menu.
		Phone.waitFor(MainMenuCanvas.class);
		Screen screen = Phone.paint();
		assertTrue(screen.shows(Images.playButton));
		assertTrue(screen.shows(Images.moreAppsButton));
		assertTrue(screen.shows(Images.scoreButton));
		assertTrue(screen.shows(Images.settingsButton));
		assertTrue(screen.shows(Images.soundOnButton));
		assertTrue(screen.shows(Images.exitButton));
	}

	@Test
	public void job11SoundButtonTurnsSoundOffAndOn() {
		Phone.menu();
		assertTrue(SoundStore.soundOn);
		// Each tap at (150, 300) flips SoundStore.soundOn and swaps the button image.
		Phone.tap(150, 300);
		assertFalse(SoundStore.soundOn);
		Screen screen = Phone.paint();
		assertTrue(screen.shows(Images.soundOffButton));
		assertFalse(screen.shows(Images.soundOnButton));

		Phone.tap(150, 300);
		assertTrue(SoundStore.soundOn);
		assertTrue(Phone.paint().shows(Images.soundOnButton));
	}

	@Test
	public void job12MoreAppsAsksThePhoneToOpenTheStudioPage() {
		MainMenuCanvas menu = Phone.menu();
		// Listening starts before the tap, so the host's message with the requested URL is caught.
		Phone.listen();
		Phone.tap(213, 220);
		assertTrue(Phone.heard("http://www.studio.example/wap/index.aspx?Appid=APP_ID&Cid=10002"));
		assertSame(menu, Phone.current());
	}

	@Test
	public void job15OtherScreenSizesShowNotSupported() throws Exception {
		MainMenuCanvas menu = Phone.menu();
		HelpCanvas help = (HelpCanvas) Phone.get(menu, "helpScreen");
		// The help screen gets its text so that it has content to paint.
		help.setHelpText(Resources.helpText);
		Object[] canvases = {menu, Phone.get(menu, "playScreen"), menu.gameScreen, menu.scoreScreen, help,
				Phone.get(Phone.midlet, "splash")};
		for (Object canvas : canvases) {
			Screen[] screens = Phone.serially(() -> {
				Screen wrong = new Screen();
				// Each canvas goes to 320x240 and then back to 240x320. This shows the message
				// follows the current size and is not left on once set.
				Phone.call(canvas, "sizeChanged", 320, 240);
				Phone.call(canvas, "paint", wrong);
				Screen right = new Screen();
				Phone.call(canvas, "sizeChanged", 240, 320);
				Phone.call(canvas, "paint", right);
				return new Screen[] {wrong, right};
			});
			assertTrue(canvas.getClass().getName(), screens[0].shows("Not supported in this mode"));
			assertFalse(canvas.getClass().getName(), screens[1].shows("Not supported in this mode"));
		}
	}
}
