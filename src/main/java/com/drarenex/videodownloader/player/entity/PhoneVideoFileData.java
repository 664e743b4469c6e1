package com.drarenex.videodownloader.player.entity;

import java.io.Serializable;

/**
 * One video file on the phone, found by the file scan (id -1, no content URI) or through
 * MediaStore. It travels in intents, so equality does not rely on identity.
 */
public class PhoneVideoFileData implements Serializable {
    private final long mId;
    private final String mContentUri;
    private String mName;
    private String mPath;
    private final String mParent;
    private final String mSubTitlePath;
    private final long mSize;
    private final long mLastModified;
    private String mOldName;
    private String mOldPath;

    public PhoneVideoFileData(long id, String contentUri, String name, String path, String parent,
                              String subTitlePath, long size, long lastModified) {
        mId = id;
        mContentUri = contentUri;
        mName = name;
        mPath = path;
        mParent = parent;
        mSubTitlePath = subTitlePath;
        mSize = size;
        mLastModified = lastModified;
    }

    public long getId() {
        return mId;
    }

    public String getContentUri() {
        return mContentUri;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getParent() {
        return mParent;
    }

    public String getSubTitlePath() {
        return mSubTitlePath;
    }

    public long getSize() {
        return mSize;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setOldName(String oldName) {
        mOldName = oldName;
    }

    public String getOldPath() {
        return mOldPath;
    }

    public void setOldPath(String oldPath) {
        mOldPath = oldPath;
    }

    /**
     * MediaStore entries match by id. Scanned files match by path, and a renamed copy also matches
     * the entry still holding its old path, so lists can find it after a rename.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneVideoFileData)) {
            return false;
        }
        PhoneVideoFileData other = (PhoneVideoFileData) o;
        if (mId != -1 && other.mId != -1) {
            return mId == other.mId;
        }
        return samePath(mPath, other.mPath) || samePath(mPath, other.mOldPath) || samePath(mOldPath, other.mPath);
    }

    private static boolean samePath(String first, String second) {
        return first != null && first.equals(second);
    }

    /**
     * A rename keeps the folder, so the parent is the part every equal copy shares.
     */
    @Override
    public int hashCode() {
        return mParent != null ? mParent.hashCode() : 0;
    }
}
