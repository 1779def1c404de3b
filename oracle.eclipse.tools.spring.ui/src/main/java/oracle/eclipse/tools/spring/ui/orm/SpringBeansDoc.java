/*
 * Edits a Spring beans XML file for generated JPA service and DAO beans. load parses the file into
 * a DOM; the create and add methods append elements, indentation text nodes and comments under the
 * root; save serializes the DOM back into the workspace file. Lookups by class or by id (getBeans,
 * getUniqueBeanId) read the Spring IDE beans config, while removal and new elements work on the
 * DOM, so those lookups do not see beans added since load. The ids of the entity manager factory,
 * transaction manager and proxy parent are cached after their first lookup or creation, so the
 * getters write each of these beans at most once per instance.
 */
package oracle.eclipse.tools.spring.ui.orm;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.eclipse.tools.common.util.DomUtil;
import oracle.eclipse.tools.common.util.StringInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansModel;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Utility class for Generating Spring configuration files.
 */
public class SpringBeansDoc implements ISpringBeansDoc {
	protected static final String XSI_SCHEMA_LOCATION = "xsi:schemaLocation";

	protected IProject project;
	protected IFile beanFile;
	protected Document domDocument = null;
	protected IBeansConfig beanConfig;
	/**
	 * When true, the base createServiceBean is used as is, and Spring20BeansDoc wires
	 * entityManagerFactory explicitly instead of adding post-processors.
	 */
	protected boolean useJpaTemplate = true;
	protected String persistenceUnitName = "";
	/**
	 * These three cached ids stay null until their getter first looks up the model or writes a new
	 * bean.
	 */
	private String entityMgrFactoryId = null;
	private String transactionMgrId = null;
	private String transactionProxyFactoryId = null;
	/**
	 * Set by createServiceBean. Once set, getServiceBeanId returns it regardless of the class name
	 * passed in.
	 */
	protected String defaultServiceProxyBeanId = null;


	/**
	 * Leaves project, file, config and DOM null.
	 */
	SpringBeansDoc() {}
	
	/**
	 * beanConfig reads existing beans from the Spring IDE model, while edits go to domDocument.
	 * It is null for a file that is no config of the beans project: getBeans then finds none, and
	 * getServiceBeanId returns "".
	 */
	SpringBeansDoc(IProject project, IFile file,String persistenceUnitName, boolean useJpaTemplate) {
		beanFile = file;
		this.project = project;
		
		IBeansModel beanModel = BeansCorePlugin.getModel();
		IBeansProject beanProj = beanModel.getProject(project);
		beanConfig = beanProj.getConfig(file);
		this.useJpaTemplate = useJpaTemplate;
		this.persistenceUnitName = persistenceUnitName;
	}

	public void load() throws Exception {
		String path = beanFile.getLocation().toPortableString();
		// load must run before any method that touches domDocument. A null result from DomUtil.doc
		// becomes an Exception naming the file.
		domDocument = DomUtil.doc(new File(path));
		if (domDocument == null)
			throw new Exception("Error parsing Spring Bean Config file " + beanFile.getLocation());
	}

	/**
	 * Checks only the model and requires a non-null beanConfig. For example, if "bean" and "bean2"
	 * exist, the result is "bean3".
	 */
	public String getUniqueBeanId(String beanId) {
		// Append an increasing number until the id is not used yet
		String result = beanId;
		int i=2;
		while ( beanConfig.getBean(result) != null ) {
			result = beanId + (i++);
		}
		return result;
	}
	
	/**
	 * The model's beans of the class; none without a bean config.
	 */
	protected Set<IBean> getBeans(String className) {
		return beanConfig == null ? Collections.<IBean>emptySet() : beanConfig.getBeans(className);
	}

	protected Element getBeansParent() {
		return domDocument.getDocumentElement();
	}
	
	private String getTransactionProxyFactoryId() {
		if(transactionProxyFactoryId != null) {
			return this.transactionProxyFactoryId;
		}
		
		// Reuses the first TransactionProxyFactoryBean the model returns. Otherwise a base proxy
		// is created, which first makes sure the transaction manager exists, and that in turn
		// makes sure the entity manager factory exists.
		Set<IBean> trProxies = getBeans("org.springframework.transaction.interceptor.TransactionProxyFactoryBean");
		if(!trProxies.isEmpty()) {
			IBean txFactory = trProxies.iterator().next();
			transactionProxyFactoryId = txFactory.getElementName();
		}
		else {
			String trMgrId = this.getTransactionMgrId();
		    transactionProxyFactoryId = createBaseTransactionProxy(trMgrId);
		}
		return transactionProxyFactoryId;
		
	}
	
	protected String getTransactionMgrId() {
		if(this.transactionMgrId != null) {
			return transactionMgrId;
		}
		
		// Only JpaTransactionManager is recognised; a manager of any other class leads to a new
		// bean.
		Set<IBean> txMgrBeans = getBeans("org.springframework.orm.jpa.JpaTransactionManager");
		if(!txMgrBeans.isEmpty()) {
			IBean txMgrBean = txMgrBeans.iterator().next();
			transactionMgrId = txMgrBean.getElementName();
		}
		else {
			 // The return value is not needed, because createTransactionMgrBean stores the id in
			 // the field itself.
			 createTransactionMgrBean();
		}
		return transactionMgrId;
	}
	
	protected String createTransactionMgrBean() {
		
		this.domDocument.getDocumentElement().appendChild(this.newLine(1));
		String comments = "Transaction manager for a single JPA EntityManager (alternative to JTA)";
		this.domDocument.getDocumentElement().appendChild(this.domDocument.createComment(comments));
		this.domDocument.getDocumentElement().appendChild(this.newLine(1));
		
		Element trMgrElm = domDocument.createElement("bean");
		// The field is set here, so later getTransactionMgrId calls return this id without another
		// lookup.
		transactionMgrId = "transactionManager";
		trMgrElm.setAttribute("id", transactionMgrId);
		trMgrElm.setAttribute("class","org.springframework.orm.jpa.JpaTransactionManager");
		
		Element emFactoryPropertyElm = domDocument.createElement("property");	
		emFactoryPropertyElm.setAttribute("name", "entityManagerFactory");
		// getEntityFactoryId may append the factory bean now, so it lands between the manager's
		// comment and the manager bean.
		emFactoryPropertyElm.setAttribute("ref", this.getEntityFactoryId());
		
		trMgrElm.appendChild(newLine(2));
		trMgrElm.appendChild(emFactoryPropertyElm);
		trMgrElm.appendChild(newLine(1));
		this.domDocument.getDocumentElement().appendChild(trMgrElm);
		this.domDocument.getDocumentElement().appendChild(newLine(1));
		
		return transactionMgrId;
	}
		
	protected String getEntityFactoryId() {
		if(entityMgrFactoryId != null) {
			return entityMgrFactoryId;
		}
		
		// Only LocalEntityManagerFactoryBean is recognised as an existing factory.
		Set<IBean> entityMgrFactory = getBeans("org.springframework.orm.jpa.LocalEntityManagerFactoryBean");
		if(entityMgrFactory.size() > 0) {
			IBean entityFactory = entityMgrFactory.iterator().next();
			entityMgrFactoryId = entityFactory.getElementName();
		}
		else {
			Element factoryElm = domDocument.createElement("bean");
			entityMgrFactoryId = "entityManagerFactory";
			factoryElm.setAttribute("id", entityMgrFactoryId);
			factoryElm.setAttribute("class", "org.springframework.orm.jpa.LocalEntityManagerFactoryBean");
			factoryElm.appendChild(newLine(1));		
			Element properElm = domDocument.createElement("property");
	
			properElm.setAttribute("name","persistenceUnitName");
			// With no unit name given, the first name JpaUtil reports for the project is used, or
			// "" when there is none. The choice is stored in the field for later calls.
			if(this.persistenceUnitName == null || this.persistenceUnitName.length() == 0) {
				List<String> allPuNames = JpaUtil.getPersistenceUnitNames(this.project);
				this.persistenceUnitName =  allPuNames.size() > 0 ? allPuNames.get(0) : "";
			}
			properElm.setAttribute("value", this.persistenceUnitName);		
			factoryElm.appendChild(properElm);		
			factoryElm.appendChild(newLine(1));		
			domDocument.getDocumentElement().appendChild(factoryElm);
			domDocument.getDocumentElement().appendChild(newLine(1));
		}
		return entityMgrFactoryId;
		
	}
	
	/**
	 * Creates the abstract transactional proxy bean used as parent for all services.
	 * 
	 * @return  id of the bean
	 */
	private String createBaseTransactionProxy(String transactionManagerId) {

		domDocument.getDocumentElement().appendChild(newLine(1));
		
		Element proxyElm = domDocument.createElement("bean");
		
		String id = "baseTransactionProxy";
		proxyElm.setAttribute("id", id);
		proxyElm.setAttribute("class",
			"org.springframework.transaction.interceptor.TransactionProxyFactoryBean");
		// An abstract bean is never instantiated itself; services only name it as their parent.
		proxyElm.setAttribute("abstract", "true");
		proxyElm.appendChild(newLine(2));	
		Element propertyElm = domDocument.createElement("property");
		
		propertyElm.setAttribute("name", "transactionManager");
		propertyElm.setAttribute("ref", transactionManagerId);
		proxyElm.appendChild(propertyElm);
		proxyElm.appendChild(newLine(2));
		
		Element txAttributesPropertyElm = domDocument.createElement("property");
		
		txAttributesPropertyElm.setAttribute("name", "transactionAttributes");
		txAttributesPropertyElm.appendChild(newLine(3));
		Element propsTag = domDocument.createElement("props");

		propsTag.appendChild(newLine(3));
		// persist* and remove* run in a required transaction that rolls back on any Exception;
		// find* joins a transaction if one exists, read-only.
		addProp(propsTag, "persist*", "PROPAGATION_REQUIRED,-Exception");
		addProp(propsTag, "find*", "PROPAGATION_SUPPORTS,readOnly");
		addProp(propsTag, "remove*", "PROPAGATION_REQUIRED,-Exception");

		txAttributesPropertyElm.appendChild(propsTag);
		txAttributesPropertyElm.appendChild(newLine(2));
		proxyElm.appendChild(txAttributesPropertyElm);
		proxyElm.appendChild(newLine(1));
		this.domDocument.getDocumentElement().appendChild(proxyElm);
		this.domDocument.getDocumentElement().appendChild(newLine(1));
		
		return id;
	}

	/**
	 * After each prop, addProp adds newLine(3), which indents the next prop and the props closing
	 * tag.
	 */
	private void addProp(Element propsTag, String keyName, String value) {

		Element propTag = domDocument.createElement("prop");
		propTag.setAttribute("key", keyName);

		Text text = domDocument.createTextNode(value);
		propTag.appendChild(text);

		propsTag.appendChild(propTag);
		propsTag.appendChild(newLine(3));
	}

	public boolean isServiceBeanExisting(String serviceClassName) {
		// Checks the model by class name; returns false when there is no bean config.
		if (getBeans(serviceClassName).size() > 0)
			return true;
		else
			return false;

	}
	
	/*
	 * Add the following
	 * 	<bean id="bankAccountService" parent="baseTransactionProxy">
        <property name="target">
            <bean class="com.app.persistence.service.BankAccountDaoService">
            <property name="dao">
	            <bean class="com.app.persistence.dao.BankAccountDaoImpl">
	                <property name="entityManagerFactory" ref="entityManagerFactory"/>
	            </bean>
        	</property>
            </bean>
        	</property>
   		</bean>
	 */
	public void createServiceBean(ORMProperties.Association assoc,String defaultServiceProxyBeanId) {
		this.defaultServiceProxyBeanId = defaultServiceProxyBeanId;		
		domDocument.getDocumentElement().appendChild(newLine(1));		
		
		Element serviceBeanElm = domDocument.createElement("bean");
		serviceBeanElm.setAttribute("id", defaultServiceProxyBeanId);
		// getTransactionProxyFactoryId may append the proxy, manager and factory beans now, ahead
		// of the service bean, which is appended last.
		serviceBeanElm.setAttribute("parent", this.getTransactionProxyFactoryId());
		serviceBeanElm.appendChild(newLine(2));
			
		Element propertyElm = domDocument.createElement("property");
		propertyElm.setAttribute("name", "target");
		serviceBeanElm.appendChild(propertyElm);
		
		Element serviceImplElm = domDocument.createElement("bean");
		serviceImplElm.setAttribute("class", assoc.getServiceClassName());
		propertyElm.appendChild(newLine(2));
		propertyElm.appendChild(serviceImplElm);
		
		Element daoPropertyElm = domDocument.createElement("property");
		daoPropertyElm.setAttribute("name", "dao");
		serviceImplElm.appendChild(newLine(3));
		serviceImplElm.appendChild(daoPropertyElm);
		
		Element daoImplElm = domDocument.createElement("bean");
		daoImplElm.setAttribute("class", assoc.getDaoClassName());
		daoPropertyElm.appendChild(newLine(4));
		daoPropertyElm.appendChild(daoImplElm);
		
		Element emFactoryPropertyElm = domDocument.createElement("property");
		emFactoryPropertyElm.setAttribute("name", "entityManagerFactory");
		// Reuses the factory id cached when the transaction manager was created, if that happened.
		emFactoryPropertyElm.setAttribute("ref", this.getEntityFactoryId());
		daoImplElm.appendChild(newLine(5));
		daoImplElm.appendChild(emFactoryPropertyElm);
		daoImplElm.appendChild(newLine(4));
		daoPropertyElm.appendChild(newLine(3));
		
		serviceImplElm.appendChild(newLine(2));
		propertyElm.appendChild(newLine(2));
		serviceBeanElm.appendChild(newLine(1));
		domDocument.getDocumentElement().appendChild(serviceBeanElm);
		domDocument.getDocumentElement().appendChild(newLine(0));
	}

	/**
	 * Searches only direct children of the root and removes the first element whose id matches.
	 * Returning right after removeChild avoids walking the live NodeList, whose indices shift on
	 * removal.
	 */
	public void removeBeanWithId(String serviceBeanId) {
		NodeList nodes = domDocument.getDocumentElement().getChildNodes();
		for(int i = 0 ; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if(n instanceof Element) {
				Element e = (Element)n;
				if(e.getAttribute("id").equals(serviceBeanId)) {
						domDocument.getDocumentElement().removeChild(n);
						return;					
				}		
			}
		}
	}
	
	/**
	 * The DOM-based counterpart of the model lookup, so it also sees beans added since load.
	 */
	private boolean isBeanExisting(String beanId) {
		NodeList nodes = domDocument.getDocumentElement().getChildNodes();
		for(int i = 0 ; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if(n instanceof Element) {
				Element e = (Element)n;
				if(e.getAttribute("id").equals(beanId)) {
						return true;				
				}				
			}
		}
		return false;
	}
	
	/**
	 * IResource.FORCE writes the file even when it is out of sync with the file system.
	 * A failure reaches the caller as a CoreException.
	 */
	public void save() throws CoreException {
		try {
			StringWriter sw = new StringWriter();
			// The whole document is serialized into memory first, so a transform failure leaves
			// the workspace file unchanged.
			SpringBeansDoc.write(domDocument, sw);
			beanFile.setContents(new StringInputStream(sw.getBuffer().toString()), IResource.FORCE, new NullProgressMonitor());
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "oracle.eclipse.tools.spring.ui", "Unable to save " + beanFile, e));
		}
	}

	public static void write(Document doc, Writer writer) {
		try {
			// Prepare the DOM document for writing
			DOMSource source = new DOMSource(doc);

			// Prepare the output
			StreamResult result = new StreamResult(writer);

			// Write the DOM document to the writer
			Transformer xformer = TransformerFactory.newInstance().newTransformer();

			// A default Transformer copies the tree without adding indentation, so the layout
			// comes only from the newLine text nodes. Its failures are wrapped in
			// RuntimeException, which save turns into a CoreException.
			xformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String getServiceBeanId(String serviceClassName) {
		// If defaultServiceProxyBeanId has been set, return that value first
		if(defaultServiceProxyBeanId != null) {
			return this.defaultServiceProxyBeanId;
		}
		
		if(beanConfig == null) {
			return "";
		}
		
		Set<IBean> beans = beanConfig.getBeans(serviceClassName);
		if(beans != null && beans.size() > 0) {
			Bean bean = (Bean)beans.iterator().next();
			// Goes two element-parent steps up from the matched bean. This fits the nesting that
			// createServiceBean writes: proxy bean, then target property, then service bean.
			IModelElement serviceProxyBean = bean.getElementParent().getElementParent();
			return serviceProxyBean.getElementName();
		}
		return null;
	}
	
	/**
	 * newLine(2) gives "\n" plus eight spaces, and newLine(0) gives just "\n".
	 */
	protected Text newLine(int numTabs) {
		StringBuffer buf = new StringBuffer("\n");
		for(int i = 0; i< numTabs ; i ++)
			buf.append("    ");
		return domDocument.createTextNode(buf.toString());
	}
	
	protected void createCommentElement(String comments) {
		// A null or empty text adds nothing, not even the surrounding newlines; addChildElement
		// relies on this when it passes "".
		if(comments != null && comments.length() > 0) {
			this.domDocument.getDocumentElement().appendChild(this.newLine(1));
			this.domDocument.getDocumentElement().appendChild(this.domDocument.createComment(comments));
			this.domDocument.getDocumentElement().appendChild(this.newLine(1));
		}
	}
	
	protected void addNameSpace(String namespace, String url,
			String schemaLocation) {
		Element rootBeanElement = domDocument.getDocumentElement();
		String val = rootBeanElement.getAttribute(namespace);
		// An existing declaration is kept as it is, even if it is bound to another URL.
		if (val == null || val.length() == 0) {
			rootBeanElement.setAttribute(namespace, url);
		}

		String xsiSchemaLocation = rootBeanElement
				.getAttribute(XSI_SCHEMA_LOCATION);

		// Nothing is added when the root has no xsi:schemaLocation. The entry is skipped if the
		// URL already appears anywhere in it, so repeated calls add it only once.
		if (xsiSchemaLocation.length() > 0) {
			if (xsiSchemaLocation.indexOf(url) < 0) {
				String schemaLocationMapEntry = "    " + url + " "
						+ schemaLocation;
				rootBeanElement.setAttribute(XSI_SCHEMA_LOCATION,
						xsiSchemaLocation + schemaLocationMapEntry);
			}
		}
	}
	
	/**
	 * Matches the literal qualified tag name anywhere in the document. If it already exists, the
	 * first match is returned and nothing is added; a new element follows its comment, if any.
	 */
	protected Element addChildElement(String tagName, String comments) {
		NodeList nodeList = domDocument.getElementsByTagName(tagName);
		if (nodeList.getLength() == 0) {
			Element rootBeanElement = domDocument.getDocumentElement();
			Element newElement = domDocument.createElement(tagName);

			createCommentElement(comments);
			rootBeanElement.appendChild(newLine(1));
			
			rootBeanElement.appendChild(newElement);
			rootBeanElement.appendChild(newLine(1));

			return newElement;
		}
		return (Element) nodeList.item(0);

	}

}
