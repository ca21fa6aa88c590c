// Stand-in for Jira's JiraPluginSystemListener marker interface.
package com.atlassian.jira.plugin;

public interface JiraPluginSystemListener {
}
