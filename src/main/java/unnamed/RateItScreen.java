/*
 * Shows a full-screen prompt asking the player to rate the game. The constructor starts a Game on
 * this canvas and sets the static Rate_It_showed flag only on launches 1, 5, 10, 15 and 25. Key
 * codes -6 and -7, or taps on the matching half of the bottom strip, both return to the owner's
 * menu, and -6 also opens a rating page.
 */
package unnamed;

import app.Images;
import app.MainMenuCanvas;
import app.Resources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen asking the player to rate the game.
 */
public final class RateItScreen extends Canvas {
	private Game game;
	private int openCounter = 0;
	public static  boolean Rate_It_showed = false;
    private MainMenuCanvas owner;
	public RateItScreen(MainMenuCanvas menuScreen) {
		owner = menuScreen;
		setFullScreenMode(true);
		game = new Game(this);
		game.start();
		
		// For example, launchCount 4 gives openCounter 5, which is below 28, so banner 5 is shown,
		// and it is a listed value, so the flag is set.
		openCounter = Game.launchCount + 1;
		System.out.println("openCounter: "+ openCounter);
		if (openCounter < 28) {
			 game.showBanner(openCounter);
		} 
		Rate_It_showed = false;
		if ((openCounter == 1) || (openCounter == 5) || (openCounter == 10) ||
				(openCounter == 15) || (openCounter == 25))
		{
			Rate_It_showed = true;
		} else {
			Rate_It_showed = false;
			return ;
		}
		
	}
	protected final void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.fillRect(0,0, getWidth(), getHeight());
		
		g.drawImage(Images.backgrounds[0],getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);	
		//Draw alart rectungle
		
        String bodyText =  "or suggest to make it better..";
        String headingText ="Rate it in the store , " ;
		drawWarning(g,bodyText,headingText);
		
		// Yes is anchored bottom-left and no bottom-right, matching the halves that
		// pointerReleased tests.
		g.drawImage(Images.yesButton, 0, getHeight(), Graphics.LEFT|Graphics.BOTTOM);
		g.drawImage(Images.noButton, getWidth(), getHeight(), Graphics.RIGHT|Graphics.BOTTOM);	
    }
	protected final void keyPressed(int key) {
		switch(key) {
			case -7:
			{
				Rate_It_showed = false;
				owner.showMenu();
				break;
			}
			case -6:
			{
				Rate_It_showed = false;
				owner.showMenu();

				 // showMenu has already run, so a failed request still leaves this screen.
				 try {
					 owner.splash.midlet.platformRequest("http://rate.example/rateit.aspx?Cid=CLIENT_ID&Appid=APP_ID");
				     } catch (Exception ignored) {}
				break;
			}
		}
    }
	protected final void pointerReleased(int x, int y) {
				// Only releases inside the bottom 35 pixels count, and the bounds are strict, so x
				// of 0 or exactly getWidth()/2 hits neither half. On a 240x320 screen, (60, 300)
				// acts as -6 and (200, 300) as -7.
				if(x>0 && x< getWidth()/2  && y>getHeight()-35 && y<getHeight()){
					keyPressed(-6);
				}else if(x>getWidth()/2 && x<getWidth()  && y>getHeight()-35  && y<getHeight()){
					keyPressed(-7);
				}
    }
	private void drawWarning(Graphics g,String bodyText,String headingText){
		// The box is five bold-font lines tall and vertically centred. A 16-pixel font on a
		// 320-pixel screen gives totalH 80 and a top edge at 120.
		int totalH = 5*Resources.boldFont.getHeight();
		int txtBeginPixelsY=getHeight()/2-totalH/2;
		  
		
		g.setFont(Resources.boldFont);
		g.setColor(0x00ccff);
		g.fillRect(0, 0, getWidth(), Resources.boldFont.getHeight());
		g.setColor(0x000000);
		g.drawString("Bubble Clusterz", getWidth()/2, 0, Graphics.HCENTER | Graphics.TOP);
		
		g.setColor(0x00ccff);
		g.fillRoundRect(0, txtBeginPixelsY, getWidth(), totalH ,20,20);
		g.setColor(0x993399);
		g.drawRoundRect(0, txtBeginPixelsY, getWidth(), totalH ,20,20);
				
		//draw Text
		g.setColor(0x000000);   
		g.setFont(Resources.plainFont);
		// Both lines use the plain font but are spaced by the bold font's height, one and two
		// lines below the box's top edge.
		g.drawString(headingText, getWidth()/2,txtBeginPixelsY+Resources.boldFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
		g.drawString(bodyText, getWidth()/2,txtBeginPixelsY+2*Resources.boldFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
		
	}
	
}
