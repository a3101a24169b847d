/*
 * Feeds a grid of saved work items, each a path string that Glide loads with a cross-fade into a
 * 500x500-pixel card with a centered play icon. getView finds the child views and computes their
 * sizes again on every call instead of caching a holder. Tapping a cell hands its position back to
 * the hosting MyWork screen through preview.
 */
package telmenix.mynamephoto.birthdaysong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import telmenix.mynamephoto.birthdaysong.MyWork;
import telmenix.mynamephoto.birthdaysong.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class MyWorkGalleryAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    private Context mContext;

    private ArrayList<String> image;

    public MyWorkGalleryAdapter(Context c, ArrayList<String> image) {
        mContext = c;
        this.image=image;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return image.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the path, so callers must look the string up in the
        // list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.mywork_adapter, null);

        }
        RelativeLayout mainlay = (RelativeLayout) convertView.findViewById(R.id.mainLay);
        ImageView imageViewaction = (ImageView) convertView.findViewById(R.id.image);
        ImageView img = (ImageView) convertView.findViewById(R.id.bg_img);
        ImageView imgplay = (ImageView) convertView.findViewById(R.id.play_icon);
        CardView cardView = (CardView) convertView.findViewById(R.id.cardView);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(500,500);
        params.setMargins(15,10,15,25);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardView.setLayoutParams(params);
        imageViewaction.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;


        // The icon scales from a 1080x1920 reference on each axis with integer division: a
        // 1080x2340 screen gives 80 by 2340*80/1920 = 97 pixels, so it is not square on taller
        // screens.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width * 80 / 1080, height * 80 / 1920);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgplay.setLayoutParams(params2);

        String filename = image.get(position);


        Glide.with(mContext).load(filename).transition(DrawableTransitionOptions.withCrossFade()).into(imageViewaction);

        // Set again on every bind so a recycled view reports its current position; the cast
        // requires the context to be a MyWork activity, otherwise the click throws
        // ClassCastException.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MyWork) mContext).preview(position);
            }
        });

        return convertView;
    }


}
