/*
 * Offers three fixed databinding values as content assist proposals, each with no image and with
 * the same text both shown and inserted.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistCalculator;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistContext;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistProposalRecorder;

/**
 * Content assist for databinding type.
 * 
 *
 */
public class DataBindingTypeAssistCalculator implements
		IContentAssistCalculator {

	/* (non-Javadoc)
	 * @see org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistCalculator#computeProposals(org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistContext, org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistProposalRecorder)
	 */
	public void computeProposals(IContentAssistContext context,
			IContentAssistProposalRecorder recorder) {
		// The context is never read, so the same three choices are recorded wherever this
		// calculator is registered; this first value carries the largest relevance, 50.
		recorder.recordProposal(null, 50, "toplink.jaxb", "toplink.jaxb");
		recorder.recordProposal(null, 30, "glassfish.jaxb", "glassfish.jaxb");
		// Relevance falls in steps of 20, from 50 through 30 to 10, which keeps the three
		// proposals in a fixed order relative to each other.
		recorder.recordProposal(null, 10, "toplink.sdo", "toplink.sdo");
	}

}
