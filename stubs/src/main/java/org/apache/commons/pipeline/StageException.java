// Stand-in for Apache Commons Pipeline (org.apache.commons.pipeline, never released): only the
// members Mimo's content/text stages use.
package org.apache.commons.pipeline;

/**
 * Thrown when a stage fails to process an object.
 */
public class StageException extends Exception {

	private static final long serialVersionUID = 1L;
}
