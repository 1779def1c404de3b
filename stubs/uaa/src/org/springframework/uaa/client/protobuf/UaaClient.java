// Stand-in for the Spring UAA client's message types: only the privacy level.
package org.springframework.uaa.client.protobuf;

public final class UaaClient {
	private UaaClient() {
	}

	public static final class Privacy {
		private Privacy() {
		}

		public enum PrivacyLevel {
			/** The user has not yet accepted or declined the terms of use. */
			UNDECIDED_TOU,
			ACCEPTED_TOU,
			DECLINE_TOU
		}
	}
}
