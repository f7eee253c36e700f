package it.ixdevex.dash_downloader;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import it.ixdevex.secure_player_lib.TLErrorsLib;
import it.ixdevex.utils_library.SecurePlayerLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtilities {

    private static final String TAG = "FileUtilities";
    private static final int buffSize = 4096;

    /**
     * Function used to download a file
     * @param source The url of the file to be downloaded
     * @param dest The path of the local file on disk
     * @return 0 if the file was downloaded correctly, -31000 minus the response code if the server did not answer 200,
     * else a negative error code
     */
    public static int downloadFile(String source, String dest){
        int error = TLErrorsLib.SERVER_ERROR;
        try {
            URL url = new URL(source);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(60000);
            urlConnection.setConnectTimeout(60000);

            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                return error - responseCode;
            }

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                error = TLErrorsLib.WRITING_FILE_ERROR;
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, buffSize);
                boolean written = writeFile(dest, bufferedInputStream);
                bufferedInputStream.close();
                return written ? 0 : error;
            }
        } catch (Exception e) {
            return error;
        }
        return error;
    }

    /**
     * Function call to write a input stream to disk
     * @param filePathLocal the local path of the file
     * @param inputStream the stream to be written
     * @return true if the file have been written correctly else false
     */
    public static boolean writeFile(String filePathLocal, BufferedInputStream inputStream) {
        boolean isSuccessful = true;
        try {
            //write to file
            File file = new File(filePathLocal);
            if (file.exists())
                file.delete();
            file.getParentFile().mkdirs();
            file.createNewFile();
            //the stream is closed on every path
            try (FileOutputStream output = new FileOutputStream(file)) {
                byte data[] = new byte[buffSize];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                //flushing output
                output.flush();
            }
        } catch (Exception e) {
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Function used to write a text to a file, replacing it if it exists
     * @param filePathLocal the local path of the file
     * @param content the text to be written
     * @return true if the file have been written correctly else false
     */
    public static boolean writeTextFile(String filePathLocal, String content) {
        boolean isSuccessful = true;
        try {
            File file = new File(filePathLocal);
            if (file.exists())
                file.delete();
            file.getParentFile().mkdirs();
            file.createNewFile();

            try (FileOutputStream fOut = new FileOutputStream(file)) {
                fOut.write(content.getBytes());
                fOut.flush();
            }
        } catch (Exception e) {
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Function used to read a text file
     * @param filePathLocal the local path of the file
     * @return the content of the file without the last line break, or an empty string on error
     */
    public static String readTextFile(String filePathLocal) {
        String response = "";
        File file = new File(filePathLocal);
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) stringBuilder.append(line).append('\n');

            response = stringBuilder.deleteCharAt(stringBuilder.toString().lastIndexOf('\n')).toString();
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        return response;
    }

    /**
     * Function that tells if the external storage is accessible
     * @return true if it is accessible else false
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Function used to check if a local file exists on disk
     * @param path the path of the file
     * @return true if it is present
     */
    public static boolean isContentOnDisk(String path){
        if(!TextUtils.isEmpty(path)){
            return new File(path).exists();
        }
        return false;
    }

    /**
     * Function used to delete a file if exists
     * @param path of the file
     */
    public static void deleteIfExists(String path){
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            if(file.exists())
                file.delete();
        }
    }

    /**
     * Function used to delete a generic folder and its content
     * @param fileOrDirectory The folder to be deleted
     */
    public static void deleteRecursive(File fileOrDirectory) {
        SecurePlayerLog.d("FileUtilities deleteRecursive");
        if (fileOrDirectory != null && fileOrDirectory.exists()){
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            SecurePlayerLog.d("FileUtilities deleteRecursive - delete: " + fileOrDirectory.getName());
            fileOrDirectory.delete();
        }
    }
}
