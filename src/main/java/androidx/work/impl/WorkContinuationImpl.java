/*
 * Checks a list of work requests against the conflict policy when constructed, records their
 * string ids in request order, and hands itself to an EnqueueRunnable when enqueued. The enqueued
 * flag decides whether enqueue builds a new OperationImpl and passes the runnable to
 * workManagerImpl.d.a, or only returns the operation stored earlier. The id lists, the flag and
 * the operation are public fields, so other code can read or change them.
 */
package androidx.work.impl;

import android.text.TextUtils;

import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.Operation;
import androidx.work.WorkContinuation;
import androidx.work.WorkRequest;
import androidx.work.impl.utils.EnqueueRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds one batch of work requests with its name and conflict policy, and enqueues them at most
 * once per call guarded by enqueued.
 */
public final class WorkContinuationImpl extends WorkContinuation {
    public final ArrayList<String> allIds;
    public boolean enqueued;
    public final ExistingWorkPolicy existingWorkPolicy;
    public final ArrayList<String> ids;
    public final String name;
    public OperationImpl operation;
    public final WorkManagerImpl workManagerImpl;
    public final List<WorkRequest> work;

    static {
        Logger.tagWithPrefix("WorkContinuationImpl");
    }

    public WorkContinuationImpl(WorkManagerImpl workManagerImpl, String name, ExistingWorkPolicy existingWorkPolicy, List<WorkRequest> work, int i) {
        this.workManagerImpl = workManagerImpl;
        this.name = name;
        this.existingWorkPolicy = existingWorkPolicy;
        this.work = work;
        // ids and allIds both start as the request ids in the order of work.
        this.ids = new ArrayList<>(work.size());
        this.allIds = new ArrayList<>();
        for (int index = 0; index < work.size(); index++) {
            // With REPLACE, every request must keep the default override of Long.MAX_VALUE. For
            // example, if the second request has an override set, the loop throws
            // IllegalArgumentException at that index and no instance is created.
            if (existingWorkPolicy == ExistingWorkPolicy.REPLACE && work.get(index).getWorkSpec().getNextScheduleTimeOverride() != Long.MAX_VALUE) {
                throw new IllegalArgumentException("Next Schedule Time Override must be used with ExistingPeriodicWorkPolicyUPDATE (preferably) or KEEP");
            }
            String stringId = work.get(index).getStringId();
            this.ids.add(stringId);
            this.allIds.add(stringId);
        }
    }

    // Always returns an empty set.
    public static HashSet b(WorkContinuationImpl continuation) {
        HashSet set = new HashSet<>();
        // A null continuation throws NullPointerException here instead of getting an empty set.
        continuation.getClass();
        return set;
    }

    public final Operation enqueue() {
        if (!this.enqueued) {
            // A new OperationImpl is made on each scheduling call and shared with the runnable. It
            // is then stored so that later calls return it.
            OperationImpl operationImpl = new OperationImpl();
            this.workManagerImpl.d.a(new EnqueueRunnable(this, operationImpl));
            this.operation = operationImpl;
        } else {
            // Already enqueued; nothing is scheduled again.
            Logger logger = Logger.get();
            TextUtils.join(", ", this.ids);
            logger.getClass();
        }
        // This method reads the enqueued flag but never sets it.
        return this.operation;
    }
}
