/**
 * Supplies empty bodies for every lifecycle, key, pointer, paint, update and resize callback, so a
 * subclass overrides only the events it handles.
 */
public class Application 
{
	public void start(){}	
	public void destroy(){}

	public void pause(){}
	public void resume(){}

	public void keyPressed(int k){}
	public void keyReleased(int k) {}

	public void pointerPressed(int x, int y){}
	public void pointerReleased(int x, int y) {}
	public void pointerDragged(int x, int y){}

	public void paint(){}
	public void update(){}	
	public void sizeChanged(int w, int h) {}
}
