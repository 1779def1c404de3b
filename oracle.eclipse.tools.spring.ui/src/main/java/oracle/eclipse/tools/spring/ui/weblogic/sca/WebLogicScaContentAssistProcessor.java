/*
 * Extends beans editor content assist so that type attributes receive class proposals and target
 * attributes receive bean reference proposals, both registered in init after the superclass setup.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import org.springframework.ide.eclipse.beans.ui.editor.contentassist.BeanReferenceContentAssistCalculator;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.ClassContentAssistCalculator;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.bean.BeansContentAssistProcessor;

public class WebLogicScaContentAssistProcessor extends BeansContentAssistProcessor {

    public WebLogicScaContentAssistProcessor() {
    }
    
    @Override
    public void init() {
        super.init();
        
        // Provide content assist for referenceable/service interfaces/classes.
        ClassContentAssistCalculator interfaces = new ClassContentAssistCalculator(true);

        // Registered by attribute name alone, with no element or namespace given; the true flag is
        // passed straight to the class calculator's constructor.
        registerContentAssistCalculator("type", 
                                interfaces);

        
        // Provide content assist for target: property
        BeanReferenceContentAssistCalculator globalBean = new BeanReferenceContentAssistCalculator();

        registerContentAssistCalculator("target", 
                                globalBean);
    }

}
