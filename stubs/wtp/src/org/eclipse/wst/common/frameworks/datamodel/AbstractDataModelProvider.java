// Stand-in for WTP's abstract data model provider: keeps the model; every property is valid unless overridden.
package org.eclipse.wst.common.frameworks.datamodel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractDataModelProvider implements IDataModelProvider {
	protected IDataModel model;

	public void setDataModel(IDataModel model) {
		this.model = model;
	}

	public IDataModel getDataModel() {
		return model;
	}

	public IStatus validate(String name) {
		return Status.OK_STATUS;
	}
}
