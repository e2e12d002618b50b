/*
 * Builds the file-processing worker. It subscribes its annotated handlers with the event service
 * and publishes an event registering itself. It then creates a FileExecutor without keeping a
 * reference, and starts the worker loop.
 */
package com.valtanix.workengine.worker.file;

import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.worker.AbstractWorker;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.WorkerType;

import org.bushe.swing.event.annotation.AnnotationProcessor;

public class FileWorker extends AbstractWorker {

	public FileWorker() {
		super(ExecutorType.File);
		// Sub with the event service
		AnnotationProcessor.process(this);
		// Register this worker
		EventMaster.get().publish(EventFactory.buildRegisterThisWorkerEventFor(this, "File Worker"));
		new FileExecutor();
		startWorker();
	}

	@Override
	public WorkerType getWorkerType() {
		return WorkerType.FILE;
	}

}
