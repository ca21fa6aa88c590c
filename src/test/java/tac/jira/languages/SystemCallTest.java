/*
 * Checks the JSON answer SystemCall.translCheck gives for no licence, an expired or live
 * evaluation and a full licence. JUnit builds a new instance for each test, so each test starts
 * from an empty JiraHost. The factory caches one property set per name and id, so the set read
 * here is the one the call reads, and a marker planted in it steers the answer by its age.
 */
package tac.jira.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.opensymphony.module.propertyset.PropertySet;

import example.JiraHost;

import org.junit.Test;

public class SystemCallTest {

	/**
	 * Property key under which the evaluation start marker is kept.
	 */
	private static final String CHECK = "com.atlassian.jira.info.check.key";

	private final JiraHost host;
	private final SystemCall systemCall;
	private final PropertySet propertySet;

	public SystemCallTest() throws Exception {
		host = new JiraHost();
		systemCall = new SystemCall(host.licenseManager, host.jiraPropertySetFactory);
		propertySet = host.jiraPropertySetFactory.buildCachingPropertySet("system_entity.properties", 1L);
	}

	private String translCheck() throws Exception {
		return (String) systemCall.translCheck().getEntity();
	}

	@Test
	public void noLicenceOrExpiredEvaluationAnswersTrue() throws Exception {
		assertEquals("{\"evalu\":true}", translCheck());
		host.licenseManager.setLicense(TestLicense.evaluation(-1));
		assertEquals("{\"evalu\":true}", translCheck());
		// Neither case stores a marker.
		assertFalse(propertySet.exists(CHECK));
	}

	@Test
	public void liveEvaluationStoresMarkerAndAnswersByItsAge() throws Exception {
		host.licenseManager.setLicense(TestLicense.evaluation(20));
		assertEquals("{\"evalu\":false}", translCheck());
		// A live evaluation stores a marker, and not in its plain pipe-separated form.
		assertFalse(propertySet.getString(CHECK).contains("|"));
		assertEquals("{\"evalu\":false}", translCheck());

		// A marker started 31 days back makes the answer true.
		propertySet.setString(CHECK, systemCall.encrypt(TestLicense.marker(31), "0123456789ABCDEF"));
		assertEquals("{\"evalu\":true}", translCheck());

		// A value that cannot be read as a marker answers false.
		propertySet.setString(CHECK, "not a marker");
		assertEquals("{\"evalu\":false}", translCheck());
	}

	@Test
	public void fullLicenceAnswersFalse() throws Exception {
		host.licenseManager.setLicense(TestLicense.full());
		assertEquals("{\"evalu\":false}", translCheck());
	}
}
