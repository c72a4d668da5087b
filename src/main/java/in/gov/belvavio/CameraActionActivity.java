/*
 * Records app-start trace timings in onCreate, onStart and onResume, and holds a photo path and an
 * image URI through getters and setters. It sets no layout and never writes either field itself.
 */
package in.gov.belvavio;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;

public class CameraActionActivity extends AppCompatActivity {
    /**
     * Written only through setmCurrentPhotoPath and read through getmCurrentPhotoPath.
     */
    private String mCurrentPhotoPath;
    private Uri mImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace call runs before super.onCreate, and likewise in onStart and onResume below.
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.CameraActionActivity");
        super.onCreate(savedInstanceState);
    }

    public Uri getmImageUri() {
        return mImageUri;
    }

    public void setmImageUri(Uri mImageUri) {
        this.mImageUri = mImageUri;
    }

    public String getmCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    public void setmCurrentPhotoPath(String mCurrentPhotoPath) {
        this.mCurrentPhotoPath = mCurrentPhotoPath;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.CameraActionActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.CameraActionActivity");
        super.onStart();
    }
}
