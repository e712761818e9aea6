package app;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that copies the text of name, score and countrycode elements into the parser's
 * shared names, scores and countries vectors. A start tag sets a flag on the owner, and the next
 * character callback appends its trimmed text and clears that flag. As a result, only the first
 * text chunk after each tag is kept.
 */
final class ScoreXmlHandler extends DefaultHandler
{
	private StatusParser owner;
	
	ScoreXmlHandler(StatusParser x)
	{
		owner = x;
	}
	
	public final void startElement(String uri, String ln,
										   String qn, Attributes attributes)
	{
		// Tag matching ignores case and surrounding spaces.
		String element = qn.toLowerCase().trim();
		if(element.equals("name"))
			StatusParser.setInName(owner,true);
		else if(element.equals("score"))
			StatusParser.setInScore(owner, true);		
		else if(element.equals("countrycode"))
			StatusParser.setInCountry(owner, true );
	}
	
	public final void characters(char [] ch, int start, int length)	
	{
		if(StatusParser.isInName(owner))
		{
			String text = new String(ch, start, length);
			StatusParser.names.addElement(text.trim());
			StatusParser.setInName(owner,false);
		}
		else if(StatusParser.isInScore(owner))
		{
			String text = new String(ch, start, length);
			StatusParser.scores.addElement(text.trim());
			StatusParser.setInScore(owner, false);
		}
		else if(StatusParser.isInCountry(owner))
		{
			String text = new String(ch, start, length);
			StatusParser.countries.addElement(text.trim());
			StatusParser.setInCountry(owner,false);
		}		
	}	
}
