/*
 * Kinds of executor, each tied to the worker type that runs its activities; None has no worker
 * type, so getWorkerType returns null for it.
 */
package com.valtanix.workengine.worker;

public enum ExecutorType
{
    NntpPipelined(WorkerType.NNTP),
    Nntp(WorkerType.NNTP),
    ArticleProcessor(WorkerType.ARTICLE_PROCESSOR),
    File(WorkerType.FILE),
    Par(WorkerType.PAR),
    None(null)
    ;

    private WorkerType workerType;

    ExecutorType(WorkerType workerType)
    {
        this.workerType = workerType;
    }

    public WorkerType getWorkerType()
    {
        return workerType;
    }
}
