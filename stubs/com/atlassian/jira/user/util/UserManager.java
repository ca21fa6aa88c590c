// Stand-in for Jira's UserManager: the host's users, in memory.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserManager {

	private final Map<String, ApplicationUser> users = new LinkedHashMap<>();

	public ApplicationUser addUser(String name) {
		return users.computeIfAbsent(name, ApplicationUser::new);
	}

	public Collection<ApplicationUser> getUsers() {
		return users.values();
	}

	public ApplicationUser getUserByName(String name) {
		return users.get(name);
	}
}
