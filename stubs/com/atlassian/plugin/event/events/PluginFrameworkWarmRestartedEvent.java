// Stand-in for the plugin framework's PluginFrameworkWarmRestartedEvent.
package com.atlassian.plugin.event.events;

public class PluginFrameworkWarmRestartedEvent {
}
