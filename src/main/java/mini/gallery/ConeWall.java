/*
 * A cone wall that blocks the player until it is clicked with an aggregate review at least its
 * value. It then plays a bone-driven collapse, sinks away and stops blocking. step pushes the
 * player out of a box around the wall while collision is on, advances the collapse frame and sink,
 * and eases an error pulse. render draws one cone per bone, records bone positions that shadow
 * draws, and runs the crumble shader while collapsing. Opened walls are stored by name in the
 * gallery state, and render reads that state to decide which walls show.
 */
package mini.gallery;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.awt.event.KeyEvent;
import java.io.File;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

public class ConeWall extends InteractiveEntity
{
	private final ObjModel cone;
	private final ObjModel coneCone;
	private final Armature collapse;
	private final File file;
	private final ConeWallProperties properties;
	/**
	 * step advances the frame by 2, so the collapse reaches 249 after 125 steps.
	 */
	private static final short COLLAPSE_LENGTH = 249;
	private short prevFrame = 0;
	private short frame = 0;
	private final String internalWallName;

	public ConeWall(InstanceList list, V3F pos, ObjModel cone, Armature collapse, ObjModel coneCone, File file,
			ConeWallProperties properties, String wallName)
	{
		super(list,pos);
		this.cone = cone;
		this.collapse = collapse;
		this.coneCone = coneCone;
		this.file = file;
		this.properties = properties;
		collapse.computeFrame(0, 1, false);
		// forward is (cos a, sin a) for zAngle a, and normal is its perpendicular; both are fixed
		// at construction. For example, zAngle 0 gives forward (1,0).
		this.normal = (this.forward = new V2F(Calc.fastCos(-properties.zAngle),-Calc.fastSin(-properties.zAngle))
				.normalize()).clone().perpendicular().normalize();
		// Holds one x,y pair per bone except bone 0, which render also skips.
		shadowXY = new float[(collapse.bones.length-1)*2];
		internalWallName=wallName;
	}

	/**
	 * Starts true, so the first render pass that is not pass 0 fills the shadow positions.
	 */
	boolean shadowDirty = true;
	final float[] shadowXY; 
	final V2F normal; //from conecone perspective
	final V2F forward; //from conecone perspective

	private boolean collapsing = false;

	@Override
	public boolean isMouseable()
	{
		return !collapsing;
	}
	
	private byte err = 0;
	private float errScale = 1;
	/**
	 * The previous value lets highlight interpolate the pulse between steps.
	 */
	private float errPrevScale = errScale;
	private static final float SINK_TARGET = 1F;

	@Override
	public void step()
	{
		errPrevScale = errScale;
		// After a failed click, err runs for 15 steps and grows the scale toward 1.25 at 0.1 per
		// step; after that the scale eases back to 1 at 0.05 per step.
		if (err > 0)
		{
			errScale = Calc.approachLin(errScale, 1.25F, 0.1F);
			err--;
		}
		else
		{
			errScale = Calc.approachLin(errScale, 1F, 0.05F);
		}
		boolean collision = true;
		if (collapsing)
		{
			if (frame < COLLAPSE_LENGTH)
			{
				prevFrame = frame;
				frame = (short) Math.min(COLLAPSE_LENGTH, frame+2);
			}
			// Collision stays on for frames below 80, the first 40 collapse steps. After that the
			// wall sinks 0.01 per step and is fully down after 100 steps.
			if (!(collision = frame < 80))
			{
				prevSink = sink;
				sink = Math.min(SINK_TARGET, sink+0.01f);
			}
		}
		if (collision)
		{
			Player p = Gallery.instance(Gallery.class).player;
			// Blocking applies only to a player between 1 below the base and 11 above it.
			if (p.pos.z() >= pos.z()-1 && p.pos.z() <= pos.z()+11F)
			{
				// The offset is taken in the wall's own axes. The box's half-thickness is scale
				// plus the player radius, and its half-length is 5*scale plus that radius.
				V2F offset = p.pos.asV2F().add(-pos.x(),-pos.y());
				float offsetDotNormal = offset.dot(normal);
				final double radius = properties.scale+p.radius;
				if (Math.abs(offsetDotNormal) < radius)
				{
					float offsetDotForward = offset.dot(forward);
					if (Math.abs(offsetDotForward) < 5*properties.scale+p.radius)
					{
						// The player keeps their position along the wall but is snapped to the
						// nearer face. For example, with scale 1 and radius 0.5, a normal offset
						// of 0.4 becomes 1.5.
						p.pos.set(pos.x(),pos.y(),p.pos.z())
						.add(this.forward.asV3D(),offsetDotForward)
						.add(this.normal.asV3D(),radius*Math.signum(offsetDotNormal));
					}
				}
			}
		}

		if (moused)
		{
			// The notice is reset to 30 on every step while the wall is hovered.
			Gallery.instance(Gallery.class).hud.yelpNotice = 30;
		}
		
		if (Gallery.DEBUG && moused)
		{
			// Q and E give a 0.05 step per frame; holding R applies it to scale, otherwise to
			// zAngle. Tab saves the properties to file.
			float adj = 0;
			if (Input.checkKey(KeyEvent.VK_Q))
			{
				adj = -0.05f;
			}
			else if (Input.checkKey(KeyEvent.VK_E))
			{
				adj = 0.05F;
			}
			if (Input.checkKey(KeyEvent.VK_R))
			{
				properties.scale+=adj;
			}
			else
			{
				properties.zAngle += adj;
			}
			if (Input.checkFrameKey(KeyEvent.VK_TAB))
			{
				ConeWallProperties.serializer.write(file, properties);
			}
		}
	}
	static String internalWallName(final V3F p)
	{
		// Coordinates are truncated toward zero: pos (-85.7, -41.2) gives "wall-85_-41".
		return new StringBuilder("wall").append((int)p.x()).append("_").append((int)p.y()).toString();
	}
	
	private float sink = 0;
	private float prevSink = sink;
	static final String FIRST_WALL = "wall-85_-41";
	static final String LAST_WALL = "wall-40_52";
	static final String SECOND_TO_LAST_WALL = "wall-53_21";

	@Override
	public void render()
	{
		final Gallery g = Gallery.instance(Gallery.class);
		//hide future walls
		if (sink < 1 && (g.state.hasKey(SECOND_TO_LAST_WALL) || (g.state.hasKey(FIRST_WALL) && !internalWallName.equals(LAST_WALL)) || internalWallName.equals(FIRST_WALL)))
		{
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translatef(pos.x(),pos.y(),pos.z());
			BogusCore.egl.modelviewMatrix().rotatef(properties.zAngle,0,0,1);
			BogusCore.egl.modelviewMatrix().scalef(properties.scale,properties.scale,properties.scale);
			// As sink goes from 0 to 1, s shrinks each cone from full size to nothing,
			// interpolated between steps.
			float s = 1-CellEntity.lerp(prevSink, sink, BogusCore.getInterp());
			final float[] work = new float[16];
			// Snapshots keep one value for the whole bone loop.
			final boolean collapsing = this.collapsing;
			final boolean dirty = shadowDirty;
			for (int i = 1; i < collapse.bones.length; i++)
			{
				BogusCore.egl.modelviewMatrix().push();
				collapse.bones[i].transformTo(BogusCore.egl, null, work);
				if (collapsing)
				{
					BogusCore.egl.modelviewMatrix().scalef(s,s,s);
				}
				// Shadow positions are refilled only on passes other than 0, and only when they
				// are stale or the bones are moving.
				if (g.pass != 0)
				{
					if (dirty || collapsing)
					{
						fillShadow(i-1);
					}
				}
				cone.render();
				BogusCore.egl.modelviewMatrix().pop();
			}
			if (g.pass != 0)
			{
				// Cleared only on passes that filled the shadow points.
				shadowDirty=false;
				// Pushed and popped under the same pass test, so the attribute stack stays
				// balanced.
				BogusCore.egl.pushAttribs(10);
				if (this.collapsing)
				{
					BogusCore.egl.useProgram(g.crumble);
					// ease is the collapse progress; frame 124 gives about 0.5. crumble rises from
					// 1 to 9 as the wall sinks.
					g.crumble.enableUniform1f("ease", frame/(float)COLLAPSE_LENGTH);
					g.crumble.enableUniform1f("crumble", 1+(1-s)*8);
					g.crumble.enableUniform1f("discardAt", 0.2F);
					BogusCore.egl.enableTexture2D(1, TextureLib.tex("construction crumble"), 0);
					// The pose blends the previous and current frames; the cones above were drawn
					// with the pose from the previous render call.
					collapse.computeFrame(prevFrame, 1, false);
					collapse.computeFrame(frame, BogusCore.getInterp(), false);
				}
			}
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translatef(0,5.28992F,5.60651F);
			BogusCore.egl.textureMatrix().push();
			// The texture scroll wraps every 100 steps and is smoothed by interp; step 250 at
			// interp 0.5 gives 0.505.
			BogusCore.egl.textureMatrix().translatef((Gallery.instance().currentStep%100+BogusCore.getInterp())/100.0F, 0, 0);
			coneCone.render();
			BogusCore.egl.textureMatrix().pop();
			BogusCore.egl.modelviewMatrix().pop();
			if (g.pass != 0)
			{
				BogusCore.egl.popAttribs();
			}
			BogusCore.egl.modelviewMatrix().pop();
		}
	}

	@Override
	public void highlight()
	{
		final Gallery g = Gallery.instance(Gallery.class);
		// After redrawing the wall, the base and the point 11*scale above it are projected into an
		// 864x486 window to find their screen heights.
		render();
		float[] modelview = BogusCore.egl.modelviewMatrix().getArray().clone();
		MatrixStack.transpose4x4f(modelview);
		float[] projection = BogusCore.egl.projectionMatrix().getArray().clone();
		MatrixStack.transpose4x4f(projection);
		float[] res = new float[3];
		int[] window = new int[]{0,0,864,486};
		BogusCore.egl.glu.gluProject(pos.x(), pos.y(), pos.z(), modelview, 0, projection, 0, window, 0, res, 0);
		// Flipped because gluProject measures y from the bottom.
		float bottom = 486-res[1];
		BogusCore.egl.glu.gluProject(pos.x(), pos.y(), pos.z()+11*properties.scale, modelview, 0, projection, 0, window, 0, res, 0);
		float top = 486-res[1];
		float z = 11;
		// keep the label on screen
		if (top < 40)
		{
			// The label height is shrunk so its top lands near y 40. For example, bottom 200 and
			// top 20 give z = 11*160/180, about 9.8.
			z*= (bottom-40)/(bottom-top);
		}
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(pos.x(),pos.y(),pos.z()+z*properties.scale);
		V3D pos = g.camera.getAppliedPos();
		BogusCore.egl.modelviewMatrix().rotated(Calc.dir(this.pos.x(), this.pos.y(), pos.x(), pos.y())+1.5707964F, 0,0,-1);
		BogusCore.egl.modelviewMatrix().rotatef(-1.5707964F, 1, 0,0);
		BogusCore.egl.pushAttribs(768);
		// With depth off, the label draws over the scene.
		BogusCore.egl.setDepthTestEnabled(false);
		BogusCore.egl.setDepthMask(false);
		// The label scale is 0.6 times the error pulse, so a failed click swells it to as much as
		// 0.75.
		float e = 0.6F*CellEntity.lerp(errPrevScale, errScale, BogusCore.getInterp());
		BogusCore.egl.modelviewMatrix().scalef(e,e,1);
		BogusCore.egl.modelviewMatrix().translatef(-4.4F, 0,0);
		g.yelp(new float[]{1,1,1,1,1}, BogusCore.egl.unitSquare, 2.2F, properties.value);
		BogusCore.egl.popAttribs();
		BogusCore.egl.modelviewMatrix().pop();
	}

	private void fillShadow(int i)
	{
		// Bone i+1 goes in slot i, scaled but unrotated; shadow applies zAngle itself.
		shadowXY[i*2]=collapse.bones[i+1].currentPosition[0]*properties.scale;
		shadowXY[i*2+1]=collapse.bones[i+1].currentPosition[1]*properties.scale;
	}
	
	@Override
	public void shadow(MatrixStack mv)
	{
		if (sink < 1)
		{
			// The shadow square is 1.5*scale wide and shrinks to nothing as the wall sinks.
			final float s = (1-CellEntity.lerp(prevSink, sink, BogusCore.getInterp()))*1.5F*properties.scale;
			mv.push();
			mv.translatef(pos.x(), pos.y(), pos.z()+0.1F);
			BogusCore.egl.modelviewMatrix().rotatef(properties.zAngle,0,0,1);
			for (int i = 0; i < collapse.bones.length-1; i++)
			{
				mv.push();
				mv.translatef(shadowXY[i*2], shadowXY[i*2+1],0);
				mv.scalef(s,s,1);
				BogusCore.egl.unitSquare.render();
				mv.pop();
			}
			mv.pop();
		}
	}

	private boolean moused = false;
	static final String FIRST_WALL_DOWN = "first wall nusted";
	
	@Override
	public void mouseOver()
	{
		moused =true;
	}

	@Override
	public void mouseLeave()
	{
		moused=false;
	}

	@Override
	public void mouseClicked()
	{
		final Gallery g = Gallery.instance(Gallery.class);
		// On success, FIRST_WALL_DOWN and this wall's name are stored, which feeds render's
		// visibility test.
		if (g.getAggregateReview() >= properties.value)
		{
			final Gallery.State s = Gallery.state();
			s.put(FIRST_WALL_DOWN);
			s.put(internalWallName);
			collapsing = true;
			Audio.play("crumble",pos.toDouble(),1,null,0.5);
			Audio.play("wall open",null,0.9,null,1);
		}
		else
		{
			// On failure, the player is flagged, the next error sound plays, and the 15-step pulse
			// restarts with an immediate 0.1 bump.
			g.player.onceCouldntOpen =true;
			g.err.next().play();
			err=15;
			errScale += 0.1F;
		}

	}
	
	@Override
	public String description()
	{
		// String.valueOf prints a null name as "null".
		String s = new StringBuilder(String.valueOf(properties.name)).append(" Under Construction").toString(); 
		if (Gallery.DEBUG)
		{
			return new StringBuilder(s).append(" (").append(internalWallName).append(")").toString();
		}
		return s;
	}

	@Override
	public void landedOn(Cylinder cylinder)
	{
	}

	@Override
	public float radius()
	{
		// A zero radius, with no solid or surface, means blocking is handled only by the box test
		// in step.
		return 0;
	}

	@Override
	public boolean isSolid()
	{
		return false;
	}

	@Override
	public boolean isSurface()
	{
		return false;
	}
}
