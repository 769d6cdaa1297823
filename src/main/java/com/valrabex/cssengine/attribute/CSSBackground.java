/*
 * Holds a CSS background, either a solid color or an image path, plus optional size, position and
 * tiling, and turns it into a view's background Drawable. setupValue parses the raw string, and
 * override copies the fields that are set onto another instance. applyTo builds a ColorDrawable,
 * or a CSSBitmapDrawable loaded through CSSEngine's assets context, applies the tile mode, and
 * sizes and positions bitmap drawables before installing the result through CSSUtil. A color equal
 * to COLOR_DEFAULT_VALUE means no color, and a null path means no image.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.drawable.CSSBitmapDrawable;
import com.valrabex.cssengine.style.CSSStyle;

@SuppressWarnings("unused")
public class CSSBackground implements ICSSAttribute {
    /**
     * Sentinel for "no color set", so the ARGB value 0x80000000 is itself treated as unset
     * wherever color is compared against it.
     */
    public static final int COLOR_DEFAULT_VALUE = Integer.MIN_VALUE;
    public static final CSSBackgroundRepeat.TileMode TILE_MODE_DEFAULT_VALUE = CSSBackgroundRepeat.TileMode.Repeat;

    private CSSDimension width;
    private CSSDimension height;
    private CSSDimension positionX, positionY;

    /**
     * New instances tile in both directions unless repeat or setTileMode changes this.
     */
    private CSSBackgroundRepeat.TileMode tileMode = TILE_MODE_DEFAULT_VALUE;
    private Integer color = COLOR_DEFAULT_VALUE;
    private String path;

    public CSSBackground() {
    }

    @Override
    public CSSBackground clone() {

        CSSBackground cssBackground = new CSSBackground();
        if (width != null) {
            cssBackground.width = width;
        }
        if (height != null) {
            cssBackground.height = height;
        }
        if (tileMode != null) {
            cssBackground.tileMode = tileMode;
        }
        if (color != COLOR_DEFAULT_VALUE) {
            cssBackground.color = color;
        }

        if (path != null) {
            cssBackground.path = path;
        }

        if (positionX != null) {
            cssBackground.positionX = positionX.clone();
        }

        if (positionY != null) {
            cssBackground.positionY = positionY.clone();
        }

        return cssBackground;
    }

    /**
     * Fluent variant of setTileMode that returns this for chaining.
     */
    public CSSBackground repeat(CSSBackgroundRepeat.TileMode tileMode) {
        this.tileMode = tileMode;
        return this;
    }

    /**
     * Reports only the size, e.g. "null null" when no size is set; color and image are left out.
     */
    @Override
    public String getValue() {
        return String.valueOf(width) + " " + String.valueOf(height);
    }

    @Override
    public void applyTo(CSSStyle style, View view) {
        // d ends up as the color drawable, the image drawable, or null. An image that loads
        // replaces any color drawable built just before it.
        Drawable d = null;
        if (color != COLOR_DEFAULT_VALUE) {
            // In the layout editor the color is set directly and the method returns, so the image
            // branch never runs there.
            if(view.isInEditMode()){
                view.setBackgroundColor(color);
                return;
            }
            d = new ColorDrawable(color);
        }
        if (path != null) {

            // In the editor no asset is loaded, and a path-only background sets nothing.
            if(view.isInEditMode()){
                return;
            }

            Bitmap image = CSSEngine.assetsContext().getImage(view.getContext(), path);
            // If the image is missing, d stays as the color drawable, or null.
            if(image != null){
                d = new CSSBitmapDrawable(view.getContext().getResources(), image);
            }
        }

        // Tiling only affects bitmap drawables. RepeatX and RepeatY set one axis and leave the
        // other as it was, and Fill changes nothing. Any other enum constant sets FILL gravity
        // instead of tiling.
        if (tileMode != null) {
            if(d instanceof BitmapDrawable){
                BitmapDrawable bkgnd = (BitmapDrawable) d;
                switch (tileMode){
                    case NoRepeat :
                        bkgnd.setTileModeXY(null, null);
                        break;
                    case RepeatX:
                        bkgnd.setTileModeX(Shader.TileMode.REPEAT);
                        break;
                    case RepeatY:
                        bkgnd.setTileModeY(Shader.TileMode.REPEAT);
                        break;
                    case Repeat:
                        bkgnd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        break;
                    case Fill:
                        break;
                    default:
                        bkgnd.setGravity(Gravity.FILL);
                        break;
                }
            }
        }

        if (d == null) {
            return;
        }

        // Only a CSSBitmapDrawable receives the CSS size and position, and either may still be
        // null here.
        if(d instanceof CSSBitmapDrawable){
            ((CSSBitmapDrawable)d).setSize(width, height);
            ((CSSBitmapDrawable)d).setPosition(positionX, positionY);
        }
        CSSUtil.setViewBackground(view, d);
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureParams) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {

    }

    @Override
    public void setupValue(String value) {
        // Empty input keeps the current color and path.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Anything Color.parseColor accepts, e.g. "#ff0000", becomes the color and clears the
        // path. Otherwise every "url(", ")" and "../" is stripped and the rest is used as the
        // path, so "url(../img/bg.png)" becomes "img/bg.png" and the color is reset.
        try {
            this.color = Color.parseColor(value);
            this.path = null;
        } catch (IllegalArgumentException e) {
            this.path = value.replace("url(", "").replace(")", "").replace("../", "");
            this.color = COLOR_DEFAULT_VALUE;
        }
    }

    @Override
    public void override(ICSSAttribute attribute) {
        CSSBackground background = (CSSBackground) attribute;

        if (width != null) {
            background.width = width;
        }

        if (height != null) {
            background.height = height;
        }

        if (positionX != null) {
            background.positionX = positionX;
        }

        if (positionY != null) {
            background.positionY = positionY;
        }

        if (tileMode != null) {
            background.tileMode = tileMode;
        }

        if (color != COLOR_DEFAULT_VALUE) {
            background.color = color;
        }

        if (path != null) {
            background.path = path;
        }
    }

    public CSSBackgroundRepeat.TileMode getTileMode() {
        return tileMode;
    }

    public Integer getColor() {
        return color;
    }

    public String getPath() {
        return path;
    }

    public CSSDimension getPositionX() {
        return positionX;
    }

    public CSSDimension getPositionY() {
        return positionY;
    }

    public CSSDimension getWidth() {
        return width;
    }

    public CSSDimension getHeight() {
        return height;
    }

    public void setTileMode(CSSBackgroundRepeat.TileMode tileMode) {
        this.tileMode = tileMode;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPositionX(CSSDimension positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(CSSDimension positionY) {
        this.positionY = positionY;
    }

    public void setWidth(CSSDimension width) {
        this.width = width;
    }

    public void setHeight(CSSDimension height) {
        this.height = height;
    }

    public void position(CSSDimension positionX, CSSDimension positionY) {

        this.positionX = positionX;
        this.positionY = positionY;
    }

    public void setSize(CSSDimension width, CSSDimension height) {
        this.width = width;
        this.height = height;
    }

    public static enum Repeat {
        BOTH,
        X,
        Y,
        NO
    }

    private static final String blankStr = "";
}
