package com.lormelia.motiereader.db;

/**
 * One font download as DownloadManager keeps it: the caller's id and key, the address, the
 * target file, the bytes loaded so far and its state.
 */
public class DownloadInfo {

	long id;
	String key;
	String url;
	String fileSavePath;
	long progress;
	long fileLength;
	/** The user asked for this download. */
	boolean download;
	boolean success;
	boolean isfail;

	public long getId() {
		return id;
	}

	/** The part loaded, e.g. "45%". */
	public String getProgressText() {
		return (fileLength > 0 ? progress * 100 / fileLength : 0) + "%";
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isIsfail() {
		return isfail;
	}
}
