// Stand-in for Jira's JiraPropertySetFactory: one opensymphony memory PropertySet per name and id.
package com.atlassian.jira.propertyset;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import java.util.HashMap;
import java.util.Map;

public class JiraPropertySetFactory {

	private final Map<String, PropertySet> propertySets = new HashMap<>();

	/**
	 * Kept in memory only, unlike Jira's sets, which persist in its database.
	 */
	public synchronized PropertySet buildCachingPropertySet(String entityName, Long entityId) {
		return propertySets.computeIfAbsent(entityName + "#" + entityId, k -> {
			PropertySet propertySet = new MemoryPropertySet();
			propertySet.init(new HashMap<>(), new HashMap<>());
			return propertySet;
		});
	}
}
