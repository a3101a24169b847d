/*
 * On every resume, lists the mp4 files in the Video subfolder of the app's external-storage folder
 * and hands the paths to a new MyWorkGalleryAdapter. preview(position) puts the chosen path into
 * Utils.video_url and starts Save_Video. The position must therefore index the list built by the
 * latest onResume.
 */
package telmenix.mynamephoto.birthdaysong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import telmenix.mynamephoto.birthdaysong.adapter.MyWorkGalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The videos made so far, newest first. A tap opens Save_Video on that video.
 */
public class MyWork extends Activity {
    GridView grid;
    ImageView back;
    ArrayList<String> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_work);

        grid = (GridView) findViewById(R.id.grid);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listed again on every return, since Save_Video may have deleted one.
        videos.clear();
        // listFiles returns null when the folder does not exist yet, for example before any video
        // was made; the grid then gets an empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/Video").listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a orders by last-modified time, descending.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Other files are dropped after sorting, so the kept paths stay newest first and
                // each one's index is its grid position.
                if (file.getName().endsWith(".mp4")) {
                    videos.add(file.getAbsolutePath());
                }
            }
        }
        grid.setAdapter(new MyWorkGalleryAdapter(this, videos));
    }

    public void preview(int position) {
        Utils.video_url = videos.get(position);
        startActivity(new Intent(getApplicationContext(), Save_Video.class));
    }
}
