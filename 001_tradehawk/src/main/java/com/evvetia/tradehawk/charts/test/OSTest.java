/*
 * Holds an empty main method that returns at once.
 */
package com.evvetia.tradehawk.charts.test;

public class OSTest {

    public static void main(String[] args) {
    }
}
