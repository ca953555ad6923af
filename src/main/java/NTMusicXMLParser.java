/*
 * Gives native code paths under the app's internal files directory for score data. The second
 * method also makes sure a bundled asset has first been copied out to that same relative path.
 * Both methods only build strings and copy files, so they share no state.
 */
import android.content.res.AssetManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class NTMusicXMLParser {
    private static final String TAG = "NTMusicXMLParser";

    public String NTMusicXMLParserFullPath(String relativePath) {
        // No separator is inserted, so relativePath must start with one: "/a.xml" yields
        // ".../files/a.xml".
        return LoaderActivity.m_Activity.getApplicationContext().getFilesDir() + relativePath;
    }

    /**
     * Here a separator is added, so the same relativePath serves as the asset name and as the path
     * under the files directory. For example, "scores/x.xml" maps to ".../files/scores/x.xml".
     */
    public String NTMusicXMLParserAssetPath(String relativePath) {

        String internalDirPath = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;

        String newPath = internalDirPath + relativePath;

        File file = new File(newPath);

        // Copy the asset from the apk to internal storage.
        if (!file.exists()) {

            Log.v(TAG, "NTMusicXMLParserAssetPath: File " + newPath + " does not exist. Copying it from the assets.");

            AssetManager assets = LoaderActivity.m_Activity.getApplicationContext().getAssets();

            InputStream in = null;
            OutputStream out = null;

            try {
                in = new BufferedInputStream(assets.open(relativePath));
                // No parent folders are created. If a subfolder in relativePath does not exist,
                // opening fails, and that error is logged below.
                out = new BufferedOutputStream(new FileOutputStream(file));

                int data = -1;
                while((data = in.read())!=-1){
                    out.write(data);
                }

            } catch (Exception e) {
                // Errors are only logged. The path is returned anyway, and a partly written file
                // is removed, so the next call copies the asset again.
                Log.e(TAG, "NTMusicXMLParserAssetPath: Exception copying asset: " + e.getMessage());
                file.delete();
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    Log.e(TAG, "NTMusicXMLParserAssetPath: IOException closing stream. " + e.getMessage());
                    // A failure while closing also removes the file, because the buffered output
                    // may not have been fully written.
                    file.delete();
                }
            }
        }

        return newPath;
    }
}
