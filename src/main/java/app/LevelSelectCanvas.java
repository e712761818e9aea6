/*
 * Paged level picker: each page shows a 4 by 3 grid of level cells, with previous and next arrows,
 * page dots and a back button. paint lays out the current page and records each cell's level
 * number in levelGrid. pointerReleased hit-tests taps against that layout to turn pages, return to
 * the menu or start an unlocked level on the game screen. gridX, gridY and levelGrid are filled
 * only by paint, so taps are matched against the most recently painted page.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LevelSelectCanvas extends Canvas {
	
	private MainMenuCanvas menu;
	private int rows, cols, currentPage = 1, pageCount, levelCount, cellWidth,cellHeight,gap,gridX,gridY;	
	private int levelGrid[][];
	/**
	 * Static, so a size check made by one instance applies to every instance.
	 */
	private static boolean unsupportedMode = false;
	
	public LevelSelectCanvas(MainMenuCanvas menu)
	{		
		this.menu = menu;
		setFullScreenMode(true);
		rows =4;
		cols =3;
		gap = 5;
		levelCount = 60;
		pageCount=levelCount/(rows*cols);
		float f=(float)levelCount/(rows*cols);
		System.out.println("SSSSSSS "+f);
		// Rounds the page count up: 60 levels over 12 cells gives exactly 5 pages, while 61 would
		// give f of about 5.08 and so 6 pages.
		if(f>pageCount)
		{
			pageCount=(int)(f+1);
		}
		else
		{
			pageCount=levelCount/(rows*cols);
		}
		
		cellWidth=Images.unlockIcon.getWidth();
		cellHeight=Images.unlockIcon.getHeight();

		levelGrid=new int[rows][cols];		
	}
		
	private void drawPageDots(Graphics g,int ts,int cs)
	{
		int dotR = 8;
		int dotDistance = 18;
		// Centres the row of dots: with a 240 pixel width and 5 pages, startX is 120 - 45 = 75,
		// and the dots sit at 75, 93, 111, 129 and 147.
		int startX = (getWidth()/2) - ((ts*dotDistance)/2);	
			
		// Uses the gridY computed in the current paint, so this must run after the grid position
		// is set.
		int startY = gridY - 15;
																
		int cirS=0;

								
		for(int j=1;j<=ts;j++)
		{
			
			if(j!=cs)
			{
				g.setColor(255, 255, 255);				
			}
			else
			{
				g.setColor(0, 255, 0);									
			}
			g.fillRoundRect(startX + cirS, startY, dotR, dotR, dotR, dotR);			
			
			cirS+=dotDistance;

			}
	}
	
	
	protected final void paint(Graphics g)					
	{					
		g.setColor(0xFFFFFF);
		g.setClip(0, 0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), getHeight());
		
		g.drawImage(Images.lockPage, getWidth()/2, getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
		
		if(!unsupportedMode)
		{
		
		    // Next/Prev labels
			if(pageCount > 1)
			{
				if(currentPage > 1)
				{
					g.drawImage(Images.prevIcon, 0, (getHeight()/2) - (Images.prevIcon.getHeight()/2), Graphics.TOP|Graphics.LEFT);		
				}
				
				if(currentPage < pageCount)
				{ 
					g.drawImage(Images.mirroredPrevIcon, getWidth()-Images.mirroredPrevIcon.getWidth(), (getHeight()/2) - (Images.mirroredPrevIcon.getHeight()/2), Graphics.TOP|Graphics.LEFT);
				}
			} 
			
				int col,row,i;	
			// Level number before the page's first cell: page 2 starts from 12, so its cells hold
			// levels 13 to 24.
			int Len=(rows*cols)*(currentPage-1);
			gridX=(getWidth() - ((cellWidth+gap)*cols))/2 + (gap/2); 
			gridY=(getHeight() - ((cellHeight+gap)*rows))/2 + (gap/2) - 10; 
			
			for(row=0;row<rows;row++)
			{
					
				for(col=0;col<cols;col++)
				{
					// Stored for every cell so pointerReleased can map a tapped cell back to its
					// level number; unlocked below is zero-based, hence i-1.
					levelGrid[row][col]=Len+1;					
					i=Len+1;					
					if(i<=levelCount)
					{
						if(LevelStore.unlocked[(i-1)])
						{						
							g.drawImage(Images.unlockIcon, gridX + ((cellWidth+gap)*col), 
									gridY + ((cellHeight+gap)*row), Graphics.TOP|Graphics.LEFT);									
							String data = Integer.toString(i);
							g.setColor(0,0,0);
							g.setFont(Resources.titleFont);
							g.drawString(data, 
									gridX + ((cellWidth+gap)*col)+(cellWidth/2) - g.getFont().stringWidth(data)/2,
									gridY + ((cellHeight+gap)*row)+(cellHeight/2) - g.getFont().getHeight()/2, 
									Graphics.TOP|Graphics.LEFT);
													
						}	
						else
						{
							g.drawImage(Images.lockIcon,  gridX + ((cellWidth+gap)*col), 
									gridY + ((cellHeight+gap)*row), Graphics.TOP|Graphics.LEFT);
						}
						// Len advances only for real levels, so any cells past the last level all
						// hold levelCount+1 and are rejected on tap.
						Len++;
					}
				}
			}
			
			drawPageDots(g,pageCount,currentPage);
			if(Images.backButton!=null)
				g.drawImage(Images.backButton,getWidth(),getHeight(),Graphics.BOTTOM|Graphics.RIGHT);
		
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
	
	protected final void sizeChanged(int width,int height)
	{
		// Same rule as the help screen: flagged only when the width differs from 240 and the
		// height differs from 320.
		if(width != 240 && height != 320)					
		{
			unsupportedMode = true;
		}
		else
		{
			unsupportedMode = false;
		}
	}
	
	protected final void pointerPressed(int x, int y)
	{
		
	}	
	protected final void pointerReleased(int x, int y)
	{			
		if( pageCount > 1)
		{
			// Next and Prev Image Detection.
			if(x > 0 && x < Images.prevIcon.getWidth() && y > (getHeight()/2) - (Images.prevIcon.getHeight()/2) && y < (getHeight()/2) + (Images.prevIcon.getHeight()/2))
			{
				// Arrow hit areas match where paint draws the icons, and the page limits match the
				// conditions under which each icon is shown.
				if(currentPage > 1)
					currentPage--;					
			}
			else if(x < getWidth() && x > getWidth()-Images.mirroredPrevIcon.getWidth() && y > (getHeight()/2) - (Images.mirroredPrevIcon.getHeight()/2) && y < (getHeight()/2) + (Images.mirroredPrevIcon.getHeight()/2))
			{
				if(currentPage < pageCount)
					currentPage++;
				
			}
		}
		
		// A tap on the back button resets to the first page; any other tap, including one on an
		// arrow, is then tested against the grid.
		if(x > getWidth()-Images.backButton.getWidth() 
				&& x < getWidth() && y < getHeight() && y > getHeight()-Images.backButton.getHeight())
			{
				currentPage=1;
				menu.showMenu();
			}
		else
		for(int row=0;row<rows;row++)
		{				
			for(int col=0;col<cols;col++)
			{				
				if(x > gridX + ((cellWidth+gap)*col) && x < gridX + ((cellWidth+gap)*col) + cellWidth && y > gridY + ((cellHeight+gap)*row) && y < gridY + ((cellHeight+gap)*row) + cellHeight)
				{	
					int currentIndex=levelGrid[row][col];
					// Levels beyond levelCount are rejected before the unlocked lookup, which
					// keeps the index in range.
					if(currentIndex<=levelCount && LevelStore.unlocked[(currentIndex-1)])					
					{				
						// Stops both timers and starts the chosen level before switching the
						// display to the game screen.
						GameCanvas.currentLevel=currentIndex;
						menu.gameScreen.stopTimer();
						menu.gameScreen.startLevel();
						menu.scoreScreen.stopTimer();
						currentPage = 1;
						menu.splash.midlet.setScreen(menu.gameScreen);
																				
					}
					System.out.println("TotalScreen "+pageCount);										
					System.out.println("currentScreen "+currentPage);
					System.out.println("CurentIndex "+currentIndex);
					System.out.println("---------------------");
				}
			}
		}
		repaint();					
	}
}
