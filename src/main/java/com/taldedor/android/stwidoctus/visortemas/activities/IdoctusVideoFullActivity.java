/*
 * Plays a video full screen from the "uri" extra, starting at the "pos" extra in milliseconds. A
 * cancelable loading dialog stays up until the player is prepared. The custom media controller is
 * then attached, either immediately or once the video size is reported. Pausing saves the position
 * and stops playback, and resuming restarts the video there, with -1 meaning nothing to restore.
 */
package com.taldedor.android.stwidoctus.visortemas.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.views.MyMediaController;

public class IdoctusVideoFullActivity extends Activity{

    // Debugging
    private static final String TAG = "ActivityPatologias";
    private static final boolean D = false;

    private Uri myUri;
    private MyMediaController mc ;
    private ProgressDialog dialog;
    private long idMedia;
    /**
     * -1 means no position to restore. onPause sets it, and onResume consumes it and resets it.
     */
    private int resumePos = -1;

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.multimedia_video_full);

        int pos = 0;

        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.vt_ID_2900_cargando_multimedia));
        dialog.setCancelable(true);
        dialog.show();

        Intent intent = getIntent();
        final Bundle args = intent.getExtras();
        myUri = Uri.parse(args.getString("uri"));
        // A missing "pos" means playback starts from the beginning.
        pos = intent.getIntExtra("pos", 0);
        idMedia = intent.getLongExtra("id", 0);

        startVideo(pos);

    }



    /**
     * Called from onCreate and again from onResume. Each call looks up the views again and
     * re-registers every listener before setting the URI, seeking and starting.
     */
    private void startVideo(final int position) {
        videoView = (VideoView) findViewById(R.id.videoView);
        mc = (MyMediaController) findViewById(R.id.mc);
        mc.setVisibility(View.VISIBLE);

        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Each touch toggles controller visibility. Returning false leaves the event
                // unconsumed.
                if (mc.isShown()) {
                    mc.setVisibility(View.GONE);
                } else {
                    mc.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Errors while dismissing are swallowed, so controller setup still runs.
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception exception) {
                }

                // When the width is already known, the controller is attached now. With width 0,
                // attachment waits for the size-changed callback, which repeats the same setup
                // each time it fires.
                if (mp.getVideoWidth() > 0) {
                    mc.setAnchorView(null);
                    mc.setMediaPlayer(videoView);
                    mc.setEnabled(true);
                    mc.show(0);
                    mc.start();
                } else {
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                        @Override
                        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int arg1, int arg2) {

                            mc.setAnchorView(null);
                            mc.setMediaPlayer(videoView);
                            mc.setEnabled(true);
                            mc.show(0);
                            mc.start();
                        }
                    });
                }
            }
        });


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int arg1, int arg2) {

                // Returning false marks the error as not handled here, so the platform's default
                // handling still applies.
                return false;
            }
        });

        videoView.setVideoURI(myUri);
        videoView.seekTo(position);
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // The position is read before stopPlayback, which releases the player.
            resumePos = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate, resumePos is still -1, so the video started in
        // onCreate is not restarted.
        if (resumePos >= 0) {
            startVideo(resumePos);
            resumePos = -1;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
