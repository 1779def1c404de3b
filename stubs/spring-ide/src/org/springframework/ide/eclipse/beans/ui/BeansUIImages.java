// Stand-in for Spring IDE's beans UI images: icons by key "org.springframework.ide.eclipse.beans.ui." + icon file name.
package org.springframework.ide.eclipse.beans.ui;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

public final class BeansUIImages {

	public static final String PREFIX = "org.springframework.ide.eclipse.beans.ui.";

	private BeansUIImages() {
	}

	/** The shared image (do not dispose) of the icon named by the key, read from icons/. */
	public static Image getImage(String key) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		if (registry.getDescriptor(key) == null) {
			URL url = BeansUIImages.class.getResource("/icons/" + key.substring(PREFIX.length()));
			registry.put(key, url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor());
		}
		return registry.get(key);
	}
}
