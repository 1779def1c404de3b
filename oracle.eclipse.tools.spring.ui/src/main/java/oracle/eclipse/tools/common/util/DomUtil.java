package oracle.eclipse.tools.common.util;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * DOM helpers.
 */
public final class DomUtil {

	private DomUtil() {
	}

	/**
	 * Parses the file into a namespace-aware DOM document, without validation and without loading
	 * external DTDs or entities; null when the file is missing or not well-formed XML.
	 */
	public static Document doc(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			return builder.parse(file);
		} catch (Exception e) {
			return null;
		}
	}
}
