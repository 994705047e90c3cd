/*
 * Holds the display settings of one table column: name, tooltip, order, visibility, width, id, a
 * font and eight colors for normal, positive, negative and alert cells. THTable reads a list of
 * these by index and applies each width as the preferred width of the matching column. The simple
 * fields carry Gson's Expose mark. Jackson reads the colors through ColorDeserializer, which turns
 * an object with an integer value field into an AWT Color.
 */
package com.evvetia.tradehawk.components.thtable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.IntNode;
import com.google.gson.annotations.Expose;

import java.awt.Color;
import java.awt.Font;

public class THColumnInfo {
	@Expose private String name;
	@Expose private String toolTip;
	@Expose private int order;
	/**
	 * Columns start hidden and ten pixels wide unless a constructor or setter says otherwise.
	 */
	@Expose private boolean isVisible = false;
	/**
	 * Font has no Expose mark, so a Gson instance limited to exposed fields neither writes nor
	 * reads it.
	 */
	private Font font; 
	@Expose private int width = 10;
	@Expose private int id;
	@JsonDeserialize(using = ColorDeserializer.class)
	private Color foregroundColor;
	@JsonDeserialize(using = ColorDeserializer.class)
	private Color backgroundColor;
	@JsonDeserialize(using = ColorDeserializer.class)
	private Color positiveForeground;
	@JsonDeserialize(using = ColorDeserializer.class)
	private Color positiveBackground;
	@JsonDeserialize(using = ColorDeserializer.class)
	private Color negativeForeground;
	@JsonDeserialize(using = ColorDeserializer.class)
	private Color negativeBackground;
	@JsonDeserialize(using = ColorDeserializer.class)
	private Color alert1Foreground;
	@JsonDeserialize(using = ColorDeserializer.class)
	private Color alert1backGround;

	/**
	 * Leaves every field at its default, so a deserializer can create the object first and fill
	 * fields afterwards.
	 */
	public THColumnInfo() {
	    
	}
	public THColumnInfo(String name,String toolTip, int order, boolean isVisible, Font font, int width, int  id, Color foregroundColor, Color backgroundColor,
			Color positiveForeground, Color positiveBackground,
			Color negativeForeground, Color negativeBackground,
			Color alert1Foreground, Color alert1backGround) {
		super();
		this.name = name;
		this.toolTip = toolTip;
		this.order = order;
		this.isVisible = isVisible;
		this.font = font;
		this.width  = width;
		this.id = id;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.positiveForeground = positiveForeground;
		this.positiveBackground = positiveBackground;
		this.negativeForeground = negativeForeground;
		this.negativeBackground = negativeBackground;
		this.alert1Foreground   = alert1Foreground;
		this.alert1backGround   = alert1backGround;
	}
	/**
	 * Copies field values from another instance; the Font and Color objects are shared by
	 * reference, not duplicated.
	 */
	public THColumnInfo(THColumnInfo i) {
		this.name = i.getName();
		this.toolTip = i.getToolTip();
		this.order = i.getOrder();
		this.isVisible = i.getIsVisible();
		this.font = i.getFont();
		this.width = i.getWidth();
	
		this.foregroundColor = i.getForegroundColor();
		this.backgroundColor = i.getBackgroundColor();
		this.positiveForeground = i.getPositiveForeground();
		this.positiveBackground = i.getPositiveBackground();
		this.negativeForeground = i.getNegativeForeground();
		this.negativeBackground = i.getNegativeBackground();
		this.alert1Foreground   = i.getAlert1Foreground();
		this.alert1backGround   = i.getAlert1backGround();
	}
	public Color getForegroundColor() {
		return foregroundColor;
	}
	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
	}
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public Color getPositiveForeground() {
		return positiveForeground;
	}
	public void setPositiveForeground(Color positiveForeground) {
		this.positiveForeground = positiveForeground;
	}
	public Color getPositiveBackground() {
		return positiveBackground;
	}
	public void setPositiveBackground(Color positiveBackground) {
		this.positiveBackground = positiveBackground;
	}
	public Color getNegativeForeground() {
		return negativeForeground;
	}
	public void setNegativeForeground(Color negativeForeground) {
		this.negativeForeground = negativeForeground;
	}
	public Color getNegativeBackground() {
		return negativeBackground;
	}
	public void setNegativeBackground(Color negativeBackground) {
		this.negativeBackground = negativeBackground;
	}
	public Color getAlert1Foreground() {
		return alert1Foreground;
	}
	public void setAlert1Foreground(Color alert1Foreground) {
		this.alert1Foreground = alert1Foreground;
	}
	
	
	public Color getAlert1backGround() {
		return alert1backGround;
	}
	public void setAlert1backGround(Color alert1backGround) {
		this.alert1backGround = alert1backGround;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getToolTip() {
		return toolTip;
	}
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public boolean getIsVisible() {
		return isVisible;
	}
	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	public Font getFont() {
		return font;
	}
	public void setFont(Font font) {
		this.font = font;
	}
	/**
	 * Alias for the foreground color; getColor and getForegroundColor read the same field.
	 */
	public Color getColor() {
		return foregroundColor;
	}
	public void setColor(Color color) {
		this.foregroundColor = color;
	}

	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	/**
	 * Returns the column name, which may be null, so components that show this object as text
	 * display the name.
	 */
	@Override
	public String toString() {
		return this.name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	} 
	
	/**
	 * Expects JSON like {"value": 16711680}. new Color(int) takes the low 24 bits as red, green
	 * and blue and forces alpha to 255, so that value gives pure red (255, 0, 0) whatever the
	 * upper byte holds.
	 */
	public static class ColorDeserializer extends JsonDeserializer<Color> {
	    
        @Override
        public Color deserialize(JsonParser p, DeserializationContext ctxt)
               {
            try {
	        TreeNode root = p.getCodec().readTree(p);
	        // A missing value field or a number too large for an int, which is stored as a long
	        // node, makes the cast or call fail. The catch then returns null instead of passing
	        // the error on.
	        IntNode rgba = (IntNode) root.get("value");
	        return new Color(rgba.intValue());
            } catch (Exception e) {
            	return null;
            }
        }
    }

}
