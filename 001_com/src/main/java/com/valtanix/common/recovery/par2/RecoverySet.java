/*
 * Collects the PAR2 and data files of one recovery set, decides whether the data can be repaired,
 * and drives the repair. The first PAR file that yields a main packet builds one RecoveryFile per
 * file id, in main-packet order with running global slice numbers. Data files added afterwards are
 * scanned by InputFile to find which slices are present. Every add ends in calculateStatus, and
 * recover acts on that status. When any file is incomplete, recover runs the reedsolomon Decoder
 * with a GaloisField16. It then closes all channels and renames the output files. A .par2 file has
 * to be added before any data file.
 */
package com.valtanix.common.recovery.par2;

import com.valtanix.common.progress.ProgressTracker;
import com.valtanix.common.recovery.reedsolomon.Decoder;
import com.valtanix.common.recovery.reedsolomon.GaloisField16;
import com.valtanix.common.recovery.reedsolomon.InputSlice;
import com.valtanix.common.recovery.reedsolomon.OutputSlice;
import com.valtanix.common.recovery.reedsolomon.RecoverySlice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class RecoverySet {
	/**
	 * InvalidParFile is set only when the primary PAR file has no main packet;
	 * InputSlicesUnavailable is not assigned in this class.
	 */
	public enum RecoveryStatus {
		NoRecoveryNeeded,
		InsufficientSlicesPresent,
		RecoveryReady,
		InvalidParFile,
		InputSlicesUnavailable }

	private static final Logger log = Logger.getLogger(RecoverySet.class);
	
	private File workingDirectory;
	private RecoveryStatus recoveryStatus;
	/**
	 * Total slices minus good ones, from the last calculateStatus; compared with the count of
	 * recovery slice packets.
	 */
	private int recoverySlicesNeeded;

	private MainPacket mainPacket;
	private CreatorPacket creatorPacket;
	/**
	 * Keyed by file id; the first packet per id wins, and duplicates from other PAR files are
	 * ignored.
	 */
	private Map<Md5Hash, FileDescriptionPacket> unorderedFileDescriptionPackets;

	private Map<Md5Hash,InputFileSliceChecksumPacket> inputFileSliceChecksumPackets;
	private Set<RecoverySlicePacket> recoverySlicePackets;
	private List<InputFile> inputFiles = new LinkedList<InputFile>();
	/**
	 * Paths already passed to add, so adding the same File again does nothing.
	 */
	private Set<File> inputFilesAdded = new HashSet<File>();
	private List<RecoveryFile> recoveryFiles;
	/**
	 * Lets a data file be matched to its description by content hash whatever its name; a later
	 * description with the same hash replaces an earlier one.
	 */
	private Map<Md5Hash,RecoveryFile> recoveryFileByFirst16MD5 = new HashMap<Md5Hash,RecoveryFile>();
	private ProgressTracker verifyProgressTracker;
	private ProgressTracker recoverProgressTracker;
	public List<File> outputFiles;
	/**
	 * Filled by renameOutputFiles, mapping a found path to its final path, only where the two
	 * differ.
	 */
	public Map<File,File> renamedFileMap = new HashMap<File,File>();
	
	public RecoverySet(ProgressTracker verifyProgressTracker,
					  ProgressTracker recoverProgressTracker) {
		this.verifyProgressTracker = verifyProgressTracker;
		this.recoverProgressTracker = recoverProgressTracker;
	}

	public RecoverySet() {
		this(null,null);
	}

	/**
	 * Files are processed in iteration order, so any .par2 must precede the data files in the
	 * collection.
	 */
	public RecoveryStatus add(Collection<File> files) throws InterruptedException {
		for(Iterator fileIter = files.iterator();fileIter.hasNext();) {
			File file = (File)fileIter.next();
			add(file);
		}
		return getStatus();
	}
	/**
	 * Ignores case and needs at least one character before the extension, so "a.PAR2" matches
	 * while ".par2" alone does not.
	 */
	private final Pattern parExtensionPattern = Pattern.compile(".+\\.par2",Pattern.CASE_INSENSITIVE);

	public RecoveryStatus add(File file) throws InterruptedException {
		InputFile inputFile;
		// Null or repeated files change nothing and return the last computed status, which is null
		// before any calculation.
		if (null==file || inputFilesAdded.contains(file)) return recoveryStatus;
		inputFilesAdded.add(file);
		// The first file's directory becomes the working directory for all output; files elsewhere
		// are still processed, with a warning.
		if (null==workingDirectory) {
			workingDirectory = file.getParentFile();
		} else if (!workingDirectory.equals(file.getParentFile())) {
			log.warn(String.format("File added to RecoverySet (%s) is not in the workingDirectory (%s)",file,workingDirectory));
		}
		if (parExtensionPattern.matcher(file.getName()).matches()) {
			// Only a PAR file read while no main packet is known builds the file list; later PAR
			// files just add packets, such as more recovery slices.
			boolean mainPacketLoad = null==mainPacket;
			loadPacketsFromFile(file);
			if (mainPacketLoad) {
				log.info("Primary PAR file loaded: "+file.getName());
				loadPacketsFromFile(file);
				// mainPacket stays null here, so the next PAR file added gets the same chance to
				// become primary.
				if (null==mainPacket) {
					log.error(file.getName()+" had no MAIN PACKET");
					recoveryStatus = RecoveryStatus.InvalidParFile;
					return recoveryStatus;
				}
				List<FileDescriptionPacket> orderedFileDescriptionPackets = new LinkedList<FileDescriptionPacket>();
				// The main packet's id order fixes the file order and hence the global slice
				// numbering the decoder relies on.
				for(Iterator idIter = Arrays.asList(mainPacket.getRecoverySetFileIds()).iterator();idIter.hasNext();) {
					Md5Hash fileId = (Md5Hash)idIter.next();
					FileDescriptionPacket fileDescriptionPacket = (FileDescriptionPacket)unorderedFileDescriptionPackets.get(fileId);
					if (fileDescriptionPacket==null) {
						throw new RecoveryException(String.format("PAR data invalid -- failed to find FileDescriptionPacket for file id %s",fileId.toString()));
					} else {
						orderedFileDescriptionPackets.add(fileDescriptionPacket);
						fileDescriptionPacket.setInputFileSlicceChecksums((InputFileSliceChecksumPacket)inputFileSliceChecksumPackets.get(fileId));
					}
				}
				// Guarantees a set even if no recovery slice packet was read, so calculateStatus
				// can count zero.
				if (null==recoverySlicePackets) {
					recoverySlicePackets = new HashSet<RecoverySlicePacket>();
				}
				// Only packets loaded so far get the slice size here; packets from later PAR files
				// get it in openRecoverySlicesForRecovery.
				for(Iterator cpIter = recoverySlicePackets.iterator();cpIter.hasNext();) {
					RecoverySlicePacket recoverySlicePacket = (RecoverySlicePacket)cpIter.next();
					recoverySlicePacket.setSliceSize(mainPacket.getSliceSize());
				}
				recoveryFiles = new LinkedList<RecoveryFile>();
				long fileOffset = 0;
				int sliceOffset = 0;
				for(Iterator ofdpIter = orderedFileDescriptionPackets.iterator();ofdpIter.hasNext();) {
					FileDescriptionPacket fileDescriptionPacket = (FileDescriptionPacket)ofdpIter.next();
					RecoveryFile recoveryFile = new RecoveryFile(workingDirectory,fileDescriptionPacket,mainPacket.getSliceSize(), sliceOffset);
					recoveryFiles.add(recoveryFile);
					fileOffset += recoveryFile.getFileSize();
					// Example: a file of 3 slices starts at 0, so the next file starts at 3.
					sliceOffset += recoveryFile.getSliceCount();
					recoveryFileByFirst16MD5.put(fileDescriptionPacket.getFirst16kMd5Hash(),recoveryFile);
				}
			}
		} else {
			if (null==mainPacket) {
				throw new RecoveryException("addFiles() called with datafile before PAR2 file");
			}
			try {
				// The map lookup yields null when no description shares this file's first-16k
				// hash; the full recoveryFiles list is passed alongside it.
				inputFile = new InputFile(file,mainPacket.getSliceSize());
				// Listed before scanning, so it is still closed later if locateSlices throws; if
				// construction fails, the file is never listed.
				inputFiles.add(inputFile);
				inputFile.locateSlices((RecoveryFile)recoveryFileByFirst16MD5.get(inputFile.getFirst16kMd5Hash()),recoveryFiles);
			} catch (FileNotFoundException fnfex) {
				log.error("InputFile not found: "+file);
			} catch (IOException ioex) {
				log.error("IOException thrown when reading file: "+file,ioex);
			}
		}
		if (null!=verifyProgressTracker) {
			verifyProgressTracker.increment();
		}
		// Recomputed after every accepted file, whether it is a PAR file or a data file.
		return calculateStatus();
	}

	public RecoveryStatus getStatus() {
		return recoveryStatus;
	}

	private RecoveryStatus calculateStatus() {
		// Example: files of 3 and 2 slices, where the first is complete and the second has 1 good
		// slice, give 5 - 4 = 1 needed. One recovery slice packet then makes the set
		// RecoveryReady.
		int totalSlices = 0;
		int totalFound = 0;
		boolean needsRepairOrRename = false;
		for(RecoveryFile f:recoveryFiles) {
			totalSlices += f.getSliceCount();
			// A complete file counts all its slices without checking individual slice states.
			if (f.getStatus()==RecoveryFile.Status.COMPLETE_GOOD) {
				totalFound += f.getSliceCount();
			} else {
				needsRepairOrRename = true;
				InputSlice[] slices = f.getInputSlices();
				for (InputSlice inputSlice:slices) {
					totalFound+=inputSlice.getStatus()==InputSlice.Status.GOOD?1:0;
				}
			}
			if (f.isNeedsRename()) {
				needsRepairOrRename = true;
			}
		}
		long availableRecoverySlices = recoverySlicePackets.size();
		recoverySlicesNeeded = totalSlices-totalFound;

		if (recoverySlicesNeeded==0) {
			// With nothing to rebuild, a file under the wrong name still yields RecoveryReady, so
			// that recover() performs the rename.
			recoveryStatus = needsRepairOrRename?RecoveryStatus.RecoveryReady:RecoveryStatus.NoRecoveryNeeded;
		} else if (availableRecoverySlices>=recoverySlicesNeeded) {
			recoveryStatus = RecoveryStatus.RecoveryReady;
		}else {
			recoveryStatus = RecoveryStatus.InsufficientSlicesPresent;
		}
		log.info(String.format("Status: %s TotalSlices: %d FoundSlices: %d FoundRecovery: %d",recoveryStatus,totalSlices,totalFound,availableRecoverySlices));

		return recoveryStatus;
	}

	/**
	 * Passing nulls means no slice is closed; only input and recovery file channels are released.
	 */
	public void cancelRecovery() {
		closeRecoveryFiles();
		closeInputFiles();
		closeSlicesAfterRecovery(null,null);
	}

	/**
	 * NoRecoveryNeeded returns at once without touching files. RecoveryReady either decodes or
	 * only renames. Any other status, including null before any add, throws an Error.
	 */
	public boolean recover() throws InterruptedException {
		if (recoveryStatus==RecoveryStatus.NoRecoveryNeeded) {
			return true;
		} else if (recoveryStatus==RecoveryStatus.RecoveryReady) {
			boolean hasDamagedOrMissingFiles = false;
			for(Iterator rfIter = recoveryFiles.iterator();rfIter.hasNext();) {
				RecoveryFile recoveryFile = (RecoveryFile)rfIter.next();
				if (recoveryFile.getStatus()!=RecoveryFile.Status.COMPLETE_GOOD) {
					hasDamagedOrMissingFiles = true;
					break;
				}
			}
			if (hasDamagedOrMissingFiles) {
				RecoverySlice[] recoverySlices = openRecoverySlicesForRecovery();
				
				List<InputSlice> inputSliceList = new LinkedList<InputSlice>();
				List<OutputSlice> outputSliceList = new LinkedList<OutputSlice>();
				// Concatenated in recoveryFiles order, so array positions match the global slice
				// numbers assigned in add; complete files contribute placeholder output slices.
				for(Iterator rfIter = recoveryFiles.iterator();rfIter.hasNext();) {
					RecoveryFile recoveryFile = (RecoveryFile)rfIter.next();
					inputSliceList.addAll(Arrays.asList(recoveryFile.getInputSlices()));
					outputSliceList.addAll(Arrays.asList(recoveryFile.getOutputSlices()));
				}
				InputSlice[] inputSlices = (InputSlice[])inputSliceList.toArray(new InputSlice[0]);
				OutputSlice[] outputSlices = (OutputSlice[])outputSliceList.toArray(new OutputSlice[0]);
				
				boolean success;
				Decoder decoder = new Decoder(new GaloisField16(),inputSlices,outputSlices,recoverySlices);
				log.debug("About to call decoder.process");
	            try {
	            	success = decoder.process_mp(recoverProgressTracker,(int)mainPacket.getSliceSize());
	            } catch ( ClosedByInterruptException cbiex) {
	            	log.info("PAR Recovery Interrupted by ClosedByInterruptException, deleting output files");
	            	// Delete all output files
	            	deleteOutputFiles();
	            	throw new InterruptedException("ClosedByInterruptedException thrown");
	            } catch (IOException ex) {
	                log.error("decoder.process threw exception",ex);
	                throw new RecoveryException("decoder.process threw exception", ex);
	            }

				log.debug("Finished decoding");
				// Channels are closed before renaming, so no output file is still open while it is
				// being moved.
				closeInputFiles();
				closeSlicesAfterRecovery(outputSlices,recoverySlices);
				closeRecoveryFiles();
				renameOutputFiles();
				return success;
			} else {
				closeInputFiles();
				closeRecoveryFiles();
				renameOutputFiles();
				return true;
			}
		} else {
			throw new Error("Invalid RecoveryStatus in recovery(): "+recoveryStatus);
		}
	}

	public int getNeededRecoverySliceCount() {
		return this.recoverySlicesNeeded;
	}

	/**
	 * Sets the slice size again because packets from PAR files added after the primary one never
	 * got it in add; the array order follows the set's iteration order.
	 */
	private RecoverySlice[] openRecoverySlicesForRecovery() {
		RecoverySlice[] recoverySlices = new RecoverySlice[recoverySlicePackets.size()];
		int i=0;
		for(Iterator rspIter = recoverySlicePackets.iterator();rspIter.hasNext();) {
			RecoverySlicePacket recoverySlicePacket = (RecoverySlicePacket)rspIter.next();
			recoverySlicePacket.setSliceSize(mainPacket.getSliceSize());
			recoverySlices[i++] = recoverySlicePacket.getRecoverySlice();
		}
		return recoverySlices;
	}

	private void closeInputFiles() {
		log.debug("Closing input files");
		for(Iterator ifIter = inputFiles.iterator();ifIter.hasNext();) {
			InputFile inputFile = (InputFile)ifIter.next();
			inputFile.close();
		}
	}

	/**
	 * A null argument is skipped; each recovery slice releases both its data and its channel.
	 */
	private void closeSlicesAfterRecovery(OutputSlice[] outputSlices,
										  RecoverySlice[] recoverySlices) {
		log.debug("Closing slices after recovery");
		if (null!=recoverySlices) {
			for (RecoverySlice slice:recoverySlices) {
				slice.close();
				slice.closeChannel();
			}
		}
		if (null!=outputSlices) {
			for (OutputSlice slice:outputSlices) {
				slice.close();
			}
		}
	}

	private void closeRecoveryFiles() {
		log.info("Closing recovery files");
		for(Iterator rfIter = recoveryFiles.iterator();rfIter.hasNext();) {
			RecoveryFile recoveryFile = (RecoveryFile) rfIter.next();
			if (log.isDebugEnabled()) log.debug("Closing "+recoveryFile.getFileName());
			recoveryFile.close();
		}
	}

	public List<File> getOutputFiles() {
		// Empty until recover has renamed files; both getters return views that cannot be
		// modified.
		return null!=outputFiles?Collections.unmodifiableList(outputFiles):Collections.EMPTY_LIST;
	}

	public Map<File,File> getRenamedFileMap() {
		return Collections.unmodifiableMap(renamedFileMap);
	}

	private void renameOutputFiles() {
		outputFiles = new LinkedList<File>();
		for(Iterator rfIter = recoveryFiles.iterator();rfIter.hasNext();) {
			RecoveryFile recoveryFile = (RecoveryFile) rfIter.next();
			log.debug("Renaming"+recoveryFile.getFileName());
			File outputFile = recoveryFile.renameOutputFile();
			File inputFile = recoveryFile.getInputFile();
			outputFiles.add(outputFile);
			if (null!=inputFile && !inputFile.equals(outputFile)) {
				this.renamedFileMap.put(inputFile,outputFile);
			}
		}
	}

	private void deleteOutputFiles() {
		for(Iterator rfIter = recoveryFiles.iterator();rfIter.hasNext();) {
			RecoveryFile recoveryFile = (RecoveryFile)rfIter.next();
			log.debug("Deleting out."+recoveryFile.getFileName());
			recoveryFile.deleteOutputFile();
		}
	}

	/**
	 * Scans the whole file: while a full 64-byte PAR2 header still fits, a readable header becomes
	 * a packet and the scan jumps ahead by the header's length. Otherwise the scan moves one byte
	 * forward to resynchronise past damaged or foreign bytes.
	 */
	private void loadPacketsFromFile(File file) throws RecoveryException {
		log.debug("loading packets from File: "+file.getName());
		FileChannel fileChannel = null;
		try {
			fileChannel = new FileInputStream(file).getChannel();
			if (fileChannel.size()==0) {
				throw new RecoveryException("par file is empty.  Name = " +file.getAbsolutePath());
			}

			long parFileOffset = fileChannel.position();
			while (parFileOffset + 64 <= fileChannel.size()) {
				PacketHeader header = new PacketHeader();
				if (header.read(fileChannel)) {
					Packet packet = header.getPacketType().createPacket(file, parFileOffset, header);
					packet.load();
					addPacket(packet);
					// position for next packet ...
					parFileOffset += header.getLength();
				} else {
					parFileOffset += 1;
				}
				// Set explicitly on every pass, because reading the header moves the channel
				// position.
				fileChannel.position(parFileOffset);
			}
		} catch (FileNotFoundException ex) {
			throw new RecoveryException(ex);
		} catch (IOException ex) {
			throw new RecoveryException(ex);
		} finally {
			// Closed on every path; a failed close is reported as RecoveryException too.
			if (fileChannel!=null) {
				try {
					fileChannel.close();
				} catch (IOException ex) {
					throw new RecoveryException(ex);
				}
			}
		}
	}

	private void addPacket(Packet packet) {
		log.debug("calling addPacket "+packet.getPacketType().name());
		// MAIN and CREATOR keep the first one seen, descriptions and checksums keep the first per
		// file id, recovery slices go into a set, and UNKNOWN packets are dropped.
		switch(packet.getPacketType()) {
			case MAIN:
				if (null==mainPacket) {
					mainPacket = (MainPacket)packet;
				}
				break;
			case FILE_DESCRIPTION:
				if (null==unorderedFileDescriptionPackets) {
					unorderedFileDescriptionPackets = new HashMap<Md5Hash, FileDescriptionPacket>();
				}
				FileDescriptionPacket fileDescriptionPacket = (FileDescriptionPacket)packet;
				if (!unorderedFileDescriptionPackets.containsKey(fileDescriptionPacket.getFileId())) {
					unorderedFileDescriptionPackets.put(fileDescriptionPacket.getFileId(), fileDescriptionPacket);
				}
				break;
			case INPUT_FILE_SLICE_CHECKSUM:
				if (null==inputFileSliceChecksumPackets) {
					inputFileSliceChecksumPackets = new HashMap<Md5Hash, InputFileSliceChecksumPacket>();
				}
				InputFileSliceChecksumPacket inputFileSliceChecksumPacket = (InputFileSliceChecksumPacket)packet;
				if (!inputFileSliceChecksumPackets.containsKey(inputFileSliceChecksumPacket.getFileId())) {
					inputFileSliceChecksumPackets.put(inputFileSliceChecksumPacket.getFileId(),inputFileSliceChecksumPacket);
				}
				break;
			case RECOVERY_SLICE:
				if (null==recoverySlicePackets) {
					recoverySlicePackets = new HashSet<RecoverySlicePacket>();
				}
				recoverySlicePackets.add((RecoverySlicePacket)packet);
				break;
			case CREATOR:
				if (null==creatorPacket) {
					creatorPacket = (CreatorPacket)packet;
				}
				break;
			case UNKNOWN: default:
		}
	}
	/**
	 * Like calculateStatus, this needs the file list built when the primary PAR file was added.
	 */
	public int getTotalSlices() {
		int i = 0;
		for (RecoveryFile rf : recoveryFiles) {
			i+=rf.getSliceCount();
		}
		return i;
	}
}
