/*
 * Declares storage for Video_step records: saving one or a list, finding the steps of a vid or one
 * step by its id, and deleting by vid.
 */
package com.gardetor.android.dao;

import com.gardetor.android.dao.base.BaseDao;
import com.gardetor.android.domain.Video_step;
import com.gardetor.android.exceptions.DBException;

import java.util.List;

public interface StepDao extends BaseDao {
	
	boolean saveOrUpdate(Video_step step) throws DBException;
	
	boolean batchSave(List<Video_step> steps) throws DBException;
	
	List<Video_step> findStepsByVid(Long vid) throws DBException;
	
	Video_step findStepById(Long id) throws DBException;
	
	boolean deleteByVid(Long vid) throws DBException;
}
