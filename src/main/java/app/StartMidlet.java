package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppHost;

/**
 * MIDlet entry point: the constructor builds the SplashCanvas and shows it, and startApp hands
 * control to AppHost.
 */
public class StartMidlet extends MIDlet {

	private SplashCanvas splash; 	
	public Display display;  
	public StartMidlet() 
	{						
		System.gc();			
		// initialize the frame work
		splash = new SplashCanvas(this);			
		System.out.println("Welcome pageeeeeeeee="+splash);			
		// display must be fetched before setScreen, which dereferences it.
		display = Display.getDisplay(this);   
		setScreen(splash);											
	}

	public void startApp() {		
		try{
		System.gc();
		new AppHost(this);  					
		// 240 and 320 match the screen size the canvases treat as normal mode.
		AppHost.configure(240, 320, 2, 300); 
		AppHost.start();  		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void pauseApp() 
	{
		
	}

	public void destroyApp(boolean unconditional) 
	{			
		try
		{
			System.gc();		
			notifyDestroyed();
		}
		catch(Exception e)
		{			
		}
	}
	public final void setScreen(Displayable graphicDisplay)
	{ 
		display.setCurrent(graphicDisplay);  
	} 	
}
