/*
 * Stand-in for Processing 1.x's PVector: the sketch only builds 2D points and reads x and y.
 */
package processing.core;

public class PVector {

	public float x, y;

	public PVector(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
