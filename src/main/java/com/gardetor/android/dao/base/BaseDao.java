/*
 * Empty marker interface that every DAO interface here extends.
 */
package com.gardetor.android.dao.base;

public interface BaseDao {
}
