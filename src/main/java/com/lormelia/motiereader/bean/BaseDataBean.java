/*
 * Wraps one server response: a payload of caller-chosen type T alongside status, error, version
 * and date strings, all read and written through plain accessors. Every value other than the
 * payload is text, so callers must parse any numeric or date meaning themselves.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

public class BaseDataBean<T> implements Serializable {
	/**
	 * Fixed stream identifier; changing it stops earlier serialized instances from loading.
	 */
	private static final long serialVersionUID = -5001616498601459747L;
	private  String appStart;
	private String indexPageVersion;
	private String messageVersion;
	private String indexPageStartDate;
	private String indexPageEndDate;
	private String result;
	private String error_no;
	private String error_msg;
	/**
	 * The whole bean serializes only when the object stored here is itself serializable at run
	 * time.
	 */
	private T data;
	public String getAppStart() {
		return appStart;
	}
	public void setAppStart(String appStart) {
		this.appStart = appStart;
	}
	public String getIndexPageEndDate() {
		return indexPageEndDate;
	}
	public void setIndexPageEndDate(String indexPageEndDate) {
		this.indexPageEndDate = indexPageEndDate;
	}
	public String getMessageVersion() {
		return messageVersion;
	}
	public void setMessageVersion(String messageVersion) {
		this.messageVersion = messageVersion;
	}
	public String getIndexPageVersion() {
		return indexPageVersion;
	}
	public void setIndexPageVersion(String indexPageVersion) {
		this.indexPageVersion = indexPageVersion;
	}
	public String getIndexPageStartDate() {
		return indexPageStartDate;
	}
	public void setIndexPageStartDate(String indexPageStartDate) {
		this.indexPageStartDate = indexPageStartDate;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getError_no() {
		return error_no;
	}
	public void setError_no(String error_no) {
		this.error_no = error_no;
	}
	/**
	 * Static accessor that returns the stream identifier constant above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getError_msg() {
		return error_msg;
	}
	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
	
	
}
