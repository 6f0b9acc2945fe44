import static org.junit.Assert.*;

import org.junit.Test;

/** Exit asks first: No returns to the main menu, Yes closes the MIDlet. */
public class ExitTest {
	@Test
	public void exitAsksNoReturnsYesCloses() throws Exception {
		Main main = Phone.start();
		Phone.choose(GMain.strings[1]);
		// The confirm form's text, followed by the space that text() adds after each item.
		assertEquals(GMain.strings[30] + " ", Phone.text());
		Phone.key(15);
		assertSame(main.mainMenu, Phone.form());
		Phone.choose(GMain.strings[1]);
		Phone.key(14);
		// Yes stops the canvas's running loop.
		assertFalse(((Boolean) Phone.field(PlatformMIDlet.canvas, PlatformCanvas.class, "running")).booleanValue());
	}
}
