/*
 * Holds VolatilityStudyObject records in a public list that starts empty.
 */
package com.evvetia.tradehawk.quantitative.orats;

import java.util.ArrayList;
import java.util.List;

public class Wrapper {

    public Wrapper() {}

    public List<VolatilityStudyObject> data = new ArrayList<>();

}
