// Stand-in for Spring IDE's beans editor content assist: collects the proposals of the calculators.
package org.springframework.ide.eclipse.beans.ui.editor.contentassist;

import org.eclipse.swt.graphics.Image;

public interface IContentAssistProposalRecorder {

	/** Higher relevance is listed first; replaceText replaces the typed part of the value. */
	void recordProposal(Image image, int relevance, String displayText, String replaceText);
}
