/*
 * Runs file-download jobs end to end through the shared test engine. Each test builds an NZB with
 * NzbBuilder from data it generates and has posted, downloads it with MimoTestEngine.download, and
 * expects COMPLETE_SUCCESS. It then compares the files in the group's output folder byte for byte
 * with the source. The PAR2 tests also check which activities completed. The RAR tests post a
 * three-volume stored archive and check the unpacked file and whether the volumes remain.
 */
package com.valtanix.workengine.job.filedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.testsupport.NzbBuilder;
import com.valtanix.testsupport.Par2Tool;
import com.valtanix.testsupport.Rar4Writer;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobState;

/**
 * INDEXED_DOWNLOAD_FILE jobs through the work engine against the local INN2 server.
 */
public class NzbDownloadJobTest {

	private static final String GROUP = MimoTestEngine.BINARY_GROUP;

	/**
	 * A fresh home is made once before the engine starts. The helpers below call freshHome again
	 * only to get folders for their source files.
	 */
	@BeforeClass
	public static void startEngine() throws Exception {
		MimoTestEngine.freshHome();
		MimoTestEngine.start();
	}

	@Test
	public void decodesMultiPartYencAndUuFiles() throws Exception {
		// The seeds differ so that the two files get different contents.
		byte[] yenc = MimoTestEngine.randomBytes(1, 50000);
		byte[] uu = MimoTestEngine.randomBytes(2, 20000);
		// The third argument is the delete-parts flag, as rarDownload passes it. Here it is off.
		MimoTestEngine.configure(true, true, false);
		// At 16000 bytes a segment, the 50000-byte yEnc file takes four segments, the last one
		// 2000 bytes.
		String nzb = new NzbBuilder(GROUP).yenc("yenc-file.bin", yenc, 16000).uu("uu-file.bin", uu, 200).toXml();

		ActiveJob job = MimoTestEngine.download(nzb.getBytes("UTF-8"), "plain", 120);

		assertEquals(JobState.COMPLETE_SUCCESS, job.getState());
		File out = MimoTestEngine.outputDir(GROUP);
		assertArrayEquals(yenc, FileUtils.readFileToByteArray(new File(out, "yenc-file.bin")));
		assertArrayEquals(uu, FileUtils.readFileToByteArray(new File(out, "uu-file.bin")));
	}

	@Test
	public void repairsASetWithAMissingSegmentFromPar2() throws Exception {
		// Seed 3, with segment 3 left out. Of the six 8000-byte segments, the third is never
		// posted, so the download is only complete after PAR2 recovery.
		File out = par2Download("repair", 3, 3);
		assertArrayEquals(FileUtils.readFileToByteArray(new File(source, "repair.bin")), FileUtils.readFileToByteArray(new File(out, "repair.bin")));
		assertTrue(MimoTestEngine.completedActivities.contains(ActivityType.PAR_RECOVER));
	}

	@Test
	public void doesNotRepairACompleteSet() throws Exception {
		// No missing parts are given, so every segment is posted. The PAR2 set should then only be
		// verified.
		File out = par2Download("intact", 4);
		assertArrayEquals(FileUtils.readFileToByteArray(new File(source, "intact.bin")), FileUtils.readFileToByteArray(new File(out, "intact.bin")));
		assertTrue(MimoTestEngine.completedActivities.contains(ActivityType.PAR_VERIFY));
		assertFalse(MimoTestEngine.completedActivities.contains(ActivityType.PAR_RECOVER));
	}

	/**
	 * This is set by each par2Download call and read by the calling test right after. It points at
	 * the folder that holds the original name.bin.
	 */
	private static File source;

	/** Posts name.bin (48000 bytes in 8000-byte segments) with a PAR2 set and downloads it. */
	private File par2Download(String name, long seed, int... missingParts) throws Exception {
		source = new File(MimoTestEngine.freshHome(), "source-" + name);
		source.mkdirs();
		File data = new File(source, name + ".bin");
		FileUtils.writeByteArrayToFile(data, MimoTestEngine.randomBytes(seed, 48000));
		// The varargs give segment numbers that NzbBuilder is to leave out of the posted set.
		NzbBuilder nzb = new NzbBuilder(GROUP).yenc(data, 8000, missingParts);
		for (File par2 : Par2Tool.create(source, name, 2000, 25, 2, data)) {
			nzb.yenc(par2, 8000);
		}
		MimoTestEngine.configure(true, true, false);

		ActiveJob job = MimoTestEngine.download(nzb.toXml().getBytes("UTF-8"), name, 120);

		assertEquals(JobState.COMPLETE_SUCCESS, job.getState());
		return MimoTestEngine.outputDir(GROUP);
	}

	@Test
	public void unpacksAMultiVolumeRarSetAndKeepsTheParts() throws Exception {
		// 30000 bytes in 10000-byte volumes give three volumes: oldstyle.rar, oldstyle.r00 and
		// oldstyle.r01. The test checks the first and last.
		File out = rarDownload("oldstyle", false, 5, false);
		assertTrue(new File(out, "oldstyle.rar").exists());
		assertTrue(new File(out, "oldstyle.r01").exists());
	}

	@Test
	public void unpacksANewStyleRarSetAndDeletesTheParts() throws Exception {
		// New numbering names the three volumes newstyle.part01.rar to newstyle.part03.rar. With
		// delete-parts on, both the first and the last must be gone.
		File out = rarDownload("newstyle", true, 6, true);
		assertFalse(new File(out, "newstyle.part01.rar").exists());
		assertFalse(new File(out, "newstyle.part03.rar").exists());
	}

	/** Posts a 3-volume stored RAR of inner.dat, downloads it, checks the unpacked file. */
	private File rarDownload(String name, boolean newNumbering, long seed, boolean deleteParts) throws Exception {
		File dir = new File(MimoTestEngine.freshHome(), "source-" + name);
		dir.mkdirs();
		byte[] inner = MimoTestEngine.randomBytes(seed, 30000);
		NzbBuilder nzb = new NzbBuilder(GROUP);
		for (File volume : Rar4Writer.write(dir, name, newNumbering, "inner.dat", inner, 10000)) {
			// Each volume is 10068 bytes: 7 marker bytes, a 13-byte main header, a 41-byte file
			// header for "inner.dat", 10000 data bytes and a 7-byte end block. At 8000 bytes a
			// segment, each volume is posted as two segments.
			nzb.yenc(volume, 8000);
		}
		MimoTestEngine.configure(true, true, deleteParts);

		ActiveJob job = MimoTestEngine.download(nzb.toXml().getBytes("UTF-8"), name, 120);

		assertEquals(JobState.COMPLETE_SUCCESS, job.getState());
		File out = MimoTestEngine.outputDir(GROUP);
		// The unpacked file is expected in a folder named after the set, inside the group's output
		// folder.
		assertArrayEquals(inner, FileUtils.readFileToByteArray(new File(out, name + "/inner.dat")));
		return out;
	}
}
