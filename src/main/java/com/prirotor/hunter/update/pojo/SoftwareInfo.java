/*
 * Holds one update file's description, name, index, download URL, byte size and progress. Being
 * Serializable lets it travel as an Intent extra, and the fixed serialVersionUID keeps its
 * serialized form readable by this class.
 */
package com.prirotor.hunter.update.pojo;

import java.io.Serializable;

/**
 * 更新文件信息，随更新广播的 "software" 附加数据传递
 */
public class SoftwareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String info;
	private String name;
	private String index;
	private String downloadUrl;
	private long size;
	/**
	 * This is an int, while the total size above is a long.
	 */
	private int progressSize;

	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public int getProgressSize() {
		return progressSize;
	}
	public void setProgressSize(int progressSize) {
		this.progressSize = progressSize;
	}
}
