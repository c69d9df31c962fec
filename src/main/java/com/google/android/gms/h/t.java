package com.google.android.gms.h;

import java.util.concurrent.Executor;

/**
 * Forwards values: a(l) hands the task to executor a, while exceptions, results and K_ go straight
 * to c without changing threads.
 */
final class t<TResult, TContinuationResult> implements af<TResult>, d, f, g<TContinuationResult>
{
    private final Executor a;

    final c<TResult, l<TContinuationResult>> b;

    final aj<TContinuationResult> c;

    public t(@android.support.annotation.af Executor paramExecutor, @android.support.annotation.af c<TResult, l<TContinuationResult>> paramContinuation, @android.support.annotation.af aj<TContinuationResult> paramTarget)
    {
        a = paramExecutor;
        b = paramContinuation;
        c = paramTarget;
    }

    @Override
    public final void K_()
    {
        c.f();
    }

    /**
     * Unsupported here; calling it always throws.
     */
    @Override
    public final void a()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void a(@android.support.annotation.af l<TResult> paramTask)
    {
        a.execute(new u(this, paramTask));
    }

    @Override
    public final void a(@android.support.annotation.af Exception paramException)
    {
        c.a(paramException);
    }

    @Override
    public final void a(TContinuationResult paramTContinuationResult)
    {
        c.a(paramTContinuationResult);
    }
}
