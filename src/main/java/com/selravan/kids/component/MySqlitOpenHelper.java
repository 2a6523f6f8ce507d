/*
 * Defines the schema of the push.db database at version 6 and hands out one shared helper.
 * onCreate builds all eleven tables for a fresh database. onUpgrade adds only the tables
 * introduced after the stored version. The provider gets its writable database through
 * getInstance.
 */
package com.selravan.kids.component;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlitOpenHelper extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance call; later calls return the same object and ignore their
	 * context argument.
	 */
	private static MySqlitOpenHelper helper;

	public static MySqlitOpenHelper getInstance(Context context){
		if(helper==null)
			helper=new MySqlitOpenHelper(context);
		return helper;
	}

	private MySqlitOpenHelper(Context context) {
		// Raising this version makes SQLiteOpenHelper call onUpgrade with the stored version on
		// the next open. Each new table therefore needs both a CREATE here in onCreate and a
		// matching branch in onUpgrade.
		super(context, "push.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The nine tables other than chat and billsms all share userid, terminalid, isread, time
		// and date columns. chat instead identifies rows by fromid and toid.
		db.execSQL("CREATE TABLE authpass( _id integer primary key autoincrement,userid text,terminalid text,isread integer, ispass integer,imei text ,time text,date text)");
		db.execSQL("CREATE TABLE authphone( _id integer primary key autoincrement,userid text,terminalid text,isread integer, isauth integer,imei text ,time text,logid text,phone text,date text)");
		db.execSQL("CREATE TABLE ownerchange( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)");
		//踢人
		db.execSQL("CREATE TABLE kickuser( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)");
		//拔插电池
		db.execSQL("CREATE TABLE ischager( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,ischager integer ,time text,date text)");
		//低电池
		db.execSQL("CREATE TABLE islowbat( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,islowbat integer ,time text,date text)");
		//电围栏推送信息表
		db.execSQL("CREATE TABLE pushfencing( _id integer primary key autoincrement,userid text,terminalid text,isread integer,origilng integer,origilat integer,  userterminalname text,notice integer ,time text,pushdesc text,fencingid text,fencingname text,date text)");
		db.execSQL("CREATE TABLE sosmsg( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,origilng integer ,origilat integer,pushdesc text ,time text,date text)");
		db.execSQL("CREATE TABLE chat( _id integer primary key autoincrement,fromid text,toid text,time text,content text,status integer,isread integer,duration integer,type integer)");
		db.execSQL("CREATE TABLE detachnotice( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,isdetached integer ,time text,date text,origilng integer,origilat integer)");
		db.execSQL("CREATE TABLE billsms( _id integer primary key autoincrement,userid text,terminalid text,smsjson text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The nested checks are cumulative. oldVersion 2 creates kickuser, chat, detachnotice and
		// billsms; 3 skips kickuser; 4 creates only detachnotice and billsms; 5 creates only
		// billsms.
		if (oldVersion < 5) {
			if (oldVersion < 4) {
				if (oldVersion < 3) {
					//踢人
					db.execSQL("CREATE TABLE kickuser( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)");
				}
				db.execSQL("CREATE TABLE chat( _id integer primary key autoincrement,fromid text,toid text,time text,content text,status integer,isread integer,duration integer,type integer)");
			}
			db.execSQL("CREATE TABLE detachnotice( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,isdetached integer ,time text,date text,origilng integer,origilat integer)");
		}
		// Every upgrade path runs this step, so any older database gains billsms here. CREATE
		// TABLE without IF NOT EXISTS throws if the table is already present.
		db.execSQL("CREATE TABLE billsms( _id integer primary key autoincrement,userid text,terminalid text,smsjson text)");
	}

}
