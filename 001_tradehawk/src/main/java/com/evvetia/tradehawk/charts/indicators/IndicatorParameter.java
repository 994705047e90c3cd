/*
 * Holds one named, typed indicator setting together with the Swing editor widgets that change it.
 * The constructor builds one widget per type and attaches listeners that copy each widget's new
 * state into the shared value field, so whichever editor a settings panel shows writes straight
 * into the parameter. setValue pushes a value the other way, into the widget that matches
 * parameterType, so the type should be set first; the typed getters then cast value back.
 */
package com.evvetia.tradehawk.charts.indicators;

import com.alee.extended.button.WebSwitch;
import com.alee.extended.colorchooser.ColorChooserListener;
import com.alee.extended.colorchooser.WebColorChooserField;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IndicatorParameter
{

	/**
	 * Selects which widget setValue updates; while it is null, setValue only stores the value.
	 */
	private IndicatorParameterType parameterType;
	/**
	 * Last value from setValue or from any widget listener; every listener writes here, whatever
	 * parameterType is.
	 */
	private Object value;
	private String name;
	private WebSpinner intSpinner;
	private WebSpinner doubleSpinner;
	private WebColorChooserField colorChooser;
	private WebSwitch booleanChooser;
	private WebComboBox comboBox;

	public IndicatorParameter()
	{
		try
		{
			// The listeners attached below dereference these fields, so the widgets have to exist
			// once this call returns.
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					System.currentTimeMillis();

					intSpinner = ComponentFactory.getIntSpinner(0, -1000, 1000, 1, 0);

					doubleSpinner = ComponentFactory.getDoubleSpinner(0.0, -1000.0, 1000.0, 0.01, 0);

					colorChooser = new WebColorChooserField();

					booleanChooser = new WebSwitch(false);
					booleanChooser.setSwitchComponents("ON", "OFF");

					comboBox = new WebComboBox();
				}
			});
		}
		catch (Exception ex)
		{
			// The error is handed to Util.handleException and execution goes on to the listener
			// setup below.
			Util.handleException(ex);
		}

		comboBox.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				value = comboBox.getSelectedItem();
			}
		});

		intSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				value = intSpinner.getValue();
			}
		});

		doubleSpinner.addChangeListener(new ChangeListener()
		{

			@Override
			public void stateChanged(ChangeEvent e)
			{
				value = doubleSpinner.getValue();
			}
		});

		colorChooser.addColorChooserListener(new ColorChooserListener()
		{

			@Override
			public void selected(Color oldColor, Color newColor)
			{
				value = newColor;
			}
		});

		booleanChooser.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				value = booleanChooser.isSelected();
			}
		});

	}

	public boolean getBooleanValue()
	{
		// Reads the switch state, not value; the two agree after setValue on a BOOLEAN parameter
		// or after a switch click.
		return booleanChooser.isSelected();
	}

	public int getIntValue()
	{
		// Unboxes value, which must hold an Integer, as after setValue(20) on an INTEGER
		// parameter; a Double throws ClassCastException and null throws NullPointerException.
		return (int) value;
	}

	public double getDoubleValue()
	{
		// Needs a Double in value; setValue(1.0) stores one, while setValue(1) would store an
		// Integer and make this cast throw.
		return (double) value;
	}

	public Color getColorValue()
	{
		return (Color) value;
	}

	public IndicatorParameterType getParameterType()
	{
		return parameterType;
	}

	public void setParameterType(IndicatorParameterType parameterType)
	{
		this.parameterType = parameterType;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		// Stored before the widget check, so the value is kept even when no widgets exist.
		this.value = value;

		if (intSpinner == null)
		{
			return;
		}

		if (parameterType == IndicatorParameterType.INTEGER)
		{
			// Setting the widget can fire its listener, which writes the same value back into
			// value.
			intSpinner.setValue(value);
		}
		else if (parameterType == IndicatorParameterType.DOUBLE)
		{
			doubleSpinner.setValue(value);
		}
		else if (parameterType == IndicatorParameterType.COLOR)
		{
			colorChooser.setColor((Color) value);
		}
		else if (parameterType == IndicatorParameterType.BOOLEAN)
		{
			booleanChooser.setSelected((boolean) value);
		}
		else if (parameterType == IndicatorParameterType.LIST)
		{
			comboBox.setSelectedItem(value);
		}
	}

	public void setValue(String value)
	{
		// Parses the text by parameterType; unparsable numbers throw NumberFormatException, and a
		// null type leaves value unchanged. Unlike the Object overload, nothing is stored when
		// intSpinner is null.
		if (intSpinner == null)
		{
			return;
		}

		if (parameterType == IndicatorParameterType.INTEGER)
		{
			intSpinner.setValue(Integer.valueOf(value));
			this.value = Integer.valueOf(value);
		}
		else if (parameterType == IndicatorParameterType.DOUBLE)
		{
			doubleSpinner.setValue(Double.valueOf(value));
			this.value = Double.valueOf(value);
		}
		else if (parameterType == IndicatorParameterType.COLOR)
		{
			// The text must be a decimal RGB integer; new Color(int) ignores alpha bits, so "255"
			// gives opaque blue (0, 0, 255).
			colorChooser.setColor(new Color(Integer.valueOf(value)));
			this.value = new Color(Integer.valueOf(value));
		}
		else if (parameterType == IndicatorParameterType.BOOLEAN)
		{
			booleanChooser.setSelected(Boolean.valueOf(value));
			this.value = Boolean.valueOf(value);
		}
		else if (parameterType == IndicatorParameterType.LIST)
		{
			comboBox.setSelectedItem(value);
			this.value = value;
		}
	}

	public void setModel(ArrayList<Object> data)
	{
		if (comboBox == null)
		{
			return;
		}

		// The list is copied into an array, so later changes to data do not reach the combo box.
		comboBox.setModel(new DefaultComboBoxModel<Object>(data.toArray()));
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public WebSpinner getIntSpinner()
	{
		return intSpinner;
	}

	public void setIntSpinner(WebSpinner intSpinner)
	{
		this.intSpinner = intSpinner;
	}

	public WebSpinner getDoubleSpinner()
	{
		return doubleSpinner;
	}

	public void setDoubleSpinner(WebSpinner doubleSpinner)
	{
		this.doubleSpinner = doubleSpinner;
	}

	public WebColorChooserField getColorChooser()
	{
		return colorChooser;
	}

	public void setColorChooser(WebColorChooserField colorChooser)
	{
		this.colorChooser = colorChooser;
	}

	public WebSwitch getBooleanChooser()
	{
		return booleanChooser;
	}

	public void setBooleanChooser(WebSwitch booleanChooser)
	{
		this.booleanChooser = booleanChooser;
	}

	public WebComboBox getComboBox()
	{
		return comboBox;
	}

	public void setComboBox(WebComboBox comboBox)
	{
		this.comboBox = comboBox;
	}

}
