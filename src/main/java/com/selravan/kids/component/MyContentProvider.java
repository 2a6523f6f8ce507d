/*
 * Exposes ten SQLite tables of push notices and chat messages through a ContentProvider, each
 * addressed by a URI whose last path segment is the table name. The static UriMatcher maps each
 * segment to a code from 1 to 10. query, insert, bulkInsert, delete and update switch on that code
 * to pick the table, then pass the caller's arguments to the single writable database opened in
 * onCreate. Inserts notify observers of MSG_URI, or CHAT_URI for chat, and kickuser inserts notify
 * nobody. Any URI the matcher rejects falls through every switch and yields null, zero or the
 * input URI unchanged.
 */
package com.selravan.kids.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {

	private static final String	path = "content://push.com.takit.gpspro"; 			//这个是访问的路径

	/**
	 * MSG_URI is the bare authority with no path segment, so the matcher maps it to no table. It
	 * serves as the change-notification URI for the notice tables. Observers registered on it with
	 * notifyForDescendants also see chat changes, since CHAT_URI lies below it.
	 */
	public static final Uri	 MSG_URI=Uri.parse(path);
	/**
	 * Each segment below must match both a table name and an addURI entry, so renaming one means
	 * changing the path, the addURI call and every switch case together.
	 */
	public static final Uri	 AUTHPASS_URI=Uri.parse(path +"/"+"authpass");
	public static final Uri	 AUTHPHONE_URI=Uri.parse(path +"/"+"authphone");
	public static final Uri	 OWNERCHANGE_URI=Uri.parse(path +"/"+"ownerchange");
	public static final Uri	 KICKUSER_URI=Uri.parse(path +"/"+"kickuser");
	public static final Uri	 ISCHAGER_URI=Uri.parse(path +"/"+"ischager");
	public static final Uri	 ISLOWBAT_URI=Uri.parse(path +"/"+"islowbat");
	public static final Uri	 PUSHFENCING_URI=Uri.parse(path +"/"+"pushfencing");
	public static final Uri	 SOSMSG_URI=Uri.parse(path +"/"+"sosmsg");
	public static final Uri	 CHAT_URI=Uri.parse(path +"/"+"chat");
	public static final Uri	 DETACH_NOTICE_URI=Uri.parse(path +"/"+"detachnotice");
	
	private SQLiteDatabase		db;
	private static UriMatcher	matcher;					//uri匹配

	static {
		// An unknown URI returns NO_MATCH (-1), which no case in any switch handles.
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("push.com.takit.gpspro", "authpass", 1);
		matcher.addURI("push.com.takit.gpspro", "authphone", 2);
		matcher.addURI("push.com.takit.gpspro", "ownerchange", 3);
		// Codes do not follow the order of the lines here; for example, kickuser is 8 while
		// ischager is 4. The case numbers in each switch tie codes to tables.
		matcher.addURI("push.com.takit.gpspro", "kickuser", 8);
		matcher.addURI("push.com.takit.gpspro", "ischager", 4);
		matcher.addURI("push.com.takit.gpspro", "islowbat", 5);
		matcher.addURI("push.com.takit.gpspro", "pushfencing", 6);
		matcher.addURI("push.com.takit.gpspro", "sosmsg", 7);
		matcher.addURI("push.com.takit.gpspro", "chat", 9);
		matcher.addURI("push.com.takit.gpspro", "detachnotice", 10);
		
	}

	@Override
	public boolean onCreate() {
		// The first getWritableDatabase call is where the helper creates or upgrades the schema.
		// The provider then keeps this one handle for every operation.
		db = MySqlitOpenHelper.getInstance(getContext()).getWritableDatabase();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;// projection\查询的字段 ,selection\删选条件,selectionArgs\筛选值 ,sortOrder\排序
		// For example, a URI ending in /sosmsg matches code 7 and queries the sosmsg table with
		// the caller's projection, selection and sort order. An unmatched URI leaves cursor null.
		switch (matcher.match(uri)) {
		case 1:
			cursor = db.query("authpass", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 2:
			cursor = db.query("authphone", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 3:
			cursor = db.query("ownerchange", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 4:
			cursor = db.query("ischager", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 5:
			cursor = db.query("islowbat", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 6:
			cursor = db.query("pushfencing", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 7:
			cursor = db.query("sosmsg", projection, selection, selectionArgs, null, null, sortOrder);
			break;	
		case 8:
			cursor = db.query("kickuser", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 9:
			cursor = db.query("chat", projection, selection, selectionArgs, null, null, sortOrder);
			break;	
		case 10:
			cursor = db.query("detachnotice", projection, selection, selectionArgs, null, null, sortOrder);
			break;	
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		// The row id from db.insert is not used, and the incoming URI is returned as it is.
		// Callers therefore cannot learn the new _id from the result.
		switch(matcher.match(uri)){
		case 1:
			db.insert("authpass", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 2:
			db.insert("authphone", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 3:
			db.insert("ownerchange", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 4:
			db.insert("ischager", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 5:
			db.insert("islowbat", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 6:
			db.insert("pushfencing", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 7:
			db.insert("sosmsg", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;	
		// kickuser inserts send no change notification, unlike every other table here.
		case 8:
			db.insert("kickuser", "", values);
			break;	
		// Chat rows notify CHAT_URI rather than MSG_URI, so observers of chat and observers of
		// notices are told about their own changes.
		case 9:
			db.insert("chat", "", values);
			getContext().getContentResolver().notifyChange(CHAT_URI, null);
			break;	
		case 10:
			db.insert("detachnotice", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;	
		}
		return uri;	
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// For an unmatched URI, result stays 0. For matched tables, the notifications below are
		// sent even when bulkInsertLocale returns 0.
		int result = 0;
		switch(matcher.match(uri)){
		case 1:
			result = bulkInsertLocale("authpass", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 2:
			result = bulkInsertLocale("authphone", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 3:
			result = bulkInsertLocale("ownerchange", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 4:
			result = bulkInsertLocale("ischager", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 5:
			result = bulkInsertLocale("islowbat", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 6:
			result = bulkInsertLocale("pushfencing", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 7:
			result = bulkInsertLocale("sosmsg", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;	
		case 8:
			result = bulkInsertLocale("kickuser", values);
			break;	
		case 9:
			result = bulkInsertLocale("chat", values);
			getContext().getContentResolver().notifyChange(CHAT_URI, null);
			break;
		case 10:
			result = bulkInsertLocale("detachnotice", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;	
		}
		return result;	
	}

	/**
	 * Returns values.length on success, or 0 if tableName is null or any insert reports -1. For
	 * example, three rows with the second failing return 0 and leave none of the three stored. An
	 * empty array commits an empty transaction and returns 0. A null array throws inside the try
	 * block, so the finally block still ends the transaction.
	 */
	private int bulkInsertLocale(String tableName,ContentValues[] values){
		if(tableName==null)
			return 0;
		db.beginTransaction();
		try{
			int length = values.length;
			// a failed insert ends the transaction without marking it successful, so everything rolls back
			for(int i =0;i<length;i++)
				if(db.insert(tableName,"",values[i])<0)
					return 0;
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		return values.length;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// selection and selectionArgs pass through unchanged, so a null selection deletes every
		// row of the matched table. No change notification is sent, and the result is the deleted
		// row count, or 0 for an unmatched URI.
		int count = 0;

		switch(matcher.match(uri)){
		case 1:
			count = db.delete("authpass", selection, selectionArgs);
			break;
		case 2:
			count = db.delete("authphone", selection, selectionArgs);
			break;
		case 3:
			count = db.delete("ownerchange", selection, selectionArgs);
			break;
		case 4:
			count = db.delete("ischager", selection, selectionArgs);
			break;
		case 5:
			count = db.delete("islowbat", selection, selectionArgs);
			break;
		case 6:
			count = db.delete("pushfencing", selection, selectionArgs);
			break;
		case 7:
			count = db.delete("sosmsg", selection, selectionArgs);
			break;	
		case 8:
			count = db.delete("kickuser", selection, selectionArgs);
			break;
		case 9:
			count = db.delete("chat", selection, selectionArgs);
			break;	
		case 10:
			count = db.delete("detachnotice", selection, selectionArgs);
			break;	
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This mirrors delete: a null selection updates every row, no observers are notified, and
		// an unmatched URI returns 0.
		int count = 0;

		switch(matcher.match(uri)){
		case 1:
			count = db.update("authpass", values, selection, selectionArgs);
			break;
		case 2:
			count = db.update("authphone", values, selection, selectionArgs);
			break;
		case 3:
			count = db.update("ownerchange", values, selection, selectionArgs);
			break;
		case 4:
			count = db.update("ischager", values, selection, selectionArgs);
			break;
		case 5:
			count = db.update("islowbat", values, selection, selectionArgs);
			break;
		case 6:
			count = db.update("pushfencing", values, selection, selectionArgs);
			break;
		case 7:
			count = db.update("sosmsg", values, selection, selectionArgs);
			break;	
		case 8:
			count = db.update("kickuser", values, selection, selectionArgs);
			break;
		case 9:
			count = db.update("chat", values, selection, selectionArgs);
			break;	
		case 10:
			count = db.update("detachnotice", values, selection, selectionArgs);
			break;	
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
}
