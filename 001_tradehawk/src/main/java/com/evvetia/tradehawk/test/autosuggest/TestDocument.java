/*
 * A DefaultStyledDocument subclass whose constructors and overridden style methods each pass
 * straight to the superclass. Storage, style lookup and attribute updates therefore behave exactly
 * as in the parent.
 */
package com.evvetia.tradehawk.test.autosuggest;

import java.util.Enumeration;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

public class TestDocument extends DefaultStyledDocument {
    
    public TestDocument() {
    }
    
    public TestDocument(StyleContext styles) {
        super(styles);
    }
    
    /**
     * Lets the caller supply both the content storage and the style context instead of the
     * superclass defaults.
     */
    public TestDocument(AbstractDocument.Content c, StyleContext styles) {
        super(c, styles);
    }
    
    @Override
    public Style addStyle(String nm, Style parent) {
        return super.addStyle(nm, parent);
    }
    
    @Override
    public Style getStyle(String nm) {
        return super.getStyle(nm);
    }
    
    @Override
    public Enumeration<?> getStyleNames() {
        return super.getStyleNames();
    }
    
    @Override
    public Style getLogicalStyle(int pos) {
        return super.getLogicalStyle(pos);
    }
    
    /**
     * With replace true, the given attributes replace those on the range; with false, they are
     * merged into them.
     */
    @Override
    public void setCharacterAttributes(int offset, int length, AttributeSet s, boolean replace) {
        super.setCharacterAttributes(offset, length, s, replace);
    }
}
