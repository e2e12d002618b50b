package com.valtanix.workengine.job.filedownload;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.FileDownloadPart;
import com.valtanix.nntp.model.ArticleBody;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.filedownload.AttachmentDecodeActivityParameters;
import com.valtanix.workengine.activity.filedownload.FileDecodeActivityParameters;
import com.valtanix.workengine.activity.filedownload.MimeDecodeActivityParameters;
import com.valtanix.workengine.activity.nntp.BodyActivityParameters;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.job.SingleResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Tracks one job's article parts and binary files from body retrieval through decode, along with
 * the activities created on the way. All state changes happen inside synchronized methods or
 * private helpers called from them.
 */
public class RetrievalFileHelper {

	private static final Logger log = Logger.getLogger(RetrievalFileHelper.class);
	/**
	 * The key is the messageID for this part, the value is the binary file part
	 * instance. This repository is designed for parts that have not yet been
	 * downloaded, and IS NOT used for a list of all parts.
	 */
	private ConcurrentHashMap<String, FileDownloadPart> binaryPartsAwaitingRetrieval =
			new ConcurrentHashMap<String, FileDownloadPart>();

	/**
	 * The key is the binary file ID, and the value is the binary file itself.
	 * The entries in this hashtable reflect NZB files that we are waiting on.
	 */
	private ConcurrentHashMap<Long, FileDownloadFile> binaryFilesAwaitingRetrieval =
			new ConcurrentHashMap<Long, FileDownloadFile>();

	/**
	 * Keyed by the file instance. Each value holds the base names of attachments still to be
	 * decoded for that file.
	 */
	private ConcurrentHashMap<FileDownloadFile, Set<String>> binaryFilesWaitingForAttachments =
			new ConcurrentHashMap<FileDownloadFile, Set<String>>();
	/**
	 * Activities that are currently in progress, keyed by activity ID.
	 */
	private ConcurrentHashMap<Long, Activity> pendingActivities =
			new ConcurrentHashMap<Long, Activity>();

	/**
	 * The key for this map is the binaryFileId, the value is a list of binary
	 * parts that are located within that binary file instance and still need
	 * to be downloaded. Once a file no longer has any parts waiting to be
	 * downloaded, we can begin decoding that file.
	 */
	private ConcurrentHashMap<Long, List<FileDownloadPart>> filesWaitingOnParts =
			new ConcurrentHashMap<Long, List<FileDownloadPart>>();

	/**
	 * The key is the messageID, the value is a part that has been retrieved.
	 */
	private ConcurrentHashMap<String, FileDownloadPart> binaryPartsRetrieved =
			new ConcurrentHashMap<String, FileDownloadPart>();
	private final long jobId;
	/**
	 * Decoded outputs in completion order. getResultFiles hands out this same list.
	 */
	private List<File> resultFiles = new LinkedList<File>();

	RetrievalFileHelper(final long jobId) {
		this.jobId = jobId;
	}

	/**
	 * The part goes both into the message-ID map and onto its file's list. A file's list is
	 * created with its first part.
	 */
	synchronized void addBinaryPartsAwaitingRetrieval(final FileDownloadPart part) {
		binaryPartsAwaitingRetrieval.put(part.getMessageId(), part);

		if (filesWaitingOnParts.containsKey(part.getFileDownloadFileId()))
			filesWaitingOnParts.get(part.getFileDownloadFileId()).add(part);
		else {
			ArrayList<FileDownloadPart> parts = new ArrayList<FileDownloadPart>();
			parts.add(part);
			filesWaitingOnParts.put(part.getFileDownloadFileId(), parts);
		}
	}

	/**
	 * Add the given binary files to the list of files awaiting retrieval.
	 *
	 * @param files New set of files.
	 */
	synchronized void addAllBinaryFilesAwaitingRetrieval(ConcurrentHashMap<Long, FileDownloadFile> files) {
		binaryFilesAwaitingRetrieval.putAll(files);
	}

	/**
	 * For each binary file awaiting retrieval that is completely downloaded, create a
	 * file decode activity and return it.
	 *
	 * @param buildSheet FileRetrievalBuildSheet instance.
	 * @return List of file decode activities, or empty list.
	 */
	synchronized List<Activity> getPendingFileDecodeActivities(FileRetrievalBuildSheet buildSheet) {
		List<Activity> activities = new LinkedList<Activity>();

		// A file with no entry in filesWaitingOnParts, or an empty list there, counts as fully
		// downloaded. Removing from the map while iterating its values is permitted for
		// ConcurrentHashMap.
		for(FileDownloadFile binFile : binaryFilesAwaitingRetrieval.values()) {
			List<FileDownloadPart> relatedParts = filesWaitingOnParts.get(binFile.getId());
			if(relatedParts != null && ! relatedParts.isEmpty()) {
				// still need some parts, cannot decode
				continue;
			}
			// at this point, we know the file is complete, lets decode it.
			binaryFilesAwaitingRetrieval.remove(binFile.getId());

			// True only when the build sheet holds exactly one file made of exactly one part.
			boolean isSingleFile =
					buildSheet.getTotalNumberOfFiles() == 1 &&
							buildSheet.getTotalNumberOfParts() == 1;

			activities.add(MasterActivityProvider.getInstance().getActivity(
					ActivityType.FILE_DECODE,
					new FileDecodeActivityParameters(
							jobId,
							binFile,
							buildSheet.getOutputRoot(),
							isSingleFile)));
		}
		// Every returned activity is also recorded as pending.
		activitiesRequested(activities);
		return activities;
	}


	/**
	 * Marks the file that owns the given message ID with an error.
	 *
	 * @param messageId Message ID that has generated an error.
	 * @param errorMsg  Error description.
	 */
	synchronized void setError(String messageId, String errorMsg) {
		// Outstanding parts are searched first, then retrieved ones, so an error reported after
		// the body arrived still finds its part.
		FileDownloadPart part = binaryPartsAwaitingRetrieval.get(messageId);

		if (part == null)
			part = binaryPartsRetrieved.get(messageId);

		if (part == null) {
			log.error("Could not find part for messageID = " + messageId);
		} else {
			FileDownloadFile binFile = binaryFilesAwaitingRetrieval.get(part.getFileDownloadFileId());
			if (binFile == null)
				log.error("Could not find file for messageID = " + messageId);
			else
				binFile.setError(errorMsg);
		}
	}

	/**
	 * returns the list of new Activities we want to kick off.
	 *
	 * @param messageID    Returned messageID that corresponds to the Body() that was retrieved
	 * @param results      Body lines.
	 * @param buildSheet   FileRetrievalBuildSheet instance.
	 * @param activityID   ID of the activity that provided the body() response.
	 * @return the list of activities that have been requested
	 */
	synchronized List<Activity> receivedBodyForMessageId(final String messageID,
													 final Results results,
													 FileRetrievalBuildSheet buildSheet,
													 final long activityID) {
		// Removing the part here means a second delivery of the same message ID falls through to
		// binaryPartsRetrieved.
		FileDownloadPart part = binaryPartsAwaitingRetrieval.remove(messageID);
		if (part == null) {
			part = binaryPartsRetrieved.get(messageID);
			if (part == null)
				log.error("POTENTIALLY FATAL: Could not find part even in our completed list of " +
						"parts for messageID = " + messageID);
		}

		// The decode helpers return null until the last part of a file arrives, and NotNullList
		// drops those nulls.
		NotNullList<Activity> activities = new NotNullList<Activity>();

		if (results != null) {
			if (part != null) {
				MultipleResult cleanResult = (MultipleResult) results.getResultForField(ResultField.ARTICLE_HEAD_LINE);

				if (cleanResult != null) {
					FileDownloadFile binFile = binaryFilesAwaitingRetrieval.get(part.getFileDownloadFileId());
					if (binFile != null)
						binFile.setExtraContent(ContentType.HEADERS, StringUtils.join(cleanResult.getResults(), "\n"));
				}

				// MIME article: head lines, one blank line, then the MIME lines are spooled in
				// that order and handed to a MIME decode.
				if (results.getResultForField(ResultField.ARTICLE_MIME_LINE) != null) {
					List<String> mimeResults = ((MultipleResult) results.getResultForField(ResultField.ARTICLE_MIME_LINE)).getResults();
					List<String> headResults = ((MultipleResult) results.getResultForField(ResultField.ARTICLE_HEAD_LINE)).getResults();
					List<String> blankLine = Collections.singletonList("\n");

					Activity mimeActivity = createSpooledArticleAndRequestDecode(messageID, part, buildSheet, true, headResults, blankLine, mimeResults);
					activities.add(mimeActivity);
				} else if (results.getResultForField(ResultField.ARTICLE_ATTACHMENT) == null) {
					// No attachments: only the body lines are spooled. A missing body result
					// spools an empty article.
					final MultipleResult bodyLines = (MultipleResult) results.getResultForField(ResultField.ARTICLE_BODY_LINE);
					List<String> lines = bodyLines == null ? null : bodyLines.getResults();

					Activity decodeActivity = createSpooledArticleAndRequestDecode(messageID, part, buildSheet, false, lines);
					activities.add(decodeActivity);
				} else {

					HashMap<String, List<String>> attachments = (HashMap<String, List<String>>) ((SingleResult) results.getResultForField(ResultField.ARTICLE_ATTACHMENT)).getValue();

					// With one attachment on a part numbered other than 0, the body lines and then
					// the attachment lines are spooled as one article. The part then joins the
					// normal multi-part decode.
					if (attachments.size() == 1 && part.getPartNum() != 0) {
						// If we only have one attachment and the part number is something other than 0, then we can
						// treat this as a single file by prepending the body to the single attachment
						final MultipleResult bodyLines = (MultipleResult) results.getResultForField(ResultField.ARTICLE_BODY_LINE);
						List<String> attachmentAndBody = bodyLines == null ? null : bodyLines.getResults();
						List<String> attachmentLines = attachments.values().iterator().next();

						Activity binaryActivity =
								createSpooledArticleAndRequestDecode(messageID, part, buildSheet, false, attachmentAndBody, attachmentLines);
						activities.add(binaryActivity);
					} else {
						// Otherwise the body, if present, is decoded on its own, and each
						// attachment gets its own FILE_DECODE_ATTACHMENT activity.
						final FileDownloadFile binFile = binaryFilesAwaitingRetrieval.get(part.getFileDownloadFileId());

						final MultipleResult bodyLines = (MultipleResult) results.getResultForField(ResultField.ARTICLE_BODY_LINE);
						if (bodyLines != null) {
							Activity binaryActivity = createSpooledArticleAndRequestDecode(messageID, part, buildSheet, false, bodyLines.getResults());
							activities.add(binaryActivity);
						}

						// Names are reduced to base names here and in the activities, so
						// decodedFileWithActivity can match and remove them one by one. Two
						// attachments with the same base name collapse to one entry.
						Set<String> attachmentFileNames = new HashSet<String>();
						for (String attachmentName : attachments.keySet()) {
							attachmentFileNames.add(attachmentFileName(attachmentName));
						}
						// Registered before the attachment activities are returned, so
						// isNotWaitingOnFilesOrActivities stays false until every attachment is
						// decoded.
						// A file no longer awaited gets no attachment activities.
						Set<String> pendingNames = binFile == null ? null : binaryFilesWaitingForAttachments.putIfAbsent(binFile, attachmentFileNames);
						if (pendingNames != null)
							pendingNames.addAll(attachmentFileNames);
						if (binFile == null)
							log.error("Could not find file for messageID = " + messageID);

						for (String attachmentName : binFile == null ? Collections.<String>emptySet() : attachments.keySet()) {
							List<String> fileLines = attachments.get(attachmentName);

							Activity activity =
									MasterActivityProvider.getInstance().getActivity(
											ActivityType.FILE_DECODE_ATTACHMENT,
											new AttachmentDecodeActivityParameters(jobId,
													attachmentFileName(attachmentName),
													fileLines,
													buildSheet.getOutputRoot(),
													binFile));

							activities.add(activity);
						}
					}
				}
			}
		} else {
			// With no results the part is still marked complete, and no article body is attached
			// to it.
			Activity activity = part == null ? null : markPartComplete(messageID, part, buildSheet, false);
			activities.add(activity);
		}

		// The activity that delivered this body is no longer pending. The new ones are recorded
		// below.
		pendingActivities.remove(activityID);

		if (!activities.isEmpty()) {
			for (Activity activity : activities.getList()) {
				log.debug("Returning a resulting activity of " + activity);
			}
		}

		activitiesRequested(activities.getList());

		return activities.getList();
	}

	/**
	 * Drops any directory part of the name, so "dir/sub/a.bin" becomes "a.bin".
	 */
	private static String attachmentFileName(String attachmentName) {
		return new File(attachmentName).getName();
	}

	/**
	 * Line groups are appended in argument order, and null groups are skipped. The body is closed
	 * before it is attached to the part.
	 */
	private Activity createSpooledArticleAndRequestDecode(String messageID, FileDownloadPart part, FileRetrievalBuildSheet buildSheet, boolean createMimeActivity, List<String>... lineGroups) {
		ArticleBody body = buildSheet.createSpooledArticleBody(messageID);

		for (List<String> lines : lineGroups) {
			if (lines != null) {
				for (String line : lines) {
					body.appendLine(line);
				}
			}
		}

		body.close();
		part.setArticleBody(body);

		Activity activity = markPartComplete(messageID, part, buildSheet, createMimeActivity);
		return activity;
	}

	private Activity markPartComplete(String messageID, FileDownloadPart part, FileRetrievalBuildSheet buildSheet, boolean createMimeActivity) {
		// The part leaves its file's waiting list. A missing list is logged and still treated as
		// complete.
		List<FileDownloadPart> list = filesWaitingOnParts.get(part.getFileDownloadFileId());
		if (list != null)
			list.remove(part);
		else
			log.error(String.format("filesWaitingOnParts.get(binaryFileId=%s) returned null when I expected a list of binary parts", part.getFileDownloadFileId()));

		Activity activity = null;
		// A decode activity is made only when this was the file's last outstanding part; otherwise
		// null is returned. The file leaves binaryFilesAwaitingRetrieval here, so it is decoded
		// once.
		if (list == null || list.isEmpty()) {
			FileDownloadFile binFile = binaryFilesAwaitingRetrieval.remove(part.getFileDownloadFileId());
			boolean isSingleFile =
					buildSheet.getTotalNumberOfFiles() == 1 &&
							buildSheet.getTotalNumberOfParts() == 1;

			if (createMimeActivity)
				activity = MasterActivityProvider.getInstance().getActivity(ActivityType.MIME_DECODE,
						new MimeDecodeActivityParameters(jobId,
								binFile,
								buildSheet.getOutputRoot(),
								isSingleFile));
			else
				activity = MasterActivityProvider.getInstance().getActivity(
						ActivityType.FILE_DECODE,
						new FileDecodeActivityParameters(jobId,
								binFile,
								buildSheet.getOutputRoot(),
								isSingleFile));
		}

		// Recorded in every case, so later errors or duplicate bodies for this message ID can
		// still find the part.
		binaryPartsRetrieved.put(messageID, part);
		return activity;

	}

	synchronized void decodeActivityFailed(long activityID) {
		pendingActivities.remove(activityID);
	}

	synchronized void decodedFileWithActivity(FileDownloadFile binFile, long activityID) {
		pendingActivities.remove(activityID);
		resultFiles.add(binFile.getDecodedFile());
	}

	synchronized void decodedFileWithActivity(FileDownloadFile binFile, String attachmentName, long activityID) {
		pendingActivities.remove(activityID);
		Set<String> attachments = binaryFilesWaitingForAttachments.get(binFile);

		if (attachments != null) {
			String fileName = attachmentFileName(attachmentName);
			attachments.remove(fileName);
			// The attachment is expected beside the file's decoded output, in the same directory.
			resultFiles.add(new File(binFile.getDecodedFile().getParent(), fileName));

			// Once the last attachment is in, the file stops holding up completion.
			if (attachments.isEmpty()) {
				binaryFilesWaitingForAttachments.remove(binFile);
				log.debug(String.format("Done retrieving attachments for %s", binFile));
			}
		}
	}

	synchronized void replaceRequestedDownloadsActivity(Activity oldActivity, Activity newActivity) {
		// The new activity is added before the old one is removed. If both carry the same ID, the
		// entry ends up removed.
		pendingActivities.put(newActivity.getId(), newActivity);
		pendingActivities.remove(oldActivity.getId());
	}

	// ------------------------------------------------------------------------
	//				Tracking of requested activities
	// ------------------------------------------------------------------------

	private void activitiesRequested(Collection<Activity> activityList) {
		for (Activity activity : activityList) {
			activityRequested(activity);
		}
	}

	/**
	 * Records the activity as pending.
	 *
	 * @param activity Activity that was just created.
	 */
	private void activityRequested(Activity activity) {
		pendingActivities.put(activity.getId(), activity);
	}

	/**
	 * Are we still waiting on any kind of files to finish?
	 */
	synchronized boolean isNotWaitingOnFilesOrActivities() {
		log.debug(String.format("binaryFilesAwaitingRetrieval.size=%d, binaryPartsAwaitingRetrieval=%d, pendingActivities=%d, waitingForAttachments=%d",
				binaryFilesAwaitingRetrieval.size(),
				binaryPartsAwaitingRetrieval.size(),
				pendingActivities.size(),
				binaryFilesWaitingForAttachments.size()
		));
		// All four must be empty. filesWaitingOnParts and resultFiles are not consulted.
		return
				binaryFilesAwaitingRetrieval.isEmpty() &&
						binaryPartsAwaitingRetrieval.isEmpty() &&
						pendingActivities.isEmpty() &&
						binaryFilesWaitingForAttachments.isEmpty();
	}

	synchronized Collection<Activity> fileDownloadRequested(FileRetrievalBuildSheet buildSheet, FileDownloadFile... files) {
		Collection<Activity> activities = new LinkedList<Activity>();

		for (FileDownloadFile binFile : files) {
			log.debug("Received a fileDownloadRequestEvent. File = " + binFile);
			// A file already awaiting retrieval is skipped, so repeated requests create no
			// duplicate body activities.
			if (binaryFilesAwaitingRetrieval.containsKey(binFile.getId()))
				continue;
			binaryFilesAwaitingRetrieval.put(binFile.getId(), binFile);
			// The build sheet fills in parts whose bodies it already has and returns only those
			// still needed. An empty result creates no body activities here.
			List<FileDownloadPart> relatedParts = buildSheet.fillExistingArticleBodiesAndReturnNeeded(binFile);

			for (FileDownloadPart relatedPart : relatedParts) {
				if (filesWaitingOnParts.containsKey(relatedPart.getFileDownloadFileId()))
					filesWaitingOnParts.get(relatedPart.getFileDownloadFileId()).add(relatedPart);
				else {
					ArrayList<FileDownloadPart> relatedParts2 = new ArrayList<FileDownloadPart>();
					relatedParts2.add(relatedPart);
					filesWaitingOnParts.put(relatedPart.getFileDownloadFileId(), relatedParts2);
				}

				// An existing entry for the message ID is kept, though the part is still appended
				// to its file's list.
				if (!binaryPartsAwaitingRetrieval.containsKey(relatedPart.getMessageId()))
					binaryPartsAwaitingRetrieval.put(relatedPart.getMessageId(), relatedPart);
			}

			Collection<Activity> newActivities = generateBodyActivities(relatedParts);
			activities.addAll(newActivities);
		}

		if (activities == null)
			activities = Collections.EMPTY_LIST;

		// generateBodyActivities already recorded these. Recording them again just replaces each
		// entry under the same ID.
		activitiesRequested(activities);
		return activities;

	}

	/**
	 * Creates a body activity for each of the given parts.
	 *
	 * @param parts Collection of parts that need body() activities.
	 * @return the created activities
	 */
	synchronized Collection<Activity> generateBodyActivities(final Collection<FileDownloadPart> parts) {
		Collection<Activity> activities = new LinkedList<Activity>();

		log.debug("generateBodyActivities called");
		// Creates one ARTICLE body activity per part, addressed by the part's message ID.
		for (FileDownloadPart binPart : parts) {
			Activity activity =
					MasterActivityProvider.getInstance().getActivity(
							ActivityType.ARTICLE,
							new BodyActivityParameters(jobId, binPart.getMessageId()));
			activities.add(activity);
		}

		// Record each created activity as pending.

		activitiesRequested(activities);
		return activities;
	}

	synchronized int getBinaryPartsAwaitingRetrievalDepth() {
		return binaryPartsAwaitingRetrieval.size();
	}

	synchronized void addAllBinaryPartsAwaitingRetrieval(List<? extends FileDownloadPart> allParts) {
		for (FileDownloadPart part : allParts) {
			addBinaryPartsAwaitingRetrieval(part);
		}
	}


	/**
	 * Returns the live list, not a copy, and it grows as more files decode.
	 */
	synchronized List<File> getResultFiles() {
		return resultFiles;
	}

	/**
	 * Collection class with a few helper members to make collecting multiple results easy.
	 * Null items are ignored.
	 */
	private class NotNullList<T> {
		List<T> list = new LinkedList<T>();

		public void add(T item) {
			if (item != null) {
				list.add(item);
			}
		}

		public List<T> getList() {
			return list;
		}

		public boolean isEmpty() {
			return list.isEmpty();
		}
	}
}
