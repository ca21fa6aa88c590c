// Stand-in for Jira's UserPreferencesManager: one ExtendedPreferences per user.
package com.atlassian.jira.user.preferences;

import com.atlassian.jira.user.ApplicationUser;

import java.util.HashMap;
import java.util.Map;

public class UserPreferencesManager {

	private final Map<String, ExtendedPreferences> preferences = new HashMap<>();

	public synchronized ExtendedPreferences getExtendedPreferences(ApplicationUser user) {
		return preferences.computeIfAbsent(user.getName(), ExtendedPreferences::new);
	}
}
