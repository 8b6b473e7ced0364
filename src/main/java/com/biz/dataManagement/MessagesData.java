/*
 * Holds one message's customer id and picture, numeric message id, new-message flag, direction,
 * text, timestamp and image URL, each through a plain getter and setter with no checks.
 */
package com.biz.dataManagement;

/**
 * Has no explicit constructor, so string fields start null, messageID at 0 and newMessage false;
 * it does not implement Serializable.
 */
public class MessagesData
{

    private String messageCustID;
    private String messageCustPic;
    
    private int messageID;
    
    private boolean newMessage;
    
    private String messageDir;
    private String messageText;
    /**
     * The timestamp is kept as an unparsed string, so ordering or date arithmetic needs the caller
     * to parse it.
     */
    private String messageTimeStamp;
    private String messageImageUrl;

    public String getMessageCustID() {
        return messageCustID;
    }

    public void setMessageCustID(String messageCustID) {
        this.messageCustID = messageCustID;
    }

    public String getMessageCustPic() {
        return messageCustPic;
    }

    /**
     * The parameter name differs from the field only in the case of one letter, so it does not
     * shadow the field.
     */
    public void setMessageCustPic(String messagecustPic) {
        this.messageCustPic = messagecustPic;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public String getMessageDir() {
        return messageDir;
    }

    public void setMessageDir(String messageDir) {
        this.messageDir = messageDir;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageTimeStamp() {
        return messageTimeStamp;
    }

    public void setMessageTimeStamp(String messageTimeStamp) {
        this.messageTimeStamp = messageTimeStamp;
    }

    public String getMessageImageUrl() {
        return messageImageUrl;
    }

    public void setMessageImageUrl(String messageImageUrl) {
        this.messageImageUrl = messageImageUrl;
    }
    
}
