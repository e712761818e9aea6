/*
 * Turns a score-list XML string into the static names, scores and countries vectors. parse creates
 * fresh vectors and copies the string, then parseXml runs a SAX parse with a ScoreXmlHandler bound
 * to this parser. The in-element flags start false for each parse, and ScoreCanvas.loading is
 * cleared when the parse ends, whether it succeeded or not.
 */
package app;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses score list XML into static vectors that ScoreXmlHandler fills through the static flag
 * accessors below.
 */
final class StatusParser 
{
    private String xml;
    private boolean inName = false, inScore = false, inCountry = false;
    /**
     * Static, so readers see the latest parse from any instance; each parse replaces all three
     * with new vectors.
     */
    public static Vector names = null, scores = null, countries = null;    
    
    protected StatusParser(ScoreCanvas canvas) {
    }    
        
    protected final void parse(String xml) {
    	System.gc();
    	names = new Vector();
        scores = new Vector();
        countries = new Vector();
        this.xml = new String(xml);
        parseXml();
    }
    
    /**
     * Synchronized on this parser, so parses through one instance run one at a time.
     */
    private synchronized void parseXml() {   
    	try {
    		SAXParserFactory spf = SAXParserFactory.newInstance();
    		
    		// The actual SAXParser object
    		SAXParser sp = spf.newSAXParser();
    		names.removeAllElements();
    		scores.removeAllElements();
    		countries.removeAllElements();

    		inName = false;
    		inScore = false;
    		inCountry = false;
    		// Instantiate the event handler
    		ScoreXmlHandler handler = new ScoreXmlHandler(this);

    		// getBytes encodes the string with the platform default charset before the parser
    		// reads it.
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

    static void setInName(StatusParser parser, boolean value) {
    	parser.inName = value;
    }

    static void setInScore(StatusParser parser, boolean value) {
    	parser.inScore = value;
    }

    static void setInCountry(StatusParser parser, boolean value) {
    	parser.inCountry = value;
    }

    static boolean isInName(StatusParser parser) {
    	return parser.inName;
    }

    static boolean isInScore(StatusParser parser) {
    	return parser.inScore;
    }

    static boolean isInCountry(StatusParser parser) {
    	return parser.inCountry;
    }
}
