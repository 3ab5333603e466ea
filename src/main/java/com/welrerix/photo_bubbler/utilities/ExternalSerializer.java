/*
 * Writes one object to a file with Java serialization and reads it back. Both methods throw
 * NullPointerException for a null argument. Otherwise they turn stream failures into a result
 * rather than an exception: a false return from the writer, and a null return from the reader. The
 * one exception the reader passes on is FileNotFoundException for a file that does not exist. Each
 * method wraps a file stream in an object stream and closes both in a finally block, so the file
 * is released on success and on failure.
 */
package com.welrerix.photo_bubbler.utilities;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public final class ExternalSerializer {
    /**
     * With this false, every log call below is skipped, so callers learn of a failure only through
     * the return value.
     */
    private static final boolean DEBUG = false;
    
    private static final String TAG = ExternalSerializer.class.getSimpleName(); 
    
    /**
     * Utility class should not be instantiated.
     * This is enforced by throwing an error to
     * prevent self reflection.
     *
     */
    private ExternalSerializer() {
        throw new AssertionError();
    }

    /**
     * Serializes an object. In order to be serializable
     * the parameter must implement the Serializable interface.
     *
     * @param output_file File to save serialized object to.
     * @param object Object to store.
     * @exception NullPointerException If parameter is null.
     */
    public static boolean 
        serializeObjectToFile(File output_file, Object object) {
        // Error check parameters
        if (output_file == null ) {
            throw new NullPointerException("File parameter must be an " +
                "object");
        }

        if (object == null) {
            throw new NullPointerException("Object parameter must be an " +
                "object");
        }

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        // Stays false unless both writeObject and flush complete, so a partly written file still
        // reports failure.
        boolean serialization_complete = false;
        
        try {
            // Opening without an append flag truncates any existing file, so the new object
            // replaces earlier content rather than following it.
            fos = new FileOutputStream(output_file);
            oos = new ObjectOutputStream(fos);
            // An object graph holding a member that is not Serializable throws
            // NotSerializableException, an IOException, which the handler below catches, leaving
            // the result false.
            oos.writeObject(object);
            // Pushes the object stream's buffered bytes into the file before success is recorded.
            oos.flush();
            serialization_complete = true;
            if (DEBUG)
                Log.d(TAG, "Serialized object to: " + 
                        output_file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            if (DEBUG)
                Log.e(TAG, "Unable to save object", e);
        } catch (IOException e) {
            if (DEBUG)
                Log.e(TAG, "Unable to save object", e);
        } finally {
            // Either reference can still be null here if its constructor threw, so each close is
            // guarded separately, and a failing close is only logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    if (DEBUG)
                        Log.e(TAG, "Unable to close stream", e);
                }
                
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    if (DEBUG)
                        Log.e(TAG, "Unable to close stream", e);
                }
            }
        }
        
        return serialization_complete;
    }

    /**
     * Reads serialized object. In order to be deserialized
     * the object must implement the Serializable interface.
     *
     * @param serialized_file File containing serialized object.
     * @return Deserialized object.
     * @exception NullPointerException If parameter is null.
     */
    public static 
        Object readSerializedObject(File serialized_file) 
                throws FileNotFoundException {      
        // Stays null when any read exception is caught, so a null return means failure or a stored
        // null reference, and callers must cast a non-null result.
        Object deserialized_object = null;
        // Error check parameters
        if (serialized_file == null ) {
            throw new NullPointerException("File parameter must be an object");
        }
                
        // The only read failure reported as an exception; every later failure ends in a null
        // return.
        if (!serialized_file.exists()) {
            if (DEBUG)
                Log.d(TAG, "Unable to load serialized object." +
                       " File not found.");
            throw new FileNotFoundException();
        }
        
        FileInputStream fis = null;
        ObjectInputStream ois = null;
                
        
        try {            
            fis = new FileInputStream(serialized_file);
            // The constructor reads the stream header at once, so a file not written by
            // ObjectOutputStream fails here with an IOException that is caught below.
            ois = new ObjectInputStream(fis); 
            // Throws ClassNotFoundException if the stored class is not on the classpath, and
            // OptionalDataException if primitive data comes first; both are swallowed by the
            // handlers below.
            deserialized_object = ois.readObject();
            if (DEBUG)
                Log.d(TAG, "Deserialized object from: " + 
                        serialized_file.getAbsolutePath());
        } catch (OptionalDataException e) {
            if (DEBUG)
                Log.e(TAG, "Unable to read object", e);
        } catch (ClassNotFoundException e) {
            if (DEBUG)
                Log.e(TAG, "Unable to read object", e);
        } catch (IOException e) {
            if (DEBUG)
                Log.e(TAG, "Unable to read object", e);
        } finally {
            // Runs on every path, closing whatever streams were opened before the failure.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    if (DEBUG)
                        Log.e(TAG, "Unable to close stream", e);
                }
            }
            
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    if (DEBUG)
                        Log.e(TAG, "Unable to close stream", e);
                }
            }
        }
        
        return deserialized_object;             
    }
}
