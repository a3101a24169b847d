/*
 * Adapter for a list of font choices: each row's TextView is drawn in the typeface loaded from
 * assets at "fonts/" plus the name at that position, and a bullet image is sized and indented
 * relative to screen width. getItem and getItemId both return the position, so callers map a
 * selection back to fonts[position] themselves.
 */
package telmenix.mynamephoto.birthdaysong;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextAdapter extends BaseAdapter {

    private Context mContext;
    private String[] fonts;
    LayoutInflater inflater = null;

    Typeface custom_font;

    public TextAdapter(Context mContext, String[] fonts) {
        this.mContext = mContext;
        this.fonts = fonts;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; the layout is inflated only when no old view is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_adapter, null);
        }


        TextView tv = (TextView) convertView.findViewById(R.id.t);

        ImageView bullet = (ImageView) convertView.findViewById(R.id.bulletr);


        // The typeface is loaded from assets on every getView call, including for recycled rows.
        custom_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fonts[position]);
        tv.setTypeface(custom_font);




        int width, height;
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        // Both sides come from screen width, so the bullet is square: 32 px at 1080 wide,
        // 720*32/1080 = 21 px at 720 wide, with a left margin of 720*50/1080 = 33 px.
        width = screenWidth * 32 / 1080;
        height = screenWidth * 32 / 1080;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.setMargins(screenWidth * 50 / 1080, 0, 0, 0);
        bullet.setLayoutParams(lp);

        return convertView;
    }
}
