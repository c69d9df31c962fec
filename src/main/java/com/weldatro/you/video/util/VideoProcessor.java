/*
 * Runs FFmpeg jobs through FFmpegWrapper off the main thread and reports the outcome through
 * callbacks. Both entry points call ReverseConfig.applyFfmpegProfile on the calling thread first,
 * then start an AsyncTask on the thread pool executor; doWork runs in the background and finish
 * runs on the main thread once it returns. Every wrapper job is followed by FFmpegWrapper.clean,
 * including between the two attempts of a speed change.
 */
package com.weldatro.you.video.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorrono.ffmpeg.wrapper.FFmpegWrapper;
import com.lorrono.ffmpeg.wrapper.SampleRate;
import com.weldatro.you.video.ReverseConfig;

import java.io.File;
import java.io.IOException;

public final class VideoProcessor {
    private static final String TAG = VideoProcessor.class.getSimpleName();

    /**
     * Picks one of three jobs: merge when audioPath is given, change speed when the rate differs
     * from 1, otherwise a plain copy. On success the callback gets the output's media store id.
     */
    public static void processVideo(
            final Context context,
            final String audioPath,
            final float speedRate,
            final String videoPath,
            final String outputPath,
            final SpeedCallback callback
    ) {
        ReverseConfig.applyFfmpegProfile(context);

        // Raw AsyncTask: the casts to Void[] and Void hold because executeOnExecutor is given a
        // Void array and doWork returns null.
        new AsyncTask() {
            // Stays -1 unless a job succeeds and its output is registered, so any failure reaches
            // onError.
            int resultCode = -1;

            @Override
            protected Object doInBackground(Object[] os) {
                return doWork((Void[]) os);
            }

            @Override
            protected void onPostExecute(Object result) {
                finish((Void) result);
            }


            protected Void doWork(Void... params) {
                // A non-null audioPath takes this branch whatever the speed, and speedRate is
                // passed to the merge too.
                if (audioPath != null) {
                    DebugLog.logWithTag(TAG, "merge function");
                    int result = FFmpegWrapper.mergeAudioVideo(audioPath, videoPath, outputPath, speedRate);
                    Log.d(TAG, "result merging =" + result);
                    final File audioFile = new File(audioPath);
                    // The audio file is deleted whether or not the merge succeeded, and the source
                    // video only when its path contains the cache directory path, so videos
                    // outside the cache are kept.
                    audioFile.delete();
                    if (videoPath.contains(context.getCacheDir().getPath())) {
                        new File(videoPath).delete();
                    }
                    if (result == 0) {
                        resultCode = DurationFormatter.addToLibrary(context, outputPath, speedRate);
                    }
                    FFmpegWrapper.clean();
                } else if (speedRate != 1f) {
                    DebugLog.logWithTag(TAG, "changeSpeed function");
                    DebugLog.logWithTag(TAG, "videoPath = " + videoPath + " outputpath=" + outputPath + " speed=" + speedRate);
                    // Rates above 1 ask for the 64k AAC sample rate and slower rates for 24k; a
                    // failed attempt is retried once, after clean, with -1 in that slot.
                    int result = FFmpegWrapper.changeVideoSpeed(videoPath, outputPath, speedRate, speedRate > 1 ? SampleRate.AAC_64k_HZ : SampleRate.AAC_24k_HZ);
                    if (result != 0) {
                        DebugLog.logWithTag(TAG, "retry");
                        FFmpegWrapper.clean();
                        result = FFmpegWrapper.changeVideoSpeed(videoPath, outputPath, speedRate, -1);
                    }
                    DebugLog.logWithTag(TAG, "result =" + result);
                    if (result == 0) {//success
                        resultCode = DurationFormatter.addToLibrary(context, outputPath, speedRate);
                    }
                    FFmpegWrapper.clean();
                } else {
                    DebugLog.logWithTag(TAG, "copyFile function");
                    try {
                        FileUtils.copyFile(new File(videoPath), new File(outputPath));
                        // A plain copy keeps the speed, so it is registered at rate 1.
                        resultCode = DurationFormatter.addToLibrary(context, outputPath, 1f);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "done");
                return null;
            }

            protected void finish(Void result) {
                // With no callback the result is dropped.
                if (callback != null) {
                    // Zero counts as success, since a row id of 0 is still a result.
                    if (resultCode >= 0) {
                        callback.onSuccess(outputPath, resultCode);
                    } else callback.onError();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Used by processVideo; videoId receives the value returned by DurationFormatter.addToLibrary.
     */
    public interface SpeedCallback {
        void onSuccess(String videoPath, int videoId);

        void onError();
    }

    /**
     * Used by reverseVideo; hasAudio echoes the flag the caller passed in, not something read from
     * the output.
     */
    public interface ReverseCallback {
        void onSuccess(String videoPath, boolean hasAudio);

        void onError();
    }

    public static void reverseVideo(
            final Context context,
            final String videoPath,
            final int startTime,
            final int endTime,
            final boolean hasAudio,
            final String outputPath,
            final ReverseCallback callback
    ) {
        ReverseConfig.applyFfmpegProfile(context);

        new AsyncTask() {
            // Defaults to 0, but doWork always assigns it from the wrapper before finish reads it.
            int resultCode;


            @Override
            protected Object doInBackground(Object[] os) {
                return doWork((Void[]) os);
            }

            @Override
            protected void onPostExecute(Object o) {
                finish((Void) o);
            }

            @Override
            protected void onProgressUpdate(Object[] os) {
                progressUpdate((Void[]) os);
            }

            protected Void doWork(Void... p) {
                Log.d(TAG, "outputPath = " + outputPath);
                // The span is divided by 60 and compared with 7: start 0 and end 480 give 8.0,
                // taking the branch the log calls single thread with 0 as the last argument, while
                // end 300 gives 5.0 and passes 1.
                if ((endTime - startTime) / 60.0f > 7.0f) {
                    Log.d(TAG, "use single thread");
                    resultCode = FFmpegWrapper.reverseVideo2(
                            videoPath, startTime, endTime, outputPath,
                            hasAudio ? FFmpegWrapper.FFMPEG_REVERSE_KEEP_AUDIO : FFmpegWrapper.FFMPEG_REVERSE_WITHOUT_AUDIO, 0
                    );
                } else {
                    Log.d(TAG, "use mutil thread");
                    resultCode = FFmpegWrapper.reverseVideo2(
                            videoPath, startTime, endTime, outputPath,
                            hasAudio ? FFmpegWrapper.FFMPEG_REVERSE_KEEP_AUDIO : FFmpegWrapper.FFMPEG_REVERSE_WITHOUT_AUDIO, 1
                    );
                }
                FFmpegWrapper.clean();
                return null;
            }

            protected void progressUpdate(Void... progress) {
                super.onProgressUpdate(progress);
            }

            protected void finish(Void result) {
                Log.d(TAG, "done");
                if (callback != null) {
                    // Only a zero result from reverseVideo2 counts as success; any other value
                    // reaches onError.
                    if (resultCode == 0) {
                        callback.onSuccess(outputPath, hasAudio);
                    } else callback.onError();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

}
