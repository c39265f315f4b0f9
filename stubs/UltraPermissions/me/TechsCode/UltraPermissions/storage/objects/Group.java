// Stand-in for the UltraPermissions group, which no registry serves: a priority and a prefix.
package me.TechsCode.UltraPermissions.storage.objects;

public class Group {
	private final int priority;
	private final String prefix;

	public Group(int priority, String prefix) {
		this.priority = priority;
		this.prefix = prefix;
	}

	public int getPriority() {
		return priority;
	}

	public String getPrefix() {
		return prefix;
	}
}
