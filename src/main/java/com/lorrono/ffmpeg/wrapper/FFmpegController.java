/*
 * Reverses a video on disk by splitting it into short segments, reversing each one and joining the
 * reversed pieces, with all intermediate files in one cache directory. init must be called once
 * with a Context before getCachedDirPath or reverseVideo, because the cache path comes from that
 * Context. reverseVideo runs the native segment, reverse and join steps in that order and stops at
 * the first status that is not 0.
 */
package com.lorrono.ffmpeg.wrapper;

import android.content.Context;

import com.weldatro.you.video.util.DebugLog;
import com.weldatro.you.video.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FFmpegController {
    public static final int SUCCESS_STATUS_CODE = 0;
    private static final int SEGMENT_TIME = 2;
    private static FFmpegController _singleton = null;
    private boolean _inited = false;
    private Context mContext = null;

    public static FFmpegController getInstance() {
        if (_singleton == null)
            _singleton = new FFmpegController();
        return _singleton;
    }

    /**
     * Only the first call stores its Context; later calls log and keep the earlier one.
     */
    public static void init(Context mContext) {
        FFmpegController instance = FFmpegController.getInstance();
        if (instance._inited) {
            DebugLog.log("FFmpegController has been initialized.");
            return;
        }
        instance._inited = true;
        instance.mContext = mContext;
    }

    /**
     * Writes one "file <dir>/ffmpeg_reversed_<i>.mp4" line for each index from 0 to count-1, with
     * no newline after the last, so a count of 3 gives lines for indexes 0, 1 and 2. Returns the
     * list file's path, or null if the file could not be written.
     */
    private static String createListReversedFile(String dirPath, int count) {
        String res = dirPath + "/listfile.txt";
        try (FileOutputStream outputStream = new FileOutputStream(new File(res))) {
            for (int i = 0; i < count; ++i) {
                String rowContent = "file " + dirPath + "/ffmpeg_reversed_" + i + ".mp4";
                if (i != count - 1)
                    rowContent += "\n";
                outputStream.write(rowContent.getBytes());
            }
            outputStream.flush();
            outputStream.close();
            return res;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showToastMessage(String str) {
    }

    public String getCachedDirPath() {
        String res = this.mContext.getCacheDir() + "/cached_ffmpeg/";
        File f = new File(res);
        f.mkdir();
        return res;
    }

    public boolean reverseVideo(String inPath, String outPath) {
        String cacheDirPath = getCachedDirPath();
        // An earlier attempt that failed before its join left its files here.
        clearFfmpegCached(cacheDirPath);
        String segmentVideoPath = cacheDirPath + "/ffmpeg_segment_%d.mp4";
        String reverseVideoPath = cacheDirPath + "/ffmpeg_reversed_%d.mp4";
        int segmentStatus = FFmpegWrapper.segmentMultipleVideo(inPath, segmentVideoPath, SEGMENT_TIME);
        if (segmentStatus == SUCCESS_STATUS_CODE) {
            // The segment count is the number of files in the cache directory, which holds only
            // because the cache was cleared first. For example, three segment files give 3, and
            // that count is used for both the reversal and the list file.
            List<File> lstFiles = FileUtils.listFiles(new File(cacheDirPath));

            int reverseStatus = FFmpegWrapper.reverseMultipleVideo(segmentVideoPath, reverseVideoPath, lstFiles.size());
            if (reverseStatus == SUCCESS_STATUS_CODE) {
                String listFileVideo = createListReversedFile(cacheDirPath, lstFiles.size());
                if (listFileVideo != null) {
                    DebugLog.log("listFile: " + listFileVideo);
                    int status = FFmpegWrapper.joinMultipleVideo(listFileVideo, outPath);
                    // Cleanup also runs after a join attempt, whatever the join status.
                    clearFfmpegCached(cacheDirPath);
                    if (status == SUCCESS_STATUS_CODE) {
                        return true;
                    }
                }
            }
        } else
            return false;
        return false;
    }

    private void clearFfmpegCached(String dirPath) {
        DebugLog.log("clean cached files.");
        File file = new File(dirPath);
        // Deletes only the directory's direct entries; File.delete does not remove a subdirectory
        // that still has contents.
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
        }
    }
}
