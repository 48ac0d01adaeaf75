/*
 * Lets the zip reader read a DRM-protected file through the parent DRM random-access reader. The
 * constructor passes only the file, activity and volume URL to the parent, and the file pointer is
 * reported through the parent's tell().
 */
package jp.co.welvimex.android.epubviewer.drm;

import android.app.Activity;

import app.error.DrmException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.telbevo.reader.control.helper.DrmRandomAccessFile;

class CDRandomAccessFile extends DrmRandomAccessFile {
    public CDRandomAccessFile(File file, Activity activity, String drmId, String volumeURL, String outputDirpath)
        throws DrmException, FileNotFoundException
    {
        super(file, activity, volumeURL);
    }

    @Override
    public long getFilePointer() {
        // The position comes from the parent's tell(), so callers see the position the parent
        // reader tracks.
        return tell();
    }

    @Override
    public int read() throws IOException {
        return super.read();
    }
}
