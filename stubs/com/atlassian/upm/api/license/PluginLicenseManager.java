// Stand-in for the licence manager's PluginLicenseManager: no licence, unless a test's own call sets one.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseManager {

	private volatile Option<PluginLicense> license = Option.none();

	public Option<PluginLicense> getLicense() {
		return license;
	}

	// for tests only
	public void setLicense(PluginLicense license) {
		this.license = Option.some(license);
	}
}
