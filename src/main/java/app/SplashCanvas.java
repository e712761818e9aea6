/*
 * Splash screen that loads shared images and the logo, builds the main menu and through it the
 * other screens, and starts a repeating timer and a ResourceLoader thread. Each paint advances a
 * progress counter and draws a bar under the logo, and the paint that reaches the limit hands over
 * to the menu.
 */
package app;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

	public StartMidlet midlet;
	
	/** Creates the splash screen and starts loading the resources. */
	public SplashCanvas(StartMidlet midlet) {
		super();
		this.midlet = midlet;
		setFullScreenMode(true);
		// Images must be created before MainMenuCanvas, whose constructor reads button sizes from
		// it.
		new Images();			
		try {
			logo = Image.createImage("/logo.png");

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		menu = new MainMenuCanvas(this);
		
		if(timer == null){
			timer = new Timer();
			// The timer first fires after 100 ms, then once a second.
			timer.schedule(new OwnerTimerTask(SplashCanvas.this), 100, 1000);
		}
		
		try{
			new Thread (new ResourceLoader(this)).start();
		}catch(Exception exception){
			System.out.println("tInitLangData: Exception Found = " + exception);
		}
		
	}
	private MainMenuCanvas menu;
	private Image logo;
	private Timer timer;
	
	
	
	private int progress = 0;
	private static boolean initialized = false;
	
	private int progressMax = 4;
	private boolean unsupportedMode=false;
	
	/**
	 * The logo shows for paints with progress 0 to 3. The paint at progress 4 cancels the timer
	 * and switches to the menu through showMenu.
	 */
	public final void paint(Graphics g) {				
		if(!unsupportedMode){
			g.setColor(255,255,255);//0xffffff
			g.fillRect(0, 0, getWidth(), getHeight());		    
			
			if(progress >= 0 && progress < progressMax){
				g.drawImage(logo, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
			}else{		
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				menu.showMenu();
			}
			paintProgressBarColor(g);
			// The bar is drawn before the increment, so the first paint shows an empty bar.
			progress++;
		}else{
			g.setFont(Resources.boldFont);
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(255,255,255);
			g.drawString("Not supported in this mode", getWidth()/2, getHeight()/2 - Resources.boldFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
			g.drawString("Please turn into Normal mode", getWidth()/2, getHeight()/2,Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	private void paintProgressBarColor(Graphics g) {
		int w = getWidth() - 20;
		int h = getHeight() - 25;
		int outerlinewidth = w - 20;
		// On a 240-wide screen the outline is 200 wide and each step fills 50, so progress 4
		// reaches the full width.
		int pos = outerlinewidth / progressMax;
		g.setColor(0x3090C7);
		// On a 320-high screen the outline starts at y 300, and the fill starts one pixel inside
		// it.
		g.drawRect(20,h+5,outerlinewidth , 15);
		g.setColor(0xCC9900);
		g.fillRect(21,h+6,pos*progress,14 );
	}
	
	protected final void sizeChanged(int w, int h) {
		if(w==240 || h==320 ){
			unsupportedMode=false;
		}else{
			unsupportedMode=true;
		}
	}
	
	public final void keyPressed(int keyCode) {}
	public void refresh() {
		repaint();
	}
	
	
}
