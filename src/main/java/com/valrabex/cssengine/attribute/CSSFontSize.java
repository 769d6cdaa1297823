/*
 * Sets a TextView's text size from a CSS dimension scaled to the screen's shorter side, then runs
 * CSSDimension's own applyTo. The unit value is resolved against a base of 14 and multiplied by
 * the shorter screen side over CSSEngine.fixedScaleHeight. It is then multiplied by
 * CSSEngine.textScaleHeight and set in pixels.
 */
package com.valrabex.cssengine.attribute;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSFontSize extends CSSDimension implements ICSSInheritableAttribute {

    public static final int DEF_SYSTEM_TEXT_SIZE = 14;
	/**
	 * Base passed to calcValue. It is private with no setter, so it stays 14.
	 */
	private static Integer systemTextSize = DEF_SYSTEM_TEXT_SIZE;
	
	@Override
    public void applyTo(CSSStyle style, View view) {
        
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            
            // A zero or negative size leaves the TextView's text size unchanged.
            if(unitValue.value > 0){
                float baseSize = unitValue.calcValue(getSystemTextSize(view));
                DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
                float actualFontSize;

                // In portrait the width is used. For example, at 1080x1920 with fixedScaleHeight
                // 720 and a base of 14, the size is 14 * 1.5 = 21 before textScaleHeight.
                if(displayMetrics.heightPixels > displayMetrics.widthPixels){
                    actualFontSize = baseSize*((float)displayMetrics.widthPixels/CSSEngine.fixedScaleHeight);
                } else {
                    actualFontSize = baseSize*((float)displayMetrics.heightPixels/CSSEngine.fixedScaleHeight);
                }

                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, actualFontSize * CSSEngine.textScaleHeight);
            }
        }
	    
        // Always runs, including for non-TextViews and for non-positive sizes.
        super.applyTo(style, view);
    }
	
	private int getSystemTextSize(View view){
	    return systemTextSize;
	}
	
	
	@Override
	public CSSFontSize clone() {
	    CSSFontSize fontSize = new CSSFontSize();
	    // unitValue is cloned rather than shared with the copy.
	    fontSize.unitValue = this.unitValue.clone();
	    return fontSize;
	}
	
	@Override
	public void override(ICSSAttribute attribute) {
	    // A target that is not a CSSFontSize is ignored without error.
	    if(attribute instanceof CSSFontSize){
	        CSSFontSize fontSize = (CSSFontSize) attribute;
	        fontSize.unitValue = this.unitValue.clone();
	    }
	}
}
