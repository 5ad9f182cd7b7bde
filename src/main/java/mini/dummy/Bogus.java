/*
 * The player entity. Each step it turns arrow keys into horizontal speed and jumps, adds gravity,
 * and then moves one pixel at a time against SOLID entities, climbing low steps on the way.
 * Finally it wraps its position into the 864 by 486 field; render draws shifted copies to match
 * that wrap.
 */
package mini.dummy;

import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sprite;

import java.awt.event.KeyEvent;

import owg.util.Calc;
import owg.util.euclidian.V2D;

public class Bogus extends Entity {
  
  /**
   * Set by a jump from the ground, or by pushing right against a ceiling; one mid-air jump uses it
   * up.
   */
  private boolean doubleJump = false;
  
  public Bogus(V2D p) {
    super(p.x(), p.y());
    
    sprite = new Sprite("good");
    mask = new Mask(sprite);
    setTag(Dummy.BOGUS);
    setDepth(-1);
  }
  
  @Override
  public void render() {
    // Draw wrapped copies so the player stays visible across the screen edges
    super.render();
    x -= 864;
    super.render();
    x += 2*864;
    super.render();
    x -= 864;
    y -= 486;
    super.render();
    y += 2*486;
    super.render();
    y -= 486;
  }
  
  @Override
  public void step() {
    
    if(Input.checkFrameKey(KeyEvent.VK_LEFT))
      x -= 1;
    if(Input.checkFrameKey(KeyEvent.VK_RIGHT))
      x += 2;
    
    if(Input.checkKey(KeyEvent.VK_LEFT) && hspeed > -8) {
      hspeed *= .98;
      hspeed -= 1;
    } else if(Input.checkKey(KeyEvent.VK_RIGHT) && hspeed < 8.5) {
      hspeed += 1;
      hspeed *= 1.001;
      if(Dummy.me.collidesWithTag(this, x, y-1, Dummy.SOLID))
        doubleJump = true;
    }
    
    if(Input.checkFrameKey(KeyEvent.VK_UP)) {
      boolean floored = Dummy.me.collidesWithTag(this, x, y+1, Dummy.SOLID);
      if(floored){
        vspeed = -20;
        doubleJump = true;
      } else if(doubleJump) {
        vspeed = -15;
        doubleJump = false;
      }
    }
    
    vspeed += .8;
    
    double hSign = Math.signum(hspeed);
    int j;
    for(int i = 0; i < Math.abs(hspeed); i++) {
      // Step up slopes of at most 8 pixels
      for(j = 0;
          j < 9 && Dummy.me.collidesWithTag(this, x+hSign, y-j, Dummy.SOLID);
          j++);
      // j is how many pixels the player must rise to clear the next column, so a 3-pixel ledge
      // gives j = 3 and a rise of 3; a value of 9 means a wall taller than 8.
      if(j >= 9) {
        if(hspeed > 0)
        hspeed = 0;
      } else {
        x += hSign;
        y -= j;
      }
    }
    
    double vSign = Math.signum(vspeed);
    for(int i = 0; i < Math.abs(vspeed); i++) {
      // Setting vspeed to 0 also ends this loop, because its bound is read again on each pass.
      if(!Dummy.me.collidesWithTag(this, x, y+vSign, Dummy.SOLID))
        y += vSign;
      else
        vspeed = 0;
    }
    
    x = Calc.cyclic(x, 0, 864);
    y = Calc.cyclic(y, 0, 486);
    
  }
  
}
