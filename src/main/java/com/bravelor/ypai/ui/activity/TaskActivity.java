/*
 * Opens a screen that shows the fragment_task layout and sets up no other views, listeners or
 * state.
 */
package com.bravelor.ypai.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bravelor.ypai.R;

/**
 * @description: 任务activity
 */

public class TaskActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_task);
    }
}
