// Stand-in for Atlassian core's AtlassianCoreException.
package com.atlassian.core;

public class AtlassianCoreException extends Exception {
}
