/*
 * Shows a title, body text and a progress bar over a dark shaded background, and hides itself once
 * the bar is full. Callers set the maximum, call incrementProgress once per finished step, and
 * reset the bar before reuse.
 */
package com.norletor.sharedlobby.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.sharedlobby.R;

public class CenterProgressView extends LinearLayout {
    private TextView title;
    private TextView body;
    private ProgressBar progressBar;

    public CenterProgressView(Context context) {
        super(context);
        init();
    }

    public CenterProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.progress_center, this);
        initViews();
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_dark_shade));
    }

    private void initViews(){
        title = findViewById(R.id.title);
        body = findViewById(R.id.body);
        progressBar = findViewById(R.id.progress);
    }

    public void setProgressMax(int max){
        progressBar.setMax(max);
    }

    /**
     * Each call adds one step, and when progress reaches the maximum the whole view goes GONE;
     * with max 3, the third call hides it. resetProgressBar does not make the view visible again,
     * so visibility has to be restored separately.
     */
    public void incrementProgress(){
        progressBar.incrementProgressBy(1);
        if (progressBar.getProgress() == progressBar.getMax()) {
            setVisibility(View.GONE);
        }
    }

    public void resetProgressBar(){
        progressBar.setProgress(0);
    }

    public void setTitleText(String text){
        title.setText(text);
    }
    public void setTitleText(int ID){
        title.setText(getResources().getString(ID));
    }

    public void setBodyText(String text){
        body.setText(text);
    }
    public void setBodyText(int ID){
        body.setText(getResources().getString(ID));
    }

}
