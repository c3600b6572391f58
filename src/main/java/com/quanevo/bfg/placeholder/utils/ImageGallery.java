package com.quanevo.bfg.placeholder.utils;

import android.media.MediaScannerConnection;
import android.util.Log;

import com.quanevo.bfg.placeholder.App;

import java.io.FileOutputStream;
import java.io.IOException;

// Saves a picture that the game made and makes it known to the gallery
public class ImageGallery {

    public static void setImageToGallery(String filePath, byte[] imageData, int size) {
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            // Writes the first size bytes; size must be between 0 and imageData.length.
            out.write(imageData, 0, size);
        } catch (IOException e) {
            Log.e("ImageGallery", "can't write " + filePath + ": " + e);
            return;
        }
        // Runs only after a successful write, and always scans as PNG.
        MediaScannerConnection.scanFile(App.getApp(), new String[]{filePath}, new String[]{"image/png"}, null);
    }
}
