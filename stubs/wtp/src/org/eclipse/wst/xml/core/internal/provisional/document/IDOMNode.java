// Stand-in for WTP's XML DOM node: a DOM node that knows its place in the editor's document.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Node;

public interface IDOMNode extends Node {
	/** Document offset of the node's first character. */
	int getStartOffset();

	/** Document offset just after the node's last character. */
	int getEndOffset();
}
