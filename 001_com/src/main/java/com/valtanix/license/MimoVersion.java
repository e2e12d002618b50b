package com.valtanix.license;

import java.util.Arrays;

/**
 * A dotted version such as "2.10.1", ordered part by part as numbers, so 2.10 is above 2.9.
 * Missing parts count as 0, so "2.1" equals "2.1.0". A part that is not a number throws
 * NumberFormatException.
 */
public class MimoVersion implements Comparable<MimoVersion> {

	private final int[] parts;

	public MimoVersion(String version) {
		String[] texts = version.trim().split("\\.");
		int length = texts.length;
		// trailing zero parts are dropped so equal versions have equal parts
		while (length > 1 && Integer.parseInt(texts[length - 1].trim()) == 0) {
			length--;
		}
		parts = new int[length];
		for (int i = 0; i < length; i++) {
			parts[i] = Integer.parseInt(texts[i].trim());
		}
	}

	public int compareTo(MimoVersion other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int mine = i < parts.length ? parts[i] : 0;
			int theirs = i < other.parts.length ? other.parts[i] : 0;
			if (mine != theirs) {
				return mine < theirs ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MimoVersion && Arrays.equals(parts, ((MimoVersion) o).parts);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(parts);
	}
}
