// Stand-in for Jira's ApplicationProperties: the host's settings, in memory.
package com.atlassian.jira.config.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ApplicationProperties {

	private static final Logger log = Logger.getLogger(ApplicationProperties.class);
	/**
	 * Held only in memory, starting empty; Jira persists these settings.
	 */
	private final Map<String, String> values = new ConcurrentHashMap<>();

	public String getText(String key) {
		return values.get(key);
	}

	public void setText(String key, String value) {
		values.put(key, value);
		log.info("Application property " + key + " = " + value);
	}
}
