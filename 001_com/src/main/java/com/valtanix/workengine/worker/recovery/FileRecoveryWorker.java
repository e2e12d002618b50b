/*
 * Sets up the worker that handles Par executors. On construction it registers its event
 * subscribers, announces itself through the event master, creates one ParExecutor and only then
 * starts the worker.
 */
package com.valtanix.workengine.worker.recovery;

import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.worker.AbstractWorker;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.WorkerType;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;

public class FileRecoveryWorker
extends AbstractWorker
{
	private static final Logger log = Logger.getLogger(FileRecoveryWorker.class);

	private HashMap<Executor, ActiveJob> executorToJob;

	public FileRecoveryWorker()
	{
		super(ExecutorType.Par);

		this.executorToJob = new HashMap<Executor, ActiveJob>();

		AnnotationProcessor.process(this);

		EventMaster.get().publish(EventFactory.buildRegisterThisWorkerEventFor(this, "File Recovery Worker"));
		// The executor is not stored here. Its constructor calls startup() itself.
		new ParExecutor();
		startWorker();
	}

	@Override
	public WorkerType getWorkerType()
	{
		return WorkerType.PAR;
	}
}
