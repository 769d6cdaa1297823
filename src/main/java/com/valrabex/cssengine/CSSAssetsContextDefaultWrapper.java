/*
 * Wraps an optional CSSAssetsContext and falls back to the app's bundled assets whenever the
 * delegate is missing or returns null. Each lookup asks the delegate set by setAssetsContext
 * first. Only on a null result does it read the same path through the AssetManager: stylesheets
 * are parsed with CSSParser, images are decoded with BitmapFactory, and fonts are created from the
 * asset file. Asset errors for stylesheets and images are logged and turned into null, while fonts
 * fall back to the default family in the requested style.
 */
package com.valrabex.cssengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

import com.valrabex.cssengine.style.Qualifier;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

class CSSAssetsContextDefaultWrapper implements CSSAssetsContext{
	/**
	 * Optional delegate. While it is null, every lookup goes straight to the assets folder.
	 */
	private CSSAssetsContext assetsContext;
	private final static String TAG = "CSSAssetsContextDefaultWrapper";
	
	public void setAssetsContext(CSSAssetsContext assetsContext) {
		this.assetsContext = assetsContext;
	}

	/**
	 * A null from the delegate triggers the asset parse, so a delegate can handle only some paths
	 * and leave the rest to the assets.
	 */
	@Override
	public Collection<Qualifier> getCss(Context context, String path) {
		Collection<Qualifier> out = null;
		if(assetsContext != null)
			out = assetsContext.getCss(context, path);		
		if(out == null)
			out = getDefaultCss(context ,path);
		return out;
	}

	/**
	 * The path is relative to the assets root. A missing file or a read error yields null rather
	 * than an exception.
	 */
	protected Collection<Qualifier> getDefaultCss(Context context, String path){
	    Collection<Qualifier> result = null;
	    
		InputStream is = null;
		try{
			is = context.getAssets().open(path);
			result = CSSParser.parseStream(is);
		}catch(FileNotFoundException e){
                    Log.w(TAG, "File Not Found - " + path);
		}catch(IOException e){
                    e.printStackTrace();
		}finally{
			try{
                            if(is != null)
				is.close();
			}catch(IOException ioe){
				
			}
		}
	    
	    return result;
	}
	
	/**
	 * Same order as getCss: delegate first, then the asset file.
	 */
	@Override
	public Bitmap getImage(Context context, String path) {
		Bitmap out = null;
		
		if(assetsContext != null)
			out = assetsContext.getImage(context, path);
		if(out == null)
			out = getDefaultImage(context, path);
		
		return out;
	}	
	
	/**
	 * Returns null when the file is missing, cannot be read, or cannot be decoded by
	 * BitmapFactory.
	 */
	protected Bitmap getDefaultImage(Context context, String path) {
		InputStream is = null;
		try{
			is = context.getAssets().open(path);
			return BitmapFactory.decodeStream(is);
		}catch(FileNotFoundException e){
                    Log.w(TAG, "File Not Found - " + path);
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(is != null)
					is.close();
			}catch(IOException ioe){
				
			}
		}
		return null;
	}

	/**
	 * Resolution order is delegate, then asset file, then the default family. Whichever face is
	 * found is re-created in the requested style, e.g. style 1 (bold) asks Typeface for the bold
	 * variant.
	 */
	@Override
	public Typeface getFont(Context context, String fontPath, int style) {

		Typeface typeface = null;
		
		if(assetsContext != null)
			typeface = assetsContext.getFont(context, fontPath, style);
		
		if(typeface == null){
			// createFromAsset reports a bad or missing font with a RuntimeException. Swallowing it
			// lets the default-family branch below apply.
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
			} catch (RuntimeException e) {
			}
		}

		if (typeface == null) {
			typeface = Typeface.create((String) null, style);
		} else {
			typeface = Typeface.create(typeface, style);
		}
		
		return typeface;
	}
}
