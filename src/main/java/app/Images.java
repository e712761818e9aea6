/*
 * Loads every image the game draws from jar resources into static fields when an instance is
 * constructed. Other classes then read those fields directly, as ScoreCanvas does for backgrounds,
 * overlays and the loading animation. Loading runs top to bottom in one try block, so the first
 * missing or unreadable resource stops the rest. That field and every later one stay null, with
 * only a printed stack trace. Two images are derived rather than read: a mirrored copy of the
 * previous icon and a downscaled play button.
 */
package app;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Images{

	public static Image menuBarTop;
	public static Image menuBar;
	public static Image[] backgrounds;
	public static Image mainPage;
	public static Image lockPage;
	public static Image[] ballFrames;
	public static Image gameFrame;
	
	protected static Image[] animationFrames;
	protected static Image ball99;
	protected static Image ballBurstSprite;
	protected static Image bowl;
	public static Image lockIcon;
	public static Image unlockIcon;
	public static Image prevIcon;
	public static Image mirroredPrevIcon;
	public static Image menuButton;
	public static Image scaledPlayButton;
	public static Image playButton;
	public static Image retryButton;
	public static Image backButton;
	public static Image pauseButton;
	public static Image transparentOverlay;
	public static Image moreAppsButton;
	protected static Image bottomBar;
	protected static Image settingsButton;
	protected static Image soundOnButton;
	protected static Image soundOffButton;
	protected static Image scoreButton;
	protected static Image exitButton;
	protected static Image nextButton;
	public static Image yesButton;
	public static Image noButton;
	public static Image messageBox;
	public static Image gameTitleText;
	public static Image pauseTitleText;
	public static Image failedText;
	public static Image submitText;
	public static Image levelText;
	public static Image scoreText;
	public static Image completeText;
	public static Image onlineText;
	public static Image levelNumberText;
	public static Image highScoreText;
	public static Image totalText;
	
	/**
	 * Constructing an instance is what fills the static fields; a second instance reloads and
	 * replaces them all.
	 */
	protected Images()
	{
		try
		{
			
			System.out.println("Loading Images ...");
			
			settingsButton = Image.createImage("/buttons/btn-setting.png");
			soundOnButton = Image.createImage("/buttons/btn-soundon.png");
			soundOffButton = Image.createImage("/buttons/btn-soundoff.png");
			scoreButton = Image.createImage("/buttons/btn-score.png");
			exitButton = Image.createImage("/buttons/btn-exit.png");
			pauseButton = Image.createImage("/buttons/pause.png");
			menuButton = Image.createImage("/buttons/btn-menu.png");
			retryButton = Image.createImage("/buttons/retry.png");
			playButton = Image.createImage("/buttons/play.png");
			nextButton = Image.createImage("/buttons/next.png");
			
			lockIcon = Image.createImage("/lock.png");
			unlockIcon = Image.createImage("/unlock.png");
			prevIcon = Image.createImage("/prev.png");
			bowl = Image.createImage("/gameplay/bowl.png");
			
			moreAppsButton = Image.createImage("/buttons/btn-moreApps.png");
			yesButton = Image.createImage("/buttons/yesbutton.png");
			noButton = Image.createImage("/buttons/nobutton.png");
			gameTitleText = Image.createImage("/buttons/txt-Game.png");
			pauseTitleText = Image.createImage("/buttons/txt-Pause.png");
			failedText = Image.createImage("/buttons/txt-Failed.png");
			submitText = Image.createImage("/buttons/txt-Submit.png");
			levelText = Image.createImage("/buttons/txt-Level.png");
			scoreText = Image.createImage("/buttons/txt-Score.png");
			completeText = Image.createImage("/buttons/txt-Complete.png");
			onlineText = Image.createImage("/buttons/txt-Online.png");
			levelNumberText = Image.createImage("/buttons/txt-levelno.png");
			highScoreText = Image.createImage("/buttons/txt-Highscore.png");
			totalText = Image.createImage("/buttons/txt-Total.png");
			
			// Files are numbered from 1, so index 0 holds background_1 and index 1 holds
			// background_2.
			backgrounds = new Image[2];
			
			for(int i = 0; i < backgrounds.length; i++)
				backgrounds[i] = Image.createImage("/backgrounds/background_" + (i + 1) + ".jpg");
			
			mainPage = Image.createImage("/backgrounds/main_page.jpg");
			lockPage = Image.createImage("/backgrounds/lock_page.jpg");
			
			// Ball frames use zero-based file names: index i reads /gameplay/i.png, covering 0
			// through 5.
			ballFrames = new Image[6];
			
			for(int i = 0; i < ballFrames.length; i++)
				ballFrames[i] = Image.createImage("/gameplay/" + i + ".png");
			
			ball99 = Image.createImage("/gameplay/99.png");
			ballBurstSprite = Image.createImage("/gameplay/ballburst_sprite.png");
			Image.createImage("/gameplay/bottom-rod.png");
			messageBox = Image.createImage("/msgbox.png");
			
			transparentOverlay = Image.createImage("/trans.png");
			bottomBar = Image.createImage("/Lskrsk.png");
			backButton = Image.createImage("/back.png");
			menuBarTop = Image.createImage("/menubar1.png");
			menuBar    = Image.createImage("/menubar.png");
			
			// Relies on prevIcon having been loaded above; TRANS_MIRROR flips the whole icon left
			// to right into a new image.
			mirroredPrevIcon = Image.createImage(prevIcon, 0, 0, prevIcon.getWidth(), prevIcon.getHeight(), Sprite.TRANS_MIRROR);
			
			gameFrame = Image.createImage("/gameplay/frame.png");
			
			System.out.println("Testing 222");
			
			// The loop runs i from 1 to 10 to match the file names and stores each frame at i - 1,
			// so ScoreCanvas indexes the ten frames 0 to 9.
			animationFrames = new Image[10];
			
			for(int i = 1; i <= 10; i++)
			{
				animationFrames[i - 1] = Image.createImage("/animation/" + i + ".png");
			}
			
			if(playButton != null)
			{
				// Builds a downscaled copy of the play button through GameCanvas.downscaleImage
				// with the arguments 55 and 55; the original stays in playButton.
				scaledPlayButton = GameCanvas.downscaleImage(55, 55, playButton);
			}
			
		}
		catch (IOException ex) 
		{
			// Both catches only print, so construction completes with whatever loaded before the
			// failure and leaves the rest null.
			ex.printStackTrace();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
}
