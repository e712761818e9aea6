package app;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses status XML into static vectors that ScoreXmlHandler fills through the static flag
 * accessors below.
 */
final class StatusParser 
{
    private String xml;
    private boolean inStatus = false, inTitle = false, inValue = false;
    public static Vector statuses = null, names = null, values = null;    
    
    protected StatusParser(ScoreCanvas canvas) {
    }    
        
    protected final void parse(String xml) {
    	System.gc();
    	// Fresh vectors on each call, so any old references keep the previous results.
    	statuses = new Vector();
        names = new Vector();
        values = new Vector();
        this.xml = new String(xml);
        parseXml();
    }
    
    private synchronized void parseXml() {   
    	try {
    		SAXParserFactory spf = SAXParserFactory.newInstance();
    		
    		// The actual SAXParser object
    		SAXParser sp = spf.newSAXParser();
    		statuses.removeAllElements();
    		names.removeAllElements();
    		values.removeAllElements();

    		// Flags are reset so state left by an earlier, aborted parse cannot affect this one.
    		inStatus = false;
    		inTitle = false;
    		inValue = false;
    		// Instantiate the event handler
    		ScoreXmlHandler handler = new ScoreXmlHandler(this);

    		// getBytes uses the platform default encoding.
    		byte[] inp = xml.getBytes();
    		ByteArrayInputStream inStream = new ByteArrayInputStream(inp);

    		// Parse the XML
    		sp.parse(new InputSource(inStream), handler); 
    	}catch (Exception e) {
    		System.out.println("Exception in characters Stautus parser "+e);
    		System.out.println(e.getMessage());    		
    		e.printStackTrace();
    	} finally {
    		// Cleared after a failed parse too, so the score screen does not stay loading.
    		ScoreCanvas.loading = false;
    	}
    }

    /**
     * Static accessors let the handler read and set the element flags of a given parser.
     */
    static void setInStatus(StatusParser parser, boolean value) {
    	parser.inStatus = value;
    }

    static void setInTitle(StatusParser parser, boolean value) {
    	parser.inTitle = value;
    }

    static void setInValue(StatusParser parser, boolean value) {
    	parser.inValue = value;
    }

    static boolean isInStatus(StatusParser parser) {
    	return parser.inStatus;
    }

    static boolean isInTitle(StatusParser parser) {
    	return parser.inTitle;
    }

    static boolean isInValue(StatusParser parser) {
    	return parser.inValue;
    }
}
