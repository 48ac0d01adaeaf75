/*
 * Wraps a native download manager whose handle is obtained in the constructor. Each method
 * forwards to the matching static native call with that handle and passes the returned result code
 * to ErrorCodeException.checkResult. Queries receive their result through a one-element array that
 * the native side writes into. Content entries are keyed by a path string: addContent registers a
 * ContentBase, either the SingleFileContent or the DashContent subtype, and queryContentStatus and
 * cancelContent refer to it by that same path. release zeroes the handle, and finalize calls
 * release only while the handle is nonzero.
 */
package com.quasaza.wasabi.media;

import com.quasaza.wasabi.ErrorCodeException;

/**
 * Wrapper for the native MediaDownload class
 */
public class MediaDownload
{
    public enum State
    {
        PAUSED,
        RUNNING
    }
    
    public static class Constraints
    {
        public int max_bandwidth_bps;
        public int max_connections;
    }
    
    public static class Status
    {
        public State state;
        public String [] path;
        public Constraints constraints;
    }
    
    public enum SourceType
    {
        DASH,
        SINGLE_FILE 
    }
    
    public enum ContentState
    {
        PENDING,
        IN_PROGRESS,
        FAILING,
        CANCELED,
        COMPLETED
    }
    
    public static class ContentBase
    {
        public SourceType type;
        public String url;
    }

    public static class ContentStatus
    {
        public String path;
        public ContentBase content;
        public ContentState content_state;
        public int downloaded_percentage;
    }
    
    public static class SingleFileContent extends ContentBase
    {
        public String media_file_name;
    }
    
    public static class DashContent extends ContentBase
    {
        public String media_file_name;
        public String subtitles_file_name;
        public String [] track;
    }
    
    /**
     * Callback object handed to the native side by setListener; state receives a State value and
     * progress receives a ContentStatus.
     */
    public interface Listener
    {
        void state(State state);        
        void progress(ContentStatus status);
    }
    
    public MediaDownload()
    {
        // The native get call writes the handle into slot 0 of this array.
        long[] v = new long[1];
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.get(v));
        m_handle = v[0];
    }
    
    public void setListener(Listener listener)
    {
        // A null listener is rejected before it reaches native code; removeListener is the
        // separate call for clearing the listener.
        if (listener == null)
        {
            throw new NullPointerException("listener must not be null");
        }

        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.setListener(m_handle, listener));
    }
    
    public void removeListener()
    {
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.removeListener(m_handle));
    }
    
    public ContentStatus queryContentStatus(String path)
    {
        // Slot 0 is returned as the native call left it, so it stays null if nothing is written
        // there.
        ContentStatus[] contentStatus = new ContentStatus[1];
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.queryContentStatus(m_handle, path, contentStatus));
        return contentStatus[0];
    }
    
    public Status queryStatus()
    {
        Status[] ret = new Status[1];
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.queryStatus(m_handle, ret));
        return ret[0];
    }

    
    /**
     * The parameter has the base type so either content subtype can be passed.
     */
    public void addContent(String path, ContentBase content)
    {
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.addContent(m_handle, path, content));
    }
    
    public void cancelContent(String path)
    {
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.cancelContent(m_handle, path));
    }

    public void setConstraints(Constraints c)
    {
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.setConstraints(m_handle, c));
    }
    
    public void pause()
    {
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.pause(m_handle));
    }
    
    public void resume()
    {
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.resume(m_handle));     
    }
    
    public void release()
    {
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaDownload.release(m_handle));
        // Zeroing the handle marks it as released, so finalize skips a second release.
        m_handle = 0;
    }
        
    @Override
    public void finalize()
    {
        // Only a handle that is still unreleased gets released here. Any exception is discarded
        // because finalize has no caller to report it to.
        if (m_handle != 0)
        {
            try
            {
                release();
                m_handle = 0;
            }
            catch(Exception e) {}
        }
    }

    /**
     * Native handle; 0 means released.
     */
    private long m_handle;
}
