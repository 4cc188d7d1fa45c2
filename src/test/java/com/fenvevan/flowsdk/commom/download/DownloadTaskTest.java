package com.fenvevan.flowsdk.commom.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.entity.FilePoint;

import flowserver.FlowServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A ranged, resumable download against the server's files. */
public class DownloadTaskTest extends AppTestBase {
    private static final int SIZE = 400_000;

    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");

    @Test
    public void pausedDownloadResumesFromItsCacheAndFinishesTheWholeFile() throws Exception {
        Listener listener = new Listener();
        DownloadTask task = new DownloadTask(point("resume.bin", SIZE, true), listener);
        task.start();
        waitFor(() -> !listener.progress.isEmpty(), 5000);
        task.pause();
        listener.await("pause");
        // The pause leaves thread0_<name>.cache holding, as text, how many bytes were written.
        File cache = new File(dir, "thread0_resume.bin.cache");
        long saved = Long.parseLong(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).trim());
        // The pause must fall mid-file: more than 0 bytes and fewer than SIZE.
        assertTrue(String.valueOf(saved), saved > 0 && saved < SIZE);
        assertFalse(new File(dir, "resume.bin").exists());

        listener.progress.clear();
        task.start();
        listener.await("finish");
        // Resuming starts past the saved share. For example, 100000 of 400000 saved means the
        // first progress is above 25.
        assertTrue("resumed at " + saved, listener.progress.get(0) > 100f * saved / SIZE);
        assertEquals(100f, listener.progress.get(listener.progress.size() - 1), 0f);
        assertServedBytes(new File(dir, "resume.bin"), "resume.bin", SIZE);
        // After finishing, only <name> remains: both the cache and the .tmp file are gone.
        assertFalse(cache.exists());
        assertFalse(new File(dir, "resume.bin.tmp").exists());
    }

    @Test
    public void cancelOfARunningOrPausedDownloadDeletesItsFiles() {
        // Cancel is checked both while running and after a pause. Each case uses its own file name
        // so leftovers cannot mix.
        for (boolean pausedFirst : new boolean[] {false, true}) {
            String name = "cancel" + pausedFirst + ".bin";
            Listener listener = new Listener();
            DownloadTask task = new DownloadTask(point(name, SIZE, true), listener);
            task.start();
            waitFor(() -> !listener.progress.isEmpty(), 5000);
            assertTrue(new File(dir, name + ".tmp").exists());
            if (pausedFirst) {
                task.pause();
                listener.await("pause");
                assertTrue(new File(dir, "thread0_" + name + ".cache").exists());
            }
            task.cancel();
            listener.await("cancel");
            assertFalse(new File(dir, name + ".tmp").exists());
            assertFalse(new File(dir, "thread0_" + name + ".cache").exists());
            assertFalse(new File(dir, name).exists());
        }
    }

    @Test
    public void aFileTheServerDoesNotHaveFails() {
        Listener listener = new Listener();
        new DownloadTask(new FilePoint(server.baseUrl() + "/file/missing.bin", dir.getPath(), "missing.bin"), listener).start();
        // A missing file fails before anything is written, and no file is created.
        listener.await("fail:请求服务器失败");
        assertFalse(new File(dir, "missing.bin").exists());
    }

    @Test
    public void aLostConnectionOrAFolderThatCannotBeMadeFailsAndTheTaskStartsAgain() throws Exception {
        FlowServer other = FlowServer.start(0);
        Listener listener = new Listener();
        DownloadTask task = new DownloadTask(new FilePoint(other.baseUrl() + "/file/lost.bin?size=" + SIZE + "&slow=1", dir.getPath(), "lost.bin"), listener);
        task.start();
        waitFor(() -> !listener.progress.isEmpty(), 5000);
        // Stopping the server mid-file must end the task in onFail, not leave it hanging.
        other.stop();
        listener.await("fail: 网络异常,下载失败");
        // The same task can be started again after a failure. With the server gone, it now fails
        // on fetching the file.
        task.start(); // the server is gone now
        listener.await("fail:获取下载文件失败");

        File notADir = new File(dir, "plain");
        // A plain file sits where the folder should be, so the .tmp file cannot be created. The
        // loop shows that failure too leaves the task able to start again.
        Files.write(notADir.toPath(), new byte[0]);
        task = new DownloadTask(new FilePoint(point("x.bin", 1000, false).getUrl(), notADir.getPath(), "x.bin"), listener);
        for (int i = 0; i < 2; i++) {
            task.start();
            listener.await("fail:创建临时文件失败");
        }
    }

    @Test
    public void aRangeAnsweredWithout206Fails() {
        Listener listener = new Listener();
        // With size 0, the range request is not answered with 206, and that alone must fail the
        // task.
        new DownloadTask(point("empty.bin", 0, false), listener).start();
        listener.await("fail:下载异常");
    }

    @Test
    public void aCompleteFileFinishesWithoutDownloading() throws Exception {
        assertTrue(dir.mkdirs());
        File done = new File(dir, "done.bin");
        Files.write(done.toPath(), new byte[1000]);
        Listener listener = new Listener();
        new DownloadTask(point("done.bin", 1000, false), listener).start();
        listener.await("finish");
        runFor(300);
        // The only request is for the length. A file already at full length is not fetched.
        assertEquals(1, server.requests().stream().filter("/file/done.bin"::equals).count()); // its length only
        assertTrue(listener.progress.isEmpty());
        // The existing bytes are not touched.
        assertArrayEquals(new byte[1000], Files.readAllBytes(done.toPath())); // left as it was
    }

    private FilePoint point(String name, int size, boolean slow) {
        String url = server.baseUrl() + "/file/" + name + "?size=" + size + (slow ? "&slow=1" : "");
        return new FilePoint(url, dir.getPath(), name);
    }

    private static void assertServedBytes(File file, String name, int size) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(size, bytes.length);
        for (int i = 0; i < size; i++) {
            // fileByte gives the byte the server serves at each offset, so the whole download is
            // compared byte by byte.
            if (bytes[i] != FlowServer.fileByte(name, i)) {
                throw new AssertionError("byte " + i + " differs");
            }
        }
    }

    /** Keeps the progress and how the task ended, marking an end told off the main thread. */
    private static class Listener implements DownloadListner {
        final List<Float> progress = new CopyOnWriteArrayList<>();
        final List<String> ends = new CopyOnWriteArrayList<>();

        void await(String end) {
            // Exactly one end must arrive. It is cleared so the same listener can await the next
            // run.
            waitFor(() -> !ends.isEmpty(), 20000);
            assertEquals(List.of(end), ends);
            ends.clear();
        }

        @Override
        public void onProgress(float value) {
            progress.add(value);
        }

        private void end(String end) {
            // An end reported off the main thread gets a suffix, so await fails unless every end
            // arrives on the main looper.
            ends.add(Looper.getMainLooper().isCurrentThread() ? end : end + " off the main thread");
        }

        @Override
        public void onFinished() {
            end("finish");
        }

        @Override
        public void onPause() {
            end("pause");
        }

        @Override
        public void onCancel() {
            end("cancel");
        }

        @Override
        public void onFail(String msg) {
            end("fail:" + msg);
        }
    }
}
