/*
 * Handles decoding and cleanup of downloaded files for the file worker. decodeMimeFiles parses
 * each spooled part as a MIME message. It stores text/plain as the download's message content,
 * skips HTML, and writes named images into the decode directory, returning them as new download
 * files. decodeBinaryFile and decodeAttachment pass encoded content to FileDecoder.
 * unrarBinaryContent expands any RAR archives among decoded files, and deleteFiles removes files
 * afterwards. MIME errors are logged and turned into null results or skipped parts. Unrar and
 * attachment failures become checked exceptions.
 */
package com.valtanix.workengine.worker.file;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.FileDownloadPart;
import com.valtanix.browser.content.SimpleFileDownloadFile;
import com.valtanix.browser.content.archive.InnosystecRarExpander;
import com.valtanix.browser.content.archive.RarExpander;
import com.valtanix.browser.content.archive.RarExpansionResults;
import com.valtanix.browser.content.binary.FileDecoder;
import com.valtanix.browser.content.binary.FileType;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.worker.AbstractExecutor;
import com.valtanix.workengine.worker.ExecutorType;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.hibernate.engine.jdbc.StreamUtils;

public class FileExecutor extends AbstractExecutor {

	private static final Logger log = Logger.getLogger(FileExecutor.class);

	protected FileExecutor() {
		super(ExecutorType.File);
		startup();
	}

	public int compareTo(Object o) {
		return 0;
	}

	/**
	 * Parses the part's spooled body as a MIME message and returns its content; a multipart
	 * message yields a MimeMultipart. Returns null when the body is missing, the message cannot be
	 * parsed, or its content cannot be read. The spooled body is deleted in every case, so a part
	 * can be read this way only once.
	 */
	private Object mimeContentFromPart(FileDownloadPart part) {
		InputStream is = null;
		// An empty mail session
		Session mailSession = Session.getDefaultInstance(new Properties());
		MimeMessage mimeMessage = null;

		try {
			is = part.getArticleBody().getInputStream();

			mimeMessage = new MimeMessage(mailSession, is);

		}
		catch (MessagingException e) {
			log.error("MessagingException decoding MIME message", e);
		}
		catch (FileNotFoundException e) {
			log.error("Missing file for MIME message!", e);
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
					log.error("IOException closing input stream from spooled article");
				}
			}
			part.deleteArticleBody();
		}

		if (mimeMessage == null) {
			return null;
		}

		try {
			// Per javax.mail, content is a String, a Multipart or an InputStream depending on the
			// message type. Only the Multipart case is used by decodeMimeFiles.
			return mimeMessage.getContent();
		}
		catch (IOException e) {
			// TODO: change to debug maybe
			log.error("IOException", e);
		}
		catch (MessagingException e) {
			log.error("Messaging Exception", e);
		}
		return null;
	}

	/**
	 * Wraps a BodyPart so callers get null, with the error logged, instead of a MessagingException
	 * from each accessor.
	 */
	private class SafeBodyPart {

		private BodyPart bodyPart;

		private SafeBodyPart(BodyPart bodyPart) {
			this.bodyPart = bodyPart;
		}

		public String getContentType() {
			try {
				String contentType = bodyPart.getContentType();
				// Lowercasing lets the startsWith checks in decodeMimeFiles match types like
				// "Image/JPEG".
				return (contentType != null ? contentType.toLowerCase() : null);
			}
			catch (MessagingException e) {
				log.error("MessagingException", e);
				return null;
			}
		}

		public String getFileName() {
			try {
				return bodyPart.getFileName();
			}
			catch (MessagingException e) {
				log.error("MessagingException", e);
				return null;
			}
		}

		public Object getContent() {
			try {
				return bodyPart.getContent();
			}
			catch (MessagingException e) {
				log.error("MessagingException", e);
			}
			catch (IOException e) {
				log.error("IOException", e);
			}
			return null;
		}

		/**
		 * MessagingException becomes a null return, but an IOException still reaches the caller.
		 */
		public InputStream getInputStream() throws IOException {
			try {
				return bodyPart.getInputStream();
			}
			catch (MessagingException e) {
				log.error("MessagingException", e);
				return null;
			}
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
	 * is appended so that "/dl/dec2/a.jpg" does not count as inside "/dl/dec". The directory
	 * itself also fails the prefix test. If either path cannot be resolved, the answer is false.
	 */
	private boolean isInsideDirectory(File directory, File file) {
		try {
			String base = directory.getCanonicalFile().getPath();
			String target = file.getCanonicalFile().getPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch (IOException e) {
			log.error("IOException resolving path: " + file, e);
			return false;
		}
	}

	private void silentClose(Closeable closeable) {
		try {
			closeable.close();
		}
		catch (IOException ex) {
			log.warn("IOException", ex);
		}
	}

	/**
	 * A part that cannot be fetched is logged and left out. If the count itself fails, an empty
	 * list comes back.
	 */
	private List<SafeBodyPart> getBodyPartsFromMimeMultipart(MimeMultipart multipart) {
		List<SafeBodyPart> parts = new LinkedList<SafeBodyPart>();
		try {
			int count = multipart.getCount();
			for (int i = 0; i < count; i++) {
				try {
					parts.add(new SafeBodyPart(multipart.getBodyPart(i)));
				}
				catch (MessagingException e) {
					log.warn("Failed getting bodyPart " + i);
				}
			}
		}
		catch (MessagingException e) {
			log.error("Failed to get the count of MIME parts from message", e);
		}
		return parts;
	}

	/**
	 * Only non-null MIME content that is a MimeMultipart is examined; any other content type is
	 * ignored. The returned list holds one entry per image written, and text parts are stored on
	 * binFile instead of returned.
	 */
	public List<FileDownloadFile> decodeMimeFiles(FileDownloadFile binFile, File decodeDir) {
		List<FileDownloadFile> dfs = new LinkedList<FileDownloadFile>();
		for (FileDownloadPart part : binFile.getParts()) {
			Object mimeContent = mimeContentFromPart(part);
			if (mimeContent == null) {
				log.error("MimeMessage = null!");
				continue;
			}
			if (mimeContent instanceof MimeMultipart) {
				for (SafeBodyPart mimePart : getBodyPartsFromMimeMultipart((MimeMultipart) mimeContent)) {
					String contentType = mimePart.getContentType();
					if (contentType == null) {
						log.error("Null content type on body part");
						continue;
					}
					if (contentType.startsWith("text/plain")) {
						// This is not HTML, we can save it but it may not be
						// in the correct content type.
						String textPlain = (String) mimePart.getContent();
						if (textPlain == null) {
							log.warn("text/plain content was null");
							continue;
						}
						// save as the message content of the binfile
						binFile.setExtraContent(ContentType.MESSAGE, textPlain);
					}
					else if (contentType.startsWith("text/html")) {
						// HTML content is not saved
						log.info("Not saving text/html content!");
					}
					else if (contentType.startsWith("image/")) {
						// copy the image to the decode directory
						if (mimePart.getFileName() == null) {
							log.warn("Not saving image part without a file name");
							continue;
						}
						// The part's file name is joined to decodeDir and then checked, so names
						// like "../x.jpg" that resolve elsewhere are not written.
						File imgFile = new File(decodeDir, mimePart.getFileName());
						if (!isInsideDirectory(decodeDir, imgFile)) {
							log.warn("Not saving image outside of decode directory: " + mimePart.getFileName());
							continue;
						}
						// Creates any subdirectories named in the part's file name before opening
						// the output file.
						imgFile.getParentFile().mkdirs();
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							is = mimePart.getInputStream();
							fos = new FileOutputStream(imgFile);
							StreamUtils.copy(is, fos);
						}
						catch (IOException e) {
							log.error("Failed copying bytes to image file: " + imgFile, e);
							// The finally block still closes both streams before the loop moves
							// on. A failed image is not added to the result.
							continue;
						}
						finally {
							if (is != null) {
								silentClose(is);
							}
							if (fos != null) {
								silentClose(fos);
							}
						}
						// Describe the saved image as a download file
						SimpleFileDownloadFile mimeDownload = new SimpleFileDownloadFile();
						mimeDownload.setDecodedFilePath(imgFile.getAbsolutePath());
						mimeDownload.setAuthor(binFile.getAuthor());
						mimeDownload.setType(FileType.of(imgFile));
						mimeDownload.setName(mimePart.getFileName());
						dfs.add(mimeDownload);
					}
				}
			}
		}
		return dfs;
	}

	/**
	 * Returns null when FileDecoder raises an IOException; otherwise it returns whatever decode()
	 * produces.
	 */
	public FileDownloadFile decodeBinaryFile(FileDownloadFile binFile, File decodeDir) {

		FileDecoder decoder = new FileDecoder(binFile, decodeDir.getAbsolutePath(), null, null);
		FileDownloadFile result = null;
		try {
			result = decoder.decode();
		}
		catch (IOException ex) {
			log.error("IOException received while attempting to decode binaryFile: " + binFile, ex);
		}

		return result;
	}

	/**
	 * Holds the archive volumes opened and the names of files written during one
	 * unrarBinaryContent call.
	 */
	public static class UnrarResult {

		private final List<File>	rarVolumes;
		private final List<String>	extractedFileNames;

		public UnrarResult(List<File> rarVolumes, List<String> extractedFileNames) {
			this.rarVolumes = rarVolumes;
			this.extractedFileNames = extractedFileNames;
		}

		public List<File> getExtractedRarVolumes() {
			return rarVolumes;
		}

		public List<String> getResultingFileNames() {
			return extractedFileNames;
		}

	}

	/**
	 * Expands only entries whose decoded file exists and that the expander accepts. Volumes and
	 * extracted names from all archives are collected into one result. Any exception aborts the
	 * whole loop, drops what was gathered, and is rethrown as UnrarFailedException.
	 */
	public UnrarResult unrarBinaryContent(List<? extends FileDownloadFile> binaryFiles, File extractDirectory,
			ProgressComponent progressComponent) throws UnrarFailedException {

		RarExpander expander = new InnosystecRarExpander(progressComponent);

		LinkedList<File> rarVolumes = new LinkedList<File>();
		LinkedList<String> extractedFileNames = new LinkedList<String>();

		try {
			for (FileDownloadFile downloadFile : binaryFiles) {
				File decodedFile = downloadFile.getDecodedFile();
				if (decodedFile != null && expander.canExpand(decodedFile)) {

					RarExpansionResults results = expander.expand(decodedFile);
					// save off the volume file names
					for (String asString : results.getVolumePathsOpened()) {
						rarVolumes.add(new File(asString));
					}
					// save off the file names that were written as a result of
					// extraction
					extractedFileNames.addAll(results.getExtractedFileNames());
				}
			}
		}
		catch (InterruptedException interrupt) {
			log.error("Interrupted during UNRAR, incomplete extraction.");
			throw new UnrarFailedException("Unrar failed due to an interrupt exception for binaryFiles: " + binaryFiles,
					interrupt);
		}
		catch (Exception e) {
			log.error("Unable to expand downloaded file", e);
			throw new UnrarFailedException("Unrar failed due to an unhandled exception for binaryFiles: " + binaryFiles,
					e);
		}

		return new UnrarResult(rarVolumes, extractedFileNames);
	}

	/**
	 * Decodes one named attachment from payload lines into decodeDir. Any leftover text from the
	 * decoder is only logged at debug level. IOException and every other exception are wrapped in
	 * DecodeFailedException, with the message naming the file or the attachment.
	 */
	public void decodeAttachment(FileDownloadFile binFile, String attName, List<String> sPayload, File decodeDir)
			throws DecodeFailedException {

		FileDecoder decoder = new FileDecoder(binFile, decodeDir.getAbsolutePath(), null, null);

		try {
			String leftOver = decoder.decodeAttachment(attName, sPayload);
			log.debug("leftover from decode: " + leftOver);
		}
		catch (IOException ioe) {
			log.error("IOException received while attempting to decode binaryFile: " + binFile, ioe);
			throw new DecodeFailedException("IOException received while attempting to decode binaryFile: " + binFile,
					ioe);
		}
		catch (Exception e) {
			log.error("General exception from decoding attachment for name=" + attName, e);
			throw new DecodeFailedException("General exception from decoding attachment for name=" + attName, e);
		}
	}

	/**
	 * Skips null and missing entries. A file whose delete fails is queued with deleteOnExit,
	 * removing it when the JVM exits normally.
	 */
	public void deleteFiles(List<File> files) {
		for (File toDelete : files) {
			if (toDelete != null && toDelete.exists()) {
				log.info("Deleting: " + toDelete);
				if (!toDelete.delete()) {
					log.warn("Deleting on exit: " + toDelete);
					toDelete.deleteOnExit();
				}
			}
		}
	}

}
