/*
 * Full-screen score table with tabs. Mode 0 lists scores kept locally in ScoreStore. Modes 1 to 3
 * request ten records from a score server, sorted by day, month or year. The left soft key opens a
 * tab menu drawn by the main menu's buttonMenu. Choosing a tab calls loadMode, which for online
 * tabs sets loading and starts a MessageTask thread; the reply is passed through handleResponse
 * into StatusParser. While loading, paint shows an animation that the timer keeps repainting
 * through onTick, and keys are ignored.
 */
package app;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScoreCanvas extends Canvas 
{

	private ResponseParser parser;
	private StatusParser scoreList;

	private MainMenuCanvas menu;

	private int frameIndex = 0;
	private boolean unsupportedMode = false;

	/**
	 * Static, so the flag is shared by every ScoreCanvas; while it is true, paint skips the table,
	 * draws the animation, and keyPressed drops all keys.
	 */
	public static boolean loading = false;
	/**
	 * True while the tab menu is shown over the table; it changes what the soft keys and taps do.
	 */
	private boolean showingOverlay = false;
	private Timer timer;
	private int tickCount = 0; 
	
	int mode = 0;
	public ScoreCanvas(MainMenuCanvas menu) 
	{
		this.menu = menu;
		setFullScreenMode(true);

		parser = new ResponseParser();
		scoreList = new StatusParser(this);

	}
	
	public final void paint(Graphics g) 
	{
		try 
		{
			if (!unsupportedMode) 
			{
				g.setFont(Resources.plainFont);

				g.setColor(0xffffff);
				g.fillRect(0, 0, getWidth(), getHeight());
				if (Images.backgrounds != null)
					g.drawImage(Images.backgrounds[0], getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

				if (Images.transparentOverlay != null) 
				{

					g.drawImage(Images.transparentOverlay, getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

					g.drawImage(Images.transparentOverlay, getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				}

				int sx = 2;
				// ex is the row height, one plain-font line plus 2 pixels. With a 14-pixel font
				// each row is 16 pixels and the table starts at sy = 32.
				int ex = Resources.plainFont.getHeight() + 2;
				// the table starts two rows down, below the title bar
				int sy = ex << 1;
				// The width, less a 2-pixel margin on each side, is split into three equal columns
				// for name, score and country; on a 240-wide screen each is 78 pixels.
				int c1w = (getWidth() - 4) / 3;
				int c2w = c1w;
				int c3w = c1w;
				g.setColor(0x993399);
				if (!loading) 
				{
					int row = 0;
					if(this.mode == 0)
						row = ScoreStore.scores.length;
					else
						row = scoreList.names.size();
							
						// row + 2 horizontal lines bound the header and every data row; with 10
						// rows of 16 pixels they run from y = 32 to y = 208.
						for (int i = 0; i <= row + 1; i++) 
						{
							g.drawLine(sx, sy + i * ex, sx
									+ (c1w + c2w + c3w), sy + i * ex);
						}

						// (row + 3) * ex equals sy + (row + 1) * ex because sy is 2 * ex, so the
						// four vertical lines end on the last horizontal one.
						g.drawLine(sx, sy, sx, (row + 3) * ex);
						g.drawLine(sx + c1w, sy, sx + c1w, (row + 3) * ex);
						g.drawLine(sx + c1w + c2w, sy, sx + c1w + c2w, (row + 3) * ex);
						g.drawLine(sx + c1w + c2w + c3w, sy, sx + c1w + c2w + c3w, (row + 3) * ex);

						try 
						{
							int currentY = sy;
							
							g.setFont(Resources.plainFont);
							String title = Resources.scoreTabs[this.mode];
							// An empty tab title skips the title band entirely; otherwise a band
							// one large-font line plus 2 pixels high is filled at the top and the
							// title is centred in it.
							if (title.length() > 0)
							{
								g.setFont(Resources.boldFont);
								g.setColor(0x00ccff);
								g.fillRect(0, 0, getWidth(), Resources.largeFont.getHeight() + 2);
								g.setColor(255, 255, 255);
								g.setFont(Resources.largeFont);
								g.setColor(0x000000);
								g.drawString(title, getWidth() / 2
										- Resources.largeFont.stringWidth(title) / 2, 0,
										Graphics.TOP | Graphics.LEFT);
								g.setFont(Resources.plainFont);
							}
							
							g.setColor(0xffffff);
							for (int i = 0; i <= row; i++) 
							{
								if (i == 0)
								{
									g.drawString(Resources.nameLabel, sx + c1w / 2,
											currentY + i * ex + 1,
											Graphics.TOP | Graphics.HCENTER);
									g.drawString(Resources.scoreLabel, sx + c1w + c2w / 2,
											currentY + i * ex + 1,
											Graphics.TOP | Graphics.HCENTER);
									g.drawString(Resources.countryLabel, sx + c1w + c2w
											+ c3w / 2, currentY + i * ex + 1,
											Graphics.TOP | Graphics.HCENTER);
								} 
								else 
								{
									// Local rows whose name slot is null are left blank; the
									// country column has no local source and shows N/A.
									if(this.mode == 0)
									{
										if (ScoreStore.scores != null
												&& ScoreStore.names != null
												&& ScoreStore.names[i - 1] != null) 
										{
											g
													.drawString(
															ScoreStore.names[i - 1],
															sx + c1w / 2,
															currentY + i * ex + 1,
															Graphics.TOP | Graphics.HCENTER);
	
											g.drawString("" + ScoreStore.scores[i - 1], sx + c1w + c2w
													/ 2, currentY + i * ex + 1,
													Graphics.TOP | Graphics.HCENTER);
	
											String country = "N/A";
											g.drawString(country, sx + c1w + c2w + c3w / 2,
													currentY + i * ex + 1,
													Graphics.TOP | Graphics.HCENTER);
										}
									}
									else
									{
										// An exception while reading one row, for example when the
										// three lists differ in length, is printed and the loop
										// moves on to the next row.
										try 
										{
											if (scoreList.names != null 
												&& scoreList.scores != null
												&& scoreList.countries != null) 
											{
												g.drawString(scoreList.names.elementAt(i - 1).toString(), sx + c1w / 2,
														currentY + i * ex + 1,
														Graphics.TOP | Graphics.HCENTER);
												
												g.drawString(scoreList.scores.elementAt(i - 1).toString(), sx + c1w + c2w / 2,
														currentY + i * ex + 1,
														Graphics.TOP | Graphics.HCENTER);
												
												g.drawString(scoreList.countries.elementAt(i - 1).toString(), 
														sx + c1w + c2w + c3w / 2,
														currentY + i * ex + 1,
														Graphics.TOP | Graphics.HCENTER);
											}
										} 
										catch (Exception e) 
										{
											e.printStackTrace();
										}
									}
								}
							}
	
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
				}

				if (showingOverlay) 
				{
					g.drawImage(Images.transparentOverlay, getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					menu.buttonMenu.paint(g);
				}

				g.setClip(0, 0, getWidth(), getHeight());

				if (loading) 
				{

					// frameIndex advances once per paint and wraps after index 9, so the ten
					// frames cycle; any extra repaint from input advances it as well.
					if (frameIndex > 9)
						frameIndex = 0;
					g.drawImage(Images.transparentOverlay, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(Images.animationFrames[frameIndex], getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					frameIndex++;
				}

				if (!showingOverlay)
					drawSoftKeys(g, "Options", "Back");
				else
					drawSoftKeys(g, "", "Cancel");

				g.setFont(Resources.plainFont);
			} 
			else 
			{
				g.setFont(Resources.boldFont);
				g.setColor(0x000000);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(255, 255, 255);
				g.drawString("Not supported in this mode", getWidth() / 2,
						getHeight() / 2 - Resources.boldFont.getHeight(), Graphics.HCENTER
								| Graphics.TOP);
				g.drawString("Please turn into Normal mode", getWidth() / 2,
						getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		

	}

	/**
	 * Labels of one character or fewer are not drawn, and when both are that short the bar is
	 * skipped too. The bar image is drawn twice, anchored right and left at the screen centre to
	 * cover both halves. Each label is centred in its half and vertically in the bar.
	 */
	private void drawSoftKeys(Graphics g, String lName, String rName) 
	{

		if (lName.length() > 1 || rName.length() > 1) 
		{
	
			g.setColor(0x00ccff);
			g.drawImage(Images.bottomBar, getWidth() / 2, getHeight(),
					Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(Images.bottomBar, getWidth() / 2, getHeight(),
					Graphics.BOTTOM | Graphics.LEFT);
			g.setColor(0x000000);
			g.setFont(Resources.boldFont);
			if (lName.length() > 1) 
			{
				g.drawString(lName, Images.bottomBar.getWidth() / 2
						- Resources.boldFont.stringWidth(lName) / 2, getHeight()
						- (Images.bottomBar.getHeight() / 2 + Resources.boldFont
								.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
	
			}
			if (rName.length() > 1) 
			{
	
				g.drawString(rName, getWidth() / 2
						+ (Images.bottomBar.getWidth() / 2 - Resources.boldFont
								.stringWidth(rName) / 2), getHeight()
						- (Images.bottomBar.getHeight() / 2 + Resources.boldFont
								.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
			}
			g.setFont(Resources.plainFont);
		}

	}

	/**
	 * A 240 by 400 screen passes on its width, while a 320 by 240 screen fails both tests and gets
	 * the unsupported message.
	 */
	protected final void sizeChanged(int w, int h) 
	{
		if (w == 240 || h == 320)
			unsupportedMode = false;
		else
			unsupportedMode = true;
	}

	private void loadMode(int mode) 
	{
		Calendar cal = Calendar.getInstance();

		System.out.println("Date: " + cal.getTime());

		long dd, mm, yy;

		dd = cal.get(Calendar.DAY_OF_MONTH);
		mm = cal.get(Calendar.MONTH);
		yy = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1; the date string has no zero padding, so a
		// one-digit month or day stays one digit.
		mm += 1;

		String dt = "" + yy + '-' + mm + '-' + dd;
		
		System.out.println("dd: " + dd + " mm: " + mm + " yy: " + yy);
		
		// The local tab needs no request and closes the menu at once. The three online tabs differ
		// only in the sort parameter, and handleResponse closes the menu later. An index above 3
		// matches no branch and changes nothing.
		if(mode == 0)
		{
			loading = false;
			this.mode = mode;
			showingOverlay = false;
		}
		
		else if(mode == 1)
		{
			this.mode = mode;
			loading = true;
			String url = "http://scores.example/misc/getscore.aspx?date=" + dt + "&Pid="
				+ "YOUR_PRODUCT_ID" + "&sort=day" + "&totalRec=" + 10;

			System.out.println("URL: " + url);
			fetchUrl(url);
		}

		else if(mode == 2)
		{
			this.mode = mode;
			loading = true;
			String url = "http://scores.example/misc/getscore.aspx?date=" + dt + "&Pid="
				+ "YOUR_PRODUCT_ID" + "&sort=month" + "&totalRec=" + 10;

			System.out.println("URL: " + url);
			fetchUrl(url);
		}
		
		else if(mode == 3)
		{
			this.mode = mode;
			loading = true;
			String url = "http://scores.example/misc/getscore.aspx?date=" + dt + "&Pid="
				+ "YOUR_PRODUCT_ID" + "&sort=year" + "&totalRec=" + 10;

			System.out.println("URL: " + url);
			fetchUrl(url);
		}
		
	}

	/**
	 * Runs the request on a new thread, leaving the event thread free to paint the animation; if
	 * starting it throws, the exception is only printed and loading stays set.
	 */
	private void fetchUrl(String url) 
	{
		try {

			Thread t = new Thread(new MessageTask(this, url));
			t.start();

		} 
		catch (Exception e) 
		{
			System.out
					.println("Tinvokeapp: Exception Found = " + e);
		}
	}

	protected final void pointerPressed(int x, int y) 
	{
		if(showingOverlay)
			menu.buttonMenu.setTouch(x, y);
		repaint();
	}

	protected final void pointerReleased(int x, int y) 
	{
		// The bottom bar height defines the soft-key strip. Its left half acts as key -6 and its
		// right half as -7. The bounds are strict, so a tap exactly on the centre line or an edge
		// counts as neither.
		if (x > 0 && x < getWidth() / 2
				&& y > getHeight() - Images.bottomBar.getHeight()
				&& y < getHeight())
			keyPressed(-6);
		else if (x > getWidth() / 2 && x < getWidth()
				&& y > getHeight() - Images.bottomBar.getHeight()
				&& y < getHeight())
			keyPressed(-7);
		else if (showingOverlay && !loading)
		{
			// While the menu is open and no list is loading, a tap anywhere off the bar loads the
			// highlighted tab.
			loadMode(menu.buttonMenu.selectedIndex);
		}
		repaint();
	}

	public final void keyPressed(int keyCode) 
	{
		if (!loading)
		{
			switch (keyCode) {

			case -5:
			case Canvas.KEY_NUM5:

				if (showingOverlay)
					loadMode(menu.buttonMenu.selectedIndex);
				break;

			case -6: // left

				// The first press fills the tab menu with the tab titles and menu bar images and
				// shows it; a second press loads the highlighted tab.
				if (!showingOverlay)
				{

					menu.buttonMenu.setup(Resources.scoreTabs, Images.menuBarTop,
							Images.menuBar, 0, getWidth(), 0, getHeight());

					showingOverlay = true;
				} 
				else if (showingOverlay) 
					loadMode(menu.buttonMenu.selectedIndex);
				break;

			case -7: // right

				// Closes the menu if it is open; otherwise resets to the local tab, stops the
				// timer and returns to the main menu.
				if (!showingOverlay) 
				{
					mode = 0;
					stopTimer();
					menu.showMenu();
				} 
				else if (showingOverlay) 
				{
					showingOverlay = false;
				}

				break;

			}
		}

		repaint();

	}

	/**
	 * Creates the timer only once and schedules a RefreshTask that first runs after 100 ms and
	 * then every 1000 ms.
	 */
	public final void startTimer() {
		if (timer == null) {

			timer = new Timer();
			TimerTask timerTask = new RefreshTask(this, this);
			timer.schedule(timerTask, 100, 1000);
		}
	}

	/**
	 * Nulling the field lets startTimer build a fresh timer later, since a cancelled
	 * java.util.Timer accepts no new tasks.
	 */
	public final void stopTimer() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public final void onTick() {

		tickCount++;

		repaint();

	}

	/**
	 * Static entry that takes the canvas explicitly. ResponseParser.parse receives the trimmed
	 * request address, and the string it returns decides the outcome. A reply starting with <Root>
	 * goes to scoreList. Anything else reverts to the local tab, clears loading and shows a
	 * two-second alert. Both paths close the menu.
	 */
	static void handleResponse(final ScoreCanvas s, final String url) 
	{
		String response = s.parser.parse(url.trim());

		System.out.println("Score Response: " + response);

		if (response.startsWith("<Root>")) 
		{
			s.scoreList.parse(response);
		} 
		else 
		{
			s.mode = 0;
			loading = false;
			String message = "No record found. Please try again later";
			String title = "";
			Alert alrt;
			try 
			{

				alrt = new Alert(title, message, null, AlertType.ERROR);
				alrt.setTimeout(2000);
				s.menu.splash.midlet.setScreen(alrt);

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}

		s.showingOverlay = false;
	}

}
