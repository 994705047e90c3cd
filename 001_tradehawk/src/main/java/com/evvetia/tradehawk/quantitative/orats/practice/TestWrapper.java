/*
 * Holds TestClass rows in a public list that starts empty.
 */
package com.evvetia.tradehawk.quantitative.orats.practice;

import java.util.ArrayList;
import java.util.List;

public class TestWrapper {

    public TestWrapper() {
    }

    public List<TestClass> data = new ArrayList<>();

}
