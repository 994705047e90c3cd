/*
 * Callbacks for newly placed drawings: a Fibonacci span, a three-price channel, and single support
 * or resistance levels.
 */
package com.evvetia.tradehawk.charts.drawing;

public interface IDrawingEvents {
    public void onNewFibonacciDrawing(double lowPrice, double highPrice);

    public void onNewChannelDrawing(double lowPrice, double middlePrice, double highPrice);

    public void onNewSupport(double value);

    public void onNewResistance(double value);
}
