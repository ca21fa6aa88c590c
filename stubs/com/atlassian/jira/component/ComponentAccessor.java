// Stand-in for Jira's ComponentAccessor: hands out the services the host set up.
package com.atlassian.jira.component;

import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.PluginController;

public class ComponentAccessor {

	private static volatile PluginController pluginController;
	private static volatile UserManager userManager;

	public static void initialise(PluginController pluginController, UserManager userManager) {
		ComponentAccessor.pluginController = pluginController;
		ComponentAccessor.userManager = userManager;
	}

	/**
	 * Gives null before initialise, unlike Jira's accessor, which throws when uninitialised.
	 */
	public static PluginController getPluginController() {
		return pluginController;
	}

	public static UserManager getUserManager() {
		return userManager;
	}
}
