/*
 * Tests score submission and the score screens against a local HTTP server from ScoreServer.
 * Before each test the server starts on a free port, and the JVM's HTTP proxy properties point at
 * it. Both the game's requests and the test's own calls through ask therefore reach it, and After
 * stops it. The last test calls ScoreStore, encodeParam and StatusParser directly, without the
 * screens.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;

/** Jobs 8 and 9: submitting a score, and the local and server score tables. */
public class ScoreTest {

	private static final String SERVER = "http://scores.example/misc/";
	private HttpServer server;

	@Before
	public void startScoreServer() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back for the proxy
		// setting.
		server = ScoreServer.start(0);
		// the game's URLs stay as they are; its HTTP goes through the stand-in as a proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopScoreServer() {
		server.stop(0);
	}

	/**
	 * Returns the whole response body, decoded as UTF-8.
	 */
	private static String ask(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Builds the query for today's list. Calendar months count from 0, hence the + 1, and the
	 * parts are not zero-padded, e.g. 2-5 for the fifth of February in the year part's format.
	 */
	private static String today() {
		Calendar cal = Calendar.getInstance();
		return SERVER + "getscore.aspx?date=" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
				+ cal.get(Calendar.DAY_OF_MONTH) + "&Pid=YOUR_PRODUCT_ID&sort=day&totalRec=10";
	}

	@Test
	public void job08LeavingWith5000AsksToSubmitAndTheFormKeepsAndSendsTheScore() throws Exception {
		GameCanvas game = Board.play(1);
		// With a total of 6000, leaving from pause (taps at 220, 300, then 180, 160) asks to
		// submit in mode 6 instead of going home.
		game.totalScore = 6000;
		Phone.tap(220, 300);
		Phone.tap(180, 160);
		assertEquals(6, Board.mode(game));
		Screen prompt = Board.frame(game);
		assertTrue(prompt.shows(Images.submitText));
		assertTrue(prompt.shows(" : 6000"));

		// (65, 228) is Yes and opens the form with the score already filled in.
		Phone.tap(65, 228);
		ScoreSubmitForm form = (ScoreSubmitForm) Phone.waitFor(ScoreSubmitForm.class);
		TextField name = (TextField) Phone.get(form, "nameField");
		assertEquals(8, name.getMaxSize());
		assertEquals("6000", ((TextField) Phone.get(form, "scoreField")).getString());
		Command submit = (Command) Phone.get(form, "submitCommand");

		// A name of one letter between spaces is refused with an alert. Dismissing it returns to
		// the form.
		name.setString(" A ");
		Phone.command(submit, form);
		Alert alert = (Alert) Phone.waitFor(Alert.class);
		assertEquals("Please enter your name", alert.getString());
		Phone.command(Alert.DISMISS_COMMAND, alert);
		Phone.waitFor(ScoreSubmitForm.class);

		name.setString("Ann");
		Phone.command(submit, form);
		MainMenuCanvas menu = (MainMenuCanvas) Phone.waitFor(MainMenuCanvas.class);
		// Reloading from the store proves the score was saved locally, at the top of the table.
		menu.scoreStore.loadScores();
		assertEquals("Ann", ScoreStore.names[0]);
		assertEquals(6000, ScoreStore.scores[0]);
		// The server may get the score after the menu shows, so the test polls it for up to five
		// seconds.
		long end = System.currentTimeMillis() + 5000;
		while (!ask(today()).contains("<name>Ann</name><score>6000</score>") && System.currentTimeMillis() < end) {
			Phone.sleep(50);
		}
		assertTrue(ask(today()).contains("<name>Ann</name><score>6000</score>"));

		// No, after another run, goes back to the menu and sends nothing
		game = Board.play(1);
		game.totalScore = 5000;
		Phone.tap(220, 300);
		Phone.tap(180, 160);
		// (175, 228) is No: back to the menu with no request, so no 5000 record appears.
		Phone.tap(175, 228);
		Phone.waitFor(MainMenuCanvas.class);
		assertFalse(ask(today()).contains("<score>5000</score>"));
	}

	@Test
	public void job09ScoreShowsTheLocalTableAndTheServerListsOrNoRecord() throws Exception {
		Phone.menu();
		// (26, 300) opens the score screen, which starts on the local table.
		Phone.tap(26, 300);
		ScoreCanvas scores = (ScoreCanvas) Phone.waitFor(ScoreCanvas.class);
		Screen local = Phone.paint();
		assertEquals("Local Scores", local.strings.get(0));
		assertTrue(local.shows("*****1"));
		assertTrue(local.shows("N/A"));

		// Options, Today: the stand-in has no record yet, so the alert and the local table
		Phone.key(-6);
		assertTrue(Phone.paint().shows("Today Top Scores"));
		// while a list is still loading, a tap off the bar asks for no other
		ScoreCanvas.loading = true;
		Phone.tap(120, 135);
		// Mode 0 is the local table.
		assertEquals(0, scores.mode);
		assertTrue(ScoreCanvas.loading);
		ScoreCanvas.loading = false;
		// With loading cleared, the same tap asks for today's list. The empty server gives the
		// alert and the local table again.
		Phone.tap(120, 135);
		Alert alert = (Alert) Phone.waitFor(Alert.class);
		assertEquals("No record found. Please try again later", alert.getString());
		Phone.waitFor(ScoreCanvas.class);
		assertEquals(0, scores.mode);
		assertTrue(Phone.paint().shows("*****1"));

		// A score posted straight to the server gives today's list one record.
		ask(SERVER + "SubScore.aspx?name=Zed&score=9000&Pid=YOUR_PRODUCT_ID");
		Phone.key(-6);
		Phone.tap(120, 135);
		long end = System.currentTimeMillis() + 5000;
		// Wait until the request has finished and cleared loading.
		while (ScoreCanvas.loading && System.currentTimeMillis() < end) {
			Phone.sleep(50);
		}
		Screen today = Phone.paint();
		assertEquals(1, scores.mode);
		assertEquals("Today Top Scores", today.strings.get(0));
		assertTrue(today.shows("Zed"));
		assertTrue(today.shows("9000"));
		// The server's country code is shown beside the name and score.
		assertTrue(today.shows("ZZ"));

		// Local again, then Back: a tap off the menu's buttons opens nothing
		Phone.key(-6);
		// (120, 90) chooses Local, back in mode 0.
		Phone.tap(120, 90);
		assertEquals(0, scores.mode);
		Phone.key(-7);
		Phone.waitFor(MainMenuCanvas.class);
		// (60, 60) hits no menu button, so the menu stays current.
		Phone.tap(60, 60);
		assertTrue(Phone.current() instanceof MainMenuCanvas);
	}

	@Test
	public void scoreRulesKeepTenSortEncodeAndParse() throws Exception {
		MainMenuCanvas menu = Phone.menu();
		ScoreStore store = menu.scoreStore;
		// Ten scores from 10001 to 10010 fill the table.
		for (int i = 1; i <= 10; i++) {
			store.saveScore("p" + i, 10000 + i);
		}
		// the eleventh replaces the lowest
		store.saveScore("top", 20000);
		// one below all ten replaces none
		store.saveScore("low", 5000);
		// 20000 pushes out p1's 10001, and 5000 is below 10002, so it is dropped. Ten remain in
		// descending order.
		store.loadScores();
		assertEquals(10, ScoreStore.scores.length);
		assertArrayEquals(new int[] {20000, 10010, 10009, 10008, 10007, 10006, 10005, 10004, 10003, 10002},
				ScoreStore.scores);
		assertEquals("top", ScoreStore.names[0]);
		assertFalse(Arrays.asList(ScoreStore.names).contains("p1"));

		Method encode = ScoreSubmitForm.class.getDeclaredMethod("encodeParam", String.class);
		encode.setAccessible(true);
		// Spaces become %20, & becomes %26 and é becomes its UTF-8 bytes %C3%A9, while - _ . ~
		// pass unchanged.
		assertEquals("Ann%20B%26%C3%A9-_.~", encode.invoke(null, "Ann B&\u00e9-_.~"));

		// A complete list fills StatusParser's static name, score and country lists in order.
		new StatusParser(null).parse("<Root><Score><name>Bo</name><score>700</score><countrycode>ZZ</countrycode></Score>"
				+ "<Score><name>Cy</name><score>650</score><countrycode>ZZ</countrycode></Score></Root>");
		assertEquals(Arrays.asList("Bo", "Cy"), StatusParser.names);
		assertEquals(Arrays.asList("700", "650"), StatusParser.scores);
		assertEquals(Arrays.asList("ZZ", "ZZ"), StatusParser.countries);
		// A parse that ends normally also clears ScoreCanvas.loading.
		assertFalse(ScoreCanvas.loading);
		// a list cut short ends the loading too
		ScoreCanvas.loading = true;
		new StatusParser(null).parse("<Root><Score><name>Bo</name><score>7");
		assertFalse(ScoreCanvas.loading);
	}
}
