// Stand-in for the plugin framework's PluginFrameworkShutdownEvent.
package com.atlassian.plugin.event.events;

public class PluginFrameworkShutdownEvent {
}
