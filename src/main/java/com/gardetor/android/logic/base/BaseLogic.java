package com.gardetor.android.logic.base;

/**
 * logic基类
 */
public abstract class BaseLogic {
	
}
