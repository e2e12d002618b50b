/*
 * Tracks one file described in a PAR2 set: its expected slices with their checksums, the data file
 * found to hold it, and where rebuilt data is written. The constructor splits the described size
 * into InputSlice entries numbered from a global starting slice number and indexes them by CRC32.
 * On first call, getOutputSlices creates matching OutputSlice targets. These are placeholders when
 * the file is already complete, or regions of one shared channel on an "out."-prefixed file. After
 * decoding, close releases that channel and renameOutputFile moves the found or rebuilt file to
 * its described name.
 */
package com.valtanix.common.recovery.par2;

import com.valtanix.common.recovery.reedsolomon.DummySliceData;
import com.valtanix.common.recovery.reedsolomon.FileBackedSliceData;
import com.valtanix.common.recovery.reedsolomon.InputSlice;
import com.valtanix.common.recovery.reedsolomon.OutputSlice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RecoveryFile {
    private static final Logger log = Logger.getLogger(RecoveryFile.class);
	/**
	 * Only DAMAGED (the initial value) and COMPLETE_GOOD (set by setInputFile) are ever assigned
	 * in this class.
	 */
	public enum Status { UNKNOWN, COMPLETE_GOOD, MISSING, DAMAGED };
	
	private final File workingDirectory;
	private final FileDescriptionPacket fileDescriptionPacket;
	private long sliceSize;
	/**
	 * Slice i of this file is slice startingSliceNumber + i in the whole set.
	 */
	private int startingSliceNumber;
	
	public Status getStatus() {
		return status;
	}
	private String actualFileName = null;
	/**
	 * Opened lazily by createOutputSlices and shared by all its FileBackedSliceData; close nulls
	 * it, so a second close does nothing.
	 */
	private FileChannel outputFileChannel;

	private InputSlice[] inputSlices; // list of all slices
	private Map<Long, List<InputSlice> > inputSlicesByCRC = new HashMap<Long, List<InputSlice> >(); // slices grouped by CRC32

	private OutputSlice[] outputSlices;
	private InputFile inputFile;
	private Status status = Status.DAMAGED;
	
	public RecoveryFile(File workingDirectory,
						FileDescriptionPacket fileDescriptionPacket,
						long sliceSize,
						int startingSliceNumber) {
		this.workingDirectory = workingDirectory;
		this.fileDescriptionPacket = fileDescriptionPacket;
		this.sliceSize = sliceSize;
		this.startingSliceNumber = startingSliceNumber;
		createInputSlices();
	}
	
	public Md5Hash getFileMd5Hash() {
		return fileDescriptionPacket.getFileMd5Hash();
	}

	public void setInputFile(InputFile inputFile) {
		// Any assignment marks the file complete, which decides both what createOutputSlices
		// builds and what renameOutputFile moves.
		this.inputFile = inputFile;
		status = Status.COMPLETE_GOOD;
	}
	
	public InputSlice[] getInputSlices() {
		return inputSlices;
	}

	public InputSlice getInputSlice(int sliceNumber) {
		// Takes a 0-based index within this file; an index past the end yields null instead of
		// throwing.
		return sliceNumber<inputSlices.length?inputSlices[sliceNumber]:null;
	}

	public OutputSlice[] getOutputSlices() {
		// Built once, so status must be final before the first call; a later setInputFile does not
		// rebuild them.
		if (null==outputSlices) {
			createOutputSlices();
		}
		return outputSlices;
	}

	public void close() {
		try {
			if (null!=outputFileChannel) {
				log.debug("closing outputFileChannel");
				outputFileChannel.close();
				outputFileChannel = null;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RecoveryException(ex);
		}
	}

	public boolean isNeedsRename() {
		if (workingDirectory!=null
				&& fileDescriptionPacket!=null && inputFile!=null) {
			return ! (new File(workingDirectory,fileDescriptionPacket.getFileName()).equals(inputFile.getFile()));
		} else {
			return false;
		}
	}

	/**
	 * Handles three cases. A complete file found under another name is moved to the described
	 * name. An incomplete file has its rebuilt "out." copy moved there. A complete file already in
	 * place is left alone. The target is returned in every case, and delete or rename failures are
	 * only logged.
	 */
	public File renameOutputFile() {
		log.debug("renameOutputFile");
		File targetFile = fileInWorkingDirectory(fileDescriptionPacket.getFileName());
		File sourceFile = null;
		if (status==Status.COMPLETE_GOOD && !targetFile.equals(inputFile.getFile())) {
			sourceFile = inputFile.getFile();
		} else if (status!=Status.COMPLETE_GOOD) {
			sourceFile = fileInWorkingDirectory("out."+fileDescriptionPacket.getFileName());
		}
		log.info("source: "+(sourceFile!=null?sourceFile.getName():"null")+" target: "+targetFile.getName());
		boolean targetDeleted = false;
		boolean sourceRenamed = false;
		if (null!=sourceFile) {
			// Removes any existing file at the target name, such as a damaged copy, so it does not
			// stand in the way of the rename.
			targetDeleted = targetFile.delete();
			sourceRenamed = sourceFile.renameTo(targetFile);
			log.debug("targetfile delete? "+targetDeleted);
			log.debug("sourcefile rename? "+sourceRenamed);
		}
		return targetFile;
	}

	public File getInputFile() {
		return inputFile!=null?inputFile.getFile():null;
	}

	public void deleteOutputFile() {
		fileInWorkingDirectory("out."+fileDescriptionPacket.getFileName()).delete();
	}

	/**
	 * Rejects any name from PAR data whose canonical path is not under the working directory (or
	 * "." if none), e.g. "../x". Appending the separator stops a sibling like /data2 from passing
	 * a /data prefix test.
	 */
	private File fileInWorkingDirectory(String name) {
		File file = new File(workingDirectory, name);
		try {
			String basePath = (workingDirectory!=null?workingDirectory:new File(".")).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator)?basePath:basePath+File.separator;
			if (!file.getCanonicalPath().startsWith(prefix)) {
				throw new RecoveryException("File name in PAR data points outside the working directory: "+name);
			}
		} catch (IOException ex) {
			throw new RecoveryException(ex);
		}
		return file;
	}

	private void createInputSlices() {
		// Example: 2500 bytes with 1000-byte slices gives ceil(2.5) = 3 slices of 1000, 1000 and
		// 500 bytes; a zero-length file gives none.
		int sliceCount = (int)Math.ceil(fileDescriptionPacket.getFileSize()/ ((double)sliceSize));
		inputSlices = new InputSlice[sliceCount];

		// Both arrays are read by index up to sliceCount, so the attached checksum packet must
		// hold at least that many entries.
		Md5Hash[] sliceMd5s = fileDescriptionPacket.getInputFileSliceChecksumPacket().getSliceHashes();
		long[] sliceCrc32s = fileDescriptionPacket.getInputFileSliceChecksumPacket().getSliceCrc32s();
		long remainingBytes = fileDescriptionPacket.getFileSize();
		for(int i=0;i<sliceCount;i++) {
			inputSlices[i] = new InputSlice(i, startingSliceNumber + i, sliceCrc32s[i], sliceMd5s[i]);
			inputSlices[i].setSliceSize(remainingBytes>sliceSize?sliceSize:remainingBytes);
			remainingBytes -= sliceSize;
			// Several slices may share a CRC32, so each key holds a list in slice order.
			if (!inputSlicesByCRC.containsKey(sliceCrc32s[i])) {
				inputSlicesByCRC.put(sliceCrc32s[i], new LinkedList<InputSlice>());
			}
			inputSlicesByCRC.get(sliceCrc32s[i]).add(inputSlices[i]);
		}
	}

	public List<InputSlice> getInputSlicesWithCRC(long crc) {
		// Null, not an empty list, when no slice has this CRC.
		return inputSlicesByCRC.get(crc);
	}

	private void createOutputSlices() {
		outputSlices = new OutputSlice[inputSlices.length];
		if (status==Status.COMPLETE_GOOD) {
			for(int i=0;i<outputSlices.length;i++) {
				outputSlices[i] = new OutputSlice(new DummySliceData());
			}
		} else {
			if (outputFileChannel==null) {
				try {
					log.debug("creating 'outputFileChannel' for out."+fileDescriptionPacket.getFileName());
					// Opened without append, so an existing "out." file is truncated before being
					// rewritten.
					outputFileChannel = new FileOutputStream(fileInWorkingDirectory("out." + fileDescriptionPacket.getFileName().trim()),false).getChannel();
				} catch (FileNotFoundException fnfex) {
					throw new RecoveryException(fnfex);
				}
			}
			long offset = 0;
			for(int i=0;i<outputSlices.length;i++) {
				// Mirrors the input sizing: for 2500 bytes, offsets 0, 1000 and 2000 get sizes
				// 1000, 1000 and 500 in the same channel.
				long sliceSize = offset+this.sliceSize>fileDescriptionPacket.getFileSize()?
						fileDescriptionPacket.getFileSize()-offset:this.sliceSize;
				outputSlices[i] = new OutputSlice(new FileBackedSliceData(outputFileChannel, offset, sliceSize));
				offset += sliceSize;
			}
		}
	}

	public Md5Hash getFileId() {
		return fileDescriptionPacket.getFileId();
	}

	public String getFileName() {
		return fileDescriptionPacket.getFileName();
	}

	public long getFileSize() {
		return fileDescriptionPacket.getFileSize();
	}

	public int getSliceCount() {
		// Integer form of the ceiling in createInputSlices: 2500/1000 = 2, plus 1 for the 500-byte
		// remainder, gives 3.
		return (int)(fileDescriptionPacket.getFileSize()/sliceSize)+((fileDescriptionPacket.getFileSize()%sliceSize)==0?0:1);
	}

	/**
	 * Affects only later getSliceCount and createOutputSlices calls; input slices built in the
	 * constructor keep the earlier size.
	 */
	public void setSliceSize(long sliceSize) {
		this.sliceSize = sliceSize;
	}
}
