/*
 * Form that pairs a score with a player name. buildForm resets the form and shows it. On submit
 * with a valid name, the score is saved through the menu's ScoreStore, an OwnerTask thread is
 * started and the main menu returns. sendRequest performs an HTTP GET and returns the body or the
 * string Nodata. submitScore builds the upload request with the name percent-encoded.
 */
package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ScoreSubmitForm extends Form implements CommandListener {

	private int score = 0;

	private TextField nameField;

	private TextField scoreField;

	private Command submitCommand;

	private Command cancelCommand;

	private GameCanvas game;

	ScoreSubmitForm(GameCanvas g) {

		super("Score Submition Form");
		game = g;
	}

	public final void buildForm(int score) {

		this.score = score;

		try {
			// Clearing the items and old commands lets buildForm run again for a later score
			// without duplicating fields or commands.
			deleteAll();

			if (submitCommand != null)
				removeCommand(submitCommand);
			if (cancelCommand != null)
				removeCommand(cancelCommand);

			deleteAll();

		} catch (Exception e) {
			System.out.println("In setForm: " + e);
		}

		// Names are capped at 8 characters; the score field is read-only and only displays the
		// value.
		nameField = new TextField("Enter your name:", "",
				8, TextField.ANY);
		scoreField = new TextField("Your score:", String.valueOf(score), 8,
				TextField.UNEDITABLE);
		submitCommand = new Command("Submit", Command.OK, 5);
		cancelCommand = new Command("Cancel", Command.CANCEL, 2);

		append(nameField);
		append(scoreField);
		addCommand(submitCommand);
		addCommand(cancelCommand);
		setCommandListener(this);

		game.menu.splash.midlet.setScreen(this);
	}

	public final void commandAction(Command c, Displayable s) {

		if (c == submitCommand) {

			// After trimming, a name needs at least two characters; anything shorter raises an
			// alert that stays until dismissed.
			if (nameField.getString().trim().length() > 1) {

				game.menu.scoreStore.saveScore(nameField.getString().trim(),
						score);

				try {

					Thread t = new Thread(new OwnerTask(this));
					t.start();

				} catch (Exception e) {
					System.out
							.println("Tinvokeapp: Exception Found = " + e);
				}
				game.menu.showMenu();

			} else {

				String message = "Please enter your name";
				String title = "Error";
				Alert alrt;
				try {
					alrt = new Alert(title, message, null, AlertType.ERROR);
					alrt.setTimeout(Alert.FOREVER);
					alrt.addCommand(Alert.DISMISS_COMMAND);
					game.menu.splash.midlet.setScreen(alrt);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else if (c == cancelCommand) {

			game.menu.showMenu();

		} else if (c == Alert.DISMISS_COMMAND)
			game.menu.splash.midlet.setScreen(this);

	}

	static String sendRequest(String url) {
		try {
			System.out.println(" Score submit Url() =  " + url);

			StringBuffer buf = new StringBuffer();
			InputStream is = null;

			HttpConnection hc;
			long len = 0;
			int ch = 0;
			try {
				hc = (HttpConnection) Connector.open(url);
			} catch (Exception e) {

				// Every failure along the way returns Nodata instead of throwing.
				return "Nodata";
			}

			try {
				is = hc.openInputStream();
			} catch (IOException e) {

				if (hc != null)
					hc.close();
				return "Nodata";

			}

			// With a known content length, exactly that many reads are made and any -1 is skipped;
			// otherwise bytes are read until end of stream. Each byte becomes one char, so the
			// body is not decoded as UTF-8.
			if ((len = hc.getLength()) != -1) {
				for (int i = 0; i < len; i++)
					if ((ch = is.read()) != -1) {

						buf.append((char) ch);
					}
			} else {
				while ((ch = is.read()) != -1) {

					buf.append((char) ch);
				}
			}

			is.close();
			hc.close();

			System.out.println("Successs ====== " + buf.toString());

			return buf.toString();

		} catch (ConnectionNotFoundException cex) {

			return "Nodata";

		} catch (SecurityException sex) {

			return "Nodata";
		} catch (java.io.IOException ex) {

			return "Nodata";
		} catch (Exception ex) {

			return "Nodata";
		}
	}

	// percent-encodes a query parameter value (UTF-8)
	private static String encodeParam(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff maps signed bytes to 0 to 255, which the hex lookup needs.
			// Unreserved characters pass through and others become %XY: a space, 0x20, gives %20,
			// and é, whose UTF-8 bytes are C3 A9, gives %C3%A9.
			int c = bytes[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.' || c == '~') {
				out.append((char) c);
			} else {
				out.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 15));
			}
		}
		return out.toString();
	}

	static void submitScore(ScoreSubmitForm s) {

		// The score is appended as a plain decimal, so only the trimmed name needs encoding.
		String url = "http://scores.example/misc/SubScore.aspx?name="
				+ encodeParam(s.nameField.getString().trim()) + "&score=" + s.score
				+ "&Pid=" + "YOUR_PRODUCT_ID";
		sendRequest(url);
	}
}
