/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.app.iqube.catholicdevotion.entities;

public class ThreeOClockPrayer {
}
