/*
 * Reads and writes the error-code list as XML. parse streams the document through a SAX handler
 * that collects code and cn text into an Error and appends it to the result when its error element
 * ends. serialize walks the list and writes the same nesting back, so its output parses to the
 * same entries.
 */
package com.ixralin.obbetia.nankin.xml.parser;

import android.util.Xml;

import com.ixralin.obbetia.nankin.entity.ErrorCode;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX parser of errorCode.xml:
 * {@code <errorCode><error><code>20001</code><cn>...</cn></error>...</errorCode>}
 */
public class SaxErrorCodeParser implements ErrorCodeParser {

    @Override
    public ErrorCode parse(InputStream inStream) throws Exception {
        final ErrorCode errorCode = new ErrorCode();
        SAXParserFactory.newInstance().newSAXParser().parse(inStream, new DefaultHandler() {
            ErrorCode.Error error;
            StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Text is buffered per element because characters may deliver one element's text
                // in several chunks.
                text.setLength(0);
                if ("error".equals(qName)) {
                    error = new ErrorCode.Error();
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                // code or cn elements that appear outside an error element are ignored.
                if (error == null) {
                    return;
                }
                if ("code".equals(qName)) {
                    // Trimmed so that whitespace and indentation around the value are dropped.
                    error.setCode(text.toString().trim());
                } else if ("cn".equals(qName)) {
                    error.setCn(text.toString().trim());
                } else if ("error".equals(qName)) {
                    errorCode.getError().add(error);
                    error = null;
                }
            }
        });
        // The stream is closed here once parsing finishes, so callers must not read from it again.
        inStream.close();
        return errorCode;
    }

    @Override
    public String serialize(ErrorCode ec) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        // The XML declaration names UTF-8 and marks the document as standalone.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "errorCode");
        for (ErrorCode.Error error : ec.getError()) {
            serializer.startTag(null, "error");
            // Each error gets code then cn; parse matches these elements by name, so it would also
            // accept them in either order.
            serializer.startTag(null, "code").text(error.getCode()).endTag(null, "code");
            serializer.startTag(null, "cn").text(error.getCn()).endTag(null, "cn");
            serializer.endTag(null, "error");
        }
        serializer.endTag(null, "errorCode");
        serializer.endDocument();
        return writer.toString();
    }
}
