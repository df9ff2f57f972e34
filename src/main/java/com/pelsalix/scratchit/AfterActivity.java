/*
 * Shows a message and header taken from the first ConfigData record on the Parse server, with a
 * progress bar showing until the query answers. onCreate binds the views, starts the background
 * fetch and wires the OK button to close this screen. The callback then swaps the spinner for the
 * scroll view and fills in the text when a record comes back.
 */
package com.pelsalix.scratchit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import mehdi.sakout.fancybuttons.FancyButton;

public class AfterActivity extends AppCompatActivity {

    TextView msg, header;
    FancyButton fancyButton;
    ScrollView scrollView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after);
        msg  = findViewById(R.id.final_msg);
        fancyButton = findViewById(R.id.btn_ok) ;
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progress_bar);
        header = findViewById(R.id.final_msg_header);
        fetchMessage();
        fancyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
    }

    private void fetchMessage() {
        // No constraint or ordering is set, so any one ConfigData record may be returned.
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ConfigData");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
             // The content is revealed whatever the outcome, so an error or empty result leaves
             // the layout's own text in place instead of an endless spinner.
             scrollView.setVisibility(View.VISIBLE);
             progressBar.setVisibility(View.GONE);
            if(e==null && object!=null){
                msg.setText(object.getString("message"));
                header.setText(object.getString("header"));
            }

            }
        });
    }
}
