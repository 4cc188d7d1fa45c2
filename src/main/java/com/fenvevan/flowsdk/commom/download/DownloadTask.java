/*
 * Downloads one URL into a local file with resume support. start() asks the server for the total
 * length, preallocates a .tmp file of that size, splits the byte range into THREAD_COUNT ranges
 * and calls download() for each. download() requests its range, writes the bytes at the matching
 * offset and saves the offset reached to a per-range .cache file. Network callbacks report by
 * posting Messages to this Handler, whose handleMessage sums progress, counts per-range outcomes
 * and renames the .tmp file on completion. pause() and cancel() only set flags that the read loop
 * checks after each chunk it reads.
 */
package com.fenvevan.flowsdk.commom.download;

import android.os.Handler;
import android.os.Message;

import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.entity.FilePoint;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadTask extends Handler {

    private static final String TAG = "[DownloadTask]";
    /**
     * Number of byte ranges the file is split into; the outcome counters in handleMessage act once
     * per this many messages.
     */
    private final int THREAD_COUNT = 1; // 线程数量
    private FilePoint mPoint;
    private File[] mCacheFiles;  //下载缓存文件
    private File mTmpFile; //下载临时文件
    /**
     * Bytes done per range, counted from that range's own start and including bytes resumed from
     * an earlier run; summed in handleMessage for the percentage.
     */
    private long[] mProgress;
    /**
     * Set from the length response in start() and used as the divisor for the progress percentage.
     */
    private long mFileLength;
    private DownloadFileHttpUtil mHttpUtil;
    /**
     * Makes a second start() return early while a run is active; cleared by pause(), by
     * resetStutus() and by a failed range request.
     */
    private boolean isDownloading = false;
    private boolean pause;
    private boolean cancel;

    private final int MSG_PROGRESS = 1;
    private final int MSG_FINISH = 2;
    private final int MSG_PAUSE = 3;
    private final int MSG_CANCEL = 4;
    private final int MSG_FAIL = 5;
    private DownloadListner mListner;

    /**
     * These counters are never reset; with one range every outcome message passes the modulo
     * check.
     */
    private int childFinishCount;
    private int childPauseCount;
    private int childCanleCount;

    /**
     * The implicit no-arg Handler constructor binds this task to the constructing thread's Looper,
     * so that thread must have one; the arrays are sized to THREAD_COUNT here.
     */
    public DownloadTask(FilePoint filePoint, DownloadListner mListner) {
        this.mPoint = filePoint;
        this.mListner = mListner;
        mProgress = new long[THREAD_COUNT];
        mCacheFiles = new File[THREAD_COUNT];
        mHttpUtil = DownloadFileHttpUtil.getInstance();
    }


    /**
     * 开始下载，如果是暂停后继续调用的方法 ，从新从第一个线程开始去下载
     */
    public synchronized void start() {
        // Setting the flag before the request keeps repeated start() calls from issuing a second
        // length request until a callback resets it.
        try {
            if (isDownloading) {
                return;
            }
            isDownloading = true;
            //step 1  获得文件总长度
            mHttpUtil.getContentLength(mPoint.getUrl(), new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    resetStutus();
                    LogUtil.d(TAG + "下载失败 , 获取下载文件失败");
                    sendMessage(MSG_FAIL, "获取下载文件失败");
                }

                //step 2  --> 获得每条线程需要下载的开始结束位置，再执行下载
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only 200 is accepted for the length request; the body is closed on this exit
                    // and after the length is read.
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        close(response.body());
                        resetStutus();
                        LogUtil.d(TAG + "下载失败 , 请求服务器失败");
                        sendMessage(MSG_FAIL, "请求服务器失败");
                        return;
                    }
                    //step 4  获取文件总长度，创建文件，指定文件大小，其实就是往磁盘上填充空间
                    mFileLength = response.body().contentLength();
                    close(response.body());

                    File file = new File(mPoint.getFilePath(), mPoint.getFileName());
                    // A file of matching length counts as already downloaded, so no request is
                    // made and onFinished is posted to this Handler's thread.
                    if (file.exists() && file.length() == mFileLength) {
                        LogUtil.d(TAG + "下载成功 , 文件已下载过 直接调用安装");
                        resetStutus();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mListner.onFinished();
                            }
                        });
                        return;
                    }
                    // Bytes go to a name.tmp sibling, so the final name only appears through the
                    // rename in handleMessage once all ranges finish.
                    mTmpFile = new File(mPoint.getFilePath(), mPoint.getFileName() + ".tmp");
                    if (!mTmpFile.getParentFile().exists()) {
                        mTmpFile.getParentFile().mkdirs(); //创建目录
                    }
                    RandomAccessFile tmpAccessFile = null;
                    try {
                        // Sizing the file to the full length up front lets each range seek to its
                        // own offset and write on its own.
                        tmpAccessFile = new RandomAccessFile(mTmpFile, "rw");
                        tmpAccessFile.setLength(mFileLength); //填充文件空间，其实就是往磁盘上填充空
                    } catch (IOException e) {
                        e.printStackTrace();
                        resetStutus();
                        LogUtil.d(TAG + "下载失败 , 创建临时文件失败");
                        sendMessage(MSG_FAIL, "创建临时文件失败");
                        return;
                    } finally {
                        close(tmpAccessFile);
                    }
                    //step 5  按线程分段下载
                    long threadBlockSize = mFileLength / THREAD_COUNT; //每条线程大概需要下载的数据
                    // Example with 1000 bytes: one range gives 0 to 999; with three ranges the
                    // block is 333, giving 0 to 332, 333 to 665 and 666 to 999, the last taking
                    // the remainder.
                    for (int threadIndex = 0; threadIndex < THREAD_COUNT; threadIndex++) {
                        long startIndex = threadIndex * threadBlockSize; //开始位置
                        long endIndex = (threadIndex + 1) * threadBlockSize - 1; //结束位置
                        if (threadIndex == (THREAD_COUNT - 1)) {  //最后一条线程下载到最后
                            endIndex = mFileLength - 1;
                        }
                        download(startIndex, endIndex, threadIndex);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            resetStutus();
            LogUtil.d(TAG + "下载失败 , 下载异常");
            sendMessage(MSG_FAIL, "下载失败 , 下载异常");
        }
    }

    /**
     * 按范围下载一段数据，支持从缓存记录的位置续传
     *
     * @param startIndex 开始位置
     * @param endIndex   结束位置
     * @param threadId   线程序号
     */
    public void download(final long startIndex, final long endIndex, final int threadId) throws IOException {
        // The cache file holds the absolute offset reached so far as decimal text; rwd mode writes
        // each content update synchronously to the device.
        File cacheFile = new File(mPoint.getFilePath(), "thread" + threadId + "_" + mPoint.getFileName() + ".cache");
        mCacheFiles[threadId] = cacheFile;
        final RandomAccessFile cacheAccessFile = new RandomAccessFile(cacheFile, "rwd");
        long resumeStartIndex = startIndex;
        // An empty or unreadable cache makes parseInt throw, and the range restarts at startIndex;
        // a saved "500" makes the request start at offset 500.
        if (cacheFile.exists()) {
            String startIndexStr = cacheAccessFile.readLine();
            try {
                resumeStartIndex = Integer.parseInt(startIndexStr);
            } catch (Throwable e) {
                e.printStackTrace();
                resumeStartIndex = startIndex;
            }
        }

        final long finalStartIndex = resumeStartIndex;
        mHttpUtil.downloadFileByRange(mPoint.getUrl(), resumeStartIndex, endIndex, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                close(cacheAccessFile);
                isDownloading = false;
                LogUtil.d(TAG + "下载失败 , 线程下载文件失败");
                sendMessage(MSG_FAIL, "线程下载文件失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A ranged request must answer 206 Partial Content; any other code, including 200
                // with the whole file, ends the task as failed.
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                    close(cacheAccessFile, response.body());
                    resetStutus();
                    LogUtil.d(TAG + "下载失败 , 服务器不支持断点续传功能 , code : " + response.code());
                    sendMessage(MSG_FAIL, "下载异常");
                    return;
                }
                InputStream inputStream = response.body().byteStream();
                RandomAccessFile tmpFileAccess = new RandomAccessFile(mTmpFile, "rw");
                // Writing starts at the resume offset rather than the range start, so bytes kept
                // from an earlier run stay in place.
                tmpFileAccess.seek(finalStartIndex);
                // 4096-byte buffer; each chunk read leads to one cache update, one file write and
                // one progress message.
                byte[] buffer = new byte[1024 << 2];
                int length;
                int total = 0;
                try {
                    while ((length = inputStream.read(buffer)) > 0) {
                        //step 5 --》 取消下载时需将文件删除，并且停止下载
                        if (cancel) {
                            // Cancel drops the chunk just read and deletes this range's cache so a
                            // later run starts from the range start; cancel() itself deletes the
                            // .tmp file.
                            close(cacheAccessFile, inputStream, response.body());
                            cleanFile(cacheFile);
                            sendMessage(MSG_CANCEL);
                            return;
                        }

                        //step 6 --》  暂停下载时，保存下载进度到本地
                        if (pause) {
                            // Pause leaves the cache holding the last offset written, which
                            // download() reads on the next start().
                            close(cacheAccessFile, inputStream, response.body());
                            sendMessage(MSG_PAUSE);
                            return;
                        }

                        //正常下载 ，记录一些必要的信息，分别是：当前总进度，当前线程的下载进度
                        total += length;
                        long progress = total + finalStartIndex;
                        // Example: resumed at 500 with 100 bytes read gives progress 600, stored
                        // as "600"; the offset only grows, so its text never gets shorter and
                        // rewriting from position 0 leaves no stale digits.
                        cacheAccessFile.seek(0);
                        cacheAccessFile.write((progress + "").getBytes("UTF-8"));
                        tmpFileAccess.write(buffer, 0, length);
                        mProgress[threadId] = progress - startIndex;
                        sendMessage(MSG_PROGRESS);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtil.d(TAG + TAG + " 读取流文件失败 , " + e.getMessage());
                    resetStutus();
                    sendMessage(MSG_FAIL , " 网络异常,下载失败");
                    return;
                } finally {
                    close(cacheAccessFile, inputStream, response.body(), tmpFileAccess);
                    LogUtil.d(TAG + " 关闭输入流");
                }
                //step 7 --》  下载完成 删除文件下载进度 ，停止当前方法
                cleanFile(cacheFile);
                sendMessage(MSG_FINISH);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(mListner == null){
            return;
        }
        switch (msg.what) {
            case MSG_PROGRESS:
                // Example: 250 bytes done of 1000 gives 25.0.
                int totalProgress = 0;
                for (long progress : mProgress) {
                    totalProgress += progress;
                }
                float result = totalProgress * 1.0f / mFileLength * 100;
                mListner.onProgress(result);
                break;
            case MSG_FINISH:
                childFinishCount++;
                if (childFinishCount % THREAD_COUNT != 0) {
                    return;
                }
                // Only when the counter reaches a multiple of THREAD_COUNT is the .tmp renamed to
                // the final name and onFinished called.
                mTmpFile.renameTo(new File(mPoint.getFilePath(), mPoint.getFileName()));
                resetStutus();
                mListner.onFinished();
                break;
            case MSG_PAUSE:
                childPauseCount++;
                if (childPauseCount % THREAD_COUNT != 0) {
                    return;
                }
                resetStutus();
                mListner.onPause();
                break;
            case MSG_CANCEL:
                childCanleCount++;
                if (childCanleCount % THREAD_COUNT != 0) {
                    return;
                }
                resetStutus();
                // Per-range progress is cleared so the next run reports from zero.
                mProgress = new long[THREAD_COUNT];
                mListner.onCancel();
                break;
            case MSG_FAIL:
                // Failure text is optional; the listener gets an empty string when none was
                // attached.
                String msgStr = "";
                if (msg.obj != null) {
                    msgStr = msg.obj.toString();
                }
                mListner.onFail(msgStr);
                break;
        }
    }

    /**
     * Both overloads wrap the code, plus optional text in obj, in a Message queued to this
     * Handler, so listener calls run on its looper thread whichever thread sends them.
     */
    private void sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        sendMessage(message);
    }

    private void sendMessage(int what, String msg) {
        Message message = new Message();
        message.what = what;
        message.obj = msg;
        sendMessage(message);
    }

    // 依次关闭资源，出错时停止关闭，最后清空引用
    private void close(Closeable... closeable) {
        int length = closeable.length;
        try {
            for (int i = 0; i < length; i++) {
                if (closeable[i] != null)
                    closeable[i].close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < length; i++) {
                closeable[i] = null;
            }
        }
    }

    // 暂停，修改pause状态
    public void pause() {
        pause = true;
        isDownloading = false;
    }

    // 取消，修改cancel状态
    public void cancel() {
        cancel = true;
        cleanFile(mTmpFile);
        if (!isDownloading && mListner != null) {
            cleanFile(mCacheFiles);
            resetStutus();
            mListner.onCancel();
        }
    }

    // 修改相关状态参数，恢复默认状态
    private void resetStutus() {
        pause = false;
        cancel = false;
        isDownloading = false;
    }

    // 删除参数指定的文件（真实删除)
    private void cleanFile(File... files) {
        int length = files.length;
        for (int i = 0; i < length; i++) {
            if (files[i] != null)
                files[i].delete();
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }

}
