/*
 * Copies the photos listed in Utils.photos into a temporary folder as zim<n>.jpg files, shows them
 * in a draggable grid for reordering, and on done renders each one as a screen-width square and
 * saves them in the grid's order. onCreate starts ImageSave, whose saveImage chain loads one photo
 * at a time through the image loader, advancing the shared pos index, and builds the grid adapter
 * from getFromSdcard once the last copy is written. CreateImages then draws every photo either
 * fitted over a blurred copy of itself ("r") or center-cropped (any other value), chosen by the
 * static GalleryAdapter.st, and Save writes f<i>.jpg files. After the last frame, Save renames
 * them to the d-numbered paths in the order the adapter holds, and opens Preview.
 */
package telmenix.mynamephoto.birthdaysong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import telmenix.mynamephoto.birthdaysong.adapter.GalleryAdapter;
import telmenix.mynamephoto.birthdaysong.gridview.DynamicGridView;
import telmenix.mynamephoto.birthdaysong.imageview.FastBlur;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Arrange_Image extends Activity {
    /**
     * Static handle to the latest instance, assigned in onCreate; progress below is static in the
     * same way.
     */
    public static Activity mActivity;
    GalleryAdapter adapter;
    ImageView back, done, selected_image, regular, c_crop;
    /**
     * Filled by getFromSdcard with every entry of the temp folder, not only the zim copies.
     */
    File[] listFile = null;
    DisplayImageOptions options;
    DynamicGridView arrange_grid;
    /**
     * photo holds the zim copy paths in folder-listing order; save_array holds the d-numbered
     * target path at the same index, so the fourth zim file found pairs with d003.jpg.
     */
    ArrayList<String> photo = new ArrayList<>(), save_array = new ArrayList<>();
    Handler handler = new Handler();
    /**
     * Snapshot of the adapter's items after reordering, read only by Save when it renames frames.
     */
    List<Object> temp;
    /**
     * pos is the index into Utils.photos of the photo saveImage is copying, and also the number in
     * that copy's zim file name.
     */
    int pos, screenWidth, screenHeight;
    ImageLoader imageLoader;
    Typeface font1;
    TextView title;
    String folder_name;
    InterstitialAd interstitialAd;
    public static ProgressDialog progress;
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrenge_list);

        // Creates the interstitial here, so the done handler always finds a non-null
        // interstitialAd.
        loadInterstitial();
        loadBanner();

        // screenWidth is the side length of every square frame CreateImages renders.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pos = 0;

        mActivity = this;
        // Resets the shared mode flag so each visit starts in the fitted-over-blur mode.
        GalleryAdapter.st = "r";
        // Shown by both tasks; the copy chain closes it with cancel, and Save closes it with
        // dismiss.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);

        folder_name = getResources().getString(R.string.app_name);

        c_crop = (ImageView) findViewById(R.id.c_crop);
        regular = (ImageView) findViewById(R.id.regular);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        done = (ImageView) findViewById(R.id.done);
        selected_image = (ImageView) findViewById(R.id.selected_image);
        // The preview view is a screenWidth square, and the loader draws each photo into it while
        // copying.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        selected_image.setLayoutParams(lp);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);

        arrange_grid = (DynamicGridView) findViewById(R.id.arrange_grid);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded ad, rendering waits until the ad is closed and a fresh ad is
                // requested for the next tap; without one, rendering starts at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            new CreateImages().execute();
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                } else {
                    new CreateImages().execute();
                }

            }
        });

        arrange_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters drag mode starting at the pressed cell.
                arrange_grid.startEditMode(position);
                return true;
            }
        });

        arrange_grid.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Only logs; the new order is read from the adapter later in Save.
                Log.e("Old pos : ", oldPosition + "");
                Log.e("New pos : ", newPosition + "");
            }
        });

        regular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches the flag that CreateImages reads, then asks the grid to redraw its
                // cells.
                GalleryAdapter.st = "r";
                adapter.notifyDataSetChanged();
            }
        });

        c_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GalleryAdapter.st = "c";
                adapter.notifyDataSetChanged();
            }
        });

        arrange_grid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // Dropping ends edit mode, so the next drag needs another long press.
                arrange_grid.stopEditMode();
            }
        });


        // The loader must be configured before ImageSave starts saveImage, which uses it.
        initImageLoader();

        new ImageSave().execute();

        setLayout();

    }

    /**
     * Scales control sizes from a 1080x1920 design; on a 720x1280 screen back and done become
     * 60x60 and regular and c_crop 254x73, with integer division truncating.
     */
    void setLayout() {
        int x = getResources().getDisplayMetrics().widthPixels;
        int y = getResources().getDisplayMetrics().heightPixels;


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((90 * x) / 1080, (90 * y) / 1920);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // One params object is shared by back and done, and another by both mode buttons.
        back.setLayoutParams(lp);
        done.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((382 * x) / 1080, (110 * y) / 1920);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        regular.setLayoutParams(lp1);
        c_crop.setLayoutParams(lp1);
    }


    /**
     * Builds photo and save_array in step from the temp folder; if the folder does not exist both
     * lists stay as they were.
     */
    public void getFromSdcard() {
        int i, count = 0;
        File file = new File(Environment.getExternalStorageDirectory(), folder_name+"/"+getString(R.string.temp_folder));

        if (file.isDirectory()) {
            listFile = file.listFiles();


            for (i = 0; i < listFile.length; i++) {
                // Any name containing zim counts, so the list is whatever zim files the folder
                // holds at that moment.
                if (listFile[i].getName().contains("zim")) {
                    photo.add(listFile[i].getAbsolutePath());
                    // Pads the counter to three digits: 7 gives d007.jpg, 42 gives d042.jpg, 123
                    // gives d123.jpg.
                    if(count < 10)
                    {
                        save_array.add(file.getAbsolutePath()+"/d00"+count+".jpg");
                    }
                    else if(count < 100)
                    {
                        save_array.add(file.getAbsolutePath()+"/d0"+count+".jpg");
                    }
                    else
                    {
                        save_array.add(file.getAbsolutePath()+"/d"+count+".jpg");
                    }
                    count++;
                }
            }


        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Scales to cover the target box and crops the overflow equally from both sides; height comes
     * before width here. Example: 400x300 into 200x200 uses scale max(0.5, 0.667) = 0.667, giving
     * 266.7x200 drawn at left -33.3, so 33 pixels are cut from each side.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;
    }

    private Bitmap createSquaredBitmap(Bitmap srcBmp) {
        // Builds a square of side screenWidth: a cover-cropped, blurred copy of the photo as
        // background, with the whole photo fitted on top.
        return ConvetrSameSizeNew(this, srcBmp, scaleCenterCropblur(srcBmp, screenWidth, screenWidth), screenWidth, screenWidth);

    }

    /**
     * Writes frame pic_pos as f<pic_pos>.jpg at quality 100. CreateImages calls it in ascending
     * order, so the call for the last index runs only after every other frame exists.
     */
    void Save(Bitmap b, int pic_pos) {
        String filepath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        String filename = "f" + pic_pos + ".jpg";
        // create a File object for the parent directory

        File wallpaperDirectory = new File(filepath + File.separator + getString(R.string.temp_folder));
        // have the object build the directory structure, if needed.
        wallpaperDirectory.mkdirs();
        // create a File object for the output file
        File outputFile = new File(wallpaperDirectory, filename);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try (FileOutputStream outStream = new FileOutputStream(outputFile)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            // Renaming waits for the last frame because it needs every f file on disk.
            if (pic_pos == photo.size() - 1) {

                try {
                    // rename the saved frames into the order chosen in the grid
                    temp = adapter.getItems();
                    for (int i = 0; i < temp.size(); i++) {
                        // temp.get(i) is the path shown in grid slot i, and indexOf gives its
                        // original index, which is its f number; if the third photo was dragged to
                        // the front, f2.jpg becomes d000.jpg.
                        File f = new File(wallpaperDirectory, "f" + photo.indexOf(temp.get(i)) + ".jpg");
                        f.renameTo(new File(save_array.get(i)));
                    }


                } catch (Exception e) {
                    // A rename error stops the remaining renames, but the dialog is still
                    // dismissed and Preview still opens.
                    e.toString();
                }
                progress.dismiss();
                startActivity(new Intent(getApplicationContext(), Preview.class));

            }

        } catch (Exception e) {
            Log.e("Save : ", "Failed");
            // Ends the wait, so that done can be tapped again.
            progress.dismiss();
            // Save runs on the task's background thread, so the toast is posted to the handler
            // created with the activity.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Arrange_Image.this, "Frames could not be saved", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Scales so the longer side equals newWidth and keeps the aspect ratio, truncating with
     * integer division. A 2000x1500 photo with 1080 becomes 1080x810; a 1500x2000 photo gives
     * temp_width 810, so it becomes 810x1080.
     */
    public Bitmap bitmapResize(Bitmap imageBitmap, int newWidth) {
        int newHeight;
        int temp_width;
        int i_h = imageBitmap.getHeight();
        int i_w = imageBitmap.getWidth();

        if (i_w >= i_h) {
            newHeight = (i_h * newWidth) / i_w;
            if (newHeight > newWidth) {
                temp_width = (newWidth * newWidth) / newHeight;
                newHeight = newWidth;
                newWidth = temp_width;
            }

        } else {
            temp_width = (i_w * newWidth) / i_h;
            if (temp_width > newWidth) {
                newHeight = (newWidth * newWidth) / temp_width;
            } else {
                newHeight = newWidth;
                newWidth = temp_width;
            }
        }


        Bitmap scaledBMP = Bitmap.createScaledBitmap(imageBitmap, newWidth, newHeight, true);
        return scaledBMP;
    }


    /**
     * Blurs src with radius 25 and draws sentBitmap over it, scaled to fit inside newW x newH and
     * centered; the blurred bitmap is the result.
     */
    public static Bitmap ConvetrSameSizeNew(Context context, Bitmap sentBitmap, Bitmap src, int newW, int newH) {

        Bitmap blurred = FastBlur.doBlur(context, src, 25, true);

        Canvas c = new Canvas(blurred);
        Paint p = new Paint();
        float WIDTH = sentBitmap.getWidth();
        float HEIGHT = sentBitmap.getHeight();
        float widthRatio = newW / WIDTH;
        float heightRatio = newH / HEIGHT;

        float translationY = 0, translationX = 0;
        // Tries fitting by width first. For 2000x1500 into 1080x1080 the ratio is 0.54 and
        // translationY = (1080 - 810) / 2 = 135.
        translationY = (newH - (HEIGHT * widthRatio)) / 2;
        // A negative offset means the image is too tall for a width fit. For 1500x2000, 2000 x
        // 0.72 = 1440 gives -180, so it switches to the height ratio 0.54 and centers horizontally
        // with translationX = 135.
        if (translationY < 0) {
            translationY = 0;
            translationX = (newW - (WIDTH * heightRatio)) / 2;
            widthRatio = heightRatio;
        }

        // draw the original image fitted and centered over the blurred background
        Matrix transformation = new Matrix();
        transformation.postTranslate(translationX, translationY);
        // preScale after postTranslate makes the matrix scale each point first and then translate
        // it, so the offsets are in output pixels.
        transformation.preScale(widthRatio, widthRatio);
        c.drawBitmap(sentBitmap, transformation, p);

        return blurred;
    }

    /**
     * Unlike scaleCenterCrop, this takes width before height and returns the source object itself
     * when it already has the target size.
     */
    public static Bitmap scaleCenterCropblur(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        if (sourceWidth == newWidth && sourceHeight == newHeight) {
            return source;
        }

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;

    }

    /**
     * Loads Utils.photos[pos] and writes it as zim<pos>.jpg at quality 90, then calls itself for
     * the next index. A load or write failure cancels the dialog, ends the chain and leaves.
     */
    void saveImage() {
        // Default options replace the field on every call, so the loader's global defaults set in
        // initImageLoader apply.
        options = new DisplayImageOptions.Builder().build();
        // The path is turned into a file URI; the loaded bitmap also appears in selected_image.
        imageLoader.displayImage(("file:///" + Utils.photos.get(pos)), selected_image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.e("Load :", "Start");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("Load :", "Fail");
                progress.cancel();
                leave();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.e("Load :", "complete " + pos);
                String filepath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
                String filename = "zim" + pos + ".jpg";
                // create a File object for the parent directory

                File wallpaperDirectory = new File(filepath + File.separator + getString(R.string.temp_folder));
                // have the object build the directory structure, if needed.
                wallpaperDirectory.mkdirs();
                // create a File object for the output file
                File outputFile = new File(wallpaperDirectory, filename);
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                try (FileOutputStream outStream = new FileOutputStream(outputFile)) {
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                    outStream.flush();
                    outStream.close();

                    // pos advances only after a successful write. A write error ends the chain
                    // without building the grid, and leaves.
                    pos++;
                    // After the last photo, the grid is built one second later on the handler, off
                    // the loader's callback.
                    if (pos == Utils.photos.size()) {

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is fed from the files found on disk, not from
                                // Utils.photos, and photo and save_array are filled here just
                                // before the adapter is created.
                                getFromSdcard();

                                progress.cancel();
                                adapter = new GalleryAdapter(Arrange_Image.this, photo, 2);
                                arrange_grid.setAdapter(adapter);
                            }
                        }, 1000);
                    } else {
                        // The next load starts from inside this callback, so at most one photo is
                        // loading or being written at any time.
                        saveImage();
                    }

                } catch (Exception e) {

                    Log.e("Save : ", "Failed");
                    progress.cancel();
                    leave();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * A photo that can't be loaded or copied leaves the grid unbuilt, so the screen says so and
     * goes back to the picker. Called from the loader's thread.
     */
    void leave() {
        // Both the toast and finish run later through the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Arrange_Image.this, "Photos could not be copied", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Configures the shared ImageLoader singleton with memory and disk caching, and clears the
     * target view before each load.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Create global configuration and initialize ImageLoader with this
        // configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).build();

        imageLoader.init(config);

    }


    /**
     * Its background work only starts the first load, so the dialog shown here stays up until the
     * saveImage chain closes it, not when this task ends.
     */
    class ImageSave extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... params) {

            saveImage();

            return null;
        }
    }


    /**
     * Renders and saves every frame on a background thread; the dialog it shows is dismissed by
     * Save after the last frame.
     */
    class CreateImages extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... params) {

            // Example for the crop branch with screenWidth 1080: a 1500x2000 photo is resized to
            // 810x1080, then cover-scaled by 1.333 to 1080x1440 at top -180, keeping the middle
            // square.
            if (GalleryAdapter.st.equals("r")) {
                for (int i = 0; i < photo.size(); i++) {
                    // Each photo is decoded at full size from its zim copy before rendering.
                    Bitmap b = bitmapResize(createSquaredBitmap(BitmapFactory.decodeFile(photo.get(i))), screenWidth);
                    // Frames are saved in index order, which Save relies on to rename only after
                    // the last one.
                    Save(b, i);

                }
            } else {
                for (int i = 0; i < photo.size(); i++) {
                    Bitmap b = bitmapResize(BitmapFactory.decodeFile(photo.get(i)), screenWidth);
                    Bitmap b1 = scaleCenterCrop(b, screenWidth, screenWidth);
                    Save(b1, i);
                }


            }

            return null;
        }
    }

    private void loadInterstitial() {
        // A new ad object is created each time, because the done handler loads a replacement after
        // one is shown.
        interstitialAd = new InterstitialAd(Arrange_Image.this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_arrange_image_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadBanner() {
        // The banner is added to the container before it is sized and its request is made.
        adContainerView = (FrameLayout) findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_arrange_image_id));
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width to density-independent units for the adaptive banner; for example,
     * 1080 pixels at density 3 gives 360.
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
