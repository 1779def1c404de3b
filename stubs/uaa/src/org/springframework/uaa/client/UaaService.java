// Stand-in for the Spring UAA client's service: the user's privacy (terms of use) decision.
package org.springframework.uaa.client;

import org.springframework.uaa.client.protobuf.UaaClient.Privacy.PrivacyLevel;

public interface UaaService {
	PrivacyLevel getPrivacyLevel();

	void setPrivacyLevel(PrivacyLevel level);
}
