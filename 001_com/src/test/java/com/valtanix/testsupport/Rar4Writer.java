package com.valtanix.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Test helper: writes one file into a RAR 4 archive with the "stored" method (0x30), split
 * into volumes of at most volumeDataSize data bytes each. Volume names are base.rar, base.r00,
 * base.r01... (old numbering) or base.part01.rar, base.part02.rar... (new numbering).
 */
public class Rar4Writer {

	private static final byte[] MARKER = {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00};

	public static List<File> write(File dir, String base, boolean newNumbering, String entryName, byte[] data, int volumeDataSize) throws IOException {
		int volumes = Math.max(1, (data.length + volumeDataSize - 1) / volumeDataSize);
		CRC32 whole = new CRC32();
		whole.update(data);
		List<File> files = new ArrayList<File>();
		for (int v = 0; v < volumes; v++) {
			int off = v * volumeDataSize;
			int len = Math.min(volumeDataSize, data.length - off);
			boolean first = v == 0, last = v == volumes - 1;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(MARKER);
			// main header: HEAD_TYPE 0x73, flags, size 13, 6 reserved bytes
			int mainFlags = (volumes > 1 ? 0x0001 : 0) | (volumes > 1 && newNumbering ? 0x0010 : 0) | (first ? 0x0100 : 0);
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			h.write(0x73); le(h, mainFlags, 2); le(h, 13, 2); le(h, 0, 2); le(h, 0, 4);
			block(out, h);
			// file header: HEAD_TYPE 0x74, LONG_BLOCK | split flags
			byte[] name = entryName.getBytes("ISO-8859-1");
			CRC32 part = new CRC32();
			part.update(data, off, len);
			h = new ByteArrayOutputStream();
			h.write(0x74);
			le(h, 0x8000 | (first ? 0 : 0x01) | (last ? 0 : 0x02), 2);
			le(h, 32 + name.length, 2);
			le(h, len, 4);                 // PACK_SIZE
			le(h, data.length, 4);         // UNP_SIZE
			h.write(0);                    // HOST_OS MS-DOS
			le(h, last ? whole.getValue() : part.getValue(), 4);
			le(h, (40L << 25) | (1 << 21) | (1 << 16), 4); // 2020-01-01 00:00
			h.write(20);                   // UNP_VER 2.0
			h.write(0x30);                 // stored
			le(h, name.length, 2);
			le(h, 0x20, 4);                // archive attribute
			h.write(name);
			block(out, h);
			out.write(data, off, len);
			// end of archive block, flag "next volume" when another follows
			h = new ByteArrayOutputStream();
			h.write(0x7b); le(h, last ? 0 : 0x0001, 2); le(h, 7, 2);
			block(out, h);
			File f = new File(dir, volumeName(base, newNumbering, v, volumes));
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(out.toByteArray());
			fos.close();
			files.add(f);
		}
		return files;
	}

	static String volumeName(String base, boolean newNumbering, int v, int volumes) {
		if (newNumbering) {
			return String.format("%s.part%02d.rar", base, v + 1);
		}
		return v == 0 ? base + ".rar" : String.format("%s.r%02d", base, v - 1);
	}

	/** Writes HEAD_CRC (low 16 bits of the CRC32 of the rest of the header) and the header. */
	private static void block(ByteArrayOutputStream out, ByteArrayOutputStream rest) throws IOException {
		byte[] b = rest.toByteArray();
		CRC32 crc = new CRC32();
		crc.update(b);
		le(out, crc.getValue() & 0xffff, 2);
		out.write(b);
	}

	private static void le(ByteArrayOutputStream out, long v, int n) {
		for (int i = 0; i < n; i++) {
			out.write((int) (v >>> (8 * i)) & 0xff);
		}
	}
}
