package com.valtanix.browser.content.archive;

import com.valtanix.workengine.progress.ProgressComponent;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.NativeStorage;
import de.innosystec.unrar.UnrarCallback;
import de.innosystec.unrar.Volume;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileLockInterruptionException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jcip.annotations.NotThreadSafe;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Implements RarExpander via the de.innosystec.unrar library.
 */
@NotThreadSafe
public class InnosystecRarExpander implements RarExpander
{
    private final static Logger log = Logger.getLogger(InnosystecRarExpander.class);
    /**
     * Matches v3 volume names such as "x.part01.rar" in any case. Group 1 is the volume number.
     */
    private static final Pattern RAR_V3_PATTERN = Pattern.compile("\\.part([0-9]+)\\.rar", Pattern.CASE_INSENSITIVE);

    /**
     * May be null, in which case no progress is reported.
     */
    private ProgressComponent progress;

    public InnosystecRarExpander()
    {
    }

    public InnosystecRarExpander(ProgressComponent pc)
    {
        this.progress = pc;
    }

    /**
     * Expands a Rar file.
     *
     * @param src source archive to expand
     * @return results of the unrar process.
     * @throws RarEncryptedException     if the rar file is encrypted and we cannot decrypt it.
     * @throws Exception                 if the unrarprocess otherwise fails.
     * @throws InvalidRarFileException if the supplied src File is not a valid RAR File.
     * @throws RarNextFileMissingException if a MultiVolume RAR contains at least one missing file. 
     * @throws InterruptedException if the thread is interrupted.
     */
    public RarExpansionResults expand(File src) throws Exception
    {
        return expand(src, true);
    }
    

    /**
     * Different code for fixing archive names
     * 
     * There is an issue with backslashes on windows/linux.
     * The original archive was build on windows, so the fileHeader has backslashes
     * On linux Platform.isSupportedCharName(char) it check for support with backslashes.
     * It returns false, so the backslashes should be replaced by File.separatorChar
     * On windows there is no issue, here it is checked for slashes
     * 
     * @param name
     * @return String
     */

    private boolean isWithinDirectory(File base, File file) throws IOException
    {
        // Canonical paths resolve ".." segments and symlinks before the prefix test.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops "/dest/a" from accepting "/dest/ab/x".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Splits on both '\' and '/' and rejoins with the platform separator, so "dir\sub/f" becomes
     * "dir/sub/f" on Unix. A leading separator yields an empty first token and is dropped, making
     * "/a" relative as "a". Trailing separators also vanish.
     */
    private String fixSeparators(String name)
    {
        StringBuilder newName = new StringBuilder(name.length());

        String[] tokens = name.split("[\\\\/]");

        for (String s : tokens)
        {
            if (newName.length()>0)
            {
                newName.append(File.separator);
            }

            newName.append(s);
        }

        return newName.toString();
    }



    /**
     * Expands a Rar file.
     *
     * @param src source archive to expand
     * @param trimNestedDirectories if <b>true</b> then trim any recurring nested
     * directories. ie archive.rar has contents: /dir1/dir1
     * @return results of the unrar process.
     * @throws RarEncryptedException     if the rar file is encrypted and we cannot decrypt it.
     * @throws Exception                 if the unrarprocess otherwise fails.
     * @throws InvalidRarFileException if the supplied src File is not a valid RAR File.
     * @throws RarNextFileMissingException if a MultiVolume RAR contains at least one missing file. 
     * @throws InterruptedException if the thread is interrupted.
     */
    public RarExpansionResults expand(File src, boolean trimNestedDirectories) throws Exception  
    {
        // Only a first v3 volume or a plain lower-case ".rar" is accepted.
        if (!canExpand(src))
        {
            throw new InvalidRarFileException(src.getAbsolutePath() + " is not a valid RAR file");
        }

        // Assigned when the first volume is seen. It stays null if the loop throws before that
        // point.
        File destination = null;

        List<String> extractedFilePaths = new LinkedList<String>();
        final List<String> volumePathsOpened = new LinkedList<String>();
        volumePathsOpened.add(src.getAbsolutePath());
        // The callback records opened volume paths and forwards progress as deltas.
        Archive archive = new Archive(new VolumeStorage(src), new UnrarCallback()
        {

            private long totalCompressedBytes;
            private long readCompressedBytes = 0;
            private final long threshold = 10 * 1024 * 1024;   // 10mb
            private int totalVolumes;
            private int volumesOpened = 0;
            private long lastCurrentByteCount;

            public void volumeInformation(int totalVolumes, long totalCompressedBytes)
            {
                if (progress != null)
                {
                    // The denominator is the total compressed bytes across all volumes.
                    progress.setDenominator(totalCompressedBytes);
                }
                this.totalVolumes = totalVolumes;
                this.totalCompressedBytes = totalCompressedBytes;
            }

            public List<String> getVolumePathsOpened()
            {
                return volumePathsOpened;
            }

            public boolean isNextVolumeReady(NativeStorage nextVolumeFile)
            {
                // Always accepts. The library (and expand) opens the next volume only if its file
                // exists, so that is when it counts as opened.
                if (nextVolumeFile.exists())
                {
                    volumeOpened(new File(nextVolumeFile.getPath()));
                }
                return true;
            }

            public void volumeOpened(File volumeFile)
            {
                log.info("RAR Volume Opened: " + volumeFile.getName());
                volumePathsOpened.add(volumeFile.getAbsolutePath());
                volumesOpened++;
                // volumeProgressChanged treats counts as running totals within one volume, so the
                // baseline restarts at each new volume.
                lastCurrentByteCount = 0;
            }

            public void volumeProgressChanged(long currentByteCount, long totalBytes)
            {
                // Reports of 100 and then 250 add 100 and then 150.
                readCompressedBytes += currentByteCount - lastCurrentByteCount;
                long numerator = currentByteCount - lastCurrentByteCount;
                lastCurrentByteCount = currentByteCount;

                if (progress != null)
                {
                    progress.incrementNumerator(numerator);
                }


            }
        });

        String current = null;
        String header = null;

        try
        {
            while (true)
            {

                // Checked on every pass, so every volume's main header is tested.
                if (archive.getMainHeader().isEncrypted())
                {
                    throw new RarEncryptedException(src.getAbsolutePath() + " is encrypted");
                }


                // A new path means this volume's headers have not been extracted yet. The same
                // path means it is done, so the headers decide whether to move to the next
                // volume.
                if (current == null || archive.getFile().getPath().compareTo(current) != 0)
                {
                	// start, congrats this is actually the first archive
                	if (current == null) 
                	{
                		// Created only once, on the first volume. Later volumes extract into the
                		// same directory.
                		destination = generateDestination(src);
                		destination.mkdirs();
                	}
                	
                	// iterate to next archive
                    current = archive.getFile().getPath();
                    
                    if (log.isDebugEnabled())
                    {
                        log.debug("** Archive **");
                        log.debug("*                    Pos Av: " + archive.getMainHeader().getPosAv());
                        log.debug("*     Has Encrypted Version: " + archive.getMainHeader().hasEncryptVersion());
                        log.debug("*  Has Architecture Comment: " + archive.getMainHeader().hasArchCmt());
                        log.debug("*                 Encrypted: " + archive.getMainHeader().isEncrypted());
                        log.debug("*               Multivolume: " + archive.getMainHeader().isMultiVolume());
                        log.debug("*              First Volume: " + archive.getMainHeader().isFirstVolume());
                        log.debug("*                     Solid: " + archive.getMainHeader().isSolid());
                        log.debug("*                    Locked: " + archive.getMainHeader().isLocked());
                        log.debug("*                 Protected: " + archive.getMainHeader().isProtected());
                        log.debug("*                        AV: " + archive.getMainHeader().isAV());
                    }
                    int i = 0;
                    for (FileHeader fileHeader : archive.getFileHeaders())
                    {
                        if (Thread.currentThread().isInterrupted())
                        {
                            throw new InterruptedException("thread interrupted");
                        }
                        
                        // skip consecutive headers of the same file
                        if (header != null && fileHeader.getFileNameString().compareTo(header)==0)
                        {
                        	continue;
                        }
                        
                        header = fileHeader.getFileNameString();
                        if (log.isDebugEnabled())
                        {
                            // i advances only when debug logging is on and numbers only the log
                            // lines.
                            log.debug("** File " + (i + 1) + "/" + archive.getFileHeaders().size() + " **");
                            log.debug("*               Filename: " + fileHeader.getFileNameString());
                            log.debug("*                Host OS: " + fileHeader.getHostOS());
                            log.debug("*      Modification Date: " + fileHeader.getMTime());    // Date modified
                            log.debug("*          Unpack Method: " + fileHeader.getUnpMethod());
                            log.debug("*         Unpack Version: " + fileHeader.getUnpVersion());
                            log.debug("*          Unpacked Size: " + fileHeader.getUnpSize());
                            log.debug("*            Packed Size: " + fileHeader.getPackSize());
                            log.debug("*              Data Size: " + fileHeader.getDataSize());    // highly related to packed size, but not the same
                            log.debug("*              Encrypted: " + fileHeader.isEncrypted());
                            log.debug("*            File Header: " + fileHeader.isFileHeader());
                            log.debug("*                  Solid: " + fileHeader.isSolid());
                            log.debug("*           Split Before: " + fileHeader.isSplitBefore());
                            log.debug("*            Split After: " + fileHeader.isSplitAfter());
                            log.debug("*                Unicode: " + fileHeader.isUnicode());
                            log.debug("*      Has Volume Number: " + fileHeader.hasVolumeNumber());    // Multi-part files
                            log.debug("*        Has Archive CRC: " + fileHeader.hasArchiveDataCRC());
                            log.debug("*               Has Salt: " + fileHeader.hasSalt());                // Encryption related
                            log.debug("*  Has Encrypted Version: " + fileHeader.hasEncryptVersion());
                            log.debug("*              Sub Block: " + fileHeader.isSubBlock());
                            i++;
                        }
                        
                        if (fileHeader.isEncrypted())
                        {
                            throw new RarEncryptedException(src.getAbsolutePath() + " is encrypted");
                        }
                        
                        
                        // Separators are normalized before the containment check, so '\' and '/'
                        // entries resolve the same way.
                        File outFile = new File(destination, fixSeparators(fileHeader.getFileNameString()));
                        // Entries such as "..\..\x" that resolve outside the destination are
                        // skipped, not written.
                        if (!isWithinDirectory(destination, outFile))
                        {
                            log.warn("Skipping " + fileHeader.getFileNameString() + ", it resolves outside of " + destination.getAbsolutePath());
                            continue;
                        }
                        if (fileHeader.isDirectory())
                        {
                            outFile.mkdirs();
                            continue;
                        }
    
                        // Parent directories may have no header entries of their own.
                        outFile.getParentFile().mkdirs();
                        FileOutputStream os = new FileOutputStream(outFile);
                        try
                        {
                            log.info("Extracting "+outFile.getAbsolutePath());
                            archive.extractFile(fileHeader, os); 
                            extractedFilePaths.add(outFile.getAbsolutePath());
    
                        }
    
                        catch (de.innosystec.unrar.exception.RarException e)
                        {
                            // Interrupt-related causes are rethrown as InterruptedException, so
                            // callers see cancellation in one form.
                            if (e.getCause() instanceof IOException && 
                                    (e.getCause() instanceof ClosedByInterruptException || e.getCause() instanceof FileLockInterruptionException))
                            {
                                throw new InterruptedException("Interrupted by ClosedByInterruptException or FileLockInterruptionException");
                            }
                            else if (e.getCause() instanceof InterruptedException)
                            {
                                throw (InterruptedException)e.getCause();
                            }
                            else if (e.getType() == de.innosystec.unrar.exception.RarException.RarExceptionType.crcError)
                            {
                                // A CRC error is only logged. The output file stays on disk but is
                                // not added to extractedFilePaths.
                                log.warn(fileHeader.getFileNameString() + " failed CRC check");
                            }
                            else
                            {
                                throw e;
                            }
                        }
                        finally
                        {
                            os.close();
                        }
                    }       
                }
                else                                                
                {
                    // The library hides the end header, so another volume follows when this is
                    // a multivolume archive and either its last file is split into the next volume
                    // or the next volume's file exists. A split file without it is a missing volume.
                    List<FileHeader> volumeHeaders = archive.getFileHeaders();
                    boolean splitAfter = !volumeHeaders.isEmpty() && volumeHeaders.get(volumeHeaders.size() - 1).isSplitAfter();
                    String nextPath = Volume.nextVolumeName(archive.getFile().getPath(),
                            !archive.getMainHeader().isNewNumbering() || archive.isOldFormat());
                    boolean nextExists = nextPath != null && new File(nextPath).exists();
                    boolean b = !archive.getMainHeader().isMultiVolume() || !(splitAfter || nextExists);
                    if (!b)
                    {
                        // move on to the next volume of a multivolume archive
                        if (!nextExists)
                        {
                            // The message names the volume that was expected next.
                            throw new RarNextFileMissingException("Missing next volume: "+nextPath);
                        }
                        File nextExistingVolumeFile = new File(nextPath);
                        if (archive.getUnrarCallback()!=null && !archive.getUnrarCallback().isNextVolumeReady(new VolumeStorage(nextExistingVolumeFile)))
                        {
                            log.error("isNextVolumeReady("+nextExistingVolumeFile+") returned false");
                            break;
                        }
                        else if (!nextExistingVolumeFile.exists())
                        {
                            log.error("Archive does not exist: "+nextExistingVolumeFile);
                            break;
                        }
                        // The new path makes the next pass extract this volume's headers. The
                        // library's own volume switch is not public, so the volume is reopened
                        // with the same callback.
                        UnrarCallback callback = archive.getUnrarCallback();
                        archive.close();
                        archive = new Archive(new VolumeStorage(nextExistingVolumeFile), callback);
                    }
                    else 
                    {
                    	break;  // end of the line
                    }
                }
            }
        }
        finally
        {
        	// Runs on success and on every exception.
        	archive.close();
            if (!Thread.currentThread().isInterrupted())
            {
            }
            
        }

        // Repeats until a pass moves nothing, so "d/d/d" collapses one level per pass.
        while (trimNestedDirectories)
        {
            File[] top = destination.listFiles();
            String collapsedPrefix = (top != null && top.length == 1) ? top[0].getAbsolutePath() + File.separator : null;
            if (!trimNestedDirectories(destination))
            {
                break;
            }
            String parentPrefix = destination.getAbsolutePath() + File.separator;
            for (ListIterator<String> it = extractedFilePaths.listIterator(); it.hasNext(); )
            {
                String path = it.next();
                if (path.startsWith(collapsedPrefix))
                {
                    it.set(parentPrefix + path.substring(collapsedPrefix.length()));
                }
            }
        }

        return new RarExpansionResults(volumePathsOpened,destination, extractedFilePaths);
    }

    /**
     * The library opens a split file's next volume as getFile().getParent().open(name), where
     * name is Volume.nextVolumeName(getFile().getPath()), a whole path already; resolving it under
     * the parent again would double the directory, so it is taken as it is.
     */
    private static class VolumeStorage extends NativeStorage
    {
        VolumeStorage(File file)
        {
            super(file);
        }

        @Override
        public NativeStorage getParent()
        {
            return this;
        }

        @Override
        public NativeStorage open(String name)
        {
            return new VolumeStorage(new File(name));
        }
    }

	/**
	 * Generate the destination for the rar file
	 * @param src
	 * @return
	 */
	private File generateDestination(File src)
	{
		// "movie.part01.rar" gives "movie" next to the source. The replacement is case-sensitive,
		// so "x.PART01.rar" gives "x.PART01".
		File destination = new File(src.getParent(), FilenameUtils.removeExtension(src.getName().replaceAll("\\.part([0-9]+)", "")));
        if (destination.exists())
        {
        	destination = generateVersionedDestination(src, 1);
        }
		return destination;
	}

	/**
	 * Append incrementing numerical versions to the desination path, for possible collisions.
	 * @param source
	 * @param version
	 * @return
	 */
	private File generateVersionedDestination(File source, int version)
	{
		// Tries ".1", ".2" and so on until a name is free: "movie.1", then "movie.2".
		File destination = new File(source.getParent(), FilenameUtils.removeExtension(source.getName().replaceAll("\\.part([0-9]+)", "")) + "." + version);
        if (destination.exists())
        {
        	destination = generateVersionedDestination(source, version+1);
        }
		return destination;
	}

    /**
     * Trim any recurring directory names, for example movie.rar may
     * contain /movie/movie
     *
     * this just collapses the recurring nested directories
     *
     * @param source
     * @throws IOException
     */
    private boolean trimNestedDirectories(File source) throws IOException
    {
        boolean fileMoved = false;

        File[] files = source.listFiles();
        // Acts only when the directory holds exactly one entry and that entry is a directory.
        if (files.length==1 && files[0].isDirectory())
        {
            File toCollapse = files[0];

            CollisionFilter filter = new CollisionFilter();
            List<File> stones = new LinkedList<File>();
            List<String> stoneTargets = new LinkedList<String>();

            for (File f : toCollapse.listFiles())
            {
                filter.target(f.getName());
                String[] matching = source.list(filter);
                // The typical collision is "movie/movie": the inner name equals the directory
                // being collapsed, so the file moves through a temporary name.
                if (matching.length > 0)
                {
                    // name collides with an entry in source, move it via a free temporary name
                    File steppingStone = null;
                    CollisionFilter stoneFilter = new CollisionFilter();
                    // Uses the first free name among "<name>.0", "<name>.1" and so on.
                    for (int stoneName = 0; ; stoneName += 1)
                    {
                        String candidateName = f.getName() + "." + stoneName;
                        stoneFilter.target(candidateName);
                        String[] matchingStones = source.list(stoneFilter);
                        if (matchingStones.length == 0)
                        {
                            steppingStone = new File(source, candidateName);
                            break;
                        }
                    }
                    f.renameTo(steppingStone);
                    // Deleting a directory fails while it still has entries, so the original name
                    // is restored after its last child has moved out.
                    stones.add(steppingStone);
                    stoneTargets.add(f.getName());
                    fileMoved = true;
                }
                else
                {
                    f.renameTo(new File(source, f.getName()));
                    toCollapse.delete();
                    fileMoved = true;
                }
            }
            toCollapse.delete();
            for (int s = 0; s < stones.size(); s++)
            {
                stones.get(s).renameTo(new File(source, stoneTargets.get(s)));
            }
        }
        return fileMoved;
    }




    /**
     * Determines if the specified File <em>can</em> be expanded.
     *
     * @param src the File to test
     * @return <b>true</b> if the File can be expanded
     */
    public final boolean canExpand(File src) 
    {
        // find() locates ".partN.rar" anywhere in the name, and only volume 1 passes:
        // "x.part01.rar" is accepted, "x.part2.rar" is not. Other names must end in lower-case
        // ".rar".
        Matcher m = RAR_V3_PATTERN.matcher(src.getName());

        if (m.find())
        {
            int i = Integer.valueOf(m.group(1));
            return (1 == i);
        }
        else
        {
            return src.getName().endsWith(".rar");
        }
    }

    /**
     * Accepts only an exact, case-sensitive name, which lets list() test whether a name already
     * exists.
     */
    private static class CollisionFilter implements FilenameFilter
    {
        private String targetedFilename;

        public void target(String targetedFilename)
        {
            this.targetedFilename = targetedFilename;
        }

        public boolean accept(File file, String s)
        {
            return s.equals(targetedFilename);
        }
    }

    public void setProgressComponent(ProgressComponent component)
    {
        this.progress = component;
    }
    
}
