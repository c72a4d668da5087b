// Stands in for Firebase Storage's StorageReference: putFile copies the file to
// files/storage/<path> of the current application; the download URL is the copy's Uri.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String path) {
        StringBuilder joined = new StringBuilder(this.path);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() > 0 ? "/" : "").append(segment);
            }
        }
        return new StorageReference(joined.toString());
    }

    /** Copies a file:// (or plain path) or content:// Uri; the task completes on the main looper. */
    public UploadTask putFile(Uri uri) {
        Application application = ActivityThread.currentApplication();
        File copy = new File(application.getFilesDir(), "storage/" + path);
        UploadTask task = new UploadTask();
        try {
            InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : application.getContentResolver().openInputStream(uri);
            // The copy runs on the calling thread before putFile returns, while Firebase uploads
            // in the background.
            FileUtils.copyInputStreamToFile(in, copy);
            task.source.setResult(task.new TaskSnapshot(Uri.fromFile(copy)));
        } catch (IOException e) {
            task.source.setException(e);
        }
        return task;
    }
}
