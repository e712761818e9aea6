package app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scrolling text view. " >" in the text starts a new line, and longer lines wrap at spaces to
 * the view width. scrollLine is the first line shown and scrollY its offset in pixels.
 */
public final class HelpView
{
	public static int scrollY = 0;
	public static int scrollLine = 0;

	private Vector lines = new Vector();
	private int width;
	private int height;
	private int lineHeight;

	public HelpView(String text, int width, int height)
	{
		this.width = width;
		this.height = height;
		lineHeight = Resources.plainFont.getHeight();
		int start = 0;
		int end;
		while((end = text.indexOf(" >", start)) != -1)
		{
			addWrapped(text.substring(start, end));
			start = end + 2;
		}
		addWrapped(text.substring(start));
	}

	private void addWrapped(String text)
	{
		int start = 0;
		while(Resources.plainFont.stringWidth(text.substring(start)) > width)
		{
			// end grows while text[start, end + 1) still fits, at least one character a line.
			int end = start + 1;
			while(Resources.plainFont.stringWidth(text.substring(start, end + 1)) <= width)
				end++;
			int space = text.lastIndexOf(' ', end);
			if(space > start)
			{
				lines.addElement(text.substring(start, space));
				start = space + 1;
			}
			else
			{
				lines.addElement(text.substring(start, end));
				start = end;
			}
		}
		lines.addElement(text.substring(start));
	}

	/**
	 * -1 scrolls up and -2 down by one line, stopping at the first and at the last line. Other
	 * keys do nothing.
	 */
	public final void scroll(int keyCode)
	{
		if(keyCode == -1 && scrollLine > 0)
			scrollLine--;
		else if(keyCode == -2 && scrollLine < lines.size() - 1)
			scrollLine++;
		scrollY = scrollLine * lineHeight;
	}

	/**
	 * Draws the lines that fit whole above height, in white.
	 */
	public final void draw(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.setFont(Resources.plainFont);
		for(int i = scrollLine; i < lines.size() && (i - scrollLine + 1) * lineHeight <= height; i++)
		{
			g.drawString((String) lines.elementAt(i), 0, i * lineHeight - scrollY, Graphics.TOP | Graphics.LEFT);
		}
	}
}
