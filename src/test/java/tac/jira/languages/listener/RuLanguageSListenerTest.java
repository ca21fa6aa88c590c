/*
 * Starts and stops the listener through the framework events that JiraHost publishes, and judges
 * the check by timing, since it runs apart from the test thread.
 */
package tac.jira.languages.listener;

import static example.JiraHost.RU_LANGUAGE_MODULE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import example.JiraHost;

import org.junit.Test;

public class RuLanguageSListenerTest {

	@Test
	public void startEventRunsTheCheckWithinItsFirstPeriod() throws Exception {
		JiraHost host = new JiraHost();
		host.startPlugin();
		// Polls for up to 15 s; with no licence, the first run of the check should disable the
		// module.
		long deadline = System.currentTimeMillis() + 15000;
		while (host.enabled(RU_LANGUAGE_MODULE) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertFalse(host.enabled(RU_LANGUAGE_MODULE));
		host.stopPlugin();
	}

	@Test
	public void shutdownEventStopsTheCheck() throws Exception {
		JiraHost host = new JiraHost();
		host.startPlugin();
		host.stopPlugin();
		// Any run of the check in these 12 s would, with no licence, have disabled the module.
		Thread.sleep(12000);
		assertTrue(host.enabled(RU_LANGUAGE_MODULE));
	}
}
