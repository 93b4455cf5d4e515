/*
 * Reads a dom4j document from a stream and then closes the stream. Each call builds a new
 * SAXReader from the public static flags, so changing a flag affects every later parse in the JVM.
 */
package cz.drabevex.mvc.xml;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Parses XML documents with a dom4j SAXReader configured from the static flags.
 */
public final class XMLHelper {

	public static boolean validation = false;
	public static boolean schemaValidation = false;
	public static boolean externalDTDDeclarations = false;
	public static boolean internalDTDDeclarations = false;
	public static boolean mergeAdjacentText = true;

	private XMLHelper() {}

	public static Document createDocumentFromStream(InputStream in) throws DocumentException {
		SAXReader reader = new SAXReader(validation);
		reader.setIncludeExternalDTDDeclarations(externalDTDDeclarations);
		reader.setIncludeInternalDTDDeclarations(internalDTDDeclarations);
		reader.setMergeAdjacentText(mergeAdjacentText);
		// A parser that rejects the schema validation feature parses without it.
		try {
			reader.setFeature("http://apache.org/xml/features/validation/schema", schemaValidation);
		} catch (SAXException e) {
			// the parser does not know schema validation
		}
		// The stream is closed whether reading succeeds or throws, and a failure to close neither
		// hides the document nor hides the DocumentException.
		try {
			return reader.read(in);
		} finally {
			try {
				in.close();
			} catch (java.io.IOException e) {
				// nothing to do
			}
		}
	}
}
