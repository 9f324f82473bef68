package com.telnolia.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

@Deprecated
public class XMLSchemaValidator  implements EntityResolver, ErrorHandler {

    public static final String NG_VERSION = "$PRODUCTVERSION$2.00$COMPONENTVERSION$0003$";

    private static final Log LOG = LogFactory.getLog(XMLSchemaValidator.class);

    @Deprecated
    public Document validate(String message, String schemaURI) throws Exception{
        // Null arguments are only logged. Execution continues past these checks.
        if (message == null){
            LOG.error("########## MENSAGEM est\u00e1 VAZIA!!");
        }
        if (schemaURI == null){
            LOG.error("########## SCHEMA est\u00e1 VAZIO!!");
        }

        // The string is parsed as the XML content itself, encoded as UTF-8, the XML default.
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8));
            return this.validate(stream, schemaURI);
        }
        finally {
            stream.close();
        }
    }

    @Deprecated
    public Document validate(InputStream inStream, String schemaURI) throws Exception {
        if (inStream == null){
            LOG.error("########## InputStream est\u00e1 VAZIA!!");
        }
        if (schemaURI == null){
            LOG.error("########## SCHEMA est\u00e1 VAZIO!!");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Together with the two attributes below, this validates against the W3C XML Schema at
        // schemaURI instead of a DTD.
        factory.setValidating(true);
        // do not resolve external entities declared in the parsed message
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // A path that is not an existing file is looked up on the context class path and replaced
        // by its URL string.
        File file = new File(schemaURI);
        if (!file.exists()){
        	schemaURI = Thread.currentThread().getContextClassLoader().getResource(schemaURI).toString();
        }
        factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");

        factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", schemaURI);
        DocumentBuilder builder = factory.newDocumentBuilder();

        // This handler throws on warnings too, so any warning aborts the parse.
        builder.setErrorHandler(this);
        Document doc = builder.parse(inStream);
        return doc;
    }

    @Deprecated
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        // The system class path is tried first. Only when nothing is found there is systemId
        // opened as a URL, and a failure to open it is rethrown as SAXException.
        // The stream is handed to the caller open: the parser reads and closes it.
        InputStream inStream = ClassLoader.getSystemResourceAsStream(systemId);
        URL url = ClassLoader.getSystemResource(systemId);
        if(LOG.isDebugEnabled()) {
            LOG.debug(" >> URL = " + url);
        }

        if (inStream == null)  {
            try {
                inStream = new URL(systemId).openStream();
            } catch (Exception e) {
                throw new SAXException(e.getMessage(), e);
            }
        }
        try {
            if(LOG.isDebugEnabled()) {
                // logged from a copy, which is then handed on in place of the stream read
                byte[] schema = IOUtils.toByteArray(inStream);
                inStream.close();
                inStream = new ByteArrayInputStream(schema);
                LOG.debug(" >> SCHEMA = " + new String(schema));
            }
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
        return new InputSource(inStream);
    }

    @Deprecated
    public void error(SAXParseException exception) throws SAXException {
    	throw new SAXException("Error: [" + exception.getLineNumber() + "," + exception.getColumnNumber() + "] " + exception.getMessage() + "\n");
    }

    @Deprecated
    public void fatalError(SAXParseException exception) throws SAXException {
        throw new SAXException("FatalError: [" + exception.getLineNumber() + "," + exception.getColumnNumber() + "] " + exception.getMessage() + "\n");
    }

    @Deprecated
    public void warning(SAXParseException exception) throws SAXException {
        throw new SAXException("Warning: [" + exception.getLineNumber() + "," + exception.getColumnNumber() + "] " + exception.getMessage() + "\n");
    }

}
