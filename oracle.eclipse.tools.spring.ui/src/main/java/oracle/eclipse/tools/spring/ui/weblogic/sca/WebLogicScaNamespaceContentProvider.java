/*
 * Shapes the Spring model outline for SCA beans. A reference bean's constructor arguments become
 * named properties, and a bindingElements property expands into one labelled string per binding.ws
 * or binding.ejb element. Those elements are read from the constructor arguments of a reference or
 * the property values of a service. Anything else falls back to the default provider.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.eclipse.tools.spring.internal.WebLogicScaConstants;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.internal.model.BeanConstructorArgument;
import org.springframework.ide.eclipse.beans.core.internal.model.BeanProperty;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansTypedString;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.ui.namespaces.DefaultNamespaceContentProvider;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.core.model.ISourceModelElement;
import org.w3c.dom.Element;

public class WebLogicScaNamespaceContentProvider extends
        DefaultNamespaceContentProvider
        implements WebLogicScaConstants  {

    public WebLogicScaNamespaceContentProvider() {
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IBean) {
            Bean bean = (Bean)parentElement;
            String className = bean.getBeanDefinition().getBeanClassName();
            // Only these two reference classes are reshaped; service beans and all other beans go
            // straight to the superclass.
            if ("weblogic.jscalite.engine.WebLogicJScaLiteReference".equals(className) ||
                    "weblogic.sca.engine.WlsScaReference".equals(className)) {
                try {
                    List<BeanProperty> children = new ArrayList<BeanProperty>();
                    // Names are given by position: the first constructor argument becomes name,
                    // the second type, the third default, the fourth bindingElements.
                    String[] CTOR_ARG_NAMES = {
                            "name", "type", "default", "bindingElements"
                    };
                    int i = 0;
                    for (IModelElement e: ((ISourceModelElement)parentElement).getElementChildren()) {
                        BeanConstructorArgument ctor = (BeanConstructorArgument)e;
                        PropertyValue propVal = new PropertyValue(CTOR_ARG_NAMES[i], ctor.getValue());
                        BeanProperty prop = new BeanProperty(bean, propVal);
                        children.add(prop);
                        i++;
                    }
                    return children.toArray(new Object[children.size()]);
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }
        else if (parentElement instanceof BeanProperty) {
            BeanProperty beanProp = (BeanProperty)parentElement;
            if (beanProp.getElementName().equals("bindingElements")) {
                BeansTypedString bts = (BeansTypedString)beanProp.getValue();
                String s = bts.toString();
                // Both tests use > 0, so a match must begin after the first character of the typed
                // string's text.
                if (s.indexOf("binding.ws") > 0 || s.indexOf("binding.ejb") > 0) {
                    // The typed string's grandparent in the model is taken as the bean that owns
                    // the bindings.
                    Bean bean = (Bean)bts.getElementParent().getElementParent();
                    BeanDefinition def = bean.getBeanDefinition();
                    PropertyValue val = def.getPropertyValues().getPropertyValue("bindingElements");
                    // A bean with no bindingElements property is treated as a reference, whose
                    // bindings sit in its constructor arguments; otherwise that property holds a
                    // service's bindings.
                    if (val == null) {
                        return findScaReferenceBindings(beanProp, def);
                    }
                    else {
                        return findScaServiceBindings(beanProp, def);
                    }
                }
            }
        }

        return super.getChildren(parentElement);
    }

    /**
     * Reads the constructor argument at index 3, the fourth one, as a list and turns each
     * binding.ws or binding.ejb element into a bracketed label; entries that are not DOM elements,
     * or have other names, are skipped.
     */
    private Object[] findScaReferenceBindings(BeanProperty beanProp,
            BeanDefinition def) {
        ArrayList<BeansTypedString> ret = new ArrayList<BeansTypedString>();
        ConstructorArgumentValues.ValueHolder holder = 
            def.getConstructorArgumentValues().getIndexedArgumentValue(3, null);
        List<?> bindings = (List<?>)holder.getValue();
        for (Object o: bindings) {
            if (o instanceof Element) {
                Element e = (Element)o;
                if (e.getNodeName().endsWith("binding.ws")) {
                    // A web service reference is labelled by its location attribute, so location
                    // Svc gives [binding.ws:Svc] with a trailing space; the label provider picks
                    // its icon from this text.
                    ret.add(new BeansTypedString(beanProp, "[binding.ws:" + e.getAttribute("location") + "] "));
                }
                else if (e.getNodeName().endsWith("binding.ejb")) {
                    ret.add(new BeansTypedString(beanProp, "[binding.ejb:" + e.getAttribute("uri") + "] "));
                }
            }
        }
        
        return ret.toArray();
    }

    /**
     * Works like the reference case, except the list comes from the bindingElements property and
     * must be a Vector, and web service bindings are labelled by their name attribute.
     */
    private Object[] findScaServiceBindings(BeanProperty beanProp,
            BeanDefinition def) {
        ArrayList<BeansTypedString> ret = new ArrayList<BeansTypedString>();
        PropertyValue val = def.getPropertyValues().getPropertyValue("bindingElements");
        Vector<?> bindings = (Vector<?>)val.getValue();
        for (Object o: bindings) {
            if (o instanceof Element) {
                Element e = (Element)o;
                if (e.getNodeName().endsWith("binding.ws")) {
                    ret.add(new BeansTypedString(beanProp, "[binding.ws:" + e.getAttribute("name") + "] "));
                }
                else if (e.getNodeName().endsWith("binding.ejb")) {
                    ret.add(new BeansTypedString(beanProp, "[binding.ejb:" + e.getAttribute("uri") + "] "));
                }
            }
        }
        
        return ret.toArray();
    }

}
