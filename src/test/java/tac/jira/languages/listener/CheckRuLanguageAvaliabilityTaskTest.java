/*
 * Runs CheckRuLanguageAvaliabilityTask once per case against a JiraHost with three users, then
 * checks which Russian modules stay enabled and where locales end up. No licence, or a licence
 * with an error, expired maintenance or an old evaluation, must leave the Russian module disabled.
 * With no licence it must also move the default locale and Russian users to en_UK and leave other
 * users alone. A full licence or a fresh evaluation must leave it enabled. The marker case plants
 * an encrypted 31-day-old start marker in the cached property set the task also gets.
 */
package tac.jira.languages.listener;

import static example.JiraHost.RU_LANGUAGE_MODULE;
import static example.JiraHost.RU_SYSTEM_MODULES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.upm.api.license.entity.PluginLicense;

import example.JiraHost;

import org.junit.Test;

import tac.jira.languages.TestLicense;

public class CheckRuLanguageAvaliabilityTaskTest {

	private final JiraHost host;
	private final CheckRuLanguageAvaliabilityTask task;

	public CheckRuLanguageAvaliabilityTaskTest() throws Exception {
		// anna starts with Russian, boris with English, carl with no locale.
		host = new JiraHost("anna=ru_RU", "boris=en_US", "carl=");
		task = new CheckRuLanguageAvaliabilityTask(host.pluginAccessor, host.userPreferencesManager,
				host.licenseManager, host.applicationProperties, host.jiraPropertySetFactory);
	}

	private boolean russianAfterRun(PluginLicense license) {
		// Re-enabled first, so each case depends only on the licence given and not on the previous
		// run.
		host.pluginController.enablePluginModule(RU_LANGUAGE_MODULE);
		host.licenseManager.setLicense(license);
		task.run();
		return host.enabled(RU_LANGUAGE_MODULE);
	}

	@Test
	public void noLicenceRemovesRussianAndMovesItsUsers() throws Exception {
		task.run();
		assertFalse(host.enabled(RU_LANGUAGE_MODULE));
		for (String key : RU_SYSTEM_MODULES) {
			assertFalse(host.enabled(key));
		}
		// No licence also moves the default locale off Russian.
		assertEquals("en_UK", host.applicationProperties.getText("jira.i18n.default.locale"));
		assertEquals("en_UK", host.locale("anna"));
		assertEquals("en_US", host.locale("boris"));
		// A user with no locale is not given one.
		assertNull(host.locale("carl"));
	}

	@Test
	public void fullLicenceEnablesRussian() throws Exception {
		host.pluginController.disablePluginModule(RU_LANGUAGE_MODULE);
		host.licenseManager.setLicense(TestLicense.full());
		task.run();
		assertTrue(host.enabled(RU_LANGUAGE_MODULE));
	}

	@Test
	public void licenceErrorOldEvaluationOrExpiredMaintenanceRemovesRussian() throws Exception {
		assertFalse(russianAfterRun(new TestLicense(false, null, "EXPIRED", false)));
		assertFalse(russianAfterRun(new TestLicense(true, null, null, true)));
		assertTrue(russianAfterRun(TestLicense.evaluation(20)));
		host.jiraPropertySetFactory.buildCachingPropertySet("system_entity.properties", 1L)
				.setString("com.atlassian.jira.info.check.key", task.encrypt(TestLicense.marker(31), "0123456789ABCDEF"));
		// The same fresh evaluation now loses Russian because the planted marker is 31 days old.
		assertFalse(russianAfterRun(TestLicense.evaluation(20)));
	}
}
