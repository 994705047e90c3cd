/*
 * Plays short notification sounds for order events. Each instance registers with the global
 * message dispatcher and starts its own polling thread. New or changed orders push a clip path
 * onto a three-slot queue when sound is enabled. The poller takes at most one entry per second and
 * streams that classpath WAV on a fresh thread, and it stops when it takes the DONE entry.
 */
package com.evvetia.tradehawk.components.sound;

import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.util.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class SoundUtilities implements IDispachMessages {
	
	
	/**
	 * Holds at most three pending entries; offer returns false and drops the request when the
	 * queue is full, so bursts of events do not pile up sounds.
	 */
	ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<String>(3);
	
	public static void main(String[] args) {
		SoundUtilities x = new SoundUtilities();
		x.playOrderFilled();
		x.Stop();

	}
	
	public SoundUtilities() {
		Util.messageDispacher.addListener(this);
		new Thread() {
			public void run() {
				this.setName("Sound Player");
				while (true) {
					
					// poll does not block, so an empty queue is handled by the one-second sleep
					// below.
					final String str = queue.poll();
					if (str == null) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Util.handleException(e);
						} 
						continue;
					}
					
						
					// DONE is matched ignoring case and ends the loop, letting this thread finish;
					// sounds already started keep playing.
					if (str.equalsIgnoreCase("DONE")) {
						break;
					}
					new Thread() {
						public void run() {
							this.setName("Play sound");
							playSound(str);
						}
					}.start();
						
					
					// pause between sounds
					
					try {
						// Limits clip starts to one per second, and playSound being synchronized
						// makes the play threads take turns rather than mix.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Util.handleException(e);
					}
					
				}
			}
		}.start();
		
		
	}
	/**
	 * Reads the stream in 100000-byte chunks until read returns -1 and writes each chunk to a line
	 * opened in the clip's own format. drain lets the buffered audio finish before close. Any
	 * failure, including a missing resource, goes to Util.handleException.
	 */
	public synchronized void playSound(String url) {
	  try {
	    InputStream audioSrc = getClass().getResourceAsStream(url);
	    // Buffering gives the stream the mark and reset support AudioSystem needs to detect the
	    // file format.
	    InputStream bufferedIn = new BufferedInputStream(audioSrc);
	    AudioInputStream audioStream = AudioSystem.getAudioInputStream(bufferedIn);
	    AudioFormat audioFormat = audioStream.getFormat();
	    DataLine.Info info = new DataLine.Info(SourceDataLine.class,
	        audioFormat);
	    SourceDataLine sourceLine = (SourceDataLine) AudioSystem
	        .getLine(info);
	    sourceLine.open(audioFormat);
	    sourceLine.start();

	    int nBytesRead = 0;
	    byte[] abData = new byte[100000];
	    while (nBytesRead != -1) {
	      try {
	        nBytesRead = audioStream.read(abData, 0, abData.length);
	      } catch (IOException e) {
	      }
	      if (nBytesRead >= 0) {
	         sourceLine.write(abData, 0, nBytesRead);
	        
	      }
	    }
	    sourceLine.drain();
	    sourceLine.close();

	  } catch (Exception e) {
	    Util.handleException(e);
	  }
	}
	
	
	public synchronized void playDing() {
	  try {
		  queue.offer("/sounds/orders/Chime2.wav");
		    
	  } catch (Exception e) {
	    Util.handleException(e);
	  }
	}	
	
	public synchronized void playOrderFilled() {
		  try {
			  
			  queue.offer("/sounds/orders/Chime2.wav");
			    
			   
			 
		  } catch (Exception e) {
		    Util.handleException(e);
		  }
		}
	public synchronized void  Stop() {
		try {
			
			  queue.offer("DONE");
			   
			 
		  } catch (Exception e) {
		    Util.handleException(e);
		  }
	}

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		// The setting is checked on every message, so turning sound off takes effect at once.
		if (!Util.userSettings.getCommandCenterSettings().isSoundOn()) return;
		if (item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED ||
			item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER)
					playDing();
		
	}
	
}
