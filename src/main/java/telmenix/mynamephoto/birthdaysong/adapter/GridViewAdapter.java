/*
 * Shows the images of one folder out of a list of folders, with int_position choosing which
 * folder's image paths fill the grid. Each cell loads its file through Universal Image Loader into
 * a fixed 300x300-pixel card. It also shows a selection mark when the path already appears in
 * Utils.photos. Every position is given its own view type, so a recycled view is only handed back
 * for the position it was built for.
 */
package telmenix.mynamephoto.birthdaysong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import telmenix.mynamephoto.birthdaysong.R;
import telmenix.mynamephoto.birthdaysong.Utils;
import telmenix.mynamephoto.birthdaysong.gallery.Model_images;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridViewAdapter extends ArrayAdapter<Model_images> {
    Context context;
    int int_position;
    ArrayList<Model_images> al_menu = new ArrayList<>();
    ViewHolder viewHolder;

    public GridViewAdapter(Context context, ArrayList<Model_images> al_menu, int int_position) {
        // The ArrayAdapter receives the folder list, but getCount and getView are overridden to
        // work on the chosen folder's image paths instead.
        super(context, R.layout.sel_adapter_photosfolder, al_menu);
        this.al_menu = al_menu;
        this.context = context;
        this.int_position = int_position;
    }

    /**
     * Counts the images in the selected folder, not the folders; an int_position outside al_menu
     * throws IndexOutOfBoundsException here.
     */
    @Override
    public int getCount() {
        Log.e("ADAPTER LIST SIZE", al_menu.get(int_position).getAl_imagepath().size() + "");
        return al_menu.get(int_position).getAl_imagepath().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sel_adapter_photosfolder, parent, false);

            viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);

            viewHolder.iv_image_top = (ImageView) convertView.findViewById(R.id.iv_image_top);
            viewHolder.selimg = (ImageView) convertView.findViewById(R.id.selimg);
            CardView cardView = (CardView) convertView.findViewById(R.id.cardView);
            // These are raw pixels, not scaled by density, so cells cover less of denser screens.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300, 300);
            params.setMargins(15, 10, 15, 25);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cardView.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }




        int width = context.getResources().getDisplayMetrics().widthPixels;

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(

                "file:///" + al_menu.get(int_position).getAl_imagepath().get(position),
                viewHolder.iv_image,
                defaultOptions);
        // mark the image as selected if it is already among the chosen photos
        boolean flag = false;
        // Compares full path strings and keeps scanning after a match; a path chosen twice still
        // only sets the flag.
        for (int i = 0; i < Utils.photos.size(); i++) {
            if (Utils.photos.get(i).equals(al_menu.get(int_position).getAl_imagepath().get(position))) {
                flag = true;
            }
        }
        if (flag) {
            viewHolder.selimg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selimg.setVisibility(View.GONE);
        }
        viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_image, iv_image_top, selimg;
    }

    /**
     * One view type per image, with a floor of 1 so an empty folder still reports a valid count;
     * with 5 images there are 5 types and getItemViewType maps position 3 to type 3, which stays
     * below the count as the adapter contract requires.
     */
    @Override
    public int getViewTypeCount() {
        if (al_menu.get(int_position).getAl_imagepath().size() > 0)
            return al_menu.get(int_position).getAl_imagepath().size();
        return 1;
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }
}
