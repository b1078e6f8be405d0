package androidx.work.impl;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.model.WorkSpec;
import androidx.work.z_2;

import executor.WorkTaskExecutor;

import java.util.ArrayList;

public final class WorkerWrapperBuilder {
    public final Configuration d;
    public final Context a;
    public final WorkDatabase e;
    public final e_2 b;
    public final ArrayList g;
    public final WorkTaskExecutor c;
    /**
     * The only non-final field; it starts with a fresh z_2 and can be replaced later.
     */
    public z_2 h = new z_2();
    public final WorkSpec f;

    public WorkerWrapperBuilder(Context context, Configuration configuration, WorkTaskExecutor taskExecutor, e_2 processor, WorkDatabase workDatabase, WorkSpec workSpec, ArrayList schedulers) {
        // Only the application context is kept.
        this.a = context.getApplicationContext();
        this.c = taskExecutor;
        this.b = processor;
        this.d = configuration;
        this.e = workDatabase;
        this.f = workSpec;
        this.g = schedulers;
    }
}
