/*
 * Persists the last photo's path and two counters in the app's default SharedPreferences, for
 * ImageController to read back across restarts. Each counter increment reads the stored value,
 * adds one and commits it synchronously, returning whether the write succeeded. Missing values
 * read as 0 for the counters and as null for the path.
 */
package com.welrerix.photo_bubbler.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class PreferenceHandler {
    private static final String PHOTO_PATH_KEY = "photo_path";
    private static final String PHOTO_UID_KEY = "photo_uid";
    private static final String COLLISION_BITMAP_UID_KEY = "collision_uid";
    private SharedPreferences mPrefs;
    
    public PreferenceHandler(Context c) {
        if (c == null) {
            throw new NullPointerException("Context parameter must be an " +
                    "object");
        }
        
        mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
    }
    
    public int getPhotoUid() {
        // Reads 0 until the first increment, so the first photo loaded gets id 1.
        return mPrefs.getInt(PHOTO_UID_KEY, 0);  
    }
    
    public int getCollisionBitmapUid() {
        return mPrefs.getInt(COLLISION_BITMAP_UID_KEY, 0);  
    }
    
    public boolean savePhotoPath(File photo_file) {
        if (photo_file == null) {
            throw new NullPointerException("File parameter must be an " +
                    "object"); 
        }
        
        SharedPreferences.Editor e = mPrefs.edit();
        e.putString(PHOTO_PATH_KEY, photo_file.getAbsolutePath());
        // commit writes synchronously and returns false if the write to storage fails.
        return e.commit();
    }
    
    public boolean increasePhotoUid() {
        // An absent key reads as 0, so the first call stores 1.
        int last_uid = mPrefs.getInt(PHOTO_UID_KEY, 0);
        last_uid++;

        SharedPreferences.Editor e = mPrefs.edit();
        e.putInt(PHOTO_UID_KEY, last_uid);
        return e.commit();
    }
    
    public boolean increaseCollisionMapUid() {
        int last_uid = mPrefs.getInt(COLLISION_BITMAP_UID_KEY, 0);
        last_uid++;

        SharedPreferences.Editor e = mPrefs.edit();
        e.putInt(COLLISION_BITMAP_UID_KEY, last_uid);
        return e.commit();
    }
    
    public File getPhotoPath() {
        File photo_path = null;
        
        // The empty-string default marks that no path was saved, and the method then returns null.
        String file_path = mPrefs.getString(PHOTO_PATH_KEY, "");
        if (!file_path.equals("")) {
            photo_path = new File(file_path);
        }
        
        return photo_path;
    }
}
