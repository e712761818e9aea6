package app;

import javax.microedition.lcdui.Font;

/**
 * Holds shared fonts, created when the class loads, and static label, tab and help strings, which
 * stay null until a Resources object is constructed.
 */
public final class Resources  
{			
	/**
	 * plainFont and smallFont ask for the same face, style and size, and boldFont differs from
	 * them only in style.
	 */
	public final static Font plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL),
									  boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL), 
									  smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL),
									  largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
									  titleFont =Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

	static
	{
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Set only by the constructor; menuItems gets two entries and scoreTabs gets four.
	 */
	public static String[] menuItems,scoreTabs;
	public static String scoreLabel,nameLabel,countryLabel ,helpText;
	
	public Resources()
	{
		menuItems=new String[2];
		menuItems[0]="About";  
		menuItems[1]="Help";   
		
		scoreTabs=new String[4];
		scoreTabs[0]="Local Scores"; 
		scoreTabs[1]="Today Top Scores";		
		scoreTabs[2]="Month Top Scores";		
		scoreTabs[3]="Year Top Scores";	
		
		scoreLabel="Score";
		nameLabel="Name";
		countryLabel="Country";
		
		helpText="You need to shoot bubble in a way to match the three of same color to explode."
		+"Shoot carefully as if you miss the target, some more ball cluster appears randomly on screen.";
		
	}
}
