/*
 * Holds the localized strings of the Spring UI plugin as public static fields. The static
 * initializer hands this class to Eclipse NLS, which fills each field from the key of the same
 * name in the properties bundle named after this class's fully qualified name. A field name
 * therefore has to match its key exactly, and renaming either side leaves the field without its
 * text. The fields are grouped by the wizards and pages that read them, such as the ORM classes
 * wizard, the web service wizard and the facet install page.
 */
package oracle.eclipse.tools.spring.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Contains string resources for the Spring UI plugin.
 * 
 */

public class SpringUiResources extends NLS {
	/**
	 * The prefix is part of each bundle key, so it has to stay in the field name even where it is
	 * long.
	 */
	public static String newORMClassesWizard_windowTitle;
	public static String newORMClassesWizard_label;
	public static String newORMClassesWizard_desc;
	public static String newORMClassesWizard_assocLabel1;
	public static String newORMClassesWizard_assocLabel2;
	public static String newORMClassesWizard_beansFileLabel1;
	public static String newORMClassesWizard_beansFileLabel2;
	public static String newORMClassesWizard_beansFileManageLink;
	public static String newORMClassesWizard_beansFileMissing;
	public static String newORMClassesWizard_noorm;
	public static String newORMClassesWizard_newService;
	public static String newORMClassesWizard_defineService;
	public static String newORMClassesWizard_editService;
	public static String newORMClassesWizard_serviceExists;

	public static String newORMClassesWizard_assocEditorDesc;
	public static String newORMClassesWizard_serviceNameLabel;
	public static String newORMClassesWizard_selectEntitiesLabel1;

	public static String newORMClassesWizard_specifyClassesLabel1;
	public static String newORMClassesWizard_specifyException;
	public static String newORMClassesWizard_exceptionLabel;
	public static String newORMClassesWizard_removeEntityWarn;
	public static String newORMClassesWizard_changeServiceNameWarn;
	public static String newORMClassesWizard_changeExceptionWarn;
	public static String newORMClassesWizard_removeServiceWarn;

	public static String newORMClassesWizard_templOverride;

	public static String newORMClassesWizard_invalidSpringVersion;
	public static String newORMClassesWizard_doNotShowWarning;
	public static String newORMClassesWizard_selectPackageWarning;
	public static String newORMClassesWizard_selectEntitiesWarning;
	public static String newORMClassesWizard_serviceNameStartWithUpperCase;
	
	public static String generating;
	public static String updating;
	public static String updatingProjectFile;
	
	/**
	 * name is also the label beside the bean config path field on the Spring Core facet install
	 * page.
	 */
	public static String packageName;
	public static String name;
	
	public static String serviceInterfaceLabel;
	public static String typeLabel;
	public static String serviceMethodsLabel;
	public static String serviceClassLabel;
	public static String daoInterfaceLabel;
	public static String daoClassLabel;
	
	public static String services;
	public static String ormEntities;

	/**
	 * createSpringBeanConfig and updateWebXmlNotice give the text of the install page's checkbox
	 * and of its web.xml notice, which that page shows only for web projects.
	 */
	public static String createSpringBeanConfig;
	public static String updateWebXmlNotice;
	public static String invalidSpringConfig;
	public static String invalidSpringConfig_notEnabled;

	public static String newORMClassesWizard_selectSpringProject;
	public static String newORMClassesWizard_selectSpringProjectMsg;
	
	public static String newORMClassesWizard_selectDAOImplStrategy;
	public static String newORMClassesWizard_selectDAOImplStrategyDesc;	
	public static String newORMClassesWizard_DAOImplJpaTemplate;
	public static String newORMClassesWizard_DAOImplJpaTemplateDesc;
	public static String newORMClassesWizard_DAOImplPlainJpa;
	public static String newORMClassesWizard_DAOImplPlainJpaDesc;

	public static String add;
	public static String remove;
	public static String edit;
	
	public static String newORMClassesWizard_requireUpdateBeanCfgManually;
	
	//Spring Web Service
	public static String newWebServiceWizard_windowTitle;
	
	public static String beanFileUrl;
	public static String webServiceClassName;
	public static String springServiceId;
	public static String springServiceInterface;
	public static String pleaseSpecify;
	
	public static String beanConfigNotExist;
	public static String genSpringWebService;
	public static String errorGenSpringWebService;
	public static String templateNotFound;
	public static String templateNotFoundMsg;
	
	public static String wsClassName;
	public static String wsClassNameDesc;
	public static String wsClassDuplicateType;
	
	public static String selectSpringService;
	public static String selectSpringServiceDesc;
	
	public static String serviceBeanLabel;
	
	/**
	 * Prefixes in this group are mixed; each key in the bundle must still match the field name
	 * exactly as written here.
	 */
	public static String newWebServiceWizard_selectSpringWsProject;
	public static String wizardDeselectAllBtn;
	public static String wizardSelectAllBtn;
	public static String newORMClassesWizard_selectSpringWsProjectMsg;
	public static String missingBeanFileUrl;
	public static String missingServiceBean;
	public static String missingServiceInterface;
	public static String missingServiceMethods;
	

    static {
        // Runs once at class initialization, which any outside read of a field triggers first, so
        // every field is filled before a caller sees it.
        initializeMessages(SpringUiResources.class.getName(), SpringUiResources.class);
    }
}
