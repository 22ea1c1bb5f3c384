/*
 * Plain holder for an action code and a float x/y position.
 */
package fendelor.map;

public class IrrlichtEvent {

	public int mAction;
	public float mX;
	public float mY;
	
}
