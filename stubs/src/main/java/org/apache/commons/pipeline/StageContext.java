// Stand-in for Apache Commons Pipeline (org.apache.commons.pipeline, never released): only the
// members Mimo's content/text stages use.
package org.apache.commons.pipeline;

/**
 * The pipeline a stage runs in.
 */
public interface StageContext {

	/**
	 * @return the stage after the given one, or null when it is the last
	 */
	Stage getDownstreamStage(Stage stage);
}
