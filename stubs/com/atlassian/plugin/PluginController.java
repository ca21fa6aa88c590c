// Stand-in for the plugin framework's PluginController: enables and disables the accessor's modules.
package com.atlassian.plugin;

import org.apache.log4j.Logger;

public class PluginController {

	private static final Logger log = Logger.getLogger(PluginController.class);
	private final PluginAccessor pluginAccessor;

	public PluginController(PluginAccessor pluginAccessor) {
		this.pluginAccessor = pluginAccessor;
	}

	/**
	 * Unlike the plugin framework, no module enabled or disabled event is published here.
	 */
	public void enablePluginModule(String completeKey) {
		synchronized (pluginAccessor) {
			if (pluginAccessor.installed.containsKey(completeKey) && pluginAccessor.enabled.add(completeKey)) {
				log.info("Enabled module " + completeKey);
			}
		}
	}

	public void disablePluginModule(String completeKey) {
		synchronized (pluginAccessor) {
			if (pluginAccessor.enabled.remove(completeKey)) {
				log.info("Disabled module " + completeKey);
			}
		}
	}
}
