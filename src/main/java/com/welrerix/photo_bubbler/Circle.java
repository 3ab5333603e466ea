/*
 * Serializable circle with an integer centre and a float radius, plus an overlap test.
 */
package com.welrerix.photo_bubbler;

import java.io.Serializable;

public class Circle implements Serializable {
	private static final long serialVersionUID = -6960405492812047041L;
	public int x;
	public int y;
	public float radius;
	
	public Circle() {
		this(0, 0, 0F);
	}
	
	public Circle(int x, int y, float radius) {
		this.x = x;
		this.y = y;
		this.radius = radius;
	}
	
	public boolean isTouching(Circle checkCircle) {
		float sumOfRadii = this.radius + checkCircle.radius;
		float dX = this.x - checkCircle.x;
		float dY = this.y - checkCircle.y;
		// Squared values avoid a square root, and circles that only meet do not count: radii 3 and
		// 2 with centres five apart give 25 > 25, which is false.
		return sumOfRadii * sumOfRadii > ((dX * dX) + (dY * dY));
	}
}
