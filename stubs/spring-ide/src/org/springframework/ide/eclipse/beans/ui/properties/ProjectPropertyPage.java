// Stand-in for Spring IDE's beans project property page: edits the list of beans configs in .springBeans.
package org.springframework.ide.eclipse.beans.ui.properties;

import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;

public class ProjectPropertyPage extends PropertyPage {

	private List configs;

	private IProject getProject() {
		return getElement().getAdapter(IProject.class);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The page holds only the list of config files, whereas Spring IDE's beans project page
		// also has a tab for config sets.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Spring beans config files of the project:");
		new Label(composite, SWT.NONE);
		configs = new List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		configs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		BeansProject.readConfigs(getProject()).forEach(configs::add);
		Button add = new Button(composite, SWT.PUSH);
		add.setText("Add...");
		add.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		add.addListener(SWT.Selection, e -> addConfigs());
		Button remove = new Button(composite, SWT.PUSH);
		remove.setText("Remove");
		remove.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		remove.addListener(SWT.Selection, e -> configs.remove(configs.getSelectionIndices()));
		return composite;
	}

	private void addConfigs() {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(),
				new BaseWorkbenchContentProvider());
		dialog.setTitle("Add Beans Config");
		dialog.setMessage("Select Spring beans config files (*.xml):");
		dialog.setInput(getProject());
		dialog.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return !((IResource) element).isDerived() && (element instanceof IContainer
						|| element instanceof IFile file && "xml".equalsIgnoreCase(file.getFileExtension()));
			}
		});
		dialog.setValidator(selection -> Arrays.stream(selection).allMatch(IFile.class::isInstance)
				? Status.OK_STATUS : Status.error("Select *.xml files"));
		if (dialog.open() == Window.OK) {
			for (Object file : dialog.getResult()) {
				String path = ((IFile) file).getProjectRelativePath().toString();
				if (configs.indexOf(path) < 0) {
					configs.add(path);
				}
			}
		}
	}

	@Override
	public boolean performOk() {
		try {
			BeansProject.writeConfigs(getProject(), Arrays.asList(configs.getItems()));
			return true;
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
	}
}
