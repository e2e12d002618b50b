package com.valtanix.workengine.job.filedownload;

import com.valtanix.browser.content.FileDownloadFile;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * The RecoveryFileHelper is used to keep track of files waiting for recovery,
 * and files waiting on verification.
 */
public class RecoveryFileHelper {

	private static final Logger log = Logger.getLogger(RecoveryFileHelper.class);

	/**
	 * The key is the binary file ID, the value is the binary file itself.
	 */
	private ConcurrentHashMap<Long, FileDownloadFile> existingFiles =
			new ConcurrentHashMap<Long, FileDownloadFile>();

	/**
	 * The key is the binary file ID, the value is the binary file itself.
	 */
	private ConcurrentHashMap<Long, FileDownloadFile> waitingOnFiles = new ConcurrentHashMap<Long, FileDownloadFile>();
	private ConcurrentHashMap<Long, FileDownloadFile> waitingOnVerificationFiles =
			new ConcurrentHashMap<Long, FileDownloadFile>();
	private LinkedBlockingQueue<FileDownloadFile> filesWaitingToStartVerification =
			new LinkedBlockingQueue<FileDownloadFile>();
	/**
	 * PAR2 files that have not yet been selected for download.
	 */
	private LinkedBlockingQueue<FileDownloadFile> par2Files =
			new LinkedBlockingQueue<FileDownloadFile>();

	RecoveryFileHelper() {

	}

	/**
	 * Copies the entries in. An ID already present is replaced by the incoming file.
	 */
	synchronized void addExistingFiles(ConcurrentHashMap<Long, ? extends FileDownloadFile> existingFiles) {
		this.existingFiles.putAll(existingFiles);
	}

	synchronized void addWaitingOnFiles(ConcurrentHashMap<Long, ? extends FileDownloadFile> waitingOnFiles) {
		this.waitingOnFiles.putAll(waitingOnFiles);
	}

	synchronized void addWaitingOnVerificationFiles(ConcurrentHashMap<Long, ? extends FileDownloadFile> waitingOnVerificationFiles) {
		this.waitingOnVerificationFiles.putAll(waitingOnVerificationFiles);
	}

	synchronized void addExistingFile(FileDownloadFile file) {
		existingFiles.put(file.getId(), file);
	}

	synchronized void addWaitingOnFile(FileDownloadFile file) {
		waitingOnFiles.put(file.getId(), file);
	}

	synchronized void addWaitingOnVerificationFile(FileDownloadFile file) {
		waitingOnVerificationFiles.put(file.getId(), file);
	}

	/**
	 * The queue is created without a bound, so offer does not turn files away.
	 */
	synchronized void addFileWaitingToStartVerification(FileDownloadFile file) {
		filesWaitingToStartVerification.offer(file);
	}

	synchronized void addPar2Files(List<? extends FileDownloadFile> par2List) {
		this.par2Files.addAll(par2List);
	}


	/**
	 * Gets the next file to download for Recovery purposes.
	 * This will always return the file with the fewest slices.
	 *
	 * @return The next smallest file to download, OR null, if there are no files left to download (and say, we should stop downloading PAR files)
	 */
	synchronized FileDownloadFile getNextSmallestPar2File() {
		return getNextSmallestPar2File(null);
	}

	/**
	 * Gets the next file to download for Recovery purposes, assuming the previous file is what was passed.
	 * This will always return the file with the fewest slices among those with at least as many slices
	 * as the previous one.
	 *
	 * @param previousFile   The last PAR file we downloaded for recovery purposes.
	 * @return The next smallest file to download, OR null, if there are no files
	 *         left to download (and say, we should stop downloading PAR files)
	 */
	synchronized FileDownloadFile getNextSmallestPar2File(FileDownloadFile previousFile) {
		log.debug(String.format("getNextSmallestPar2File.  par2Files = %s, binFile = %s", par2Files, previousFile));
		FileDownloadFile nextSmallestFile = null;

		int lastSliceCount;

		// A floor of -1 lets every queued file qualify when there is no previous file.
		if (previousFile == null)
			lastSliceCount = -1;
		else
			lastSliceCount = previousFile.getPar2SliceCount();

		log.debug("slice count = " + lastSliceCount);

		for (FileDownloadFile file : par2Files) {
			int currentSliceCount = file.getPar2SliceCount();
			// Files with the same count as the previous one still qualify. Example: queued counts
			// 4, 1, 8, 1 give 1, then the other 1, then 4, then 8. On a tie the earlier file in
			// queue order wins.
			if (currentSliceCount < lastSliceCount)
				continue;

			// keep the candidate with the fewest slices
			if (nextSmallestFile == null || currentSliceCount < nextSmallestFile.getPar2SliceCount())
				nextSmallestFile = file;
		}

		// The chosen file leaves the queue, so each PAR2 file is handed out at most once.
		if (nextSmallestFile != null) {
			// remove the file from the queue so it is not returned again
			par2Files.remove(nextSmallestFile);
		}

		return nextSmallestFile;
	}

	/**
	 * Returns the map's live values view, so later additions and removals show through to the
	 * caller.
	 */
	synchronized Collection<FileDownloadFile> getExistingFiles() {
		return existingFiles.values();
	}

	/**
	 * drainTo moves every queued file into the given list and leaves the queue empty.
	 */
	synchronized void drainFilesWaitingToStartVerification(List<FileDownloadFile> drainTo) {
		filesWaitingToStartVerification.drainTo(drainTo);
	}

	/**
	 * Existing entries are left in place, so the first instance recorded for an ID is kept.
	 */
	synchronized void fileAboutToBeDownloaded(FileDownloadFile binFile) {
		if(! waitingOnFiles.containsKey(binFile.getId())) {
			waitingOnFiles.put(binFile.getId(), binFile);
		}
		if(! waitingOnVerificationFiles.containsKey(binFile.getId())) {
			waitingOnVerificationFiles.put(binFile.getId(), binFile);
		}
	}

	/**
	 * The file stays in waitingOnVerificationFiles until filesVerified removes it.
	 */
	synchronized void fileAboutToBeVerified(FileDownloadFile binFile) {
		waitingOnFiles.remove(binFile.getId());
		existingFiles.put(binFile.getId(), binFile);
	}

	synchronized void fileDecodeFailed(FileDownloadFile binFile) {
		waitingOnFiles.remove(binFile.getId());
		waitingOnVerificationFiles.remove(binFile.getId());
	}

	/**
	 * Mark the fact that many files have been verified - they should be removed from the list of
	 * files waiting on verification.  We do not remove them from the regular decode list as we
	 * may need to decode again!
	 *
	 * @param filesToVerify List of files we have verified.
	 */
	synchronized void filesVerified(List<? extends FileDownloadFile> filesToVerify) {
		for (FileDownloadFile binFile : filesToVerify) {
			log.debug("Removing verified file from verification list: " + binFile.getName());
			waitingOnVerificationFiles.remove(binFile.getId());
		}
	}

	/**
	 * Returns true if we are waiting on files to download, or files to verify, or files
	 * to decode.
	 *
	 * @return true if any of the waiting files lists have items, otherwise false.
	 */
	synchronized boolean isWaitingOnFiles() {
		// existingFiles and par2Files do not count toward waiting.
		return ! waitingOnFiles.isEmpty() || ! waitingOnVerificationFiles.isEmpty() || ! filesWaitingToStartVerification.isEmpty();
	}

	/**
	 * Takes files in queue order, not by size, until their slice counts cover the needed count.
	 * Example: need 10 with a queue of 4, 8, 2 takes 4 and 8 (10-4-8 = -2) and leaves 2. A needed
	 * count of zero or less returns an empty list. Files taken are removed as they are taken and
	 * stay removed even when the total falls short and an empty list is returned.
	 */
	synchronized List<FileDownloadFile> selectPar2FilesToCover(FileRecoverySet recoverySet) {
		if (par2Files.isEmpty())
			return Collections.emptyList();

		int numberOfSlices = recoverySet.getNeededRecoverySliceCount();

		List<FileDownloadFile> filesToDownload = new LinkedList<FileDownloadFile>();

		Iterator<FileDownloadFile> iterator = par2Files.iterator();
		while (numberOfSlices > 0 && iterator.hasNext()) {
			FileDownloadFile file = iterator.next();
			numberOfSlices -= file.getPar2SliceCount();
			filesToDownload.add(file);
			// Removing through the queue while its iterator runs is allowed. LinkedBlockingQueue
			// iterators are weakly consistent and do not throw ConcurrentModificationException.
			par2Files.remove(file);
		}

		if (numberOfSlices > 0) {
			log.error(String.format("Insufficient PAR recovery slices, even if we download everything we still need %d more slices", numberOfSlices));
			return Collections.emptyList();
		}

		return filesToDownload;

	}

	/**
	 * Not synchronized. It reads the blocking queue's own size directly.
	 */
	boolean isHoldingFilesAwaitingVerification() {
		return ! filesWaitingToStartVerification.isEmpty();
	}

	@Override public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("RecoveryFileHelper");
		sb.append("\n");
		sb.append("{ waitingOnFiles=").append(waitingOnFiles);
		sb.append("\n");
		sb.append(", waitingOnVerificationFiles=").append(waitingOnVerificationFiles);
		sb.append("\n");
		sb.append(", filesWaitingToStartVerification=").append(filesWaitingToStartVerification);
		sb.append("\n");
		sb.append(",existingFiles=").append(existingFiles);
		sb.append("\n");
		sb.append(", par2Files=").append(par2Files);
		sb.append('}');
		return sb.toString();
	}

	public int getDepthOfFilesWaitingToStartVerification() {
		return filesWaitingToStartVerification.size();
	}
}
