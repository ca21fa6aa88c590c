/*
 * Builds fixed PluginLicense values for tests and plain start markers that tests encrypt and
 * store. The evaluation flag, expiry, error and maintenance flag are set once and returned as they
 * are, and a null expiry or error comes back as Option.none. full() has none of them, and
 * evaluation(n) expires n days from now.
 */
package tac.jira.languages;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.util.Date;

import org.joda.time.DateTime;

public class TestLicense implements PluginLicense {

	private final boolean evaluation;
	private final DateTime expiryDate;
	private final String error;
	private final boolean maintenanceExpired;

	public TestLicense(boolean evaluation, DateTime expiryDate, String error, boolean maintenanceExpired) {
		this.evaluation = evaluation;
		this.expiryDate = expiryDate;
		this.error = error;
		this.maintenanceExpired = maintenanceExpired;
	}

	public static TestLicense full() {
		return new TestLicense(false, null, null, false);
	}

	public static TestLicense evaluation(int daysLeft) {
		return new TestLicense(true, DateTime.now().plusDays(daysLeft), null, false);
	}

	// an evaluation start marker, in the plain form the plugin encrypts, started the given days back
	public static String marker(int daysBack) {
		// The 24L makes the product long: 31 days is 2,678,400,000 ms, which is past
		// Integer.MAX_VALUE and would overflow as an int.
		Date start = new Date(System.currentTimeMillis() - daysBack * 24L * 60 * 60 * 1000);
		return start + "|" + SystemCall.fmt.format(start) + "|0a1b2c3d|";
	}

	public boolean isEvaluation() {
		return evaluation;
	}

	public boolean isActive() {
		// Active exactly when no error text is set.
		return error == null;
	}

	public Option<DateTime> getExpiryDate() {
		return expiryDate == null ? Option.none() : Option.some(expiryDate);
	}

	public Option<String> getError() {
		return error == null ? Option.none() : Option.some(error);
	}

	public boolean isMaintenanceExpired() {
		return maintenanceExpired;
	}
}
