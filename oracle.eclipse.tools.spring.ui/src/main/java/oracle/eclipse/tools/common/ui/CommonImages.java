package oracle.eclipse.tools.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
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
	 * The descriptor's image, made on its first use and shared: it stays in JFace's image
	 * registry, which disposes it with the display, so callers don't dispose it.
	 */
	public static Image createImage(ImageDescriptor descriptor) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = descriptor.toString();
		if (registry.getDescriptor(key) == null) {
			registry.put(key, descriptor);
		}
		return registry.get(key);
	}

	private static ImageDescriptor shared(String key) {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(key);
	}

	private static ImageDescriptor own(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
