/*
 * Names the seven quantities HeatPanel.calculate can put in each heat-map cell.
 */
package com.evvetia.tradehawk.whatif.positiontab;

public enum ChartMode {
    PNL,THEO,GAMMA,VEGA,THETA,RHO,DELTA;
}
