package com.gardetor.android.common.downloader2.object;

import java.io.Serializable;
import java.util.UUID;

/**
 * @描述：资源的一个分块，下载到保存目录下自己的分块文件中
 */
public class Part implements Serializable {

	private static final long serialVersionUID = 5321084766031274409L;

	//在资源中的起始字节
	private int begin;
	//分块长度
	private int length;
	//已下载的字节数
	private volatile int done;
	/**
	 * Every resource saves into the same folder, so the name is unique rather than built from the
	 * part's position.
	 */
	private String partName;

	/**
	 * done may start above zero to resume. done is volatile because the download thread writes it
	 * while progress is read elsewhere. Each construction gets a new file name; a deserialized
	 * part keeps its own.
	 */
	public Part(int begin, int length, int done) {
		this.begin = begin;
		this.length = length;
		this.done = done;
		this.partName = UUID.randomUUID().toString() + ".part";
	}

	public int getBegin() {
		return begin;
	}

	public int getLength() {
		return length;
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
	}

	public String getPartName() {
		return partName;
	}

}
