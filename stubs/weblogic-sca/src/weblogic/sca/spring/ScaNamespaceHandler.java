// Stand-in for WebLogic's SCA Spring namespace handler: sca:reference and sca:service as bean definitions.
package weblogic.sca.spring;

import java.util.Vector;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.NamespaceHandler;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A reference becomes a weblogic.sca.engine.WlsScaReference bean with the constructor arguments
 * name, type, default and the list of its binding elements; a service becomes a
 * weblogic.sca.engine.WlsScaService bean with the properties name, type, target (a bean reference)
 * and bindingElements (a Vector). Both are registered under their name attribute.
 */
public class ScaNamespaceHandler implements NamespaceHandler {

	private static final String BINDING_NAMESPACE = "http://xmlns.oracle.com/weblogic/weblogic-sca-binding";

	@Override
	public void init() {
	}

	@Override
	public BeanDefinition parse(Element element, ParserContext parserContext) {
		Vector<Element> bindings = new Vector<>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element binding && BINDING_NAMESPACE.equals(binding.getNamespaceURI())) {
				bindings.add(binding);
			}
		}
		BeanDefinitionBuilder builder;
		if ("reference".equals(element.getLocalName())) {
			builder = BeanDefinitionBuilder.genericBeanDefinition("weblogic.sca.engine.WlsScaReference")
					.addConstructorArgValue(element.getAttribute("name"))
					.addConstructorArgValue(element.getAttribute("type"))
					.addConstructorArgValue(element.getAttribute("default"))
					.addConstructorArgValue(bindings);
		} else if ("service".equals(element.getLocalName())) {
			builder = BeanDefinitionBuilder.genericBeanDefinition("weblogic.sca.engine.WlsScaService")
					.addPropertyValue("name", element.getAttribute("name"))
					.addPropertyValue("type", element.getAttribute("type"));
			if (element.getAttribute("target").length() > 0) {
				builder.addPropertyReference("target", element.getAttribute("target"));
			}
			builder.addPropertyValue("bindingElements", bindings);
		} else {
			return null;
		}
		AbstractBeanDefinition definition = builder.getBeanDefinition();
		definition.setSource(parserContext.extractSource(element));
		parserContext.getRegistry().registerBeanDefinition(element.getAttribute("name"), definition);
		return definition;
	}

	@Override
	public BeanDefinitionHolder decorate(Node source, BeanDefinitionHolder definition, ParserContext parserContext) {
		return definition;
	}
}
