package tac.jira.languages.listener;

import static example.JiraHost.RU_LANGUAGE_MODULE;
import static org.junit.Assert.assertFalse;

import example.JiraHost;

import org.junit.Test;

public class RuLanguageSListenerTest {

	@Test
	public void startEventRunsTheCheckWithinItsFirstPeriod() throws Exception {
		JiraHost host = new JiraHost();
		host.startPlugin();
		long deadline = System.currentTimeMillis() + 15000;
		while (host.enabled(RU_LANGUAGE_MODULE) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertFalse(host.enabled(RU_LANGUAGE_MODULE));
	}
}
