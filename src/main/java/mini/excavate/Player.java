/*
 * Drives a first-person player in a voxel world: each step reads mouse and keys, turns the view,
 * applies walking or flying movement and gravity, breaks, places or interacts with blocks, and
 * then hands off to the physics superclass. After every change in angle, position or world,
 * angleUpdated marches a short ray from head height and stores three Projection results. canBreak,
 * the block actions in step and an anonymous renderer entity all read those results to pick, act
 * on and outline the targeted block. The mouse is held at screen centre through a Robot, and the
 * flag mustResetMouse drops one frame's offset after a dialog closes, the inventory wheel closes
 * or the game unpauses. render draws a skybox or an orbiting photo camera into an off-screen
 * framebuffer, and dump and read save and restore the player in a tagged binary layout.
 */
package mini.excavate;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.minigame.PauseListener;
import bogus.minigame.PauseManager;
import bogus.settings.Settings;
import bogus.userInput.Input;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import fenlanix.Fenlanix;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mini.excavate.cubes.CubeImpl;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class Player extends PhysicsObject implements PauseListener {

	public static final double DEACTIVATE_DISTANCE = 32.0;

	/**
	 * Horizontal view angle in radians, kept in [0, 2π) by Calc.cyclic in step; angleV is pitch,
	 * clamped to ±π/2.
	 */
	private double angleH = 0.0;
	private double angleV = 0.0;
	/**
	 * Forward, sideways and up unit axes rebuilt from the angles by angleUpdated; they are read by
	 * rendering, audio and the block ray.
	 */
	public final V3D vx, vy, vz;

	// sleeping stuff
	private Chunk sleepingChunk = null;
	/**
	 * Block coordinates of the bed inside sleepingChunk, local to that chunk; a non-null
	 * sleepingChunk is the only sleeping flag.
	 */
	private int sleepingX, sleepingY, sleepingZ;

	/**
	 * Item captured on the first right-click frame; while the button is held, repeat placement
	 * goes on only while at least one of this item is left.
	 */
	private ItemWithUID currentlyPlacingItem = null;

	/**
	 * Step counters reset on an action: bongoTime limits repeat placement to one every 5 steps,
	 * pongoTime limits smash sounds to one after more than 6 steps, and mongoTime adds up
	 * horizontal distance to time footsteps.
	 */
	private long bongoTime = 0;
	private long pongoTime = 0;
	private double mongoTime = 0;

	/**
	 * Steps of stun left, set to 15 by stun() and counted down once per step; walking input is
	 * ignored while it is above zero.
	 */
	private short stun = 0;

	/**
	 * One cell found by the ray: a chunk plus chunk-local x, y and z. Only the chunk's origin is
	 * added to x and y; z is used as a world height directly.
	 */
	class Projection {
		final Chunk ch;
		final int xx, yy, zz;

		public Projection(Chunk ch, int xx, int yy, int zz) {
			this.ch = ch;
			this.xx = xx;
			this.yy = yy;
			this.zz = zz;
		}

		public int getBlockType() {
			return ch.get(xx, yy, zz);
		}
	}

	/**
	 * Throws a RuntimeException if a Robot can't be made, for example in a headless environment.
	 * The axis vectors must exist before angleUpdated runs, and the first centerMouse call sees
	 * mustResetMouse still true, so it drops any offset present at creation.
	 */
	public Player(Excavate ex, V3D pos, double angleH, double angleV) {
		super(ex, 1000, pos, 0.25, 1.7);

		try {
			robot = new Robot();
		} catch (AWTException e) {
			throw new RuntimeException(e);
		}

		this.inventory = ex.scenario.getPlayerStartInventory();

		this.angleH = angleH;
		this.angleV = angleV;

		this.vx = new V3D();
		this.vy = new V3D();
		this.vz = new V3D();

		angleUpdated();
		ex.getPauseManager().addPauseListener(this);
		centerMouse();

		// Separate entity that draws the targeting outlines; it shares projInteract, projEmpty,
		// projHit and canBreak with the player and has no step logic.
		projectionRenderer = new EntityBase(list, -999) {

			@Override
			public void beginStep() {
			}

			@Override
			public void step() {
			}

			@Override
			public void endStep() {
			}

			// Wire cube with corner i at (i&1, (i>>1)&1, (i>>2)&1): corner 5 is (1,0,1), for
			// example.
			HPRF cube = BogusCore.egl.genModel("ProjCube", false, false, 1, 3, false, 0, 0, 0);
			HPRF[] planes;

			{ // lines
				cube.addVertex(new VertexF(new float[] { 0, 0, 0 }, null, null, null, null));
				cube.addVertex(new VertexF(new float[] { 1, 0, 0 }, null, null, null, null));
				cube.addVertex(new VertexF(new float[] { 0, 1, 0 }, null, null, null, null));
				cube.addVertex(new VertexF(new float[] { 1, 1, 0 }, null, null, null, null));
				cube.addVertex(new VertexF(new float[] { 0, 0, 1 }, null, null, null, null));
				cube.addVertex(new VertexF(new float[] { 1, 0, 1 }, null, null, null, null));
				cube.addVertex(new VertexF(new float[] { 0, 1, 1 }, null, null, null, null));
				cube.addVertex(new VertexF(new float[] { 1, 1, 1 }, null, null, null, null));

				// Twelve edges as 24 line indices: four on the z=0 square, four on the z=1 square,
				// then four verticals.
				cube.addIndex(0);
				cube.addIndex(1);
				cube.addIndex(1);
				cube.addIndex(3);
				cube.addIndex(3);
				cube.addIndex(2);
				cube.addIndex(2);
				cube.addIndex(0);

				cube.addIndex(4);
				cube.addIndex(5);
				cube.addIndex(5);
				cube.addIndex(7);
				cube.addIndex(7);
				cube.addIndex(6);
				cube.addIndex(6);
				cube.addIndex(4);

				cube.addIndex(0);
				cube.addIndex(4);
				cube.addIndex(1);
				cube.addIndex(5);
				cube.addIndex(2);
				cube.addIndex(6);
				cube.addIndex(3);
				cube.addIndex(7);

				cube.end(BogusCore.egl);

				// Face outlines indexed to match canBreak's return: 0 top (z=1), 1 bottom (z=0), 2
				// x=1, 3 y=0, 4 x=0, 5 y=1; each reuses the cube's vertices as a line loop.
				planes = new HPRF[6];
				planes[0] = BogusCore.egl.genModelFrom(cube, GL.GL_LINE_LOOP, "TFace");
				{
					planes[0].addIndex(4);
					planes[0].addIndex(6);
					planes[0].addIndex(7);
					planes[0].addIndex(5);

					planes[0].end(BogusCore.egl);
				}
				planes[1] = BogusCore.egl.genModelFrom(cube, GL.GL_LINE_LOOP, "BFace");
				{
					planes[1].addIndex(0);
					planes[1].addIndex(2);
					planes[1].addIndex(3);
					planes[1].addIndex(1);

					planes[1].end(BogusCore.egl);
				}
				planes[2] = BogusCore.egl.genModelFrom(cube, GL.GL_LINE_LOOP, "EFace");
				{
					planes[2].addIndex(1);
					planes[2].addIndex(5);
					planes[2].addIndex(7);
					planes[2].addIndex(3);

					planes[2].end(BogusCore.egl);
				}
				planes[3] = BogusCore.egl.genModelFrom(cube, GL.GL_LINE_LOOP, "NFace");
				{
					planes[3].addIndex(0);
					planes[3].addIndex(1);
					planes[3].addIndex(5);
					planes[3].addIndex(4);

					planes[3].end(BogusCore.egl);
				}
				planes[4] = BogusCore.egl.genModelFrom(cube, GL.GL_LINE_LOOP, "WFace");
				{
					planes[4].addIndex(0);
					planes[4].addIndex(4);
					planes[4].addIndex(6);
					planes[4].addIndex(2);

					planes[4].end(BogusCore.egl);
				}
				planes[5] = BogusCore.egl.genModelFrom(cube, GL.GL_LINE_LOOP, "SFace");
				{
					planes[5].addIndex(2);
					planes[5].addIndex(3);
					planes[5].addIndex(7);
					planes[5].addIndex(6);

					planes[5].end(BogusCore.egl);
				}

			}

			@Override
			public void render() {
				BogusCore.egl.disableTexture();

				MatrixStack mv = BogusCore.egl.modelviewMatrix();
				{
					BogusCore.egl.setLineWidth(2);

					mv.push();
					{
						// Pulls every outline 0.005 units back toward the eye along the view
						// direction, so the lines are not hidden inside the block surface they
						// trace.
						mv.translated(vx.x() * -0.005, vx.y() * -0.005, vx.z() * -0.005);

						// An interactable block takes priority: its whole cube is drawn in
						// translucent cyan and no face outline is drawn.
						if (projInteract != null) {
							BogusCore.egl.setColor(0, 1, 1, 0.33f);

							mv.push();
							{
								mv.translatef(projInteract.ch.getWorldX() + projInteract.xx, projInteract.ch.getWorldY() + projInteract.yy, projInteract.zz);
								cube.render();
							}
							mv.pop();

						} else {
							int side = canBreak();
							if (side != -1) {
								// The face is drawn red when the free cell overlaps the player,
								// which is the case where a right-click placement is refused, and
								// orange otherwise.
								boolean special = projEmpty.ch.intersects(Player.this, projEmpty.xx, projEmpty.yy, projEmpty.zz);
								BogusCore.egl.setColor(1, special ? 0 : 0.5f, 0, 0.67f);

								mv.push();
								{
									mv.translatef(projHit.ch.getWorldX() + projHit.xx, projHit.ch.getWorldY() + projHit.yy, projHit.zz);
									planes[side].render();
								}
								mv.pop();
							}

						}
					}
					mv.pop();

					BogusCore.egl.setLineWidth(1);
				}
			}

			// Only the line cube is disposed here; the player's own destroy calls this method.
			@Override
			public void destroy() {
				super.destroy();

				cube.dispose(BogusCore.egl);
				cube = null;
			}
		};
	}

	/**
	 * Set by angleUpdated: the first solid interactable cell, the last free cell before the hit,
	 * and the first blocking cell. Any of them may be null.
	 */
	Projection projInteract = null;
	Projection projEmpty = null;
	Projection projHit = null;

	public PlayerInventory inventory;

	/**
	 * Returns the mouse offset since the last call. It returns (0,0) and leaves the cursor free
	 * while the player can't be controlled, so dialogs and the inventory wheel can use the
	 * pointer. When mustResetMouse is set, it still recentres the cursor but discards the offset,
	 * so the jump the recentring causes does not turn the view.
	 */
	public Point centerMouse() {
		if (!isControllable())
			return new Point();

		Point p = Fenlanix.centerMouse(robot);
		if (mustResetMouse) {
			mustResetMouse = false;
			return new Point();
		}
		return p;
	}

	/**
	 * Rebuilds the view axes and then re-runs the block ray. Callers must invoke it whenever the
	 * angles, the position or nearby blocks change, or the stored projections go stale.
	 */
	private void angleUpdated() {
		double xh = Math.cos(angleH);
		double yh = -Math.sin(angleH);
		double xv = Math.cos(angleV);
		double yv = Math.sin(angleV);

		// Forward is the spherical direction from yaw and pitch, sideways is horizontal, and up is
		// their cross product. With angleH = 0 and angleV = 0, vx = (1,0,0) and vy = (0,1,0).
		vx.set(xh * xv, yh * xv, yv);
		vy.set(-yh, xh, 0);
		vz.setCross(vx, vy);

		// The ray starts 1.6 above the feet and advances 1/32 of a unit per step for up to 3.5
		// units (112 samples). It ends early on a missing chunk, on unloaded data, or on a hit.
		V3D proj = pos.clone().add(0, 0, 1.6);
		projInteract = null;
		projEmpty = null;
		projHit = null;
		for (double dist = 0; dist < 3.5 && projHit == null; dist += 0.03125) {
			proj.add(vx, 0.03125);

			Chunk ch = ex.grid.getChunk(proj.x(), proj.y());
			if (ch == null)
				break;
			// Chunk-local cell indices; pz is the world height, because chunks only divide the x
			// and y axes.
			int px = Calc.limit((int) (proj.x() - ch.getWorldX()), 0, 24);
			int py = Calc.limit((int) (proj.y() - ch.getWorldY()), 0, 24);
			int pz = (int) (proj.z());

			byte[] data = ch.state.getDataIfLoaded(true);
			if (data == null)
				break;
			int val;
			if (pz >= 0 && pz < 48) {
				// Data is stored z-major in 24×24×48 chunks: cell (px=4, py=3, pz=2) is at 2*576 +
				// 3*24 + 4 = 1228. The mask reads the byte as a type from 0 to 255.
				val = data[pz * 24 * 24 + py * 24 + px] & 0xFF;
				CubeImpl cube = Excavate.CUBES[val].impl;
				byte solidity = cube.isSolid(ch, px, py, pz);
				// Only the first interactable solid cell along the ray is kept; the ray keeps
				// going after it.
				if (projInteract == null && solidity >= 1 && cube.canInteract(ch, px, py, pz, inventory)) {
					projInteract = new Projection(ch, px, py, pz);
				}

				// Solidity 2 or more always stops the ray. Solidity 1 stops it only when the cell
				// doesn't overlap the player's own body, so the ray passes through such a block
				// while the player is standing in it.
				if (solidity >= 2 || (solidity >= 1 && !ch.intersects(this, px, py, pz))) {
					projHit = new Projection(ch, px, py, pz);
					return;
				}

				// Only fully empty cells update projEmpty, so it ends up as the last free cell in
				// front of the hit.
				if (solidity == 0) {
					projEmpty = new Projection(ch, px, py, pz);
				}
			} else {
				// Samples above or below the 0–47 height range count as empty; the placement code
				// later rejects them with a message.
				projEmpty = new Projection(ch, px, py, pz);
			}
		}
	}

	@Override
	public void beginStep() {
	}

	/**
	 * The order matters: input and angles come first, then movement and block actions, then
	 * damping, then the superclass step; the ray is refreshed after movement so targeting matches
	 * the new position.
	 */
	@Override
	public void step() {
		boolean angleDirty = false;

		if (stun > 0) {
			stun--;
		}

		Point offset = centerMouse();
		if (offset.x != 0 || offset.y != 0) {

			// The offset is scaled by sensitivity, clamped to ±160, then turned into radians by
			// /600. An offset.x of 10 at sensitivity 1 turns the yaw by 10/600 ≈ 0.0167 rad. Pitch
			// turns at three quarters of that rate.
			float moveX = -Calc.limit(offset.x * Settings.settings.mouseSensitivity, -160f, 160f);
			float moveY = Calc.limit(offset.y * Settings.settings.mouseSensitivity, -160f, 160f);

			angleH = Calc.cyclic(angleH + moveX / 600.0, 0.0, Math.PI * 2);
			angleV = Calc.limit(angleV - moveY / 600.0 * 3.0 / 4, -Math.PI / 2, Math.PI / 2);

			angleDirty = true;
		}

		// Three states: null keeps the inventory wheel as it is, and later checks override earlier
		// ones. The last check forces it closed during dialogs, sleep or photo mode.
		Boolean invSelectUpdate = null;

		if (Input.checkFrameKey(KeyEvent.VK_I))
			invSelectUpdate = !invSelect;
		if (Input.checkFrameKey(KeyEvent.VK_TAB))
			invSelectUpdate = true;
		if (Input.checkKeyReleased(KeyEvent.VK_TAB))
			invSelectUpdate = false;
		if (Input.checkButtonReleased(MouseEvent.BUTTON1))
			invSelectUpdate = false;
		if (numDialogs > 0 || isSleeping() || ex.photo != null)
			invSelectUpdate = false;

		if (Boolean.TRUE.equals(invSelectUpdate) && !invSelect) {
			if (!invSelect) {
				double angle = ex.hud.getDirectionTo(inventory.getSelectedItem());
				// When the wheel opens, the cursor is moved onto an ellipse around the centre of a
				// 16:9 letterbox, toward the HUD direction of the selected item. At an angle of 0
				// this is (0.725, 0.5) as fractions of the box.
				Fenlanix.pointMouse(robot, Calc.computeLetterbox(BogusCore.panel.getWidth(), BogusCore.panel.getHeight(), 1.7777777777777777), new float[] { 0.5f + 0.22500001f * (float) Math.cos(angle), 0.5f - 0.4f * (float) Math.sin(angle) });
			}
			invSelect = true;
		}
		// Closing the wheel sets mustResetMouse so the next centerMouse call drops the jump back
		// to centre.
		if (Boolean.FALSE.equals(invSelectUpdate) && invSelect) {
			invSelect = false;
			mustResetMouse = true;
		}

		if (this.invSelect) {
			// Grows by 0.3334 each step and is clamped at 1, so the timer is full after three
			// steps; it drops to 0 as soon as the wheel closes.
			if (invSelectTimer < 1) {
				invSelectTimer = Math.min(invSelectTimer + 0.3334f, 1);
			}
		} else {
			invSelectTimer = 0;
		}

		if (Input.checkFrameKey(KeyEvent.VK_O) && numDialogs == 0 && !invSelect && ex.photo == null) {
			new ObjectivesUI(ex, ex.scenario.getObjectives());
		}

		// Flying zeroes speed and moves pos directly by 0.75 per key along vx, so looking up while
		// pressing W also climbs.
		if (fly && isControllable()) { // fly code
			speed.set(0, 0, 0);

			if (Input.checkKey(KeyEvent.VK_W))
				pos.add(vx, 0.75);
			if (Input.checkKey(KeyEvent.VK_S))
				pos.add(vx, -0.75);

			if (Input.checkKey(KeyEvent.VK_A))
				pos.add(vy, -0.75);
			if (Input.checkKey(KeyEvent.VK_D))
				pos.add(vy, 0.75);
		}

		// Gravity: 0.0327 is taken off vertical speed each step unless flying or sleeping.
		if (!fly && !isSleeping()) {
			speed.p[2] -= 0.0327;
		}

		// Cleared every step, so crouch only holds while Shift is down during a controllable step.
		crouch = false;

		// Walking uses yaw-only axes so pitch doesn't slow forward motion.
		if (!fly && isControllable()) { // !fly
			V3D px = new V3D(Math.cos(angleH), -Math.sin(angleH), 0);
			V3D py = new V3D(-px.y(), px.x(), 0);

			if (Input.checkKey(KeyEvent.VK_SHIFT))
				crouch = true;

			if (stun <= 0) {
				double speedScale = crouch ? 0.33 : 1.0;
				// Acceleration shrinks with speed already in that direction: at 0.5 forward along
				// px, W adds 0.75 − 0.25 = 0.5. Crouching scales it by 0.33.
				if (Input.checkKey(KeyEvent.VK_W))
					speed.add(px, speedScale * (0.75 - Math.max(0, px.dot(speed) / 2)));
				if (Input.checkKey(KeyEvent.VK_S))
					speed.add(px, speedScale * (-0.75 + Math.max(0, -px.dot(speed) / 2)));

				if (Input.checkKey(KeyEvent.VK_A))
					speed.add(py, speedScale * (-0.75 + Math.max(0, -py.dot(speed) / 2)));
				if (Input.checkKey(KeyEvent.VK_D))
					speed.add(py, speedScale * (0.75 - Math.max(0, py.dot(speed) / 2)));
			}

			if (Input.checkButton(MouseEvent.BUTTON1)) { // smash
				if (projHit != null && canBreak() != -1) {
					// Each held step adds 0.1 damage to the hit cell; canBreak also requires a
					// free cell next to one of its faces.
					final boolean destroyed = projHit.ch.doDamage(projHit.xx, projHit.yy, projHit.zz, 0.1);
					// A hit sound plays on the press frame, then at most once every 7 held steps.
					// The block is looked up again before it is cleared so the sound matches its
					// type.
					if (Input.checkFrameButton(MouseEvent.BUTTON1) || pongoTime > 6) {
						pongoTime = 0;
						Audio.play(Excavate.CUBES[projHit.ch.get(projHit.xx, projHit.yy, projHit.zz)].impl.getSound() + ((int) (1 + Math.random() * 4)), projHit.ch.pos(projHit.xx, projHit.yy, projHit.zz), 1.0, null, 0.95 + Math.random() * 0.1);
					}

					// A destroyed block changes what the ray sees, so the targets are rebuilt at
					// the end of the step.
					if (destroyed) {
						projHit.ch.clear(projHit.xx, projHit.yy, projHit.zz, inventory);

						angleDirty = true;
					}
				}
			} else if (Input.checkButton(MouseEvent.BUTTON3)) { // build
				// Interaction fires only on the press frame, never while the button is held.
				if (projInteract != null) {
					if (Input.checkFrameButton(MouseEvent.BUTTON3)) {
						Excavate.CUBES[projInteract.getBlockType()].impl.interact(projInteract.ch, projInteract.xx, projInteract.yy, projInteract.zz, inventory);
						angleDirty = true;
					}
				} else {
					// Placement happens on the press frame, then repeats every 5 held steps while
					// the captured item is still in the inventory.
					boolean okToPlace = false;
					if (Input.checkFrameButton(MouseEvent.BUTTON3)) {
						currentlyPlacingItem = inventory.getSelectedItem();
						okToPlace = true;
					} else {
						if (bongoTime >= 5) {
							okToPlace = currentlyPlacingItem != null && inventory.count(currentlyPlacingItem) > 0;
						}
					}

					if (okToPlace) {
						bongoTime = 0;

						// The block goes into projEmpty, the free cell next to the face of
						// projHit, and only when that cell doesn't overlap the player.
						if (canBreak() != -1) {
							if (!projEmpty.ch.intersects(this, projEmpty.xx, projEmpty.yy, projEmpty.zz)) {
								try {
									if (projEmpty.zz < 0)
										throw new PlacementException("Block is too low down!");
									if (projEmpty.zz >= 48)
										throw new PlacementException("Block is too high up!");
									// Yaw is snapped to one of four directions: angleH = 0 gives
									// (int) 2.5 = 2 and angleH = π/2 gives 3. The result is
									// wrapped by Calc.cyclic into 4 values.
									int direction = Calc.cyclic((int) (angleH * 2 / (float) Math.PI + 2.5), 4);

									ItemWithUID item = inventory.getSelectedItem();
									if (item == null) {
										throw new PlacementException("You have no objects...");
									}

									// The item currently selected at this moment is placed and one
									// is taken; the scenario is then told which voxel received it.
									item.item.placer.placeItem(projEmpty.ch, projEmpty.xx, projEmpty.yy, projEmpty.zz, item.uid, direction);
									inventory.take();
									ex.scenario.itemPlaced(new ItemLoc.VoxelLoc(projEmpty.ch, projEmpty.xx, projEmpty.yy, projEmpty.zz), item, 1);

									angleDirty = true;
								} catch (PlacementException e) {
									System.out.println("Cannot place object: " + e.getMessage());
								}
							}
						}
					}
				}
			}

			// Jumping sets vertical speed to 0.25 and plays a footstep sound. groundType is only
			// non-null if ground ran during the previous step's physics.
			if (Input.checkKey(KeyEvent.VK_SPACE) && groundType != null) {
				speed.p[2] = 0.25;
				Audio.play(groundType.getSound() + ((int) (1 + Math.random() * 4)), pos.p, 0.75, speed.p, 0.7 + Math.random() * 0.1);
			}
		} else { // not controllable; check if maybe we're sleeping and need to quit
			// The only way out of sleep: a right-click press while not in photo mode. The player
			// wakes at the stored bed cell, facing the current yaw.
			if (isSleeping() && ex.photo == null && Input.checkFrameButton(MouseEvent.BUTTON3)) {
				setSleeping(sleepingChunk, sleepingX, sleepingY, sleepingZ, angleH, false);
			}
		}

		// crouchAmt ramps 0.2 per step, so the eye drops fully in five steps; getEyePos uses it.
		if (crouch) {
			crouchAmt = Math.min(crouchAmt + 0.2f, 1);
		} else {
			crouchAmt = Math.max(crouchAmt - 0.2f, 0);
		}

		if (!fly) {
			if (stun <= 0) {
				// This branch runs only when stun is 0, so the factor is 0.25 and three quarters
				// of horizontal speed is removed each step.
				double factor = Math.min(0.25 + 0.75 * stun / 15.0, 1.0);
				speed.p[0] *= factor;
				speed.p[1] *= factor;
			}

			// Footstep timing: mongoTime is −1 when idle, 0 on the first moving step, then adds up
			// horizontal distance and wraps to 0 after 1.75. ground plays a step sound each time
			// the value is exactly 0.
			if (gnd && (Math.abs(speed.x()) + Math.abs(speed.y())) > 0.01) {
				if (mongoTime < 0) {
					mongoTime = 0;
				} else {
					mongoTime += Calc.dist(speed.x(), speed.y());
					if (mongoTime > 1.75) {
						mongoTime = 0;
					}
				}
			} else {
				mongoTime = -1;
			}
		}

		// Any movement shifts the ray's starting point, so the targets are rebuilt.
		if (!speed.isZero())
			angleDirty = true;

		if (gnd && crouch && ex.grid.isOnGround(this)) {
			preventFall = true;
		} else {
			preventFall = false;
		}

		// Cleared before the superclass step so that only ground contact during that call sets it
		// again.
		this.groundType = null;
		super.step();

		// Stores this step's ground state so ground can tell a landing apart from staying on the
		// ground.
		pGnd = gnd;

		if (angleDirty)
			angleUpdated();
		bongoTime++;
		pongoTime++;
	}

	/**
	 * Blocks walking input for 15 steps and plays two impact sounds at the player.
	 */
	public void stun() {
		stun = 15;
		Audio.play("ugh", pos.p, 1.0, speed.p, 0.9 + Math.random() * 0.2);
		Audio.play("car_crash", pos.p, 0.2, speed.p, 0.75 + Math.random() * 0.5);
	}

	private boolean tutorialComplete = false;
	private boolean invSelect = false;
	private float invSelectTimer = 0;
	private Robot robot;
	private boolean mustResetMouse = true;
	private int numDialogs = 0;

	/**
	 * The player can be controlled only with no inventory wheel, no open dialogs, no sleep and no
	 * photo mode.
	 */
	private boolean isControllable() {
		if (!invSelect && numDialogs == 0 && !isSleeping() && ex.photo == null)
			return true;
		return false;
	}

	/**
	 * Returns the face index (0–5, matching planes) of projHit that faces projEmpty, or −1 when
	 * either is null or the two cells differ along more than one axis. Example: free cell directly
	 * above the hit cell gives dz = 1, so 0 (top).
	 */
	private int canBreak() {
		if (this.projHit == null || this.projEmpty == null) {
			return -1;
		}

		// World coordinates are compared through the sign of the difference only, so cells that
		// are apart along a single axis still count.
		byte dx = (byte) Math.signum((this.projEmpty.ch.getWorldX() + this.projEmpty.xx) - (this.projHit.ch.getWorldX() + this.projHit.xx));
		byte dy = (byte) Math.signum((this.projEmpty.ch.getWorldY() + this.projEmpty.yy) - (this.projHit.ch.getWorldY() + this.projHit.yy));
		byte dz = (byte) Math.signum((this.projEmpty.zz) - (this.projHit.zz));
		if ((Math.abs(dx) + Math.abs(dy) + Math.abs(dz)) != 1) {
			return -1;
		}

		if (dz == 1) {
			return 0;
		} else if (dz == -1) {
			return 1;
		} else if (dx == 1) {
			return 2;
		} else if (dy == -1) {
			return 3;
		} else if (dx == -1) {
			return 4;
		} else if (dy == 1) {
			return 5;
		}
		return -1;
	}

	/**
	 * Feeds the audio listener the position, forward and up axes and velocity once the step is
	 * finished.
	 */
	@Override
	public void endStep() {
		Audio.setCameraOrientation(pos.toDouble(), vx.toDouble(), vz.toDouble(), speed.toDouble());
	}

	private EntityBase projectionRenderer;

	/**
	 * Also destroys the outline entity and stops pause notifications; neither may be used
	 * afterwards.
	 */
	@Override
	public void destroy() {
		super.destroy();

		projectionRenderer.destroy();
		projectionRenderer = null;

		ex.getPauseManager().removePauseListener(this);
	}

	@Override
	public void render() {
		BogusCore.egl.pushAttribs(5L);

		// The scene is drawn at 288×162 (16:9) into the world's screen framebuffer.
		BogusCore.egl.setViewport(0, 0, 288, 162);
		BogusCore.egl.enableFramebuffer(ex.screenFBO);

		BogusCore.egl.clearScreen(ex.skyColor);

		MatrixStack pj = BogusCore.egl.projectionMatrix();
		{
			pj.identity();
			// Photo mode uses a fixed orthographic box instead of the 45° perspective.
			if (ex.photo != null) {
				// Ortho with -36 - 36 and 8 - 48.5
				pj.ortho(-36f, 36f, 8f, 48.5f, 0.0625f, ex.zFar);
			} else {
				pj.perspective((float) Math.PI / 4, 1.7777778f, 0.0625f, ex.zFar);
			}
		}

		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		{
			mv.identity();
			// The x axis is mirrored for every camera mode.
			mv.scaled(-1, 1, 1);

			if (ex.photo != null) {
				// camera orbits a fixed centre point
				float cenX = 12 + 0, cenY = 36, cenZ = 0;
				// The photo camera orbits a radius of 24 around (12, 36, 0) in the horizontal
				// plane at the photo's angle.
				float offX = (float) Math.cos(ex.photo.angle) * 24;
				float offY = -(float) Math.sin(ex.photo.angle) * 24;
				mv.lookAt(new V3D(cenX + offX, cenY + offY, cenZ), new V3D(cenX, cenY, cenZ), V3D.Z);
			} else {
				V3D eyePos = getEyePos();
				mv.lookAt(eyePos, eyePos.clone().add(this.vx), this.vz);

				// Clamping the sky textures avoids wrap-around seams at the edges of the cube
				// faces.
				TextureLib.tex("cube_b").setRepeating(BogusCore.egl, false, false);
				TextureLib.tex("cube_t").setRepeating(BogusCore.egl, false, false);

				TextureLib.tex("cube_e").setRepeating(BogusCore.egl, false, false);
				TextureLib.tex("cube_n").setRepeating(BogusCore.egl, false, false);
				TextureLib.tex("cube_s").setRepeating(BogusCore.egl, false, false);
				TextureLib.tex("cube_w").setRepeating(BogusCore.egl, false, false);

				ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();

				// Two unit quads built every frame: tb lies in the z = −0.99 plane and sd in the x
				// = +0.99 plane. Rotating them produces all six sky faces.
				GLRenderable tb = im.glBegin(true, GL.GL_TRIANGLE_STRIP, 3, true, 0, 2);
				{
					im.glTexCoord2f(0, 0);
					im.glVertex3f(-1, -1, -0.99f);

					im.glTexCoord2f(1, 0);
					im.glVertex3f(1, -1, -0.99f);

					im.glTexCoord2f(0, 1);
					im.glVertex3f(-1, 1, -0.99f);

					im.glTexCoord2f(1, 1);
					im.glVertex3f(1, 1, -0.99f);
				}
				im.glEnd();

				GLRenderable sd = im.glBegin(true, GL.GL_TRIANGLE_STRIP, 3, true, 0, 2);
				{
					im.glTexCoord2f(0, 0);
					im.glVertex3f(+0.99f, -1, 1);

					im.glTexCoord2f(1, 0);
					im.glVertex3f(+0.99f, 1, 1);

					im.glTexCoord2f(0, 1);
					im.glVertex3f(+0.99f, -1, -1);

					im.glTexCoord2f(1, 1);
					im.glVertex3f(+0.99f, 1, -1);
				}
				im.glEnd();

				BogusCore.egl.useDefaultProgram();
				// The sky is drawn with depth testing, culling and fog off so it never hides or
				// clips world geometry; these are restored at the end of render.
				BogusCore.egl.setDepthTestEnabled(false);
				BogusCore.egl.setCullFaceEnabled(false);
				BogusCore.egl.setFogEnabled(false);
				BogusCore.egl.setColor(ColorF.WHITE);

				mv.push();
				{
					mv.translated(eyePos.x(), eyePos.y(), eyePos.z());
					// The sky cube is centred on the eye and scaled by 16, so it moves with the
					// camera and never gets closer.
					mv.scalef(16f, 16f, 16f);

					mv.push();
					{
						mv.rotatef((float) Math.PI / 2, 0, 0, -1);

						BogusCore.egl.enableTexture2D(TextureLib.tex("cube_b"), 0);
						tb.render();
						// A half turn about x flips the bottom quad to the top.
						mv.rotatef((float) Math.PI, 1, 0, 0);
						BogusCore.egl.enableTexture2D(TextureLib.tex("cube_t"), 0);
						tb.render();
					}
					mv.pop();

					BogusCore.egl.enableTexture2D(TextureLib.tex("cube_e"), 0);
					sd.render();

					// Each quarter turn about −z moves the side quad to the next wall: east,
					// north, west, then south.
					mv.rotatef((float) Math.PI / 2, 0, 0, -1);
					BogusCore.egl.enableTexture2D(TextureLib.tex("cube_n"), 0);
					sd.render();

					mv.rotatef((float) Math.PI / 2, 0, 0, -1);
					BogusCore.egl.enableTexture2D(TextureLib.tex("cube_w"), 0);
					sd.render();

					mv.rotatef((float) Math.PI / 2, 0, 0, -1);
					BogusCore.egl.enableTexture2D(TextureLib.tex("cube_s"), 0);
					sd.render();
				}
				mv.pop();

				// The temporary quads are released every frame.
				tb.dispose(BogusCore.egl);
				sd.dispose(BogusCore.egl);
			}
		}

		// Restores depth, back-face culling and fog (from 56 to the far plane) for the world drawn
		// after this.
		BogusCore.egl.setDepthTestEnabled(true);
		BogusCore.egl.setDepthFunc(GL.GL_LEQUAL);

		BogusCore.egl.setCullFaceEnabled(true);
		BogusCore.egl.setCullFace(GL.GL_BACK);

		BogusCore.egl.setFog(ColorF.ZERO, 56f, ex.zFar);
		BogusCore.egl.setFogEnabled(true);
	}

	/**
	 * The eye sits 1.6 above the feet and drops by up to 0.3 while crouching.
	 */
	public V3D getEyePos() {
		return pos.clone().add(0, 0, 1.6 - crouchAmt * 0.3);
	}

	private boolean crouch = false;
	private float crouchAmt = 0;

	/**
	 * On landing (not on ground the step before) a louder step sound plays and mongoTime is set to
	 * 0.001, which keeps the exact-zero footstep check from playing a second sound in the same
	 * call.
	 */
	@Override
	protected void ground(CubeImpl geometry, V3D closestPoint, double gHeight, V3D hDiff, double d, byte topologyLevel, byte passIndex) {
		if (!pGnd) {
			Audio.play(geometry.getSound() + ((int) (1 + Math.random() * 4)), pos.p, 0.5, speed.p, 0.7 + Math.random() * 0.1);
			mongoTime = 0.001;
		}

		if (mongoTime == 0) {
			Audio.play(geometry.getSound() + ((int) (1 + Math.random() * 4)), pos.p, 0.25, speed.p, 0.7 + Math.random() * 0.1);
		}

		this.groundType = geometry;
		super.ground(geometry, closestPoint, gHeight, hDiff, d, topologyLevel, passIndex);
	}

	private CubeImpl groundType = null;
	private boolean pGnd = false;
	private boolean fly = false;

	/**
	 * After unpausing, the first mouse offset is dropped so movement made while paused doesn't
	 * turn the view.
	 */
	@Override
	public void pauseStateChanged(PauseManager pauseManager, boolean paused) {
		if (!paused)
			mustResetMouse = true;
	}

	public void tutorialCompleted() {
		this.tutorialComplete = true;
	}

	public boolean isTutorialComplete() {
		return tutorialComplete;
	}

	public boolean getInvSelect() {
		return invSelect;
	}

	public float getInvSelectTimer() {
		return invSelectTimer;
	}

	public boolean getDialogsOpen() {
		return numDialogs > 0;
	}

	/**
	 * Counts open dialogs; each open must be matched by dialogClosed.
	 */
	public void dialogOpened() {
		numDialogs++;
	}

	public void dialogClosed() {
		this.numDialogs--;
		assert numDialogs >= 0 : "Bad number of open dialogs: " + numDialogs;
		// Only when the last dialog closes is the mouse offset discarded, because only then does
		// centerMouse start recentring again.
		if (numDialogs == 0) {
			mustResetMouse = true;
		}
	}

	/**
	 * Layout: 'P', position and angles as doubles, a sleep flag with three world-space ints (zeros
	 * when awake), the tutorial flag, 'I', then the inventory. read expects this field order.
	 */
	public void dump(DataOutputStream dos) throws IOException {
		dos.writeChar('P');
		dos.writeDouble(pos.x());
		dos.writeDouble(pos.y());
		dos.writeDouble(pos.z());
		dos.writeDouble(angleH);
		dos.writeDouble(angleV);
		if (isSleeping()) {
			dos.writeBoolean(true);
			dos.writeInt(sleepingChunk.getWorldX() + sleepingX);
			dos.writeInt(sleepingChunk.getWorldY() + sleepingY);
			dos.writeInt(sleepingZ);
		} else {
			dos.writeBoolean(false);
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeInt(0);
		}
		// new in v1:
		dos.writeBoolean(tutorialComplete);
		dos.writeChar('I');
		inventory.dump(dos);
	}

	/**
	 * Fields are read in dump's order; the sleep block is read only for version above 1, the
	 * tutorial flag only above 0, and missing ones stay at their defaults.
	 */
	public void read(DataInputStream dis, short version) throws IOException {
		char c;
		if ((c = dis.readChar()) != 'P')
			throw new IOException("Expected 'P', got: '" + c + "'");
		double x = dis.readDouble();
		double y = dis.readDouble();
		double z = dis.readDouble();
		double angleH = dis.readDouble();
		double angleV = dis.readDouble();
		// version 2 stuff below
		boolean sleeping = false;
		int sleepX = 0, sleepY = 0, sleepZ = 0;
		if (version > 1) {
			sleeping = dis.readBoolean();
			sleepX = dis.readInt();
			sleepY = dis.readInt();
			sleepZ = dis.readInt();
		}
		// version 1 stuff
		boolean tutorialComplete = false;
		if (version > 0) {
			tutorialComplete = dis.readBoolean();
		}
		// version 0 stuff
		if ((c = dis.readChar()) != 'I')
			throw new IOException("Expected 'I', got: '" + c + "'");
		// The inventory is rebuilt from the stream before any player field is assigned, so a bad
		// 'P' or 'I' tag throws before the position and angles are overwritten.
		this.inventory = new PlayerInventory(dis);

		this.pos.set(x, y, z);
		this.angleH = angleH;
		this.angleV = angleV;
		this.tutorialComplete = tutorialComplete;

		// Sleep is restored directly rather than through setSleeping: the saved position is kept,
		// the scenario isn't notified, and world coordinates are turned back into chunk-local
		// ones.
		if (sleeping) {
			Chunk ch = ex.grid.getChunk(sleepX, sleepY);
			this.sleepingChunk = ch;
			this.sleepingX = sleepX - ch.getWorldX();
			this.sleepingY = sleepY - ch.getWorldY();
			this.sleepingZ = sleepZ;
			testCollisions = false;
		}
	}

	/**
	 * Does nothing unless the requested state differs from the current one. Going to sleep turns
	 * collisions off and lowers the body by 0.67 into the bed cell; waking turns them back on and
	 * stands the player 0.5 above the given cell. Both clear speed and inform the scenario.
	 */
	public void setSleeping(Chunk ch, int xx, int yy, int zz, double dir, boolean b) {
		if (b != isSleeping()) {
			if (b) {
				testCollisions = false;
				this.sleepingChunk = ch;
				this.sleepingX = xx;
				this.sleepingY = yy;
				this.sleepingZ = zz;
				this.angleH = dir;
				this.angleV = 1.413716733455658; // nearly straight up
				pos.set(ch.pos(xx, yy, zz));
				pos.p[2] -= 0.67;
			} else {
				testCollisions = true;
				this.sleepingChunk = null;
				this.sleepingX = 0;
				this.sleepingY = 0;
				this.sleepingZ = 0;
				this.angleH = dir;
				this.angleV = 0;
				pos.set(ch.pos(xx, yy, zz));
				pos.p[2] += 0.5;
			}

			speed.set(0, 0, 0);

			ex.scenario.playerSleeping(ch, xx, yy, zz, b);
		}
	}

	/**
	 * Sleeping is defined only by sleepingChunk being set.
	 */
	public boolean isSleeping() {
		if (sleepingChunk != null)
			return true;
		return false;
	}

}
