/*
 * Carries the inputs of an OverviewHeaderProcessActivity, set once by one of three constructors
 * that decide whether the activity finishes the job, processes a fixed range or processes an
 * open-ended range.
 */
package com.valtanix.workengine.activity.article;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.nntp.model.Article;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.progress.ProgressComponent;

import java.util.List;

public class OverviewHeaderProcessActivityParameters extends ActivityParameters {
	private final List<Article> articles;
	private final Newsgroup newsgroup;
	private final long lowBound;
	private final long highBound;
	private final boolean dynamicHighBound;
	private final ProgressComponent progressComponent;
	private final boolean jobComplete;
	
	/**
	 * Finish mode: no articles, zero bounds and no dynamic bound; when jobComplete is true the
	 * activity reads only the job id, newsgroup and progress component.
	 */
	public OverviewHeaderProcessActivityParameters(long jobId, Newsgroup newsgroup, boolean jobComplete,
			ProgressComponent progressComponent){
		super(jobId);
		this.newsgroup = newsgroup;
		this.jobComplete = jobComplete;
		this.progressComponent = progressComponent;
		this.lowBound = 0;
		this.highBound = 0;
		this.dynamicHighBound = false;
		this.articles = null;
	}
	
	/**
	 * Fixed range: both bounds are given, and dynamicHighBound and jobComplete are false, so the
	 * activity passes the articles and bounds to processMessages.
	 */
	public OverviewHeaderProcessActivityParameters(long jobId, Newsgroup newsgroup, 
			List<Article> articles, ProgressComponent progressComponent, long lowBound, 
			long highBound){
		super(jobId);
		this.articles = articles;
		this.newsgroup = newsgroup;
		this.progressComponent = progressComponent;
		this.lowBound = lowBound;
		this.highBound = highBound;
		this.dynamicHighBound = false;
		this.jobComplete = false;
	}
	
	/**
	 * Open-ended range: highBound stays 0 and dynamicHighBound is true; for example, (7, group,
	 * batch, progress, 100) gives lowBound 100, highBound 0 and dynamicHighBound true.
	 */
	public OverviewHeaderProcessActivityParameters(long jobId, Newsgroup newsgroup, 
			List<Article> articles, ProgressComponent progressComponent, long lowBound){
		super(jobId);
		this.articles = articles;
		this.newsgroup = newsgroup;
		this.progressComponent = progressComponent;
		this.lowBound = lowBound;
		this.highBound = 0;
		this.dynamicHighBound = true;
		this.jobComplete = false;
	}
	
	public List<Article> getArticles() {
		return articles;
	}

	public Newsgroup getNewsgroup() {
		return newsgroup;
	}

	public long getLowBound() {
		return lowBound;
	}

	public long getHighBound() {
		return highBound;
	}

	public boolean isDynamicHighBound() {
		return dynamicHighBound;
	}

	public ProgressComponent getProgressComponent() {
		return progressComponent;
	}

	/**
	 * Returns null rather than a list, so callers of getParameterNames must allow for that.
	 */
	@Override
	public List<String> getParameterNames() {
		return null;
	}

	public boolean isJobComplete() {
		return jobComplete;
	}
}
