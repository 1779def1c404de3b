// Stand-in for Spring IDE's beans editor content assist: computes the values proposed for one kind of attribute.
package org.springframework.ide.eclipse.beans.ui.editor.contentassist;

public interface IContentAssistCalculator {

	void computeProposals(IContentAssistContext context, IContentAssistProposalRecorder recorder);
}
