/*
 * Builds and runs the shop's tab strip: a row of type tabs (sprites or fonts) and a row of tag
 * tabs that filter the sprite list. The tag row is shown only while sprites are selected. Each
 * step first steps the current DrawingTab, then hit-tests the tab rectangles. On a click it
 * switches the selection and rebuilds the DrawingTab from the shop. render draws the background,
 * both rows and then the DrawingTab.
 */
package mini.ads;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;

public class Tabs {
   /**
    * The current selections always point at elements of type and tag, because the code below
    * compares them with == against type[0], which stands for sprites.
    */
   private TagTab typeSelect, tagSelect;

   private final TagTab[ ] type, tag;

   private DrawingTab drawing;

   private final BoguShop shop;

   public Tabs( final BoguShop shop ) {
      this.shop = shop;
      type = getTabs( 398, 10, Tag.SPRITES, Tag.FONTS );
      tag = getTabs( 417, 0, Tag.ALL, Tag.JOB_SPECIFIC, Tag.SHAPE, Tag.EVERYDAY, Tag.WORMS );
      typeSelect = type[ 0 ];
      tagSelect = tag[ 0 ];
      drawing = getDrawingTab( );
   }

   /**
    * Sprites come from the shop filtered by the selected tag, while the fonts list ignores the tag
    * selection.
    */
   private DrawingTab getDrawingTab( ) {
      if ( typeSelect == type[ 0 ] ) return new DrawingTab( shop.getSprites( tagSelect.tag ) );
      return new DrawingTab( shop.getFonts( ) );
   }

   /**
    * Lays tabs out left to right, 96 pixels apart, all at height y. heightBoost lengthens each
    * tab, so type tabs (boost 10) are 10 pixels taller than TAB.height and tag tabs match it.
    */
   private TagTab[ ] getTabs( final int y, final float heightBoost, final Tag ... tags ) {
      final int height = ( int ) ( BoguShop.TAB.height + heightBoost );
      int x = 0;
      final TagTab[ ] out = new TagTab[ tags.length ];
      for ( int i = 0; i < tags.length; ++i ) {
         out[ i ] = new TagTab( tags[ i ], new Rectangle( x, y, BoguShop.TAB.width, height ) );
         x += 96;
      }
      return out;
   }

   public void step( ) {
      drawing.step( );
      TagTab newType = null;
      for ( final TagTab t : type )
         if ( moused( t ) ) newType = t;
      TagTab newTag = null;
      // Tag tabs are hit-tested only while sprites are the type, matching render, which hides them
      // otherwise. If several tabs hold the mouse, the last one in the array wins.
      if ( typeSelect == type[ 0 ] ) for ( final TagTab t : tag )
         if ( moused( t ) ) newTag = t;
      // One click can change both rows at once, and the drawing tab is rebuilt only when a tab was
      // hit.
      if ( Input.checkFrameButton( 1 ) && ( newTag != null || newType != null ) ) {
         if ( newTag != null ) tagSelect = newTag;
         if ( newType != null ) typeSelect = newType;
         drawing = getDrawingTab( );
      }
   }

   public void render( ) {
      final boolean selectedSprite = typeSelect == type[ 0 ];
      BogusCore.egl.setColor( ColorF.BLACK );
      Shape.drawRectangle( 0, 417, 672, 486 );
      BogusCore.egl.setColor( ColorF.WHITE );
      // The strip under the tabs is 8 high when the tag row is shown and 20 otherwise.
      Shape.drawRectangle( false, 0, 418, 671, ( selectedSprite ? 8 : 20 ) );
      Shape.drawRectangle( false, 0, 427, 671, 300 );
      for ( final TagTab t : type )
         t.render( typeSelect, Ads.me.bigTab );
      if ( selectedSprite ) for ( final TagTab t : tag )
         t.render( tagSelect, Ads.me.smallTab );
      drawing.render( );
   }

   private boolean moused( final TagTab r ) {
      return r.r.contains( Input.mouseX, Input.mouseY );
   }

   private class TagTab {
      public final Tag tag;

      public final Rectangle r;

      private final String name;
      private final float nameWidth;
      private final Sprite icon;

      public TagTab( final Tag tag, final Rectangle r ) {
         this.tag = tag;
         this.r = r;
         // Labels are cut to fit 78 pixels and only the first line is kept. The job-specific tag
         // shows the job's company instead of its placeholder name.
         name = Ads.me.smallFont.getTruncatedText( tag == Tag.JOB_SPECIFIC ? shop.job.company : tag.name, 78 )[ 0 ];
         nameWidth = Ads.me.smallFont.getStringWidth( name ) / 2;
         // Only tags with hasIcon load a sprite, named from the enum constant, so SPRITES loads
         // iconSPRITES.
         icon = tag.hasIcon ? new Sprite( "icon" + tag.name( ), Compass.SOUTH ) : null;
      }

      public void render( final TagTab selected, final Sprite tab ) {
         // Frame 0 is the tab body. Icon tabs that are not selected are tinted light gray.
         tab.render( 0, r.x, r.y, 1, 1, 0, icon != null && selected != this ? ColorF.LTGRAY : ColorF.WHITE );
         MatrixStack mv = null;
         if ( icon != null ) {
            mv = BogusCore.egl.modelviewMatrix( );
            mv.push( );
            // With an icon, the label is shifted left and down. The later shift of nameWidth + 18
            // (nameWidth is half the label width) then places the icon to its right, and pop
            // undoes both shifts.
            mv.translated( -9, 6, 0 );
         }
         for ( int i = 0; i < 2; ++i )
            BoguShop.text( Ads.me.smallFont, r.x + r.width / 2, r.y + 12, name, ColorF.BLACK, Compass.SOUTH );
         if ( icon != null ) {
            mv.translated( nameWidth + 18, 0, 0 );
            icon.render( 0, r.x + r.width / 2, r.y + 12 );
            mv.pop( );
         }
         // Unselected tabs get frame 1 drawn over them.
         if ( selected != this ) tab.render( 1, r.x, r.y, 1, 1, 0, ColorF.WHITE );
      }
   }
}
