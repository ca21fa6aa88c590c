// Stand-in for Jira's ExtendedPreferences: one user's preferences, in memory.
package com.atlassian.jira.user.preferences;

import com.atlassian.core.AtlassianCoreException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExtendedPreferences {

	private static final Logger log = Logger.getLogger(ExtendedPreferences.class);
	private final String userName;
	private final Map<String, String> values = new HashMap<>();

	ExtendedPreferences(String userName) {
		this.userName = userName;
	}

	public synchronized String getText(String key) {
		return values.get(key);
	}

	/**
	 * Never throws here, though declared; Jira's can fail when storing.
	 */
	public synchronized void setText(String key, String value) throws AtlassianCoreException {
		values.put(key, value);
		log.info("User " + userName + ": " + key + " = " + value);
	}
}
