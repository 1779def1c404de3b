// Stand-in for WTP's abstract data model operation: an operation bound to its data model.
package org.eclipse.wst.common.frameworks.datamodel;

public abstract class AbstractDataModelOperation implements IDataModelOperation {
	private final IDataModel model;

	public AbstractDataModelOperation(IDataModel model) {
		this.model = model;
	}

	public IDataModel getDataModel() {
		return model;
	}
}
