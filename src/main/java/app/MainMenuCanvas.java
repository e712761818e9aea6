/*
 * Main menu screen that builds and holds the game's other screens and stores, paints a button
 * layout fixed to 240x320, and turns touches and keys into menu indices for handleMenuAction. That
 * method switches screens, opens the About/Help overlay, toggles sound or exits. While the overlay
 * is open the same indices mean overlay items instead of menu buttons. A repaint Timer runs only
 * while the canvas is shown, and the ad bars are drawn over every normal paint.
 */
package app;

import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.AppHost;
import unnamed.RateItScreen;

/**
 * Main menu. showingOverlay is true while the ButtonMenu overlay (About/Help) is open.
 */
public final class MainMenuCanvas extends Canvas {

	public SplashCanvas splash;
	public ButtonMenu buttonMenu;

	private HelpCanvas helpScreen;
	protected ScoreCanvas scoreScreen;
	public GameCanvas gameScreen;
	public SettingStore highScoreStore;
	protected LevelStore levels;
	private LevelSelectCanvas playScreen;
	private RateItScreen exitScreen;
	public ScoreStore scoreStore;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonGap = 10;

	private boolean showingOverlay = false;

	private boolean unsupportedMode=false;

	private Timer refreshTimer;
	private int frameCount=0;


	/**
	 * Each store and screen is given this canvas; the button sizes read at the end need Images
	 * already loaded, which SplashCanvas does before creating the menu.
	 */
	public MainMenuCanvas(SplashCanvas splash) {
		super();
		this.splash = splash;
		setFullScreenMode(true);
		buttonMenu = new ButtonMenu();
		scoreStore = new ScoreStore(MainMenuCanvas.this);
		highScoreStore = new SettingStore(MainMenuCanvas.this);
		gameScreen = new GameCanvas(MainMenuCanvas.this);
		helpScreen = new HelpCanvas(MainMenuCanvas.this);		
		levels = new LevelStore(MainMenuCanvas.this);
		playScreen = new LevelSelectCanvas(MainMenuCanvas.this);		
		scoreScreen = new ScoreCanvas(MainMenuCanvas.this);
		exitScreen = new RateItScreen(MainMenuCanvas.this);

		// All four bottom buttons are drawn and hit-tested with the score button's size.
		buttonWidth =  Images.scoreButton.getWidth();
		buttonHeight = Images.scoreButton.getHeight();
	}

	/**
	 * Returns to the menu. It clears held ad bars and the overlay's selection (the score screen shares
	 * the overlay, and a tab left selected would act on the menu), stops the score and game timers,
	 * and starts the menu refresh timer.
	 */
	public void showMenu() {
		scoreScreen.stopTimer();
		this.showingOverlay = false;
		buttonMenu.selectedIndex = -1;
		gameScreen.totalScore = 0;
		AppHost.setTopPressed(false);
		AppHost.setBottomPressed(false);
		scoreScreen.stopTimer();
		// startTimer after setScreen does nothing if the refresh timer already runs, so repeated
		// calls leave a single timer.
		splash.midlet.setScreen(this);
		this.startTimer();
		gameScreen.stopTimer();
	}

	protected final void paint(Graphics g) {
		if(!unsupportedMode){
			g.setColor(255,255,255); //0xFFFFFF
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(Images.mainPage, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
			if(showingOverlay) {
				g.drawImage(Images.backButton, this.getWidth()- Images.backButton.getWidth()/2, this.getHeight() - Images.backButton.getHeight()/2 - AppHost.getBottomHeight() - 5, Graphics.HCENTER | Graphics.VCENTER);
			}else {
				// the menu buttons are laid out for a 240x320 screen
				g.drawImage(Images.playButton, 120 + Images.playButton.getWidth() / 2, 160, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(Images.moreAppsButton, 239, 160 + Images.playButton.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
				// The bottom row's top edge is 320 - buttonHeight - bottom bar height - 5; for
				// example, a 40-pixel button over a 50-pixel bar sits at y 225.
				g.drawImage(Images.scoreButton, 0, 320 - buttonHeight - AppHost.getBottomHeight() - 5, Graphics.LEFT | Graphics.TOP);
				// Button i starts at x = i*(buttonWidth+buttonGap); with 50-pixel buttons and the
				// gap of 10 that gives 0, 60, 120, 180, ending at 230 within 240.
				g.drawImage(Images.settingsButton, buttonWidth + buttonGap, 320 - buttonHeight - AppHost.getBottomHeight() - 5, Graphics.LEFT | Graphics.TOP);
				if(SoundStore.soundOn)
					g.drawImage(Images.soundOnButton, 2*buttonWidth + 2*buttonGap, 320 - buttonHeight - AppHost.getBottomHeight() - 5, Graphics.LEFT | Graphics.TOP);
				else g.drawImage(Images.soundOffButton, 2*buttonWidth + 2*buttonGap, 320 - buttonHeight - AppHost.getBottomHeight() - 5, Graphics.LEFT | Graphics.TOP);
				g.drawImage(Images.exitButton, 3*buttonWidth + 3*buttonGap, 320 - buttonHeight - AppHost.getBottomHeight() - 5, Graphics.LEFT | Graphics.TOP);
			}
			if (showingOverlay) {
				buttonMenu.paint(g);
				// Resets the clip to the whole canvas so the ad bars painted next are not cut by a
				// clip the overlay left set.
				g.setClip(0, 0, this.getWidth(), this.getHeight());
			}
			AppHost.setLayout(getWidth(), getHeight(), 2, getHeight() - 2);
			AppHost.setBackgroundColor(0x00CCFF);
			AppHost.paintTop(g);
			AppHost.paintBottom(g);
		}else{
			g.setFont(Resources.boldFont);
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(255,255,255);
			g.drawString("Not supported in this mode", getWidth()/2, getHeight()/2 - Resources.boldFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
			g.drawString("Please turn into Normal mode", getWidth()/2, getHeight()/2,Graphics.HCENTER | Graphics.TOP);
		}
	}	

	/**
	 * Either dimension matching is enough: 240x300 counts as supported, while a 320x240 landscape
	 * screen does not.
	 */
	protected final void sizeChanged(int w, int h) {
		if(w==240 || h==320 ){
			unsupportedMode=false;
		}else{
			unsupportedMode=true;
		}
	}

	protected final void playSound(){
		if(SoundStore.soundOn)
			SoundPlayer.play(gameScreen.sound.clickPlayer , 1);
	}


	/**
	 * Index meaning depends on showingOverlay; -1, the cleared selection, and any index without a
	 * branch do nothing.
	 */
	private void handleMenuAction(int menuIndex) {
		if(showingOverlay) {			
			if(menuIndex == 0) { //About
				playSound();
				// Scroll resets so the help screen opens at its top.
				HelpView.scrollY = 0;
				HelpView.scrollLine = 0;
				helpScreen.setHelpText(" >     Bubble Clusterz >     Licence Version 2.0.0 >     Powered by Example Studio Ltd. >      >     Email: info@studio.example >     Support: support@studio.example >     Sales: sales@studio.example >      >     All Rights Reserved >     www.studio.example >      >      >        ");
				splash.midlet.setScreen(helpScreen);
			} else if(menuIndex == 1) { //Help
				playSound();
				HelpView.scrollY = 0;
				HelpView.scrollLine = 0;
				helpScreen.setHelpText(Resources.helpText);
				splash.midlet.setScreen(helpScreen);			
			}
		}else {
			if(menuIndex == 0) { //Play		
				levels.load();
				// Level 0 is forced unlocked after loading, so the first level is playable even
				// when the store holds no record.
				LevelStore.unlocked[0] = true;
				stopTimer();
				scoreScreen.stopTimer();			
				splash.midlet.setScreen(playScreen);
				playSound();
			} else if(menuIndex == 1) { //More Apps	
				try {
					System.out.println("More Appsssssssssssssss");
					String url = "http://www.studio.example/wap/index.aspx?Appid=APP_ID&Cid=10002";
					StartMidlet midlet = splash.midlet;
					try {
						System.out.println("url........." + url);
						// Under MIDP a true result means the MIDlet must exit for the request to
						// be handled, hence destroyApp.
						boolean status = midlet.platformRequest(url);
						if (status) {
							midlet.destroyApp(true);
						}

					} catch (ConnectionNotFoundException ex) {
						// All three failure kinds show the same two-second alert; playSound still
						// runs afterwards.
						Alert alert = new Alert("Error Found");
						alert.setString("Please check your GPRS connection settings...");
						alert.setTimeout(2000);
						midlet.setScreen(alert);
					} catch (SecurityException e) {
						Alert alert = new Alert("Error Found");
						alert.setString("Please check your GPRS connection settings...");
						alert.setTimeout(2000);
						midlet.setScreen(alert);		        		
					}	catch (Exception ex) {
						Alert alert = new Alert("Error Found");
						alert.setString("Please check your GPRS connection settings...");
						alert.setTimeout(2000);
						midlet.setScreen(alert);		        		
					}
					playSound();	        

				} catch (Exception ex) {
					ex.printStackTrace();	        
				}

			} else if(menuIndex == 2) { //Score
				scoreStore.loadScores();
				playSound();
				gameScreen.stopTimer();
				scoreScreen.startTimer();
				// The score screen opens in mode 0 with loading cleared and its timer started
				// before it is shown.
				ScoreCanvas.loading=false;
				scoreScreen.mode = 0;
				splash.midlet.setScreen(scoreScreen);
			} else if(menuIndex == 3) { //Options menu
				this.showingOverlay = true;
				playSound();
				// The overlay spans the whole canvas; from here on the menu-button branches in
				// pointerReleased skip because they test showingOverlay.
				buttonMenu.setup(Resources.menuItems, Images.menuBarTop, Images.menuBar,0,this.getWidth(), 0, this.getHeight());
			} else if(menuIndex == 4) { //Sound
				playSound();
				gameScreen.toggleSound();
			} else if(menuIndex == 5) { //Exit
				playSound();
				// The exit screen is shown only when RateItScreen.Rate_It_showed is set; otherwise
				// the app ends at once.
				if (RateItScreen.Rate_It_showed) {
					splash.midlet.setScreen(exitScreen);
				} else {
					splash.midlet.destroyApp(true);
				}
			}
		}
	}

	/**
	 * Marks a bar pressed only when that bar holds an ad, and a press elsewhere clears both; the
	 * bottom band is measured from 320, not getHeight.
	 */
	protected final void pointerPressed(int x, int y) {
		buttonMenu.setTouch(x,y);
		if (y > 0 && y < AppHost.getTopHeight()) {
			if(AppHost.hasTopAd()) {
				AppHost.setTopPressed(true);
				AppHost.setBottomPressed(false);
			}
		}
		else if (y > 320 - AppHost.getBottomHeight() && y < 320) {
			if(AppHost.hasBottomAd()) {
				AppHost.setBottomPressed(true);
				AppHost.setTopPressed(false);
			}
		}else {
			AppHost.setBottomPressed(false);
			AppHost.setTopPressed(false);
		}
		this.repaint();
	}

	protected final void pointerReleased(int x, int y) {
		buttonMenu.updateTouch(x,y);
		// Hit tests use strict bounds, so a touch on a button's edge pixel misses; the play button
		// spans x 120 to 120 plus its width, centred on y 160 as painted.
		if (x > 120 && x < 120 + Images.playButton.getWidth() && y > 160 - Images.playButton.getHeight() / 2 && y < 160 + Images.playButton.getHeight() / 2) {
			if(!showingOverlay) {
				handleMenuAction(0);
				this.repaint();
			}
		} else if(x > 240 - buttonWidth && x < 240 && y > 160 + Images.playButton.getHeight() / 2 && y < 160 + Images.playButton.getHeight() / 2 + buttonHeight) {
			if(!showingOverlay) {
				handleMenuAction(1);
				this.repaint();
			}
		} else if(x > 0 && x < buttonWidth && y > 320 - buttonHeight - AppHost.getBottomHeight() && y < 320 - AppHost.getBottomHeight()) {
			if(!showingOverlay) {
				handleMenuAction(2);
				this.repaint();
			}
		} else if(x > buttonWidth + buttonGap && x < 2*buttonWidth + buttonGap && y > 320 - buttonHeight - AppHost.getBottomHeight() && y < 320 - AppHost.getBottomHeight()) {
			if(!showingOverlay) {
				handleMenuAction(3);
				this.repaint();
			} 
		} else if(x > 2*buttonWidth + 2*buttonGap && x < 3*buttonWidth + 2*buttonGap && y > 320 - buttonHeight - AppHost.getBottomHeight() && y < 320 - AppHost.getBottomHeight()) {
			if(!showingOverlay) {
				handleMenuAction(4);
				this.repaint();
			} 
		}else if(x > 3*buttonWidth + 3*buttonGap && x < 4*buttonWidth + 3*buttonGap && y > 320 - buttonHeight - AppHost.getBottomHeight() && y < 320 - AppHost.getBottomHeight()) {
			if(!showingOverlay) {
				handleMenuAction(5);
				this.repaint();
			}		
		}

		// showMenu sets selectedIndex to -1, so the FIRE handling reached below does nothing on
		// this release.
		if (x > this.getWidth() - Images.backButton.getWidth() && x < this.getWidth() && y > this.getHeight() - Images.backButton.getHeight() - AppHost.getBottomHeight() && y < this.getHeight() - AppHost.getBottomHeight()) {
			if(showingOverlay) {
				showingOverlay = false;
				playSound();
				showMenu();
				this.repaint();
			}		
		}

		// An ad opens only when the press began on the same bar; any release off both bars acts as
		// FIRE, running handleMenuAction on buttonMenu.selectedIndex.
		if (y > 0 && y < AppHost.getTopHeight()) {
			if(AppHost.topPressed) {
				AppHost.openTopAd();
				AppHost.setTopPressed(false);
			}
		} else if (y > 320 - AppHost.getBottomHeight() && y < 320) {
			if(AppHost.bottomPressed) {
				AppHost.openBottomAd();
				AppHost.setBottomPressed(false);
			}
		} else keyPressed(-5);
		// Press flags are cleared after every release, so a later release cannot open an ad
		// without a new press.
		AppHost.setBottomPressed(false);
		AppHost.setTopPressed(false);
		this.repaint();
	}


	protected final void keyPressed(int keyCode) {
		switch(keyCode) {
		// FIRE and the left soft key both act on the overlay's selected index; any other key only
		// repaints.
		case -5: // FIRE
		case -6: // left soft key
			handleMenuAction(buttonMenu.selectedIndex);
			break;
		}
		this.repaint();
	}

	private void startTimer() {		
		if(refreshTimer == null) {
			refreshTimer = new Timer();
			// The first repaint task runs after 500 ms, then every 1000 ms; the null check keeps a
			// single timer.
			refreshTimer.schedule(new RepaintTask(MainMenuCanvas.this), 500, 1000); 
		}
	}

	protected final void hideNotify() {		
		stopTimer();
		super.hideNotify();
	}

	protected final void showNotify() {		
		startTimer();
		super.showNotify();
	}

	private void stopTimer() {
		if(refreshTimer != null) {
			// A cancelled Timer cannot be rescheduled, so the field is nulled for startTimer to
			// build a new one.
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	public void refreshAds() {
		frameCount++;
		// Ads are requested when the count reaches 30, 60, 90 and so on.
		if(frameCount>25){
			int mod=frameCount%30;
			if(mod == 0){
				System.out.println("---In Mainmenu Requesting for updated Ads----");
				AppHost.requestAds();
			}
		}
	}

}
