/*
 * Adds an audio track to an already encoded video with mobile-ffmpeg on a background thread,
 * reporting percent progress through the onProgressUpdate callback while the command runs. The
 * constructor fixes every input path and time. doInBackground clears any old output, runs the
 * command and maps its return code to success. onPostExecute, on the UI thread, publishes the
 * result to Utils and to the Preview that started the task, then removes the temporary frame
 * folder; the Context passed in must therefore be a Preview.
 */
package telmenix.mynamephoto.birthdaysong.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import telmenix.mynamephoto.birthdaysong.AsyncUtils;
import telmenix.mynamephoto.birthdaysong.Preview;
import telmenix.mynamephoto.birthdaysong.R;
import telmenix.mynamephoto.birthdaysong.Utils;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.io.File;

public class AddMusic extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    String startVideo, vduration, inputFile, audioStart, audioPathName, VideoEnd, outputPath, folder_path;
    onProgressUpdate onProgressUpdate;

    public AddMusic(Context context, String startVideo, String vduration, String inputFile, String audioStart, String audioPathName, String videoEnd, String outputPath, onProgressUpdate onProgressUpdate1) {
        this.mContext = context;
        this.startVideo = startVideo;
        this.vduration = vduration;
        this.inputFile = inputFile;
        this.audioStart = audioStart;
        this.audioPathName = audioPathName;
        this.VideoEnd = videoEnd;
        this.outputPath = outputPath;
        this.onProgressUpdate = onProgressUpdate1;
        // App folder on external storage, named after the app; the temp frame folder removed in
        // onPostExecute lives beneath it.
        folder_path = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name);
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * A null process counts as finished; otherwise exitValue throws IllegalThreadStateException
     * while the process still runs, which maps to false.
     */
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
        Log.e("AddMusic", "Start");
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void voids[]) {
        File file = new File(outputPath);
        // The command carries no -y overwrite flag, so any earlier file at outputPath is deleted
        // first.
        if (file.exists()) {
            file.delete();
        }
        // -ss sits before the second -i, so it seeks within the audio file to audioStart. Video is
        // copied unchanged and only audio is encoded to AAC, and -t VideoEnd caps the output
        // length. With no -map, ffmpeg picks its default video and audio streams from the two
        // inputs.
        String[] command = new String[]{"-i", inputFile, "-ss", audioStart + "", "-i", audioPathName,
                "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", "-t",
                VideoEnd + "", "-preset", "ultrafast", outputPath};
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                float duration = AsyncUtils.getvideodur(inputFile);
                // Elapsed encode time divided by the input video length gives the fraction done,
                // so both must be in the same unit; for example 4000 over 8000 gives 0.5, reported
                // as 50.
                float progress = Float.parseFloat(String.valueOf(statistics.getTime())) / duration;
                Log.e("VVV", "only progress " + progress);
                onProgressUpdate.onProgress((int) (progress * 100));
            }
        });
        // Blocks this worker thread until ffmpeg ends; 0 means success and any other code means
        // failure.
        int rc = FFmpeg.execute(command);
        // The callback is global: removed here, so that the next video's CreateVideo run does not
        // report to this one.
        Config.enableStatisticsCallback(null);
        Config.printLastCommandOutput(Log.ERROR);
        if (rc == 0)
            return true;
        else
            return false;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        Log.e("AddMusic", "End");
        // Only a successful run hands the video on; a failed one is reported. mContext must be a
        // Preview, and the temp frame folder is deleted afterwards either way.
        if (bool) {
            Utils.video_url = outputPath;
            Utils.complete = true;
            ((Preview) mContext).setComplete(outputPath);
        } else {
            ((Preview) mContext).setFailed();
        }
        deleteRecursive(new File(folder_path + "/" + mContext.getString(R.string.temp_folder)));
        super.onPostExecute(bool);
    }

    /**
     * Only builds the path of a file named ffmpeg inside the app's private files directory;
     * nothing checks that it exists.
     */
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

    public interface onProgressUpdate {
        void onProgress(int progress);
    }
}
