/*
 * Hands files from the app's internal storage to other apps, either through an email chooser or
 * through a view intent. Each public method first empties the shared "attachments" folder under
 * external files storage. It then copies the wanted files there with copy, makes them
 * world-readable, and passes file URIs in an Intent started on LoaderActivity.m_Activity. Outcomes
 * are reported as NTEMAIL_ integer codes rather than exceptions. The copies are kept until the
 * next call's cleanup, because the receiving app reads them after startActivity has returned.
 */
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class NTEmail {
    private static final String TAG = "NTEmail";

    /**
     * Result codes returned to the caller; every public method returns exactly one of these five
     * values.
     */
    private static final int NTEMAIL_SUCCESS = 0;
    private static final int NTEMAIL_ERROR = 1;
    private static final int NTEMAIL_EXT_STORAGE_UNAVAILABLE = 2;
    private static final int NTEMAIL_ATTACHMENT_FILE_EXISTS = 3;
    private static final int NTEMAIL_NO_EMAIL_INTENT = 4;

    /**
     * Copies one byte at a time through buffered streams, overwriting any existing file at dtFile.
     * Any IOException from opening, reading or writing is passed on to the caller after the
     * streams are closed.
     */
    private static void copy(String srFile, String dtFile) throws IOException{
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(new FileInputStream(srFile));
            out = new BufferedOutputStream(new FileOutputStream(dtFile));

            int data = -1;
            while((data = in.read())!=-1){
                out.write(data);
            }
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    /**
     * A read-only mount counts as not writable, just like an absent or unmounted card, so both
     * false branches give the same answer.
     */
    private static boolean canWriteToExternalStorage() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        }
        return false;
    }

    /**
     * Attaches up to two internal files to an email. Empty strings are treated like null, so the
     * native side can pass "" to omit any field.
     */
    public int NTEmailSendEmail(String to, String subject, String emailBody, String attachment1, String attachment2) throws IOException {

        // Cleanup runs first, so files left from the previous share are removed only now, after
        // the other app has had the chance to read them.
        deleteTempFiles();

        if(to!=null && to.length()==0) {
            to = null;
        }
        if(subject!=null && subject.length()==0) {
            subject = null;
        }
        if(emailBody!=null && emailBody.length()==0) {
            emailBody = null;
        }
        if(attachment1!=null && attachment1.length()==0) {
            attachment1 = null;
        }
        if(attachment2!=null && attachment2.length()==0) {
            attachment2 = null;
        }

        int retVal = NTEMAIL_SUCCESS;

        // Without writable external storage nothing is copied and no intent is started.
        if (!canWriteToExternalStorage()) {
            retVal = NTEMAIL_EXT_STORAGE_UNAVAILABLE;
        }
        else {
            String internalDirPath = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath();
            // getExternalFilesDir(null) is turned into a string here, so its path and the
            // "attachments" name are joined with a separator.
            String externalDirPath = LoaderActivity.m_Activity.getApplicationContext().getExternalFilesDir(null) + File.separator + "attachments";

            File externalDir = new File(externalDirPath);

            // Abort if something other than a directory already exists at the attachments path.
            if (externalDir.exists() && !externalDir.isDirectory()) {
                retVal = NTEMAIL_ATTACHMENT_FILE_EXISTS;
            }
            else {
                if (!externalDir.exists()) {
                    // The error code is set before mkdirs, so either failure path below returns
                    // NTEMAIL_ERROR without further steps.
                    retVal = NTEMAIL_ERROR;
                    try {
                        if (!externalDir.mkdirs()) {
                            return retVal;
                        }
                    } catch (SecurityException e) {
                        return retVal;
                    }
                }

                // Attachment paths are appended straight to the internal files path with no
                // separator. They must therefore start with one: "/a.xml" resolves to
                // ".../files/a.xml". A null attachment yields a path ending in "null", but that
                // path is only used under the null checks below.
                File file1 = new File (internalDirPath + attachment1);
                File file2 = new File (internalDirPath + attachment2);

                // Only the file name is kept, so two attachments with the same name would map to
                // one external path; the second copy's name then gets a "2-" prefix.
                String newpath1 = externalDirPath + File.separator + file1.getName();
                String newpath2= externalDirPath + File.separator + file2.getName();
                if (newpath2.equals(newpath1)) newpath2 = externalDirPath + File.separator + "2-" + file2.getName();

                if(attachment1!=null) {
                    try {
                        // A failed copy returns at once. When the second copy fails, the first
                        // copy stays in the folder until the next cleanup.
                        copy(internalDirPath +  attachment1, newpath1);
                    } catch (IOException e) {
                        Log.e(TAG, "NTEmailSendEmail: Failed to copy file " + attachment1 + " to external storage");
                        retVal = NTEMAIL_ERROR;
                        return retVal;
                    }
                }
                if(attachment2!=null) {
                    try {
                        copy(internalDirPath +  attachment2, newpath2);
                    } catch (IOException e) {
                        Log.e(TAG, "NTEmailSendEmail: Failed to copy file " + attachment2 + " to external storage");
                        retVal = NTEMAIL_ERROR;
                        return retVal;
                    }
                }

                // SEND_MULTIPLE with the message/rfc822 type is used even when there are no
                // attachments, so the chooser is aimed at mail apps.
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("message/rfc822");
                if(to!=null) {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                }
                if(subject!=null) {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                if(emailBody!=null) {
                    emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                }
                if(attachment1!=null || attachment2!=null) {
                    ArrayList<Uri> files = new ArrayList<Uri>();
                    if(attachment1!=null) {
                        File fileIn = new File(newpath1);
                        // The copies must be readable by all (the false argument), because the
                        // receiving app opens them through plain file URIs.
                        fileIn.setReadable(true, false);
                        files.add(Uri.fromFile(fileIn));
                    }
                    if(attachment2!=null) {
                        File f2 = new File(newpath2);
                        f2.setReadable(true, false);
                        files.add(Uri.fromFile(f2));
                    }

                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                }

                try {
                    // startActivity returns as soon as the chooser is shown. Success therefore
                    // means the chooser opened, not that a mail was sent.
                    LoaderActivity.m_Activity.startActivity(Intent.createChooser(emailIntent, "Send score with..."));
                    retVal = NTEMAIL_SUCCESS;
                } catch (ActivityNotFoundException ex) {
                    Log.e(TAG, "NTEmailSendEmail: Could not find email intent");
                    retVal = NTEMAIL_NO_EMAIL_INTENT;
                }
            }
        }
        return retVal;
    }

    /**
     * Opens one internal file in whatever app handles the given MIME type. Empty strings are not
     * turned into null here. An empty filepath makes copy read the files directory itself, which
     * throws, so the call returns NTEMAIL_ERROR.
     */
    public int NTEmailSendFile(String filepath, String mime) throws IOException {

        deleteTempFiles();

        int retVal = NTEMAIL_SUCCESS;

        if (!canWriteToExternalStorage()) {
            retVal = NTEMAIL_EXT_STORAGE_UNAVAILABLE;
        }
        else {
            String internalDirPath = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath();
            String externalDirPath = LoaderActivity.m_Activity.getApplicationContext().getExternalFilesDir(null) + File.separator + "attachments";

            File externalDir = new File(externalDirPath);

            // Abort if something other than a directory already exists at the attachments path.
            if (externalDir.exists() && !externalDir.isDirectory()) {
                retVal = NTEMAIL_ATTACHMENT_FILE_EXISTS;
            }
            else {
                if (!externalDir.exists()) {
                    retVal = NTEMAIL_ERROR;
                    try {
                        if (!externalDir.mkdirs()) {
                            return retVal;
                        }
                    } catch (SecurityException e) {
                        return retVal;
                    }
                }

                // The File is built before the null check only to take the name from it. With a
                // null filepath it is never copied.
                File file = new File(internalDirPath + filepath);

                String newpath= externalDirPath + File.separator + file.getName();

                if(filepath!=null) {
                    try {
                        copy(internalDirPath +  filepath, newpath);
                    } catch (IOException e) {
                        Log.e(TAG, "NTEmailSendFile: Failed to copy file " + filepath + " to external storage");
                        retVal = NTEMAIL_ERROR;
                        return retVal;
                    }
                } else {
                    // Without a file there is nothing to view.
                    retVal = NTEMAIL_ERROR;
                    return retVal;
                }

                File fileIn = new File(newpath);
                fileIn.setReadable(true, false);
                Uri uri = Uri.fromFile(fileIn);

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // The caller's mime string decides which apps can take the view intent. If none
                // can, the result is NTEMAIL_NO_EMAIL_INTENT.
                sendIntent.setDataAndType(uri, mime);

                try {
                    LoaderActivity.m_Activity.startActivity(sendIntent);
                    retVal = NTEMAIL_SUCCESS;
                } catch (ActivityNotFoundException ex) {
                    Log.e(TAG, "NTEmailSendFile: Could not find send intent");
                    retVal = NTEMAIL_NO_EMAIL_INTENT;
                }
            }
        }
        return retVal;
    }

    /**
     * Sends a single internal file as a generic binary attachment. When filepath is empty or null,
     * the chooser still opens, with no attachment.
     */
    public int NTEmailEmailFile(String to, String subject, String filepath) throws IOException {

        deleteTempFiles();

        if(to!=null && to.length()==0) {
            to = null;
        }
        if(subject!=null && subject.length()==0) {
            subject = null;
        }
        if(filepath!=null && filepath.length()==0) {
            filepath = null;
        }

        int retVal = NTEMAIL_SUCCESS;

        if (!canWriteToExternalStorage()) {
            retVal = NTEMAIL_EXT_STORAGE_UNAVAILABLE;
        }
        else {
            String internalDirPath = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath();
            String externalDirPath = LoaderActivity.m_Activity.getApplicationContext().getExternalFilesDir(null) + File.separator + "attachments";

            File externalDir = new File(externalDirPath);

            // Abort if something other than a directory already exists at the attachments path.
            if (externalDir.exists() && !externalDir.isDirectory()) {
                retVal = NTEMAIL_ATTACHMENT_FILE_EXISTS;
            }
            else {
                if (!externalDir.exists()) {
                    retVal = NTEMAIL_ERROR;
                    try {
                        if (!externalDir.mkdirs()) {
                            return retVal;
                        }
                    } catch (SecurityException e) {
                        return retVal;
                    }
                }

                File file = new File(internalDirPath + filepath);

                String newpath= externalDirPath + File.separator + file.getName();

                if(filepath!=null) {
                    try {
                        copy(internalDirPath +  filepath, newpath);
                    } catch (IOException e) {
                        Log.e(TAG, "NTEmailEmailFile: Failed to copy file " + filepath + " to external storage");
                        retVal = NTEMAIL_ERROR;
                        return retVal;
                    }
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The octet-stream type is used rather than rfc822, so apps that take any file can
                // appear in the chooser, not just mail apps.
                emailIntent.setType("application/octet-stream");
                if(to!=null) {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                }
                if(subject!=null) {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                if(filepath!=null) {
                    File fileIn = new File(newpath);
                    fileIn.setReadable(true, false);
                    Uri uri = Uri.fromFile(fileIn);
                    // A single URI goes into EXTRA_STREAM here, matching ACTION_SEND, while
                    // NTEmailSendEmail passes a list.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }

                try {
                    LoaderActivity.m_Activity.startActivity(Intent.createChooser(emailIntent, "Send score with..."));
                    retVal = NTEMAIL_SUCCESS;
                } catch (ActivityNotFoundException ex) {
                    Log.e(TAG, "NTEmailEmailFile: Could not find email intent");
                    retVal = NTEMAIL_NO_EMAIL_INTENT;
                }
            }
        }
        return retVal;
    }

    /**
     * Clears only the direct entries of the attachments folder, and only when external storage is
     * writable.
     */
    private void deleteTempFiles() {

        if (canWriteToExternalStorage()) {
            String externalDirPath = LoaderActivity.m_Activity.getApplicationContext().getExternalFilesDir(null) + File.separator + "attachments";

            File externalDir = new File(externalDirPath);

            // If we can find the directory, then attempt to delete all the files in it.
            if (externalDir.exists() && externalDir.isDirectory()) {

                File[] files = externalDir.listFiles();

                for (File file : files) {
                    // The delete result is ignored. A subdirectory that is not empty stays in
                    // place, and the send carries on.
                    file.delete();
                }
            }
        }
    }
}
