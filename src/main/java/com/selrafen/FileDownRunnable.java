/*
 * Runs one download on a worker thread. run calls startDown, which acts only on a waiting or
 * running task. When the total size is unknown, startDown first learns it with a GET, following a
 * 301 or 302 Location. runningDownFile then fetches the file in byte ranges of at most 50 MB,
 * appending each to the save file so a later run resumes from its length. Each range is checked
 * against its Content-Length, and failures are counted in errorCount with a pause; once the count
 * passes 10 the task ends as FAILURE. stopDown clears isRunning, which halts both the copy loop
 * and the chain of ranges.
 */
package com.selrafen;

import android.content.Intent;

import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.utils.FileUtils;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.OtherUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class FileDownRunnable implements Runnable {
    /**
     * volatile so that a stopDown call from another thread is seen by the copy loop in saveFile
     * and by the range chain in runningDownFile.
     */
    private volatile boolean isRunning;

    private File downFile;

    private HttpClient client = null;
    private HttpGet get;
    private DownloadTaskInfo app;
    /**
     * Counts failed attempts across the size request and all ranges of this task; it goes back to
     * 0 only when the task is given up.
     */
    private int errorCount;
    private Intent intent;
    private URI uri;
    public FileDownRunnable(DownloadTaskInfo app) {
        this.app = app;
        isRunning = true;
    }

    public void startDown() {
        // Nothing happens unless the task is WAITING or RUNNING and has a URL.
        if ((app.getDownLoadState() == DownState.WAITING.value() ||
                app.getDownLoadState() == DownState.RUNNING.value()) && !OtherUtils.isEmpty(app.getDownUrl())) {

            // A known total size, such as that of a resumed task, skips the size request and goes
            // straight to the ranges.
            if (app.getDownTotalSize() > 0) {
                runningDownFile();
            } else {
                try {
                    //encode down url
                    URL mUrl = new URL(app.getDownUrl());
                    // The multi-argument URI constructor quotes characters that are illegal in a
                    // URI (a space in the path becomes %20) and drops any fragment.
                    uri = new URI(mUrl.getProtocol(), mUrl.getAuthority(), mUrl.getPath(), mUrl.getQuery(), null);
                    if (uri == null) {
                        get = new HttpGet(app.getDownUrl());
                    } else {
                        get = new HttpGet(uri);
                    }
                    client = HttpUtils.getDefaultHttpClient();
                    HttpResponse response = client.execute(get);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode < 300) {
                        long totalLen = response.getEntity().getContentLength();
                        // the body is not read here: the range requests fetch it
                        client.getConnectionManager().shutdown();
                        // A length of 0, or -1 when the server sends none, leaves the task
                        // unchanged and downloads nothing.
                        if (totalLen > 0) {
                            app.setDownTotalSize(totalLen);
                            app.setDownLoadState(DownState.RUNNING.value());
                            runningDownFile();
                        }
                    } else if (statusCode == 301 || statusCode == 302) {
                        // The redirect target replaces the task's URL and the size request is
                        // repeated; without a Location header nothing further happens.
                        if (response.containsHeader("Location")) {
                            app.setDownUrl(response.getFirstHeader("Location").getValue());
                            startDown();
                        }
                    } else {
                        app.setDownLoadState(DownState.FAILURE.value());
                    }
                } catch (Exception e) {
                    LogUtils.showErrorMessage(e);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // Each exception waits 300 ms and retries. With errorCount starting at 0, the
                    // twelfth counted failure ends the task as FAILURE and broadcasts
                    // REMOVEDOWNLOADTASK.
                    if (errorCount > 10) {
                        errorCount = 0;
                        app.setDownLoadState(DownState.FAILURE.value());
                        if (intent == null) {
                            intent = new Intent();
                        }
                        intent.setAction(RecevierState.REMOVEDOWNLOADTASK.value());
                        FreeWifiApplication.getInstance().sendBroadcast(intent);
                    } else {
                        errorCount++;
                        startDown();
                    }
                }
            }
        }
    }

    /**
     * Downloads one range and then calls itself for the next, each range starting at the save
     * file's current length. This continues until the file reaches the total size, the task is
     * stopped, or failures pass 10.
     */
    public void runningDownFile() {
        long fileBlockLen = 0L;

        if (downFile == null) {
            downFile = new File(app.getFileSavePath());
        }
        //文件已存在
        if (downFile.exists()) {
            try {
                fileBlockLen = downFile.length();
            } catch (Throwable e) {
                fileBlockLen = 0;
                downFile.delete();
            }
            if (fileBlockLen > app.getDownTotalSize()) {
                fileBlockLen = 0;
                downFile.delete();
            } else if (fileBlockLen == app.getDownTotalSize()) {
                /**文件已经下载**/
                app.setProgress(100);
                app.setDownLoadState(DownState.SUCCESS.value());
                get = null;
                return;
            }
        } else {
            if (!downFile.getParentFile().exists()) {
                downFile.getParentFile().mkdirs();
            }
        }
        // Ranges are at most 50 MB. For a 125829120-byte total, starting from 0 gives 0 to
        // 52428800, then 52428800 to 104857600, then 104857600 to a capped 125829120.
        long fileRunningBegin = fileBlockLen;
        /*分段下载*/
        int spaceLen = 1024 * 1024 * 50;
        long fileRunningEnd = fileRunningBegin + spaceLen;
        if (fileRunningEnd > app.getDownTotalSize()) {
            fileRunningEnd = app.getDownTotalSize();
        }

        // The request is built once and reused for every range; downRange replaces its RANGE
        // header each time.
        if (get == null) {
            if (uri == null) {
                try {
                    //encode down url
                    URL mUrl = new URL(app.getDownUrl());
                    uri = new URI(mUrl.getProtocol(), mUrl.getAuthority(), mUrl.getPath(), mUrl.getQuery(), null);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (uri == null) {
                get = new HttpGet(app.getDownUrl());
            } else {
                get = new HttpGet(uri);
            }
        }
        client = HttpUtils.getDefaultHttpClient();
        //start range down
        downRange(get, client, fileRunningBegin, downFile, fileRunningEnd);
        // releases the connection of an answer that was not read to its end
        client.getConnectionManager().shutdown();
        if (errorCount > 10) { // the server keeps failing: the task ends as failed
            errorCount = 0;
            app.setDownLoadState(DownState.FAILURE.value());
        } else if (isRunning) { // recover running down
            runningDownFile();
        } else {
            return;
        }
    }

    /**
     * Writes nothing unless the response is below 300 and its Content-Length matches the range.
     * Every other outcome, including an exception, counts as a failure and waits 3 s.
     */
    private void downRange(HttpGet get, HttpClient client, long fileRunningBegin, File downFile, long fileRunningEnd) {
        try {
            // A downClassType of 2 asks for everything from the resume point, so the expected
            // length is the total minus the start.
            if (app.downClassType == 2) {
                get.setHeader("RANGE", "bytes=" + fileRunningBegin + "-");
                fileRunningEnd = app.getDownTotalSize();
            } else {
                get.setHeader("RANGE", "bytes=" + fileRunningBegin + "-" + fileRunningEnd);
            }
            HttpResponse response = client.execute(get);
            if (response != null && response.getStatusLine().getStatusCode() < 300) {
                long mResponseLen = response.getEntity().getContentLength();
                // RANGE ends are inclusive, so a middle range 0-500 returns 501 bytes. The last
                // range names the total itself, e.g. 0-1000 of a 1000-byte file; the server stops
                // at byte 999, which gives exactly end minus begin bytes.
                long mResLen = 1;
                if (app.getDownTotalSize() == fileRunningEnd)
                    mResLen = mResLen - 1;
                if (mResponseLen == (fileRunningEnd - fileRunningBegin + mResLen)) {
                    InputStream mInputStream = response.getEntity().getContent();
                    if (mInputStream != null) {
                        saveFile(mInputStream, downFile);
                    } else {
                        waitAfterFailure();
                    }
                } else {
                    waitAfterFailure();
                }
            } else {
                waitAfterFailure();
            }
        } catch (Throwable e) {
            waitAfterFailure();
        }
    }

    /** A failed attempt: counts it and waits before the next one. */
    private void waitAfterFailure() {
        errorCount++;
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the task on the calling thread; a null task does nothing.
     */
    @Override
    public void run() {
        if (app != null) {
            startDown();
        }
    }

    /**
     * Appends the stream to the file, so bytes from an earlier run stay in front of the new ones.
     * Each 8192-byte read is written, flushed and recorded as haveDownSize. The loop ends at end
     * of stream or once isRunning is false, and a partial range is resumed from by the next range.
     * An exception here is only logged, not counted in errorCount.
     */
    public void saveFile(InputStream mInputStream, File mFile) {
        if (mInputStream != null && mFile != null) {
            FileUtils.isParentFileExists(mFile);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mFile, true);
                byte[] buff = new byte[8192];
                int len ;
                while (true) {
                    len = mInputStream.read(buff);
                    if(len == -1 || !isRunning){
                        break;
                    }
                    out.write(buff, 0, len);
                    out.flush();
                    app.setHaveDownSize(mFile.length());
                }
            }catch (Exception e){
                FileUtils.isParentFileExists(mFile);
                LogUtils.showErrorMessage(e);
            }finally {
                try {
                    if(out != null){
                        out.close();
                    }
                    if(mInputStream != null){
                        mInputStream.close();
                    }
                }catch(Exception e){
                    LogUtils.showErrorMessage(e);
                }
            }
        }
    }

    /**
     * Only clears the flag: a request or sleep already in progress finishes first, and the copy
     * loop stops after its next read.
     */
    public void stopDown(){
        isRunning = false;
    }
}
