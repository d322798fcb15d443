/*
 * Unchecked exception that carries only a message, used to signal URL errors in the downloader.
 */
package com.gardetor.android.common.downloader2.exception;

/**
 * @描述：下载中的URL异常
 * 
 */
public class URLException extends RuntimeException {

	private static final long serialVersionUID = 7984877008943850073L;

	public URLException(String detailMessage) {
		super(detailMessage);
	}

}
