package com.ralsavo.android.orangetree;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the screenshots that GenericLocation's share writes into the cache directory, as
 * content://com.ralsavo.android.orangetree.media/img/<file name>, read-only. Only the file name of
 * the last path segment is used, so a path cannot reach outside the cache directory.
 */
public class MediaProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		String fileName = uri.getLastPathSegment();
		
		if (fileName == null)
		{
			throw new FileNotFoundException(uri.toString());
		}
		
		// getName drops any directories that an encoded slash put into the segment, and isFile
		// refuses "." and "..".
		File file = new File(getContext().getCacheDir(), new File(fileName).getName());
		
		if (!file.isFile())
		{
			throw new FileNotFoundException(uri.toString());
		}
		
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
	
	@Override
	public String getType(Uri uri)
	{
		return "image/png";
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
