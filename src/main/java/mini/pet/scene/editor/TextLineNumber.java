/*
 * Draws line numbers in a gutter beside a JTextComponent, kept in sync by listening to its
 * document, caret and font. Document edits queue a width recount and repaint; caret moves only
 * repaint, so the highlighted line follows; a font change resets the cached digit count so the
 * width is measured again. Painting maps the clip's top and bottom to document lines and draws
 * each number right-aligned on its line's baseline.
 */
package mini.pet.scene.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * A row header that numbers the lines of a text component, counting from 1 for display, and
 * marks the caret's line. It grows to fit the digits of the highest line number.
 */
public class TextLineNumber extends JComponent implements CaretListener, DocumentListener, PropertyChangeListener
{
	private static final long serialVersionUID = -2361845617702741092L;

	private static final int MIN_DIGITS = 2;
	private static final Color CURRENT = Color.RED;

	private final JTextComponent component;
	/**
	 * digits is the digit count the width was last measured for; 0 forces the next updateWidth to
	 * measure again.
	 */
	private int digits = 0, width = 0;

	public TextLineNumber(JTextComponent component)
	{
		this.component = component;
		setFont(component.getFont());
		setForeground(Color.GRAY);
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		component.getDocument().addDocumentListener(this);
		component.addCaretListener(this);
		component.addPropertyChangeListener("font", this);
		updateWidth();
	}

	/** The caret's line, counted from 0. */
	public int getCurrentLine()
	{
		Element root = component.getDocument().getDefaultRootElement();
		return root.getElementIndex(component.getCaretPosition());
	}

	private void updateWidth()
	{
		int lines = component.getDocument().getDefaultRootElement().getElementCount();
		// MIN_DIGITS keeps the gutter at least two digits wide: 7 lines still reserve room for two
		// zeros, while 120 lines need three.
		int d = Math.max(String.valueOf(lines).length(), MIN_DIGITS);
		if (d != digits)
		{
			digits = d;
			FontMetrics fm = getFontMetrics(getFont());
			Insets in = getInsets();
			width = in.left + in.right + fm.charWidth('0') * d;
		}
		// Runs even when the width is unchanged, so the preferred height keeps following the text
		// component.
		revalidate();
	}

	/** As tall as the text component, so the numbers scroll along with its lines. */
	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(width, component.getPreferredSize().height);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		FontMetrics fm = component.getFontMetrics(component.getFont());
		Insets in = getInsets();
		int inner = getWidth() - in.left - in.right;
		Rectangle clip = g.getClipBounds();
		Element root = component.getDocument().getDefaultRootElement();
		// Only the lines inside the clip are drawn.
		int first = root.getElementIndex(component.viewToModel2D(new Point(0, clip.y)));
		int last = root.getElementIndex(component.viewToModel2D(new Point(0, clip.y + clip.height)));
		int current = getCurrentLine();
		Font plain = getFont(), bold = plain.deriveFont(Font.BOLD);
		for (int line = first; line <= last; line++)
		{
			try
			{
				Rectangle2D r = component.modelToView2D(root.getElement(line).getStartOffset());
				// With no rectangle there is nowhere to place the number, so painting stops here.
				if (r == null)
					break;
				String number = String.valueOf(line + 1);
				boolean isCurrent = line == current;
				g.setFont(isCurrent ? bold : plain);
				g.setColor(isCurrent ? CURRENT : getForeground());
				FontMetrics m = g.getFontMetrics();
				// Right-aligned inside the insets: with an inner width of 16 and a number 12
				// pixels wide, x is in.left + 4.
				int x = in.left + inner - m.stringWidth(number);
				// The text component's descent is used, not the gutter's, so each number shares
				// the baseline of its line of text even when drawn bold.
				int y = (int) (r.getY() + r.getHeight()) - fm.getDescent();
				g.drawString(number, x, y);
			} catch (BadLocationException e)
			{
				break;
			}
		}
	}

	@Override
	public void caretUpdate(CaretEvent e)
	{
		repaint();
	}

	private void documentChanged()
	{
		// The view is laid out after the document event, so the header is refreshed afterwards.
		SwingUtilities.invokeLater(() -> {
			updateWidth();
			repaint();
		});
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		documentChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		documentChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		documentChanged();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		setFont((Font) evt.getNewValue());
		// Clearing digits makes updateWidth remeasure with the new font's character width even
		// when the digit count stays the same.
		digits = 0;
		updateWidth();
		repaint();
	}
}
