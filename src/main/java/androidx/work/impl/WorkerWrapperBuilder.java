/*
 * Gathers into one object everything its constructor receives: the application context,
 * configuration, task executor, e_2 processor, database, WorkSpec and scheduler list. It also
 * holds a runtimeExtras that starts as a fresh z_2. Every field except runtimeExtras is final and
 * public.
 */
package androidx.work.impl;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.model.WorkSpec;
import androidx.work.z_2;

import executor.WorkTaskExecutor;

import java.util.ArrayList;

public final class WorkerWrapperBuilder {
    public final Configuration configuration;
    public final Context context;
    public final WorkDatabase workDatabase;
    public final e_2 processor;
    public final ArrayList schedulers;
    public final WorkTaskExecutor taskExecutor;
    /**
     * The only non-final field; it starts with a fresh z_2 and can be replaced later.
     */
    public z_2 runtimeExtras = new z_2();
    public final WorkSpec workSpec;

    public WorkerWrapperBuilder(Context context, Configuration configuration, WorkTaskExecutor taskExecutor, e_2 processor, WorkDatabase workDatabase, WorkSpec workSpec, ArrayList schedulers) {
        // Only the application context is kept.
        this.context = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
        this.processor = processor;
        this.configuration = configuration;
        this.workDatabase = workDatabase;
        this.workSpec = workSpec;
        // The caller's list is stored by reference, so later changes to that list are visible
        // here.
        this.schedulers = schedulers;
    }
}
