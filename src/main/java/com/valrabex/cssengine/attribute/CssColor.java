/*
 * Parses a CSS color into an ARGB int and applies it as a TextView's text color. setupValue looks
 * up the value in ColorUtils.sColorNameMap first, then tries Color.parseColor, and falls back to
 * white on empty or unparseable input.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.util.ColorUtils;

import java.util.Locale;

public class CssColor implements ICSSAttribute, ICSSInheritableAttribute{
    /**
     * Holds 0 (fully transparent) until setupValue runs.
     */
    int color;
    
    @Override
    public void setupValue(String value) {
        
        if(TextUtils.isEmpty(value)){
            color = Color.WHITE;
            return;
        }
        
        // Named colors are checked before parseColor. Lowercasing with Locale.US keeps the lookup
        // independent of the device locale.
        Integer color = ColorUtils.sColorNameMap.get(value.toLowerCase(Locale.US));
        if(color == null){
            // For example, "#80ff0000" gives semi-transparent red, while "rgb(255,0,0)" makes
            // parseColor throw and yields white.
            try{
                this.color = Color.parseColor(value);
            }catch(IllegalArgumentException e){
        	this.color = Color.WHITE;
            }
        }else{
            this.color = color;
        }
    }
    
    /**
     * Returns the signed decimal int, so white gives "-1".
     */
    @Override
    public String getValue() {
        return String.valueOf(color);
    }
    
    @Override
    public ICSSAttribute clone() {
        CssColor color = new CssColor();
        color.color = this.color;
        return color;
    }
    
    /**
     * Only a CssColor target receives the color; any other type is ignored.
     */
    @Override
    public void override(ICSSAttribute attribute) {
        if(attribute instanceof CssColor){
            ((CssColor) attribute).color = this.color;
        }
    }

    @Override
    public void applyTo(CSSStyle style, View view) {
        if(view instanceof TextView){
            TextView tv = (TextView)view;
            tv.setTextColor(color);
        }
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureParams) {
        
    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {
        
    }
}
