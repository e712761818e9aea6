/*
 * Draws a bubble sprite with a one-shot burst animation centred on the same point, and when the
 * burst finishes it sets the owning board's shotReady flag.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ExplosionSprite extends Sprite
{
	private GameCanvas board;
	public int color, refX, refY;
	private Sprite effect; 
		
    public ExplosionSprite(GameCanvas game, Image bubbleImage, int color, int x, int y, boolean hanged)
	{  
        super(bubbleImage,GameCanvas.ballWidth, GameCanvas.ballHeight);		
        board=game;
        this.color = color;
        defineReferencePixel(GameCanvas.ballWidth/2, GameCanvas.ballHeight/2);       
        setRefPixelPosition(x, y);
        refX = x;
        refY = y;
        // The burst strip holds five equal frames side by side; the reference pixel at width/10 is
        // the centre of one frame.
        effect=new Sprite(Images.ballBurstSprite, Images.ballBurstSprite.getWidth()/5, Images.ballBurstSprite.getHeight());
        effect.defineReferencePixel(Images.ballBurstSprite.getWidth()/10,Images.ballBurstSprite.getHeight()/2);
        effect.setRefPixelPosition(refX, refY);
        effect.setFrame(0);
	}
    
    protected final void drawEffect(Graphics g)
	{	
    	if(effect != null)
    	{    		
    		effect.paint(g);
    		effect.nextFrame();
    		// Each call paints and then advances, so frames 0 to 3 are drawn over four calls; on
    		// reaching frame 4 the effect is dropped and later calls draw nothing.
    		if(effect.getFrame() == 4)
    		{
    			effect=null;
    			board.shotReady=true;
    		}
    	}    
	}
}
