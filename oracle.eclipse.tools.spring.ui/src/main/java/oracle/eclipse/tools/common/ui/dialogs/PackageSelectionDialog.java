package oracle.eclipse.tools.common.ui.dialogs;

import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lets the user pick one package (IPackageFragment) of a source folder; getFirstResult() returns
 * it after OK.
 */
public class PackageSelectionDialog extends ElementListSelectionDialog {

	public PackageSelectionDialog(Shell shell, IPackageFragmentRoot root) throws JavaModelException {
		super(shell, new JavaElementLabelProvider());
		setTitle("Package Selection");
		setMessage("Choose a package:");
		setMultipleSelection(false);
		setEmptyListMessage("The source folder " + root.getElementName() + " has no packages.");
		setElements(root.getChildren());
	}
}
