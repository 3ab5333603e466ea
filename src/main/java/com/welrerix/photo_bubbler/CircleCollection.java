/*
 * Keeps circles in a list and gives each new one a group id one above the last element's, so that
 * a single add or a batch from addAsGroup can later be removed as one group by removeLastGroup.
 */
package com.welrerix.photo_bubbler;

import java.util.ArrayList;

public class CircleCollection extends ArrayList<GroupableCircle>{
	private static final long serialVersionUID = 8110410312018871115L;
	
	public CircleCollection() {
		super();
	}
	
	private int getNewGroupId() {
		return getLastGroupId() + 1;
	}
	
	@Override
	public boolean add(GroupableCircle circle) {
		// A circle already in the list keeps its id but is still appended again, and null is
		// appended with no id.
		if(circle != null && !contains(circle)) {
			circle.groupId = getNewGroupId();
		}
		return super.add(circle);
	}
	
	@Override
    public void add(int i, GroupableCircle circle) throws IndexOutOfBoundsException {
		if(circle != null && !contains(circle)) {
			circle.groupId = getNewGroupId();
		}
		super.add(i, circle);
	}
	
	public void removeLastCircle() {
		if(size() > 0) {
			remove(size() - 1);
		}
	}
	
    
    public void removeLastGroup() {
    	int lastGroupId = getLastGroupId();
    	if(lastGroupId > -1) {
    		int i = size() - 1;
    		GroupableCircle tempCircle;
    		// Walking from the end keeps the indexes not yet visited valid as removals shift later
    		// elements.
    		while(i >= 0) {
    			tempCircle = get(i);
    			if(tempCircle.groupId == lastGroupId) {
    				remove(i);
    			}
    			i--;
    		}
    	}
    }
    
    private int getLastGroupId() {
    	int groupId = -1;
    	if(size() > 0) {
			GroupableCircle tail = get(size() - 1);
			groupId = tail.groupId;
    	
    	}
		return groupId;
    }
	
	public void addAsGroup(ArrayList<GroupableCircle> circles) {
		if(circles != null) {
			// The whole batch shares one id, and an empty list takes the id but adds nothing.
			int groupId = getNewGroupId();
			for(GroupableCircle circle : circles) {
				circle.groupId = groupId;
			}
			addAll(circles);
		} else {
			throw new NullPointerException("Parameter must be an object");
		}
	}
}
