package oracle.eclipse.tools.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of the image-only buttons of the wizards: the workbench's shared images where it has
 * one, otherwise icons of this bundle's images folder.
 */
public final class CommonImages {

	private static final String PLUGIN_ID = "oracle.eclipse.tools.spring.ui";

	public static final ImageDescriptor DESC_BUTTON_ADD = shared(ISharedImages.IMG_OBJ_ADD);
	public static final ImageDescriptor DESC_BUTTON_EDIT = own("images/edit.png");
	public static final ImageDescriptor DESC_BUTTON_DELETE = shared(ISharedImages.IMG_ETOOL_DELETE);
	public static final ImageDescriptor DESC_BUTTON_BROWSE = shared(ISharedImages.IMG_OBJ_FOLDER);
	public static final ImageDescriptor DESC_BUTTON_SELECT_ALL = own("images/select-all.png");
	public static final ImageDescriptor DESC_BUTTON_DESELECT_ALL = own("images/deselect-all.png");

	private CommonImages() {
	}

	/**
	 * A new image, to be disposed by the caller.
	 */
	public static Image createImage(ImageDescriptor descriptor) {
		return descriptor.createImage();
	}

	private static ImageDescriptor shared(String key) {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(key);
	}

	private static ImageDescriptor own(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
