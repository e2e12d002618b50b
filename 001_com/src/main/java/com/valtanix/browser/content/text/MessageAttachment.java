package com.valtanix.browser.content.text;

/**
 * One attachment of a message: its name, the file it was decoded to and, when stored, its bytes.
 * Persisted to table MessageAttachment by MessageSpringJdbcDAO.
 */
public class MessageAttachment {
    private String name;
    private String attachmentFileLocation;
    private byte[] attachment;

    public MessageAttachment() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttachmentFileLocation() {
        return attachmentFileLocation;
    }

    public void setAttachmentFileLocation(String attachmentFileLocation) {
        this.attachmentFileLocation = attachmentFileLocation;
    }

    public byte[] getAttachment() {
        return attachment;
    }

    public void setAttachment(byte[] attachment) {
        this.attachment = attachment;
    }

    @Override
    public String toString() {
        return "MessageAttachment{name='" + name + "', attachmentFileLocation='" + attachmentFileLocation + "'}";
    }
}
