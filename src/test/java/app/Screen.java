/*
 * Each drawString, drawImage and drawRegion call is logged here and then passed on, as every other
 * overridden call is, to the Graphics of a 240x320 offscreen Image. A test can then ask what was
 * drawn or read back pixels from that image. The lists and the counter grow across every paint,
 * and nothing in this class clears them, so a reused instance still holds earlier frames.
 */
package app;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that paints onto an offscreen 240x320 Image and records the strings, images and
 * sprite frames drawn, so a test can tell what a canvas showed.
 */
public final class Screen extends Graphics {

	/**
	 * Strings are kept in call order with duplicates, and shows(String) matches them by equals.
	 */
	public final List<String> strings = new ArrayList<>();
	public final List<Image> images = new ArrayList<>();
	/**
	 * Counts drawRegion calls, not distinct frames or source images.
	 */
	public int sprites = 0;
	public final Image image = Image.createImage(240, 320);
	private final Graphics g = image.getGraphics();

	/**
	 * The pixel is read from the offscreen image that g paints into, so it reflects clipping and
	 * colour as drawn.
	 */
	public int pixel(int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// getRGB returns ARGB, so the mask drops alpha: an opaque white pixel 0xFFFFFFFF gives
		// 0xFFFFFF.
		return rgb[0] & 0xFFFFFF;
	}

	public boolean shows(String text) {
		return strings.contains(text);
	}

	public boolean shows(Image image) {
		return images.contains(image);
	}

	/**
	 * Compares by identity, so only draws of that same Image object count, e.g. two draws of one
	 * button image give 2.
	 */
	public int count(Image image) {
		int n = 0;
		for (Image i : images) {
			if (i == image) {
				n++;
			}
		}
		return n;
	}

	public void drawString(String s, int x, int y, int anchor) {
		// Recorded before drawing and regardless of the clip, so a string clipped away or placed
		// off-screen still counts as shown.
		strings.add(s);
		g.drawString(s, x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		images.add(img);
		g.drawImage(img, x, y, anchor);
	}

	public void drawRegion(Image src, int xs, int ys, int w, int h, int t, int x, int y, int anchor) {
		// Sprite frames go only into this counter, never into images, so shows(src) stays false
		// for a drawRegion source.
		sprites++;
		g.drawRegion(src, xs, ys, w, h, t, x, y, anchor);
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void setColor(int r, int gr, int b) {
		g.setColor(r, gr, b);
	}

	public int getColor() {
		return g.getColor();
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public Font getFont() {
		return g.getFont();
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
		g.fillRoundRect(x, y, w, h, aw, ah);
	}

	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
		g.drawRoundRect(x, y, w, h, aw, ah);
	}
}
