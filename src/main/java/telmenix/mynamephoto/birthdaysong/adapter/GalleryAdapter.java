/*
 * Binds each grid item to a rounded image tile loaded from a local file path through Universal
 * Image Loader. A view holder, stored in the view's tag, sizes the tile from the screen dimensions
 * once per inflated view, so on reuse getView only changes the scale type and the image. The
 * static st flag is shared by every instance, so setting it changes how tiles are scaled on the
 * next getView call in all of them.
 */
package telmenix.mynamephoto.birthdaysong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import telmenix.mynamephoto.birthdaysong.R;
import telmenix.mynamephoto.birthdaysong.gridview.BaseDynamicGridAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseDynamicGridAdapter {
    Context mContext;
    /**
     * Starts as "r", so tiles fit inside their frame until something sets it to "c".
     */
    public static String st="r";
    int screenWidth,screenHeight;

    public GalleryAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        mContext=context;
        // Read once here; the holder uses these pixel sizes for every tile, so they are not
        // refreshed if the display metrics change later.
        screenWidth=mContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight=mContext.getResources().getDisplayMetrics().heightPixels;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // "c" means center-crop, anything else fits the image inside
        if (st.equals("c")){
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The item's toString is used as the file path, so list items must render as a path.
        holder.build(getItem(position).toString());
        return convertView;
    }

    private class ViewHolder {
        RoundedImageView image;
        RelativeLayout mainlay;



        private ViewHolder(View view) {

            image = (RoundedImageView) view.findViewById(R.id.image);
            mainlay=(RelativeLayout)view.findViewById(R.id.mainlay);
            // Sizes scale from a 1080x1920 reference with integer division: on a 720x1280 screen
            // the frame is 720*523/1080 = 348 by 1280*480/1920 = 320 pixels, and the image below
            // it is 340 by 310 with a 6-pixel corner radius.
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(screenWidth*523/1080,screenHeight*480/1920);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0,screenWidth*10/1080,0,0);
            mainlay.setLayoutParams(params);

            RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(screenWidth*510/1080,screenHeight*465/1920);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params1.setMargins(0,screenHeight*5/1920,0,0);
            image.setLayoutParams(params1);
            image.setCornerRadius(screenWidth*10/1080);

        }




        void build(String path) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage("file:///" + path, image, defaultOptions);
        }
    }
}
