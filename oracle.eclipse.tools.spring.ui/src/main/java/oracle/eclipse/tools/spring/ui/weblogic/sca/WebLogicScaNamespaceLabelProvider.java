/*
 * Supplies outline text and icons for SCA beans and their binding strings. Beans are matched by
 * class name against two reference classes and two service classes. Binding strings built by the
 * content provider are shown as they are and get a web service or EJB icon, chosen by the binding
 * name inside them. Unmatched elements go to the default provider.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.spring.internal.WebLogicScaConstants;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansTypedString;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.ui.namespaces.DefaultNamespaceLabelProvider;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.core.model.ISourceModelElement;

@SuppressWarnings("restriction")
public class WebLogicScaNamespaceLabelProvider extends
		DefaultNamespaceLabelProvider implements WebLogicScaConstants {
	
	/**
	 * Each descriptor is resolved once, when the class loads, from an image file in the named
	 * plug-in bundle; the two binding icons come from the bundles named by the id constants.
	 */
	public static final ImageDescriptor SCA_SERVICE_IMG = 
	    AbstractUIPlugin.imageDescriptorFromPlugin(
	    		"oracle.eclipse.tools.spring.ui", "images/sca-service.png");
	public static final ImageDescriptor SCA_REFERENCE_IMG = 
	    AbstractUIPlugin.imageDescriptorFromPlugin(
	    		"oracle.eclipse.tools.spring.ui", "images/sca-reference.png");
	
	public static final String WLS_UI_PLUGIN_ID = "oracle.eclipse.tools.weblogic.ui";
	public static final ImageDescriptor BINDING_EJB_IMG = 
		AbstractUIPlugin.imageDescriptorFromPlugin(WLS_UI_PLUGIN_ID, "icons/ejb.gif");

	public static final String WLS_WEBSERVICE_PLUGIN_ID = "oracle.eclipse.tools.webservices.ui";
	public static final ImageDescriptor BINDING_WS_IMG = 
		AbstractUIPlugin.imageDescriptorFromPlugin(WLS_WEBSERVICE_PLUGIN_ID, "icons/web-service-16.png");
	
	public WebLogicScaNamespaceLabelProvider() {
	}

	@Override
	public String getText(ISourceModelElement element, IModelElement context,
			boolean isDecorating) {
		// Typed strings are shown verbatim, so the bracketed labels from the content provider,
		// such as [binding.ws:Svc], appear unchanged.
		if (element instanceof BeansTypedString) {
			BeansTypedString bts = (BeansTypedString)element;
			return bts.getString();
		}
		else if (element instanceof IBean) {
			Bean bean = (Bean)element;
            String className = bean.getBeanDefinition().getBeanClassName();
            // A reference bean named orders is labelled SCA Reference: orders; a bean of any class
            // not listed here reaches the superclass.
            if ("weblogic.jscalite.engine.WebLogicJScaLiteReference".equals(className) ||
            		"weblogic.sca.engine.WlsScaReference".equals(className)) {
            	return "SCA Reference: " + bean.getElementName();
            }
            else if ("weblogic.jscalite.engine.WebLogicJScaLiteService".equals(className) ||
            	"weblogic.sca.engine.WlsScaService".equals(className)) {
            	return "SCA Service: " + bean.getElementName();
            }
		}
		return super.getText(element, context, isDecorating);
	}

	@Override
	public Image getImage(ISourceModelElement element, IModelElement context,
			boolean isDecorating) {
		if (element instanceof IBean) {
			Bean bean = (Bean)element;
            String className = bean.getBeanDefinition().getBeanClassName();
            if ("weblogic.jscalite.engine.WebLogicJScaLiteReference".equals(className) ||
            		"weblogic.sca.engine.WlsScaReference".equals(className)) {
            	return CommonImages.createImage(SCA_REFERENCE_IMG);
            }
            else if ("weblogic.jscalite.engine.WebLogicJScaLiteService".equals(className) ||
            		"weblogic.sca.engine.WlsScaService".equals(className)) {
            	return CommonImages.createImage(SCA_SERVICE_IMG);
            }
		}
		else if (element instanceof BeansTypedString) {
			BeansTypedString bts = (BeansTypedString)element;
			// Here >= 0 accepts a match at any position, and web service is tested first, so a
			// string naming both bindings gets the web service icon.
			if (bts.getString().indexOf("binding.ws") >= 0) {
				return CommonImages.createImage(BINDING_WS_IMG);
			}
			else if (bts.getString().indexOf("binding.ejb") >= 0) {
				return CommonImages.createImage(BINDING_EJB_IMG);
			}
		}
		
		// Beans of other classes, and typed strings naming neither binding, fall back to the
		// default image.
		return super.getImage(element, context, isDecorating);
	}

}
