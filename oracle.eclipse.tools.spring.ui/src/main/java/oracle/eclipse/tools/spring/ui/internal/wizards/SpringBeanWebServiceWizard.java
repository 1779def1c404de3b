/*
 * An Eclipse new-item wizard that generates a web service class exposing a Spring bean, for
 * projects with the Spring core and WebLogic web services facets. init derives the target project
 * from the workbench selection, and doAddPages either adds a single message page or stores the
 * project in the data model and adds the bean selection and service name pages. The inner provider
 * declares six data model properties and rejects any that is null or empty. Its operation enables
 * autowiring in the chosen beans file and then drives SpringBeanWebServiceGenerator with the model
 * values and the templates folder found in this plugin's bundle.
 */
package oracle.eclipse.tools.spring.ui.internal.wizards;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.common.wtp.core.RuntimeBridgeUtil;
import oracle.eclipse.tools.orm.internal.util.FileUtil;
import oracle.eclipse.tools.orm.internal.util.UrlUtil;
import oracle.eclipse.tools.spring.internal.SpringCorePlugin;
import oracle.eclipse.tools.spring.ui.internal.SpringUiPlugin;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;
import oracle.eclipse.tools.spring.ui.orm.Spring25BeansDoc;
import oracle.eclipse.tools.spring.ui.ws.SpringBeanWebServiceGenerator;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServerRuntime;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.osgi.framework.Bundle;

public class SpringBeanWebServiceWizard extends DataModelWizard implements INewWizard
{	
    public static final String HELP_CONTEXT_ID="oracle.eclipse.tools.spring.ui.SpringBeanWebServiceWizard";
	/**
	 * Folder path relative to the plugin bundle; getDefaultTemplatesDir resolves it to a real
	 * directory on disk.
	 */
	public static final String TEMPLATE_PATH = "templates/webservice";

	/**
	 * Property keys shared by this wizard, its pages and the provider; a key must also be listed
	 * in getPropertyNamesMap, because that map defines the property set of the model.
	 */
	static final String PROP_PROJECT = "PROP_PROJECT";
	static final String PROP_BEAN_FILE_URL ="PROP_BEAN_FILE_URL";
	static final String PROP_WS_CLASS_NAME ="PROP_WS_CLASS_NAME";
	static final String PROP_SERVICE_INTERFACE="PROP_SERVICE_INTERFACE";
	static final String PROP_SERVICE_BEAN_ID ="PROP_SERVICE_BEAN_ID";
	static final String PROP_SERVICE_METHODS ="PROP_SERVICE_METHODS";
	
	public static final String SELECT_SERVICE_BEAN_PAGE="SelectServiceBeanPage";
	
	/**
	 * Looked up once when the class loads; validateProjectFacets accepts a project only if it has
	 * both of these facets.
	 */
	public static final IProjectFacet FACET_SPRING_CORE = ProjectFacetsManager.getProjectFacet("spring.core");
	public static final IProjectFacet FACET_WLS_WS = ProjectFacetsManager.getProjectFacet("oracle.weblogic.webservices");
	
	/**
	 * Stays null unless the first selected element is a resource, package fragment root or package
	 * fragment; doAddPages then shows only the prompt page.
	 */
	private IProject project = null;
	private IStructuredSelection initialSelection = null;
	
	NewWebServiceNameWizardPage serviceNamePage;
	SelectSpringServiceBeanPage selectSpringServiceBeanPage;
	
	public SpringBeanWebServiceWizard() 
	{	
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) 
	{
		this.initialSelection = selection;
		// Only the first element counts; any other element type leaves project unset.
		Object sel = selection.getFirstElement();
		if (sel instanceof IResource) {
			IResource res = (IResource) sel;
			project = res.getProject();
		} else if (sel instanceof IPackageFragmentRoot) {
			IPackageFragmentRoot root = (IPackageFragmentRoot) sel;
			project = root.getJavaProject().getProject();
		} else if (sel instanceof IPackageFragment) {
			IPackageFragment frag = (IPackageFragment) sel;
			project = frag.getJavaProject().getProject();
		}
	}

	public Image getDefaultPageImage()
	{
		return CommonImages.createImage(SpringUiPlugin.SPRING_WS_BANNER_IMAGE);
	}

	public String getWindowTitle() 
	{
	    return SpringUiResources.newWebServiceWizard_windowTitle;
	}
	
	/**
	 * Returns true only when project is non-null, is a faceted project and has both required
	 * facets; a CoreException is printed and counts as invalid.
	 */
	private boolean validateProjectFacets() {
		if( project != null )
		{
			try {
				// A null result means the project carries no facets at all.
				IFacetedProject facetProject = ProjectFacetsManager.create( project );
				
				if ( facetProject == null )
					return false;
				
				if( !facetProject.hasProjectFacet(FACET_SPRING_CORE) || !facetProject.hasProjectFacet(FACET_WLS_WS) )
					return false;				
			} catch (CoreException e) 			{
					e.printStackTrace();
					return false;
		    }
		} 
		else return false;  
		return true;
	}	
	
	public void doAddPages() 	{
		// Every failed precondition ends here or in the catch below with a single explanatory page
		// and no generation pages.
		if ((project == null) || !validateProjectFacets() )
		{
		   	PromptSpringAndWSProjectWizardPage page = new PromptSpringAndWSProjectWizardPage(SpringUiResources.newORMClassesWizard_selectSpringProject, SpringUiResources.newORMClassesWizard_selectSpringWsProjectMsg);
		   	addPage(page);
		   	return;	
		}
		
		try
		{
		    IFacetedProject facetProject = ProjectFacetsManager.create(project);
		    IProjectFacetVersion version = facetProject.getProjectFacetVersion(SpringCorePlugin.FACET_SPRING_CORE);
	
		    // The facet version string is compared numerically, so "2.0" becomes 2.0, falls below
		    // 2.5 and yields the invalid-version page, while "2.5" or "3.0" continue.
		    String versionString = version.getVersionString(); 	
		    double ver = Double.valueOf(versionString).doubleValue();	 
		    if  (ver < 2.5 )
		    {
		     	PromptSpringAndWSProjectWizardPage page = new PromptSpringAndWSProjectWizardPage(SpringUiResources.newORMClassesWizard_selectSpringProject, SpringUiResources.newORMClassesWizard_invalidSpringVersion);
		      	addPage(page);
		       	return;
		     }
		}
	    catch ( CoreException e)
	    {
	       	PromptSpringAndWSProjectWizardPage page = new PromptSpringAndWSProjectWizardPage(SpringUiResources.newORMClassesWizard_selectSpringProject, SpringUiResources.newORMClassesWizard_selectSpringWsProjectMsg);
	      	addPage(page);
	        return;
	    }
		// The project goes into the model before the pages are built, so the pages and the
		// operation can read PROP_PROJECT.
		IDataModel model = getDataModel();		
		model.setProperty(PROP_PROJECT, project);

		selectSpringServiceBeanPage = new SelectSpringServiceBeanPage( getDataModel(), SELECT_SERVICE_BEAN_PAGE ) ;
		addPage( selectSpringServiceBeanPage );
		
		serviceNamePage = new NewWebServiceNameWizardPage( this) ;
		// The name page gets the original workbench selection, not just the derived project.
		serviceNamePage.init(initialSelection);
		addPage( serviceNamePage );
	}

	/**
	 * A page with a title and one label showing the given message; it is the only page added when
	 * the project fails the checks in doAddPages.
	 */
	class PromptSpringAndWSProjectWizardPage extends WizardPage
	{
		String message = "";
	    protected PromptSpringAndWSProjectWizardPage(String pageName, String message)
	    {
	    	super(pageName);
	    	setTitle( SpringUiResources.newWebServiceWizard_selectSpringWsProject );
	    	this.message = message;
	    }

		public void createControl(Composite parent)
		{
		   	Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			composite.setLayout(layout);	   	   		   	
	      	Label label = new Label(composite, SWT.NONE);
	      	label.setText(message);
	      	setControl(composite);
		} 	
		 
		/**
		 * The help button opens the help context shared by the whole wizard.
		 */
		public final void performHelp()
		{
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(HELP_CONTEXT_ID);
		}
	}
	
	@Override
	protected IDataModelProvider getDefaultProvider() {
		return new SpringBeanWebServiceWizardDataModelProvider();
	}
	
	class SpringBeanWebServiceWizardDataModelProvider extends AbstractDataModelProvider 
	{
		@Override
		public IDataModelOperation getDefaultOperation()
		{
			return new SpringBeanWebServiceWizardDataModelOperation( model );
		}
		
		/**
		 * Maps each property key to the message reported when its value is missing; PROP_PROJECT
		 * maps to its own key.
		 */
		public HashMap<String, String> getPropertyNamesMap() 
		{
			HashMap<String, String> propertyNames = new HashMap<String, String>();
			
			propertyNames.put( PROP_BEAN_FILE_URL, SpringUiResources.missingBeanFileUrl );
			propertyNames.put( PROP_PROJECT, PROP_PROJECT );
			propertyNames.put( PROP_WS_CLASS_NAME, SpringUiResources.webServiceClassName );
			propertyNames.put( PROP_SERVICE_BEAN_ID, SpringUiResources.missingServiceBean );
			propertyNames.put( PROP_SERVICE_INTERFACE, SpringUiResources.missingServiceInterface );
			propertyNames.put( PROP_SERVICE_METHODS, SpringUiResources.missingServiceMethods );
			return propertyNames;
		}
		@Override
		public Set<String> getPropertyNames()
		{
			// The map is rebuilt on each call and only its keys are used here.
			HashMap<String, String> propertyNames = getPropertyNamesMap();
			return propertyNames.keySet(); 
		}

		@Override
		public IStatus validate(String name) 
		{
			// The map is used only to look up the error message for the property being validated.
			HashMap<String, String> propertyNamesMap = getPropertyNamesMap();
			String msg = "";
			
			// Only the property named by name is checked; a name that is not in the key set falls
			// through to OK.
			for( String propName : getPropertyNames() )
			{
				if( name.equals( propName ) ) 
				{
					Object value = getDataModel().getProperty(propName );

					// A value counts as missing when it is null or when its string form is empty,
					// for example a blank class name.
					if( ( value == null ) || ( value.toString().length() == 0 ) ) 
					{	
						msg = propertyNamesMap.get( propName );
						return new Status( IStatus.ERROR, "oracle.eclipse.tools.spring", msg );						
					}
				} 
			}     	         	           
			return Status.OK_STATUS;
		}
	}

	class SpringBeanWebServiceWizardDataModelOperation extends AbstractDataModelOperation 
	{
		public SpringBeanWebServiceWizardDataModelOperation(IDataModel model) 
		{
			super(model);
		}

		/**
		 * Runs with the values the pages stored in the model; it checks the beans file first and
		 * returns an error status before any work starts if the file is missing.
		 */
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {		
			IProject project = (IProject) getDataModel().getProperty( PROP_PROJECT );
			String beansFileUri= (String) getDataModel().getProperty( PROP_BEAN_FILE_URL );
			// The property holds a workspace-relative path; findMember resolves it against the
			// workspace root.
			IFile beansFile = (IFile) ResourcesPlugin.getWorkspace().getRoot().findMember(beansFileUri);
			String msg = "";
			// findMember returns null when the beans file is not in the workspace
			if( beansFile == null || beansFile.exists() == false ) {
				// Names the raw path when nothing was found, or the file name when a resource
				// exists in the tree but not on disk.
				msg = SpringUiResources.beanConfigNotExist + ( beansFile == null ? beansFileUri : beansFile.getName() );
				return new Status( IStatus.ERROR, "oracle.eclipse.tools.spring.ui", msg );
			}
			try
			{
				// The same monitor is passed to generateClass below, which reports its own
				// progress against this task.
				monitor.beginTask( SpringUiResources.genSpringWebService, 100 );				
				
				// The beans file is loaded, given autowiring and saved before the generator is
				// created, so the generator reads the updated file through its location URL.
				Spring25BeansDoc beanDoc = new Spring25BeansDoc( project, beansFile );
				beanDoc.load();
				beanDoc.enableAutowire();
				beanDoc.save();
				// The generator gets the file-system location of the beans file, not its workspace
				// path.
				URL beansFileUrl = beansFile.getLocationURI().toURL();
				
				File templatesDir = getDefaultTemplatesDir( );
				
				SpringBeanWebServiceGenerator generator = new SpringBeanWebServiceGenerator( project, templatesDir, beansFileUrl );
				
				String serviceBeanId = (String) getDataModel().getProperty( PROP_SERVICE_BEAN_ID );
				String wsClassName = (String) getDataModel().getProperty( PROP_WS_CLASS_NAME );
				String serviceInterfaceName = (String)  getDataModel().getProperty( PROP_SERVICE_INTERFACE );				
				List<IMethod> serviceMethods = (List<IMethod>) getDataModel().getProperty(PROP_SERVICE_METHODS); 

				generator.setSpringBeanId( serviceBeanId );		
				generator.setClassName( wsClassName );
				generator.setServiceInterfaceName( serviceInterfaceName );
				generator.setServiceMethods( serviceMethods );
				
				// Tells the generator whether the project's primary runtime is WebLogic 10.3.
				generator.setTargetWls103( isTargetWLS103( project ));
				
				generator.generateClass( monitor );
				monitor.worked(1);
				monitor.done();
			}
			catch( Exception ex )
			{
				msg = SpringUiResources.errorGenSpringWebService;
				return new Status( IStatus.ERROR, "oracle.eclipse.tools.spring.ui", msg, ex );				
			}	    	
			return Status.OK_STATUS;
		}

		/**
		 * Returns true only when the primary runtime's type id matches the WebLogic 10.3 runtime
		 * type; a project without a primary runtime, or one that is no server runtime, is not.
		 */
		private boolean isTargetWLS103(IProject project) throws CoreException {
			IFacetedProject fproj = ProjectFacetsManager.create( project );
			IRuntime runtime = fproj.getPrimaryRuntime();
			// Converts the facet runtime into the matching server runtime; a null result means no
			// usable server runtime and gives false.
			org.eclipse.wst.server.core.IRuntime serverRuntime = RuntimeBridgeUtil.bridge( runtime );
			if ( serverRuntime == null )
				return false;
			IRuntimeType runtimeType = serverRuntime.getRuntimeType(); 		
			return runtimeType.getId().equals( WeblogicServerRuntime.RUNTIME_TYPE_10_3.getId() );
		}
	}
	
	/**
	 * Finds TEMPLATE_PATH inside this plugin's bundle and returns it as a directory on disk,
	 * throwing IOException if no existing directory results.
	 */
	public File getDefaultTemplatesDir() throws Exception {
		Bundle bundle = Platform.getBundle( "oracle.eclipse.tools.spring.ui" );
		Path path = new Path( TEMPLATE_PATH );
		URL url = FileLocator.find( bundle, path, null);
		// Resolving turns the bundle-internal URL into a file or jar URL so the branch below can
		// tell how the plugin is installed.
		URL templUrl = FileLocator.resolve(url);
		

		File templDir = null;
		
		// When the plugin is packed as a jar, the templates are first extracted to the file system
		// through FileUtil; otherwise the URL is used directly as a file.
		if (UrlUtil.isJarUrl(templUrl)) {
			templDir = FileUtil.extractFilesFromBundle( templUrl, bundle, "templates/webservice" );
		} else {
			templDir = UrlUtil.getUrlFile(templUrl);
		}

		if (templDir == null || !templDir.exists()) {
			throw new IOException( SpringUiResources.templateNotFound + "oracle.eclipse.tools.spring.ui" );
		}
		return templDir;
	}

}
