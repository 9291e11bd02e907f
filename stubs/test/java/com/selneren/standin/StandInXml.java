/*
 * Stand-in for the embedded Wi-Fi module (a device not here): the few DOM helpers its state needs.
 * The device keeps each resource as an XML element and merges what the app posts into it.
 */
package com.selneren.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class StandInXml {

	private StandInXml() {
	}

	static Document newDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/** Parses a posted body; whitespace between elements is dropped. */
	static Element parse(byte[] body) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body)).getDocumentElement();
		dropLayout(root);
		return root;
	}

	private static void dropLayout(Element e) {
		if (!hasChildElements(e)) {
			return;
		}
		for (Node n = e.getFirstChild(); n != null;) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty()) {
				e.removeChild(n);
			} else if (n instanceof Element) {
				dropLayout((Element) n);
			}
			n = next;
		}
	}

	static byte[] toBytes(Element e) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(e), new StreamResult(out));
		return out.toByteArray();
	}

	/** Appends {@code <name>text</name>} (an empty element for null) and returns it. */
	static Element add(Element parent, String name, Object text) {
		Element child = parent.getOwnerDocument().createElement(name);
		if (text != null) {
			child.setTextContent(String.valueOf(text));
		}
		parent.appendChild(child);
		return child;
	}

	/** The first child element with that name, or null. */
	static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Follows child names from e; null when one is missing. */
	static Element find(Element e, String... path) {
		for (String name : path) {
			if (e == null) {
				return null;
			}
			e = child(e, name);
		}
		return e;
	}

	/** Text of the element at path under e, or null when it is missing. */
	static String text(Element e, String... path) {
		Element found = find(e, path);
		return found == null ? null : found.getTextContent();
	}

	/** Sets the text of the element at path under e, making the missing elements. */
	static void setText(Element e, Object text, String... path) {
		for (String name : path) {
			Element c = child(e, name);
			e = c != null ? c : add(e, name, null);
		}
		e.setTextContent(String.valueOf(text));
	}

	static boolean hasChildElements(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Merges posted into stored: a posted element with children is merged child by child, a posted
	 * leaf replaces the stored text, and a posted empty element (the app's {@code <client/>},
	 * {@code <ap/>}, {@code <ip/>}) keeps a stored element that has children.
	 */
	static void merge(Element stored, Element posted) {
		if (hasChildElements(posted)) {
			if (!hasChildElements(stored)) {
				stored.setTextContent(null);
			}
			for (Node n = posted.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element s = child(stored, n.getNodeName());
					merge(s != null ? s : add(stored, n.getNodeName(), null), (Element) n);
				}
			}
		} else if (!hasChildElements(stored) || !posted.getTextContent().trim().isEmpty()) {
			stored.setTextContent(posted.getTextContent());
		}
	}

	/** A deep copy in the same document, not yet attached. */
	static Element copy(Element e) {
		return (Element) e.cloneNode(true);
	}
}
