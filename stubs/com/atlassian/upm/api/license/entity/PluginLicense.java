// Stand-in for the licence manager's PluginLicense: the plugin's licence, as the licence manager reads it.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

public interface PluginLicense {

	boolean isEvaluation();

	boolean isActive();

	Option<DateTime> getExpiryDate();

	Option<String> getError();

	boolean isMaintenanceExpired();
}
