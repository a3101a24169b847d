/*
 * Lists sticker image files from one assets subfolder as a grid, loading each with Glide above a
 * background view taken from the layout. Every cell is a square one quarter of the screen width.
 * The sticker and its backdrop are centered inside it, at sizes scaled from a 1080-pixel reference
 * width.
 */
package telmenix.mynamephoto.birthdaysong.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import telmenix.mynamephoto.birthdaysong.R;

import com.bumptech.glide.Glide;

import java.io.InputStream;

public class StickerAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    private Context mContext;
    private String[] stickers;
    Drawable drawable;
    InputStream inputStream;
    String folder;

    public StickerAdapter(Context c, String stickers[], String folder) {
        mContext = c;
        this.stickers = stickers;
        this.folder = folder;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the file name; the name stays in the array given to the
        // constructor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.sticker_adapter, null);

        }
        RelativeLayout mainlay = (RelativeLayout) convertView.findViewById(R.id.mainlay);
        ImageView image = (ImageView) convertView.findViewById(R.id.img);
        ImageView background = (ImageView) convertView.findViewById(R.id.sticker_bg);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;


        // On a 720-pixel-wide screen this gives a 180-pixel cell shifted up by 720*8/1080 = 5
        // pixels. The sticker is 133 pixels and the background 146, so the background shows a band
        // about 13 pixels wider in total around the sticker.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 4, width / 4);
        params.setMargins(0, -(width * 8 / 1080), 0, 0);
        mainlay.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width * 200 / 1080, width * 200 / 1080);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width * 220 / 1080, width * 220 / 1080);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        background.setLayoutParams(params2);


        // stickers holds file names inside folder. The android_asset URI lets Glide read them
        // from assets.
        String filename = "file:///android_asset/" + folder + "/" + stickers[position];

        Glide.with(mContext).load(filename).into(image);


        return convertView;
    }


}
