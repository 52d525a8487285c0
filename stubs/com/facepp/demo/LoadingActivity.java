package com.facepp.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the Face++ SDK's licence screen, which no registry serves. It asks the licence
 * server to authorise this app; the stand-in for that server always refuses, so
 * FaceppAuth.isAuthSuccess stays false and the screen closes without a result.
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceppAuth.isAuthSuccess = authorize();
        if (!FaceppAuth.isAuthSuccess) {
            Toast.makeText(this, "\u6388\u6743\u5931\u8d25", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /** The licence server stand-in: it grants no licence. */
    private boolean authorize() {
        return false;
    }
}
