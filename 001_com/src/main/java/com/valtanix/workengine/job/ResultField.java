/*
 * Keys under which jobs and activities store values in a Results object, each paired with the
 * class of the values kept under it and exposed by getClazz. In OverviewSampleJob, XOVER_LINE is
 * read as a list of Article and GROUP_HIGH_ARTICLE_INDEX as a Long, and NEWSGROUP_SAMPLING is
 * written with the job's SampledData.
 */
package com.valtanix.workengine.job;

import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.newsgroup.trend.SampledData;
import com.valtanix.common.recovery.par2.RecoverySet;
import com.valtanix.nntp.model.Article;
import com.valtanix.workengine.job.filedownload.FileDownloadError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public enum ResultField {
	GROUP_COUNT_ESTIMATE(Long.class),
	GROUP_LOW_ARTICLE_INDEX(Long.class),
	GROUP_HIGH_ARTICLE_INDEX(Long.class),
	XOVER_LINE(Article.class),
	ARTICLE_LINE(String.class),
	ARTICLE(Article.class),
	XOVER_BATCH_RESULTS(Results.class),
	ARTICLE_BODY_LINE(String.class),
	ARTICLE_HEAD_LINE(String.class),
	NEWGROUPS_LINE(String.class),
	PAR_VERIFY_RECOVERY_SET(RecoverySet.class),
	RAR_EXTRACTED_VOLUMES(File.class),
	RAR_EXTRACTED_FILENAMES(String.class),
	PAR_RECOVER_SUCCESS(Boolean.class),
	FILE_DOWNLOAD_RESULT_FILES(File.class),
	FILE_DOWNLOAD_ERROR(FileDownloadError.class),
	NEWSGROUP_SAMPLING(SampledData.class),
	EXCEPTION(Exception.class),
	@Deprecated ARTICLE_HEADERS(Map.class),
	ARTICLE_ATTACHMENT(HashMap.class),
	PROCESSED_CONTENTS(ProcessedContent.class),
	NUMBER_OF_PROCESSED_ARTICLES(Long.class),

	/**
	 * Represents Mime data in the form of a line.
	 */
	ARTICLE_MIME_LINE(String.class);

	/**
	 * Set once per constant from its declaration and returned as a raw Class.
	 */
	private Class clazz;

	ResultField(Class clazz) {
		this.clazz = clazz;
	}

	public Class getClazz() {
		return clazz;
	}
}
