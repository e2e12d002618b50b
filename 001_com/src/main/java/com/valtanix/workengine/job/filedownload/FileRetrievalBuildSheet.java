/*
 * Works out, for one download content, which files and article parts still have to be fetched,
 * which are already decoded, and whether par2 recovery and rar unpacking apply. The constructor
 * picks an article spool and output directory, then runs process(). process() either marks
 * everything available from earlier processed output, or sorts each file into the existing,
 * awaiting-retrieval, par2 and decompression collections. Parts whose bodies are already spooled
 * get that body attached, and the rest are queued as missing. Callers read the results through the
 * getters, which are filled as soon as construction returns.
 */
package com.valtanix.workengine.job.filedownload;

import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.FileDownloadPart;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.content.binary.FileType;
import com.valtanix.common.util.EnumUtils;
import com.valtanix.nntp.model.ArticleBody;
import com.valtanix.nntp.model.ArticleSpool;
import com.valtanix.nntp.model.FilesystemArticleSpool;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class FileRetrievalBuildSheet {
	private static final Logger log = Logger
			.getLogger(FileRetrievalBuildSheet.class);

	private UserConfiguration userConfig;
	private final FileDownloadContent fileDownloadContent;
	private boolean hasPar2Files;
	private boolean hasRarFiles;

	/**
	 * Parts with no spooled article body; these are the downloads still needed, in the order their
	 * files were visited.
	 */
	private List<FileDownloadPart> binaryPartsAwaitingRetrieval = new LinkedList<FileDownloadPart>();
	/**
	 * Files keyed by id that are not decoded yet, whether they still lack parts or only need
	 * decoding.
	 */
	private ConcurrentHashMap<Long, FileDownloadFile> binaryFilesAwaitingRetrieval = new ConcurrentHashMap<Long, FileDownloadFile>();
	private List<FileDownloadFile> par2Files = new LinkedList<FileDownloadFile>();
	/**
	 * Files keyed by id whose decoded file was already set when process() visited them.
	 */
	private ConcurrentHashMap<Long, FileDownloadFile> existingBinaryFiles = new ConcurrentHashMap<Long, FileDownloadFile>();
	/**
	 * Par2 files left undownloaded because recovery is on, so they can be removed once the job
	 * succeeds.
	 */
	private List<FileDownloadFile> filesToDeleteUponSuccess = new LinkedList<FileDownloadFile>();
	private ArticleSpool articleSpool;
	private File outputRoot;
	private final List<FileDownloadFile> binaryFiles;

	private List<FileDownloadFile> filesForDecompression = new LinkedList<FileDownloadFile>();

	private long totalNumberOfFiles = 0;
	/**
	 * Sum of getBytes() over every distinct file visited, not only the par2 ones.
	 */
	private long expectedParBytes = 0;
	private boolean allFilesAvailable = false;
	/**
	 * True only when the caller asked for it and gave no explicit file list; see the assignment in
	 * the constructor.
	 */
	private final boolean checkForOutputFiles;
	/**
	 * Both flags turn off post-processing before the user settings are consulted; see
	 * isRecoverFiles and isUnrarFiles.
	 */
	private boolean disablePar = false;
	private boolean disableRar = false;

	public FileRetrievalBuildSheet(FileDownloadContent fileDownloadContent,
			List<FileDownloadFile> binaryFiles, UserConfiguration userConfig,
			ArticleSpool articleSpool) {
		this(fileDownloadContent, binaryFiles, userConfig, articleSpool, false);
	}

	public FileRetrievalBuildSheet(FileDownloadContent fileDownloadContent,
			List<FileDownloadFile> binaryFiles, UserConfiguration userConfig,
			boolean checkForOutputFiles) {
		this(fileDownloadContent, binaryFiles, userConfig, null,
				checkForOutputFiles);
	}

	public FileRetrievalBuildSheet(FileDownloadContent fileDownloadContent,
			List<FileDownloadFile> binaryFiles, UserConfiguration userConfig,
			ArticleSpool articleSpool, boolean checkForOutputFiles) {
		this.fileDownloadContent = fileDownloadContent;
		this.binaryFiles = binaryFiles;
		this.userConfig = userConfig;
		this.checkForOutputFiles = checkForOutputFiles
				&& (binaryFiles == null || binaryFiles.isEmpty()); // when we
																	// have a
																	// specified
																	// file list
																	// we dont
																	// check for
																	// existing
																	// output
																	// files

		if (articleSpool == null) {
			this.articleSpool = new FilesystemArticleSpool(
					userConfig.getBinaryHeaderDir());
		} else {
			this.articleSpool = articleSpool;
		}
		// Same directory that fillExistingArticleBodiesAndReturnNeeded checks for decoded files.
		this.outputRoot = new File(userConfig.getDownloadDir()
				.buildDirectoryPathForSubjectAndNewsgroup(
						fileDownloadContent.getName(),
						fileDownloadContent.getNewsgroupName()));
		// The sheet is fully built inside the constructor. process() also accumulates into
		// expectedParBytes and the lists rather than resetting them.
		process();
	}

	public void process() {
		// The shortcut needs earlier processed output; with none recorded, every file is examined
		// below.
		if (checkForOutputFiles
				&& fileDownloadContent.getLastProcessedContent() != null
				&& !fileDownloadContent.getLastProcessedContent().isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("Last Processed Content Count: "
						+ fileDownloadContent.getLastProcessedContent().size());
				for (ProcessedContent content : fileDownloadContent
						.getLastProcessedContent()) {
					log.debug("Processed Content: " + content);
				}
			}
			boolean hasReallyRequiredFiles = false; // set if we have content
													// that is neither the
													// message nor its headers
			boolean hasReconstructedFilesMissing = false; // set if any
															// processed file
															// is missing
			boolean hasRequiredFilesMissing = false; // set if a missing file
														// is one of the
														// required ones
			for (ProcessedContent processedContent : fileDownloadContent
					.getLastProcessedContent()) {
				boolean fileIsNotFromMessageBody = EnumUtils.noneMatch(
						processedContent.getType(), new ContentType[] {
								ContentType.MESSAGE, ContentType.HEADERS });
				if (fileIsNotFromMessageBody) {
					hasReallyRequiredFiles = true;
				}
				if (!processedContent.getFile().exists()) {
					hasReconstructedFilesMissing = true;
					if (fileIsNotFromMessageBody) {
						hasRequiredFilesMissing = true;
					}
				}
			}
			// If any content is neither MESSAGE nor HEADERS, only those must exist; e.g. a missing
			// MESSAGE file beside a present RAR still counts as available. Otherwise every
			// processed file must exist.
			if ((hasReallyRequiredFiles == true && hasRequiredFilesMissing == false)
					|| (hasReallyRequiredFiles == false && hasReconstructedFilesMissing == false)) {
				this.allFilesAvailable = true;
				// Leaves all collections empty and totalNumberOfFiles at zero, so callers see
				// nothing to download.
				return;
			}
		}
		// Keyed by name, so two files sharing a name collapse to the later one, and
		// totalNumberOfFiles counts distinct names.
		Map<String, FileDownloadFile> fileMap = new HashMap<String, FileDownloadFile>();
		if (binaryFiles != null && !binaryFiles.isEmpty()) {
			for (FileDownloadFile binaryFile : binaryFiles) {
				log.info("Adding: " + binaryFile.getName());
				fileMap.put(binaryFile.getName(), binaryFile);
			}
			// An explicit file list turns off both par2 recovery and rar unpacking.
			this.disablePar = true;
			this.disableRar = true;
		} else {
			// Par stays off unless recovery is configured and at least one file is not PAR2. An
			// empty file list leaves onlyHasParFiles true, so par stays off. disableRar is
			// untouched here.
			disablePar = true;
			if (userConfig.isRecoverFilesAfterDownload()) {
				boolean onlyHasParFiles = true;
				for (FileDownloadFile binaryFile : fileDownloadContent
						.getFiles()) {
					if (binaryFile.getType() != FileType.PAR2) {
						onlyHasParFiles = false;
						break;
					}
				}
				if (!onlyHasParFiles) {
					disablePar = false;
				}
			}
			for (FileDownloadFile binaryFile : fileDownloadContent.getFiles()) {
				log.info("Adding: " + binaryFile.getName());
				fileMap.put(binaryFile.getName(), binaryFile);
			}
		}
		this.totalNumberOfFiles = fileMap.size();

		for (FileDownloadFile file : fileMap.values()) {
			this.expectedParBytes += file.getBytes();
			// Has the side effect of attaching already spooled bodies to this file's parts.
			List<FileDownloadPart> partsNeeded = fillExistingArticleBodiesAndReturnNeeded(file);

			boolean shouldQueueMissingParts = true;
			// for each file
			switch (file.getType()) {
			case PAR2:
				hasPar2Files = true;
				par2Files.add(file);

				// hasPar2Files was just set, so this depends only on disablePar and the user
				// setting. When it is true, par2 parts are not queued and the file is held back
				// for recovery.
				if (isRecoverFiles() == true) {
					filesToDeleteUponSuccess.add(file);
					shouldQueueMissingParts = false;
				}

				break;
			case RAR:
				hasRarFiles = true;
				filesForDecompression.add(file);
				break;
			}
			// No parts are needed when the decoded file already exists, when every body is
			// spooled, or when the file has no parts. A file with all bodies spooled but no
			// decoded file waits only for decoding.
			if (partsNeeded.isEmpty()) {
				if (file.getDecodedFile() != null) {
					existingBinaryFiles.put(file.getId(), file);
				} else {
					binaryFilesAwaitingRetrieval.put(file.getId(), file);
				}
			} else if (shouldQueueMissingParts) {
				shovePartsAndFilesToBeDownloadedIntoLists(file, partsNeeded);
			}

		}

		if (log.isDebugEnabled()) {
			log.debug("Done processing a new fileRetrievalBuildsheet: "
					+ this.toString());
		}
	}

	/**
	 * Sums expected parts over the existing and awaiting maps only. E.g. existing files of 10 and
	 * 20 parts plus one awaiting file of 5 give 35.
	 */
	public long getTotalNumberOfParts() {
		long tnop = 0;
		for (FileDownloadFile existingBinaryFile : existingBinaryFiles.values()) {
			tnop += existingBinaryFile.getExpectedParts();
		}
		for (FileDownloadFile awaitingBinaryFile : binaryFilesAwaitingRetrieval
				.values()) {
			tnop += awaitingBinaryFile.getExpectedParts();
		}
		return tnop;
	}

	/**
	 * Putting by id means a repeated id replaces the map entry, but its parts are still appended
	 * to the list.
	 */
	private void shovePartsAndFilesToBeDownloadedIntoLists(
			FileDownloadFile downloadFile, List<? extends FileDownloadPart> neededParts) {
		binaryFilesAwaitingRetrieval.put(downloadFile.getId(), downloadFile);
		binaryPartsAwaitingRetrieval.addAll(neededParts);
	}

	/**
	 * Returns an empty list when the decoded file already exists in the subject and newsgroup
	 * directory. Otherwise it asks the spool for each part's body and returns the parts with none.
	 */
	List<FileDownloadPart> fillExistingArticleBodiesAndReturnNeeded(
			FileDownloadFile binaryFile) {
		if (binaryFile.decodedFileExists(userConfig
				.getDownloadDir().buildDirectoryPathForSubjectAndNewsgroup(
						fileDownloadContent.getName(),
						fileDownloadContent.getNewsgroupName()))) {
			return Collections.emptyList();
		}

		// Collect the parts whose article bodies are not spooled yet and
		// attach the spooled bodies to the others
		List<FileDownloadPart> neededParts = new LinkedList<FileDownloadPart>();

		for (FileDownloadPart part : binaryFile.getParts()) {
			ArticleBody body = articleSpool.getSpooledArticleBody(part
					.getMessageId());
			if (body == null) {
				neededParts.add(part);
			} else {
				part.setArticleBody(body);
			}
		}
		return neededParts;
	}

	/**
	 * Recovery needs par not disabled, at least one par2 file seen, and the recovery setting on.
	 */
	public boolean isRecoverFiles() {
		return !disablePar && hasPar2Files
				&& userConfig.isRecoverFilesAfterDownload();
	}
	
	/**
	 * Unpacking needs rar not disabled, at least one rar file seen, and the auto-unpack setting
	 * on; an explicit file list always makes this false.
	 */
	public boolean isUnrarFiles() {
		return !disableRar && hasRarFiles && userConfig.isAutoUnpackRar();
	}

	public boolean isDeleteRarParts() {
		return userConfig.isDeleteRarPartsAfterDecode();
	}

	/**
	 * A read-only view, so later additions to the underlying list show through it.
	 */
	public List<FileDownloadPart> getMissingParts() {
		return Collections.unmodifiableList(binaryPartsAwaitingRetrieval);
	}

	/**
	 * The live map is returned, so callers' changes alter this sheet's state.
	 */
	public ConcurrentHashMap<Long, FileDownloadFile> getMissingFiles() {
		return binaryFilesAwaitingRetrieval;
	}

	public File getOutputRoot() {
		return outputRoot;
	}

	public ArticleBody createSpooledArticleBody(String messageId) {
		return articleSpool.createSpooledArticleBody(messageId);
	}

	public List<FileDownloadFile> getPar2Files() {
		return Collections.unmodifiableList(par2Files);
	}

	public ConcurrentHashMap<Long, FileDownloadFile> getExistingBinaryFiles() {
		return existingBinaryFiles;
	}

	public FileDownloadContent getFileDownloadContent() {
		return fileDownloadContent;
	}

	public String toString() {
		final String TAB = ", ";

		StringBuilder retValue = new StringBuilder();

		retValue
				.append("FileRetrievalBuildSheet").append("(")
				.append("hasPar2Files=").append(this.hasPar2Files)
				.append(TAB).append("hasRarFiles=").append(this.hasRarFiles)
				.append(TAB).append("outputRoot=").append(this.outputRoot)
				.append(TAB).append("userConfig=").append(this.userConfig)
				.append(TAB).append("fileDownloadContent=")
				.append(this.fileDownloadContent).append(TAB)
				.append("binaryFiles=").append(this.binaryFiles).append(")");

		return retValue.toString();
	}

	public List<FileDownloadFile> getFilesForDecompression() {
		return filesForDecompression;
	}

	public long getTotalNumberOfFiles() {
		return totalNumberOfFiles;
	}

	public long getExpectedParBytes() {
		return expectedParBytes;
	}

	public List<FileDownloadFile> getFilesToDeleteUponSuccess() {
		return filesToDeleteUponSuccess;
	}

	/**
	 * Builds one multi-line message and writes it at info level, whatever the debug setting.
	 */
	public void emitStateToLog() {
		StringBuilder sb = new StringBuilder();
		sb.append("FileRetrievalBuildSheet Detailed Info\n");
		sb.append(String.format("== will recover files : %s\n",
				isRecoverFiles()));
		sb.append(String.format("== will unrar files : %s\n", isUnrarFiles()));
		sb.append(String.format("== will delete rar parts : %s\n",
				isDeleteRarParts()));
		sb.append(String.format("== writing output files to : %s\n", outputRoot));
		sb.append(String.format("== user configuration object : %s\n",
				userConfig));
		sb.append("== Files we found : \n");
		if (existingBinaryFiles == null || existingBinaryFiles.isEmpty()) {
			sb.append("NONE\n");
		} else {
			for (FileDownloadFile f : existingBinaryFiles.values()) {
				sb.append(String.format("==-- %s\n", f.getName()));
			}
		}
		sb.append("== Files we intend to download :\n");
		if (binaryFilesAwaitingRetrieval == null
				|| binaryFilesAwaitingRetrieval.isEmpty()) {
			sb.append("NONE\n");
		} else {
			for (FileDownloadFile f : binaryFilesAwaitingRetrieval.values()) {
				sb.append(String.format("==-- %s\n", f.getName()));
			}
		}
		sb.append("== PAR Files available to us :\n");
		if (par2Files == null || par2Files.isEmpty()) {
			sb.append("NONE\n");
		} else {
			for (FileDownloadFile f : par2Files) {
				sb.append(String.format("==-- %s\n", f.getName()));
			}
		}
		log.info(sb.toString());
	}

	/**
	 * True only when process() took the early exit on previously processed output.
	 */
	public boolean isAllFilesAvailable() {
		return allFilesAvailable;
	}
}
