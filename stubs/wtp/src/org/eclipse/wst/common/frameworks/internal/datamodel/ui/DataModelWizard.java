// Stand-in for WTP's data model wizard: its pages share one data model, and Finish runs the provider's default operation.
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public abstract class DataModelWizard extends Wizard {
	private IDataModel model;

	public DataModelWizard() {
		setNeedsProgressMonitor(true);
	}

	/** The provider declaring the model's properties and operation; asked once. */
	protected abstract IDataModelProvider getDefaultProvider();

	/** Adds the wizard's pages. */
	protected abstract void doAddPages();

	public IDataModel getDataModel() {
		if (model == null) {
			model = DataModelFactory.createDataModel(getDefaultProvider());
		}
		return model;
	}

	@Override
	public void addPages() {
		doAddPages();
	}

	/** All pages complete and every declared property valid. */
	@Override
	public boolean canFinish() {
		return super.canFinish() && getDataModel().validate().isOK();
	}

	/** Runs the default operation with the dialog's progress monitor; a non-OK result is shown and keeps the wizard open. */
	@Override
	public boolean performFinish() {
		IDataModelOperation operation = getDataModel().getDefaultOperation();
		IStatus[] result = { Status.OK_STATUS };
		try {
			getContainer().run(false, false, monitor -> {
				try {
					result[0] = operation.execute(monitor, null);
				} catch (ExecutionException e) {
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			result[0] = Status.error(String.valueOf(e.getCause()), e.getCause());
		} catch (InterruptedException e) {
			return false;
		}
		if (result[0].isOK()) {
			return true;
		}
		ErrorDialog.openError(getShell(), getWindowTitle(), null, result[0]);
		return false;
	}
}
