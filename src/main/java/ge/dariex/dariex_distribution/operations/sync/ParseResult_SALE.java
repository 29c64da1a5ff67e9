/*
 * Pulls the ID and ID-Payments values from an XML response. It looks at the direct children of the
 * first element named "xml". Fields that are not found, or input that fails to parse, leave the
 * previous values in place.
 */
package ge.dariex.dariex_distribution.operations.sync;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ParseResult_SALE {

	
	public String ID;
	public String ID_Payments;
	
	public void parseData(String Data) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is  = new InputSource(new StringReader(Data));
			Document doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();

			NodeList nodeLst = doc.getElementsByTagName("xml"); 
			if (nodeLst.getLength() == 0) {
				return;
			}

			// Whitespace text nodes and empty elements have no first child and are skipped by the
			// check below.
			for (int s = 0; s < nodeLst.item(0).getChildNodes().getLength(); s++) {
				Node fstNode = nodeLst.item(0).getChildNodes().item(s);
				
				if (fstNode.getFirstChild() == null) {
					continue;
				}
				if (fstNode.getNodeName().equals("ID")) {
					// Takes the first child's value; for a text child this is the element's text.
					ID = fstNode.getChildNodes().item(0).getNodeValue();
				}
				if (fstNode.getNodeName().equals("ID-Payments")) {
					ID_Payments = fstNode.getChildNodes().item(0).getNodeValue();
				}
				
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
