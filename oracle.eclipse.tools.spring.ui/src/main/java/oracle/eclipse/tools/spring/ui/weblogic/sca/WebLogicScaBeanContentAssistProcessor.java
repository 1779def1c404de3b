/*
 * Supplies template-based tag insertion for a beans editor: when the node being completed sits
 * inside an element whose name ends in binding.ws, templates of the binding.ws context type are
 * offered through a lazily built SCA template processor.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.bean.BeansContentAssistProcessor;
import org.springframework.ide.eclipse.beans.ui.editor.templates.BeansTemplateCompletionProcessor;
import org.w3c.dom.Node;

public class WebLogicScaBeanContentAssistProcessor extends
		BeansContentAssistProcessor {

	private BeansTemplateCompletionProcessor templateProcessor;
	
	@Override
	public void init() {
		super.init();
	}

	/**
	 * The superclass version is not called, so these templates are the only tag insertion
	 * proposals made here; a null node or one without a parent yields none.
	 */
	protected void computeTagInsertionProposals(ContentAssistRequest request,
			IDOMNode node) {
        if (node != null && node.getParentNode() != null) {
            Node parentNode = node.getParentNode();
            String nodeName = parentNode.getNodeName();
            if (nodeName.endsWith("binding.ws")) {
                addTemplates(request, "oracle.eclipse.tools.spring.ui.weblogic.sca.editor.templates.contextType.binding.ws");
            }
            
        }
	}

    /**
     * Created on first request and reused afterwards, so the processor's constructor, which
     * registers the context type, runs once per instance of this class.
     */
    protected BeansTemplateCompletionProcessor getTemplateCompletionProcessor() {
        if (templateProcessor == null) {
            templateProcessor = new WebLogicScaTemplateCompletionProcessor();
        }
        return templateProcessor;
    }
}
