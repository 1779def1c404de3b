/*
 * Template completion processor that registers the binding.ws context type used by both SCA
 * content assist processors, reloads the beans editor template store, and picks template icons by
 * name.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import java.io.IOException;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.spring.ui.internal.SpringUiPlugin;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.springframework.ide.eclipse.beans.ui.BeansUIImages;
import org.springframework.ide.eclipse.beans.ui.editor.Activator;
import org.springframework.ide.eclipse.beans.ui.editor.templates.BeansTemplateCompletionProcessor;

public class WebLogicScaTemplateCompletionProcessor extends BeansTemplateCompletionProcessor {

    public WebLogicScaTemplateCompletionProcessor() {
    	// The registry comes from the beans editor activator and is cast to
    	// ContributionContextTypeRegistry so a context type can be added by its id.
    	ContributionContextTypeRegistry registry = (ContributionContextTypeRegistry)getTemplateContextRegistry();
    	
    	registry.addContextType("oracle.eclipse.tools.spring.ui.weblogic.sca.editor.templates.contextType.binding.ws");
		
		// The store is reloaded after the context type is added; an IOException is only logged,
		// and the processor is still built.
		try {
			Activator.getDefault().getTemplateStore().load();
		} catch (IOException e) {
			Activator.log(e);
		}
    }
    
	protected Image getImage(Template template) {
        String name = template.getName();
        // The name is trimmed and compared without case, so a template named policyreference also
        // gets the security policy image; every other template gets the bean property icon.
        if ("PolicyReference".equalsIgnoreCase(name.trim())) {
        	return CommonImages.createImage(SpringUiPlugin.WEBLOGIC_SCA_SECURITY_POLICY_IMAGE);
        }
		
		return BeansUIImages.getImage("org.springframework.ide.eclipse.beans.ui.property_obj.gif");
	}

	private ContextTypeRegistry getTemplateContextRegistry() {
		return Activator.getDefault().getTemplateContextRegistry();
	}
}
