/*
 * Plays the ending. It replaces Hug.me.bogus with itself, loops the flap sound and starts the
 * ending music. It then climbs while three Mini birgus fly in on alarms. Once climbing fast
 * enough, alpha rises, sliding the title in, awarding the win medal past 1 and ending the game
 * with WinMinigameException past 1.5.
 */
package mini.hug;

import audio.Audio;
import audio.Clip;

import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import mini.payment.Payment;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Understanding extends Bogus {

    private final Shake bodyShake = Hug.me.shake(), titleShake = Hug.me.shake();
    private final Clip flap = Audio.getClip("flap");
    private double alpha = 0;

    private final Sprite title = new Sprite("endtitle"), birgus = new Sprite("birgus");

    private ArrayList<Mini> birguses;
    private boolean wtf = false;

    public Understanding( float xsc ) {
        super( Hug.me.bogus.x, Hug.me.bogus.y, 3 );
        Hug.me.bogus = this;
        // After negation, hspeed keeps the sign of the passed value while xscale mirrors the
        // sprite to the opposite side.
        xsc *= -1;
        flap.setLooping(true);
        flap.play();
        Audio.playMusic(-1,0,1, "understanding.ogg");
        Audio.musicFrequency = 1.0F;
        Audio.musicVolume = 1.0F;
        sprite = new Sprite( "understanding" );
        hspeed = -1 * xsc;
        vspeed = 5;
        xscale = xsc;
        imageSpeed = .125F;
        setDepth(-900);
        birguses = new ArrayList<Mini>();
        birguses.add( new Mini( -100, -100, 75, 67 ) );
        birguses.add( new Mini( 200, 550, 250, 425 ) );
        birguses.add( new Mini( 930, 250, 785, 230 ) );
        wtf = true;
        // Alarm i releases birguses.get(i), so the three alarms match the three Mini entries.
        alarm[0] = 225;
        alarm[1] = 241;
        alarm[2] = 263;
    }

    public void alarmEvent(int i) {
        if( wtf ) birguses.get(i).approach = true;
    }

    public void step() {
        if( wtf ) {
            // hspeed eases toward -2 * xscale with divisor 20, and vspeed eases from 5 toward -8
            // with divisor 160. Exhaust spawns once vspeed drops below 2.
            hspeed = Calc.approachDiv( hspeed, -2 * xscale ,20 );
            vspeed = Calc.approachDiv( vspeed, -8 ,160 );
            if( vspeed < 2 ) {
                new Exhaust(x + 10, y - 40, xscale);
            }
            if( vspeed < -6 ) {
                // At 0.00088 per step, alpha needs about 1137 steps to pass 1 and about 1705 to
                // pass 1.5, roughly 19 and 28 seconds at 60 steps per second.
                alpha += .00088;
                if (alpha > 1) {
                    HugSpawner.win.award();
                }
                if( alpha > 1.5 ) throw new WinMinigameException();
            }
            if (sprite != null) {
                imageSingle += imageSpeed;
                while (imageSingle >= sprite.texture.length)
                    imageSingle -= sprite.texture.length;
            }
            imageSpeed = (float) (Calc.approachDiv(imageSpeed, .075, 20));
            // Key input scaled to 3 nudges x. The y nudge applies only while vspeed is negative,
            // just as y itself only moves then.
            V2D bonus = Payment.unitVectorFromKeyInput( 39, 38, 37, 40 ).multiply(3);
            x += hspeed + bonus.x();
            if (vspeed < 0) y += vspeed + bonus.y();

            if( birguses != null ) for( Mini m : birguses ) m.step();

            alarmStep();
        }
    }

    /**
     * Birgus positions are relative to the view, so they follow the camera. Once approach is set,
     * each step eases toward the goal with divisor 25 plus a sine wobble. Exhaust spawns on every
     * other step as ok toggles.
     */
    private class Mini {

        public double img;
        public boolean approach;
        public double x, y, goalX, goalY;
        private boolean ok = false;
        private Shake shake = Hug.me.shake();
        private double freqX = Calc.random(.1), freqY = Calc.random(.1);
        private double time = 0;

        public Mini( double x, double y, double goalX, double goalY ) {
            this.x = x;
            this.y = y;
            this.goalX = goalX;
            this.goalY = goalY;
            this.img = Calc.random(2);
        }

        public void step() {
            if( approach ) {
                x = Calc.approachDiv( x + Math.sin( time * freqX ) * 2, goalX, 25 );
                y = Calc.approachDiv( y + Math.cos( time * freqY ) * 2, goalY, 25 );
                if( ok ) new Exhaust( Hug.me.viewX + x, Hug.me.viewY + y, xscale );
                ok = !ok;
                time++;
            }
        }

        public void render() {
            birgus.render( ( (double) imageSingle + img ) % 2, Hug.me.viewX + x + shake.x, Hug.me.viewY + y + shake.y, (Understanding.this.xscale * .25F), .25F, (float) (shake.z/3), ColorF.WHITE );
        }

    }

    public void render() {
        if( wtf ) {
            if( birguses != null ) for( Mini m : birguses ) m.render();
            sprite.render(imageSingle, x + bodyShake.x, y + bodyShake.y - 50, Hug.SIZE * xscale, Hug.SIZE, (float) ( bodyShake.z / 14 ), ColorF.WHITE );
            // x = viewX - 432 + 864 * min(1, alpha): the title starts half a screen left of the
            // view at alpha 0 and stops at viewX + 432 once alpha reaches 1.
            title.render( 0, Hug.me.viewX + titleShake.x - 432 + 864 * Math.min( 1, alpha), Hug.me.viewY + titleShake.y + 343, 0.42F, 0.42F, (float) (titleShake.z/22), ColorF.WHITE );
        }
    }

}
