package oracle.eclipse.tools.spring.ui.orm;

import org.eclipse.core.runtime.CoreException;

/**
 * Access to a Spring beans XML file. The constants hold Spring class names, bean ids, and element
 * and attribute names.
 */
public interface ISpringBeansDoc
{
	public static final String TRANSACTION_PROXY_FACTORY_CLASS= "org.springframework.transaction.interceptor.TransactionProxyFactoryBean";
	public static final String JPA_ENTITY_MANAGER_FACTORY_CLASS = "org.springframework.orm.jpa.LocalEntityManagerFactoryBean";
	public static final String JPA_TRANSACTION_MANAGER_CLASS = "org.springframework.orm.jpa.JpaTransactionManager";
	public static final String TX_MGR_BEAN_ID = "transactionManager";	
	public static final String BASE_TX_PROXY_BEAN_ID = "baseTransactionProxy";
	public static final String PERSISTENCEANNOTATIONBEANPOSTPROCESSOR = 
		"org.springframework.orm.jpa.support.PersistenceAnnotationBeanPostProcessor";
	public static final String PERSISTENCEEXCEPTIONTRANSLATIONPOSTPROCESSOR =
		"org.springframework.dao.annotation.PersistenceExceptionTranslationPostProcessor";
	
	public static final String BEAN_TAG_NAME = "bean";
	public static final String ID_ATTR = "id";
	public static final String CLASS_ATTR = "class";
	public static final String ABSTRACT_ATTR = "abstract";
	
	public static final String PARENT_ATTR = "parent";
	public static final String PROP_TAG_NAME = "property";
	public static final String NAME_ATTR = "name";
	public static final String REF_ATTR = "ref";
	/**
	 * Same value as REF_ATTR, but used as an element name rather than an attribute.
	 */
	public static final String REF_TAG = "ref";
	public static final String PROPS_TAG = "props";
	public static final String PROP_TAG = "prop";
	public static final String LIST_TAG = "list";
	public static final String VALUE_TAG = "value";
	
	
	/**
	 * load data structure.
	 * @throws Exception
	 */
	public void load() throws Exception;
	
	/**
	 * ORMBeansUpdater skips creating a service bean when this returns true.
	 */
	public boolean isServiceBeanExisting(String serviceClassName);
		
	/**
	 * create the service bean with the bean id.
	 * @param assoc - mainly service bean name 
	 * @param serviceBeanId - bean id to be used
	 */
	public void createServiceBean(ORMProperties.Association assoc, String serviceBeanId);
	
	/**
	 * ORMBeansUpdater calls this only after at least one bean was created.
	 */
	public void save() throws CoreException;
	
	/**
	 * get service bean with the best matching service class name.
	 * @param serviceClassName
	 */
	public String getServiceBeanId(String serviceClassName);

	/**
	 * remove bean declaration with the beanId
	 * @param beanId 
	 */
	public void removeBeanWithId(String beanId);
}
