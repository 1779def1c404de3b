/*
 * Offers seven fixed security policy choices for a policy reference URI. Each proposal shows a
 * readable label, inserts a policy: prefixed XML file name, and is drawn with the SCA security
 * policy image. The context argument is not consulted, so the list is always the same seven
 * entries.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.spring.ui.internal.SpringUiPlugin;

import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistCalculator;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistContext;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistProposalRecorder;

/**
 * Content assist for policy URI; each proposal carries a descriptive label.
 * 
 *
 */
public class PolicyReferenceURIAssistCalculator implements
		IContentAssistCalculator {

	/* (non-Javadoc)
	 * @see org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistCalculator#computeProposals(org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistContext, org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistProposalRecorder)
	 */
	public void computeProposals(IContentAssistContext context,
			IContentAssistProposalRecorder recorder) {
		
		// Display text and inserted text differ here: the user chooses by the label in the third
		// argument, but the attribute receives the policy: value in the fourth. A separate
		// createImage call is made for each proposal.
		recorder.recordProposal(CommonImages.createImage(SpringUiPlugin.WEBLOGIC_SCA_SECURITY_POLICY_IMAGE), 60, "Username token with message protection: Wss1.0-X509-Basic256", "policy:Wssp1.2-Wss1.0-UsernameToken-Plain-X509-Basic256.xml");
        // Relevance steps down from 60 to 55, then by 10 to the last entry at 10, so the order
        // written is also the order of descending relevance.
        recorder.recordProposal(CommonImages.createImage(SpringUiPlugin.WEBLOGIC_SCA_SECURITY_POLICY_IMAGE), 55, "Username token with message protection: Wss1.1-EncryptedKey-Basic128", "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-EncryptedKey-Basic128.xml");
        recorder.recordProposal(CommonImages.createImage(SpringUiPlugin.WEBLOGIC_SCA_SECURITY_POLICY_IMAGE), 50, "X509 certificate authentication with message protection (WSS 11)", "policy:Wssp1.2-Wss1.1-X509-Basic256.xml");
        recorder.recordProposal(CommonImages.createImage(SpringUiPlugin.WEBLOGIC_SCA_SECURITY_POLICY_IMAGE), 40, "Anonymous with message protection (WSS 11)", "policy:Wssp1.2-EncryptBody.xml");
        recorder.recordProposal(CommonImages.createImage(SpringUiPlugin.WEBLOGIC_SCA_SECURITY_POLICY_IMAGE), 30, "ID Propagation using SAML token [sender-vouches] with message protection (WSS 11)", "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Wss1.1-Basic128.xml");
        // The last two entries pair their token with SSL transport, where the ones above pair
        // theirs with message protection, as their labels state.
        recorder.recordProposal(CommonImages.createImage(SpringUiPlugin.WEBLOGIC_SCA_SECURITY_POLICY_IMAGE), 20, "Username token over SSL", "policy:Wssp1.2-Https-UsernameToken-Plain.xml");
        recorder.recordProposal(CommonImages.createImage(SpringUiPlugin.WEBLOGIC_SCA_SECURITY_POLICY_IMAGE), 10, "SAML token (Sender Vouches) over SSL", "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Https.xml");

	}

}
