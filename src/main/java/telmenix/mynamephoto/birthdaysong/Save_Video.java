/*
 * Plays a saved video whose path comes from Utils.video_url, with a read-only seek bar and
 * elapsed/total time labels, and offers share and delete actions. onCreate wires the views, loads
 * a banner and an interstitial ad, removes files whose names contain "temp" from the app's
 * external Video folder, starts playback and starts seekUpdation, which reposts itself every 10 ms
 * until onDestroy removes it. Glide loads the same path and keeps the resulting drawable, which
 * onPause sets as the video's background so an image shows while paused; the play/pause button
 * clears it again. Back navigation shows the interstitial first when one is loaded, and a
 * confirmed delete goes to MyWork and finishes this screen.
 */
package telmenix.mynamephoto.birthdaysong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Save_Video extends Activity {

    VideoView bg_video;
    ImageView back, share, delete, play_pause;

    RelativeLayout center_lay;
    LinearLayout play_lay;

    SeekBar player_seek;
    TextView start_time, end_time, title;

    /**
     * Path of the video on screen, shared by playback, the Glide load, the share intent and the
     * delete action.
     */
    String new_url;

    /**
     * Created with the activity on the main thread, so the posted runnable can update views
     * directly.
     */
    Handler seekHandler = new Handler();
    Typeface font1;


    InterstitialAd interstitialAd;
    private FrameLayout adContainerView;
    AdView adView;

    /**
     * Drawable kept from the Glide load for use as a paused poster; it stays null until that load
     * succeeds, so onPause may set a null background.
     */
    Drawable bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_video);

        // Must run before any click handler, because back and onBackPressed call
        // interstitialAd.isLoaded() without a null check.
        loadInterstitial();
        loadBanner();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) builder.detectFileUriExposure();

        bg_video = findViewById(R.id.bg_video);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);

        center_lay =  findViewById(R.id.center_lay);
        play_lay =  findViewById(R.id.play_lay);

        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);

        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);

        title =  findViewById(R.id.title);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);

        String  initialFolder = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);

        new_url = new File(initialFolder + "/Video").getAbsoluteFile()
                + File.separator
                + "video_" + setDateFormat(System.currentTimeMillis()) + ".mp4";

        // The video shown is the one whose path Utils.video_url holds when this screen opens.
        new_url = Utils.video_url;

        getFromSdcard();

        bg_video.setVideoPath(new_url);


        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                play_pause.setImageResource(R.drawable.play);
                // Back to the start, so that the update loop keeps the bar at 0 too.
                bg_video.seekTo(0);
                player_seek.setProgress(0);
            }
        });
        // VideoView queues the start request and begins playback once the media is prepared.
        bg_video.start();

        // Before the media is prepared getDuration and getCurrentPosition can return -1;
        // toMinutes(-1) and toSeconds(-1) both give 0, so the labels read "00:00" until real
        // values arrive.
        seekUpdation();


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a loaded ad, leaving is deferred to onAdClosed, which also loads a fresh ad
                // for the next use; otherwise the screen closes at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            onBackPressed();
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                } else {
                    onBackPressed();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(new_url).getAbsolutePath()));
                startActivity(Intent.createChooser(sharingIntent, "Share Video"));
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Save_Video.this, R.style.MaterialDialogSheet);
                dialog.setContentView(R.layout.creation_delete_popup);
                LinearLayout mainLayout = dialog.findViewById(R.id.mainLayout);

                ImageView yes = dialog.findViewById(R.id.yes);
                ImageView no = dialog.findViewById(R.id.no);

                int width, height;
                // Sizes are scaled from a 1080x1920 reference; on a 720x1280 screen the dialog
                // becomes 720*900/1080 = 600 by 1280*500/1920 = 333 pixels.
                width = getResources().getDisplayMetrics().widthPixels * 900 / 1080;
                height = getResources().getDisplayMetrics().heightPixels * 500 / 1920;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                lp.gravity = Gravity.CENTER;
                mainLayout.setLayoutParams(lp);

                width = getResources().getDisplayMetrics().widthPixels * 321 / 1080;
                height = getResources().getDisplayMetrics().heightPixels * 100 / 1920;
                // One LayoutParams object is given to both buttons, so yes and no always get the
                // same size.
                lp = new LinearLayout.LayoutParams(width, height);
                lp.gravity = Gravity.CENTER;
                yes.setLayoutParams(lp);
                no.setLayoutParams(lp);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        File file = new File(new_url);
                        // The media scan and toast happen only when the file was really removed;
                        // either way the user is sent to MyWork and this activity finishes.
                        if (file.delete()) {
                            // Scanning the now-missing path lets the media library update its
                            // entry for it.
                            MediaScannerConnection.scanFile(Save_Video.this, new String[]{new_url}, new String[]{"video/*"}, null);
                            Toast.makeText(Save_Video.this, "File Deleted", Toast.LENGTH_SHORT).show();
                        }
                        Intent it = new Intent(getApplicationContext(), MyWork.class);
                        startActivity(it);
                        finish();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });


        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes the poster drawable set in onPause so the video surface is visible again
                // once playback resumes.
                bg_video.setBackgroundDrawable( null);

                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause);
                }
            }
        });

        try {
            ImageView imageView = (ImageView) findViewById(R.id.im);
            // Glide loads the video path itself; the listener below decides what happens with the
            // result.
            Glide.with(this)
                    .load(new_url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e("Error123", "AAA : onLoadFailed image thumb"  );
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            bitmap = resource;
                            // Returning true tells Glide the resource is handled, so it is not put
                            // into imageView; it is only kept in bitmap for onPause.
                            return true;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            e.toString();
        }



        // The bar only reflects progress from seekUpdation; disabling it stops the user from
        // dragging it.
        player_seek.setEnabled(false);

        setLayout();

    }



    /**
     * Scales the back, share, delete and play/pause buttons and the bottom control bar from a
     * 1080x1920 reference; e.g. back on a 720x1280 screen is 720*90/1080 = 60 by 1280*90/1920 = 60
     * pixels.
     */
    void setLayout() {
        int width, height;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenheight = getResources().getDisplayMetrics().heightPixels;

        width = screenWidth * 90 / 1080;
        height = screenheight * 90 / 1920;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        back.setLayoutParams(lp);

        width = screenWidth * 347 / 1080;
        height = screenheight * 117 / 1920;

        lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        share.setLayoutParams(lp);
        delete.setLayoutParams(lp);

        width = screenWidth * 60 / 1080;
        height = screenheight * 60 / 1920;

        lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        play_pause.setLayoutParams(lp);


        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = screenheight * 140 / 1920;

        lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        play_lay.setLayoutParams(lp);


        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_thumb2);

        // The thumb's decoded width is scaled by screenWidth/1080 and used for both sides, so it
        // stays square; a 40 px thumb becomes 26 px on a 720 px wide screen.
        width =  screenWidth * icon.getWidth() / 1080;

        icon = Bitmap.createScaledBitmap(icon, width, width, true);
        BitmapDrawable ob = new BitmapDrawable(getResources(), icon);
        player_seek.setThumb(ob);
    }



    // Deletes leftover temp files from the app's video folder
    public void getFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.app_name) + "/Video");

        // A missing Video folder is simply skipped, so nothing is deleted.
        if (file.isDirectory()) {
            listFile = file.listFiles();

            for (int i = 0; i < listFile.length; i++) {
                // Matches "temp" anywhere in the name, e.g. "video_temp1.mp4" as well as
                // "temp.mp4".
                if (listFile[i].getName().contains("temp")) {
                    listFile[i].delete();
                }
            }
        }
    }

    /**
     * Holds the most recent folder listing from getFromSdcard.
     */
    File listFile[] = null;

    @Override
    protected void onPause() {
        // Pauses, shows the Glide drawable as a still image over the video and resets the button
        // icon, so returning to the screen shows a paused state.
        bg_video.pause();
        bg_video.setBackgroundDrawable( bitmap);
        play_pause.setImageResource(R.drawable.play);
        super.onPause();
    }

    /**
     * Re-enters seekUpdation each time it runs, forming the refresh loop together with
     * postDelayed.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Refreshes the bar and both time labels from the VideoView, then schedules itself again
     * through run.
     */
    public void seekUpdation() {

        // The maximum is the duration in milliseconds, matching the unit of getCurrentPosition
        // used as progress.
        player_seek.setMax(bg_video.getDuration());

        // Formats as mm:ss by taking whole minutes and subtracting them from total seconds; 75500
        // ms gives 1 minute and 75 - 60 = 15 seconds, "01:15". Minutes are not wrapped at 60.
        String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) bg_video.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds((long) bg_video.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) bg_video.getCurrentPosition())));
        start_time.setText(time);

        time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) bg_video.getDuration()), TimeUnit.MILLISECONDS.toSeconds((long) bg_video.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) bg_video.getDuration())));
        end_time.setText(time);


        player_seek.setProgress(bg_video.getCurrentPosition());
        // Reschedules the same runnable. onDestroy removes it.
        seekHandler.postDelayed(run, 10);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable so the loop stops and no update touches views after
        // destruction.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With a loaded ad, playback stops and the back step is re-entered only after the ad
        // closes, and a new ad is then loaded; otherwise playback stops and the default back
        // action runs.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    bg_video.stopPlayback();
                    onBackPressed();
                    loadInterstitial();
                }
            });
            interstitialAd.show();
        } else {
            bg_video.stopPlayback();
            super.onBackPressed();
        }
    }

    private void loadInterstitial() {
        // A new ad object is created on each call; callers set its listener just before show().
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_save_video_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Formats a time in milliseconds with the pattern dd-MM-yyyy_HH-mm-ss in the default locale
     * and time zone.
     */
    public static String setDateFormat(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
        Date date = new Date(milliseconds);
        return formatter.format(date).toUpperCase();
    }

    private void loadBanner() {
        // The AdView is created in code and added to the ad_view_container frame from the layout.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_save_video_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units for an adaptive anchored
     * banner; 1080 px at density 2.625 gives 411.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
