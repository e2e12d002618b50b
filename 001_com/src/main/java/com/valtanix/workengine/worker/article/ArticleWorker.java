/*
 * Builds the article-processing worker. It subscribes its annotated handlers with the event
 * service, then publishes an event registering itself. Next it creates an
 * ArticleProcessorExecutor, whose constructor calls startup(); no reference to it is kept here.
 * Last, it starts the worker loop.
 */
package com.valtanix.workengine.worker.article;

import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.worker.AbstractWorker;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.WorkerType;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;

public class ArticleWorker extends AbstractWorker {

	private static final Logger log = Logger.getLogger(ArticleWorker.class);

	public ArticleWorker() {
		super(ExecutorType.ArticleProcessor);
		// Subscribe with the event service
		AnnotationProcessor.process(this);
		// Register the worker
		EventMaster.get().publish(
				EventFactory.buildRegisterThisWorkerEventFor(this, "Article Worker construction"));
		new ArticleProcessorExecutor();
		startWorker();
	}

	@Override
	public WorkerType getWorkerType() {
		return WorkerType.ARTICLE_PROCESSOR;
	}

	
}
