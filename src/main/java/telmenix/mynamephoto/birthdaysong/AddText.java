/*
 * Lets the user build a text sticker by typing text, picking a font from the assets fonts folder
 * and picking a color, then renders the text view into a bitmap for Preview. onCreate wires each
 * button to one of three dialogs, each built fresh on every click, and each of them writes its
 * result straight onto the shared text view. pick_color carries the last accepted color from one
 * color dialog to the next. Sizes scale from a 1080 by 1920 design layout using the screen size
 * that onCreate reads into w and h before anything is sized. Done hands the bitmap over through
 * the static Preview.stickBit and finishes with RESULT_OK.
 */
package telmenix.mynamephoto.birthdaysong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AddText extends Activity {
    AdView adView;
    ImageView back;
    ImageView add;
    ImageView done;
    ImageView style;
    ImageView color;
    TextView title;
    TextView text;
    String[] styles;
    TextAdapter adapter;
    int w;
    int h;
    Typeface font1;
    boolean first = true;
    /**
     * Opaque ARGB color, used as the picker's starting color and after that as the last color
     * accepted with ok; cancel leaves it unchanged.
     */
    int pick_color = 0xff80ff00;
    private ColorPicker picker;
    private SVBar svBar;
    private OpacityBar opacityBar;
    private FrameLayout adContainerView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addtext);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loadBanner();


        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        done = (ImageView) findViewById(R.id.done);
        style = (ImageView) findViewById(R.id.style);
        color = (ImageView) findViewById(R.id.color);
        add = (ImageView) findViewById(R.id.add);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");

        title.setTypeface(font1);
        text.setTextSize(50);

        // Opens the text entry dialog at once, so the screen starts by asking for text; w, h and
        // font1 are already set, which the dialog needs for its sizes and fonts.
        dialog();

        try {
            // File names under assets/fonts, in the order the style grid shows them; if listing
            // throws, styles stays null and that null is what the adapter receives.
            styles = getResources().getAssets().list("fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new TextAdapter(getApplicationContext(), styles);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the text view at its current on-screen size; Bitmap.createBitmap throws
                // for a zero width or height, so this needs the view laid out with some content.
                int height = text.getHeight();
                int width = text.getWidth();
                // Clearing the background first leaves only the glyphs on the transparent
                // ARGB_8888 bitmap, so the sticker has no box behind it.
                text.setBackgroundColor(Color.TRANSPARENT);
                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                text.layout(0, 0, width, height);
                text.draw(canvas);
                // The bitmap travels through a static field of Preview, and the result intent
                // carries no extras.
                Preview.stickBit = bitmap;

                Intent intent = new Intent(getApplicationContext(),
                        Preview.class);
                setResult(Activity.RESULT_OK,
                        intent);
                finish();
            }
        });

        style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sel_text_dialog();
            }
        });

        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color_dialog();
            }
        });
        setLayout();
    }

    @SuppressWarnings("deprecation")
    void setLayout() {
        // Multiplying before dividing keeps integer precision: on a 720 by 1280 screen, back and
        // done get 90*720/1080 = 60 by 90*1280/1920 = 60 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                90 * w / 1080, 90 * h / 1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(params);
        done.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(
                321 * w / 1080, 100 * h / 1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        add.setLayoutParams(params);
        color.setLayoutParams(params);
        style.setLayoutParams(params);

    }

    @SuppressWarnings("deprecation")
    void sel_text_dialog() {
        final Dialog dialog = new Dialog(AddText.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must run before setContentView, or the dialog throws; the
        // transparent window background leaves only the layout's own content visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sel_text);
        LinearLayout mainLay = (LinearLayout) dialog
                .findViewById(R.id.mainLay);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                900 * w / 1080, 1310 * h / 1920);
        mainLay.setLayoutParams(params);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setTypeface(font1);
        GridView grid = (GridView) dialog.findViewById(R.id.stylelist);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // position indexes the same styles array the adapter was given, so the tapped cell
                // maps to its file under assets/fonts; the typeface is loaded again on each tap.
                text.setTypeface(Typeface.createFromAsset(
                        getAssets(), "fonts/" + styles[position]));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    void dialog() {
        final Dialog dialog = new Dialog(AddText.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.addtext_dialog);
        LinearLayout mainLay = (LinearLayout) dialog
                .findViewById(R.id.mainLay);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                900 * w / 1080, 600 * h / 1920);
        mainLay.setLayoutParams(params);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        // Keeps the keyboard shown as soon as the dialog opens, since typing is the only thing
        // this dialog takes.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ImageView submit = (ImageView) dialog.findViewById(R.id.submit);
        final EditText entertext = (EditText) dialog
                .findViewById(R.id.entertext);
        params = new RelativeLayout.LayoutParams(
                321 * w / 1080, 100 * h / 1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        submit.setLayoutParams(params);
        title.setTypeface(font1);
        entertext.setTypeface(font1);

        // Pre-fills the field with the current text and puts the cursor at its end, so reopening
        // the dialog edits the text rather than replacing it.
        entertext.setText(text.getText());
        entertext.setSelection(entertext.getText().length());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enter = entertext.getText().toString();
                // Only an exactly empty string is rejected: the error appears on the field and the
                // dialog stays open, while text made only of spaces is accepted.
                if (enter.equals("")) {
                    entertext.setError("Enter Text");
                } else {
                    first = false;
                    text.setText(enter);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    void color_dialog() {
        final Dialog dialog = new Dialog(AddText.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_color);
        LinearLayout mainLay = (LinearLayout) dialog
                .findViewById(R.id.mainLay);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                870 * w / 1080, 1310 * h / 1920);
        mainLay.setLayoutParams(params);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
        ImageView ok = (ImageView) dialog.findViewById(R.id.ok);
        params = new RelativeLayout.LayoutParams(
                321 * w / 1080, 100 * h / 1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancel.setLayoutParams(params);
        ok.setLayoutParams(params);
        title.setTypeface(font1);
        picker = (ColorPicker) dialog.findViewById(R.id.picker);
        svBar = (SVBar) dialog.findViewById(R.id.svbar);
        opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);
        // Width and height scale separately, so the wheel's box is square only on a screen with a
        // 9:16 shape, such as 1080 by 1920 giving 650 by 650.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(650 * w / 1080, 650 * h / 1920);
        params1.gravity = Gravity.CENTER;
        picker.setLayoutParams(params1);
        // Linking the bars to the picker makes saturation, value and opacity changes show up in
        // the wheel's color.
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        // The old center shows the last accepted color next to the new one, and both bars get the
        // same value so all three start in step.
        picker.setOldCenterColor(pick_color);
        picker.setColor(pick_color);
        svBar.setColor(pick_color);
        opacityBar.setColor(pick_color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing here discards whatever was picked; pick_color and the text color stay as
                // they were.
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only ok commits: the chosen color is kept in pick_color for the next dialog and
                // applied to the text.
                pick_color = picker.getColor();
                text.setTextColor(pick_color);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void loadBanner() {
        adContainerView = (FrameLayout) findViewById(R.id.ad_view_container);
        adView = new AdView(AddText.this);
        adView.setAdUnitId(getString(R.string.admob_banner_add_text_id));
        // Add the adView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(AddText.this);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Adaptive banners take their width in density-independent pixels: a 1080-pixel-wide
        // screen at density 2.625 gives (int) 411.43 = 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
