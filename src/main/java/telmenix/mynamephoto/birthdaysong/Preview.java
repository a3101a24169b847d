/*
 * Shows a slideshow of the prepared photos in time with the chosen music, lets the user lay
 * sticker and text images over it, then burns that overlay into every photo and has the photos
 * made into a video. onCreate loads the photo paths from the temp folder and starts playback, and
 * start re-posts itself on handler to step through photo2 while the player runs. On done,
 * Save_Sticker snapshots frame to sticker.png, Create_Image composites it into each photo on a
 * background thread, and Save, after the last photo, renames the files and starts CreateVideo.
 * addMusic, setComplete and setFailed report the later stages and write to the dialog views that
 * saveprog_dialog sets up, so that dialog must be shown first.
 */
package telmenix.mynamephoto.birthdaysong;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import telmenix.mynamephoto.birthdaysong.async.AddMusic;
import telmenix.mynamephoto.birthdaysong.async.CreateVideo;
import telmenix.mynamephoto.birthdaysong.gallery.FolderActivity;
import telmenix.mynamephoto.birthdaysong.gallery.PhotosActivity;
import telmenix.mynamephoto.birthdaysong.sticker.StickerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Preview extends AppCompatActivity {

    /**
     * Sticker views in the stacking order this class tracks; onTop moves one to the end and
     * onDeleteClick removes it.
     */
    private ArrayList<View> mViews = new ArrayList<View>();
    /**
     * The sticker now in edit mode, or null before the first one is added.
     */
    StickerView mCurrentView;
    String videoName;
    ImageView image_preview, sticker, play_pause, back, done, text;
    /**
     * Static, so other classes can reach the square preview area without a reference to this
     * activity.
     */
    public static RelativeLayout container;
    FrameLayout frame;
    /**
     * pos indexes photo2 during the slideshow; STICKER is the request code for both the sticker
     * and text pickers; w and h are the screen size in pixels, read in onCreate.
     */
    int pos, STICKER=1111, w, h;
    TextView title, txt_pro;
    Typeface font1;
    Handler handler = new Handler();
    /**
     * Absolute paths of the frame images, sorted by name; the slideshow and the compositing both
     * walk this list.
     */
    ArrayList<String> photo2 = new ArrayList<String>();
    MediaPlayer player;
    File[] listFile = null;
    /**
     * The image a picker leaves behind for addStickerView to wrap in a new StickerView.
     */
    public static Bitmap stickBit;
    SeekBar pro_seek;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);

        // Starts loading the ad now so it may be ready by the time done is pressed.
        loadInterstitial();
        w = this.getResources().getDisplayMetrics().widthPixels;
        h = this.getResources().getDisplayMetrics().heightPixels;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        font1=Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");

        back=(ImageView)findViewById(R.id.back);
        done=(ImageView)findViewById(R.id.done);
        play_pause=(ImageView)findViewById(R.id.play_pause);
        image_preview=(ImageView)findViewById(R.id.image_preview);
        sticker=(ImageView)findViewById(R.id.sticker);
        text=(ImageView)findViewById(R.id.text);
        container=(RelativeLayout)findViewById(R.id.container);
        frame=(FrameLayout)findViewById(R.id.frame);
        title=(TextView)findViewById(R.id.title);
        title.setTypeface(font1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles: a running player is stopped and the slideshow rewound; otherwise music
                // and slideshow restart from the first photo.
                if(player.isPlaying())
                {
                    resetPlayer();
                }
                else
                {
                    setPlayer();
                    play_pause.setImageResource(R.drawable.pause2);
                }
            }
        });

        image_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentView != null)
                {
                    mCurrentView.setInEdit(false);
                }
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both branches do the same work; with an ad loaded it first waits for the ad to
                // close, then loads a fresh one.
                if( interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            resetPlayer();
                            // Closes the earlier screens through their static references, so each
                            // of them must still be set when this runs.
                            Arrange_Image.mActivity.finish();
                            EnterName.mActivity.finish();
                            FolderActivity.mActivity.finish();
                            PhotosActivity.mActivity.finish();
                            Utils.complete = false;
                            if(mCurrentView != null)
                            {
                                mCurrentView.setInEdit(false);
                            }
                            // The dialog must be up before saving, as its progress views are
                            // written by addMusic and setComplete.
                            saveprog_dialog();
                            Save_Sticker();

                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                }else {
                    resetPlayer();
                    Arrange_Image.mActivity.finish();
                    EnterName.mActivity.finish();
                    FolderActivity.mActivity.finish();
                    PhotosActivity.mActivity.finish();
                    Utils.complete = false;
                    if(mCurrentView != null)
                    {
                        mCurrentView.setInEdit(false);
                    }
                    saveprog_dialog();
                    Save_Sticker();
                }
            }
        });

        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both pickers share one request code, so onActivityResult handles a text result
                // exactly like a sticker.
                startActivityForResult(new Intent(getApplicationContext(),Select_Sticker.class),STICKER);
            }
        });

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getApplicationContext(),AddText.class),STICKER);
            }
        });

        // Created before getFromSdcard, whose setPlayer call uses it at once.
        player=new MediaPlayer();
        // Fills photo2 and then starts the music and slideshow.
        getFromSdcard();
        setLayout();
        define_ffmpeg();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Scales fixed sizes drawn for a 1080 by 1920 screen to this one; on a 720 by 1280 screen,
     * back and done become 720*90/1080 = 60 by 1280*90/1920 = 60 pixels.
     */
    void setLayout()
    {
        RelativeLayout.LayoutParams para= new RelativeLayout.LayoutParams(w* 90/1080,h* 90/1920);
        para.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(para);
        done.setLayoutParams(para);

        // The preview area is a square as wide as the screen.
        RelativeLayout.LayoutParams para1= new RelativeLayout.LayoutParams(w,w);
        para1.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(para1);

        RelativeLayout.LayoutParams para2= new RelativeLayout.LayoutParams(w*109/1080,h* 109/1920);
        para2.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(para2);

        // One params object is shared by sticker and text, as para is by back and done.
        RelativeLayout.LayoutParams para3= new RelativeLayout.LayoutParams(w*382/1080,h* 110/1920);
        para3.addRule(RelativeLayout.CENTER_IN_PARENT);
        sticker.setLayoutParams(para3);
        text.setLayoutParams(para3);
    }

    /**
     * Shows photo2[pos], then after one time slot advances pos and calls itself again, for as long
     * as the player keeps playing.
     */
    void start()
    {
        build(photo2.get(pos),image_preview);

        // Spreads 68 seconds over the photo count in milliseconds, e.g. 17 photos give 4000 ms
        // each; Utils.photos must not be empty, or the integer division throws.
        int time = 68000/Utils.photos.size();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the music has stopped by then, the chain ends here without re-posting; after
                // the last photo the player is reset.
                if(player.isPlaying())
                {
                    pos++;
                    if(pos<photo2.size()){
                        start();
                    }else {
                        resetPlayer();
                    }
                }
            }
        },time);
    }

    /**
     * Restarts the music from the start of Utils.music_path and the slideshow from photo 0; any
     * exception on the way is caught and ignored.
     */
    void setPlayer()
    {
        try {
            player.reset();
            player.setDataSource(Utils.music_path);
            player.prepare();
            player.start();
            // At the end of the track the music is rewound and the first photo shown; start's
            // pending step then finds the player stopped and ends the chain.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    player.seekTo(0);
                    play_pause.setImageResource(R.drawable.play2);
                    build(photo2.get(0),image_preview);
                }
            });
            pos=0;
            start();
        }catch (Exception e){
            e.toString();
        }
    }

    void resetPlayer()
    {
        // After reset, isPlaying reports false, which both the play button and start test.
        player.reset();
        // Drops every pending runnable on this handler, which ends the slideshow chain.
        // setComplete's delayed step is on another handler and still runs.
        handler.removeCallbacksAndMessages(null);
        build(photo2.get(0),image_preview);
        play_pause.setImageResource(R.drawable.play2);
    }

    /**
     * Loads a local file path through Universal Image Loader with default options into the given
     * view.
     */
    void build(String path, ImageView imageView)
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .build();
        ImageLoader.getInstance().displayImage("file:///" +path, imageView,options);
    }

    public void getFromSdcard()
    {
        // Rebuilt from scratch on each call.
        photo2.clear();
        String DirectoryName=Environment.getExternalStorageDirectory() + File.separator+ getString(R.string.app_name) + File.separator+ getString(R.string.temp_folder);
        File file = new File(DirectoryName);
        if (file.isDirectory())
        {
            listFile = file.listFiles();
            // Keeps only entries whose names contain "d"; walking backwards has no effect on the
            // result because the list is sorted next.
            for (int i = listFile.length-1; i >= 0; i--)
            {
                if(listFile[i].getName().contains("d")) {
                    photo2.add(listFile[i].getAbsolutePath());
                }
            }
            // Plain case-insensitive string order, so frame numbers only come out in numeric order
            // when they are written at equal width.
            Collections.sort(photo2, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareToIgnoreCase(t1);
                }
            });
        }
        // Called even when the folder is missing and photo2 stays empty.
        setPlayer();
    }

    void saveprog_dialog()
    {
        final Dialog dialog =new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.savepro_dialog);
        // Cannot be cancelled, so it stays up until setComplete or setFailed finishes the activity.
        dialog.setCancelable(false);
        LinearLayout mainLay = (LinearLayout) dialog.findViewById(R.id.mainLay);
        ImageView image=(ImageView) dialog.findViewById(R.id.gif);
        try {
            Glide.with(this).load(R.drawable.progif).into(image);
        }catch (Exception e){}

        int w = this.getResources().getDisplayMetrics().widthPixels;
        int h = this.getResources().getDisplayMetrics().heightPixels;
        // Dialog body sized as 900 by 600 on a 1080 by 1920 screen, scaled to this one.
        RelativeLayout.LayoutParams para=new RelativeLayout.LayoutParams(w*900/1080,h*600/1920);
        mainLay.setLayoutParams(para);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        // Kept in fields so the progress callback in addMusic and setComplete can update this
        // dialog.
        txt_pro = (TextView) dialog.findViewById(R.id.txt_pro);
        title.setTypeface(font1);
        txt_pro.setTypeface(font1);
        message.setTypeface(font1);
        pro_seek=(SeekBar)dialog.findViewById(R.id.pro_seek);
        // Progress is shown in percent.
        pro_seek.setMax(100);
        dialog.show();
    }

    public void addMusic(String file_name)
    {
        // A throwaway player, used only to read the length of file_name and released straight
        // away.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(this, Uri.parse(file_name));
            mp.prepare();
            int duration = mp.getDuration();
            mp.release();
            // Milliseconds to whole seconds, truncated, e.g. 65400 becomes 65.
            duration=duration/1000;

            String m_folderPath = Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.app_name);
            m_folderPath = m_folderPath + "/Video";
            File m_file_update = new File(m_folderPath).getAbsoluteFile();
            // The output goes to the Video folder under the app folder, named from videoName,
            // which Save sets before starting CreateVideo.
            final String ofile_path = m_file_update +  File.separator + videoName + ".mp4";

            new AddMusic(this, "0", duration + "",file_name, "0", Utils.music_path, "68", ofile_path, new AddMusic.onProgressUpdate() {
                public void onProgress(final int progress) {
                    Preview.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress arrives scaled by 1000 and is turned into a percent; the
                            // text shows any value, but only 1 to 100 reach the seek bar.
                            int p = progress/1000;
                            txt_pro.setText(p+"%");
                            Log.e("AAA","music add progess : "+ p);
                            if(p>0 && p<=100) pro_seek.setProgress(p);
                        }
                    });
                }
            }).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setComplete(final String path)
    {
        // Forces a full bar, whatever the last progress callback reported.
        txt_pro.setText("100%");
        pro_seek.setProgress(100);
        // Waits one second after showing 100%, then opens the result screen once the media scan of
        // the finished video completes.
        // A handler of its own, so that resetPlayer on a pause does not drop this step.
        new Handler().postDelayed(new Runnable(){
            public void run(){
                MediaScannerConnection.scanFile(Preview.this, new String[] {
                        path }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        startActivity(new Intent(getApplicationContext(),Save_Video.class));
                        finish();
                    }
                });

            }
        }, 1000);
    }

    /**
     * Called when the video could not be made: says so and leaves, as setComplete does.
     */
    public void setFailed()
    {
        Toast.makeText(this, "Video could not be made", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onPause() {
        // Stops music and slideshow whenever the screen leaves the foreground, including when a
        // picker is opened.
        resetPlayer();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker adds nothing.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == STICKER) {
                // stickBit must hold the chosen image by the time the picker returns OK.
                addStickerView();
            }
        }
    }

    private void addStickerView() {

        final StickerView stickerView = new StickerView(this);

        stickerView.SetStickBitmap(stickBit);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                frame.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Moves edit mode to the tapped sticker, so only one is in edit at a time.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Only reorders mViews, returning early if the view is already last; the child
                // order inside frame is left as it is.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each sticker view fills the whole frame.
        frame.addView(stickerView, lp);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    private void setCurrentEdit(StickerView stickerView) {
        // The first sticker finds no earlier view to take out of edit mode.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Path of the captured overlay, set by Save_Sticker and read by Create_Image.
     */
    String sticker_path;

    void Save_Sticker()
    {
        String m_folderPath = Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.app_name);
        // Turning the cache off and on discards any earlier snapshot, so the capture shows the
        // stickers as they are now.
        frame.setDrawingCacheEnabled(false);
        frame.setDrawingCacheEnabled(true);
        frame.buildDrawingCache();
        Bitmap bitMap2 = frame.getDrawingCache();

        File folder = new File(m_folderPath + File.separator  + this.getResources().getString(R.string.temp_folder));
        folder.mkdirs();
        File captureFile = new File(folder, "sticker.png");
        sticker_path = captureFile.getAbsolutePath();
        if (captureFile.exists())
            captureFile.delete();

        try {
            FileOutputStream outPut = new FileOutputStream(captureFile);
            // PNG keeps the transparent areas around the stickers; the quality value is ignored
            // for PNG.
            bitMap2.compress(Bitmap.CompressFormat.PNG, 90, outPut);
            outPut.flush();
            outPut.close();

            // Compositing runs off the main thread; only a failure before this point calls
            // setFailed directly.
            new Create_Image().execute();

        } catch (Exception e) {
            Log.e("Save : ","Failed");
            setFailed();
        }
    }

    class Create_Image extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

        }

        @Override
        protected String doInBackground(String... args) {

            // Decoded once and drawn onto every photo.
            Bitmap stick = BitmapFactory.decodeFile(sticker_path);
            for (int i = 0; i < photo2.size(); i++){

                // Each photo is decoded at full size and then overwritten in place by Save.
                Bitmap bitMap1 = BitmapFactory.decodeFile(photo2.get(i));
                Bitmap combined = createSquaredBitmap(bitMap1,stick);
                Save(combined, photo2.get(i),i);

            }
            return null;
        }
    }

    /**
     * Makes a square of side max(width, height) filled black, e.g. 800 by 600 gives 800 by 800
     * with the photo in the top 600 rows and black below; the sticker image is drawn unscaled.
     */
    private Bitmap createSquaredBitmap(Bitmap finalBitmap, Bitmap mystick) {

        int dstWidth = Math.max(finalBitmap.getWidth(), finalBitmap.getHeight());
        int dstHeight = Math.max(finalBitmap.getWidth(), finalBitmap.getHeight());

        Bitmap dstBitmap = Bitmap.createBitmap(
                dstWidth,
                dstHeight,
                Bitmap.Config.ARGB_4444
        );

        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawColor(Color.BLACK);
        // Photo first, then the sticker overlay on top, both at the top-left corner
        canvas.drawBitmap(
                finalBitmap,
                0,
                0,
                null
        );

        canvas.drawBitmap(
                mystick,
                0,
                0,
                null
        );
        return dstBitmap;
    }

    /**
     * Writes a composited frame over its source file as JPEG at quality 100; pos is the frame's
     * index in photo2.
     */
    void Save(Bitmap outPut, String listFile, int pos)
    {
        File file = new File(listFile);
        if (file.exists())
            file.delete();

        try {
            FileOutputStream out1 = new FileOutputStream(file);
            outPut.compress(Bitmap.CompressFormat.JPEG, 100, out1);
            out1.flush();
            out1.close();

             // Frames are saved one after another, so the renaming and the video start happen only
             // once, after the last one is written.
             if(pos == photo2.size() -1)
             {
                 // Strip the zero padding from the frame file names
                 for (int i = 0; i < photo2.size(); i++)
                 {
                     String a = photo2.get(i);
                     // Turns d005 at index 5 into d5, and d012 at index 12 into d12 through the
                     // second replace; a name changes only when its number equals its position in
                     // photo2.
                     String b1 = a.replace("d00"+i, "d"+i);
                     String b2 = b1.replace("d0"+i, "d"+i);

                     File from      = new File(photo2.get(i));
                     File to        = new File(b2);
                     // photo2 still holds the old, padded names afterwards.
                     from.renameTo(to);
                 }

                 // Seconds per photo, rounded to five decimals, then inverted into a frame rate.
                 // Both are written with a dot, whatever the device's language, as ffmpeg reads
                 // them. For example, 16 photos give 64/16 = 4 s, so the rate is "0.25".
                 int music_duration = 64;
                 double photo_duration = music_duration / (double)Utils.photos.size();
                 // With 3 photos, 64/3 is kept as 21.33333, and its inverse 0.046875007 is written
                 // as 0.04688.
                 photo_duration = 1/Double.parseDouble(new DecimalFormat("##.#####", new DecimalFormatSymbols(Locale.US)).format(photo_duration));
                 String photo_duration2 = new DecimalFormat("##.#####", new DecimalFormatSymbols(Locale.US)).format(photo_duration);

                 Log.e("FPS",""+photo_duration2);

                 // Must be set here, before CreateVideo runs, since addMusic builds the output
                 // path from it.
                 videoName = "Song_" + Save_Video.setDateFormat(System.currentTimeMillis());
                 new CreateVideo(Preview.this, photo_duration2).execute();

                 // Cleared only after its count has fed the rate above.
                 Utils.photos.clear();
             }

        } catch (Exception e) {
            Log.e("Save : ","Failed");
            // Save runs on the background thread, so setFailed is posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFailed();
                }
            });
        }
    }

    void define_ffmpeg()
    {
    }

    /**
     * Replaces the previous ad object with a freshly loaded one on each call.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_preview_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
