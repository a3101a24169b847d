/*
 * Lists the image files in the "sticker" assets folder in a four-column grid and, when one is
 * tapped, decodes it into a Bitmap, stores it in the static Preview.stickBit and finishes with
 * RESULT_OK. The result intent carries no data, so the caller reads the chosen image from that
 * static field. A banner ad is loaded into ad_view_container on creation, and setLayout sizes the
 * back button to the screen.
 */
package telmenix.mynamephoto.birthdaysong;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import telmenix.mynamephoto.birthdaysong.adapter.StickerAdapter;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;

public class Select_Sticker extends Activity
{
    ImageView back;
    GridView grid;
    /**
     * Asset folder the names in sticker are relative to; it is joined with a name to open the
     * file.
     */
    String folder;
    /**
     * File names from the assets folder; grid positions index into this array because the adapter
     * is given the same array.
     */
    String[] sticker;

    StickerAdapter adapter;
    Typeface font;
    TextView title;

    InputStream stickerStream;
    Drawable stickerDrawable;

    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_sticker);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loadBanner();

        font = Typeface.createFromAsset(getAssets(), "Montserrat-Light_0.otf");

        grid=(GridView)findViewById(R.id.grid);

        title=(TextView)findViewById(R.id.title);
        title.setTypeface(font);

        back= (ImageView) findViewById(R.id.back);

        try {
            grid.setNumColumns(4);
            title.setText("Sticker");
            folder="sticker";
            // AssetManager.list returns names relative to the folder, not full paths, which is why
            // the click handler prefixes folder and "/".
            sticker = getResources().getAssets().list("sticker");
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        adapter=new StickerAdapter(Select_Sticker.this,sticker,folder);
        grid.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                try {
                    // Opens e.g. "sticker/" followed by the tapped name; the stream is closed once
                    // the drawable is decoded.
                    stickerStream = getAssets().open(folder+"/"+sticker[position]);
                    // load image as Drawable
                    stickerDrawable = Drawable.createFromStream(stickerStream, null);
                    stickerStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For a plain bitmap image the decoded drawable is a BitmapDrawable, whose Bitmap
                // is handed to Preview through its static field.
                Preview.stickBit = ((BitmapDrawable) stickerDrawable).getBitmap();

                // The result holds only the OK code; the picked bitmap travels through
                // Preview.stickBit.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });


        setLayout();
    }



    /**
     * Sizes the back button from a 1080x1920 reference; on a 720x1280 screen it becomes 60 by 60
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
    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_select_sticker_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units for an adaptive anchored
     * banner; 720 px at density 2.0 gives 360.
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
