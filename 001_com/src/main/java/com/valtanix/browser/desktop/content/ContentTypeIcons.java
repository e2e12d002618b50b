package com.valtanix.browser.desktop.content;

import com.valtanix.browser.content.ContentType;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;

import java.util.EnumMap;
import java.util.Map;

/**
 * Centralized control of the icons used to represent various content types,
 * and the read/unread equivalents.
 * 
 *
 */
public class ContentTypeIcons {

	/**
	 * Static fields initialize in textual order, so these pixmaps must stay above the icons built
	 * from them and above the static block that fills the maps.
	 */
	private static final QPixmap readMessagePixmap = new QPixmap("classpath:icons/icon_messageread_openenvelope_16x16.png");
	private static final QPixmap unreadMessagePixmap = new QPixmap("classpath:icons/icon_messageunread_envelope_16x16.png");
	private static final QPixmap imagePixmap = new QPixmap("classpath:icons/icon_filetypeimage_photo_16x16.png");
	private static final QPixmap audioPixmap = new QPixmap("classpath:icons/icon_filetypeaudio_headphones_16x16.png");
	private static final QPixmap documentPixmap = new QPixmap("classpath:icons/icon_filetypedocument_paper_16x16.png");
	private static final QPixmap videoPixmap = new QPixmap("classpath:icons/icon_filetypevideo_videocamera_16x16.png");
	private static final QPixmap unknownPixmap = new QPixmap("classpath:icons/icon_filetypeunknown_questionmark_16x16.png");
	private static final QPixmap archivePixmap = new QPixmap("classpath:icons/icon_archive_folderzipped_16x16.png");
	private static final QPixmap recoveryPixmap = new QPixmap("classpath:icons/icon_filetyperecovery_paritystripes_16x16.png");

	/**
	 * Loaded from its own file rather than from a pixmap above, and not placed in any of the maps.
	 */
	private static final QIcon newMessages = new QIcon("classpath:icons/icon_new_children_16x16.png");
	
	private static final QIcon readMessageIcon = new QIcon(readMessagePixmap);
	private static final QIcon unreadMessageIcon = new QIcon(unreadMessagePixmap);
	private static final QIcon imageIcon = new QIcon(imagePixmap);
	private static final QIcon audioIcon = new QIcon(documentPixmap);
	private static final QIcon documentIcon = new QIcon(documentPixmap);
	private static final QIcon videoIcon = new QIcon(documentPixmap);
	private static final QIcon unknownIcon = new QIcon(documentPixmap);
	private static final QIcon archiveIcon = new QIcon(documentPixmap);
	private static final QIcon recoveryIcon = new QIcon(documentPixmap);

	private static final Map<ContentType, QPixmap> readPixmapMap = new EnumMap<ContentType, QPixmap>(ContentType.class);
	private static final Map<ContentType, QPixmap> unreadPixmapMap = new EnumMap<ContentType, QPixmap>(ContentType.class);
	private static final Map<ContentType, QIcon> readIconMap = new EnumMap<ContentType, QIcon>(ContentType.class);
	private static final Map<ContentType, QIcon> unreadIconMap = new EnumMap<ContentType, QIcon>(ContentType.class);
	
	static {
		readPixmapMap.put(ContentType.MESSAGE, readMessagePixmap);
		readPixmapMap.put(ContentType.IMAGE, imagePixmap);
		readPixmapMap.put(ContentType.AUDIO, documentPixmap);
		readPixmapMap.put(ContentType.DOCUMENT, documentPixmap);
		readPixmapMap.put(ContentType.VIDEO, documentPixmap);
		readPixmapMap.put(ContentType.ARCHIVE, documentPixmap);
		readPixmapMap.put(ContentType.RECOVERY, documentPixmap);
		readPixmapMap.put(ContentType.UNKNOWN, documentPixmap);

		// Read and unread entries differ only for MESSAGE. Copy every read entry, then override
		// that one key, so a type added to the read map is covered in both.
		unreadPixmapMap.putAll(readPixmapMap);
		unreadPixmapMap.put(ContentType.MESSAGE, unreadMessagePixmap);
		
		readIconMap.put(ContentType.MESSAGE, readMessageIcon);
		readIconMap.put(ContentType.IMAGE, imageIcon);
		readIconMap.put(ContentType.AUDIO, documentIcon);
		readIconMap.put(ContentType.DOCUMENT, documentIcon);
		readIconMap.put(ContentType.VIDEO, documentIcon);
		readIconMap.put(ContentType.ARCHIVE, documentIcon);
		readIconMap.put(ContentType.RECOVERY, documentIcon);
		readIconMap.put(ContentType.UNKNOWN, documentIcon);
		
		unreadIconMap.putAll(readIconMap);
		unreadIconMap.put(ContentType.MESSAGE, unreadMessageIcon);
	}
	
	/**
	 * Get the default read pixmap for a given {@link ContentType}.
	 * 
	 * @param contentType	The {@link ContentType} to get the pixmap for.
	 * @return	The pixmap.
	 */
	public static QPixmap getPixmap(ContentType contentType) {
		// Unlike the two-argument overload there is no fallback here. A type with no entry, or a
		// null type, yields null, since EnumMap.get returns null for a null key.
		return readPixmapMap.get(contentType);
	}

	/**
	 * Get a pixmap for a given {@link ContentType}, either read or unread.  If a pixmap
	 * isn't found for the specified state, the unknown pixmap will be used to ensure the UI renders properly.
	 * 
	 * @param contentType		The {@link ContentType} to get the pixmap for.
	 * @param read				If true, the read version of the pixmap will be used.
	 * @return	The pixmap.  Will never be null.
	 */
	public static QPixmap getPixmap(ContentType contentType, boolean read) {
		// Either lookup returns null for a null contentType or for a type not put in the static
		// block. That null is replaced below.
		QPixmap pixmap = read ? readPixmapMap.get(contentType) : unreadPixmapMap.get(contentType);
		
		if (pixmap == null) {
			pixmap = unknownPixmap;
		}
		
		return pixmap;
	}
	
	/**
	 * Get the default (unread) icon for a given {@link ContentType}.
	 * 
	 * @param contentType	The {@link ContentType} to get the icon for.
	 * @return	The icon.
	 */
	public static QIcon getIcon(ContentType contentType) {
		// Defaults to unread, whereas the one-argument getPixmap uses the read map.
		return getIcon(contentType, false);
	}
	
	/**
	 * Get a icon for a given {@link ContentType}, either read or unread.  If a icon
	 * isn't found for the specified state, the unknown icon will be used to ensure the UI renders properly.
	 * 
	 * @param contentType		The {@link ContentType} to get the icon for.
	 * @param read				If true, the read version of the icon will be used.
	 * @return	The icon.  Will never be null.
	 */
	public static QIcon getIcon(ContentType contentType, boolean read) {
		// Same fallback rule as getPixmap(ContentType, boolean): a missing entry or a null type
		// gives unknownIcon.
		QIcon icon = read ? readIconMap.get(contentType) : unreadIconMap.get(contentType);
		
		if (null == icon) {
			icon = unknownIcon;
		}
		return icon;
	}
	
	/**
	 * Get an icon that represents the presence of new messages contained
	 * anywhere underneath this node.
	 * 
	 * @return	The icon.
	 */
	public static QIcon getNewMessageIcon() {
		return newMessages;
	}
}
