/*
 * Reads the typed name and copies the bundled raw song into an mp3 named after it in the app's
 * folder on external storage. It records that path in Utils.music_path and only then opens
 * FolderActivity. An empty name puts an error on the field instead. A failed copy is logged and
 * leaves the user on this screen.
 */
package telmenix.mynamephoto.birthdaysong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import telmenix.mynamephoto.birthdaysong.gallery.FolderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the birthday person's name, writes the song for it as <app folder>/<name>.mp3 and goes on
 * to the gallery. Preview closes this screen through mActivity.
 */
public class EnterName extends AppCompatActivity {
    public static Activity mActivity;
    EditText name;
    Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_name);
        // Static, so it always refers to the most recently created instance.
        mActivity = this;

        name = (EditText) findViewById(R.id.name);
        next = (Button) findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enter = name.getText().toString();
                if (enter.equals("")) {
                    name.setError("Enter Name");
                } else if (saveSong(enter)) {
                    startActivity(new Intent(getApplicationContext(), FolderActivity.class));
                }
            }
        });
    }

    boolean saveSong(String enter) {
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        // The result of mkdirs is not checked; if the folder is still missing, opening the output
        // stream throws and saveSong returns false.
        folder.mkdirs();
        // Typing the same name again overwrites the earlier file of that name.
        File song = new File(folder, enter + ".mp3");
        try {
            InputStream in = getResources().openRawResource(R.raw.song);
            OutputStream out = new FileOutputStream(song);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read reports the end of the resource.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            // Set only after the whole resource was copied; on failure the previous value stays.
            Utils.music_path = song.getAbsolutePath();
            return true;
        } catch (Exception e) {
            Log.e("Song : ", "Failed");
            return false;
        }
    }
}
