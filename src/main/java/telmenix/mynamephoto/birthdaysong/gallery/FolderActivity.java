/*
 * Runs the first screen of photo selection. It lists every device image grouped by its MediaStore
 * bucket in a three-column grid, and shows the current selection from Utils.photos as a tray of
 * removable thumbnails. Tapping a folder opens PhotosActivity with that folder's index, which
 * reads the same static al_images list, so that list must stay unchanged while that screen is
 * open. The tray is rebuilt on every resume, so picks made in PhotosActivity show up on return.
 * The done button moves on to Arrange_Image only when more than one photo is chosen.
 */
package telmenix.mynamephoto.birthdaysong.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import telmenix.mynamephoto.birthdaysong.Arrange_Image;
import telmenix.mynamephoto.birthdaysong.R;
import telmenix.mynamephoto.birthdaysong.Utils;
import telmenix.mynamephoto.birthdaysong.adapter.Adapter_PhotosFolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class FolderActivity extends AppCompatActivity {
    /**
     * Folders found by fn_imagespath, shared statically; PhotosActivity looks entries up by the
     * index passed as "value".
     */
    public static ArrayList<Model_images> al_images = new ArrayList<Model_images>();
    private static final int REQUEST_PERMISSIONS = 100;
    public static Activity mActivity;
    /**
     * Match flag for the folder search in fn_imagespath; as a field it keeps its last value
     * between rows and between calls.
     */
    boolean boolean_folder;

    GridView gv_folder;
    Adapter_PhotosFolder obj_adapter;
    ProgressDialog progress;
    ImageView back, done;
    TextView title, listtotal;
    Typeface font1;
    ImageLoader imageLoader;
    LinearLayout addlay, clicklay;
    /**
     * Screen size in pixels, used to scale sizes designed for a 1080 by 1920 screen.
     */
    int w, h;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_foleder);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        initImageLoader();
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        back = (ImageView) findViewById(R.id.back);
        clicklay = (LinearLayout) findViewById(R.id.clicklay);
        addlay = (LinearLayout) findViewById(R.id.addlay);
        done = (ImageView) findViewById(R.id.done);
        listtotal = (TextView) findViewById(R.id.listtotal);
        title = (TextView) findViewById(R.id.title);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");


        title.setTypeface(font1);
        listtotal.setTypeface(font1);

        gv_folder = (GridView) findViewById(R.id.gv_folder);
        gv_folder.setNumColumns(3);

        gv_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                Intent intent = new Intent(getApplicationContext(), PhotosActivity.class);
                // The grid position is the index into al_images, since the adapter is built over
                // that list in the same order.
                intent.putExtra("value", i);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progress.show();
        // The dialog is shown first and the MediaStore scan is posted 200 ms later on the main
        // thread, giving the dialog time to appear before the scan holds the UI thread;
        // fn_imagespath dismisses it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fn_imagespath();
            }
        }, 200);
        setLayout();
    }

    void setLayout() {
        // Sizes scale from a 1080 by 1920 reference: on a 720 by 1280 screen, 90*720/1080 and
        // 90*1280/1920 both give 60 pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((90 * w) / 1080, (90 * h) / 1920);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(lp);
        done.setLayoutParams(lp);

        ViewGroup.LayoutParams params = clicklay.getLayoutParams();
        // Changes the existing params object in place; it is not passed back through
        // setLayoutParams.
        params.height = (76 * h) / 1920;
        params.width = (148 * w) / 1080;

    }

    @Override
    protected void onResume() {
        listtotal.setText("" + Utils.photos.size());
        title. setText("Gallery");
        // The tray is cleared and rebuilt in Utils.photos order, so tray child i holds photos
        // entry i, which the close buttons rely on.
        addlay.removeAllViews();
        for (int i = 0; i < Utils.photos.size(); i++) {
            addLay(Utils.photos.get(i));
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More than one photo is required, matching the toast's two-picture minimum.
                if (Utils.photos.size() > 1)
                    startActivity(new Intent(getApplicationContext(), Arrange_Image.class));
                else
                    Toast.makeText(getApplicationContext(), "Add 2 minimum pics", Toast.LENGTH_SHORT).show();
            }
        });
        super.onResume();
    }

    public ArrayList<Model_images> fn_imagespath() {
        int choice = 0;
        al_images.clear();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {"_data", "bucket_display_name"};
        // Sorting by datetaken descending puts each folder's paths newest first and orders folders
        // by their most recent photo; _data is the file path column.
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, "datetaken DESC");
        int column_index_data = cursor.getColumnIndexOrThrow("_data");
        int column_index_folder_name = cursor.getColumnIndexOrThrow("bucket_display_name");
        while (cursor.moveToNext()) {
            String path = cursor.getString(column_index_data);
            // Rows without a bucket name are logged and skipped.
            if (cursor.getString(column_index_folder_name) == null) {
                Log.e("AAA", "Bucket issue path : " + path);
            } else {
                Log.e("Column", path);
                Log.e("Folder", cursor.getString(column_index_folder_name));
                // Linear search for an existing folder with this bucket name; choice keeps the
                // index of the match.
                for (int i = 0; i < al_images.size(); i++) {
                    if (al_images.get(i).getStr_folder().equals(cursor.getString(column_index_folder_name))) {
                        boolean_folder = true;
                        choice = i;
                        break;
                    } else {
                        boolean_folder = false;
                    }
                }
                if (boolean_folder) {
                    // The folder's path list is copied, extended with the new path and set back,
                    // rather than appended to directly.
                    ArrayList<String> al_path = new ArrayList<>();
                    al_path.addAll(al_images.get(choice).getAl_imagepath());
                    al_path.add(path);
                    al_images.get(choice).setAl_imagepath(al_path);
                } else {
                    ArrayList<String> al_path2 = new ArrayList<>();
                    al_path2.add(path);
                    Model_images obj_model = new Model_images();
                    obj_model.setStr_folder(cursor.getString(column_index_folder_name));
                    obj_model.setAl_imagepath(al_path2);
                    al_images.add(obj_model);
                }
            }
        }
        cursor.close();
        for (int i = 0; i < al_images.size(); i++) {
            Log.e("FOLDER", al_images.get(i).getStr_folder());
            for (int j = 0; j < al_images.get(i).getAl_imagepath().size(); j++) {
                Log.e("FILE", al_images.get(i).getAl_imagepath().get(j));
            }
        }
        // Adapter is built over al_images itself, so a grid position equals a list index.
        obj_adapter = new Adapter_PhotosFolder(getApplicationContext(), al_images);
        gv_folder.setAdapter(obj_adapter);
        progress.dismiss();
        return al_images;
    }

    void addLay(final String s) {
        final View traillay = LayoutInflater.from(getApplicationContext()).inflate(R.layout.trail_hv, null, false);
        final ImageView img = traillay.findViewById(R.id.imgtrail);
        ImageView closeView = traillay.findViewById(R.id.closetrail);
        CardView cardView = traillay.findViewById(R.id.cardView);
        // The thumbnail card is a fixed 224 pixels, not scaled by screen size like the close icon
        // below.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(224, 224);
        lp1.setMargins(15, 25, 15, 25);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardView.setLayoutParams(lp1);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .build();
        ImageLoader.getInstance().displayImage("file:///" + s, img, options);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((56 * w) / 1080, (56 * h) / 1920);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeView.setLayoutParams(lp);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This thumbnail's tray index equals its index in Utils.photos, because both are
                // filled in the same order.
                int i = addlay.indexOfChild(traillay);
                Utils.photos.remove(i);
                listtotal.setText("" + Utils.photos.size());
                addlay.removeView(traillay);
            }
        });
        // Appended at the end, following the order in which onResume walks Utils.photos.
        addlay.addView(traillay);
    }

    /**
     * Configures the global ImageLoader singleton with memory and disk caching before any
     * thumbnail is displayed.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader.init(config);
    }

}
