/*
 * Finds the raw resource that matches one of nine fixed file names and keeps its file descriptor,
 * start offset and length in static fields. init() must run after GameRenderer.mContext is set,
 * because it reads the context's resources and assets. loadResourceInfo matches a name regardless
 * of case and opens that raw resource's descriptor. It returns 1 when the fields were filled and 0
 * otherwise. Callers then read the three getters, and each successful call overwrites what the
 * last one stored.
 */
package com.minolio.fishparty;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.FileDescriptor;
import java.io.InputStream;

class ResLoader {

    static Resources mRes; // resources
    static AssetManager mAssets; // assets
    static InputStream mIS; // input stream
    
    /**
     * Each name's index picks the matching raw resource in loadResourceInfo, so this order and
     * that chain must stay in step.
     */
    static final String[] mResourcesName = { 
		    "map.bin",
		    "misc.bin",
		    "res.bin",
		    "snd.bin",
		    "tex.bin",
		    "tex_atitc.bin",
		    "init.bin",
		    "conf.bin",
		    "fnt.bin"};

    static final int RES_LOAD_SLEEP_TIME = 20;

    static void init() {
        nativeInit();
        mRes = GameRenderer.mContext.getResources();
        mAssets = GameRenderer.mContext.getAssets();
        mIS = null;
    }
    
    static public int loadResourceInfo(String filename) {
        int result = 0;

        if (null != filename ) {
            Context context = GameRenderer.mContext;
            Resources res = context.getResources();
            AssetFileDescriptor file = null;
            
            try
        	{
	            // compareToIgnoreCase returns 0 for names equal except for case, so "MAP.BIN"
	            // opens the map resource.
	            if (0 == filename.compareToIgnoreCase(mResourcesName[0])) {
	            	file = res.openRawResourceFd(R.raw.map);
	                
	            } else if (0 == filename.compareToIgnoreCase(mResourcesName[1])) {
	            	file = res.openRawResourceFd(R.raw.misc);
	                
	            } else if (0 == filename.compareToIgnoreCase(mResourcesName[2])) {
	            	file = res.openRawResourceFd(R.raw.res);
	            } else if (0 == filename.compareToIgnoreCase(mResourcesName[3])) {
	            	file = res.openRawResourceFd(R.raw.snd);
	            } else if (0 == filename.compareToIgnoreCase(mResourcesName[4])) {
	            	file = res.openRawResourceFd(R.raw.tex);
	            } else if (0 == filename.compareToIgnoreCase(mResourcesName[5])) {
	            	file = res.openRawResourceFd(R.raw.tex_atitc);
	            } else if (0 == filename.compareToIgnoreCase(mResourcesName[6])) {
	            	file = res.openRawResourceFd(R.raw.init);
	            } else if (0 == filename.compareToIgnoreCase(mResourcesName[7])) {
	            	file = res.openRawResourceFd(R.raw.conf);
	            } else if (0 == filename.compareToIgnoreCase(mResourcesName[8])) {
	            	file = res.openRawResourceFd(R.raw.fnt);
	            } else {
	            	// An unknown name, or an open that throws, returns 0 before the fields are
	            	// reset. The descriptor from the previous call stays readable.
	            	return result;
	            }
        	}
        	catch (Exception e) 
        	{
        		return result;
        	}
	            
            // The fields are reset first so that a null descriptor leaves them at null and 0
            // rather than at old values.
            mFileDescriptor = null;
            mFileOffset = 0;
            mFileLength = 0;
            if (file != null) {
            	mFileDescriptor = file.getFileDescriptor();
            	// The long offset and length are narrowed to int.
            	mFileOffset = (int)file.getStartOffset();
            	mFileLength = (int)file.getLength();
                
                result = 1;
            }
        }

        return result;
    }
    
    static private FileDescriptor mFileDescriptor;
    static private int mFileOffset;
    static private int mFileLength;
    
    static public FileDescriptor getFileDescriptor() {
    	return mFileDescriptor;
    }
    
    static public int getFileOffset() {
    	return mFileOffset;
    }
    static public int getFileLength() {
    	return mFileLength;
    }
    
    /**
     * Only the three resource and stream fields are cleared. The stored descriptor, offset and
     * length stay as they are.
     */
    public static void destroy() {
		mRes = null;
		mAssets = null;
		mIS = null;
    }

    public native static void nativeInit();
    public static native void NativeOnLoadResource(FileDescriptor fd, int offset, int length);

}
