/*
 * Keeps an x-by-y int matrix in a temporary file as 4-byte big-endian ints, laid out row after
 * row, with only one row held in memory at a time. Both get and set work on that cached row.
 * Touching any other row calls swapCacheRow, which writes the cached row back to its place in the
 * file and reads the new row in. Writes to the cached row reach the file only on such a swap. The
 * constructor zero-fills the file, and finalize closes and deletes it.
 */
package com.valtanix.common.recovery.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

public class IntArray2dDisk implements IntArray2d {
	private static final Logger log = Logger.getLogger(IntArray2dDisk.class);
	private File matrixFile;
	private RandomAccessFile raFile;
	private final int xDimension;
	private final int yDimension;
	private static final int intSizeInBytes = 4;
	private int cachedRow[];
	/**
	 * A value of -1 means no row has been loaded yet; swapCacheRow then allocates the buffer and
	 * skips the write-back.
	 */
	private int cachedRowXIndex = -1;
	
	private int targetLocation(int x, int y) {
		return yDimension*x+y;
	}

	public int get(int x, int y) {
		if(x == cachedRowXIndex ) {
			return cachedRow[y];
		} else {

			swapCacheRow(x);
			return cachedRow[y];
		}

	}
	
	
	 public int byteArrayToInt(byte[] b) throws IOException {
		  int val=0;
		  ByteArrayInputStream baos = new ByteArrayInputStream( b );
		  DataInputStream os = new DataInputStream( baos );
		  val = os.readInt( );
		  return( val );
		}

	// Writes the cached row back to the file, then loads row x into the cache
	private void swapCacheRow(int x) {
		
		log.info("swapCacheRow " + cachedRowXIndex + " for " + x);
		if(cachedRowXIndex == -1) {
			cachedRow = new int[yDimension];
		} 

		if(cachedRowXIndex != -1 && cachedRow != null && cachedRow.length == yDimension) {
			try {
				// A row starts at 4 * yDimension * row bytes into the file; for example, with
				// yDimension 10, row 3 begins at byte 120.
				raFile.seek(4*(yDimension)*(cachedRowXIndex));
				byte[] b = new byte[yDimension*4];
				ByteArrayOutputStream baos = new ByteArrayOutputStream( );
				DataOutputStream dos = new DataOutputStream(baos);
				for(int i = 0; i < yDimension; i++) {
					dos.writeInt(cachedRow[i]);
				}
				dos.flush();
				byte[] b2 = baos.toByteArray();
				raFile.write(b2);
			} catch (Exception e) {
				log.error(e);
			}
		}
		
		
		try {
			raFile.seek(4*(yDimension)*(x));
			byte[] b = new byte[yDimension*4];
			// The constructor's zero fill makes the file long enough that any row within
			// xDimension can be read in full.
			raFile.read(b, 0, yDimension*4);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
			for(int i = 0; i < yDimension; i++) {
 				cachedRow[i] = dis.readInt();
			}
			// The index is updated only after the read loop finishes, so a failed read leaves the
			// old index in place.
			cachedRowXIndex = x;
		} catch (Exception e){
			log.error(e);
		}
		
	}

	public void set(int x, int y, int v) {
		if(x == cachedRowXIndex ) {
			cachedRow[y] = v;
		} else {

			swapCacheRow(x);
			cachedRow[y] = v;
		}
	}
	

	public int lengthY(int x) {
		return yDimension;
	}

	public int length() {
		return xDimension;
	}

	public IntArray2dDisk(int xDimension, int yDimension) {
		this.xDimension = xDimension;
		this.yDimension = yDimension;
		matrixFile = null;
		try { 
            matrixFile = File.createTempFile("matrix", "tmp");
			raFile = new RandomAccessFile(matrixFile, "rw");

            // Fills xDimension * yDimension zeros so rows that have never been set read back as 0.
            for (int k = 0; k < xDimension; k++) {
            	for (int l =0; l < yDimension; l++) {
            		raFile.writeInt(0);
            	}
            }

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void finalize() {
		try {
			raFile.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the file is deleted even when close throws.
			matrixFile.delete();			
		}
	}
}
