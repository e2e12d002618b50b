package com.valtanix.browser.content.binary;

import com.valtanix.browser.codec.Decoder;
import com.valtanix.browser.codec.DecoderFactory;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.FileDownloadPart;
import com.valtanix.common.progress.SimpleProgressTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Callable that decodes the parts of one FileDownloadFile into a file under downloadDir. Data is
 * written to "<name>.tmp" first and renamed once decoding ends.
 */
public class FileDecoder implements Callable<FileDownloadFile>
{
    private static final Logger log = Logger.getLogger(FileDecoder.class);

    /**
     * Static and never reset, so the largest buffer size any decoder has needed is shared by every
     * later instance. It only grows.
     */
    private static int DEFAULT_LINE_SIZE = 80;

	
	private static final String PROCESSING_FILE_SUFFIX = ".tmp";
	private static final String TEXT_EXTENSION = ".txt";
	
	private final FileDownloadFile binaryFile;
	private final String downloadDir;
	
	//For decoding
	private ByteBuffer binaryDataBuffer;
	private File completedFileDirectory;
	private File targetFile;
	
	private SimpleProgressTracker decodeTracker;

	public FileDecoder(FileDownloadFile binaryFile, String downloadDir, String extraTextFileName, SimpleProgressTracker decodeTracker)
	{
		this.binaryFile = binaryFile; 
		this.decodeTracker = decodeTracker;
		this.downloadDir = downloadDir;
		
		if (log.isDebugEnabled()) 
		{
			log.debug("FileDecoder called with extraTextFileName " + extraTextFileName + "and using textFileName " + (binaryFile != null ? binaryFile.getScrubbedFilename() + TEXT_EXTENSION : extraTextFileName));
		}		
	}
	
	
	@Override
	public FileDownloadFile call() throws Exception 
	{
		return decode();
	}
	
	
	/*
	 * DECODE THE FILE. WRITING TO DISK AND APPENDING ANY EXTRA CONTENT. RETURN THE DECODED FILE. 
	 */
	public FileDownloadFile decode() throws IOException 
	{
		boolean validLine = false;
		boolean decodeFinished = false;
		StringBuilder extraContent = new StringBuilder();
		
		//VALIDATION
		if (binaryFile == null) {log.warn("Attempting to decode a nonexistent binary file");} 
				
		if (log.isDebugEnabled()) {log.debug("Decoding file: " + binaryFile.getName());}
		
		//CALCULATE SEGMENTS AND PARTS
		Set<FileDownloadPart> parts = new TreeSet<FileDownloadPart>(binaryFile.getParts());			
		// Last part number actually decoded. Parts skipped for a missing body or an unknown type
		// do not advance it, so the next decoded part reports them as missing.
		long partNum = 0;  //local variable used to detect missing parts
		
		Decoder decoder = null;
		OutputStream outputStream = null;
		
		//FILENAME VARIABLES FOR HANDLING POTENTIAL FILENAME CHANGES
		String decodedFilename = null;
		int timesFileNameChanged = 0;
		
		try
		{
			for (FileDownloadPart part : parts) 
			{
				//UPDATE THE PROGRESS TRACKER FOR EACH PART ENCOUNTERED
				if (decodeTracker != null)  
				{
					decodeTracker.increment();
				}
				
				// Breaking here leaves validLine as it is, but the finally block skips the rename
				// while the thread is interrupted and deletes the temp file.
				if (Thread.currentThread().isInterrupted()) {break;}
				
				log.debug("partNum: " + part.getPartNum());
				
				// Part 0 holds text that came before the binary data. It is only kept as extra
				// content, which is replaced further down whenever a decoder was used.
				if (part.getPartNum() == 0) 
				{
					if (part.getArticleBody() != null) 
					{
						extraContent.append(part.getArticleBody());  //add any extra content that came before the binary data
						part.getArticleBody().close();
						part.deleteArticleBody();
					}
				}
				else
				{
					//Missing part detection
					if (part.getPartNum() != partNum + 1) 
					{
						// Example: the last decoded part was 3. The next part 5 logs "Missing part
						// 4"; the next part 7 logs "Missing parts 4-6".
						if (part.getPartNum() == partNum + 2) 
						{
							log.info(String.format("Decoding incomplete file: %s Missing part %d", binaryFile.getName(), partNum + 1));
						} 
						else 
						{
							log.info(String.format("Decoding incomplete file: %s Missing parts %d-%d", binaryFile.getName(), partNum + 1, part.getPartNum() - 1));
						}
					}
					
					//Validate the part to ensure that the article body is useful
					if (part.getArticleBody() == null) 
					{
						log.info("Article body not found for part " + part.getMessageId());
						continue;
					}
					
					//Initialize the decoder to match the format of the message
					DecoderFactory.DecoderType dType = null;
					if (null == decoder) 
					{
						dType = DecoderFactory.getDecoderTypeForBinaryPart(part);
						decoder = DecoderFactory.getDecoder(dType);
					}
					if (dType == DecoderFactory.DecoderType.UNKNOWN) 
					{
						log.debug("FileDownloader Decoder type unknown, we'll dump as text");
						extraContent.append(part.getArticleBody().toString());
						part.getArticleBody().close();
						part.deleteArticleBody();
						continue;  //go to next part
					}
					
					//Say we have a valid line to decode
					validLine = true;
					
					if (log.isDebugEnabled())
					{
						log.debug("Using decoder: " + decoder.getClass().getSimpleName());
						log.debug("Decoding BinaryPart: " + part.getMessageId());
					}
					
					//DECODING THE MESSAGE BODY INTO A FILE AT THE TARGET LOCATION
					try
					{    //store as buffered output stream
						// The stream is opened only on the first decodable part, so no temp file
						// is created when nothing decodes.
						if (outputStream == null) outputStream = new BufferedOutputStream(getBinaryDataOutputStream(binaryFile.getScrubbedFilename()));
						decodeSection(outputStream, decoder, part.getArticleBody());
					}
					finally
					{
						// Releases the spooled body even when decoding throws.
						part.getArticleBody().close();
						part.deleteArticleBody();
					}
					
					//Remember the last part number decoded
					partNum = part.getPartNum();
					
					//FIND THE FILENAME CALLED FOR BY EACH PART
					if (decoder.getDecodedFilename() != null) 
					{
						if (decodedFilename == null) 
						{
							//change the filename from the one given
							timesFileNameChanged++;
							decodedFilename = decoder.getDecodedFilename();
							if (log.isDebugEnabled()) 
							{
								log.debug(String.format("Part %s had name %s; original: %s; potential: %s", part.getMessageId(),
										decoder.getDecodedFilename(), binaryFile.getScrubbedFilename(), decodedFilename));
							}
						} 
						else if (decodedFilename.equals(decoder.getDecodedFilename())) 
						{
							if (log.isDebugEnabled()) 
							{	
								log.debug("Found the same filename:" + decodedFilename);
								log.debug(String.format("Part %s had name %s; original: %s; potential: %s", part.getMessageId(),
										decoder.getDecodedFilename(), binaryFile.getScrubbedFilename(), decodedFilename));
							}												
							
						} 
						else 
						{
							log.warn(String.format("Potential filename changed again.  We will use the original filename: %s; potential was: %s; potential is: %s",
											binaryFile.getScrubbedFilename(), decodedFilename, decoder.getDecodedFilename()));
							//change the filename from the one given						
							timesFileNameChanged++;
							decodedFilename = decoder.getDecodedFilename();
							if (log.isDebugEnabled()) 
							{
								log.debug(String.format("Part %s had name %s; original: %s; potential: %s", part.getMessageId(),
										decoder.getDecodedFilename(), binaryFile.getScrubbedFilename(), decodedFilename));
							}							
						}
					} 
					else 
					{
						if (log.isDebugEnabled()) 
						{
							log.debug(String.format("Part %s did not have an embedded name; original: %s; potential: %s", part.getMessageId(),
									binaryFile.getScrubbedFilename(), decodedFilename));
						}
							
					}
					
					decoder.resetForNewPart();
				}								
			
			} //END ALL PARTS
			
			if(validLine)
			{
				//IF THE PARTS CALLED FOR ONLY ONE FILENAME WE WILL USE THAT.
				String decodedBaseName = decodedFilename != null ? baseFileName(decodedFilename) : null;
				if (decodedBaseName != null && timesFileNameChanged == 1) 
				{
					log.info("Potential file name changed only once, using file name found in the articles: " + decodedBaseName);
					//change the filename on the BinaryFile object
					
					binaryFile.setDecodedFilePath(new File(targetFile.getParent(), decodedBaseName).getPath());
					binaryFile.setName(decodedBaseName);
				} 
				else 
				{
					//or else we'll warn
					if (timesFileNameChanged > 1) 
					{
						log.warn(String.format("Potential file name changed %d times, keeping original filename: %s", timesFileNameChanged, binaryFile.getScrubbedFilename()));
					}
					//Keep the path of the file written so far; it is renamed to the final name afterwards
					binaryFile.setDecodedFilePath(targetFile.getAbsolutePath());												
				}
				
				//Set any extra content on the file, replacing what was collected with the decoder's intro text
				if (decoder != null) 
				{
					// Any collected part-0 text or unknown-type dumps are discarded here. Only the
					// decoder's intro text is kept.
					extraContent.delete(0, extraContent.length());
					extraContent.append(decoder.getIntroText());
				}
				if (extraContent != null && extraContent.length() > 0) 
				{
					binaryFile.setExtraContent(ContentType.MESSAGE, extraContent.toString());
				}
				log.info("Completed file decode for " + binaryFile.getName());
			}			
			//If we have no valid lines then we'll handle it as a message only
			else  
			{
				// Nothing was decoded, so the temp file is removed. A null decoded path marks the
				// result as message-only.
				if (outputStream != null) 
				{
					outputStream.close();
					outputStream = null;
					deleteTempFile();  //This deletes the file that we created 
				}
				binaryFile.setDecodedFilePath(null);
				if (extraContent.length() > 0) 
				{
					binaryFile.setExtraContent(ContentType.MESSAGE, extraContent.toString());
				}
			}

			decodeFinished = true;
		} //END TRY
		finally
		{
		    if (outputStream != null) 
		    {
		        // Must be closed before the rename so buffered bytes reach the file and it is no
		        // longer held open.
		        outputStream.close();
		    }
		    if (validLine && decodeFinished && !Thread.currentThread().isInterrupted())  //Only rename if we may have done a write
		    {
		        renameTargetFile(binaryFile.getScrubbedFilename());  
		    }
		    // After a successful rename the .tmp path no longer exists. This then only removes a
		    // temp file left by an interrupted or failed decode.
		    deleteTempFile();
		}
		
		return binaryFile;	
	}	
	
	/**
	 * Last segment after '/' or '\\', e.g. "dir/sub\\a.bin" gives "a.bin". Returns null for an
	 * empty segment ("dir/"), "." or "..".
	 */
	private static String baseFileName(String name) 
	{
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (base.length() == 0 || base.equals(".") || base.equals("..")) 
		{
			return null;
		}
		return base;
	}
	
	private void deleteTempFile() 
	{
		if (targetFile != null) 
		{
	        targetFile.delete();
		}
	}
	/**
	 * decodedFilePath is set to the new path when renameTo succeeds, otherwise to the kept temp file.
	 */
	private void renameTargetFile(String newFileName) 
	{
		if (targetFile != null) 
		{
	        File newFile = new File(targetFile.getParentFile(), newFileName);

	        if (!targetFile.renameTo(newFile))
	        {
	        	log.error("Could not rename " + targetFile + " to " + newFile);
	        	newFile = targetFile;
	        	targetFile = null;  //keep the temp file, it holds the decoded data
	        }
	        if (binaryFile != null) 
	        {
	        	binaryFile.setDecodedFilePath(newFile.getAbsolutePath());
	        }
		}
	}
	
	
	/*
	 * DECODE AN ATTACHMENT. RETURNS THE LINES AS TEXT IF THEY ARE NOT RECOGNISED AS ENCODED, OTHERWISE AN EMPTY STRING
	 */
	public String decodeAttachment(String fileName, List<String> lines) throws Exception 
	{		
		StringBuilder output = new StringBuilder();
		
		Decoder decoder = null;
		DecoderFactory.DecoderType dType = null;
		if (null == decoder) 
		{
			dType = DecoderFactory.getDecoderTypeForArticleLine(lines.get(0));
			decoder = DecoderFactory.getDecoder(dType);
		}

		//If UNKNOWN, just dump the data as text and return it.				
		if (dType == DecoderFactory.DecoderType.UNKNOWN) 
		{
			for (String line: lines) {output.append(line);}
		} 
		else 
		{
			decodeAttachment(fileName, lines, decoder);  //writes to file and runs decoder
		}
		
		return output.toString();
	}
	
	/*
	 * PERFORMS THE ACTUAL DECODING AND WRITING TO FILE
	 */
	public void decodeAttachment(String fileName, List<String> lines, Decoder decoder) throws Exception 
	{
		//Prepare binary file output stream
		OutputStream outputStream = null;				
		try 
		{
			outputStream = getBinaryDataOutputStream(fileName);
			
			try 
			{
				decodeSection(outputStream, decoder, lines);  //will iterate over the list of lines
			} 
			catch (ClosedByInterruptException e) 
			{
				log.info(e);
				throw new InterruptedException();
			} 
			catch (AsynchronousCloseException e) 
			{
				log.info(e);
				throw new InterruptedException();
			}
			
			decoder.resetForNewPart();
			
		} 
		catch (Exception e) 
		{
			log.error("", e);
			throw e;
		}
		finally 
		{
			if (outputStream != null) outputStream.close();
		}
		
		renameTargetFile(fileName);
	}		
	
	/**
	 * decodeLine results: -2 turns copying on and -3 turns it off; neither of those lines is
	 * written. Results of -1 or more are written while copying is on. Copying starts on, so data
	 * is written until the first -3.
	 */
	private void decodeSection(OutputStream outputStream, Decoder decoder, Iterable<String> partLines) throws IOException 
	{
		boolean validLine = true;
		
		for (String line: partLines) 
		{	
			// At least twice the line's char count, e.g. a 100-char line needs a 200-byte buffer.
			ByteBuffer dataBuffer = getBinaryDataBuffer(line.length() * 2);
			dataBuffer.clear();
			int bytesDecoded = decoder.decodeLine(line, dataBuffer);
			if (bytesDecoded == -2) 
			{
				//the decoder marks the following lines as data to copy
				log.debug("setting validline true");
				validLine = true;
			} 
			else if (bytesDecoded == -3) 
			{
				//invalid to copy the line, try the next one
				log.debug("setting validline false");
				validLine = false;
			}
			if (validLine && bytesDecoded >= -1) 
			{
				dataBuffer.flip();
				outputStream.write(dataBuffer.array(), 0, dataBuffer.limit());
			}
					
		}
	}
	
	//WITHOUT CHUNKING OUR LINE SIZE WILL KEEP GROWING WITH EACH LINE FOR A SINGLE PART
	private ByteBuffer getBinaryDataBuffer(int size) 
	{
	    if (size > DEFAULT_LINE_SIZE) DEFAULT_LINE_SIZE = size;
	    
	    int capacity = Math.max(size, DEFAULT_LINE_SIZE);
		if (null == binaryDataBuffer || binaryDataBuffer.capacity() < capacity) 
		{
			binaryDataBuffer = ByteBuffer.allocate(capacity);
		}
		binaryDataBuffer.clear();			
		return binaryDataBuffer;
	}
	
	/*
	 * PLACE THE FILE INTO THE DOWNLOAD FOLDER GIVEN TO THIS DECODER
	 */
	private OutputStream getBinaryDataOutputStream(String fileName) 
	{
	    //CALCULATE THE STORAGE PATH FOR THE FILE 
		if (null == completedFileDirectory) 
		{
			completedFileDirectory = new File(downloadDir);
			completedFileDirectory.mkdirs();
		}
		
		FileOutputStream outputStream = null;
		
		//WRITE TO A TEMPORARY FILE UNTIL DECODING IS DONE
		String tmpFileName = fileName + PROCESSING_FILE_SUFFIX;
		targetFile = new File(completedFileDirectory, tmpFileName);
		
		try 
		{
			outputStream = new FileOutputStream(targetFile, false);
		} 
		catch (IOException e) 
		{
			log.error("", e);
		}
		
		return outputStream;  //the FileOutputStream is returned so the file must be closed somewhere!
	}

}
