/*
 * Holds one entry of a group view list: a contents ID, a purchased flag, a volume number, a title
 * and a display order, all read and replaced through getters and setters with no checks.
 */
package jp.telbevo.reader.shelf;

public class GroupViewContentsArrayElement {

    private String mContentId;
    private boolean mIsPurchased = false;
    private int mVolNum = 0;
    private String mTitle;
    private int mDispOrder = 0;

    /**
     * Starts with an empty contents ID rather than null and as not purchased. The volume and
     * display order are 0 and the title is null.
     */
    public GroupViewContentsArrayElement() {
        mContentId = new String();
        mIsPurchased = false;
    }

    /**
     * The volume and display order stay 0 and the title stays null.
     */
    public GroupViewContentsArrayElement(String aContentId, boolean aIsPurchased) {
        mContentId = aContentId;
        mIsPurchased = aIsPurchased;
    }

    public GroupViewContentsArrayElement(String aContentId, boolean aIsPurchased, int aVolNum, String aTitle, int aDispOrder) {
        mContentId = aContentId;
        mIsPurchased = aIsPurchased;
        mVolNum = aVolNum;
        mTitle = aTitle;
        mDispOrder = aDispOrder;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getDispOrder() {
        return mDispOrder;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getVolNum() {
        return mVolNum;
    }

    public boolean isIsPurchased() {
        return mIsPurchased;
    }

    public void setContentId(String aContentId) {
        mContentId = aContentId;
    }

    public void setDispOrder(int aDispOrder) {
        mDispOrder = aDispOrder;
    }

    public void setIsPurchased(boolean aIsPurchased) {
        mIsPurchased = aIsPurchased;
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    public void setVolNum(int aVolNum) {
        mVolNum = aVolNum;
    }
}
