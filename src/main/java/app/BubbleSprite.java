/*
 * Sprite for one bubble whose reference pixel is its centre, so coordinates given to it place the
 * bubble's middle; its colour index selects the image kept from Images.ballFrames.
 */
package app;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BubbleSprite extends Sprite {

	protected float posX;
	protected float posY;
	public int color;
	protected boolean active = false;

	protected Image image;

	public BubbleSprite(GameCanvas game, Image image, int color, float posX, float posY, boolean active) {
		super(image, GameCanvas.ballWidth, GameCanvas.ballHeight);
		this.color = color;
		this.posX = posX;
		this.posY = posY;
		this.active = false;

		this.image = Images.ballFrames[color];
		
		defineReferencePixel(GameCanvas.ballWidth / 2, GameCanvas.ballHeight / 2);
		
		setRefPixelPosition(120, (int) posY);
	}

	/**
	 * Casts truncate toward zero, so (10.7, 5.2) puts the bubble's centre at (10, 5).
	 */
	protected final void setPosition(float x, float y) {
		setRefPixelPosition((int) x, (int) y);
	}


}
