/*
 * Shows the classic lock-screen view full-screen inside a normal activity, with a null callback,
 * as a preview.
 */
package com.daldato.lockscreen.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.daldato.lockscreen.views.DXClassicLockScreenView;

public class PreviewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DXClassicLockScreenView previewView = new DXClassicLockScreenView(this, null);
        previewView.initView(false, 0);
        setContentView(previewView);
    }

}
