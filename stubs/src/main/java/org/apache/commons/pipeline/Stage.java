// Stand-in for Apache Commons Pipeline (org.apache.commons.pipeline, never released): only the
// members Mimo's content/text stages use.
package org.apache.commons.pipeline;

/**
 * A step of a pipeline: set up with its context, then handed objects one by one.
 */
public interface Stage {

	void init(StageContext context);

	void preprocess() throws StageException;

	void process(Object obj) throws StageException;
}
