/*
 * Base for the app's activities that keeps the activity itself in context. context is assigned
 * before super.onCreate, so code run from the superclass's onCreate already finds it set.
 */
package com.ixvenor.grandehb.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. {@code context} is this activity, set before a subclass's onCreate goes on.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
