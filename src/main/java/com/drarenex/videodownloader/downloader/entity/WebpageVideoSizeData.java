package com.drarenex.videodownloader.downloader.entity;

import com.drarenex.videodownloader.downloader.m3u8.IWebVideoSizeData;

/**
 * Holds a video's content type, numeric size, size text and server file name; every field is final
 * and set once by the constructor.
 */
public class WebpageVideoSizeData implements IWebVideoSizeData {

	public WebpageVideoSizeData(String inContentType, String inStrSize, long inSize, String inServerFileName) {
		mContentType = inContentType;
		mStrSize = inStrSize;
		mSize = inSize;
		mServerFileName = inServerFileName;
	}

	/**
	 * @return the mContentType
	 */
	public String getContentType() {
		return mContentType;
	}

	/**
	 * @return the mSize
	 */
	public long getSize() {
		return mSize;
	}

	/**
	 * @return the mStrSize
	 */
	public String getStrSize() {
		return mStrSize;
	}

    /**
     * @return the mServerFileName
     */
    public String getServerFileName() {
        return mServerFileName;
    }

	//The content type of the file. For example, video/mp4
	private final String mContentType;
	private final long mSize;
	/**
	 * Text form of the size, kept next to the numeric mSize so callers can show it without
	 * formatting it again.
	 */
	private final String mStrSize;

	//file name reported by the server.
	public final String mServerFileName;
	
}
