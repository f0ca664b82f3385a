package com.rv.restclient;

import android.app.Activity;
import android.os.Bundle;

/**
 * onCreate only calls super, so no layout is shown.
 */
public class RestclientActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
