/*
 * Sets up each screen after its layout is inflated: installs a crash handler, colors the status
 * bar on Lollipop and later, and makes the toolbar the action bar. Subclasses pick either a
 * gradient toolbar with an image or a solid one by overriding useCustomToolbar.
 */
package com.norsato.epg;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.MyExceptionHandler;

public class BaseActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView ivToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Replaces the handler for every thread on each call, so MyExceptionHandler holds
        // whichever activity was set up most recently.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Const.colorToolbar);
        }
        initToolbar();
    }

    @SuppressLint("NewApi")
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (useCustomToolbar()) {
            // Translucent dark grey at the bottom fades to the toolbar color at the top.
            int gradientColors[] = {0XCC333333, Const.colorToolbar};
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    gradientColors);
            // setBackground needs API 16, so older devices use setBackgroundDrawable.
            if (toolbar != null && Build.VERSION.SDK_INT >= 16) {
                toolbar.setBackground(gd);
            } else if (toolbar != null) {
                toolbar.setBackgroundDrawable(gd);
            }
            // ivToolbar is assigned only here, so showImageToolbar and hiddenImageToolbar need
            // useCustomToolbar to return true.
            ivToolbar = (ImageView) findViewById(R.id.ivToolbar);
        } else if (toolbar != null) {
            toolbar.setBackgroundColor(Const.colorToolbar);
        }
    }

    protected boolean useCustomToolbar() {
        return true;
    }

    public void showImageToolbar() {
        ivToolbar.setVisibility(View.VISIBLE);
    }

    public void hiddenImageToolbar() {
        ivToolbar.setVisibility(View.GONE);
    }
}
