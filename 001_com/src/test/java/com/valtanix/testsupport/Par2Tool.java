package com.valtanix.testsupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: makes a PAR2 set with Debian's par2cmdline ("par2 create") next to the data
 * files: base.par2 plus base.volN+M.par2 files. Returns the par2 files, smallest first.
 */
public class Par2Tool {

	public static List<File> create(File dir, String base, int blockSize, int redundancyPercent, int recoveryFiles, File... data) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>(Arrays.asList("par2", "create", "-q", "-s" + blockSize,
				"-r" + redundancyPercent, "-n" + recoveryFiles, base + ".par2"));
		for (File f : data) {
			cmd.add(f.getName());
		}
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String output = org.apache.commons.io.IOUtils.toString(p.getInputStream());
		if (p.waitFor() != 0) {
			throw new IOException("par2 create failed: " + output);
		}
		List<File> par2 = new ArrayList<File>();
		par2.add(new File(dir, base + ".par2"));
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.getName().startsWith(base + ".vol") && f.getName().endsWith(".par2")) {
				par2.add(f);
			}
		}
		return par2;
	}
}
