/*
 * Lays out and draws a vertical list of image buttons under a title bar, and works out which
 * button is under the last touch point. setup must run first: it fixes the row height and top
 * offset and clears the touch point. paint then draws every row and sets selectedIndex from the
 * stored touch. setTouch and updateTouch only store the point, so the highlight and selectedIndex
 * change on the next paint.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonMenu
{	
	private String labels[];	
	private int touchX = 0, touchY = 0, left, top=0, width,height=0;  
	/**
	 * -1 means no row is under the touch point; paint recomputes it on every call.
	 */
	public int selectedIndex = -1;
	private Image selectedImage, normalImage; 
	private int itemHeight = 0;
	
	public final void setup(final String[] newLabels, final Image p_selectedImage, final Image p_normalImage, 
						int x, int w, int y, int h)
	{		
		labels = newLabels;
		selectedImage = p_selectedImage;
		normalImage = p_normalImage;		
		top = 0;
		height = h;
		left = 0;
		itemHeight = selectedImage.getHeight() + 5;	
		// Centres the list vertically: with h 320, a 40 pixel image (pitch 45) and three labels,
		// top is 160 - 1*45 = 115, and the odd-count shift below makes it 108.
		top = ((height - top)/2) - ((labels.length/2) *itemHeight);
		if(top < 0)
			top = 0; 
		
			
		if(labels.length % 2 != 0)
		{
			top -= 7;
		}
				
		width = w;		
		selectedIndex = -1; 
		// Parks the touch point at -50,-50, outside every row, so nothing is highlighted until a
		// touch arrives.
		touchX = -50;
		touchY = -50;
	}
	
	public final void paint(Graphics g1)
	{
		try
		{
			String Title="Bubble Clusterz";
			if(Title.length() > 0) {
				g1.setFont(Resources.boldFont);
				
				g1.setColor(0x00CCFF);
						
				g1.fillRect(0, 0, width, Resources.largeFont.getHeight() + 2);
				
				g1.setColor(255, 255, 255);
				g1.setFont(Resources.largeFont);
				g1.setColor(0x00000000); 
												
				g1.drawString(Title, width/2  - Resources.largeFont.stringWidth(Title)/2, 0, Graphics.TOP|Graphics.LEFT);
				g1.setFont(Resources.plainFont); 
			}
			
			g1.setClip(left,top,width,height - top);
												
			selectedIndex = -1;			
			for(int i=0;i<labels.length;i++)
			{			
				// Check touch and draw selected image and string.
				if(touchX > (left+ width)/2 - selectedImage.getWidth()/2 && touchX < (left + width)/2 - selectedImage.getWidth()/2 + selectedImage.getWidth() && touchY > top + (itemHeight * i) && touchY < top + (itemHeight * i) + selectedImage.getHeight())
				{
					// The hit test above uses strict bounds of the image centred on
					// (left+width)/2, so a touch exactly on a row's edge or in the 5 pixel gap
					// selects nothing.
					selectedIndex = i;
					g1.drawImage(selectedImage, (left+ width)/2 - selectedImage.getWidth()/2, top + (itemHeight * i), Graphics.TOP|Graphics.LEFT);
					g1.setColor(255, 255, 255);	  
					g1.setFont(Resources.largeFont);
					g1.drawString(labels[i], (left+width)/2 - Resources.largeFont.stringWidth(labels[i])/2, (top + ((itemHeight * i) + ((selectedImage.getHeight()/2) - (Resources.largeFont.getHeight()/2)))), Graphics.TOP|Graphics.LEFT); 
				}
				else  // Draw normal image and string
				{											
					// Normal rows are placed with the selected image's width and height, so both
					// images line up only when they are the same size.
					g1.drawImage(normalImage, (left+  width)/2 - selectedImage.getWidth()/2, top + (itemHeight * i), Graphics.TOP|Graphics.LEFT);					
					g1.setFont(Resources.smallFont);
					g1.setColor(255, 255, 255);
					g1.drawString(labels[i], (left+width)/2 - Resources.smallFont.stringWidth(labels[i])/2, (top + ((itemHeight * i) + ((selectedImage.getHeight()/2) - (Resources.smallFont.getHeight()/2)))), Graphics.TOP|Graphics.LEFT);
				}			
			}			
		}
		catch(Exception e)
		{
			System.out.println("Error in CustomTouchCanvas paint()........");
			e.printStackTrace();
		}
	}
	
	public final void setTouch(int x, int y)
	{		
		touchX = x;
		touchY = y;
	}	
	
	public final void updateTouch(int x, int y)
	{
		touchX = x;
		touchY = y;
	}
	
}
