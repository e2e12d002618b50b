/*
 * Finds which data slices of a recovery set are present in one file on disk, wherever they sit in
 * it. The constructor opens a channel that stays open until close, and both getFirst16kMd5Hash and
 * locateSlices rewind it before reading. locateSlices slides a one-slice window over the file with
 * a rolling CRC32. When the CRC matches a known slice, or the window sits where targetFile expects
 * a slice, an MD5 and length check confirms the match, and the slice is bound to that file region
 * and marked GOOD. Every read also feeds a whole-file MD5 through digestUpdatingRead, and if that
 * matches targetFile's hash, this file is registered as its input.
 */
package com.valtanix.common.recovery.par2;

import com.valtanix.common.recovery.reedsolomon.FileBackedSliceData;
import com.valtanix.common.recovery.reedsolomon.InputSlice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLockInterruptionException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class InputFile
{

    private static final Logger log = Logger.getLogger(InputFile.class);

    private final File file;

    /**
     * Cast to int for buffer and CRC sizes throughout, so it must fit in an int with 8 KiB to
     * spare.
     */
    private long sliceSize;

    /**
     * The same channel is passed to every FileBackedSliceData created for a matched slice.
     */
    private FileChannel fileChannel;

    public InputFile(File file, long sliceSize) throws FileNotFoundException
    {
        this.file = file;
        this.sliceSize = sliceSize;
        fileChannel = new FileInputStream(file).getChannel();
    }

    /**
     * Nulls the channel after closing it, so a second close does nothing. The reading methods need
     * the channel, so they must be called before this.
     */
    public void close()
    {
        try
        {
            if (fileChannel != null)
            {
                fileChannel.close();
                fileChannel = null;
            }
        } catch (IOException e)
        {
            e.printStackTrace();

            throw new RecoveryException(e);
        }
    }

    public File getFile()
    {
        return file;
    }

    public Md5Hash getFirst16kMd5Hash() throws IOException
    {
        // Rewinds first, so the result does not depend on where locateSlices or an earlier call
        // left the position.
        fileChannel.position(0);
        MessageDigest md5Digest = null;
        try
        {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e)
        {
            log.error("Could not find MD5 algorithm, bailing.");

            throw new RecoveryException(e);
        }

        // A single read of up to 16 KiB; digestUpdatingRead hashes only the bytes that read
        // returns.
        ByteBuffer buffer = ByteBuffer.allocate(16 * 1024);
        digestUpdatingRead(fileChannel, md5Digest, buffer);

        return new Md5Hash(md5Digest.digest());
    }

    public void locateSlices(RecoveryFile targetFile,
            List<RecoveryFile> recoveryFiles) throws InterruptedException
    {
        log.info(String.format("Finding slices in input file: %s", file));
        if (targetFile != null)
            log.warn(String.format("Suspected to be: %s", targetFile
                    .getFileName()));
        else
            log.warn("No expected targetfile found");

        // make this buffer exactly one block + 8k
        ByteBuffer byteBuffer = ByteBuffer.allocate(((int) sliceSize) + 8 * 1024);

        // Sized to exactly sliceSize bytes. The window is always the sliceSize bytes just before
        // the buffer's position, and bufferOffset is the buffer index where the window starts.
        SlidingCRC32 sliceCrc = new SlidingCRC32((int) sliceSize);

        MessageDigest inputFileDigest = null;
        MessageDigest sliceDigest = null;
        try
        {
            // File offset of buffer index 0, so a window's file offset is byteCountSoFar +
            // position - sliceSize.
            long byteCountSoFar = 0;
            long lastByteCountSoFar = 0;
            int bufferOffset = 0, lastBufferOffset = 0;

            boolean firstTime = true;
            fileChannel.position(0);
            inputFileDigest = MessageDigest.getInstance("MD5");
            sliceDigest = MessageDigest.getInstance("MD5");

            // On each iteration look at a slice's worth of data. If we have
            // a crc that matches for this slice's worth of data then
            // check the MD5 sum. Many md5s may be calculated in this
            // case. This is normal. If we don't have a match then slide
            // the buffer until we do have a match.
            if (digestUpdatingRead(fileChannel, inputFileDigest, byteBuffer) == 0)
                throw new IOException(
                        "Failed to read ANY bytes from Input File " + file);

            // Count of real file bytes in the window, compared later with each candidate's slice
            // size.
            int bytesInBlock = (int) sliceSize;
            // A file shorter than one slice is zero-filled to a full slice so the CRC and MD5 are
            // taken over sliceSize bytes. With sliceSize 1024 and a 300-byte file, bytesInBlock is
            // 300 and 724 zeros follow.
            if (byteBuffer.position() < sliceSize)
            {
                bytesInBlock = byteBuffer.position();
                byte[] tempArray = new byte[(int) sliceSize
                        - byteBuffer.position()];
                byteBuffer.put(tempArray); // zero-pad a full block
            }

            byteBuffer.flip(); // Prepare byte buffer for reading
            // From here on the loop treats the position as the end of the window, so this first
            // window is buffer bytes 0 up to sliceSize, with bufferOffset 0.
            sliceCrc.update(byteBuffer, (int) sliceSize);

            boolean foundASlice = false; // found at least one slice in this file

            Thread blockDebugThread = Thread.currentThread();

            // Ends on interrupt, at end of file, or through the labelled breaks below.
            mainloop: while (!blockDebugThread.isInterrupted()
                    && byteCountSoFar < fileChannel.size())
            {

                if (firstTime)
                {
                    firstTime = false;
                } else
                {
                    // This only logs; the loop keeps running even when neither the file offset nor
                    // the window start has moved.
                    if (lastByteCountSoFar == byteCountSoFar
                            && bufferOffset == lastBufferOffset)
                        log
                                .error("Made no progress in reading the input file while validating it. File was "
                                        + file);
                    lastByteCountSoFar = byteCountSoFar;
                    lastBufferOffset = bufferOffset;
                }

                boolean foundBlock = false; // found a slice in this iteration

                List<InputSlice> potentialSlices = new LinkedList<InputSlice>();
                InputSlice checkSlice = null;
                // Example: with sliceSize 1024, byteCountSoFar 1024 and position 2048, the window
                // starts at file offset 2048. That divides evenly, so slice 2 of targetFile is
                // checked even without a CRC match.
                if (targetFile != null
                        && (byteCountSoFar + byteBuffer.position() - sliceSize)
                                % sliceSize == 0)
                { // the current sliceData starts on a block boundary => slice number computable
                    checkSlice = targetFile
                            .getInputSlice((int) ((byteCountSoFar
                                    + byteBuffer.position() - sliceSize) / sliceSize));
                    // always add a slice with a matching number to slices to check:
                    if (checkSlice != null)
                        potentialSlices.add(checkSlice);
                }

                // Candidates from every recovery file are pooled. A slice may appear both as
                // checkSlice and by CRC, which only repeats a comparison.
                for (RecoveryFile recoveryFile : recoveryFiles)
                {
                    Collection<InputSlice> candidateSlices = recoveryFile
                            .getInputSlicesWithCRC(sliceCrc.getValue());
                    if (candidateSlices != null && candidateSlices.size() > 0)
                        potentialSlices.addAll(candidateSlices);
                }
                if (!potentialSlices.isEmpty())
                {
                    // We do have slices with the same crc32.

                    // Now that we have found a CRC32, do the MD5 check
                    sliceDigest.reset();
                    // Narrowing the limit to the window end makes update consume exactly the
                    // window. That end equals the old position, so the position is back where it
                    // was once the limit is restored.
                    int lastLimit = byteBuffer.limit();
                    byteBuffer.position(bufferOffset);
                    byteBuffer.limit(bufferOffset + (int) sliceSize);
                    sliceDigest.update(byteBuffer);
                    byteBuffer.limit(lastLimit);
                    byte[] digest = sliceDigest.digest();

                    InputSlice matchSlice = null;

                    // Only the first slice that matches is used
                    for (InputSlice inputSlice : potentialSlices)
                    {
                        // Slices already marked GOOD are skipped, so each slice is bound to at
                        // most one region even if its data appears more than once.
                        if (inputSlice.getStatus() != InputSlice.Status.GOOD
                                && inputSlice.getMd5Hash().equalsMessageDigest(
                                        digest))
                        {
                            // the slice length must also match the expected
                            // slice length (it could have been a 0-filled slice
                            // and thus be missmatched by MD5)
                            if (inputSlice.getSliceSize() != bytesInBlock)
                            {
                                log
                                        .info(String
                                                .format(
                                                        "Expected Slice Size %d, but found %d -- skipping this match",
                                                        inputSlice
                                                                .getSliceSize(),
                                                        bytesInBlock));
                                continue;
                            }
                            matchSlice = inputSlice;
                            foundBlock = true;
                            foundASlice = true;
                            // drop out of the loop after the first found slice
                            log.debug("Slice validated.");
                            break;
                        }
                    }

                    if (foundBlock)
                    {
                        // The region starts at the window's file offset and spans bytesInBlock
                        // bytes, so zero padding never becomes part of the slice data.
                        matchSlice.setSliceData(new FileBackedSliceData(
                                fileChannel, byteCountSoFar + byteBuffer.position()
                                        - sliceSize, bytesInBlock));
                        matchSlice.setStatus(InputSlice.Status.GOOD);

                        // After a match the scan jumps a whole slice: compact keeps only the bytes
                        // after the window, and byteCountSoFar becomes the channel position minus
                        // the bytes kept. With sliceSize 1024, capacity 9216, a full buffer and a
                        // match at 0, 8192 bytes remain and byteCountSoFar is 9216 - 8192 = 1024.
                        byteBuffer.compact();
                        bufferOffset = 0;
                        byteCountSoFar = fileChannel.position()
                                - byteBuffer.position();
                        digestUpdatingRead(fileChannel, inputFileDigest,
                                byteBuffer);

                        // Same short-tail padding as before the loop, now for the window that
                        // follows the match.
                        if (byteBuffer.position() < sliceSize)
                        {
                            bytesInBlock = byteBuffer.position();
                            byte[] tempArray = new byte[(int) sliceSize
                                    - byteBuffer.position()];
                            byteBuffer.put(tempArray);
                        } else
                        {
                            bytesInBlock = (int) sliceSize;
                        }

                        byteBuffer.flip();
                        // The CRC is rebuilt from scratch because the new window shares no bytes
                        // with the matched one.
                        sliceCrc.clear();
                        sliceCrc.update(byteBuffer, (int) sliceSize);
                    }
                    // Logging only: reports whether the expected slice, a different slice, or
                    // nothing was found at a slice boundary.
                    if (checkSlice != null)
                    {
                        if (matchSlice != null)
                        {
                            if (checkSlice != matchSlice)
                                log
                                        .info(String
                                                .format(
                                                        "Slice %d found where slice %d was expected.",
                                                        matchSlice
                                                                .getSliceNumber(),
                                                        checkSlice
                                                                .getSliceNumber()));
                            else
                                log.debug(String.format(
                                        "Slice %d found where expected",
                                        checkSlice.getSliceNumber()));
                        } else
                            log
                                    .info(String
                                            .format(
                                                    "No slice located where slice %d was expected.",
                                                    checkSlice
                                                            .getSliceNumber()));
                    } else if (matchSlice != null)
                    {
                        log.info(String.format("Slice %d located out of place",
                                matchSlice.getSliceNumber()));
                    }
                }
                if (!foundBlock)
                {
                    // While room remains past the window, the CRC rolls one byte, dropping the
                    // byte at the window start and adding the next one.
                    if (byteBuffer.hasRemaining())
                    {
                        sliceCrc.slide(byteBuffer.get(byteBuffer.position()
                                - (int) sliceSize), byteBuffer.get());
                        bufferOffset++;
                    } else
                    {
                        // If no slice at all has been found in this file after
                        // reading more than 5 slice sizes, this is probably not
                        // a usable input file, so give up on it.
                        if (!foundASlice
                                && byteCountSoFar > 5 * sliceSize)
                        {
                            // Reached only when the buffer is exhausted. With sliceSize 1024 and
                            // capacity 9216 and no match, the first exhaustion happens at
                            // byteCountSoFar 0 and the second at 8192, which exceeds 5120 and ends
                            // the scan.
                            log
                                    .info("Did not find any slices after looking through 10 x slice size bytes");
                            break mainloop; // give up. Weird InputFile
                        }
                        // Keeps the last sliceSize bytes of a full buffer, which is the current
                        // window, and moves the buffer start forward by the bytes dropped. With
                        // capacity 9216 and sliceSize 1024, 8192 bytes go and byteCountSoFar rises
                        // by 8192.
                        byteBuffer.position(byteBuffer.capacity()
                                - (int) sliceSize);
                        byteCountSoFar += byteBuffer.position();

                        byteBuffer.compact();
                        // At end of file read returns -1, so the scan stops without testing any
                        // further window.
                        if (digestUpdatingRead(fileChannel, inputFileDigest,
                                byteBuffer) <= 0)
                        {
                            log
                                    .info("Premature end of file, recovery expected");
                            break mainloop;
                        }
                        // The kept window now occupies buffer bytes 0 up to sliceSize and was
                        // already tested, so one slide steps past it and the window starts at 1.
                        byteBuffer.position((int) sliceSize);

                        sliceCrc
                                .slide(byteBuffer.get(0), byteBuffer.get());
                        bufferOffset = 1;
                    }
                }
            }
            // An interrupt that stopped the loop condition is turned into InterruptedException
            // here, after the loop has exited.
            if (blockDebugThread.isInterrupted())
                throw new InterruptedException();

        } catch (FileNotFoundException e)
        {
            // This should be impossible.
            log.error("", e);
        } catch (ClosedByInterruptException e)
        {
            // This can be caused by other threads calling Thread.interrupt();
            // we should tunnel this through and stop all work when this occurs
            log
                    .info("java.nio.channels threw ClosedByInterruptException, throwing InterruptedException");
            throw new InterruptedException(
                    "java.nio.channels threw ClosedByInterruptException");
        } catch (FileLockInterruptionException e)
        {
            // See ClosedByInterruptException
            log
                    .info("java.nio.channels threw FileLockInterruptException, throwing InterruptedException");
            throw new InterruptedException(
                    "java.nio.channels threw FileLockInterruptException");
        } catch (IOException e)
        {
            // IOException and a missing MD5 algorithm are only logged, and execution goes on to
            // the whole-file check below.
            log.error("", e);
        } catch (NoSuchAlgorithmException e)
        {
            // Without an MD5 implementation the slices cannot be compared.
            log.error("", e);
        }
        // inputFileDigest covers exactly the bytes read from the channel, so after an early stop
        // it holds only a prefix of the file. It is null when the failure came before the digest
        // was created.
        if (targetFile != null
                && inputFileDigest != null
                && targetFile.getFileMd5Hash().equalsMessageDigest(
                        inputFileDigest.digest()))
            // The whole input file matches the target file's MD5 hash,
            // so this is a "perfect" match
            targetFile.setInputFile(this);
    }

    private int digestUpdatingRead(FileChannel fc, MessageDigest digest,
            ByteBuffer buffer) throws IOException
    {
        // Marks the start of the free space so that only the bytes this read adds are hashed. The
        // limit is pulled down to the new data end, reset returns to the mark, and update consumes
        // exactly the new bytes, leaving the position where a plain read would.
        buffer.mark();
        int read = fc.read(buffer);
        if (read > 0)
        {
            int lastLimit = buffer.limit();
            buffer.limit(buffer.position());
            buffer.reset();
            digest.update(buffer);
            buffer.limit(lastLimit);
        }
        // Returns the raw read count: -1 at end of file, or 0 when the buffer had no room.
        return read;
    }

}
