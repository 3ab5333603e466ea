/*
 * Keeps the current photo and a collision map in memory, backed by PNG copies in the app's cache
 * directory and by the path and counters that PreferenceHandler persists. loadPhoto returns the
 * bitmap it already holds when asked for the photo last recorded. For any other photo it empties
 * the cache, records the new path, bumps the photo id, decodes a downsampled copy and writes that
 * copy to the cache. The collision map is saved to and loaded from one fixed cache file and has
 * its own id. The id getters let callers see whether the photo or the map has changed since they
 * last looked.
 */
package com.welrerix.photo_bubbler.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageController {
    /**
     * Lives in the cache directory, so clearCache deletes it along with the cached photo copy.
     */
    public static final String COLLISION_MAP_CACHE_NAME = "collision_map.png";
    
    private PreferenceHandler mPrefsHandler;
    
    private Bitmap mPhoto;
    private Bitmap mCollisionMap;
    /**
     * Both ids use -1 to mean not yet read; the getters then fetch the persisted value.
     */
    private int mPhotoId;
    private int mCollisionMapId;
    
    private File mPhotoFile;
    private File mCacheDir;
    private File mCollisionMapFile;
    
    public ImageController(Context c) {
        if (c == null) {
            throw new NullPointerException("Context parameter must be an " +
                    "object");
        }
        
        mCacheDir = c.getCacheDir();
        mPrefsHandler = new PreferenceHandler(c);
        // Leaves every field null or -1, so the first calls fall back to the persisted
        // preferences.
        resetState();
    }
    
    /**
     * Replaces only the cache directory and the preferences handler; loaded bitmaps and ids are
     * kept.
     */
    public void setContext(Context c) {
        if (c == null) {
            throw new NullPointerException("Context parameter must be an " +
                    "object");
        }
        
        mCacheDir = c.getCacheDir();
        mPrefsHandler = new PreferenceHandler(c);
    }
    
    private void resetState() {
        mPhotoFile = null;
        mCollisionMapFile = null;
        
        if (mPhoto != null) {
            // Recycling frees the pixel memory, so a bitmap handed out earlier must not be drawn
            // after this.
            mPhoto.recycle();
        }
        
        if (mCollisionMap != null) {
            mCollisionMap.recycle();
        }
        
        mPhoto = null;
        mCollisionMap = null;
        mPhotoId = -1;
        mCollisionMapId = -1;
    }
    
    public Bitmap loadPhoto(File photo_file) 
            throws FileNotFoundException {
        // Check if our parameter was null
        if (photo_file == null) {
            throw new NullPointerException("File parameter must be an " +
                    "object");
        }
        
        if (!photo_file.exists()) {
            throw new FileNotFoundException();
        }
        
        
        if (photo_file.exists()) {
            // The cached copy takes the source file's name, placed inside the cache directory.
            File cache_photo = new File(mCacheDir, photo_file.getName());
        
            if (mPhotoFile == null) {
                // After a restart the field is null, so the last persisted path is used, which
                // lets the cached copy be reused.
                mPhotoFile = mPrefsHandler.getPhotoPath();
            }
            
            // We have already loaded this photo and the photo
            // is still in our cache directory
            if (mPhotoFile != null) {
                if (mPhotoFile.equals(photo_file)) {
                    if (mPhoto == null && cache_photo.exists()) {
                        // Decodes the already downsampled cache copy instead of the original. A
                        // copy that fails to decode throws FileNotFoundException out of this
                        // method, while a missing copy falls through to a full reload.
                        mPhoto = BitmapHandler.loadImage(cache_photo);
                    }
                    
                    if (mPhoto != null) {
                        return mPhoto;
                    }
                }
            }
            
            /*==========================================================
             * If we haven't returned at this point, then we haven't
             * yet loaded the bitmap that we are requesting
             */
            // A new photo invalidates every cached image, including
            // the collision map.
            clearCache();
            // The collision map belongs to the old photo; its file was just deleted by clearCache.
            mCollisionMap = null; 
            mPhotoFile = photo_file;
            mPrefsHandler.savePhotoPath(mPhotoFile);
            // For example, a stored id of 4 becomes 5, and getMostRecentPhotoId then returns 5.
            mPrefsHandler.increasePhotoUid();
            mPhotoId = mPrefsHandler.getPhotoUid();
            // The decode may return null, in which case no cache copy is written and null is
            // returned.
            mPhoto = BitmapHandler.loadImage(mPhotoFile, BitmapHandler.IMAGE_MAX_SIZE);
            if (mPhoto != null) {
                BitmapHandler.savePngImage(cache_photo.getAbsoluteFile(), mPhoto);
            }            
        }
    
        return mPhoto;
    }
    
    public void clearCache() {
        if (mCacheDir.isDirectory()) {
            // Deletes every entry in the cache directory, not only the files this class wrote.
            for (String file : mCacheDir.list()) {
                File fileDelete = new File(mCacheDir.getAbsolutePath(),file);
                fileDelete.delete();
            }
        }
    }
    
    public Bitmap loadCollisionMap() {
        if (mCollisionMapFile == null) {
            mCollisionMapFile = new File(mCacheDir, COLLISION_MAP_CACHE_NAME);
        }
        
        // Decodes from disk only when nothing is held, and updates the id only after a successful
        // decode. A missing or undecodable file leaves the result null.
        if (mCollisionMap == null) {
            try {
                mCollisionMap = BitmapHandler.loadImage(mCollisionMapFile);
                mCollisionMapId = mPrefsHandler.getCollisionBitmapUid();
            } catch (FileNotFoundException e) {
                // We eat the exception as a null bitmap is returned upon failure
            }
        }
        
        return mCollisionMap;
    }
    
    public void saveCollisionMap(Bitmap bitmap) {
        // The memory copy and the id change before the PNG write, whatever that write returns.
        mCollisionMap = bitmap;
        mPrefsHandler.increaseCollisionMapUid();
        mCollisionMapId = mPrefsHandler.getCollisionBitmapUid();
        
        if (mCollisionMapFile == null) {
            mCollisionMapFile = new File(mCacheDir, COLLISION_MAP_CACHE_NAME);
        }
        
        if (mCollisionMapFile.exists()) {
            mCollisionMapFile.delete();
        }
        
        BitmapHandler.savePngImage(mCollisionMapFile, bitmap);
    }
    
    public File getMostRecentPhotoFile() {
        // Returns null when no path has ever been saved.
        if (mPhotoFile == null) {
            mPhotoFile = mPrefsHandler.getPhotoPath();
        }
        
        return mPhotoFile;
    }
    
    public int getMostRecentPhotoId() {
        // The persisted counter defaults to 0, so after one lazy read the value is no longer -1.
        if (mPhotoId == -1) {
            mPhotoId = mPrefsHandler.getPhotoUid();
        }
        
        return mPhotoId;
    }

    public int getMostRecentCollisionMapId() {
        if (mCollisionMapId == -1) {
            mCollisionMapId = mPrefsHandler.getCollisionBitmapUid();
        }
        
        return mCollisionMapId;
    }
}
