/*
 * Exercises the 2D editor's undoable operations on Mogen test objects. It links and unlinks named
 * ports between objects chosen by index, and refuses links that would close a cycle or join two
 * outputs. It destroys an object and revives it with its links, and it places an object through a
 * constructor with undo and redo. Each test builds its own editor over a fresh TreeInstanceList,
 * in a new temporary folder, with a 320x240 camera.
 */
package owg.util.editor2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JPanel;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import owg.util.data.Pair;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.operations.ConstructorInvoker;
import owg.util.editor2d.operations.Destroyer;
import owg.util.editor2d.operations.LinkOperation;
import owg.util.editor2d.operations.OperationFailedException;
import owg.util.editor2d.operations.Reviver;
import owg.util.editor2d.operations.Unconstructor;
import owg.util.editor2d.operations.UnlinkOperation;
import owg.util.euclidian.V2D;
import zulu.editorTest.Mogen;

public class EditorOperationsTest {
	
	@Rule
	public final TemporaryFolder workingDir = new TemporaryFolder();
	
	/**
	 * Builds an editor over the given list with no listeners, instance condition or settings
	 * class, working in a fresh folder that the TemporaryFolder rule removes after the test.
	 */
	private Editor2D newEditor(InstanceList list, String... packages) throws Exception {
		File dir = workingDir.newFolder();
		Camera2D cam = new Camera2D(list, new V2D(), new V2D(320, 240), new JPanel(), false);
		return new Editor2D(list, new JPanel(), dir, (Collection<Editor2D.EditorListener>)null, (InstanceCondition)null,
				(Class<? extends AdditionalSettings>)null, null, cam, true, packages);
	}
	
	/**
	 * Goes through objectCreated, so each placed Mogen takes the next world object index: a is 0,
	 * b is 1, c is 2.
	 */
	private static Mogen place(Editor2D editor, String name) {
		Mogen m = new Mogen(editor.instanceList, new V2D(), 1, 1);
		m.setName(name);
		editor.objectCreated(new Pair<Placeable2D, ConstructorParams>(m, null), false, false, -1);
		return m;
	}
	
	/**
	 * Linking an Output to an Input connects both ends, and the unlink operation disconnects both.
	 * A link closing a cycle on the noCycles output, and one between two outputs, are refused
	 * without changing anything. Deleting an object breaks its links; undoing the deletion puts
	 * them back.
	 */
	@Test
	public void linkAndUnlinkThroughOperations() throws Exception {
		InstanceList list = new TreeInstanceList();
		Editor2D editor = newEditor(list);
		Mogen a = place(editor, "a"), b = place(editor, "b"), c = place(editor, "c");
		
		// Indices are world object positions, and the strings name the ports on those objects,
		// here a.next and b.previous.
		LinkOperation ab = new LinkOperation(editor, 0, "next", 1, "previous");
		ab.apply(editor);
		assertTrue(a.next.containsObj(b.previous));
		assertTrue(b.previous.containsObj(a.next));
		assertSame(b, a.next.getOppositeOwner());
		
		new UnlinkOperation(ab).apply(editor);
		assertTrue(a.next.isEmpty());
		assertTrue(b.previous.isEmpty());
		
		new LinkOperation(editor, 0, "next", 1, "previous").apply(editor);
		new LinkOperation(editor, 1, "next", 2, "previous").apply(editor);
		// With a linked to b and b to c, c.next to a.previous would close a cycle, and c.next to
		// a.next joins two outputs; the checks after the loop show neither left a link behind.
		for (LinkOperation refused : new LinkOperation[] {
				new LinkOperation(editor, 2, "next", 0, "previous"),
				new LinkOperation(editor, 2, "next", 0, "next")}) {
			try {
				refused.apply(editor);
				fail("Should refuse " + refused);
			} catch (OperationFailedException e) {
				// expected
			}
		}
		assertTrue(c.next.isEmpty());
		assertTrue(a.previous.isEmpty());
		
		// Destroys b, the middle object; its links to a and c are broken, and the editor is left
		// with two world objects.
		Destroyer destroyer = new Destroyer(new Integer[] {1});
		destroyer.apply(editor);
		assertTrue(b.isDestroyed());
		assertTrue(a.next.isEmpty());
		assertTrue(c.previous.isEmpty());
		assertEquals(2, editor.worldObjectsImmutable.size());
		// The reviver undoes that destroyer, putting b back at index 1 with both links.
		new Reviver(destroyer).apply(editor);
		assertFalse(b.isDestroyed());
		assertSame(b, editor.worldObjectsImmutable.get(1).a);
		assertSame(b, a.next.getOppositeOwner());
		assertSame(c, b.next.getOppositeOwner());
		assertTrue(Arrays.asList(list.toArray()).contains(b));
	}
	
	/**
	 * Placing an object through the editor makes it a world object in the instance list; undo
	 * takes it out of both and destroys it, redo places it again.
	 */
	@Test
	public void undoPlacement() throws Exception {
		Assume.assumeFalse("The editor window needs a display", GraphicsEnvironment.isHeadless());
		InstanceList list = new TreeInstanceList();
		Editor2D editor = newEditor(list, "zulu.editorTest.Mogen");
		editor.markInitialized(true);
		try {
			Constructor<Mogen> cons = Mogen.class.getConstructor(InstanceList.class, V2D.class, float.class, float.class);
			// The list and position slots are left null in the params; the asserts below show x
			// taken from the invoker's point (10, 20) and x scale from the 2f argument.
			ConstructorParams params = new ConstructorParams(cons, new Object[] {null, null, 2f, 3f},
					new ConstructorParams.ParameterIndices(cons.getParameters(), null));
			ConstructorInvoker op = new ConstructorInvoker(params, new V2D(10, 20), true, true);
			// The Unconstructor made from op is the step that editor.undo later runs.
			assertTrue(editor.execute(op, new Unconstructor(op), true, "Create Mogen", true, false));
			
			assertEquals(1, editor.worldObjectsImmutable.size());
			Mogen m = (Mogen)editor.worldObjectsImmutable.get(0).a;
			assertEquals(10, m.getX(), 0);
			assertEquals(2f, m.getXScale(), 0);
			assertTrue(Arrays.asList(list.toArray()).contains(m));
			// The newly placed object becomes the selection.
			assertEquals(Arrays.asList(0), Arrays.asList(editor.selectedIndices.toArray()));
			
			editor.undo();
			assertEquals(0, editor.worldObjectsImmutable.size());
			assertTrue(m.isDestroyed());
			assertFalse(Arrays.asList(list.toArray()).contains(m));
			assertTrue(editor.selectedIndices.isEmpty());
			
			editor.redo();
			assertEquals(1, editor.worldObjectsImmutable.size());
			Mogen again = (Mogen)editor.worldObjectsImmutable.get(0).a;
			// Redo constructs a new Mogen instead of reviving the destroyed one, so references
			// taken before undo are stale.
			assertNotSame(m, again);
			assertArrayEquals(new Object[] {0}, editor.selectedIndices.toArray());
		} finally {
			// Runs even when an assertion fails, so the editor window is not left open.
			editor.getFrame().dispose();
			editor.destroy();
		}
	}
}
