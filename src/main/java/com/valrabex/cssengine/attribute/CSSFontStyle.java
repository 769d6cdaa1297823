/*
 * Turns a CSS font-style value into an Android Typeface style constant and applies it to
 * TextViews, leaving other views untouched. setupValue stores the constant in the style field,
 * applyTo reads it, and clone and override copy it to another instance.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * Only "italic", "normal" and "bold" are recognised. Any other value keeps the current style,
 * which defaults to NORMAL.
 */
public class CSSFontStyle implements ICSSAttribute, ICSSInheritableAttribute {
	int style = Typeface.NORMAL;
	
	@Override
	public void applyTo(CSSStyle cssStyle, View view) {
            
            if(view instanceof TextView){
                TextView tv = (TextView) view;
                // Applies the style to the current typeface, so a family set earlier is kept.
                tv.setTypeface(Typeface.create(tv.getPaint().getTypeface(), style), style);
            }
	}

	@Override
	public void adjustMeasure(View view, CSSMeasureParams measureParams) {
	}

	@Override
	public void adjustLayout(View view, CSSStyle style) {
	}

	@Override
	public void setupValue(String style) {
            if("italic".equals(style)){
                this.style = Typeface.ITALIC;
            }else if("normal".equals(style)){
                this.style = Typeface.NORMAL;
            }else if("bold".equals(style)){
                this.style = Typeface.BOLD;
            }
	}
         
	@Override
	public String getValue() {
		// Returns the numeric constant as text rather than the CSS word, so "bold" gives "1" and
		// "italic" gives "2".
		return String.valueOf(style);
	}
	
	@Override
	public ICSSAttribute clone() {
            CSSFontStyle fontWeight = new CSSFontStyle();
            // Only the style constant is copied into the new instance.
            fontWeight.style = this.style;
            return fontWeight;
	}
	
	@Override
	public void override(ICSSAttribute attribute) {
            // Any argument that is not a CSSFontStyle is left unchanged.
            if(attribute instanceof CSSFontStyle){
                CSSFontStyle fontWeight = (CSSFontStyle) attribute;
                // The given attribute receives this instance's style, and this instance keeps its
                // own.
                fontWeight.style = this.style;                
            }
	}
}
