package com.google.android.gms.h;

final class w
    implements Runnable
{
    private final v a;

    w(v paramV)
    {
        a = paramV;
    }

    @Override
    public final void run()
    {
        // Reading a.c and calling K_ happen under the lock on a.b. A null c is skipped.
        synchronized (a.b)
        {
            if (a.c != null)
                a.c.K_();
            return;
        }
    }
}
