// Stand-in for the plugin framework's PluginAccessor: the installed modules and which are enabled.
package com.atlassian.plugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PluginAccessor {

	final Map<String, ModuleDescriptor> installed = new HashMap<>();
	final Set<String> enabled = new HashSet<>();

	public synchronized void install(String completeKey, boolean enable) {
		installed.put(completeKey, new ModuleDescriptor());
		if (enable) {
			enabled.add(completeKey);
		}
	}

	public synchronized ModuleDescriptor getPluginModule(String completeKey) {
		return installed.get(completeKey);
	}

	public synchronized ModuleDescriptor getEnabledPluginModule(String completeKey) {
		return enabled.contains(completeKey) ? installed.get(completeKey) : null;
	}
}
