/*
 * Holds a process-wide map from a name to a listener object, so a static callback can find the
 * object registered under that name. FVideoPlayer looks up its completion listener by the
 * interface's class name. init must run before registerListener or getListener, because the map is
 * created there.
 */
package com.lorrono.ffmpeg.wrapper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FfmpegListener {
    private final static Object syncLock = new Object();
    private static FfmpegListener _singleton = null;
    private Context mContext = null;
    private boolean _isInit = false;
    private Map<String, Object> mapListener = null;

    public static synchronized void init(Context mContext) {
        synchronized (syncLock) {
            FfmpegListener instance = FfmpegListener.getInstance();
            if (instance._isInit == false) {
                instance._isInit = true;
                instance.mContext = mContext;
                instance.mapListener = new HashMap<>();
            }
        }
    }

    public static synchronized FfmpegListener getInstance() {
        synchronized (syncLock) {
            if (_singleton == null)
                _singleton = new FfmpegListener();
            return _singleton;
        }
    }

    public void registerListener(String name, Object obj) {
        // A second registration under the same name replaces the first.
        mapListener.put(name, obj);
    }

    public Object getListener(String name) {
        return mapListener.get(name);
    }
}
