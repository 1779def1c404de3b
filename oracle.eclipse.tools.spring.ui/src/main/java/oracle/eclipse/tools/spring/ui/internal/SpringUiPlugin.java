/*
 * Activator for the Spring UI bundle: start and stop publish and clear the shared instance, and
 * the static helpers send errors to this bundle's platform log. At workbench early startup, if the
 * Spring UAA service reports an undecided terms-of-use privacy level, it records DECLINE_TOU and
 * cancels the matching download-consent job before that job runs. Image descriptors for this
 * bundle's icons are built once in static fields.
 */
package oracle.eclipse.tools.spring.ui.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.springframework.uaa.client.UaaService;
import org.springframework.uaa.client.internal.UaaServiceImpl;
import org.springframework.uaa.client.protobuf.UaaClient.Privacy.PrivacyLevel;

/**
 * The activator class controls the plugin life cycle
 */

public class SpringUiPlugin extends AbstractUIPlugin implements IStartup {

	// The shared instance
	private static SpringUiPlugin plugin;
	// The plug-in ID
	public static final String PLUGIN_ID = "oracle.eclipse.tools.spring.ui";
	//The Spring bundle id in the target platform
	public static final String SPRING_BUNDLE_ID = "org.springframework.bundle.spring";
	
	public static final ImageDescriptor SPRING_IMAGE = imageDescriptorFromPlugin(PLUGIN_ID, "images/spring.png");
	public static final ImageDescriptor SPRING_WS_BANNER_IMAGE = imageDescriptorFromPlugin(PLUGIN_ID, "images/ws-spring-banner.png");
	public static final ImageDescriptor WEBLOGIC_SCA_SECURITY_POLICY_IMAGE =
    	imageDescriptorFromPlugin( PLUGIN_ID, "images/security-policy.gif" ); //$NON-NLS-1$
    public static String SPRING_USER_LIB_PREFIX = "Spring Framework";
    
    /**
     * Resolved when the class loads, from the bundle registered under PLUGIN_ID.
     */
    private static final ILog platformLog = Platform.getLog( Platform.getBundle( PLUGIN_ID ) );
    
    /**
     * Logs an exception from this plugin.
     */

    public static void log( final Exception e ) {
        // Appending an empty string turns a null message into the text null, so the status always
        // carries a message string.
        final String msg = e.getMessage() + ""; //$NON-NLS-1$

        log( new Status( IStatus.ERROR, PLUGIN_ID, 0, msg, e ) );
    }

    /**
     * Logs a status from this plugin.
     */

    public static void log( final IStatus status ) {
        platformLog.log( status );
    }


	/**
	 * The constructor
	 */
	public SpringUiPlugin() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after the superclass start, so getDefault returns null before start completes and
		// again after stop.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static SpringUiPlugin getDefault() {
		return plugin;
	}
	
	public void earlyStartup()
	{
		setUaaPrivacyLevel();
	}
	
	private static void setUaaPrivacyLevel()
	{
		// uaaSvc is declared further down but is set during class initialization, which finishes
		// before earlyStartup can call this method.
		PrivacyLevel privacyLevel = uaaSvc.getPrivacyLevel();
		if(privacyLevel != null && privacyLevel.equals(PrivacyLevel.UNDECIDED_TOU))
		{
		    final IJobManager manager = Job.getJobManager();
	
		    // The listener is added before the level changes and matches jobs by exact name. It
		    // cancels the first matching job and then unregisters itself, so later jobs with that
		    // name are not touched; if no such job runs, it stays registered.
		    manager.addJobChangeListener(
		        new IJobChangeListener() 
		        {
		            public void aboutToRun( final IJobChangeEvent event ) 
		            {
		                final Job job = event.getJob();
		                final String name = job.getName();
		                if(name.equals(UAA_PROMPT_UIJOB_NAME))
		                {
		                	job.cancel();
		                	manager.removeJobChangeListener( this );
		                }
		            }
	
		            public void awake(final IJobChangeEvent event) {
		            }
	
		            public void done(final IJobChangeEvent event) {
		            }
	
		            public void running(final IJobChangeEvent event) {
		            }
	
		            public void scheduled(final IJobChangeEvent event) {
		            }
	
		            public void sleeping(final IJobChangeEvent event) {
		            }
		        }
		    );
			uaaSvc.setPrivacyLevel(PrivacyLevel.DECLINE_TOU);
		}
	}
	
	private static UaaService uaaSvc = new UaaServiceImpl();
	/**
	 * Compared with each job's name in aboutToRun, so it must equal the prompt job's name exactly.
	 */
	private static final String UAA_PROMPT_UIJOB_NAME = "Download consent required"; 
}
