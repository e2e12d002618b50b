/*
 * A message image that also links to a full-size image, with a reflection-based toString that
 * lists its fields.
 */
package com.valtanix.browser.desktop.contentpane;

import org.apache.commons.lang.builder.ToStringBuilder;

public class MessageThumbnailData extends MessageImageData {

	private MessageImageData fullSizeImage;

	MessageThumbnailData() {};

	public MessageImageData getFullSizeImage() {
		return fullSizeImage;
	}

	public void setFullSizeImage(MessageImageData fullSizeImage) {
		this.fullSizeImage = fullSizeImage;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
