/*
 * Draws a clickable top-bar button with its label centred and shrunk to fit, coloured by whether
 * it is disabled, hovered, held or blinking. clicked must be called every frame. It records
 * whether the mouse button is held over the button and whether the button is hovered, which render
 * then reads to pick colours. It reports a click when a press is released over the button. blink
 * advances an attention cycle that plays a sound and flashes the button until its first click.
 */
package mini.ads;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Sound;

import java.awt.Point;
import java.awt.Rectangle;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class TopButton {
   private final Rectangle button;

   private final Point center;

   private static enum Button {
      /**
       * Colour pairs: front is the text colour and back is the fill.
       */
      DISABLED( ColorF.LTGRAY, ColorF.WHITE ), ENABLED_UNCLICKED( ColorF.DKGRAY, ColorF.WHITE ), ENABLED_MOUSED( ColorF.BLACK, ColorF.WHITE ), ENABLED_CLICKED( ColorF.WHITE, ColorF.BOGUSBLUE );

      public final ColorF front, back;

      Button( final ColorF front, final ColorF back ) {
         this.front = front;
         this.back = back;
      }
   }

   private static enum State {
      /**
       * The disabled state maps every interaction to the same gray look.
       */
      DISABLED( Button.DISABLED, Button.DISABLED, Button.DISABLED ), ENABLED( Button.ENABLED_CLICKED, Button.ENABLED_UNCLICKED, Button.ENABLED_MOUSED );

      public final Button clicked, unclicked, moused;

      State( final Button clicked, final Button unclicked, final Button moused ) {
         this.clicked = clicked;
         this.unclicked = unclicked;
         this.moused = moused;
      }
   }

   private boolean enabled = true;
   private boolean lastHeld, lastMouse;

   private final TTFFontRenderer font = Ads.me.topFont;

   private final String tooltip;

   /**
    * Blinking stops for good after the first click that clicked reports, and nothing here turns it
    * back on.
    */
   private boolean blinkable = true;
   private int blinkTimer = 0;

   public TopButton( final int x, final int y, final int width, final int height, final String tooltip ) {
      button = new Rectangle( x, y, width, height );
      center = new Point( button.x + button.width / 2, button.y + button.height / 2 );
      this.tooltip = tooltip;
   }

   public void blink( ) {
      if ( blinkable ) {
         // The timer runs from 0 to 119. The alert sounds when it reaches 60, and render flashes
         // the button while it is above 60, which is half of each cycle.
         ++blinkTimer;
         if ( blinkTimer == 60 ) Sound.playPitched( "alert", 0.01 );
         blinkTimer %= 120;
      }
   }

   public int x( ) {
      return button.x;
   }

   public int y( ) {
      return button.y;
   }

   public int width( ) {
      return button.width;
   }

   public int height( ) {
      return button.height;
   }

   private boolean moused( ) {
      if ( button.contains( Input.mouseX, Input.mouseY ) && Ads.me.shop.active( ) ) return true;
      return false;
   }

   private boolean getState( ) {
      // Counts as held only while no property has focus and the shop's mouse is in its MOUSE mode.
      if ( Input.checkButton( 1 ) && Ads.me.shop.focusedProperty == null && Ads.me.shop.mouse == Ads.me.shop.MOUSE ) return true;
      return false;
   }

   public void setEnabled( final boolean enabled ) {
      this.enabled = enabled;
   }

   public boolean isEnabled( ) {
      return enabled;
   }

   public boolean clicked( ) {
      final boolean state = getState( );
      final boolean moused = moused( );
      if ( moused ) Ads.me.shop.tooltip( tooltip );
      // A click fires on release: the previous call saw the button held with the mouse over it,
      // and now the mouse button is up while still over it. Pressing outside and dragging in does
      // not count, because lastHeld also requires the mouse to be over the button.
      final boolean out = enabled && lastHeld && !state && moused;
      lastHeld = state && moused;
      lastMouse = moused;
      if ( out ) blinkable = false;
      return out;
   }

   public void render( final String display ) {
      final State s = enabled ? State.ENABLED : State.DISABLED;
      // Held takes priority over hovered, which takes priority over idle.
      Button b = lastHeld ? s.clicked : lastMouse ? s.moused : s.unclicked;
      if ( enabled && blinkable && blinkTimer > 60 ) b = State.ENABLED.clicked;
      // Text wider than the button is shrunk to fit, and narrower text is never enlarged.
      final float scale = Math.min( 1, button.width / font.getStringWidth( display ) );
      BogusCore.egl.setColor( b.back );
      Shape.drawRectangle( button );
      font.setColor( b.front );
      BogusCore.egl.modelviewMatrix( ).push( );
      BogusCore.egl.modelviewMatrix( ).translated( center.x, center.y + 1, 0 );
      BogusCore.egl.modelviewMatrix( ).scalef( scale, scale, 1 );
      font.render( BogusCore.egl, display, 0, 0, Compass.CENTER );
      BogusCore.egl.modelviewMatrix( ).pop( );
   }
}
