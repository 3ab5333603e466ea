package com.welrerix.photo_bubbler;

/**
 * A Circle that belongs to a group of circles. CircleCollection sets the group id, so that a
 * whole group can be removed at once.
 */
public class GroupableCircle extends Circle {
	private static final long serialVersionUID = 4268107383514629416L;
	public int groupId;
	
	public GroupableCircle() {
		super();
	}
	
	public GroupableCircle(int x, int y, float radius) {
		super(x, y, radius);
	}
}
