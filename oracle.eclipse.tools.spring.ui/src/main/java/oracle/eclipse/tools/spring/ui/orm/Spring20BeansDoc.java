/*
 * Writes a service bean into a Spring beans file that gets its transactions from annotations
 * instead of a parent transactional proxy. createServiceBean removes a root-level
 * "baseTransactionProxy" bean. Without a JPA template, it adds the JPA annotation and
 * exception-translation post-processors. It then makes sure the root declares the tx namespace and
 * holds a tx:annotation-driven element that names the transaction manager, and finally appends a
 * top-level service bean with a nested DAO bean. Every edit goes to the DOM inherited from
 * SpringBeansDoc, so load() must run first; the existence checks for post-processors read the
 * Spring IDE model, not the DOM.
 */
package oracle.eclipse.tools.spring.ui.orm;

import java.util.Set;

import oracle.eclipse.tools.spring.facets.SpringCoreFacet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * To support Spring2.0 
 */
public class Spring20BeansDoc extends SpringBeansDoc {
	private static final String XMLNS_TX = "xmlns:tx";
	private static final String XMLNS_TX_URL = "http://www.springframework.org/schema/tx";
	private static final String TX_ANNOTATION_DRIVEN = "tx:annotation-driven";
	private static final String TX_MANAGER_NAME ="transaction-manager";
	/**
	 * The %s takes getSpringFacetVersion(). The leading spaces separate this pair from the
	 * existing xsi:schemaLocation value it is appended to.
	 */
	private static final String SPRING_TX_SCHEMA_LOCATION = 
		"    http://www.springframework.org/schema/tx http://www.springframework.org/schema/tx/spring-tx-%s.xsd";
	
	/**
	 * Package-private: SpringBeansDocFactory creates this class with useJpaTemplate false, and
	 * Spring25BeansDoc passes true.
	 */
	Spring20BeansDoc(
			IProject project, 
			IFile file,
			String persistenceUnitName,
			boolean useJpaTemplate) {
		super(project,file,persistenceUnitName, useJpaTemplate);
	}
	
	/**
	 * Falls back to "2.0" when the project is not faceted, has no Spring core facet or
	 * faceted-project creation throws. The result fills the %s of schema URLs, so "2.5" yields
	 * spring-tx-2.5.xsd.
	 */
	protected String getSpringFacetVersion() {
		String springVersion = "2.0";
		try {
			IFacetedProject facetProject = ProjectFacetsManager.create(project);
			if (facetProject != null) {
				IProjectFacetVersion version = facetProject
						.getInstalledVersion(SpringCoreFacet.FACET);
				if (version != null) {
					springVersion = version.getVersionString();
				}
			}
		} catch (CoreException e) {
		}
		return springVersion;

	}

	public void createServiceBean(ORMProperties.Association assoc, String defaultServiceProxyBeanId) {
		
		// Services written here carry no parent attribute, so the abstract proxy is dropped. Only
		// the first root-level child with that id is removed.
		this.removeBeanWithId("baseTransactionProxy");	
		//Add the persistence annotation bean post processor
		if(!useJpaTemplate) {
			getPersistenceAnnotationPostProcessorBean();
			getPersistenceExceptionTranslationPostProcessorBean();
		}
		
		// Once this field is set, getServiceBeanId returns it for any class name.
		this.defaultServiceProxyBeanId = defaultServiceProxyBeanId;
		// This call may append transaction-manager and entity-manager-factory beans, so they
		// precede the service bean in the file.
		this.updateTransactionConfiguration();
		
		Element rootBeanElement = domDocument.getDocumentElement();
		Element serviceImplElm = domDocument.createElement("bean");
		serviceImplElm.setAttribute("class", assoc.getServiceClassName());		
		serviceImplElm.setAttribute("id", defaultServiceProxyBeanId);
		// Each child is preceded by a newLine at its own depth, and each element ends with one a
		// level shallower. For example, newLine(2) is "\n" plus eight spaces.
		rootBeanElement.appendChild(newLine(1));
		
		Element daoPropertyElm = domDocument.createElement("property");
		daoPropertyElm.setAttribute("name", "dao");
		
		serviceImplElm.appendChild(newLine(2));
		serviceImplElm.appendChild(daoPropertyElm);
		
		Element daoImplElm = domDocument.createElement("bean");
		daoImplElm.setAttribute("class", assoc.getDaoClassName());
		
		daoPropertyElm.appendChild(newLine(3));
		daoPropertyElm.appendChild(daoImplElm);
		
		// With a JPA template, the DAO gets an explicit entityManagerFactory reference. Otherwise
		// it gets no property here, and the annotation post-processor added above is present
		// instead.
		if(this.useJpaTemplate) {
			Element emFactoryPropertyElm = domDocument.createElement("property");
			emFactoryPropertyElm.setAttribute("name", "entityManagerFactory");
			emFactoryPropertyElm.setAttribute("ref", this.getEntityFactoryId());
		
			daoImplElm.appendChild(newLine(4));
			daoImplElm.appendChild(emFactoryPropertyElm);
			daoImplElm.appendChild(newLine(3));
		}
		
		daoPropertyElm.appendChild(newLine(2));
		
		serviceImplElm.appendChild(newLine(1));		
		rootBeanElement.appendChild(serviceImplElm);
		// newLine(0) puts the root's closing tag back at column zero.
		domDocument.getDocumentElement().appendChild(newLine(0));
		
	}
	
	public String getServiceBeanId(String serviceClassName) {
		// If defaultServiceProxyBeanId has been set, return that value first
		if(defaultServiceProxyBeanId != null) {
			return this.defaultServiceProxyBeanId;
		}
		
		if(beanConfig == null) {
			return "";
		}
		
		// Unlike the base class, this returns the matched bean's own name, because the service
		// bean is written at top level here rather than nested in a proxy's target property.
		Set<IBean> beans = beanConfig.getBeans(serviceClassName);
		if(beans != null && beans.size() > 0) {
			Bean bean = (Bean)beans.iterator().next();
			return bean.getElementName();
		}
		// null means the config has no bean of that class; this differs from the "" returned when
		// there is no config.
		return null;
	}
	
	/**
	 * Returns nothing: appends a class-only bean after a comment, unless the model already holds
	 * one of this class.
	 */
	private void getPersistenceAnnotationPostProcessorBean() {
		Set<IBean> postProcessors = getBeans("org.springframework.orm.jpa.support.PersistenceAnnotationBeanPostProcessor");
		if(postProcessors.size() > 0) {
			return;
		}
		
		String comments = "bean post-processor for JPA annotations";
		createCommentElement(comments);
		
		Element postProcessorElm = domDocument.createElement("bean");
		postProcessorElm.setAttribute("class", "org.springframework.orm.jpa.support.PersistenceAnnotationBeanPostProcessor");
		// The text child makes the empty bean serialize as an open and a close tag rather than a
		// self-closed tag.
		postProcessorElm.appendChild(newLine(1));
		domDocument.getDocumentElement().appendChild(postProcessorElm);
		domDocument.getDocumentElement().appendChild(newLine(1));
	}
	
	private void getPersistenceExceptionTranslationPostProcessorBean() {
		Set<IBean> postProcessors = getBeans("org.springframework.dao.annotation.PersistenceExceptionTranslationPostProcessor");
		if(postProcessors.size() > 0) {
			return;
		}
		
		String comments = "Exception translation bean post processor";
		createCommentElement(comments);
		
		Element postProcessorElm = domDocument.createElement("bean");
		postProcessorElm.setAttribute("class", "org.springframework.dao.annotation.PersistenceExceptionTranslationPostProcessor");
		postProcessorElm.appendChild(newLine(1));
		domDocument.getDocumentElement().appendChild(postProcessorElm);
		domDocument.getDocumentElement().appendChild(newLine(1));
	}
	
	private void updateTransactionConfiguration() {
		Element rootBeanElement = domDocument.getDocumentElement();
		String val = rootBeanElement.getAttribute(XMLNS_TX);
		// DOM getAttribute yields an empty string for a missing attribute, which the length check
		// covers.
		if(val == null || val.length() == 0) {
			rootBeanElement.setAttribute(XMLNS_TX,XMLNS_TX_URL);
			// The tx schema location is appended only alongside a newly declared xmlns:tx, and
			// only if the root already has xsi:schemaLocation. An existing xmlns:tx leaves the
			// schema location untouched.
			String xsiSchemaLocation = rootBeanElement.getAttribute(XSI_SCHEMA_LOCATION);
			if(xsiSchemaLocation.length() > 0) {
				rootBeanElement.setAttribute(XSI_SCHEMA_LOCATION,xsiSchemaLocation + String.format(SPRING_TX_SCHEMA_LOCATION,this.getSpringFacetVersion()));
			}
		}
		// getElementsByTagName matches the qualified name literally, so an annotation-driven
		// element written with another prefix is not found.
		NodeList txAnnotations = domDocument.getElementsByTagName(TX_ANNOTATION_DRIVEN);
		if(txAnnotations.getLength() == 0) {
			Element txAnnotationDrivenElm = domDocument.createElement(TX_ANNOTATION_DRIVEN);
			// getTransactionMgrId runs before the comment is appended, so a newly created manager
			// and factory land above the comment and the annotation-driven element.
			txAnnotationDrivenElm.setAttribute(TX_MANAGER_NAME,getTransactionMgrId());		
			rootBeanElement.appendChild(newLine(1));
			
			String comments = "  enable the configuration of transactional behavior based on annotations  ";
			createCommentElement(comments);
			
			rootBeanElement.appendChild(txAnnotationDrivenElm);
			rootBeanElement.appendChild(newLine(1));
		}
	}
}
