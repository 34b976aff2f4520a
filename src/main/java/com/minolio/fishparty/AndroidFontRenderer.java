/*
 * Draws one character into an offscreen bitmap and copies its pixels into a byte buffer that can
 * be read back as a plain array. The constructor only records the strike size and pixel format.
 * initialize() must run before renderText, because it creates the bitmap, canvas, paint and buffer
 * that renderText uses. renderText measures the glyph and stores its width and height, then,
 * unless only measuring, draws it and copies the pixels out for getBuffer. Every field except the
 * format flag is static, so the most recently initialized instance supplies what the static
 * methods use.
 */
package com.minolio.fishparty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.ByteBuffer;

public class AndroidFontRenderer 
{
	private static Bitmap   mBitmap;
	private static Canvas   mCanvas;
	private static int		mStrikeWidth;
	private static int		mStrikeHeight;
	private static int 		mTextWidth;
	private static int		mTextHeight;
	private static Paint    mTextPaint;
	private static ByteBuffer mBuffer;
	private static int      mBufferLength;
	private Boolean mIsFullColor;
	
    public static final int MAX_FONT_SIZE = 64;
	
	public AndroidFontRenderer(int strikeWidth, int strikeheight, Boolean fullColor) 
	{
		mStrikeWidth = strikeWidth;
		mStrikeHeight = strikeheight;
		mIsFullColor = fullColor;
	}
	
    public void initialize()
    {
        Bitmap.Config config;
        if (mIsFullColor) {
            config = Bitmap.Config.ARGB_8888;
        } else {
            config = Bitmap.Config.ALPHA_8;
        }
        
        mBitmap = Bitmap.createBitmap(mStrikeWidth, mStrikeHeight, config);
        mCanvas  = new Canvas(mBitmap);
        
        mBitmap.eraseColor(Color.TRANSPARENT);
        mCanvas.drawColor(Color.BLACK);
        
        mTextPaint = new Paint();
        // This starting size of 32 is replaced on every renderText call by the requested font
        // size.
        mTextPaint.setTextSize(MAX_FONT_SIZE/2);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setARGB(0xff, 0x0, 0x0, 0x0);
        
        // ALPHA_8 stores one byte per pixel and ARGB_8888 stores four, so a 128x128 strike needs
        // 16384 bytes, or 65536 in full color.
        mBufferLength = mStrikeWidth * mStrikeHeight;
        if (mIsFullColor) {
            mBufferLength *= 4;
        }
        
        mBuffer = ByteBuffer.allocate(mBufferLength);
    }
    
    public static void renderText(byte[] textByte, int fontSize, boolean isCalcRectOnly)  
    {
    	boolean isUpdate = false;
    	
    	// Only the first UTF-16LE character is rendered.
    	String text;
    	try{
    		// Bytes 0 and 1 are decoded as one UTF-16LE code unit, so {0x41, 0x00} becomes "A". A
    		// null or shorter array throws here and falls back to an empty string.
    		text = new String(textByte, 0, 2, "UTF-16LE");
    	}catch (Exception e) {
    		text = new String();
    	}

    	int top = 0;
    	int descent = 0;
    	int textLength = 0;
    	if(mTextPaint != null && textByte != null){
    		isUpdate = true;
    		mTextPaint.setTextSize(fontSize);
    		// ascent() is negative, so it is negated to get the baseline's distance from the top.
    		// For ascent -29.7 and descent 7.8, top is 30 and the height is 38.
    		top = (int) Math.ceil(-(mTextPaint.ascent()));
    		descent = (int) Math.ceil(mTextPaint.descent());
    		float textWidthF = mTextPaint.measureText(text);
    		textLength = (int) Math.ceil(textWidthF);	
    	}
    	mTextHeight = top + descent;
    	// Only the width is clamped to the strike, so a glyph wider than the bitmap reports the
    	// strike width. The height is not clamped.
    	mTextWidth = Math.min(mStrikeWidth, textLength);
    	
    	if(isCalcRectOnly){
    		return;
    	}
    	
    	// Erasing first keeps the previous glyph from showing through. Drawing at y = top puts the
    	// ascent on row 0 and the glyph at the top-left corner.
    	mBitmap.eraseColor(Color.TRANSPARENT);
    	mCanvas.drawText(text, 0, top, mTextPaint);

    	// clear() resets the position to 0 so the copy starts at the buffer's start. If the copy
    	// throws, the buffer keeps its old bytes.
    	mBuffer.clear();
	    try {
			mBitmap.copyPixelsToBuffer(mBuffer);
	    } catch (Exception e) { return; }
    	
        return;
    }
    
    public static int getTextWidth(){
        return mTextWidth;
    }

    public static int getTextHeight(){
        return mTextHeight;
    }

    /**
     * Gives the bitmap's width in pixels, which is the row length of the copied pixel data.
     */
    public static int getContextWidth(){
        return mStrikeWidth;
    }

    /**
     * ByteBuffer.allocate makes a heap buffer, so array() returns its backing array, not a copy.
     */
    public static byte[] getBuffer(){
        return mBuffer.array();
    }
    
    public static native void nativeInit();
	
}
