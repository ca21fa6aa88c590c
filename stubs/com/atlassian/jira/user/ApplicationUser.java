// Stand-in for Jira's ApplicationUser.
package com.atlassian.jira.user;

public class ApplicationUser {

	private final String name;

	public ApplicationUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
