/*
 * Proposes the three direction values both, outbound and inbound, with no image and identical
 * display and insertion text, without consulting the context.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistCalculator;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistContext;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistProposalRecorder;

/**
 * Content assist for the policy reference direction.
 * 
 *
 */
public class PolicyReferenceDirectionAssistCalculator implements IContentAssistCalculator {

	/* (non-Javadoc)
	 * @see org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistCalculator#computeProposals(org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistContext, org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistProposalRecorder)
	 */
	public void computeProposals(IContentAssistContext context,
			IContentAssistProposalRecorder recorder) {

		// Relevance rises in the order written, 10, 20, 30, so inbound, recorded last, carries the
		// highest value and both the lowest.
		recorder.recordProposal(null, 10, "both", "both");
		recorder.recordProposal(null, 20, "outbound", "outbound");
		recorder.recordProposal(null, 30, "inbound", "inbound");
		

	}

}
