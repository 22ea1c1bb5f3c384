/*
 * Parses an XML stream with SAX, passing events to the caller's handler through one
 * namespace-aware parser built on first use and reused afterwards.
 */
package fendelor.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlSax {
    /**
     * Null until the first parse builds it, so the factory settings are applied only once.
     */
    private static SAXParser mParser = null;

    static public void parse(InputStream is, DefaultHandler xmlObj) throws Exception {
        if(mParser == null) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Keep the parser from resolving external entities and DTDs
            disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            mParser = factory.newSAXParser();
        }
        // Errors from reading or parsing are thrown to the caller.
        mParser.parse(is, xmlObj);
    }

    // Parsers that do not know a feature are left as they are
    private static void disableFeature(SAXParserFactory factory, String feature) {
        try {
            // This must run before newSAXParser, since the factory applies its features only to
            // parsers it creates afterwards.
            factory.setFeature(feature, false);
        } catch (Exception e) {
        }
    }
}
