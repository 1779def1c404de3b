package oracle.eclipse.tools.common.ui.dialogs;

import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * JDT's checked list field with two buttons to check and uncheck all elements. The list shows
 * the elements given to setElements with the label provider; getTableViewer() is a
 * CheckboxTableViewer.
 */
@SuppressWarnings("restriction")
public class CheckedListDialogField<E> extends org.eclipse.jdt.internal.ui.wizards.dialogfields.CheckedListDialogField<E> {

	/**
	 * @param adapter notified of selection and custom button presses; may be null
	 */
	public CheckedListDialogField(IListAdapter<E> adapter, ILabelProvider labelProvider) {
		super(adapter, new String[] { SpringUiResources.wizardSelectAllBtn, SpringUiResources.wizardDeselectAllBtn },
				labelProvider);
		setCheckAllButtonIndex(0);
		setUncheckAllButtonIndex(1);
	}
}
