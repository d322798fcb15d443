/*
 * Base for the list adapters, holding the context and the inflater that subclasses fill in.
 */
package com.gardetor.android.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * 适配器基类：子类在构造时设置context，在getView中取得mInflater
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {
	protected Context context;
	protected LayoutInflater mInflater;
}
