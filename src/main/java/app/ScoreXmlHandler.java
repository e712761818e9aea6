package app;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills the StatusParser vectors from score XML.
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
		// Matches on the qualified name, lowercased and trimmed.
		String element = qn.toLowerCase().trim();
		// <name> text goes to statuses, <score> text to names and <countrycode> text to values.
		if(element.equals("name"))
			StatusParser.setInStatus(owner,true);
		else if(element.equals("score"))
			StatusParser.setInTitle(owner, true);		
		else if(element.equals("countrycode"))
			StatusParser.setInValue(owner, true );
	}
	
	public final void characters(char [] ch, int start, int length)	
	{
		// Each flag is cleared after one characters call. Text the parser splits across calls
		// keeps only its first chunk.
		if(StatusParser.isInStatus(owner))
		{
			String title = new String(ch, start, length);
			StatusParser.statuses.addElement(title.trim());
			StatusParser.setInStatus(owner,false);
		}
		else if(StatusParser.isInTitle(owner))
		{
			String title = new String(ch, start, length);
			StatusParser.names.addElement(title.trim());
			StatusParser.setInTitle(owner, false);
		}
		else if(StatusParser.isInValue(owner))
		{
			String title = new String(ch, start, length);
			StatusParser.values.addElement(title.trim());
			StatusParser.setInValue(owner,false);
		}		
	}	
}
