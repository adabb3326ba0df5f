package com.dalsanix.hd.video.downloader.app.UtilsClass;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Makes the files that downloads are written to, in Utility.folder_path.
 */
public class FilesData {

    private static FilesData mInstance;

    public static synchronized FilesData getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FilesData();
        }
        return mInstance;
    }

    /**
     * A new empty file named from the title, never an existing one: a taken name gets " (1)",
     * " (2)" and so on before the extension.
     */
    public File createVideoFileWithName(String title, String extension) throws IOException {
        File folder = new File(Utility.folder_path);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        String name = Utility.normalizzaStringaPerDownload(title).replace("/", "");
        File file = new File(folder, name + extension);
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(folder, name + " (" + i + ")" + extension);
        }
        return file;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
