/*
 * Runs one step of overview-header processing for a newsgroup on an ArticleProcessorExecutor,
 * copying its inputs from OverviewHeaderProcessActivityParameters at construction. When the
 * parameters mark the job complete, executeWith calls finishProcessMessages. Otherwise it hands a
 * batch of articles and its article-number bounds to processMessages. Either way it then records
 * the outcome through complete.
 */
package com.valtanix.workengine.activity.article;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.nntp.model.Article;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.nntp.AbstractActivity;
import com.valtanix.workengine.activity.nntp.ActivityCompletionState;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.article.ArticleProcessorExecutor;

import java.util.List;

/**
 * Processes the retrieved overview headers of a newsgroup with an {@link ArticleProcessorExecutor}
 */
public class OverviewHeaderProcessActivity extends AbstractActivity {
	private Newsgroup newsgroup;
	private final List<Article> articles;
	private final long lowBound;
	private final long highBound;
	private final boolean dynamicHighBound;
	private final ProgressComponent progressComponent;
	private final boolean jobComplete;
	
	/**
	 * Requires an OverviewHeaderProcessActivityParameters: a null argument fails at getJobId, and
	 * any other ActivityParameters subclass fails the cast with ClassCastException.
	 */
	public OverviewHeaderProcessActivity(long id, ActivityParameters activityParameters){
		super(id, activityParameters.getJobId());
		OverviewHeaderProcessActivityParameters overviewHeaderProcessActivityParameters = 
				(OverviewHeaderProcessActivityParameters)activityParameters;
		this.articles = overviewHeaderProcessActivityParameters.getArticles();
		this.newsgroup = overviewHeaderProcessActivityParameters.getNewsgroup();
		this.lowBound = overviewHeaderProcessActivityParameters.getLowBound();
		this.highBound = overviewHeaderProcessActivityParameters.getHighBound();
		this.dynamicHighBound = overviewHeaderProcessActivityParameters.isDynamicHighBound();
		this.progressComponent = overviewHeaderProcessActivityParameters.getProgressComponent();
		this.jobComplete = overviewHeaderProcessActivityParameters.isJobComplete();
	}

	public void executeWith(Executor executor) {
		ActivityCompletionState completionState; 
		setExecutor(executor);
		
		// getExecutorType reports ArticleProcessor; any other executor is rejected below with an
		// EXCEPTION completion.
		if(executor instanceof ArticleProcessorExecutor){
			ArticleProcessorExecutor articleProcessorExecutor = (ArticleProcessorExecutor)executor;
 
			if(jobComplete){
				articleProcessorExecutor.finishProcessMessages(getJobId(), newsgroup, progressComponent);
			}else {
				articleProcessorExecutor.processMessages(
					articles,
					newsgroup,
					progressComponent, 
					lowBound, 
					highBound,
					dynamicHighBound,
					getJobId()
				);
			}			
			// SUCCESS is recorded once the executor call returns normally; no value from that call
			// is consulted.
			completionState = ActivityCompletionState.SUCCESS;
		}else {
			completionState = ActivityCompletionState.EXCEPTION;
			complete(completionState, "Invalid executor!");
			// Returning here keeps the one-argument complete below from marking the activity a
			// second time.
			return;
		}

		complete(completionState);
	}
	
	public ActivityType getType(){
		return ActivityType.OVERVIEW_HEADER_PROCESS;
	}
	
	public ExecutorType getExecutorType(){
		return ExecutorType.ArticleProcessor;
	}	
}
