/*
 * Tracks downloads by the address they fetch, in a status map shared between the caller's thread
 * and one worker thread per download. requestDownload marks the address as downloading and starts
 * a worker that streams the response into a side file, renames it onto the path, and records done
 * or failed through finish. Callers poll isDownloading, isDownloadUpdated and getDownloads, and
 * every read or write of the map and the update flag holds this object's lock. resetDownload drops
 * an entry, and a worker that ends after that leaves it dropped.
 */
package com.zenvira.library;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

//==========================================================================================================
// Downloads on background threads. The handle is the address fetched and names the download; the file is
// written beside its path and renamed to it when complete, so the path never holds a partial file.
public class Downloader
{
    private static final String TAG = Downloader.class.getSimpleName();
    /**
     * These three strings are the statuses stored in the map, and getDownloads writes them out as
     * they are.
     */
    private static final String DOWNLOADING = "downloading";
    private static final String DONE = "done";
    private static final String FAILED = "failed";

    /**
     * Maps each address to its status in insertion order. Putting an existing address again keeps
     * its first position, so getDownloads lists downloads in the order they were first requested.
     */
    private final Map<String, String> mDownloads = new LinkedHashMap<String, String>();
    /**
     * Set on each status change and cleared only when isDownloadUpdated reads it.
     */
    private boolean mUpdated = false;

    //------------------------------------------------------------------------------------------------------
    public Downloader(Context context)
    {
    }

    //------------------------------------------------------------------------------------------------------
    private synchronized void setStatus(String handle, String status)
    {
        mDownloads.put(handle, status);
        mUpdated = true;
    }

    //------------------------------------------------------------------------------------------------------
    public synchronized void requestDownload(final String handle, final String path)
    {
        // A download that is still running is not started twice, but an address that is done or
        // failed can be requested again and restarts.
        if(DOWNLOADING.equals(mDownloads.get(handle)))
        {
            return;
        }
        Log.d(TAG, "Java::requestDownload " + handle + " to " + path);
        setStatus(handle, DOWNLOADING);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The side file is named after the path plus .download, so level.zip is written as
                // level.zip.download.
                File temp = new File(path + ".download");
                try
                {
                    download(handle, temp);
                    // renameTo reports failure only by returning false, so it is turned into an
                    // exception to share the failure path below.
                    if(!temp.renameTo(new File(path)))
                    {
                        throw new IOException("cannot rename to " + path);
                    }
                    finish(handle, DONE);
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Java::requestDownload failed for " + handle + " - " + e.getMessage());
                    // Removes whatever part was written, so a failure leaves neither the side file
                    // nor anything new at the path.
                    temp.delete();
                    finish(handle, FAILED);
                }
            }
        }).start();
    }

    //------------------------------------------------------------------------------------------------------
    private static void download(String handle, File temp) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(handle).openConnection();
        try
        {
            int code = connection.getResponseCode();
            // Only 2xx counts as success. Any other code, such as 404, throws before the side file
            // is created, so nothing is written.
            if(code<200 || code>=300)
            {
                throw new IOException("HTTP status " + code);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try
            {
                // Copies in 8 KB chunks until read returns -1 at end of stream, and a short read
                // writes only the bytes it got.
                byte[] buf = new byte[8192];
                int read;
                while((read = in.read(buf))!=-1)
                {
                    out.write(buf, 0, read);
                }
            }
            finally
            {
                out.close();
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    //------------------------------------------------------------------------------------------------------
    private synchronized void finish(String handle, String status)
    {
        // A download reset meanwhile stays forgotten
        if(mDownloads.containsKey(handle))
        {
            setStatus(handle, status);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public synchronized boolean isDownloading()
    {
        // True while at least one address still has the downloading status.
        return mDownloads.containsValue(DOWNLOADING);
    }

    //------------------------------------------------------------------------------------------------------
    public synchronized boolean isDownloadUpdated()
    {
        // Reads and clears the flag in one locked step, so each change is reported to only one
        // caller.
        boolean updated = mUpdated;
        mUpdated = false;
        return updated;
    }

    //------------------------------------------------------------------------------------------------------
    public synchronized String getDownloads()
    {
        // Builds one line per entry, made of the status, a space and the address, joined by
        // newlines with none at the end; for example "done A" then "downloading B". An empty map
        // gives an empty string.
        StringBuilder list = new StringBuilder();
        for(Map.Entry<String, String> download : mDownloads.entrySet())
        {
            if(list.length()>0)
            {
                list.append('\n');
            }
            list.append(download.getValue()).append(' ').append(download.getKey());
        }
        return list.toString();
    }

    //------------------------------------------------------------------------------------------------------
    public synchronized void resetDownload(String handle)
    {
        // Removing a running download does not stop its thread; finish then finds the address gone
        // and records nothing. The update flag is not set here.
        mDownloads.remove(handle);
    }
}
