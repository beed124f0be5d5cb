/*
 * Plays one video file in a layout built entirely in code: a title row, a video view that takes
 * the remaining height, and a row of two equal-width buttons. onCreate reads the file name and
 * path from the launching intent's extras, wires both buttons, then starts playback at once. Which
 * result goes back to the caller depends on the button that ends the activity. A delete only
 * happens after the user confirms it in a dialog.
 */
package com.SpottedGhosts.EVPRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays one screen recording picked in the file manager (request 0). Delete does not remove the
 * file itself: it returns RESULT_OK with the path as "fileuri", and BaseActivity.onActivityResult
 * deletes it and reloads the list. Back (the button or the system back press) returns
 * RESULT_CANCELED.
 */
public class VideoActivity extends Activity {

    private String fileName;
    private String filePath;
    private boolean subscription;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        fileName = intent.getStringExtra("com.spottedghosts.evprecrder.filename");
        filePath = intent.getStringExtra("com.spottedghosts.evprecrder.filepath");
        subscription = intent.getBooleanExtra("com.spottedghosts.evprecrder.subscription", false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);

        TextView title = new TextView(this);
        title.setText(fileName);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        layout.addView(title);

        final VideoView videoView = new VideoView(this);
        // Height 0 with weight 1 gives the video whatever vertical space the title and the button
        // row leave, so the buttons stay on screen below it.
        layout.addView(videoView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button backButton = new Button(this);
        backButton.setText("Back");
        // Width 0 and weight 1 on both buttons split the row evenly between Back and Delete.
        buttons.addView(backButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button deleteButton = new Button(this);
        deleteButton.setText("Delete");
        buttons.addView(deleteButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        setContentView(layout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both dialog buttons, and it acts only on the positive "Yes".
                // "No" just closes the dialog and leaves the video playing.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Stops and releases the player before the path is handed back, so
                            // playback has ended by the time the caller deletes the file.
                            videoView.stopPlayback();
                            Intent data = new Intent();
                            data.putExtra("fileuri", filePath);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                };
                // VideoActivity.this is needed because plain this here is the click listener, and
                // the dialog builder needs the activity as its context.
                new AlertDialog.Builder(VideoActivity.this).setTitle("Delete File").setMessage("Are you sure?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        MediaController mediaController = new MediaController(this);
        // Anchoring the play/pause controller to the video view makes it appear over the video
        // when the user touches it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // start() may be called before the file is prepared; VideoView remembers the request and
        // begins playing once preparation finishes.
        videoView.setVideoPath(filePath);
        videoView.start();
    }
}
