/*
 * Applies a CSS font-family list to TextViews, using the first family name the assets context can
 * resolve. setupValue stores the raw list and clears the cached Typeface. applyTo resolves lazily
 * on first use, keeps the TextView's current style such as bold or italic, and caches the face in
 * type so later views reuse it. clone and override carry over both the raw string and the cached
 * face.
 */
package com.valrabex.cssengine.attribute;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSAssetsContext;
import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSFontFamily implements ICSSAttribute, ICSSInheritableAttribute{
	/**
	 * Cached resolved face. It is null when nothing has been resolved yet or when the list was
	 * empty.
	 */
	Typeface type;
	public static final String BLANK_STR = "";
	public static final String COMMA_STR = ",";
	public static final String QUOTE_STR = "\"";	
	private String fontString;
        
    @Override
    public void applyTo(CSSStyle style, View view) {
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            Typeface prevTypeface = tv.getTypeface();
            tv.setTypeface(getType(view.getContext(), prevTypeface));
        }
    }
	
   /**
    * A cached face is returned as is, so the style read from prevTypeface only matters on the
    * first resolution.
    */
   private Typeface getType(Context context, Typeface prevTypeface) {
       
       if (type != null) {
          return type;
       }
       
       int style = 0;
       if(prevTypeface != null){
    	   style = prevTypeface.getStyle();
       }
       
       setupTypeField(context, style);
       
       return type;
   }

   /**
    * An empty list leaves type null, so the TextView is given a null typeface.
    */
   private void setupTypeField(Context context, int style) {
        if(TextUtils.isEmpty(fontString)){
            type = null;
            return;
        }

        CSSAssetsContext assetsContext = CSSEngine.assetsContext();

        // try to find one of fonts
        String[] fontFamilies = fontString.split(COMMA_STR);
        // Each entry is unquoted and lowercased before lookup, while surrounding spaces are kept.
        // For example, "\"Open Sans\", serif" tries "open sans" and then " serif".
        for (String fontFamily : fontFamilies) {

            String fp = fontFamily.replace(QUOTE_STR, BLANK_STR).toLowerCase();
            
            // Without an assets context every entry is skipped, and the default face below is
            // used.
            if(assetsContext != null)
                type = assetsContext.getFont(context, fp, style);
            
            if (type != null) {
                return;
            }
            
            Log.e("font", "no font for " + fp);
        }
        
        // Reached only when no entry resolved: the default face in the inherited style.
        type = Typeface.create(Typeface.DEFAULT, style);
   }

   @Override
   public void adjustMeasure(View view, CSSMeasureParams measureParams) {
           
   }

   @Override
   public void adjustLayout(View view, CSSStyle style) {
           
   }
   
   @Override
   public void setupValue(String value) {
       this.fontString = value;
       type = null;
   }
   
  /**
   * Stays empty until a face is resolved, and then reports the Typeface's toString rather than the
   * CSS string.
   */
  @Override
   public String getValue() {
       if (type == null) {
           return BLANK_STR;
       }
       
       return type.toString();
   }
   
  @Override
  public ICSSAttribute clone() {
      CSSFontFamily font = new CSSFontFamily();
      font.type = this.type;
      font.fontString = this.fontString;
      return font;
  }
  
  /**
   * Replaces the target's font list and cache unconditionally, even with an empty value.
   */
  @Override
  public void override(ICSSAttribute attribute) {
     CSSFontFamily font = (CSSFontFamily) attribute;
     font.type = this.type;
     font.fontString = this.fontString;
     
  }
}
