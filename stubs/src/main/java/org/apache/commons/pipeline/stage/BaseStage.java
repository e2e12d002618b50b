// Stand-in for Apache Commons Pipeline (org.apache.commons.pipeline, never released): only the
// members Mimo's content/text stages use.
package org.apache.commons.pipeline.stage;

import org.apache.commons.pipeline.Stage;
import org.apache.commons.pipeline.StageContext;
import org.apache.commons.pipeline.StageException;

/**
 * Keeps the context and passes emitted objects to the next stage of it.
 */
public abstract class BaseStage implements Stage {

	protected StageContext context;

	public void init(StageContext context) {
		this.context = context;
	}

	public void preprocess() throws StageException {
	}

	/**
	 * Hands the object to the next stage's process(); without a next stage it is dropped.
	 */
	protected void emit(Object obj) throws StageException {
		Stage next = context == null ? null : context.getDownstreamStage(this);
		if (next != null) {
			next.process(obj);
		}
	}
}
