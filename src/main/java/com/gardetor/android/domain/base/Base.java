package com.gardetor.android.domain.base;

import java.io.Serializable;

/**
 * 领域对象的基类：可序列化，便于经 Intent 传递。
 */
public class Base implements Serializable {
	private static final long serialVersionUID = 1803672347125386415L;
}
