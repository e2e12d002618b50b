/*
 * Classifies file names and extensions into file types, each with a stable integer code, a content
 * category and regular expressions built from its extension list. Extension entries are regex
 * fragments, so one type can cover a family such as numbered RAR volumes. Lookups walk the
 * constants in declaration order and return the first hit, falling back to UNKNOWN, so an earlier
 * constant wins over a later one that also matches. A static block, run after every constant is
 * built, joins all extensions into one anchored pattern and indexes constants by code.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.browser.content.ContentType;
import com.valtanix.common.Preconditions;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public enum FileType {

	/**
	 * The removal pattern strips a multi-volume suffix as a whole, so "movie.part01.rar" and
	 * "movie.r00" both become "movie".
	 */
	RAR(0, ContentType.ARCHIVE, Pattern.compile("(?:(?:\\.part\\d+)?\\.rar|\\.[rst]\\d+)$", Pattern.CASE_INSENSITIVE), "rar", "r\\d+", "s\\d+", "t\\d+"),
	AVI(1, ContentType.VIDEO, null, "avi"),
	WMV(16, ContentType.VIDEO, null, "wmv"),
	FLV(17, ContentType.VIDEO, null, "flv"),
	SWF(18, ContentType.VIDEO, null, "swf"),
	MPG(2, ContentType.VIDEO, null, "mpg", "mpeg"),
	MP4(20, ContentType.VIDEO, null, "mp4"),
	MKV(26, ContentType.VIDEO, null, "mkv"),
	MP3(3, ContentType.AUDIO, null, "mp3"),
	M4A(27, ContentType.AUDIO, null, "m4a"),
	JPG(4, ContentType.IMAGE, null, "jpg", "jpeg"),
	GIF(5, ContentType.IMAGE, null, "gif"),
	TIF(21, ContentType.IMAGE, null, "tif"),
	PNG(6, ContentType.IMAGE, null, "png"),
	PSD(7, ContentType.IMAGE, null, "psd"),
	BMP(28, ContentType.IMAGE, null, "bmp"),
	PDF(19, ContentType.DOCUMENT, null, "pdf"),
	M3U(8, ContentType.DOCUMENT, null, "m3u"),
	LOG(9, ContentType.DOCUMENT, null, "log"),
	NFO(10, ContentType.DOCUMENT, null, "nfo"),
	CSV(11, ContentType.DOCUMENT, null, "csv"),
	TXT(12, ContentType.DOCUMENT, null, "txt"),
	NZB(13, ContentType.DOCUMENT, null, "nzb"),
	/**
	 * Also removes a volume suffix, so "set.vol03+04.par2" becomes "set"; the removal pattern
	 * spells out letter cases instead of using a case-insensitive flag.
	 */
	PAR2(14, ContentType.DOCUMENT, Pattern.compile("(?:\\.[Vv][Oo][Ll]\\d+\\+\\d+\\.[Pp][Aa][Rr]2|\\.[Pp][Aa][Rr]2)$"), "par2"),
	SFV(15, ContentType.DOCUMENT, null, "sfv"),
	ISO(22, ContentType.ARCHIVE, null, "iso"),
	DIZ(23, ContentType.DOCUMENT, null, "diz"),
	ZIP(24, ContentType.ARCHIVE, null, "zip"),
	EXE(25, ContentType.APPLICATION, null, "exe"),
	/**
	 * Matches numbered split pieces, so "film.001" is SPLIT and its name without extension is
	 * "film".
	 */
	SPLIT(29, ContentType.UNKNOWN, Pattern.compile("\\.\\d{3}$"), "\\d{3}"),
	/**
	 * UNKNOWN is the only constant with no extensions, so its match patterns are null and it is
	 * only ever a fallback; its removal pattern starts at the first dot and lazily runs to the
	 * end, so "a.b.c" becomes "a".
	 */
	UNKNOWN(999, ContentType.UNKNOWN, Pattern.compile("\\..*?$"));
	
	public static final String[] allExtensions;

	public static final String allExtensionRegEx;

	public static final Pattern allExtensionPattern;

	private static final Map<Integer, FileType> persistentValueMap = new HashMap<Integer, FileType>();

	static {
		final List<String> allExtensionList = new LinkedList<String>();
		for (FileType fileType : FileType.values()) {
			for (String extension : fileType.getExtensions()) {
				// Empty strings are skipped so the joined regex gets no empty alternative, which
				// would let it match an empty string.
				if (extension != null && extension.length() > 0) {
					allExtensionList.add(extension);
				}
			}
		}
		allExtensions = allExtensionList.toArray(new String[0]);
		// Anchored at both ends, so a candidate must be a whole extension without its dot: "r12"
		// matches, while "xr12" and ".rar" do not.
		allExtensionRegEx = "^(" + StringUtils.join(allExtensions, '|') + ")$";
		allExtensionPattern = Pattern.compile(allExtensionRegEx, Pattern.CASE_INSENSITIVE);
		// Every code is distinct, so the map holds one entry per constant; a repeated code would
		// keep only the later constant.
		for (FileType fileType : FileType.values()) {
			persistentValueMap.put(fileType.getPersistentValue(), fileType);
		}
	}

	/**
	 * Returns null for a code no constant uses.
	 */
	public static FileType lookupByPersistentValue(int value) {
		return persistentValueMap.get(value);
	}

	public static boolean isKnownExtension(String extension) {
		return allExtensionPattern.matcher(extension).find();
	}

	/**
	 * Compares each extension entry as text rather than as a regex, so "jpeg" finds JPG but "r05"
	 * gives UNKNOWN because RAR lists "r\\d+" literally.
	 */
	public static FileType getFileTypeForExtension(String extension) {
		FileType result = FileType.UNKNOWN;
		if (extension != null) {
			final String fixedExtension = extension.toLowerCase();
			for (FileType fileType : FileType.values()) {
				if (fileType.hasExtension(fixedExtension)) {
					result = fileType;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Classifies by the last dotted segment, then strips with that type's removal pattern.
	 */
	public static String getExtentionlessFileName(String fileName) {
		final FileType fileType = FileType.of(fileName);
		return fileType == null ? fileName : fileType.getFileNameWithoutExtension(fileName);
	}
	
	/**
	 * Unlike of(), finds an extension anywhere after a dot preceded by some character and followed
	 * by a word boundary; declaration order settles ties, so "clip.avi.001" gives AVI, not SPLIT.
	 */
	public static FileType matchFor(String fileName) {
		for (FileType fileType : FileType.values()) {
			if (fileType.matches(fileName)) {
				return fileType;
			}
		}
		return FileType.UNKNOWN;
	}

	private final int persistentValue;

	private final ContentType contentType;

	private final Pattern extensionRemovalPattern;

	private final String[] extensions;

	private final Pattern extensionPattern;

	private final Pattern fileNamePattern;

	private final Pattern wildAndCrazyPattern;

	private FileType(final int persistentValue, final ContentType contentType, final Pattern extensionRemovalPattern,
			final String... extensions) {
		this.persistentValue = persistentValue;
		this.contentType = contentType;
		this.extensions = extensions;
		// Unanchored alternation; of() applies it with matches(), so it must equal the whole
		// segment.
		this.extensionPattern = extensions.length == 0 ? null : Pattern.compile(
				String.format("(%s)", StringUtils.join(extensions, '|')), Pattern.CASE_INSENSITIVE);
		// Anchored to the end of the name after a dot; also serves as the removal pattern when
		// none is given.
		this.fileNamePattern = extensions.length == 0 ? null : Pattern.compile(
				String.format("\\.(%s)$", StringUtils.join(extensions, '|')), Pattern.CASE_INSENSITIVE);
		// A word boundary instead of an end anchor lets text follow the extension, so "song.mp3
		// (1/4)" still matches MP3.
		this.wildAndCrazyPattern = extensions.length == 0 ? null : Pattern.compile(
				String.format(".\\.(%s)\\b", StringUtils.join(extensions, '|')), Pattern.CASE_INSENSITIVE);
		this.extensionRemovalPattern = extensionRemovalPattern != null ? extensionRemovalPattern : fileNamePattern;
	}

	/**
	 * Gets the contentType.
	 * 
	 * @return Returns the contentType.
	 */
	public ContentType getContentType() {
		return contentType;
	}

	/**
	 * Gets the extensions.
	 * 
	 * @return Returns the extensions.
	 */
	public String[] getExtensions() {
		return extensions;
	}

	public boolean hasExtension(final String extension) {
		boolean result = false;
		for (String ext : extensions) {
			if (ext.equalsIgnoreCase(extension)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public boolean matches(String fileName) {
		return wildAndCrazyPattern != null && wildAndCrazyPattern.matcher(fileName).find();
	}

	public boolean filenameMatches(String fileName) {
		// Requires the extension at the very end, so "song.mp3 (1/4)" fails here though matches()
		// accepts it.
		return fileNamePattern != null && fileNamePattern.matcher(fileName).find();
	}

	/**
	 * Gets the persistentValue.
	 * 
	 * @return Returns the persistentValue.
	 */
	public int getPersistentValue() {
		return persistentValue;
	}

	/**
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// Returns the code, not the constant name: RAR prints "0".
		return "" + persistentValue;
	}

	public static FileType of(String fileName) {
		Preconditions.notNull(fileName, "filename");
		// split drops trailing empty strings, so "name." yields "name" as the segment, and a name
		// without a dot is tested whole.
		final String[] nameParts = fileName.split("\\.");
		final String extension = nameParts[nameParts.length - 1];
		for (FileType fileType : FileType.values()) {
			// matches() needs the whole segment: "r05" hits RAR's "r\\d+", "001" hits SPLIT, and
			// "mp3x" falls through to UNKNOWN.
			if (fileType.extensionPattern != null && fileType.extensionPattern.matcher(extension).matches()) {
				return fileType;
			}
			else {
				for (String fileExtention : fileType.getExtensions()) {
					if (extension.equalsIgnoreCase(fileExtention)) {
						return fileType;
					}
				}
			}
		}
		return FileType.UNKNOWN;
	}

	public static FileType of(File file) {
		Preconditions.notNull(file, "file");
		return of(file.getName());
	}

	public String getFileNameWithoutExtension(String fileName) {
		Pattern pattern = extensionRemovalPattern != null ? extensionRemovalPattern : extensionPattern;
		// Every removal pattern ends in $, so replaceAll strips at most one suffix.
		return pattern.matcher(fileName).replaceAll("");
	}

	public String getDefaultExtension() {
		if (this.extensions.length == 0) {
			throw new IllegalStateException("FileType." + name() + " has no extensions");
		}
		// The first listed extension is the default, so MPG gives "mpg"; for SPLIT this is the
		// text "\\d{3}", and only UNKNOWN throws.
		return this.extensions[0];
	}
}
