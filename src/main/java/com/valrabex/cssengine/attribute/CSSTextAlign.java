/*
 * Maps a CSS text-align keyword to a Gravity constant and sets it on TextViews, ignoring other
 * views. Alignment stays CENTER until setupValue sees "left", "right" or "center".
 */
package com.valrabex.cssengine.attribute;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSTextAlign implements ICSSAttribute, ICSSInheritableAttribute{
    
    private int alignment = Gravity.CENTER;

    @Override
    public void applyTo(CSSStyle style, View view) {
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            // Replaces the whole gravity. LEFT and RIGHT carry no vertical part, while CENTER
            // centers both axes.
            tv.setGravity(alignment);
        }
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureParams) {
        
    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {
        
    }

    /**
     * Matching is exact and case-sensitive. Null or unknown values such as "LEFT" or "justify"
     * keep the previous alignment.
     */
    @Override
    public void setupValue(String value) {
        if("left".equals(value)){
            this.alignment = Gravity.LEFT;
        } else if("right".equals(value)){
            this.alignment = Gravity.RIGHT;
        } else if("center".equals(value)){
            this.alignment = Gravity.CENTER;
        }
    }

    /**
     * This attribute has no string form, so callers get null.
     */
    @Override
    public String getValue() {
        return null;
    }

    @Override
    public ICSSAttribute clone() {
        CSSTextAlign textAlign = new CSSTextAlign();
        textAlign.alignment = this.alignment;
        return textAlign;
    }

    /**
     * A target that is not a CSSTextAlign is left unchanged.
     */
    @Override
    public void override(ICSSAttribute attribute) {
        if(attribute instanceof CSSTextAlign){
            CSSTextAlign textAlign = (CSSTextAlign) attribute;
            textAlign.alignment = this.alignment;            
        }
    }
}
