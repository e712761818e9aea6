/*
 * Full-screen help page that shows scrollable help text with a back button in the bottom-right
 * corner, or a notice when the screen size is not supported. setHelpText must be called before the
 * canvas is painted or gets input, since paint, drag and key handling all use the view it builds.
 * The back button, by tap or key -7, returns to the menu.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpCanvas extends Canvas 
{
	private MainMenuCanvas menu;
	private HelpView helpView;
	public HelpCanvas(MainMenuCanvas menu)
	{
		this.menu = menu;		
		setFullScreenMode(true);		
					
	}	
	public final void setHelpText(String text) 
	{
		// Text of one character or less is replaced by a fixed message; the view's height leaves
		// room for the back button.
		if(text.length()>1)
		{
			helpView=new HelpView(text, getWidth(), getHeight()-Images.backButton.getHeight());
		}
		else
		{
			helpView=new HelpView("No Help file found", getWidth(), getHeight()-Images.backButton.getHeight());
		}
	}	
	public final void paint(Graphics g)
	{
		if(!unsupportedMode)
		{
			g.setFont(Resources.plainFont);
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());							
			helpView.draw(g);
					
			
			g.setColor(255, 255, 255);			
			g.setFont(Resources.boldFont);				
			// Restores the full-canvas clip before drawing the back button, so the button is not
			// cut by any clip left from the view's draw.
			g.setClip(0, 0, getWidth(), getHeight());
			
		g.drawImage(Images.backButton,getWidth(), getHeight(), Graphics.BOTTOM|Graphics.RIGHT);
		}
		else
		{
			g.setFont(Resources.boldFont);
			g.setColor(0); 
			g.fillRect(0, 0, getWidth(), getHeight());				
			g.setColor(255, 255, 255);
			g.drawString("Not supported in this mode", getWidth()/2, getHeight()/2 - Resources.boldFont.getHeight(), Graphics.HCENTER|Graphics.TOP);
			g.drawString("Please turn into Normal mode", getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.TOP);
		}
	}	
		
	private boolean unsupportedMode = false;
	protected final void sizeChanged(int width,int height)
	{
		// Flagged only when both sides differ: 320x240 is unsupported, while 240x400 or 176x320
		// still count as supported.
		if(width != 240 && height != 320)
		{
			unsupportedMode = true;
		}
		else
		{
			unsupportedMode = false;
		}
	}
	
	private int y=0;
	protected final void pointerPressed(int x,int y2)
	{
		y=y2;		
		repaint();
	}
	protected final void pointerDragged(int x,int y2)
	{		
		// y is set only on press, so each drag step compares against the press point, not the
		// previous drag point.
		if(y2 >y )
		{
			helpView.scroll(-2);
		}
		else if(y2<y )
		{
			helpView.scroll(-1);
		}	
		repaint();
	}
	protected final void pointerReleased(int x,int y)
	{
		if(x > getWidth()-Images.backButton.getWidth() 
			   && y > getHeight()-Images.backButton.getHeight())
			{
				menu.playSound();
				// Routes the tap through keyPressed so it gets the same scroll call and menu
				// switch as key -7.
				keyPressed(-7);
			}
		repaint();
	}
	
	public final void keyPressed(int keyCode)
	{
		helpView.scroll(keyCode);		
		if(keyCode==-7)
		{
			menu.showMenu();
		}
		repaint();
	}	
}
