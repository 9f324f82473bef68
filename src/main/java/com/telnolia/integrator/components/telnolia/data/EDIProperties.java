package com.telnolia.integrator.components.telnolia.data;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Access EDI specific configurations, defined as XML inside the
 * {@code APPS/Integrator} directory.
 * 
 */
public final class EDIProperties {

	/** logger. */
	private static final Log LOG = LogFactory.getLog(EDIProperties.class);

	/** singleton. */
	private static final EDIProperties INSTANCE = new EDIProperties();

	/**
	 * Obtain the singleton instance of this class.
	 * @return the single instance allowed
	 */
	public static EDIProperties getInstance() {
		return INSTANCE;
	}

	/**
	 * EDI document types set.
	 */
	private transient Set<EDIDocumentType> docTypes;

	/**
	 * Constructor.
	 */
	private EDIProperties() {
		// Any failure here is only logged, so the singleton still exists and getDocTypes may
		// return null.
		try {
			// file with EDI configuration
			File file = new File(System.getProperty("integrator.home"),
					"edi-config.xml");
			loadFromFile(file);
		} catch (Exception e) {
			// bad!!! no file
			LOG.error("Failed to load Apps/Integrator/edi-config.xml", e);
		}
	}
	
	/**
	 * Load EDI settings from a XML file.
	 * @param file xml file with EDI settings
	 * @throws Exception on errors parsing properties
	 */
	private void loadFromFile(final File file) throws Exception {
		// create a not namespace aware document builder
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// external entities and DTDs are not resolved
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// setFeature throws if the parser does not support one of these feature names, and the
		// constructor then only logs it.
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = dbf.newDocumentBuilder();

		// from file is good
		Document doc = builder.parse(file);

		// with document, parse data
		parseData(doc);
	}

	/**
	 * Parse EDI data.
	 * @param data DOM document in EDI properties file
	 * @throws Exception on invalid data
	 */
	private void parseData(final Document data) throws Exception {
		NodeList docTypes = data.getElementsByTagName("doctypes");
		// Only the first doctypes element is passed on; if there is none, item(0) gives null.
		parseDocTypes(docTypes.item(0));
	}

	/**
	 * Parse document types.
	 * @param docTypesRoot root element for document types
	 * @throws Exception on invalid data
	 */
	private void parseDocTypes(final Node docTypesRoot) throws Exception {
		// TreeSet needs EDIDocumentType to be comparable; two types that compare equal are kept
		// once.
		docTypes = new TreeSet<EDIDocumentType>();

		XPath xpath = XPathFactory.newInstance().newXPath();
		// get all doc types
		NodeList docTypeNodes;
		try {
			// The path is absolute, so it is resolved from the document root, not from the node
			// passed in; every child of doctypes is taken, whatever its tag.
			XPathExpression xpathExpr = xpath.compile("/ediconfig/doctypes/*");
			docTypeNodes = (NodeList) xpathExpr.evaluate(docTypesRoot,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new Exception(
					"Failed to obtain document types from edi-config.xml", e);
		}

		// iterate, and add document types
		int len = docTypeNodes.getLength();
		for (int i = 0; i < len; i++) {
			Node node = docTypeNodes.item(i);
			parseDocType(node);
		}

		// done, make se read only
		docTypes = Collections.unmodifiableSet(docTypes);
	}

	/**
	 * Parse document type, and inserts it into the document types set.
	 * @param docType root element for a docType element
	 * @throws Exception on parse errors
	 */
	private void parseDocType(final Node docType) throws Exception {
		XPath xpath = XPathFactory.newInstance().newXPath();

		Element codeElem;
		Element nameElem;

		try {
			// Relative paths: only the first direct child named code, and below name, is taken.
			XPathExpression xpathExpr = xpath.compile("code");
			codeElem = (Element) xpathExpr.evaluate(docType,
					XPathConstants.NODE);
									
			xpathExpr = xpath.compile("name");
			nameElem = (Element) xpathExpr.evaluate(docType,
					XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new Exception(
					"Failed to obtain document types from edi-config.xml", e);
		}

		// now we can create it
		// can throw number format exception
		try {
			// parseInt does not trim, so "<code> 5 </code>" fails and is rethrown as a plain
			// Exception.
			int code = Integer.parseInt(codeElem.getTextContent());
			String desc = nameElem.getTextContent();
			
			// now we have all info, add it to the set
			EDIDocumentType ediDocType = new EDIDocumentType(code, desc);
			docTypes.add(ediDocType);
			
		} catch (NumberFormatException e) {
			throw new Exception("Could not parse code: invalid number format", e);
		}
	}
	
	/**
	 * Obtain EDI document types set. This set is Unmodifiable
	 * @return an Unmodifiable set of document types for EDI processing
	 */
	public Set<EDIDocumentType> getDocTypes() {
		// Unmodifiable once loading has finished.
		return docTypes;
	}
}
