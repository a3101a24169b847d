/*
 * Runs the first encoding stage of the video pipeline as an AsyncTask. The ffmpeg call blocks in
 * doInBackground, and opath, set there, is read back in onPostExecute on the UI thread, where the
 * matching Preview callback continues or stops the pipeline. The Context must be a Preview.
 */
package telmenix.mynamephoto.birthdaysong.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import telmenix.mynamephoto.birthdaysong.Preview;
import telmenix.mynamephoto.birthdaysong.R;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

/**
 * Encodes the numbered JPEG frames in the temp folder into Video/temp.mp4 at the given fps, then
 * passes that path to Preview.addMusic, or reports a failed run to Preview.setFailed.
 */
public class CreateVideo extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    String fps, folder_path, opath;

    public CreateVideo(Context context, String fps2) {
        this.mContext = context;
        this.fps = fps2;
        // Same app folder on external storage that AddMusic uses; the frames and the Video folder
        // both sit under it.
        folder_path = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name);
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    public static boolean isProcessCompleted(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException unused) {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        Log.e("AAA", "Ffmpeg Start");
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void voids[]) {
        File file = new File(folder_path + "/Video").getAbsoluteFile();
        if (!file.exists()) {
            // mkdir creates one level only, so the app folder itself must already exist for Video
            // to be made.
            file.mkdir();
        }
        opath = file + File.separator + "temp.mp4";
        // %d makes ffmpeg read a numbered image sequence such as d0.jpg, d1.jpg and onward, in
        // numeric order.
        String pa = folder_path + "/" + mContext.getString(R.string.temp_folder) + "/d%d.jpg";
        // -r before -i sets the frame rate of the image input, so 50 frames at fps 25 make a
        // two-second clip. -y overwrites the previous temp.mp4, and yuv420p keeps the H.264 output
        // playable on common players.
        int rc = FFmpeg.execute(new String[]{"-y", "-r", fps, "-i", pa, "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-preset", "ultrafast", opath});
        Config.printLastCommandOutput(Log.ERROR);
        if (rc == 0)
            return true;
        else
            return false;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        Log.e("Create", "End");
        if (bool)
            ((Preview) mContext).addMusic(opath);
        else
            ((Preview) mContext).setFailed();
        super.onPostExecute(bool);
    }

    public String getFFmpeg(Context context) {
        String filesDirectory = getFilesDirectory(context).getAbsolutePath();
        return filesDirectory + File.separator + "ffmpeg";
    }

    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Deletes depth first, so each directory is already empty when its own delete runs.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
