/*
 * Provides a read-write SQLite database kept in a folder on external storage, copying it from a
 * database bundled in the app's raw resources whenever the file is missing. The constructor fixes
 * the paths and keeps the context; readDb creates the folder, runs loadDbFile when needed, then
 * opens the file.
 */
package com.weather.dao;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import yong.desk.weather.google.R;

/**
 * 
 * 说明：读取存放在手机存储sd卡上的预报数据sqlite数据库文件。
 */
public class ReadDBUtil {

	// sqlite数据文件名称
	private static final String DB_FILENAME = "customresult.db";
	// 文件夹路径
	private static final String DB_FILEDIR = "/desk_weather";
	// 文件夹名
	private String dirPath = null;
	// 文件名
	private String filePath = null;
	// 上下文引用（根据该引用获取资源文件）
	private Context fatherContext;

	public ReadDBUtil(Context context) {
		dirPath = Environment.getExternalStorageDirectory() + DB_FILEDIR;
		filePath = dirPath + "/" + DB_FILENAME;
		fatherContext = context;
	}

	/**
	 * 获取手机存储sd卡上的预报数据sqlite数据库文件，
	 * 用于读取和写入数据数据，注意当文件不存在时，需要新建。
	 * 
	 * @return 返回SQLiteDatabase实例
	 */
	public SQLiteDatabase readDb( ) {
		//设置文件夹地址
		dirPath = Environment.getExternalStorageDirectory() + DB_FILEDIR;
		if (!isFileExist(dirPath)) {
			//不存在该文件夹，则创建
			File file = new File(dirPath);
			file.mkdir();
		}
		File file = new File(filePath);
		//判断该数据数据库文件是否存在，不存在，则创建
		if (!file.exists()) {
			// The copy runs only when the file is absent, so an existing database, with any data
			// written into it, is never replaced by the bundled one.
			loadDbFile( R.raw.customresult, file,fatherContext.getResources());
		}
		//打开该文件，获得实例（复制失败时文件不存在，打开即报错，下次重新复制）
		SQLiteDatabase db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
		return db;
	}

	/**
	 * 判断文件是否存在,文件存在，返回true，否者，返回false
	 * 
	 * @param path
	 */
	public boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists(); 
	}

	/**
	 * 读取本地安装包中的db文件，获取字节流，并写入手机存储sd卡上
	 * 
	 * @param id
	 *            预报数据库文件在raw中的id
	 * @param dbFile
	 *            数据库存在手机存储sd卡上的文件对象
	 * @param resources
	 *            应用软件的资源文件，主要目的是获取数据库文件在大包中的字节流
	 */
	public static void loadDbFile(int id, File dbFile,
			Resources resources) {
		InputStream dbInputStream = resources.openRawResource(id);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dbFile);
			// Copies in 1024-byte chunks until read returns -1 at end of stream, so a 2500-byte
			// resource is written as 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = dbInputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			// Here the target file could not be opened, so nothing was written and there is no
			// partial file to delete.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// 复制失败，删除不完整的文件
			dbFile.delete();
		} finally {
			// Both streams are closed whether or not the copy succeeded; fos is null only when
			// opening the output failed.
			try {
				if (fos != null) {
					fos.close();
				}
				dbInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
