/*
 * A placed line of dialogue. It draws its text in white, centred on its position. When triggered
 * it shows the text in a modal dialog and then triggers each linked child, so linked nodes play in
 * a chain.
 */
package mini.dummy;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import javax.swing.JOptionPane;

import owg.util.data.property.Property;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class ConvoString extends Entity implements Convo {
  
  @Input
  public final SingleLink<ConvoString, Convo> parent = new SingleLink<>(this, Convo.class);
  
  @Output
  public final SingleLink<ConvoString, Convo> child =
      new SingleLink<>(this, Convo.class, LinkConstraints.noOwnerReferences);
  
  public final Property<String> str = new Property<>(String.class, null);
  
  public ConvoString(V2D pos, String val) {
    super(pos);
    str.set(val);
  }
  
  @Override
  public void render() {
    BogusCore.egl.setColor(ColorF.WHITE);
    Dummy.font.begin();
    Dummy.font.draw(str.get(), (float)x, (float)y, Compass.CENTER);
    Dummy.font.end();
  }
  
  @Override
  public void happen() {
    JOptionPane.showMessageDialog(null, str.get());
    // Each child runs only after the dialog above is dismissed, and a chain recurses one call per
    // node.
    for(Link<? extends Convo, ? super ConvoString> c : child)
      c.getOwner().happen();
  }
  
}
