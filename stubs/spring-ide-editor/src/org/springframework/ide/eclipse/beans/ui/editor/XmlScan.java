// Stand-in for WTP's structured XML document model: a tolerant scan of possibly incomplete XML text into a DOM with offsets.
package org.springframework.ide.eclipse.beans.ui.editor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Records elements (namespace from the xmlns declarations in scope), their attributes and [start, end) offsets,
 * and what the cursor is in. Attribute values end at their quote, at '<' or at the end of the text; a tag
 * without '>' ends at the next '<'; unmatched end tags are ignored and unclosed elements end with the text.
 */
final class XmlScan {

	final Document document;
	final Map<Node, int[]> offsets = new HashMap<>();
	/** The element whose attribute value holds the cursor, or the element enclosing the cursor in content. */
	Element element;
	/** The attribute whose value holds the cursor; null for content. */
	String attribute;
	/** For content: the text node at the cursor, or the element whose name is being typed. */
	Node node;
	/** Start of the text the cursor completes (a value's start, or the '<' or first character of a tag name); -1 if none. */
	int begin = -1;

	private final String text;
	private final int offset;
	private final Deque<Element> open = new ArrayDeque<>();

	XmlScan(String text, int offset) throws ParserConfigurationException {
		this.text = text;
		this.offset = offset;
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		offsets.put(document, new int[] { 0, text.length() });
		int i = 0;
		while (true) {
			int lt = text.indexOf('<', i);
			int end = lt < 0 ? text.length() : lt;
			if (begin < 0 && offset >= i && offset <= end && !open.isEmpty()) {
				content(i, end);
			}
			if (lt < 0) {
				break;
			}
			if (text.startsWith("<!--", lt)) {
				i = skip(lt + 4, "-->");
			} else if (text.startsWith("<![CDATA[", lt)) {
				i = skip(lt + 9, "]]>");
			} else if (text.startsWith("<?", lt)) {
				i = skip(lt + 2, "?>");
			} else if (text.startsWith("<!", lt)) {
				i = skip(lt + 2, ">");
			} else if (text.startsWith("</", lt)) {
				i = endTag(lt);
			} else {
				i = startTag(lt);
			}
		}
		for (Element e : open) {
			offsets.get(e)[1] = text.length();
		}
	}

	private int skip(int from, String terminator) {
		int e = text.indexOf(terminator, from);
		return e < 0 ? text.length() : e + terminator.length();
	}

	private void content(int from, int to) {
		element = open.peek();
		node = element.appendChild(document.createTextNode(text.substring(from, to)));
		offsets.put(node, new int[] { from, to });
		begin = offset;
		while (begin > from && isNamePart(text.charAt(begin - 1))) {
			begin--;
		}
		if (begin == from && from > 0 && text.charAt(from - 1) == '<') {
			begin--;
		}
	}

	private int endTag(int lt) {
		String name = name(lt + 2);
		int gt = text.indexOf('>', lt), next = text.indexOf('<', lt + 1);
		int end = gt >= 0 && (next < 0 || gt < next) ? gt + 1 : next < 0 ? text.length() : next;
		if (open.stream().anyMatch(e -> e.getTagName().equals(name))) {
			Element e;
			do {
				e = open.pop();
				offsets.get(e)[1] = end;
			} while (!e.getTagName().equals(name));
		}
		return end;
	}

	private int startTag(int lt) {
		String name = name(lt + 1);
		if (name.isEmpty()) {
			return lt + 1;
		}
		Map<String, String> attributes = new LinkedHashMap<>();
		String cursorAttribute = null;
		int valueStart = -1, j = lt + 1 + name.length(), n = text.length();
		boolean empty = false;
		while (true) {
			j = skipWhitespace(j);
			if (j >= n || text.charAt(j) == '<') {
				break;
			} else if (text.charAt(j) == '>') {
				j++;
				break;
			} else if (text.startsWith("/>", j)) {
				j += 2;
				empty = true;
				break;
			}
			String attributeName = name(j);
			if (attributeName.isEmpty()) {
				j++;
				continue;
			}
			String value = "";
			j = skipWhitespace(j + attributeName.length());
			if (j < n && text.charAt(j) == '=') {
				j = skipWhitespace(j + 1);
				if (j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
					char quote = text.charAt(j++);
					int e = j;
					while (e < n && text.charAt(e) != quote && text.charAt(e) != '<') {
						e++;
					}
					value = text.substring(j, e);
					if (offset >= j && offset <= e) {
						cursorAttribute = attributeName;
						valueStart = j;
					}
					j = e < n && text.charAt(e) == quote ? e + 1 : e;
				}
			}
			attributes.put(attributeName, value);
		}
		int colon = name.indexOf(':');
		String declaration = colon < 0 ? "xmlns" : "xmlns:" + name.substring(0, colon);
		String namespace = attributes.get(declaration);
		for (Iterator<Element> it = open.iterator(); namespace == null && it.hasNext();) {
			Element e = it.next();
			namespace = e.hasAttribute(declaration) ? e.getAttribute(declaration) : null;
		}
		Element element = namespace == null || namespace.isEmpty() ? document.createElement(name)
				: document.createElementNS(namespace, name);
		attributes.forEach(element::setAttribute);
		Node parent = open.isEmpty() ? document : open.peek();
		if (parent != document || document.getDocumentElement() == null) {
			parent.appendChild(element);
		}
		offsets.put(element, new int[] { lt, j });
		if (begin < 0 && offset > lt && offset <= lt + 1 + name.length() && !open.isEmpty()) {
			this.element = open.peek();
			node = element;
			begin = lt;
		} else if (begin < 0 && cursorAttribute != null) {
			this.element = element;
			attribute = cursorAttribute;
			begin = valueStart;
		}
		if (!empty) {
			open.push(element);
		}
		return j;
	}

	private int skipWhitespace(int i) {
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}

	private String name(int from) {
		int e = from;
		while (e < text.length() && (e > from ? isNamePart(text.charAt(e)) : Character.isLetter(text.charAt(e)) || text.charAt(e) == '_')) {
			e++;
		}
		return text.substring(from, e);
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || ".-_:".indexOf(c) >= 0;
	}
}
