// Stand-in for the plugin framework's PluginFrameworkStartedEvent.
package com.atlassian.plugin.event.events;

public class PluginFrameworkStartedEvent {
}
