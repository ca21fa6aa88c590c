// Stand-in for the plugin framework's ModuleDescriptor: one installed module.
package com.atlassian.plugin;

public class ModuleDescriptor {
}
