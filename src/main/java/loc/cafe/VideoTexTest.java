/*
 * Entity that decodes a video file into a texture and draws it at its position. The constructor
 * builds and starts the VideoTex. Each step tries to take the next frame within a 6 millisecond
 * span and restarts playback on a key press. dispose releases the texture along with the entity.
 */
package loc.cafe;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;
import fenlanix.util.TimeSpan;
import fenlanix.util.tex.VideoTex;
import fenlanix.util.tex.VideoTexBuilder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;

import world.Global;

public class VideoTexTest extends FenlanixEntityPosD.FenlanixEntityVXD<V2D> implements Ephemeral, Disposable {

    private VideoTex videoTex;

    public VideoTexTest( InstanceList list, int depth, V2D pos ) {
        super( list, depth, pos );

        final File videoFile = Global.contentRelative( "Cd.mp4" );
        final VideoTexBuilder builder = new VideoTexBuilder( BogusCore.egl, videoFile, 512, 512 ).
                setForcePots( false ).
                setMinFilter( true ).
                setMagFilter( true );
        // If building fails, the entity destroys itself and returns before start, so playback
        // never begins.
        try {
            videoTex = builder.makeVideoTex();
        } catch (IOException e) {
            destroy();
            e.printStackTrace();
            return;
        }

        videoTex.start();
    }

    @Override
    public void dispose( boolean isGLThread ) {
        super.dispose( isGLThread );

        videoTex.dispose( isGLThread );
    }

    @Override
    public void renderLerped( EntityStatePosD<V2D> lerped ) {
        final Tex tex = videoTex.tex();

        final MatrixStack mvm = BogusCore.egl.modelviewMatrix();
        mvm.push();
        mvm.translated( lerped.pos.x(), lerped.pos.y(), 0 );
        // The unit square is scaled to the texture size and then halved, so a texture 512 pixels
        // wide draws 256 wide.
        mvm.scalef( tex.width, tex.height, 1 );
        mvm.scalef( 0.5f, 0.5f, 1 );

        final MatrixStack txm = BogusCore.egl.textureMatrix();
        txm.push();
        txm.scalef( tex.xMult, tex.yMult, 1 );

        BogusCore.egl.enableTexture2D( tex, 0 );
        BogusCore.egl.nwSquare.render();

        // The pops mirror the pushes, so later rendering sees both matrices unchanged.
        txm.pop();
        mvm.pop();
    }

    @Override
    public void step() {
        videoTex.tryConsumeNextFrame( new TimeSpan( 6, TimeUnit.MILLISECONDS ) );

        // 82 is the R key
        if ( Input.checkFrameKey( 82 ) ) {
            videoTex.restart();
        }
    }
}
