// Stand-in for the plugin framework's PluginFrameworkDelayedEvent.
package com.atlassian.plugin.event.events;

public class PluginFrameworkDelayedEvent {
}
