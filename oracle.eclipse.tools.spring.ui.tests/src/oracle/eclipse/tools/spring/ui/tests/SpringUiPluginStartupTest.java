package oracle.eclipse.tools.spring.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.eclipse.tools.spring.ui.internal.SpringUiPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;
import org.springframework.uaa.client.UaaService;
import org.springframework.uaa.client.internal.UaaServiceImpl;
import org.springframework.uaa.client.protobuf.UaaClient.Privacy.PrivacyLevel;

/** At start-up, undecided terms are declined and the consent prompt job is cancelled. */
class SpringUiPluginStartupTest {

	private static IStatus runPromptJob() throws InterruptedException {
		Job prompt = Job.create("Download consent required", monitor -> Status.OK_STATUS);
		prompt.schedule();
		prompt.join();
		return prompt.getResult();
	}

	@Test
	void earlyStartupDeclinesUndecidedTermsAndCancelsThePromptOnce() throws Exception {
		UaaService uaa = new UaaServiceImpl();
		uaa.setPrivacyLevel(PrivacyLevel.UNDECIDED_TOU);

		SpringUiPlugin.getDefault().earlyStartup();

		assertEquals(PrivacyLevel.DECLINE_TOU, uaa.getPrivacyLevel());
		assertEquals(IStatus.CANCEL, runPromptJob().getSeverity());
		// The listener removed itself, and with the terms decided a second start registers none.
		SpringUiPlugin.getDefault().earlyStartup();
		assertEquals(IStatus.OK, runPromptJob().getSeverity());
		assertEquals(PrivacyLevel.DECLINE_TOU, uaa.getPrivacyLevel());
	}
}
