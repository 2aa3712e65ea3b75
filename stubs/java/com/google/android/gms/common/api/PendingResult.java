// Stand-in for Google Play services' PendingResult: the answer of a request, handed to its callback
// later on the main thread, as the service's client does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
    private final R mResult;

    public PendingResult(R result)
    {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResult(mResult);
            }
        });
    }
}
