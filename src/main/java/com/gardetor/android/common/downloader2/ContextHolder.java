/*
 * Declares an empty public class with no fields or methods.
 */
package com.gardetor.android.common.downloader2;

public class ContextHolder {
}
