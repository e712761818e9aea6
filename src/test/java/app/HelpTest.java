/*
 * Covers the Options overlay and HelpView. One test goes from the menu into About and Help,
 * scrolls by key and by drag, and tries both ways back. The other builds HelpView objects directly
 * and reads the strings draw leaves in a Screen. HelpView's scrollLine and scrollY are static and
 * shared with the help screen, so the second test resets them before and after.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Job 10: Options, About and Help through HelpView. */
public class HelpTest {

	/**
	 * About shows this line third, after a blank line, and one line higher after a scroll down.
	 */
	private static final String LICENCE = "     Licence Version 2.0.0";

	@Test
	public void job10OptionsOpensAboutThatScrollsAndGoesBack() {
		Phone.menu();
		Phone.tap(88, 300);
		Screen overlay = Phone.paint();
		assertTrue(overlay.shows("About"));
		assertTrue(overlay.shows("Help"));
		assertTrue(overlay.shows(Images.backButton));

		// In the overlay, (120, 135) opens About and (120, 180) opens Help.
		Phone.tap(120, 135);
		Phone.waitFor(HelpCanvas.class);
		List<String> lines = Phone.paint().strings;
		assertEquals("", lines.get(0));
		assertEquals(LICENCE, lines.get(2));
		// Key -2 scrolls down one line and -1 scrolls back up.
		Phone.key(-2);
		assertEquals(LICENCE, Phone.paint().strings.get(1));
		Phone.key(-1);
		lines = Phone.paint().strings;
		assertEquals("", lines.get(0));
		assertEquals(LICENCE, lines.get(2));
		// A drag from y = 100 to 150 also moves the view by one line.
		Phone.drag(120, 100, 150);
		assertEquals(LICENCE, Phone.paint().strings.get(1));

		Phone.tap(210, 305);
		Phone.waitFor(MainMenuCanvas.class);
		Screen menu = Phone.paint();
		assertFalse("the overlay is closed", menu.shows("About"));
		assertTrue(menu.shows(Images.playButton));

		// Help, then the overlay's own back button
		Phone.tap(88, 300);
		Phone.tap(120, 180);
		Phone.waitFor(HelpCanvas.class);
		assertTrue(Phone.paint().shows("You need to shoot bubble in a way to"));
		// Key -7 leaves Help for the menu. Then (210, 300) in the reopened overlay closes it.
		Phone.key(-7);
		Phone.waitFor(MainMenuCanvas.class);
		Phone.tap(88, 300);
		Phone.tap(210, 300);
		assertTrue(Phone.paint().shows(Images.playButton));
	}

	@Test
	public void helpViewBreaksWrapsAndScrollsWithinItsEnds() {
		Phone.menu();
		HelpView.scrollLine = 0;
		HelpView.scrollY = 0;
		// Each " >" starts a new line and is itself dropped.
		assertEquals(List.of("one", "two", "three"), drawn(new HelpView("one >two >three", 240, 100)));

		String text = "a few words that do not fit on one line of sixty pixels";
		List<String> wrapped = drawn(new HelpView(text, 60, 300));
		assertTrue(wrapped.size() > 1);
		for (String line : wrapped) {
			assertTrue(line, Resources.plainFont.stringWidth(line) <= 60);
		}
		// Joining with single spaces gives back the text, so lines break only at spaces and lose
		// just that space.
		assertEquals(text, String.join(" ", wrapped));
		// With no space to break at, a line is cut where the next character would overflow, and
		// each line keeps at least one character.
		for (String line : drawn(new HelpView("unbrokenwordlongerthanthewidth", 60, 300))) {
			assertTrue(line, Resources.plainFont.stringWidth(line) <= 60 && line.length() > 0);
		}

		// six lines, room for three: nothing drawn below the height
		HelpView view = new HelpView("1 >2 >3 >4 >5 >6", 240, 3 * Resources.plainFont.getHeight());
		assertEquals(List.of("1", "2", "3"), drawn(view));
		view.scroll(-1);
		assertEquals(0, HelpView.scrollLine);
		// -5 is not a scroll key, so it changes nothing.
		view.scroll(-5);
		assertEquals(0, HelpView.scrollLine);
		for (int i = 0; i < 10; i++) {
			view.scroll(-2);
		}
		// Scrolling stops at index 5, the last of six lines. scrollY is then 5 line heights.
		assertEquals("stops at the last line", 5, HelpView.scrollLine);
		assertEquals(5 * Resources.plainFont.getHeight(), HelpView.scrollY);
		assertEquals(List.of("6"), drawn(view));
		view.scroll(-1);
		assertEquals(List.of("5", "6"), drawn(view));
		// These are shared statics, so they are reset for the next test.
		HelpView.scrollLine = 0;
		HelpView.scrollY = 0;
	}

	private static List<String> drawn(HelpView view) {
		return Phone.serially(() -> {
			Screen screen = new Screen();
			view.draw(screen);
			return screen.strings;
		});
	}
}
