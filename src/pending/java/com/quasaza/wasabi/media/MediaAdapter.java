/*
 * Wraps a native media adapter handle opened from a Config. adapt creates and starts a
 * PlaylistProxy, passes it with the Params to the native adapt call, and returns the PlaybackInfo
 * that call fills in. The proxy is attached to the result only when the native side reports it
 * valid; otherwise it is stopped. close stops any proxy still held before closing the native
 * handle. Both methods are synchronized, so they never change m_playlistProxy at the same time.
 */
package com.quasaza.wasabi.media;

import com.quasaza.wasabi.ErrorCodeException;

import java.util.EnumSet;

/**
 * Wrapper for the native MediaAdapter class
 */
public class MediaAdapter
{

    public enum LicenseType
    {
        STREAMING_LICENSE,
        PERSISTENT_LICENSE
    }

    public enum DrmType
    {
        PREFER_NATIVE_DRM,
        ONLY_NATIVE_DRM,
        ONLY_MARLIN_DRM
    }

    public static class Config
    {
        public LicenseType licenseType;
        public DrmType drmType;
    }
    
    public static class Params
    {
        public EnumSet<PlaylistProxy.Flags> flags;
        
        public PlaylistProxy.MediaSourceType mediaSourceType;
        
        public String mediaSource;
        public String tokenUrl;
        public PlaylistProxy.MediaSourceParams mediaSourceParams;
        
        public PlaylistProxyListener listener;
        public Object handler;
    }

    public static class PlaybackInfo
    {
        public String contentUrl;
        public String tokenUrl;

        public PlaylistProxy playlistProxy;
    };
        
    public MediaAdapter(Config config)
    {
        // A one-element array serves as an out-parameter through which the native open call
        // returns the handle.
        long[] handle = new long[1];
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaAdapter.open(config, handle));
        m_handle = handle[0];
        m_playlistProxy = null;
    }
    
    public synchronized PlaybackInfo adapt(Params params)
    {
        // The proxy is started before the native call, which receives the running proxy as an
        // argument.
        m_playlistProxy = new PlaylistProxy(params.flags, params.listener, params.handler);
        m_playlistProxy.start();
                
        Boolean[] valid = new Boolean[1];
        PlaybackInfo[] playbackInfo = new PlaybackInfo[1];
        
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaAdapter.adapt(m_handle, params, m_playlistProxy, valid, playbackInfo));
        
        Boolean v = valid[0];
        PlaybackInfo result = playbackInfo[0];
                
        // On a valid result the proxy keeps running and is also handed to the caller, while this
        // object still holds it for close to stop.
        if (v)
        {
            result.playlistProxy = m_playlistProxy;
        }
        else
        {
            // On an invalid result the proxy started above is stopped and dropped, so close finds
            // nothing to stop and the caller gets no proxy.
            m_playlistProxy.stop();
            m_playlistProxy = null;
            result.playlistProxy = null;
        };
                
        return result;
    }
    
    public synchronized void close()
    {
        // The proxy is stopped before the native handle is closed.
        if ( m_playlistProxy != null )
        {
            m_playlistProxy.stop();
            m_playlistProxy = null;
        }
        
        ErrorCodeException.checkResult(com.quasaza.wasabi.media.jni.MediaAdapter.close(m_handle));
        m_handle = 0;
    }
    
    /**
     * Native handle; set to zero by close.
     */
    private long m_handle;
    private PlaylistProxy m_playlistProxy;
}
