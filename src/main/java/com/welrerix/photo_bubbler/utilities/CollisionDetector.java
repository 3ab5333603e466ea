package com.welrerix.photo_bubbler.utilities;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.welrerix.photo_bubbler.Circle;

/**
 * Provides collision detection capabilities by
 * checking whether a Circle intersects with the
 * boundaries of a Bitmap.
 *
 */
public final class CollisionDetector {
    /*
     * Background color of the bitmap
     * as an ARGB hexadecimal.
     */
    public static final int BACKGROUND_COLOUR = 0x00000000;

    private CollisionDetector() {
        throw new AssertionError();
    }
    
    /**
     * Returns true if any non-background pixel of the map lies inside the circle. A null circle
     * counts as no collision, while a null map throws.
     */
    public static boolean 
        circleIntersectCollisionMap(Bitmap collision_map, 
            Circle circ) {
        
        // Error check parameters
        if (collision_map == null ) {
            throw new NullPointerException("Bitmap parameter must be an " +
                    "object");
        }
        
        if (circ == null) {
            return false;
        }

        /*
         * First, we check if the circle is outside the bitmap bounds either
         * horizontally or vertically. If it is, we know immediately that there
         * is no collision.
         */
        int collision_map_height = collision_map.getHeight();
        int collision_map_width = collision_map.getWidth();
        
        // If the circle's bounding box lies wholly outside the map, with touching an edge counting
        // as outside, there is nothing to scan.
        if ((circ.x + circ.radius <= 0) || 
                (circ.x - circ.radius >= collision_map_width) ||
                    ((circ.y + circ.radius <= 0)) || 
                        (circ.y - circ.radius >= collision_map_height)) {
            return false;
        }
                
        /*
         * Next, we check to see if the circle
         * is in fact intersecting with the
         * collision bitmap.
         */        
        int[] row = new int[collision_map_width];
        Point r = new Point();
        Point r1 = new Point(), r2 = new Point();
        int previous_rounded_y_pos = 0;
    
        // Angles run from about 3π/2 down to π/2. Along the way r.y climbs from -radius to
        // +radius, one horizontal pixel row per outer pass.
        double direction = 4.71;
        while (direction > 1.57) {
            // The angle is stepped until the truncated row offset changes, so each row is scanned
            // once, or until the angles run out: with a radius of 1 or less it never changes.
            do {
                direction = direction - 0.01;
                r.y = (int) (Math.sin(direction) * circ.radius);
            } while (r.y == previous_rounded_y_pos && direction > 1.57);           
            previous_rounded_y_pos = r.y;
    
            // The x position of this line of pixels relative to the circle
            // center
            r.x = (int) (Math.cos(direction) * circ.radius);
    
            // Two points along the line to check for collision
            r1.x = r.x + circ.x;
            r1.y = r.y + circ.y;
            // The right end mirrors the left end. For example, with radius 10 near angle 3.14, r.x
            // truncates to -9, so the row spans x-9 to x+9 and width is 19.
            r2.x = -r.x + circ.x;
            int width = r2.x - r1.x + 1;      
            
            // The line extends past the left-hand boundary
            if (r1.x <= 0) {
                // Compute the width of the line from the left-hand
                // boundary to the first x position inside the boundary
                width += r1.x;
                // The row is clipped to start at column 0, and the width shrinks by the overshoot.
                r1.x = 0;
            }

            // The line extends past the right-hand boundary
            if (r1.x + width > collision_map_width) {
                // Compute the width of the line from the right-hand
                // boundary to the right-most position inside the boundary
                width = collision_map_width - r1.x;
            }
                       
            // Rows only move downward, so once one is below the map, every later row is too.
            if (r1.y >= collision_map_height) {
                // Bottom boundary of the collideable surface has been passed
                break;
            } else {
                // getPixels throws for rectangles outside the bitmap, so rows above the map and
                // empty rows are skipped.
                if (r1.y >= 0 && r1.x < collision_map_width && width > 0) {
                    collision_map.
                    getPixels(row, 0, collision_map_width, 
                            r1.x, r1.y, width, 1);
                    for (int i = 0; i < width; i++) {
                        // Only the exact value 0x00000000 counts as empty. Any other value,
                        // including a transparent pixel with nonzero colour bits, is a hit.
                        if (row[i] != BACKGROUND_COLOUR) {
                            return true;
                        }
                    }
                }
            }   
        }   
        
        return false;
    }
}
