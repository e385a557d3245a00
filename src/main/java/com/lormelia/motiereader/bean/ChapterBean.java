/*
 * Identifies one chapter by id, name and the volumId it belongs to, with a free flag and a volume
 * flag; both flags are false until set.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * 章节
 */
public class ChapterBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String volumId;
	private String name;
	private boolean free;
	private boolean volume;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
	public String getVolumId() {
		return volumId;
	}
	public void setVolumId(String volumId) {
		this.volumId = volumId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isVolume() {
		return volume;
	}
	public void setVolume(boolean volume) {
		this.volume = volume;
	}
	/**
	 * Static accessor that returns the stream identifier constant, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
