/*
 * Enumerates four edge positions, BOTTOM, END, START and TOP, with no behavior.
 */
package se.meldario.magnus.solitaire.value;

public enum Margin {
	BOTTOM,
	END,
	START,
	TOP
}
