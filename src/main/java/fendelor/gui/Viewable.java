/*
 * Base for views with no-op show and hide, holding an arbitrary owner object.
 */
package fendelor.gui;

public abstract class Viewable
{
	private Object mOwner;
    public Viewable() {}
    
    public void showDisplayable() {}
    public void hide() {}
	public Object getOwner() { return mOwner; }
	public void setOwner(Object owner) { mOwner=owner; }
}
