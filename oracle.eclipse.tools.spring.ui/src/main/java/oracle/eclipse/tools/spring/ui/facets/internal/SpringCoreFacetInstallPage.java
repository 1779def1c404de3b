/*
 * Builds the wizard page shown when the Spring Core facet is installed. The inherited
 * library-provider controls sit on top, and below them a three-column panel holds a checkbox for
 * creating a bean config file, its path field and a hidden web.xml notice. Widget listeners write
 * the user's choices into the install config given to setConfig, under the keys
 * PROP_BEAN_CONFIG_PATH and PROP_CREATE_BEAN_CONFIG. setConfig has to run before
 * createPageContents, because page creation stores the default path into that config. The default
 * path is chosen from the facets selected in the wizard context.
 */
package oracle.eclipse.tools.spring.ui.facets.internal;

import java.util.Set;

import oracle.eclipse.tools.common.ui.util.SwtUtil;
import oracle.eclipse.tools.spring.facets.internal.SpringLibrariesFacetInstallConfig;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;

import org.eclipse.jst.common.project.facet.ui.libprov.LibraryFacetInstallPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * The page for collecting install information from the user when installing the
 * Spring Core facet.
 * 
 */

public final class SpringCoreFacetInstallPage extends LibraryFacetInstallPage 
{
    public static final IProjectFacet JPA_FACET;
    static {
        JPA_FACET = ProjectFacetsManager.getProjectFacet( "jpt.jpa" ); //$NON-NLS-1$
    }
    public static final IProjectFacet FACET_JST_WEB, FACET_JST_EJB;
    static {
    	FACET_JST_WEB = ProjectFacetsManager.getProjectFacet("jst.web");
    	FACET_JST_EJB = ProjectFacetsManager.getProjectFacet("jst.ejb");
    }
    
    protected String libNamePrefix; 
    protected Text beanConfigPath;
    protected Button createBeanConfigCheckBox;
    /**
     * Same object the superclass receives in setConfig, kept with its Spring type so the listeners
     * can set properties on it; null until setConfig runs.
     */
    private SpringLibrariesFacetInstallConfig config = null;
    protected Label updateWebXmlLabel;

    public SpringCoreFacetInstallPage() {
        super( "spring.core.install" );
        setTitle( Resources.pageTitle );
        setDescription( Resources.pageDescription );
    }

    @Override
    public void setConfig(Object config) {
        super.setConfig(config);
        // The cast throws ClassCastException for any config that is not a
        // SpringLibrariesFacetInstallConfig, after the superclass has already taken it.
        this.config = (SpringLibrariesFacetInstallConfig)config;
    }
    
    @Override
    protected Control createPageContents(final Composite parent) 
    {
        final Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(SwtUtil.glayout(1, 0, 0));

        // Library controls go into the one-column root, so they stack above the bean config panel
        // built next.
        final Control librariesControl = super.createPageContents(rootComposite);
        librariesControl.setLayoutData(SwtUtil.gdhfill());

        final Composite composite = new Composite(rootComposite, SWT.NONE);
        // Three columns: the checkbox and the notice span all three, and the indented name label
        // takes one while the path field takes two.
        composite.setLayout(SwtUtil.glayout(3));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // bean config checkbox and field
        this.createBeanConfigCheckBox = new Button(composite, SWT.CHECK);
        this.createBeanConfigCheckBox.setText(SpringUiResources.createSpringBeanConfig);
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        this.createBeanConfigCheckBox.setLayoutData(gd);
        this.createBeanConfigCheckBox.setSelection(true);

        final Label label = new Label(composite, SWT.NONE);
        label.setText(SpringUiResources.name);
        gd = new GridData();
        gd.horizontalIndent = 20;
        label.setLayoutData(gd);
        this.beanConfigPath = new Text(composite, SWT.BORDER);
        this.beanConfigPath.setText("");
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        gd.grabExcessHorizontalSpace = true;
        this.beanConfigPath.setLayoutData(gd);
        
        // The default text is set further down, after this listener is attached, so that value
        // also passes through here and clears any error.
        this.beanConfigPath.addModifyListener(new ModifyListener()
        {
			@Override
			public void modifyText(ModifyEvent e) {
				SpringLibrariesFacetInstallConfig cfg = SpringCoreFacetInstallPage.this.config;
				String path = SpringCoreFacetInstallPage.this.beanConfigPath.getText();
				// An empty field leaves the last stored path in the config unchanged; only the
				// error message changes. For example, clearing a typed path keeps the old path
				// stored.
				if (path.length() > 0) {
					cfg.setProperty("PROP_BEAN_CONFIG_PATH", path);
					setErrorMessage(null);
				} else {
					setErrorMessage("Path cannot be empty.");
				}
			}
        	
        });
        
        this.createBeanConfigCheckBox.addSelectionListener(new SelectionListener() 
        {
			// Default selection needs no handling; toggling the checkbox arrives through
			// widgetSelected.
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selected = SpringCoreFacetInstallPage.this.createBeanConfigCheckBox.getSelection();
				// Disabling the field keeps its text, so checking the box again restores the same
				// path.
				SpringCoreFacetInstallPage.this.beanConfigPath.setEnabled(selected);
				SpringLibrariesFacetInstallConfig cfg = SpringCoreFacetInstallPage.this.config;
				
				// Re-checking copies the current field text, and unchecking leaves the stored path
				// as it was. The empty-path error stands only while the box is checked.
				// PROP_CREATE_BEAN_CONFIG is written only here, when the box is toggled.
				setErrorMessage(selected && beanConfigPath.getText().length() == 0 ? "Path cannot be empty." : null);
				if (selected) {
					cfg.setProperty("PROP_CREATE_BEAN_CONFIG", Boolean.TRUE);	
					cfg.setProperty("PROP_BEAN_CONFIG_PATH", SpringCoreFacetInstallPage.this.beanConfigPath.getText());
				} else {
					cfg.setProperty("PROP_CREATE_BEAN_CONFIG", Boolean.FALSE);		
				}
			}
        });
        
        this.updateWebXmlLabel = new Label(composite, SWT.WRAP);
        this.updateWebXmlLabel.setText(SpringUiResources.updateWebXmlNotice);
        gd = new GridData();
        gd.horizontalSpan = 3;
        gd.horizontalIndent = 20;
        this.updateWebXmlLabel.setLayoutData(gd);
        // Starts hidden; getDefaultBeanConfigPath makes it visible only when a web facet is
        // selected.
        this.updateWebXmlLabel.setVisible(false);
        
        // Must run after the notice label exists, since the lookup may change its visibility.
        String beanCfgPath = this.getDefaultBeanConfigPath();
        this.beanConfigPath.setText(beanCfgPath);
        this.config.setProperty("PROP_BEAN_CONFIG_PATH", beanCfgPath);
        
        return rootComposite;
    }

    /**
     * Walks the selected facets in set order and returns at the first web or EJB facet, so with
     * both selected the iteration order decides. Example: a selection holding jst.web gives
     * /WebContent/WEB-INF/applicationContext.xml and shows the notice; a selection with neither
     * facet falls through to the src path.
     */
    private String getDefaultBeanConfigPath() {
    	Set<IProjectFacetVersion> facets = this.context.getSelectedProjectFacets();
    	for ( IProjectFacetVersion fv : facets ) {
    		if (fv.getProjectFacet().equals(FACET_JST_WEB)) {
    			this.updateWebXmlLabel.setVisible(true); // show info about update web.xml if this is a web project.
    			return "/WebContent/WEB-INF/applicationContext.xml";
    		} else if (fv.getProjectFacet().equals(FACET_JST_EJB)) {
    			return "/ejbModule/META-INF/applicationContext.xml";
    		}
    	}
    	
    	return "/src/META-INF/applicationContext.xml";
	}

	/**
	 * Binds pageTitle and pageDescription from the message bundle named after this page's fully
	 * qualified class name, when the constructor first uses the class.
	 */
	private static final class Resources extends NLS 
    {
        public static String pageTitle;
        public static String pageDescription;

        static 
        {
            initializeMessages( SpringCoreFacetInstallPage.class.getName(), Resources.class );
        }
    }

}
