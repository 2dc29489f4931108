/*
 * Wraps the app's SQLite database, opened through ORMLite, behind one process-wide instance. Each
 * public operation first calls getDao, which builds a table config from the model class under a
 * caller-chosen table name, creates the table with hand-written SQL if it is missing, and caches
 * the resulting Dao by that name. Adds, full reads, paged reads filtered by jsontype, deletes and
 * two-key lookups all follow this path. The Dao cache is a plain HashMap shared by all callers,
 * and the column layout comes from createTableIfNotExist rather than from the model class.
 */
package com.sydera.freewifi.db;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.sydera.freewifi.utils.LogUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 封装数据库操作，负责进行数据库的增删查功能
 */
public class VqsDBUtils {
    /**
     * Obtained once from OpenHelperManager in the constructor and shared by every query and table
     * check.
     */
    private DatabaseHelper helper;
    //Dao池
    private Map<String, Dao<?, Integer>> daoPools = new HashMap<String, Dao<?, Integer>>();
    private VqsDBUtils(Context context) {
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    private static volatile VqsDBUtils instance = null;

    /**
     * Double-checked locking on a volatile field; the context is only used when the first instance
     * is built, and later arguments are ignored.
     */
    public static VqsDBUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (VqsDBUtils.class) {
                if (instance == null) {
                    instance = new VqsDBUtils(context);
                }
            }
        }
        return instance;
    }


    /**
     * 获取Dao，采用Dao池进行管理，同一表名只创建一次Dao。
     * 
     * @param tableName
     *            要操作的表名称
     * @param mClass
     *            要操作的表所对应的class
     * @return 创建失败时返回null
     */
    @SuppressWarnings({ "deprecation", "unchecked" })
    private Dao<Object, Integer> getDao(String tableName,Class<?> mClass) {
    	Dao<Object, Integer> dao;
    	// A cached Dao is returned even if mClass differs from the class it was first built for.
    	if(daoPools.containsKey(tableName)){
    		dao = (Dao<Object, Integer>) daoPools.get(tableName);
    	}else{
    		dao = null;
    		try {
    			//根据class生成表配置，并使用指定的表名
    			DatabaseTableConfig<?> config = DatabaseTableConfigUtil.fromClass(helper.getConnectionSource(), mClass);
    		 	config.setTableName(tableName);
    		 	//如果没有创建新表，创建新表
    		 	createTableIfNotExist(tableName, config);
    		 	dao = (Dao<Object, Integer>) VqsManagerDao.createDao(helper.getConnectionSource(), config);
    		} catch (Exception e) {
    			// On any failure the error is logged and dao stays null.
    			LogUtils.showErrorMessage(e);
    		}
    		// Only a successfully created Dao is cached, so a failed name is tried again on the
    		// next call.
    		if(dao != null){
    			daoPools.put(tableName, dao);
    		}
    	}
    	return dao;
    }
    
    /**
     * 检查表是否存在，如果不存在，则创建新表
     * @param tableName
     * @param config  
     * @throws Exception 
     */
    private void createTableIfNotExist(final String tableName,
    		final DatabaseTableConfig<?> config) throws Exception {
		if(!isTableExist(tableName)){
			String sql = "";
			// The ClassCacheData table gets a short category schema; every other table name gets
			// the long app-record schema, both with an autoincrement id.
			if(DatabaseHelper.ClassCacheData.equals(tableName)){
				sql = "CREATE TABLE " + tableName + " (id integer primary key autoincrement,icon text,className text,appNumber text,jsontype integer,classID integer)";
			}else{
				sql = "CREATE TABLE " + tableName + " (id integer primary key autoincrement,icon text,title text,gift text,showFileSize text,downSize integer,briefContent text,appID integer,downUrl text,version text,classifyName text,content text,packageSize text,packName text,newVersion text,md5 text,fileName text,fileSavePath text,language text,intro text,img text,inputTime text,progress integer,type integer,highOpinion integer,negativeOpinion integer,classifyID integer,isCache integer,jsontype integer,haveDownSize integer,downLoadState integer,downTotalSize integer,star float,tag text,sid text,secondSid text,thirdSid text,cid text,secondTitle text,secondId text,secondDownLoadUrl text,secondPackName text,thirdTitle text,thirdId text,thirdDownLoadUrl text,thirdPackName text,isFromBorse integer,isFirstChild integer,isSecondChild integer,showFromSd integer,secondAppId integer,thirdAppId integer,lantern text,localIcon text,itemType integer,updatecontent text,isforce integer,downClassType integer,is_pay integer)";
			}
			helper.getWritableDatabase().execSQL(sql);
		}
	}
    
    /**
     * 根据表名判断数据库中是否存在
     * @param tableName
     * @return
     */
    private boolean isTableExist(String tableName) {
			Cursor cursor = null;
			try {
				boolean result = false; 
				// A null name is reported as absent without touching the database.
				if (tableName == null) {  
					return false;  
				}  
					tableName = tableName.trim();
					// The name is bound as a parameter and counted in sqlite_master; a count above
					// zero means the table exists.
					String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
					
					cursor = helper.getReadableDatabase().rawQuery(sql, new String[] { tableName }); 
					if (cursor.moveToNext()) {  
						int count = cursor.getInt(0);  
						if (count > 0) {  
							result = true;  
						}  
					}  
					return result;
			} catch (Exception e) {
				LogUtils.showErrorMessage(e);
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			// Reached only after an exception, which is logged; the finally block has already
			// closed the cursor.
			return false;  
		}  
    
    /**
     * 根据表名和数据封装类获取Dao，然后调用Dao的方法进行数据的增加
     * 
     * @param tableName
     *            要操作的表名称
     * @param data
     *            进行创建的数据对象
     * @throws Exception
     */
    public void addMessage(String tableName,Object data) throws Exception{
        // The runtime class of data picks the model for a table seen for the first time.
        Dao<Object, Integer> dao = getDao(tableName,data.getClass());
        dao.create(data);
    }
    
    
    /**
     * 获取指定表的所有数据
     * 
     * @param tableName
     *            对应的表名称
     * @param mClass
     *            对应的数据模型
     * @return
     * @throws SQLException
     */
    public <T> List<T> getAllMessages(String tableName,Class<T> mClass) throws SQLException {
        Dao<Object, Integer> dao = getDao(tableName,mClass);
        return (List<T>) dao.queryForAll();
    }
    
    /**  Page算法
     * (Page-1)*number+1 至page*number
     * @param Page 页数
     * @param number 每页的条数
     * @return
     * @throws SQLException
     */
    public <T> List<T> getCacheData(String tableName,int type,int Page,Class<?> mClass,int number) throws SQLException {
        Dao<Object, Integer> dao = getDao(tableName,mClass);
        // Page is 1-based: with number 10, Page 1 gives offset 0 (rows 1-10) and Page 3 gives
        // offset 20 (rows 21-30), counted among rows whose jsontype equals type.
        return (List<T>) dao.queryBuilder().limit(number).offset((Page-1)*number).where().eq("jsontype", type).query();
    }
    
    public void deleteCacheData(String tableName,Class<?> mClass,int type) throws SQLException {
        Dao<Object, Integer> dao = getDao(tableName,mClass);

        DeleteBuilder<Object, Integer> deleteBuilder = dao.deleteBuilder();
        // Removes every row whose jsontype is greater than or equal to type, so type 2 also clears
        // rows with 3, 4 and so on.
        deleteBuilder.where().ge("jsontype", type+"");
        deleteBuilder.delete();
    }
    
    /**
     * 根据表名删除其表中所有的数据
     * 
     * @param tabName
     * @param data
     * @throws SQLException
     */
    public void deleteMessage(String tabName, Object data)
            throws SQLException {
        Dao<Object, Integer> dao = getDao(tabName,data.getClass());
        if (dao != null) {
            // Loads every row, then deletes that list in one call; data only supplies the class.
            List<Object> deleteDatas = dao.queryForAll();
            dao.delete(deleteDatas);
        }
    }
    
    /**
     * 根据表名删除其表中所有的数据
     * 
     * @param tableName
     * @param data
     * @throws SQLException
     */
    public void deleteMessageAll(String tableName,Object data)
            throws SQLException {
        Dao<Object, Integer> dao = getDao(tableName,data.getClass());
        if (dao != null) {
            // Same steps as deleteMessage: read all rows, then delete them together.
            List<Object> deleteDatas = dao.queryForAll();
            dao.delete(deleteDatas);
        }
    }
    
    /**
     * 根据表名和key值查找一条数据
     * 
     * @param tableName
     * @param data
     * @param key
     * @param value
     * @return
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    public <T> T queryDataObj(String tableName, Object data, String key,String value,String key2,String value2)
            throws SQLException {
        Dao<Object, Integer> dao = getDao(tableName,data.getClass());
        if (dao != null) {
            // Both conditions must match; the first matching row is returned, or null if none
            // does.
            return (T) dao.queryBuilder().where()
                    .eq(key, value).and().eq(key2, value2).queryForFirst();
        }
        // Also null when no Dao could be created for the table.
        return null;
    }
}
