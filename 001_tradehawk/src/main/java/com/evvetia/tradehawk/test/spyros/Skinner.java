/*
 * Launches the UI. It sets the system look and feel, then builds and shows a JFrame holding a
 * SelectDestination on the Swing event thread and waits for that to finish.
 */
package com.evvetia.tradehawk.test.spyros;

import com.evvetia.tradehawk.util.Util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Skinner {
	
	//***********SETTING THE LOOK AND FEEL TO THE SYSTEM ONE
		public static void main(String[] args) {
			
			// If the system look and feel cannot be set, the error is ignored and the default look
			// and feel stays.
			try {
		        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    } catch (UnsupportedLookAndFeelException ex0) {
		    } catch (ClassNotFoundException ex1) {
		    } catch (InstantiationException ex2) {
		    } catch (IllegalAccessException ex3) {}
			
			try {
				// invokeAndWait runs the frame setup on the event thread and blocks main until it
				// finishes. Exceptions thrown inside it arrive as InvocationTargetException.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						
						JFrame frame = new JFrame("xml colors");	

						frame.add(new SelectDestination());
						
						frame.setLocationRelativeTo(null);
						frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
						frame.setVisible(true);
						frame.pack();
					}
				});
			} catch (InvocationTargetException e) {
				Util.handleException(e);
			} catch (InterruptedException e) {
				Util.handleException(e);
			}
		}
}
