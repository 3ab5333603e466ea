package com.welrerix.photo_bubbler.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides utility methods to make managing
 * Bitmaps easier.
 *
 */
public final class BitmapHandler {
    /**
     * When false, every Log.d and Log.e guarded by this flag is skipped, so failures here only
     * show up in return values or exceptions. The Log.w calls in the sampled loader are not
     * guarded.
     */
    private static final boolean DEBUG = false;

    /**
     * This is the target longest side, in pixels, for the sampled loader. Because the scale is
     * rounded to the nearest power of two, the decoded result can be larger than this.
     */
    public static final int IMAGE_MAX_SIZE = 500;

    private static final String TAG = BitmapHandler.class.getSimpleName();

    /**
     * Utility class should not be instantiated.
     * This is enforced by throwing an error to
     * prevent self reflection.
     *
     */
    private BitmapHandler() {
        throw new AssertionError();
    }

    /**
     * Stores a bitmap externally as a PNG image.
     *
     * @param image File to store bitmap.
     * @param image_bitmap Bitmap that will be serialized.
     * @exception NullPointerException If parameter is null.
     */
    public static boolean savePngImage(File image,
            Bitmap image_bitmap) {
        // Error check parameters
        if (image == null ) {
            throw new NullPointerException("File parameter must be an " +
                    "object");
        }

        if (image_bitmap == null) {
            throw new NullPointerException("Bitmap parameter must be an " +
                    "object");
        }

        OutputStream io_stream = null;
        boolean file_saved = false;

        /*
         * We first do a quick check to see if
         * external storage is available
         * before trying to store data.
         * Then the bitmap is compressed as PNG
         * into the file.
         */
        String storage_state = Environment.getExternalStorageState();                
        // The save is refused whenever external storage is not mounted, wherever the target file
        // lives. In that case the method returns false without writing anything.
        if (Environment.MEDIA_MOUNTED.equals(storage_state)) {
            try {
                // Passing false truncates any existing file, so the previous content is replaced.
                io_stream = new FileOutputStream(image, false); 
                // PNG is lossless, so the quality argument of 100 has no effect.
                boolean compressed = image_bitmap.compress(Bitmap.CompressFormat.PNG, 100, 
                                io_stream);
                io_stream.flush();
                io_stream.close();
                // This is set only after compress, flush and close have all completed. Any
                // IOException leaves the result false, and so does a compress that could not
                // write the whole image, which returns false instead of throwing.
                file_saved = compressed;
                if (DEBUG)
                    Log.d(TAG, "Saved image into: " + 
                            image.getAbsolutePath());
                if (DEBUG)
                    Log.d(TAG, "File size: " + image.length());
                
            } catch (FileNotFoundException e) {
                if (DEBUG)
                    Log.d(TAG, "Unable to save image. File Not Found: " + 
                            e.getMessage());
            } catch (IOException e) {
                if (DEBUG)
                    Log.d(TAG, "Unable to save image." + e.getMessage());
            } finally {
                // Closes the stream that a failed write left open.
                try {
                    if (io_stream != null)
                        io_stream.close();
                } catch (IOException e) {
                }
            }
        } else {
            if (DEBUG)
                Log.d(TAG, "Unable to save image. External storage is " +
                        "unavailable. Detected state: " + storage_state);
        }

        return file_saved;
    }

    /**
     * This decodes at full resolution. A missing file and a file that cannot be decoded both raise
     * FileNotFoundException.
     */
    public static Bitmap loadImage(File image)
        throws FileNotFoundException {
        // Error check parameters
        if (image == null ) {
            throw new NullPointerException("File parameter must be an " +
                    "object");
        }

        if (!image.exists()) {
            if (DEBUG)
                Log.d(TAG, "Unable to load image." +
                       " File not found.");
            throw new FileNotFoundException();
        }
        
        InputStream io_stream = new FileInputStream(image);
        Bitmap decoded_bitmap = BitmapFactory.
            decodeStream(io_stream, null, null);
        
        try {
            io_stream.close();
        } catch (IOException e) {
            if (DEBUG)
                Log.d(TAG, "Unable to close file descriptor");
        }
        
        // decodeStream returns null for data it cannot decode. That case is reported with the same
        // exception as a missing file.
        if (decoded_bitmap == null) {
            if (DEBUG)
                Log.d(TAG, "Unable to decode image. " +
                       "File " + image.getAbsolutePath());
            throw new FileNotFoundException();
        }
        
        return decoded_bitmap;
    }
    
    /**
     * This decodes with a power-of-two inSampleSize so the longest side comes near dimension.
     * Unlike the one-argument loader, it returns null if decoding fails.
     */
    public static Bitmap loadImage(File image_file, int dimension)
        throws FileNotFoundException {
        // Error check parameters
        if (image_file == null ) {
            throw new NullPointerException("File parameter must be an " +
                    "object");
        }
        
        FileInputStream file_in = null;
        int scale = 1;


        if (!image_file.exists()) {
            if (DEBUG)
                Log.d(TAG, "Unable to load image." +
                        " File not found.");
            throw new FileNotFoundException();
        }
        
        /*
         * We start by getting the bitmap stats.
         * Note that the stream is discarded,
         * so we have to open another one below to
         * read the Bitmap.
         */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // In bounds-only mode, only outWidth and outHeight are filled in. No pixel memory is
        // allocated, and the decode returns null.
        opts.inJustDecodeBounds = true;
        file_in = new FileInputStream(image_file);
        BitmapFactory.decodeStream(file_in, null, opts);
        
        try {
            file_in.close();
        } catch (IOException e) {
            Log.w(TAG,
                    "Failed to close FileInputStream", e);
        }
        
        /*
         * The bitmap is scaled down by the
         * nearest power of two.
         */
        if (opts.outHeight > dimension || opts.outWidth > dimension) {
            // scale = 2^round(log0.5(dimension / longest side)). For example, 2000 px and 500
            // gives a ratio of 0.25, an exponent of 2 and a scale of 4, so the result is 500 px.
            // For 1200 px, the exponent is 1.26, which rounds to 1, so the scale is 2 and the
            // result is 600 px.
            scale = (int) Math.pow(2, (int) Math.round(Math.log(dimension /
                    (double) Math.max(opts.outHeight, opts.outWidth)) /
                    Math.log(0.5)));
        }
        
        // A fresh Options object leaves inJustDecodeBounds false, so this pass decodes the pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;
        // The first stream was consumed by the bounds pass, so the file is opened again.
        file_in = new FileInputStream(image_file);
        Bitmap downsampled_bitmap = BitmapFactory.
                decodeStream(file_in, null, opts);
        
        try {
            file_in.close();
        } catch (IOException e) {
            Log.w(TAG,
                    "Failed to close FileInputStream", e);
        }
        
        return downsampled_bitmap;
    }
}
