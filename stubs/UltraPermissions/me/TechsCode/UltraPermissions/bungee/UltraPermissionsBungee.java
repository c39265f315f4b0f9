// Stand-in for the UltraPermissions API, which no registry serves: users' groups kept in memory by UUID.
package me.TechsCode.UltraPermissions.bungee;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

import me.TechsCode.UltraPermissions.storage.objects.Group;

public class UltraPermissionsBungee {
	private static final UltraPermissionsBungee api = new UltraPermissionsBungee();
	private final Users users = new Users();

	public static UltraPermissionsBungee getAPI() {
		return api;
	}

	public Users getUsers() {
		return users;
	}

	public static class Users extends HashMap<UUID, User> {
		public User uuid(UUID uuid) {
			return computeIfAbsent(uuid, key -> new User());
		}
	}

	public static class User {
		private final GroupList groups = new GroupList();

		public GroupList getGroups() {
			return groups;
		}
	}

	public static class GroupList extends ArrayList<Group> {
		public GroupList worstToBest() {
			sort(Comparator.comparingInt(Group::getPriority));
			return this;
		}

		public Group[] get() {
			return toArray(new Group[0]);
		}
	}
}
