/*
 * Keeps one lazily created xUtils DbUtils handle and routes every insert, query, delete and drop
 * through it. Each method catches DbException, prints it, and reports failure as false or null
 * instead of throwing.
 */
package com.rennotia.database;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 数据库操作类
 */
public class DBManager {

	private static DBManager manager = null;
	private DbUtils db = null;

	private DBManager(Context context) {
		db = getDB(context);
	}

	/**
	 * Not synchronized. Only the context from the first call is used, and later contexts are
	 * ignored.
	 */
	public static DBManager getInstace(Context context) {
		if (manager == null) {
			manager = new DBManager(context);
		}
		return manager;
	}

	private DbUtils getDB(Context context) {
		// 版本升级时直接删除整个数据库
		DbUtils db = DbUtils.create(context, "pornfree.db",
				3, new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils db, int oldVersion,
							int newVersion) {
						// Any database older than version 3 is dropped whole rather than migrated,
						// so all stored rows are lost on upgrade.
						if (oldVersion < newVersion) {
							try {
								db.dropDb();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				});
		return db;
	}

	/**
	 * 插入一条记录
	 * 
	 * @param obj
	 * @return
	 */
	public boolean insert(Object obj) {
		boolean result = false;
		if (obj != null) {
			try {
				// The result stays false for a null obj or when saving throws.
				result = db.saveBindingId(obj);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 插入或更新多条记录
	 * 
	 * @param objs
	 */
	public void insertOrUpdateList(List<?> objs) {
		if (objs == null || objs.size() < 1) {
			return;
		}
		// The table is picked from the first element's class, so every element is expected to
		// share that class.
		Selector selector = Selector.from((objs.get(0)).getClass());
		List<?> list = query(selector);
        try {
        	// If the table already holds rows, each object is saved or updated. If it is empty, or
        	// the query failed and gave null, all objects are plainly inserted.
        	if (list != null && list.size() > 0) {
              	db.saveOrUpdateAll(objs);
        	} else {
        		db.saveBindingIdAll(objs);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}

	/**
	 * 查询表中全部记录
	 * 
	 * @param mCls
	 * @return
	 */
	public List<?> query(Class<?> mCls) {
        List<?> infoList = null;
        if (mCls == null) {
            // Callers must check for null, since both a null class and a failed read return null
            // rather than an empty list.
            return null;
        }
        try {
            infoList = db.findAll(mCls);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
        return infoList;
    	
	}
    /**
     * 按条件查询记录
     * 
     * @param selector
     * @return
     */
    public <T> List<T> query(Selector selector) {
        List<T> infoList = null;
        if (selector == null) {
            return null;
        }
        try {
            infoList = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
            // infoList is still null here, so a failed query also returns null.
            return infoList;
        }
        return infoList;
    }

    /**
     * 删除记录
     * @param mCls
     * @param builder
     */
    public void delete(final Class<?> mCls, WhereBuilder builder) {
        try {
        	if (mCls == null) {
        		return;
        	}
            db.delete(mCls, builder);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除表
     */
    public void dropTable(Class<?> clazz) {
        try {
        	if (clazz == null) {
        		return;
        	}
            db.dropTable(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
