// Stand-in for Spring IDE's beans editor content assist: where in the beans file the proposals are asked for.
package org.springframework.ide.eclipse.beans.ui.editor.contentassist;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Node;

public interface IContentAssistContext {

	/** The part of the attribute value before the cursor. */
	String getMatchString();

	/** The element whose attribute value is completed. */
	Node getNode();

	Node getParentNode();

	String getAttributeName();

	/** The edited file; null when the editor input is not a workspace file. */
	IFile getFile();
}
