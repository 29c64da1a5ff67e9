// A plain stand-in for the charting library's Legend (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
