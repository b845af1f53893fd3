// Stand-in for the Tencent TMS launcher SDK (not served): AsyncTask on a shared background pool.
package com.tencent.tms.qlauncher.compatibility;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AsyncTask<Params, Progress, Result> {
    private static final Executor POOL = Executors.newCachedThreadPool();

    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(params);
            }
        });
        return this;
    }
}
