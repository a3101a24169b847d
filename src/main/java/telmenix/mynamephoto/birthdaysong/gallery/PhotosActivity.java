/*
 * Runs the second screen of photo selection, reusing FolderActivity's layout. It shows the images
 * of the one folder picked there, and each tap adds or removes that image in Utils.photos. New
 * picks go to the front of both Utils.photos and the tray, so a tray child index matches a list
 * index, and onResume rebuilds the tray in that same order. The folder comes from
 * FolderActivity.al_images at the index passed as "value", so that list must still hold it.
 */
package telmenix.mynamephoto.birthdaysong.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import androidx.cardview.widget.CardView;

import telmenix.mynamephoto.birthdaysong.Arrange_Image;
import telmenix.mynamephoto.birthdaysong.R;
import telmenix.mynamephoto.birthdaysong.Utils;
import telmenix.mynamephoto.birthdaysong.adapter.GridViewAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PhotosActivity extends Activity {
    public static Activity mActivity;
    int int_position;
    TextView title, listtotal;
    ImageLoader imageLoader;
    Typeface font1;
    GridViewAdapter adapter;
    private GridView gridView;
    ImageView back, done;
    LinearLayout addlay, clicklay;
    int w, h;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_foleder);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initImageLoader();

        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        mActivity = this;
        back = (ImageView) findViewById(R.id.back);
        clicklay = (LinearLayout) findViewById(R.id.clicklay);
        gridView = (GridView) findViewById(R.id.gv_folder);
        // Defaults to folder 0 when no extra is given.
        int_position = getIntent().getIntExtra("value", 0);
        // The adapter gets the shared folder list and the index, not just the chosen folder's
        // paths.
        adapter = new GridViewAdapter(this, FolderActivity.al_images, int_position);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(3);

        addlay = (LinearLayout) findViewById(R.id.addlay);
        done = (ImageView) findViewById(R.id.done);
        listtotal = (TextView) findViewById(R.id.listtotal);
        title = (TextView) findViewById(R.id.title);
        title.setText(FolderActivity.al_images.get(int_position).getStr_folder());


        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");

        title.setTypeface(font1);
        listtotal.setTypeface(font1);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Path of the tapped image; grid position i indexes the chosen folder's path list.
                String s = FolderActivity.al_images.get(int_position).getAl_imagepath().get(i);
                boolean found = false;
                int j1 = 0;
                // Each entry equal to the tapped path is removed from the list along with the tray
                // view at the same index, so tapping a chosen image deselects it.
                for (; j1 < Utils.photos.size(); j1++) {
                    if (Utils.photos.get(j1).equals(FolderActivity.al_images.get(int_position).getAl_imagepath().get(i))) {
                        Utils.photos.remove(j1);
                        addlay.removeViewAt(j1);
                        listtotal.setText("" + Utils.photos.size());
                        found = true;
                    }
                }
                if (!found) {
                    // Not yet chosen: inserted at the front of the list, and addLay puts its view
                    // at tray index 0 to match.
                    Utils.photos.add(0, s);
                    addLay(s);
                }
                // Refreshes the grid after the selection has changed.
                adapter.notifyDataSetChanged();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least two images are needed to continue.
                if (Utils.photos.size() > 1)
                    startActivity(new Intent(getApplicationContext(), Arrange_Image.class));
                else
                    Toast.makeText(getApplicationContext(), "Minimum 2 Images", Toast.LENGTH_SHORT).show();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
         setLayout();
    }

    void setLayout(){
        // Scaled from the 1080 by 1920 reference, the same as in FolderActivity.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((90*w)/1080, (90*h)/1920);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(lp);
        done.setLayoutParams(lp);

        ViewGroup.LayoutParams params = clicklay.getLayoutParams();
        params.height = (76*h)/1920;
        params.width = (148*w)/1080;

    }

    @Override
    protected void onResume() {
        addlay.removeAllViews();
        listtotal.setText("" + Utils.photos.size());
        // Walks the list backwards because addLay inserts at index 0: for [a, b, c], c goes in
        // first, then b, then a, leaving the tray as a, b, c.
        for (int i = Utils.photos.size() - 1; i >= 0; i--)
            addLay(Utils.photos.get(i));
        super.onResume();
    }

    void addLay(final String s) {
        final View traillay = LayoutInflater.from(getApplicationContext()).inflate(R.layout.trail_hv, null, false);
        ImageView imageView = traillay.findViewById(R.id.imgtrail);
        ImageView closeView = traillay.findViewById(R.id.closetrail);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .build();
        ImageLoader.getInstance().displayImage("file:///" + s, imageView, options);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        CardView cardView = traillay.findViewById(R.id.cardView);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(224, 224);
        lp1.setMargins(15, 25, 15, 25);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardView.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((56 * w) / 1080, (56 * h) / 1920);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeView.setLayoutParams(lp);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tray index equals Utils.photos index, so removing at i drops this thumbnail's
                // path; the grid is refreshed as well.
                int i = addlay.indexOfChild(traillay);
                Utils.photos.remove(i);
                adapter.notifyDataSetChanged();
                listtotal.setText("" + Utils.photos.size());
                addlay.removeView(traillay);
            }
        });
        // Inserted at the front, matching Utils.photos.add(0, ...) in the item click handler.
        addlay.addView(traillay, 0);
        listtotal.setText("" + Utils.photos.size());
    }
    /**
     * Same global ImageLoader setup as FolderActivity; init runs again each time this screen is
     * created.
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
