package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;

import com.elroro.ophthalmology.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the app keeps on external storage, under BASE_DIR (PDF downloads, chat records).
 */
public class FileUtil {
    public static final String BASE_DIR = FileUtils.SDCARD_PATH;

    /** Where downloaded PDF files are kept: the download folder of the old family. */
    public static String getPdfDir() {
        return FileUtils.getDownloadPath();
    }

    /** Whether BASE_DIR + relativePath exists. */
    public static boolean exists(String relativePath) {
        return FileUtils.isFileExist(relativePath);
    }

    /** The text of the file at path, or "" when it cannot be read. */
    public static String readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Writes in to BASE_DIR + dir + name, replacing the file. */
    public static void writeFile(String dir, String name, InputStream in) throws Exception {
        File folder = new File(BASE_DIR + dir);
        folder.mkdirs();
        OutputStream out = new FileOutputStream(new File(folder, name));
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    /** Saves bitmap as a JPEG at <external storage>/dir/name and returns the path. */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
