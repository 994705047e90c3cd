/*
 * Opens a window with a text pane that reacts to caret moves. Each move prints the caret and mark
 * offsets and extracts the word around the caret. When that word contains "tra", a fixed trade
 * expression is queued for insertion at the caret. Before the window is shown, an icon from the
 * current theme's image folder is placed in the pane. main builds the window on the Swing event
 * thread.
 */
package com.evvetia.tradehawk.test.autosuggest;

import com.evvetia.tradehawk.util.Util;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

public class Test {
    
    public Test() {
        
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        JTextPane f = new JTextPane();
        f.addCaretListener(new CaretListener() {
            
            @Override
            public void caretUpdate(CaretEvent e) {
                
                try {
                    
                    System.out.println(e.getDot() + " " + e.getMark() + " -- " + Utilities.getWordStart(f, e.getMark()));
                    // Word bounds come from the caret (dot), not the mark, and the length is end
                    // minus start. For "my trade" with the caret at 5, start is 3 and end is 8, so
                    // five characters give "trade".
                    String word = f.getDocument().getText(Utilities.getWordStart(f, e.getDot()), Utilities.getWordEnd(f, e.getDot()) - Utilities.getWordStart(f, e.getDot()));
                    System.out.println(word);
                    
                    // The match is case-sensitive and can sit anywhere in the word, so "extra"
                    // matches but "Trade" does not.
                    if(word.contains("tra")){
                        // insert the suggestion after the current event has been processed
                        SwingUtilities.invokeLater(() -> {
                            try {
                                // The offset is the dot captured when the event fired, not where
                                // the caret is when this runs.
                                f.getDocument().insertString(e.getDot(), "Trade(\"IBM\") >= 125.23", null);
                            } catch (BadLocationException ex) {
                                ex.printStackTrace();
                            }
                        });
                    }
                    
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }
            }
        });
        
        f.getDocument().addDocumentListener(new DocumentListener() {
            
            @Override
            public void insertUpdate(DocumentEvent e) {
                displayEditInfo(e);
            }
            
            @Override
            public void removeUpdate(DocumentEvent e) {
                displayEditInfo(e);
            }
            
            @Override
            public void changedUpdate(DocumentEvent e) {
                displayEditInfo(e);
            }
            
            private void displayEditInfo(DocumentEvent e) {
                e.getDocument();
                e.getLength();
            }
        });
        
        ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/plus-option.png"));
        // insertIcon replaces the current selection, here the empty start of the document. The
        // icon becomes the first element and fires the document and caret listeners above.
        f.insertIcon(icon);
        
        JPanel p = new JPanel();
        p.add(f);
        frame.add(p);
        frame.pack();
        frame.setVisible(true);
    }
    
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                new Test();
            }
        });
    }
}
