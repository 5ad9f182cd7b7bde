/*
 * Describes and draws one example block grid on a tutorial page. The constructor turns a text
 * picture into a byte grid through parseBlock, builds GL models for any outlines, and fixes the
 * top-left screen position from the orientation, scale and grid size. render works under that
 * translation and scale: it draws a black framed backdrop, each cell through Shapes.drawCell, then
 * pulsing outlines, rotated arrows and an optional good or bad badge. destroy disposes of the
 * outline models.
 */
package mini.tetris;

import static bogus.core.BogusCore.egl;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class TutorialGraphic
	{
	/**
	 * An arrow drawn over the grid; render treats x and y as cell coordinates and rotation as a
	 * count of quarter turns.
	 */
	public static class Arrow
		{
		int x,y,rotation;

		public Arrow(int x,int y,int rotation)
			{
			this.x=x;
			this.y=y;
			this.rotation=rotation;
			}
		}

	/**
	 * Screen-pixel anchor for all graphics; the orientation's ndx and ndy shift a graphic from it
	 * by X_OFFSET and Y_OFFSET, so graphics with different orientations sit apart on one page.
	 */
	private static final float CEN_X=432f;
	private static final float CEN_Y=400f-240f;
	private static final float X_OFFSET=160f;
	private static final float Y_OFFSET=96f;

	V2D pos;
	Compass orientation;
	byte[][] blocks;
	Arrow[] arrows;
	Outline[] outlines;
	GLRenderable[] outlineModels;
	/**
	 * A Boolean so that null means no badge; true shows the good texture and false the bad one.
	 */
	Boolean good;
	int width,height;
	float scale;
	/**
	 * Rows by which the frame's bottom margin is trimmed; the constructor also shifts the graphic
	 * down by half as many scaled cells.
	 */
	int ydown;

	public void destroy()
		{
		if(outlineModels!=null)
			{
			for(GLRenderable m:outlineModels)
				m.dispose(BogusCore.egl);
			// Setting the array to null makes a repeated destroy do nothing.
			outlineModels=null;
			}
		}

	public static byte[][] parseBlocks(String source)
		{
		// The limit of -1 keeps trailing empty lines, so rows may differ in length or be empty.
		// The constructor takes width from the longest row.
		String[] lines=source.split("\n",-1);
		byte[][] result=new byte[lines.length][];
		for(int y=0;y<lines.length;y++)
			{
			result[y]=new byte[lines[y].length()];
			for(int x=0;x<lines[y].length();x++)
				{
				char c=lines[y].charAt(x);
				int value=parseBlock(c);
				result[y][x]=(byte)value;
				}
			}
		return result;
		}

	public static int parseBlock(char c)
		{
		// Each of the seven listed characters maps to a cell code, and any other character throws
		// IllegalArgumentException. The (byte) casts make the codes for o, - and g negative ints,
		// but their low bits survive, so both the byte store in parseBlocks and the mask in
		// parseOutline see the intended bits.
		final int value;
		if(c=='0')
			value=0;
		else if(c=='C')
			value=3;
		else if(c=='M')
			value=4;
		else if(c=='Y')
			value=1;
		else if(c=='o')
			value=(byte)0x82;
		else if(c=='-')
			value=(byte)0x80;
		else if(c=='g')
			value=(byte)0x9F;
		else
			throw new IllegalArgumentException("Unknown character "+c);
		return value;
		}

	public static Outline parseOutline(char type,int color,int baseX,int baseY)
		{
		// Only the low five bits of the character's code select the entry in Shapes.targetShapes.
		return new Outline(color,baseX,baseY,Shapes.targetShapes[parseBlock(type)&0x1F]);
		}

	public TutorialGraphic(Compass orientation,int ydown,float scale,String blocks,Arrow[] arrows,Boolean good,Outline[] outlines)
		{
		this.orientation=orientation;
		this.ydown=ydown;
		this.scale=scale;
		this.blocks=parseBlocks(blocks);
		this.arrows=arrows;
		this.outlines=outlines;
		if(outlines!=null)
			{
			outlineModels=new GLRenderable[outlines.length];
			for(int i=0;i<outlineModels.length;i++)
				outlineModels[i]=outlines[i].genModel();
			}
		this.good=good;

		width=0;
		for(int i=0;i<this.blocks.length;i++)
			width=Math.max(width,this.blocks[i].length);
		height=this.blocks.length;

		// With ndx and ndy of 0, a two-column, two-row grid at scale 1.5 with ydown 1 gives x =
		// 432 - 2*48/2 = 384 and y = 160 + (-2+1)*48/2 = 136.
		int absx=(int)(CEN_X+orientation.ndx*X_OFFSET-(width*32*scale)/2f);
		int absy=(int)(CEN_Y+orientation.ndy*Y_OFFSET+((-height+ydown)*32*scale)/2f);
		pos=new V2D(absx,absy);
		}

	public void render()
		{
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translated(pos.x(),pos.y(),0);
		egl.modelviewMatrix().scalef(scale,scale,1f);

		egl.disableTexture();
		egl.setColor(ColorF.BLACK);

		egl.modelviewMatrix().push();
		egl.modelviewMatrix().scalef(32f,32f,1f);
		// In 32-pixel cell units the backdrop reaches one cell beyond the grid on each side,
		// except at the bottom: with ydown 1, the bottom edge lies at height, flush with the last
		// row.
		egl.nwSquare.render(new V2D(-1,-1),width+2,height+2-ydown,1.0);

		egl.setColor(ColorF.DKGRAY);
		ImmediateModeWrapper<GL3> im=egl.immediateMode();
		egl.setLineWidth(2f);
		im.glBegin(false,GL.GL_LINE_LOOP,2,false,0,0);
		im.glVertex2d(-1,-1);
		im.glVertex2d(width+1,-1);
		im.glVertex2d(width+1,height+1-ydown);
		im.glVertex2d(-1,height+1-ydown);
		im.glEnd();
		egl.setLineWidth(1f);
		egl.modelviewMatrix().pop();

		V2D place=new V2D();
		for(int j=0;j<height;j++)
			{
			place.y((j+0.5)*32);
			for(int i=0;i<blocks[j].length;i++)
				{
				place.x((i+0.5)*32);
				Shapes.drawCell(Tetris.instance(Tetris.class),blocks[j][i],place,1f);
				}
			}

		if(outlines!=null)
			{
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().scalef(32f,32f,1f);
			egl.disableTexture();
			egl.setLineWidth(2f);
			for(int i=0;i<outlineModels.length;i++)
				{
				// glow ranges from -0.25 to 0.75 and completes one cycle every 30 units of
				// sixtystage. phase offsets each outline by an equal share of that cycle. Positive
				// glow brightens additively, negative glow darkens through reverse multiply, and
				// the size of glow sets the grey level.
				final float phase=i/(float)outlineModels.length;
				final float glow=0.25f+0.5f*Calc.fastSin(((phase+Tetris.instance().sixtystage/30f)*2)*(float)Math.PI);
				final Outline o=outlines[i];
				egl.modelviewMatrix().push();
				egl.modelviewMatrix().translatef(o.baseX,o.baseY,0f);
				if(glow>0f)
					egl.setBlendMode(BlendMode.ADD);
				else
					egl.setBlendMode(BlendMode.REVERSE_MULTIPLY);
				egl.setColor(ColorF.BLACK.getMutableCopy().mix(ColorF.WHITE,Math.abs(glow)));
				GLRenderable r=outlineModels[i];
				r.render();
				egl.modelviewMatrix().pop();
				}
			egl.setLineWidth(1f);
			egl.setBlendMode(BlendMode.NORMAL_PRE);
			egl.modelviewMatrix().pop();
			}

		if(arrows!=null)
			{
			egl.setColor(ColorF.BOGUSBLUE);
			Tex arrow=TextureLib.tex("tutArrow");
			for(Arrow a:arrows)
				{
				// Places the arrow at the centre of its cell; a rotation of 1 turns the texture by
				// -π/2.
				place.set(a.x+0.5,a.y+0.5).multiply(32.0);
				OwgEntity2D.drawTexture(arrow,0f,place,Compass.CENTER,0.5,0.5,-Math.PI*a.rotation/2.0);
				}
			}

		if(good!=null)
			{
			egl.setColor(ColorF.WHITE);
			Tex t;
			if(good)
				t=TextureLib.tex("good");
			else
				t=TextureLib.tex("bad");
			// Places the badge centred under the grid, 1.75 cells below the top edge of the grid's
			// last row slot.
			place.set(width/2.0,height+1.75).multiply(32.0);
			OwgEntity2D.drawTexture(t,0f,place,Compass.CENTER,1.0,1.0,0.0);
			}

		egl.modelviewMatrix().pop();
		}
	}
