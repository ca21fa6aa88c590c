// Stand-in for Atlassian REST's @AnonymousAllowed.
package com.atlassian.plugins.rest.common.security;

public @interface AnonymousAllowed {
}
