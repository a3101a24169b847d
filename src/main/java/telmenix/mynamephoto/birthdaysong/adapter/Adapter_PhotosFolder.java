/*
 * Fills each grid cell from a folder model and reuses recycled cells. The folder's name and image
 * count are set as text. The shared Universal Image Loader then loads the folder's first image
 * path into the thumbnail. The adapter reads al_menu directly, which is the same list handed to
 * ArrayAdapter.
 */
package telmenix.mynamephoto.birthdaysong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import telmenix.mynamephoto.birthdaysong.R;
import telmenix.mynamephoto.birthdaysong.gallery.Model_images;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One cell a folder: its first image, its name and how many images it holds.
 */
public class Adapter_PhotosFolder extends ArrayAdapter<Model_images> {
    ArrayList<Model_images> al_menu;

    public Adapter_PhotosFolder(Context context, ArrayList<Model_images> al_menu) {
        super(context, R.layout.adapter_photosfolder, al_menu);
        this.al_menu = al_menu;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a cell with nothing to recycle is inflated; attachToRoot is false because the grid
        // adds the view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_photosfolder, parent, false);
        }
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
        TextView tv_folder = (TextView) convertView.findViewById(R.id.tv_folder);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

        Model_images folder = al_menu.get(position);
        tv_folder.setText(folder.getStr_folder());
        // Appending "" makes the count a string; setText with a bare int would treat it as a
        // resource id.
        tv_count.setText(folder.getAl_imagepath().size() + "");

        DisplayImageOptions options = new DisplayImageOptions.Builder().build();
        ImageLoader.getInstance().displayImage("file:///" + folder.getAl_imagepath().get(0), iv_image, options);
        iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return convertView;
    }
}
