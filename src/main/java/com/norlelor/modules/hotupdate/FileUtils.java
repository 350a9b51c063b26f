/*
 * Recursive file-system helpers for deleting a tree, copying one file or a whole directory tree,
 * and extracting a zip archive into a folder. copyFolder walks the source tree and hands each
 * regular file to copyFile. deleteRecursive removes children before their parent. unZip streams
 * the archive entry by entry and writes each file under the target folder, creating parent
 * directories as it goes. The methods share no state.
 */
package com.norlelor.modules.hotupdate;

import com.norlelor.util.FullLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Children go first because File.delete only removes an empty directory. The boolean results
     * of delete are ignored, so a failed deletion does not stop the walk or report anything.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Copies in 1024-byte chunks. The loop ends when read returns -1 at end of stream. The nested
     * try/finally blocks close the output and then the input even if a read or write throws. An
     * existing dest is truncated and overwritten.
     */
    public static void copyFile(File source, File dest) throws IOException {
        InputStream is = new FileInputStream(source);
        try {
            OutputStream os = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Mirrors the tree by recursion, so each directory is created before its children are copied
     * into it. For example, src/a/b.txt leads to dest/a being created and then dest/a/b.txt being
     * copied. mkdir creates only one level, so the parent of the top-level dest must already
     * exist.
     */
    public static void copyFolder(File src, File dest) throws IOException {

        if (src.isDirectory()) {

            //if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdir();
            }

            //list all the directory contents
            String files[] = src.list();

            for (String file : files) {
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                copyFolder(srcFile, destFile);
            }
        } else {
            copyFile(src, dest);
        }
    }

    /**
     * Each entry name is resolved against forder and checked with canonical paths. An entry that
     * would land outside the folder, such as "../x", is skipped. Directory entries are also
     * skipped, because each file's parent path is created with mkdirs before it is written.
     */
    public static void unZip(String zipFilePath, String forder) throws IOException {
        int size;
        int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];

        FullLog.d("StartUnZip");
        File _binaryFolder = new File(forder);

        if (!_binaryFolder.exists()) {
            _binaryFolder.mkdir();
        }

        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFilePath + ""));
        try {
            ZipEntry zipEntry;
            String fileName;
            while ((zipEntry = zin.getNextEntry()) != null) {
                fileName = zipEntry.getName();
                File fOut = new File(forder + "/" + fileName);
                FullLog.d("File unzip : " + fOut.getAbsoluteFile());

                // skip entries that would be written outside the target folder
                if (!fOut.getCanonicalPath().startsWith(_binaryFolder.getCanonicalPath() + File.separator)) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    continue;
                }

                // create parent directory if needed
                String fileDir = fOut.getParent();
                File dir = new File(fileDir);
                dir.mkdirs();

                FileOutputStream out = new FileOutputStream(fOut);
                try {
                    // zin.read returns only the bytes of the current entry and then -1, so each
                    // output file gets exactly its entry's contents.
                    while ((size = zin.read(buffer)) > 0) {
                        out.write(buffer, 0, size);
                    }
                } finally {
                    out.close();
                }
            }

            // getNextEntry already closes the previous entry, so this single call after the loop
            // only closes the last one.
            zin.closeEntry();
        } finally {
            zin.close();
        }

        FullLog.d("DoneUnZip");
    }

}
