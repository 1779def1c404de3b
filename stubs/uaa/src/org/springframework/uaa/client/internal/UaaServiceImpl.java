// Stand-in for the Spring UAA client's service: keeps the privacy level in the configuration area.
package org.springframework.uaa.client.internal;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.springframework.uaa.client.UaaService;
import org.springframework.uaa.client.protobuf.UaaClient.Privacy.PrivacyLevel;

/** The level is shared by all workspaces of an installation; a new configuration area starts undecided. */
public class UaaServiceImpl implements UaaService {
	private static final String KEY = "privacyLevel"; //$NON-NLS-1$

	private static IEclipsePreferences node() {
		return ConfigurationScope.INSTANCE.getNode("org.springframework.uaa.client"); //$NON-NLS-1$
	}

	public PrivacyLevel getPrivacyLevel() {
		return PrivacyLevel.valueOf(node().get(KEY, PrivacyLevel.UNDECIDED_TOU.name()));
	}

	public void setPrivacyLevel(PrivacyLevel level) {
		IEclipsePreferences node = node();
		node.put(KEY, level.name());
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
