/*
 * Pins one text note to a candlestick chart using two JFreeChart annotations: an edit icon at the
 * note's point and an arrow pointer that carries the note text. The full constructor stores the
 * chart objects and moves x onto the bar whose time and date labels match. It then builds the icon
 * with createImage and the pointer with createAnnotation, and both get the note's key as their
 * URL. getConfigPanel returns a pop-over editor that changes text, color and font size in place.
 * Its Update and Delete buttons report back through the shared message dispatcher, again using the
 * key.
 */
package com.evvetia.tradehawk.charts.notes;

import com.alee.extended.colorchooser.WebColorChooserField;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextArea;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYImageAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;

/**
 * Implements the empty INote interface, so no methods are required of it.
 */
public class Note implements INote{
	
	/**
	 * Full note text. The pointer shows at most its first 25 characters plus "...", while the icon
	 * tooltip shows all of it.
	 */
	protected String data = "";
	/**
	 * Domain position. The integer part is a bar index into chartData and the fraction is an
	 * offset within that bar.
	 */
	protected double x = 0;
	protected double y = 0;
	/**
	 * Time and date labels of the note's bar. They are matched case-insensitively against
	 * chartData labels to find the index that replaces the integer part of x.
	 */
	protected String xDate = "";
	protected String xTime = "";
	/**
	 * Unique per instance because it carries a random UUID. It is set as the URL of both
	 * annotations and sent with every dispatcher message, which ties clicks and messages to this
	 * note.
	 */
	protected String key = "NOTE|"+UUID.randomUUID().toString();
	protected XYPointerAnnotation 	pointer; 
	protected XYImageAnnotation		imageannotation;
	protected ChartData 				 chartData;	
	protected ChartPanel 			     panel;
	protected JFreeChart 			     chart;
	protected XYPlot				 candlePlot;
	protected ChartSettings 	        settings;	
	protected Color  color = new Color( 100,100,100 );
	/**
	 * Stays true until the editor's Update button is pressed.
	 */
	protected boolean pending = true;
	protected boolean isLoading = false;
	/**
	 * Read by the no-argument createAnnotation and used to seed the editor's size spinner.
	 */
	protected int     fontSize=14;
	
	
		
	/**
	 * Marks the note as loading; the full constructor chains here, so every instance starts with
	 * isLoading true, and nothing in this class resets it.
	 */
	public Note(){
	
		isLoading = true;
		
	}
		
		
		
		
	/**
	 * The chart objects must be non-null, because both the label lookup and the annotation
	 * builders dereference them straight away.
	 */
	public Note( String note  , double x , double y , String xTime  , String xDate , ChartData chartData , ChartPanel pane , JFreeChart chart  , XYPlot candlePlot , ChartSettings settings ){
		
		this();		
		
		this.data = note;
		this.x = x;
		this.y = y;
		
		this.xTime = xTime;
		this.xDate = xDate;
		
		
		this.chartData = chartData;
		this.panel = pane;
		this.chart = chart;
		this.candlePlot = candlePlot;			
		this.settings = settings;
		
	
		
		//Need to find the new x based on the xTime and xDate
		
		int tx1 = 0;
		// The first bar whose time and date both match wins. If none matches, tx1 stays 0 and the
		// note lands on the first bar.
		for( int ndx = 0; ndx < chartData.getLabels().length;ndx++ ){
			
			if( (chartData.getLabels()[ndx].equalsIgnoreCase( xTime )) && (chartData.getLabelsDates()[ndx].equalsIgnoreCase( xDate ))){
				
				tx1 = ndx;
				break;
			}
			
			
		}		
		
		
		// The fraction is kept and the integer part is replaced. For example, x = 12.35 with a
		// match at index 40 gives an offset of about 0.35 and a new x of about 40.35. This assigns
		// the parameter x, not the field.
		BigDecimal bigDecimalX1     = new BigDecimal( String.valueOf( x ) );
		double x1off = (bigDecimalX1.doubleValue() - bigDecimalX1.intValue());
		x = tx1 + x1off;
		
		

		// createImage runs first and re-derives the field x itself. The pointer is built from the
		// parameter x computed above, at the default font and the axis color.
		createImage( chartData , pane , chart , candlePlot , settings );
		createAnnotation( x , y);		
	
		
		
		
	}




	/**
	 * Builds the editor UI for the given pop-over. Every button closes the pop-over; only Update
	 * and Delete post messages.
	 */
	public WebPanel getConfigPanel( WebPopOver parent ){
		
		
		
		final WebTextArea textArea = new WebTextArea( data );
		textArea.setRows(4);
		textArea.setInputPrompt("Please type a note");
		textArea.setColumns( 30 );
		
		
		WebScrollPane s = new WebScrollPane();
		s.setViewportView( textArea );
		
		final WebColorChooserField colorChooser = new WebColorChooserField();		
		colorChooser.setColor( this.color );
		
		
		// The initial value is replaced at once with the note's current font size.
		final WebSpinner size = ComponentFactory.getIntSpinner( 14 , 1 , 30 , 1, 0 );		
		size.setValue( this.fontSize );
		
		
		//Main Panel
		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId( DefaultStyles.headerpanel2 );
		p.setLayout( new BorderLayout() );
		p.add( Box.createHorizontalStrut(10) , BorderLayout.WEST );
		p.add( Box.createHorizontalStrut(10) , BorderLayout.EAST);
		p.add( Box.createVerticalStrut(10) , BorderLayout.NORTH );
		p.add( Box.createVerticalStrut(10) , BorderLayout.SOUTH );
				
		
		
			WebPanel content = ComponentFactory.getWebPanel();
			content.setStyleId( DefaultStyles.headerpanel2 );
			content.setLayout( new BorderLayout() );
			
				WebPanel header = ComponentFactory.getWebPanel();
				header.setStyleId( DefaultStyles.headerpanel2 );
				header.setLayout( new VerticalFlowLayout() );
				header.add( ComponentFactory.getTHLabel("Note Editor") , Box.createVerticalStrut(10) , new JSeparator() , Box.createVerticalStrut(10));

				WebPanel center = ComponentFactory.getWebPanel();
				center.setStyleId( DefaultStyles.headerpanel2 );
				center.setLayout( new GridBagLayout() );
			
					GridBagConstraints c = new GridBagConstraints();
					c.gridx = 0;
					c.gridy = 0;
					c.gridwidth = 2;
					center.add( s , c );						
						
					c.anchor = GridBagConstraints.WEST;
					c.insets = new Insets( 0 , 0 , 0 ,10 );					
					c.gridx = 0;
					c.gridy = 1;
					c.gridwidth = 1;
					center.add( ComponentFactory.getValueLabel("Color") , c );

					c.gridx = 1;
					center.add( colorChooser , c );						

					c.gridx = 0;
					c.gridy = 2;
					center.add( ComponentFactory.getValueLabel("Font Size") , c );					

					c.gridx = 1;
					center.add( size , c );							
				
			
				WebPanel footer = ComponentFactory.getWebPanel();
				footer.setStyleId( DefaultStyles.headerpanel2 );
				footer.setLayout( new VerticalFlowLayout() );
				
					
					footer.add( 
							Box.createVerticalStrut(10) ,  
							new JSeparator() ,
							Box.createVerticalStrut(10) );
					
					
					
					
					WebPanel buttonsContent = ComponentFactory.getWebPanel();
					buttonsContent.setStyleId( DefaultStyles.headerpanel2 );
					buttonsContent.setLayout( new HorizontalFlowLayout( 0 , true ));
	
					
						
						WebPanel buttons = ComponentFactory.getWebPanel();
						buttons.setStyleId( DefaultStyles.headerpanel2 );
						buttons.setLayout( new FlowLayout( FlowLayout.RIGHT , 0 , 0 ));							
						
							footer.add( buttonsContent );		
							WebButton ok = new WebButton("Update");
							ok.setStyleId( DefaultStyles.acceptbutton );
							
							WebButton cancel = new WebButton("Cancel");
							cancel.setStyleId( DefaultStyles.cancelbutton );
							
							WebButton remove = new WebButton("Delete");
							remove.setStyleId( DefaultStyles.cancelbutton );
							
							buttons.add( cancel , Box.createHorizontalStrut(10) , ok );
							buttonsContent.add( remove , buttons );

				
				content.add( footer , BorderLayout.SOUTH );							
				content.add( center , BorderLayout.CENTER );
				content.add( header , BorderLayout.NORTH );			
			
			p.add( content , BorderLayout.CENTER );
		
		
			// Closes without touching the note.
			cancel.addActionListener( new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {

					parent.dispose();				
					
				}				
				
			});
			
			// Applies the edits directly to the existing annotations rather than rebuilding them.
			// It then posts an update message so listeners can react.
			ok.addActionListener( new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
	
					pending = false;
					data = textArea.getText();
					
					// Newlines become <br> inside an HTML wrapper so a multi-line note keeps its
					// line breaks in the tooltip.
					String html = "<html>"+data.replaceAll("\n", "<br>")+"</html>";
					imageannotation.setToolTipText( html );
					
					// Same truncation rule as createAnnotation(): 25 characters plus "...".
					if( data.length() > 25 ){
						
	            		pointer.setText( data.substring( 0 , 25 )+"..."  );
	            		
	            	}else{
	            	
	            		pointer.setText( data );
	            		
	            	}
					
					// Stored on the note as well, so a later createAnnotation() rebuild keeps the
					// chosen color and size.
					color = colorChooser.getColor();
					fontSize = (Integer) size.getValue();
					
					pointer.setPaint( colorChooser.getColor() );
					pointer.setArrowPaint( colorChooser.getColor() );
					pointer.setFont( new Font( "SansSerif" ,Font.PLAIN, (Integer) size.getValue() ) );
					
					Util.messageDispacher.addMessage( MessageDispacherMessageType.MSG_CHART_UPDATE_NOTES , key   );
					
					parent.dispose();
					
				}				
				
			});
			
		
		
			// Only posts a removal message with the key; the note and its annotations are not
			// altered here.
			remove.addActionListener( new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
				
					Util.messageDispacher.addMessage( MessageDispacherMessageType.MSG_CHART_REMOVE_NOTE , key    );
					parent.dispose();
				}
			});		
			
			
			return p;
	}
	



	
	
	
	
	/**
	 * Stores the chart objects and recomputes the field x from xTime/xDate in the same way as the
	 * constructor. It then returns a new icon annotation at (x, y) and also keeps it in
	 * imageannotation.
	 */
	public XYImageAnnotation createImage(  ChartData chartData,ChartPanel pane  , JFreeChart chart  , XYPlot candlePlot , ChartSettings settings ){
				
		this.chartData = chartData;
		this.panel = pane;
		this.chart = chart;
		this.candlePlot = candlePlot;			
		this.settings = settings;
		
		
		
		
		//Need to find the new x based on the xTime and xDate
		
		
		int tx1 = 0;
		for( int ndx = 0; ndx < chartData.getLabels().length;ndx++ ){
			
			if( (chartData.getLabels()[ndx].equalsIgnoreCase( xTime )) && (chartData.getLabelsDates()[ndx].equalsIgnoreCase( xDate ))){
				
				tx1 = ndx;
				break;
			}
			
			
		}		
		
		
		BigDecimal bigDecimalX1     = new BigDecimal( String.valueOf( x ) );
		double x1off = (bigDecimalX1.doubleValue() - bigDecimalX1.intValue());
		x = tx1 + x1off;
				
		
				
    	Rectangle2D dataArea = panel.getScreenDataArea();         
    	XYPlot 	plot 	= (XYPlot)chart.getPlot();
    	
    	ValueAxis 	xAxis	= plot.getDomainAxis();    	   	
        double   xx 	= xAxis.valueToJava2D( x , dataArea, RectangleEdge.BOTTOM );   
        double  yy 		= candlePlot.getRangeAxis().valueToJava2D( y, dataArea, RectangleEdge.RIGHT);
        xAxis.java2DToValue( xx-20 , dataArea , RectangleEdge.BOTTOM );
        
        
        
        if( y < chartData.getData().get((int) x).getClose() ){
        
        	yy += 200;
        	
        }
        
        
        candlePlot.getRangeAxis().java2DToValue( yy-100 , dataArea, RectangleEdge.RIGHT );
		
        
        
        // The icon is loaded from the current theme's image folder, so the path changes with
        // Util.getThemeName().
        ImageIcon icon = new ImageIcon( getClass().getResource( Util.getThemeName()+"/images/buttons/edit.png" ) );        	        
    	
    	imageannotation = new XYImageAnnotation( x , y  , icon.getImage()  );			
    	// The URL holds the key rather than a link, so a chart click can be mapped back to this
    	// note.
    	imageannotation.setURL( key ); 
    	
    	
    	
    	
    	
    	
    	// The tooltip starts as plain text; it becomes HTML with <br> breaks only after Update is
    	// pressed.
    	String nodeData = data;                		        	        	
        	
        
    	
        imageannotation.setToolTipText( nodeData  );
        
   
        
        
    	return imageannotation;
    	
    	
	}
	
	
	
	
	/**
	 * Rebuilds the pointer from the note's stored x, y, text, font size and color. It replaces the
	 * pointer field and returns the new annotation.
	 */
	public XYPointerAnnotation createAnnotation(  ){
	
		      String str = "";
		    
		      // A 30-character note, for example, becomes its first 25 characters followed by
		      // "...".
		      if( data.length() > 25 ){
		      	str = data.substring(0 , 25 )+"...";
		      }else{
		      	str = data;
		      }
		      
		      // The bar is chosen by truncating x, so 40.35 uses bar 40. In Java2D, y grows
		      // downward: 270° puts the label above a point that sits above the close, and 90°
		      // puts it below otherwise.
		      if( y > chartData.getData().get((int) x).getClose() ){
		    	  pointer = new XYPointerAnnotation( str , x , y  , (270.0 * Math.PI) / 180.0);
		      }else{
		    	  pointer = new XYPointerAnnotation( str , x , y  , (90.0 * Math.PI) / 180.0);
		      }
		      
		      pointer.setOutlineVisible(false);		      
		      // The label sits 100 pixels from the point and the arrow tip stops 1 pixel short of
		      // it.
		      pointer.setBaseRadius( 100 );
		      pointer.setTipRadius( 1 );
		      pointer.setFont( new Font( "SansSerif" ,Font.PLAIN,fontSize ) );
		      pointer.setArrowStroke( new BasicStroke( 1 ) );		    		      
		      
		      // Falls back to the chart's axis color only when color was set to null, since the
		      // field starts out grey.
		      if( color == null ){
		    	  
		    	  color = settings.getAxisColor().getValue();
		    	  
		      }
		     
		      
		      pointer.setPaint( color );
		      pointer.setArrowPaint( color );
	          pointer.setOutlinePaint( color );
	          pointer.setTextAnchor( TextAnchor.CENTER_LEFT );
	          pointer.setURL( key  );
	          
	          return pointer; 
	          
	}
	
	/**
	 * Builds the pointer at the given coordinates with the full, untruncated text, a fixed
	 * 14-point font and the axis color. It ignores the stored fontSize and color, and sets no URL.
	 */
	public XYPointerAnnotation createAnnotation( double x , double y ){
		
	      String str = data;
	      
	      if( y > chartData.getData().get((int) x).getClose() ){
	    	  pointer = new XYPointerAnnotation( str , x , y  , (270.0 * Math.PI) / 180.0);
	      }else{
	    	  pointer = new XYPointerAnnotation( str , x , y  , (90.0 * Math.PI) / 180.0);
	      }
	      
	      pointer.setOutlineVisible(false);		      
	      pointer.setBaseRadius( 100 );
	      pointer.setTipRadius( 1 );
	      pointer.setFont( new Font( "SansSerif" ,Font.PLAIN,14 ) );
	      pointer.setArrowStroke( new BasicStroke( 1 ) );		    		      
	     	      
	      pointer.setPaint( settings.getAxisColor().getValue() );
	      pointer.setArrowPaint( settings.getAxisColor().getValue() );
          pointer.setOutlinePaint( settings.getAxisColor().getValue() );
          pointer.setTextAnchor( TextAnchor.CENTER_LEFT );
          // Overwrites any chosen color with the axis color, so a later createAnnotation() uses
          // the axis color too.
          color = settings.getAxisColor().getValue();
          return pointer;          
          
	}


	
	
	
	
	public String getData() {
		return data;
	}

	/**
	 * Changes only the field; the pointer text and tooltip keep their old values until the
	 * annotations are rebuilt or edited.
	 */
	public void setData(String data) {
		this.data = data;
	}

	public double getX() {
		return x;
	}

	/**
	 * Does not move existing annotations. createImage will also replace the integer part again
	 * from xTime/xDate.
	 */
	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}




	public String getKey() {
		return key;
	}




	/**
	 * Annotations that were already built keep the key they were given; only later builds and
	 * messages use the new one.
	 */
	public void setKey( String key ) {
		this.key = key;
	}




	public XYPointerAnnotation getPointer() {
		return pointer;
	}




	public void setPointer(XYPointerAnnotation pointer) {
		this.pointer = pointer;
	}




	public XYImageAnnotation getImageannotation() {
		return imageannotation;
	}




	public void setImageannotation(XYImageAnnotation imageannotation) {
		this.imageannotation = imageannotation;
	}




	public boolean isPending() {
		return pending;
	}




	public void setPending(boolean pending) {
		this.pending = pending;
	}




	
	
	public ChartData getChartData() {
		return chartData;
	}




	public void setChartData(ChartData chartData) {
		this.chartData = chartData;
	}




	public ChartPanel getPanel() {
		return panel;
	}




	public void setPanel(ChartPanel panel) {
		this.panel = panel;
	}




	public JFreeChart getChart() {
		return chart;
	}




	public void setChart(JFreeChart chart) {
		this.chart = chart;
	}




	public XYPlot getCandlePlot() {
		return candlePlot;
	}




	public void setCandlePlot(XYPlot candlePlot) {
		this.candlePlot = candlePlot;
	}




	public ChartSettings getSettings() {
		return settings;
	}




	public void setSettings(ChartSettings settings) {
		this.settings = settings;
	}




	public boolean isLoading() {
		return isLoading;
	}




	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	
	
	



	/**
	 * @return the xDate
	 */
	public String getxDate() {
		return xDate;
	}

	/**
	 * @param xDate the xDate to set
	 */
	public void setxDate(String xDate) {
		this.xDate = xDate;
	}

	/**
	 * @return the xTime
	 */
	public String getxTime() {
		return xTime;
	}

	/**
	 * @param xTime the xTime to set
	 */
	public void setxTime(String xTime) {
		this.xTime = xTime;
	}




	public Color getColor() {
		return color;
	}




	/**
	 * Read by createAnnotation(); a null value makes it fall back to the axis color.
	 */
	public void setColor(Color color) {
		this.color = color;
	}




	public int getFontSize() {
		return fontSize;
	}




	/**
	 * Takes effect only on the next createAnnotation() call or editor opening.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}






	
	
}
