/*
 * Adds attribute value assistance and tag templates for the SCA binding namespace. init registers
 * three calculators, for policy URI, policy direction and databinding type, after the superclass
 * has done its own setup. Tag insertion offers binding.ws templates through a lazily created SCA
 * template processor, reused across requests.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.bean.BeansContentAssistProcessor;
import org.springframework.ide.eclipse.beans.ui.editor.templates.BeansTemplateCompletionProcessor;
import org.w3c.dom.Node;

public class WebLogicScaBindingContentAssistProcessor extends
		BeansContentAssistProcessor {

	private BeansTemplateCompletionProcessor templateProcessor;
	
	@Override
	public void init() {
		// Calling super first lets the inherited setup run before the registrations below.
		super.init();
        
        PolicyReferenceURIAssistCalculator wspURICalc = new PolicyReferenceURIAssistCalculator();
        // Keyed by the binding namespace, the binding.ws and PolicyReference element names and the
        // URI attribute, so the policy file proposals are tied to that attribute.
        registerContentAssistCalculator(
        		"http://xmlns.oracle.com/weblogic/weblogic-sca-binding", 
        		"binding.ws", 
        		"PolicyReference",
        		"URI", 
        		wspURICalc);
        
        PolicyReferenceDirectionAssistCalculator wspDirCalc = new PolicyReferenceDirectionAssistCalculator();
        registerContentAssistCalculator(
        		"http://xmlns.oracle.com/weblogic/weblogic-sca-binding", 
        		"binding.ws", 
        		"PolicyReference",
        		"direction", 
        		wspDirCalc);

        
        DataBindingTypeAssistCalculator dataBindingCalculator = new DataBindingTypeAssistCalculator();
        // Unlike the two registrations above, this one passes no namespace, only binding.ws and
        // the databinding attribute name.
        registerContentAssistCalculator("binding.ws", "databinding",
        		dataBindingCalculator);
	}

	protected void computeTagInsertionProposals(ContentAssistRequest request,
			IDOMNode node) {
        if (node != null && node.getParentNode() != null) {
            Node parentNode = node.getParentNode();
            String nodeName = parentNode.getNodeName();
            // Matching on the end of the name lets a prefixed name such as sca:binding.ws qualify
            // as well as the bare one.
            if (nodeName.endsWith("binding.ws")) {
                addTemplates(request, "oracle.eclipse.tools.spring.ui.weblogic.sca.editor.templates.contextType.binding.ws");
            }
            
        }
	}

    protected BeansTemplateCompletionProcessor getTemplateCompletionProcessor() {
        if (templateProcessor == null) {
            templateProcessor = new WebLogicScaTemplateCompletionProcessor();
        }
        return templateProcessor;
    }
}
