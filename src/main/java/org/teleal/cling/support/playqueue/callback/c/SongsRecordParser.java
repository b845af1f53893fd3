/*
 * Parses a Result XML string and returns the text content of its root element.
 */
package org.teleal.cling.support.playqueue.callback.c;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the song record a PlayQueue action returns as its Result XML.
 */
public class SongsRecordParser {

    /** The text of the Result document, read as XML. */
    public static String parseText(String result) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // External entities resolve to empty text, so nothing outside the string is read.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // getTextContent joins the text of all descendants with no separator. For example,
        // <r><a>x</a><b>y</b></r> gives "xy". A null result fails at getBytes, and malformed XML
        // throws SAXException.
        return builder
                .parse(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement().getTextContent().trim();
    }
}
