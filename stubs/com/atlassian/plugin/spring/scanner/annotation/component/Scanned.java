// Stand-in for the plugin scanner's @Scanned.
package com.atlassian.plugin.spring.scanner.annotation.component;

public @interface Scanned {
}
