/*
 * Runs the player of the gallery scene: a first-person body that walks, jumps, falls and collides,
 * and places the selected texture as a painting where the reticle points. Each tick the three
 * hooks run in order. beginStep snapshots position, hover target, placement scale and angle, and
 * camera for interpolation, and queues one-time help notifications. step turns keys, wheel and
 * mouse offsets into look angles, motion, placement and clicks, and updates crowd ambience,
 * nearest TV and gas effects. endStep moves the audio listener and camera to the new pose. The
 * inner Modifier class keeps the nonzero meters in a compact shared array that
 * renderActiveModifiers draws as bars.
 */
package mini.gallery;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.signum;
import static java.lang.Math.sin;
import static java.lang.System.arraycopy;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.settings.Settings;
import bogus.userInput.Input;

import fenlanix.Fenlanix;
import fenlanix.util.ClipSequence;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import mini.collage.ScaledTex;
import mini.payment.Payment;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.data.UnorderedPair;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

/**
 * The inherited pos, speed, height, radius and grounded state form the moving, colliding body; the
 * fields below add view angles, placement settings, timers and audio levels.
 */
public class Player extends Cylinder {
	private final Gallery gallery;
	/**
	 * Currently selected texture for placement; null means nothing to place, and setTex then also
	 * turns the reticle off.
	 */
	private ScaledTex t;
	
	/**
	 * Yaw and pitch in radians; step wraps angleH into [0, 2π) and clamps angleV to ±MAX_ANGLE_V.
	 */
	private float angleH; private float angleV;
	
	public Player(InstanceList list, Gallery gallery) {
		super(list);
		
		// The second loop pass reuses the same body for "chatter2"; step later drives both clips'
		// levels from crowd proximity.
		Clip clip = Audio.getClip("chatter");
		for (int i = 0; i < 2; ++i) { //start both chatter clips silent and looping
			clip.setPosition(null, 0d);
			clip.setLooping(true);
			clip.play();
			clip = Audio.getClip("chatter2");
		}
		
		ghost = ColorF.WHITE.deriveAlpha(0.8f);
		// Arguments are texture name, maximum value and base display scale. Overheat respawns the
		// player when full, turbo allows held-button placing and drains each step, and each toot
		// in step uses up one gassy unit.
		overheat = new Modifier("overheat", 300, 0.5f);
		turbo = new Modifier("turbo", 1_000, 1.0f);
		gassy = new Modifier("gassy", 20, 0.5f);
		
		// Three slots, one per modifier created above, so Modifier.set can append all of them
		// without overflowing.
		activeModifiers = new Modifier[3];
		activeLength = 0;
		setDepth(Integer.MAX_VALUE);
		this.gallery = gallery;
		// Must follow the gallery assignment, because getDefaultTex and setTex read gallery.state
		// and write gallery.reticleToggle.
		setTex(getDefaultTex());
		
		// height is also the eye height that setCamera adds to pos.
		height = 3d;
		radius = 1.5d;
		
		// Wheel notches only build up in scrolledScale here; step applies the total once per tick.
		// Each notch adds -min(0.3, 0.15 + precision), so the step grows as scrolling goes on. For
		// example, with precision 0 one notch toward the user gives -0.15, and two ticks later
		// (precision 0.15) it reaches the 0.3 cap.
		gallery.mwl = new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				scrolledLast = true;
				scrolledScale += e.getWheelRotation() * -min(0.3f, 0.15 + precision);
			}
		};
		BogusCore.panel.addMouseWheelListener(gallery.mwl);
		
		try {
			// Robot moves the OS cursor for recentering; if creation throws, the stack trace is
			// printed and robot stays null.
			robot = new Robot();
		} catch (AWTException e) {
			e.printStackTrace();
		}
		
		// Fills vx, vy and vz for the starting angles of 0: vx = (1,0,0), vy = (0,1,0), and vz is
		// their cross product.
		angleUpdated();
		
		initialize(new V3D(-106d, -77d, 1.2140061855316162d));
	}
	
	/**
	 * Prefers the last texture the player selected and otherwise the first name in
	 * availableTexNames iteration order. Returns null when no names are available, which leaves
	 * the player with nothing to place.
	 */
	private ScaledTex getDefaultTex() {
		return gallery.state.availableTexNames.size() > 0 ?
			gallery.scaledTextures.get(
				gallery.state.recentSelectedTexName == null ? 
						gallery.state.availableTexNames.iterator().next() : gallery.state.recentSelectedTexName
			) : 
			null;
	}
	
	public void setTex(ScaledTex t) {
		this.t = t;
		// The assignment inside the condition sets reticleToggle to whether t is non-null, and
		// only a real texture is remembered as the recent selection.
		if (gallery.reticleToggle = t != null)
			gallery.state.recentSelectedTexName = t.tex.name;
		resetPlaceAngle();
	}
	
	public ScaledTex getTex() {
		return t;
	}
	
	/**
	 * Both values are reset so that render's interpolation does not sweep from the old angle on
	 * the next frame.
	 */
	private void resetPlaceAngle() {
		placeAngle = prevPlaceAngle = 0f;
	}
	
	/**
	 * Orientation basis rebuilt by angleUpdated: vx is the reverse of the look direction, vy the
	 * horizontal side axis, and vz their cross product. endStep hands these to the audio listener.
	 */
	private V3D vx = new V3D(), vy = new V3D(), vz = new V3D();
	
	/**
	 * Example: at angleH = π/2 and angleV = 0, xh = 0 and yh = -1, so vx = (0,-1,0) and vy =
	 * (1,0,0). Pitch only tilts vx, while vy always stays horizontal.
	 */
	private void angleUpdated() {
		double xh = cos(angleH);
		double yh = -sin(angleH);
		double xv = cos(angleV);
		double yv = sin(angleV);
		vx.set(xh * xv, yh * xv, yv);
		vy.set(-yh, xh, 0d);
		vz.setCross(vx, vy);
	}
	
	boolean tabMenuEnabled = false;
	private Robot robot;
	
	/** @return mouse offset */
	private Point centerMouse() {
		boolean prevTabMenuEnabled = tabMenuEnabled;
		if (tabMenuEnabled = Input.checkKey(KeyEvent.VK_TAB) && canMove()) {
			if (!prevTabMenuEnabled) {
				Fenlanix.pointMouse(robot, 
						Calc.computeLetterbox(BogusCore.panel.getWidth(), BogusCore.panel.getHeight(), 16f / 9f),
						gallery.hud.getNormalizedCoordsOf(t)
				);
			}
			return new Point();
		}
		Point offset = Fenlanix.centerMouse(robot);
		if (prevTabMenuEnabled) {
			if (t != null) gallery.reticleToggle = true;
			return new Point();
		}
		return offset;
	}
	/**
	 * scrolledLast is set by the wheel listener and cleared every step. precision therefore grows
	 * by 0.075 for each consecutive step with scrolling and falls back to 0 after a quiet step.
	 */
	private boolean scrolledLast = false;
	private float precision = 0f;
	private float scrolledScale = 0f;
	
	@Override
	public void destroy() {
		robot = null;
		super.destroy();
	}
	
	/**
	 * Control changes the unbounded placement angle; otherwise scale is clamped to [0.5, 5]. For
	 * example, 4.95 + 0.1 yields 5 and 0.55 - 0.1 yields 0.5.
	 */
	private void adjustProperty(float inc) {
		if (Input.checkKey(KeyEvent.VK_CONTROL)) {
			placeAngle += inc;
		} else {
			placeScale = min(max(placeScale + inc, 0.5f), 5f);
		}
	}
	
	/**
	 * Armed on every spawn. step clears it when the player first falls 5 below the collision
	 * mesh's zMin, and only after that checks the 150-unit respawn depth.
	 */
	private boolean canScream = true;
	/**
	 * Hover target of the previous beginStep, compared by reference to fire mouseLeave and
	 * mouseOver exactly on changes.
	 */
	private Interactable prevMoused;
	
	private void initialize(V3D whence) {
		pos.set(whence);
		speed.set(V3D.ZERO);
		canScream = true;
	}
	
	/**
	 * Picks the "respawn" location point nearest in the horizontal plane, ignoring height; the
	 * null check lets the first point win regardless of the -1 start distance. With no points the
	 * player goes to the origin. Both camera and previous camera are set so the next frame does
	 * not interpolate from the death spot.
	 */
	private void respawn() {
		Audio.play("damage", null, 0.3d, null, 1d);
		Graveyard.incrementMassGrave(Killable.BOGUS);
		Gallery.Location location = gallery.scenario.locations.get("respawn");
		double dist = -1d; V3F closest = null;
		for (V3F v : location.pos) {
			double candidate = Calc.dist(pos.x(), pos.y(), v.x(), v.y());
			if (closest == null || candidate < dist) {
				closest = v;
				dist = candidate;
			}
		}
		initialize(closest == null ? V3D.ZERO : closest.asV3D());
		setCamera();
		setCameraPrev();
	}
	
	/**
	 * Copies the camera that endStep placed, so frames drawn during this tick interpolate from the
	 * old pose to the one endStep sets next.
	 */
	private void setCameraPrev() {
		gallery.prevCamPos.set(gallery.camera.pos);
		gallery.prevCamLookat.set(gallery.camera.lookat);
	}
	
	/**
	 * Any HUD notification freezes movement, clicking, the Tab menu and the placement preview.
	 */
	boolean canMove() {
		return !gallery.hud.hasNotification();
	}
	
	@Override
	public boolean isVisible() {
		// render depends on this check, because it reads t without a null test.
		return gallery.reticleEnabled() && canMove() && t != null;
	}
	
	/**
	 * Position at the start of the previous beginStep. In step, pos minus prevPos is therefore
	 * this tick's displacement, which paintingCollisions uses as its knock direction.
	 */
	private V3D prevPos = new V3D();
	private V3D lastAmbienceUpdatePos = new V3D();
	static final byte WAIT_MAX = 15;
	/**
	 * Counts down once per beginStep while the position is unchanged and is reset to 15 on any
	 * movement, so it reads 0 after 15 still ticks.
	 */
	byte wait = WAIT_MAX;
	
	/**
	 * Keys stored in gallery.state that mark each help notification as already shown, so each
	 * appears at most once.
	 */
	private static final Object KEY_MOVEMENT = "learned2move";
	private static final Object KEY_INTERACT = "learned2interact";
	private static final Object KEY_REMOVE = "learned2remove";
	private static final Object KEY_PLEASING = "learned2please";
	private static final Object KEY_CONEWALL = "learned2conewall";
	
	/**
	 * Counts ticks down to the first help check; the > 0 test means it reaches zero once and then
	 * stays there.
	 */
	private byte movementTimer = 60;
	
	@Override
	public void beginStep() {
		if (movementTimer > 0 && --movementTimer == 0 && 
				(!gallery.state.hasKey(KEY_MOVEMENT) || !gallery.state.hasKey(KEY_INTERACT)))
		{
			// Movement help. Cell 0 draws four key icons that light in turn on a 20-tick cycle:
			// key 0 for roll 0–4, key 1 for 5–7, key 2 for 8–10, key 3 for 11–13, and none for
			// 14–19. The first key is placed one step of h above the row formed by the other
			// three.
			HUD.TableNotification move = gallery.hud.new TableNotification((byte)2, 120, 80) {
				@Override
				protected void cell(byte index, byte time120) {
					ttf().setColor(ColorF.WHITE);
					if (index == 0) {
						float w = 140;
						float h = w / 2;
						int roll = time120 % 20;
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().translatef((cellWidth - w) / 2, 0, 0);
						BogusCore.egl.modelviewMatrix().translatef(0, h, 0);
						
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().scalef(w, h, 1);
						HUD.key((byte)0, roll < 5);
						BogusCore.egl.modelviewMatrix().pop();
						
						BogusCore.egl.modelviewMatrix().translatef(-h, h, 0);
						
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().scalef(w, h, 1);
						HUD.key((byte)1, roll < 8 && roll > 4);
						BogusCore.egl.modelviewMatrix().pop();
						
						BogusCore.egl.modelviewMatrix().translatef(h, 0, 0);
						
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().scalef(w, h, 1);
						HUD.key((byte)2, roll < 11 && roll > 7);
						BogusCore.egl.modelviewMatrix().pop();
						
						BogusCore.egl.modelviewMatrix().translatef(h, 0, 0);
						
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().scalef(w, h, 1);
						HUD.key((byte)3, roll < 14 && roll > 10);
						BogusCore.egl.modelviewMatrix().pop();
						
						BogusCore.egl.modelviewMatrix().pop();
						
						ttf().render(BogusCore.egl, "Woozle the WASD keys to move!", cellWidthHalf, 260.80002f, Compass.CENTER);
					} else {
						// Mouse icon drifting on a sine with an 80-step period and amplitude 12
						// and a cosine with a 65-step period and amplitude 11; getInterp smooths
						// the motion between steps.
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().translatef(
								Calc.fastSin((Player.this.gallery.currentStep % 80 + BogusCore.getInterp()) / 40 * 3.1415927f) * 12, 
								140f + Calc.fastCos((Player.this.gallery.currentStep % 65 + BogusCore.getInterp()) / 32.5f * 3.1415927f) * 11, 
								0f
						);
						BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidthHalf, 1f);
						HUD.mouse((byte) 1, false);
						BogusCore.egl.modelviewMatrix().pop();
						ttf().render(BogusCore.egl, "Fiddle the mouse to adjust camera!", cellWidthHalf, 65.200005f, Compass.CENTER);
					}
				}
			};
		
			HUD.TableNotification interact = gallery.hud.new TableNotification((byte)2, 80, 100) {
				@Override
				protected void backdrop(byte time120) {
					super.backdrop(time120);
					ttf().setColor(ColorF.WHITE);
					ttf().render(BogusCore.egl, "Interact with attendees or objects by left-clicking!", 432f, 32.600002f, Compass.NORTH);
				}
				
				@Override
				protected void cell(byte index, byte time120) {
					if (index == 0) {
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().translatef(0f, 260.80002f, 0f);
						BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidthHalf, 1f); 
						BogusCore.egl.modelviewMatrix().translatef(0f, -1f, 0f);
						// Button 1 is lit for the first half of each 60-tick cycle; cell 1's
						// texture frame is time120 % 60 / 20, cycling frames 0, 1 and 2.
						HUD.mouse((byte) 1, time120 % 60 < 30);
						BogusCore.egl.modelviewMatrix().pop();
					} else {
						BogusCore.egl.setBlendMode(BlendMode.NORMAL);
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().translatef(cellWidthHalf, 293.4f, 0f);
						BogusCore.egl.modelviewMatrix().scalef(105.95f, 105.95f, 1f);
						BogusCore.egl.modelviewMatrix().translatef(0f, -1f, 0f);
						BogusCore.egl.enableTexture2D(TextureLib.tex("interactive"), time120 % 60 / 20);
						BogusCore.egl.unitSquare.render();
						BogusCore.egl.modelviewMatrix().pop();
					}
				}
			};
		
			HUD.TableNotification saved = gallery.hud.new TableNotification((byte)2, 80, 100) {
				@Override
				protected void cell(byte index, byte time120) {
					if (index == 0) {
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().translatef(cellWidthHalf, 163f, 0f);
						BogusCore.egl.modelviewMatrix().scalef(80f, 80f, 1f);
						
						// The disk tilts by 0.2 for ticks 31–59 of each 60-tick cycle, which gives
						// it a rocking look.
						if (time120 % 60 > 30) BogusCore.egl.modelviewMatrix().rotatef(0.2f, 0f, 0f, 1f);
						
						BogusCore.egl.enableTexture2D(TextureLib.tex("disk"), 0);
						BogusCore.egl.unitSquare.render();
						BogusCore.egl.modelviewMatrix().pop();
					} else {
						ttf().setColor(ColorF.WHITE);
						ttf().render(BogusCore.egl, "The Peanut Gallery will\nsave automatically when you\nexit to the world map!", cellWidthHalf, 163f, Compass.CENTER);
					}
				}
			};
			
			// Players who already moved skip the movement page, and the interact key is recorded
			// in either case.
			if (gallery.state.hasKey(KEY_MOVEMENT)) gallery.hud.setNotification(interact, saved);
			else {
				gallery.hud.setNotification(move, interact, saved);
				gallery.state.put(KEY_MOVEMENT);
			}
			gallery.state.put(KEY_INTERACT);
		}
		
		// Exact comparison of positions: any change at all, however small, resets the countdown.
		if (prevPos.equals(pos)) {
			if (wait > 0) --wait;
		} else wait = WAIT_MAX;
		prevPos.set(pos);
		
		// The old target gets mouseLeave before the new one gets mouseOver.
		if (gallery.moused != prevMoused) {
			if (prevMoused != null) prevMoused.mouseLeave();
			if (gallery.moused != null) gallery.moused.mouseOver();
		}
		prevMoused = gallery.moused;
		// Snapshots for render, which interpolates from these values to whatever step sets next.
		prevPlaceScale = placeScale;
		prevPlaceAngle = placeAngle;
		
		setCameraPrev();
	}
	
	private float placeScale = 1f;
	private float prevPlaceScale = placeScale;
	private float placeAngle = 0f;
	private float prevPlaceAngle = placeAngle;
	
	/**
	 * Pitch limit in radians, kept below π/2 so the view never points straight up or down.
	 */
	private static final float MAX_ANGLE_V = 1.4137167f;
	
	/**
	 * Grace counter for jumping: set to 4 while grounded and decremented before the jump check. A
	 * player who walks off an edge can still jump for 3 airborne steps.
	 */
	private byte wasGrounded = 0;
	private boolean oncePlaced = false;
	boolean onceTalked = false;
	boolean onceCouldntOpen = false;
	
	/**
	 * Movement input of the previous step; the tutorials in step trigger only when input starts
	 * from rest.
	 */
	V2D prevRaw = new V2D();
	@Override
	public void step() {
		// Applies the wheel total gathered since the last step exactly once, so notches are
		// neither lost nor applied twice.
		adjustProperty(scrolledScale);
		scrolledScale = 0f;
		
		if (!scrolledLast) precision = 0f;
		else precision += 0.075f;
		scrolledLast = false;
		
		final float inc = 0.1f;
		// Adds 0.1 per held step; holding the up and down keys together cancels out.
		if (Input.checkKey(KeyEvent.VK_UP) || Input.checkKey(KeyEvent.VK_E)) adjustProperty(inc);
		if (Input.checkKey(KeyEvent.VK_DOWN) || Input.checkKey(KeyEvent.VK_Q)) adjustProperty(-inc);
		
		boolean angleDirty;
		Point offset = centerMouse();
		// The offset is scaled by 0.4 × sensitivity and clamped to ±96 per step, then divided by
		// 180 for yaw and by 100 for pitch. Example: offset.x = 50 at sensitivity 1 gives 20, so
		// angleH drops by 20/180 ≈ 0.111 rad. The basis vectors are rebuilt only at the end of
		// step.
		if (angleDirty = offset.x != 0 || offset.y != 0) {
			float offsetMultiplier = 0.4f * Settings.settings.mouseSensitivity;
			float moveX = -max(-96f, min(96f, offset.x * offsetMultiplier));
			float moveY = max(-96f, min(96f, offset.y * offsetMultiplier));
			angleH = (float) Calc.cyclic(angleH + moveX / 180d, 0d, 2d * Math.PI);
			angleV = (float) max(-MAX_ANGLE_V, min(+MAX_ANGLE_V, angleV + moveY / 100d));
		}
		
		// Shown once, after onceTalked becomes true, and only when the HUD speaker is free.
		if (!gallery.state.hasKey(KEY_PLEASING) && gallery.hud.speakerFree() && onceTalked) {
			gallery.hud.setNotification(gallery.hud.new TableNotification((byte)2, 80, 120) {
				@Override
				protected void backdrop(byte time120) {
					super.backdrop(time120);
					ttf().setColor(ColorF.WHITE);
					ttf().render(BogusCore.egl, "Displaying art for gallery attendees", 432f, 32.600002f, Compass.NORTH);
				}
				@Override
				protected void cell(byte index, byte time120) {
					BogusCore.egl.modelviewMatrix().push();
					BogusCore.egl.modelviewMatrix().translatef(cellWidthHalf, 163f, 0f);
					
					BogusCore.egl.modelviewMatrix().push();
					BogusCore.egl.modelviewMatrix().scalef(80f, 80f, 0f);
					BogusCore.egl.enableTexture2D(TextureLib.tex("attendee example"), index);
					BogusCore.egl.unitSquare.render();
					
					BogusCore.egl.modelviewMatrix().pop();
					// The yes or no icon sits on the near side of each example and switches frame
					// every 30 ticks.
					BogusCore.egl.modelviewMatrix().translatef(index == 0 ? -80f : 80f, 0f, 0f);
					BogusCore.egl.enableTexture2D(TextureLib.tex(index == 0 ? "yes" : "no"), time120 / 30 % 2);
					BogusCore.egl.modelviewMatrix().scalef(32f, 32f, 1f);
					BogusCore.egl.modelviewMatrix().translatef(index == 0 ? -1.25f : 1.25f, 0f, 0f);
					BogusCore.egl.unitSquare.render();
					
					BogusCore.egl.modelviewMatrix().pop();
					ttf().render(BogusCore.egl, 
							index == 0 ? "This attendee can see the art!" : "This attendee is blinded by the art.",
				    		cellWidthHalf, 293.4f, Compass.SOUTH);
				}
			});
			gallery.state.put(KEY_PLEASING);
		}
		
		// Gravity is applied inside this block as well, so the body stays in the air while a
		// notification is shown.
		if (canMove()) {
			if (turbo.value > 0) {
				if (gallery.blink == 0) turbo.adjust(-1);
			}
			
			// Returns a zero vector when no key or opposing keys are held; the result is rotated
			// by angleH into world space.
			V2D raw = Payment.unitVectorFromKeyInput(KeyEvent.VK_D, KeyEvent.VK_W, KeyEvent.VK_A, KeyEvent.VK_S);
			if (!raw.isZero()) {
				gallery.state.put(KEY_MOVEMENT);
				float dir = (float)(Calc.dir(0d, 0d, raw.x(), raw.y()) + Math.PI / 2d) + angleH;
				final double dynamicSpeed = 3d;
				// Horizontal speed is set to 3 and scaled by 0.25 further down, so the body moves
				// 0.75 per step. Without input the leftover speed falls off as 0.1875, then 0.047,
				// and so on.
				speed.p[0] = Calc.dirX(dynamicSpeed, dir);
				speed.p[1] = Calc.dirY(dynamicSpeed, dir);
				if (prevRaw.isZero()) {
					// Two pages shown once, after onceCouldntOpen becomes true, at the start of a
					// move.
					if (!gallery.state.hasKey(KEY_CONEWALL) && onceCouldntOpen) {
						gallery.hud.setNotification(
								gallery.hud.new TableNotification((byte)2, 80, 100) {
									{
										mask = 1;
									}
									byte time120Prev = -1;
									byte yelp = 0;
									@Override
									protected void backdrop(byte time120) {
										super.backdrop(time120);
										ttf().setColor(ColorF.WHITE);
										ttf().render(BogusCore.egl, "Raising your Help! score", 432f, 32.600002f, Compass.NORTH);
										BogusCore.egl.modelviewMatrix().push();
										BogusCore.egl.modelviewMatrix().translatef(528f, -76f, 0f);
										BogusCore.egl.modelviewMatrix().scalef(128f, 64f, 1f);
										BogusCore.egl.enableTexture2D(TextureLib.tex("yelp logo"), 0);
										BogusCore.egl.nwSquare.render();
										BogusCore.egl.modelviewMatrix().pop();
										// The time120Prev guard advances the counter once per
										// tick. Every 10 ticks it adds a heart and plays a kiss,
										// up to 10 hearts, and it resets when time120 wraps to 0.
										if (time120 != time120Prev) {
											if (time120 == 0) yelp = 0;
											else if (time120 % 10 == 0 && yelp < 10) {
												Audio.play("kiss", null, 0.8d, null, 1d);
												++yelp;
											}
											time120Prev = time120;
										}
									}
									@Override
									protected void cell(byte index, byte time120) {
										if (index != 1) {
											BogusCore.egl.modelviewMatrix().push();
											BogusCore.egl.modelviewMatrix().translatef(cellWidthHalf, 195.6f, 0f);
											
											BogusCore.egl.modelviewMatrix().push();
											BogusCore.egl.modelviewMatrix().scalef(64f, 64f, 1f);
											BogusCore.egl.enableTexture2D(Player.this.gallery.exampleTama, 0);
											BogusCore.egl.unitSquare.render();
											BogusCore.egl.modelviewMatrix().pop();
											
											BogusCore.egl.enableTexture2D(TextureLib.tex("heart"), 0);
											float radius = 76f;
											// 0.62831855 × 10 = 2π, so the ten hearts are spread
											// evenly around a circle of radius 76.
											float period = 0.62831855f;
											BogusCore.egl.modelviewMatrix().push();
											BogusCore.egl.modelviewMatrix().translatef(0f, 19f, 0f);
											for (int i = 0; i < yelp; ++i) {
												BogusCore.egl.modelviewMatrix().push();
												BogusCore.egl.modelviewMatrix().translatef(Calc.fastDirX(radius, period * i), Calc.fastDirY(radius, period * i), 0f);
												BogusCore.egl.modelviewMatrix().scalef(14f, 14f, 1f);
												BogusCore.egl.unitSquare.render();
												BogusCore.egl.modelviewMatrix().pop();
											}
											BogusCore.egl.modelviewMatrix().pop();
											
											BogusCore.egl.modelviewMatrix().push();
											BogusCore.egl.modelviewMatrix().translatef(0f, -100f, 0f);
											BogusCore.egl.modelviewMatrix().scalef(12f, 12f, 1f);
											BogusCore.egl.modelviewMatrix().translatef(-4.4f, 0f, 0f);
											Player.this.gallery.yelp(new float[] { 1f, 1f, 1f, 1f, 1f }, BogusCore.egl.unitSquare, 2.2f, yelp);
											BogusCore.egl.modelviewMatrix().pop();
											
											BogusCore.egl.modelviewMatrix().pop();
										} else {
											ttf().render(BogusCore.egl, "Satisfying gallery attendees\nincreases your Help! score.", 0f, 163f, Compass.WEST);
										}
									}
								},
								gallery.hud.new TableNotification((byte)2, 80, 100) {
									{
										mask = 1;
									}
									byte time120Prev = -1;
									byte explosion = -1;
									byte invis = 0;
									@Override
									protected void backdrop(byte time120) {
										super.backdrop(time120);
										ttf().setColor(ColorF.WHITE);
										ttf().render(BogusCore.egl, "Raising your Help! score (cont.)", 432f, 32.600002f, Compass.NORTH);
										BogusCore.egl.modelviewMatrix().push();
										BogusCore.egl.modelviewMatrix().translatef(528f, -76f, 0f);
										BogusCore.egl.modelviewMatrix().scalef(128f, 64f, 1f);
										BogusCore.egl.enableTexture2D(TextureLib.tex("yelp logo"), 0);
										BogusCore.egl.nwSquare.render();
										BogusCore.egl.modelviewMatrix().pop();
										// Each 60 ticks an explosion starts at frame 3 and counts
										// down every even tick until it reaches -1, while invis
										// hides the cone grid for roughly the first half of the
										// cycle.
										if (time120 != time120Prev) {
											if (explosion > -1 && time120 % 2 == 0) --explosion;
											if (time120 % 60 == 0) {
												Audio.play("explo0", null, 0.4d, null, 1d);
												explosion = 3;
												invis = 30;
											}
											time120Prev = time120;
											if (invis > 0) --invis;
										}
									}
									@Override
									protected void cell(byte index, byte time120) {
										if (index == 1) {
											ttf().render(BogusCore.egl, 
													"Cone walls can be demolished\nwhen your Help! score is\nsufficiently high.", 
													0f, 163f, Compass.WEST);
										} else {
											if (explosion < 0 || explosion > 2) {
												if (invis <= 0) {
													BogusCore.egl.enableTexture2D(TextureLib.tex("cone diagram"), 0);
													BogusCore.egl.modelviewMatrix().push();
													BogusCore.egl.modelviewMatrix().translatef(cellWidthHalf, 195.6f, 0f);
													BogusCore.egl.modelviewMatrix().scalef(36f, 36f, 1f);
													BogusCore.egl.modelviewMatrix().translatef(-2.55f, 1.4f, 0f);
													// Draws a 5×5 grid of cone tiles; each column is
													// pushed so the downward steps reset before moving
													// 1.1 to the right.
													for (byte i = 0; i < 5; ++i) {
														BogusCore.egl.modelviewMatrix().push();
														for (byte j = 0; j < 5; ++j) {
															BogusCore.egl.nwSquare.render();
															BogusCore.egl.modelviewMatrix().translatef(0f, -0.9f, 0f);
														}
														BogusCore.egl.modelviewMatrix().pop();
														BogusCore.egl.modelviewMatrix().translatef(1.1f, 0f, 0f);
													}
													BogusCore.egl.modelviewMatrix().pop();
													
													BogusCore.egl.modelviewMatrix().push();
													
													BogusCore.egl.modelviewMatrix().translatef(cellWidthHalf + 5f, 97.8f, 0f);
													BogusCore.egl.modelviewMatrix().scalef(12f, 12f, 1f);
													BogusCore.egl.modelviewMatrix().translatef(-4.4f, 0f, 0f);
													Player.this.gallery.yelp(new float[] { 1f, 1f, 1f, 1f, 1f }, BogusCore.egl.unitSquare, 2.2f, 2d);
													
													BogusCore.egl.modelviewMatrix().pop();
												}
											}
											
											if (explosion >= 0) {
												BogusCore.egl.modelviewMatrix().push();
												BogusCore.egl.modelviewMatrix().translatef(cellWidthHalf, 195f, 0f);
												BogusCore.egl.modelviewMatrix().scalef(96f, 96f, 1f);
												BogusCore.egl.enableTexture2D(TextureLib.tex("explosion"), explosion);
												BogusCore.egl.unitSquare.render();
												BogusCore.egl.modelviewMatrix().pop();
											}
										}
									}
								}
						);
						gallery.state.put(KEY_CONEWALL);
					}
					
					// Three removal help pages, shown once after the first placement.
					if (!gallery.state.hasKey(KEY_REMOVE) && oncePlaced) {
						gallery.hud.setNotification(
								gallery.hud.new TableNotification((byte)3, 60, 80) {
									byte time120Prev = -1;
									byte explosion = -1;
									@Override
									protected void backdrop(byte time120) {
										super.backdrop(time120);
										ttf().setColor(ColorF.WHITE);
										ttf().render(BogusCore.egl, "To remove paintings:", 432f, 32.600002f, Compass.NORTH);
									}
									@Override
									protected void cell(byte index, byte time120) {
										// cell runs for every index, and the time120Prev guard
										// lets only the first call in each tick advance the
										// explosion countdown.
										if (time120 != time120Prev) {
											if (explosion > -1 && time120 % 2 == 0) --explosion;
											if (time120 % 60 == 0) {
												Audio.play("explo0", null, 0.4d, null, 1d);
												explosion = 3;
											}
											time120Prev = time120;
										}
										
										if (index == 0) {
											BogusCore.egl.modelviewMatrix().push();
											BogusCore.egl.modelviewMatrix().translatef(0f, 163f - cellWidthHalf / 2f, 0f);
											BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidthHalf, 1f); 
											HUD.mouse((byte) 3, time120 % 60 < 10);
											BogusCore.egl.modelviewMatrix().pop();
											
											ttf().render(
													BogusCore.egl, 
													"Right-click to\ndisable Place Mode...",
													cellWidthHalf, 293.4f, 
											Compass.SOUTH);
										} else if (index == 1) {
											BogusCore.egl.modelviewMatrix().push();
											BogusCore.egl.modelviewMatrix().translatef(0f, 163f - cellWidthHalf / 2f, 0f);
											BogusCore.egl.modelviewMatrix().scalef(cellWidth, cellWidthHalf, 1f); 
											HUD.mouse((byte) 1, time120 % 60 < 10);
											BogusCore.egl.modelviewMatrix().pop();
											
											ttf().render(
													BogusCore.egl, 
													"...and left-click a painting to remove it!",
													cellWidth + 40f, 293.4f, 
											Compass.SOUTH);
										} else {
											BogusCore.egl.setBlendMode(BlendMode.NORMAL);
											BogusCore.egl.modelviewMatrix().push();
											BogusCore.egl.modelviewMatrix().translatef(cellWidthHalf, 163f, 0f);
											BogusCore.egl.modelviewMatrix().scalef(cellWidthHalf, cellWidthHalf, 1f);
											
											BogusCore.egl.enableTexture2D(TextureLib.tex("removal"), time120 % 60 < 30 ? 1 : 0);
											
											BogusCore.egl.unitSquare.render();
											
											if (explosion >= 0) {
												BogusCore.egl.modelviewMatrix().scalef(0.5f, 0.5f, 1f);
												BogusCore.egl.enableTexture2D(TextureLib.tex("explosion"), explosion);
												BogusCore.egl.unitSquare.render();
											}
											BogusCore.egl.modelviewMatrix().pop();
										}
									}
								}
						);
						gallery.state.put(KEY_REMOVE);
					}
				}
			}
			prevRaw.set(raw);
			
			// The counter is decremented before grounded refreshes it, which gives the 3-step
			// window described at the field.
			if (wasGrounded > 0) --wasGrounded;
			if (grounded) wasGrounded = 4;
			else speed.p[2] -= 0.14d;
			
			// Clearing the counter allows only one jump per landing; DEBUG doubles the upward
			// speed.
			if (wasGrounded > 0 && Input.checkKey(KeyEvent.VK_SPACE)) {
				wasGrounded = 0;
				speed.z(Gallery.DEBUG ? 2 : 1);
			}
			
			speed.p[0] *= 0.25d; speed.p[1] *= 0.25d;
			
			final boolean moved;
			{
				// prevSpeed keeps the velocity from before collision handling changes it, for the
				// landing sound below. Collision work runs only when something moved.
				moved = !speed.isZero();
				V3D prevSpeed = speed.clone();
				pos.add(speed);
				if (moved) {
					final boolean groundedPrev = grounded;
					// Cleared first and left for the collision passes below to set again this
					// step.
					grounded = false;
					gallery.pushByInteractives(this);
					paintingCollisions();
					Gallery.classifyModelTriangles(gallery.processed,
							gallery.galleryCollisionMesh, this);
					float zMin = gallery.processed.get(gallery.galleryCollisionMesh).zMin;
					if (canScream) {
						if (pos.z() < zMin - 5f) {
							canScream = false;
							Audio.play("scream", null, 1d, null, 1d);
						}
					} else if (pos.z() < zMin - 150f) {
						respawn();
					}
					// Example: landing at a vertical speed of -1.2 plays at volume 0.3, and
					// anything faster than -2 is capped at 0.5. Pitch varies randomly between 0.9
					// and 1.1.
					if (grounded && !groundedPrev && prevSpeed.z() < -0.5d) {
						Audio.play("grounded", null, min(prevSpeed.z() / -4d, 0.5d), null, 0.9d + Math.random() * 0.2d);
					}
				}
			}
			
			if (overheat.isMax()) {
				overheat.zero();
				respawn();
			}
			
			// Toggling with no texture loads the default, and setTex then forces the toggle to
			// match whether one was found.
			if (Input.checkFrameButton(MouseEvent.BUTTON3)) {
				gallery.reticleToggle = !gallery.reticleToggle;
				if (t == null) setTex(getDefaultTex());
				resetPlaceAngle();
			}
			
			boolean frame = Input.checkFrameButton(MouseEvent.BUTTON1);
			// && binds tighter than ||, so a held button repeats actions every step only while
			// turbo is above zero.
			if (frame || turbo.value() > 0 && Input.checkButton(MouseEvent.BUTTON1)) {
				if (gallery.reticleEnabled()) {
					oncePlaced = true;
					gallery.working.identity();
					// Larger paintings sound lower: at scale 5 the pitch ranges over 0.6–0.8, and
					// at scale 1 over 0.84–1.04.
					Audio.play("place", null, 0.4d, null, 0.9d + Math.random() * 0.2d - placeScale / 5f * 0.3f);
					
					// The matrix array is cloned because gallery.working is reset and reused on
					// every placement. A parent that is falling or missing is not attached.
					Painting parent = gallery.paintingInstancer.getInstance(gallery.lookatSelectionID - gallery.getSelectionIDsize());
					Painting p = new Painting(t.tex.name, applyReticleTransforms(gallery.working, placeScale, placeAngle).clone(), 
							placeScale, parent == null || parent.falling ? null : parent, gallery.reticleWorldNormal
					);
					p.add(gallery, false);
					
					gallery.state.newAvailableTexNames.remove(t.tex.name);
					
				} else if (gallery.moused != null && (frame || gallery.moused instanceof PaintingInstancer)) {
					gallery.moused.mouseClicked();
				}
			}
		}
		
		// Recomputed after input so that endStep gets the new basis; steps without any mouse
		// movement skip the trig.
		if (angleDirty) angleUpdated();
		/* DEBUG: */
		if (Gallery.DEBUG) {
			// Debug editing of location points: Control cycles the location (it also triggers
			// angle adjust), Enter adds the current position, Backspace removes the nearest point,
			// and Shift+Backspace clears all points.
			if (Input.checkFrameKey(KeyEvent.VK_CONTROL)) gallery.nextLocation();
			LinkedHashSet<V3F> loc = gallery.getCurrentLocation().pos;
			if (Input.checkFrameKey(KeyEvent.VK_ENTER)) loc.add(pos.asV3F());
			else if (Input.checkFrameKey(KeyEvent.VK_BACK_SPACE)) {
				if (!Input.checkKey(KeyEvent.VK_SHIFT)) {
					float dist = Float.MAX_VALUE;
					V3F found = null;
					V3F posF = pos.asV3F();
					for (V3F p : loc) {
						float d = posF.clone().sub(p).len();
						if (d < dist) {
							dist = d;
							found = p;
						}
					}
					if (found != null) loc.remove(found);
				} else loc.clear();
			}
		}
		/* END DEBUG */
		
		if (pos.clone().sub(lastAmbienceUpdatePos).len() > 1) {
			lastAmbienceUpdatePos.set(pos);
			double amb = 0d;
			for (int i = 0; i < gallery.crowd.length; ++i) {
				Attendee attendee = gallery.crowd[i];
				amb += max(0d, 1d - Calc.dist(attendee.pos.p[0], attendee.pos.p[1], pos.p[0], pos.p[1]) / 16d) * 
						max(0d, (1d - abs(attendee.pos.p[2] - pos.p[2]) / 4d));
			}
			crowdGainGoal = min(1d, amb);
			closeCrowdGainGoal = min(1d, max(amb - 1d, 0d));
			
			/* calculate closest TV to player */
			assert gallery.tvs != null && gallery.tvs.length > 0;
			V3F p = pos.asV3F(); 
			// Squared distances are enough to find the minimum.
			float closestDist = gallery.tvs[0].pos.sqDistance(p);
			TV closest = gallery.tvs[0];
			for (int i = 1; i < gallery.tvs.length; ++i) {
				float sd = gallery.tvs[i].pos.sqDistance(p); 
				if (sd < closestDist) {
					closestDist = sd;
					closest = gallery.tvs[i];
				}
			}
			gallery.activeTV = closest;
			
			// TTtoot counts ambience updates, not steps, so a toot happens about every 4 units
			// walked while gassy units remain. Each toot also starts 16 steps of clouds and makes
			// the nearest attendee react.
			if (--TTtoot <= 0 && gassy.value > 0) {
				TTtoot = 4;
				toot.next().play();
				gassy.adjust(-1);
				TTcloud = 16;
				
				Attendee closest1 = null;
				float minDist = 0;
				V3F pv3 = pos.asV3F();
				for (int i = 0; i < gallery.allAttendees.length; ++i) {
					float dist = gallery.allAttendees[i].pos.sqDistance(pv3);
					if (closest1 == null || dist < minDist) {
						closest1 = gallery.allAttendees[i];
						minDist = dist;
					}
				}
				closest1.react(TextureLib.tex("smells"), null);
				closest1.wiggle += 2f;
			}
		}
		
		if (TTcloud > 0) {
			// Post-decrement spawns a cloud when the value before decrement is 16, 12, 8 or 4, so
			// four clouds in all. The last argument uses the value after decrement: 15/30 gives
			// 1.0, down to 0.6 for the last cloud. The byte argument is drawn from 30–59.
			if (TTcloud-- % 4 == 0) new GasCloud(gallery.particleList, pos.asV3F(), 
				(byte)(30 + gallery.getIndividual(Random.class).nextInt(30)), 0.5f + ((float) TTcloud / 30f));
		}
		
		// Levels approach their goals by 0.1 per step. General chatter is pulled down by 0.6 × the
		// close goal and then scaled by 0.6: a crowdGain of 1 with a close goal of 0.5 gives 0.42.
		// Dense crowds thus shift sound toward chatter2.
		Audio.getClip("chatter").setPosition(null,
				max(0d, 
						(crowdGain = Calc.approachLin(crowdGain, crowdGainGoal, 0.1d)) - (closeCrowdGainGoal * 0.6d)
					) * 0.6d
		);
		
		Audio.getClip("chatter2").setPosition(null, (closeCrowdGain = Calc.approachLin(closeCrowdGain, closeCrowdGainGoal, 0.1d)) * 0.7d);
	}
	
	/**
	 * Chooses what happens when the body meets paintings: false knocks them down, true treats them
	 * as solid two-sided quads.
	 */
	boolean collideablePaintings = false;
	
	private void paintingCollisions() {
		if (!collideablePaintings) {
			// The test box is half the player's radius wide and covers only the upper half of its
			// height.
			final double r = radius * 0.5d;
			final AABB3D halved = new AABB3D() {
				public @Override double getMinX() { return pos.x() - r; }
				public @Override double getMaxX() { return pos.x() + r; }
				public @Override double getMinY() { return pos.y() - r; }
				public @Override double getMaxY() { return pos.y() + r; }
				public @Override double getMinZ() { return pos.z() + height * 0.5d; }
				public @Override double getMaxZ() { return pos.z() + height; }
			};
			// This tick's horizontal displacement, rescaled to length 3 and passed to
			// Painting.die.
			final double[] spd = pos.clone().sub(prevPos).z(0d).normalize().multiply(3d).p;
			final Queue<Painting> toProcess = new LinkedList<Painting>();
			final Set<Painting> already = new HashSet<Painting>();
			gallery.paintingOctree.consumeLeaves(halved, leaf -> {
				for (Iterator<Painting> it = leaf.set().iterator(); it.hasNext(); ) { final Painting p1 = it.next();
					// Only paintings that have an entry in placedPaintingParents are tested. The
					// probe point lies 0.8 radius from the player's axis toward the painting's
					// origin, at mid height and again at the top.
					if (gallery.state.placedPaintingParents.get(p1) != null) {
						V3F closestApprox = pos.asV3F().add(p1.getOriginVector().sub(pos.asV3F()).z(0f).normalize(), (float) radius * 0.8f).z((float) (pos.z() + height / 2d));
						if (p1.contains(closestApprox.clone()) || p1.contains(closestApprox.z((float) getMaxZ()))) {
							if (already.add(p1)) toProcess.add(p1);
							// Removing the hit painting from the leaf and tracking it in already
							// ensures each painting is queued once, even when it spans several
							// leaves.
							it.remove();
						}
					}
				}
			});
			Painting.die(gallery, spd, toProcess, this);
				
		} else {
			final LinkedHashSet<Painting> paintings = new LinkedHashSet<Painting>();
			gallery.paintingOctree.consumeLeaves(this, leaf -> {
				for (Iterator<Painting> it = leaf.set().iterator(); it.hasNext(); ) paintings.add(it.next());
			});
			
			// Both passes walk the same painting set, and the pass number is passed to
			// checkCollision.
			for (int pass = 0; pass <= 1; ++pass) {
				for (Painting p : paintings) {
					V3F x = p.getXVector(); V3F y = p.getYVector(); V3F z = p.getZVector();
					// Corners of the quad: the x and y vectors are treated as half extents around
					// the origin.
					V3F
						v00 = p.getOriginVector().sub(x).sub(y),
						v10 = p.getOriginVector().add(x).sub(y),
						v01 = p.getOriginVector().sub(x).add(y),
						v11 = p.getOriginVector().add(x).add(y);
					V3F diff = pos.asV3F().add(0f, 0f, (float) height / 2f).sub(p.getOriginVector());
					V3F pNormal = z.clone().normalize(), nNormal = pNormal.clone().reverse();
					
					HashMap<UnorderedPair<V3F>, List<V3F>> edgeTangents = new HashMap<UnorderedPair<V3F>, List<V3F>>();
					HashMap<UnorderedPair<V3F>, EdgeData> edges = new HashMap<UnorderedPair<V3F>, EdgeData>();
					
					//N0:
					processEdges(edges, v00, v01, v11, pNormal);
					processEdges(edges, v00, v11, v10, pNormal);
					
					//N1:
					processEdges(edges, v00, v11, v01, nNormal);
					processEdges(edges, v00, v10, v11, nNormal);

					// Edges flagged concave by Gallery.processEdge contribute no tangents to the
					// collision test.
					for (Map.Entry<UnorderedPair<V3F>, EdgeData> entry : edges.entrySet()) {
						final EdgeData edge = entry.getValue();
						if (!edge.concave) edgeTangents.put(entry.getKey(), edge.tangents);
					}
					
					// Collides only with the side of the quad facing the player's mid-height
					// point.
					if (diff.dot(pNormal) >= 0f) {
						checkCollision(v00, v01, v11, pNormal, edgeTangents, (byte)pass);
						checkCollision(v00, v11, v10, pNormal, edgeTangents, (byte)pass);
					} else {
						checkCollision(v00, v11, v01, nNormal, edgeTangents, (byte)pass);
						checkCollision(v00, v10, v11, nNormal, edgeTangents, (byte)pass);
					}
				}
			}
		}
	}
	/**
	 * Registers the three edges of triangle a, b, c, each paired with the vertex opposite it.
	 */
	private void processEdges(HashMap<UnorderedPair<V3F>, EdgeData> edges, V3F a, V3F b, V3F c, V3F normal) {
		Gallery.processEdge(edges, a, b, c, normal);
		Gallery.processEdge(edges, b, c, a, normal);
		Gallery.processEdge(edges, c, a, b, normal);
	}
	
	ClipSequence toot = new ClipSequence("toot0", "toot1", "toot2", "toot3");
	/**
	 * TTtoot counts ambience updates until the next toot, and TTcloud counts steps of cloud
	 * spawning.
	 */
	byte TTtoot;
	byte TTcloud;
	
	private double crowdGain = 0d;
	private double crowdGainGoal = crowdGain;
	private double closeCrowdGain = 0d;
	private double closeCrowdGainGoal = closeCrowdGain;
	
	private final ColorF ghost;
	final Modifier overheat;
	final Modifier turbo;
	final Modifier gassy;
	/**
	 * Modifiers whose value is nonzero, packed into slots 0 to activeLength − 1 in order of
	 * activation; each Modifier's activeIndex stores its slot.
	 */
	private final Modifier[] activeModifiers;
	private int activeLength;
	
	/**
	 * Texture-coordinate matrix that scales u by 12 for the fabric bar background, built once when
	 * the class loads.
	 */
	private static final float[] BAR_TEXTURE_MATRIX;
	static {
		MatrixStack matrix = new MatrixStack(1, "");
		matrix.scalef(12f, 1f, 1f);
		BAR_TEXTURE_MATRIX = matrix.getArray();
	}
	
	/**
	 * The eye is at pos plus height. The look point is one unit along the spherical direction with
	 * inclination −angleV − π/2 and azimuth −angleH. Example: at angleH = angleV = 0 the direction
	 * is (-1, 0, 0), the reverse of vx.
	 */
	private void setCamera() {
		V3D face = pos.clone().add(0d, 0d, height);
		gallery.camera.pos.set(face);
		double inclination = -angleV - 1.5707964f;
		double azimuth = -angleH;
		gallery.camera.lookat.set(face.add(sin(inclination) * cos(azimuth), sin(inclination) * sin(azimuth), cos(inclination)));
	}
	@Override
	public void endStep() {
		// Reversed vx matches the camera's look direction, and the current speed is passed along
		// as well.
		Audio.setCameraOrientation(pos.toDouble(), vx.clone().reverse().toDouble(), vz.toDouble(), speed.toDouble());
		setCamera();
	}
	
	/**
	 * Translates to the reticle position, applies the reticle orientation, spins about the local z
	 * axis and scales by the texture's aspect scale times the placement scale. Requires t to be
	 * non-null.
	 */
	private float[] applyReticleTransforms(MatrixStack applyTo, float placeScale, float placeAngle) {
		applyTo.translatef(gallery.position[0], gallery.position[1], gallery.position[2]);
		applyTo.mult(gallery.reticleMatrix);
		applyTo.rotatef(placeAngle, 0f, 0f, 1f);
		applyTo.scalef(t.xscale * placeScale, t.yscale * placeScale, 1f);
		return applyTo.getArray();
	}
	
	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		// Interpolates between the beginStep snapshot and the current values so scale and rotation
		// changes look smooth between ticks.
		applyReticleTransforms(BogusCore.egl.modelviewMatrix(), CellEntity.lerp(prevPlaceScale, placeScale, BogusCore.getInterp()), CellEntity.lerp(prevPlaceAngle, placeAngle, BogusCore.getInterp()));
		Painting.render(gallery, gallery.textureNameIndices.get(t.tex.name), ghost);
		BogusCore.egl.modelviewMatrix().pop();
	}
	
	/**
	 * Draws one icon with a bar beside it for each active modifier, stacking downward. The gap
	 * between neighbours is 1.125 times the sum of their scales, because the offset is applied
	 * both after an entry and before the next. The texture matrix is pushed and popped, but the
	 * modelview is left translated past the last entry.
	 */
	void renderActiveModifiers() {
		float interp = BogusCore.getInterp();
		BogusCore.egl.textureMatrix().push();
		for (int i = 0; i < activeLength; ++i) {
			float scale = activeModifiers[i].scale(interp);
			BogusCore.egl.textureMatrix().identity();
			if (i > 0) BogusCore.egl.modelviewMatrix().translatef(0f, -1.125f * scale, 0f);
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().scalef(scale, scale, 1f);
			BogusCore.egl.enableTexture2D(activeModifiers[i].tex, 0);
			
			BogusCore.egl.modelviewMatrix().push();
			// Tilts by ±0.1 as a square wave with a 50-step period; the direction alternates by
			// index parity and the phase is offset by index.
			BogusCore.egl.modelviewMatrix().rotatef((i % 2 * 2f - 1f) * signum(Calc.fastSin((gallery.currentStep % 50) / 25f * 3.1415927f + i)) * 0.1f, 0f, 0f, 1f);
			BogusCore.egl.unitSquare.render();
			BogusCore.egl.modelviewMatrix().pop();

			BogusCore.egl.modelviewMatrix().translatef(-1.1f, -0.375f, 0f);
			// A negative x scale makes the bar extend 8 units to the left of the icon.
			BogusCore.egl.modelviewMatrix().scalef(-8f, 0.75f, 1f);
			BogusCore.egl.textureMatrix().set(BAR_TEXTURE_MATRIX);
			BogusCore.egl.enableTexture2D(TextureLib.tex("red fabric"), 0);
			BogusCore.egl.nwSquare.render();
			
			// The fill scales both the modelview and the texture matrix, so the texture is cropped
			// instead of squeezed; a bar changed this step is drawn lighter in the second half of
			// the frame interpolation.
			float fill = CellEntity.lerp((float) activeModifiers[i].oldValue / activeModifiers[i].max, (float)activeModifiers[i].value / activeModifiers[i].max, BogusCore.getInterp());
			BogusCore.egl.modelviewMatrix().scalef(fill, 1f, 1f);
			BogusCore.egl.textureMatrix().scalef(fill, 1f, 1f);
			BogusCore.egl.enableTexture2D(TextureLib.tex(interp > 0.5f && activeModifiers[i].value != activeModifiers[i].oldValue ? "selection lighter" : "selection"), 0);
			
			BogusCore.egl.nwSquare.render();
			
			BogusCore.egl.modelviewMatrix().pop();

			BogusCore.egl.modelviewMatrix().translatef(0f, -1.125f * scale, 0f);
		}
		BogusCore.egl.textureMatrix().pop();
	}
	
	/**
	 * Value stays in [0, max]. activeIndex is non-null exactly while the modifier occupies a slot
	 * in activeModifiers.
	 */
	class Modifier {
		final Tex tex;
		final int max;
		final float importance;
		
		private int value; private int oldValue;
		private Integer activeIndex;
		
		float attention;
		private float scale; private float oldScale;
		
		float scale(float interp) {
			return CellEntity.lerp(oldScale, scale, interp);
		}
		
		boolean isMax() {
			if (value == max) return true;
			return false;
		}
		
		int oldValue() {
			return oldValue;
		}
		
		int value() {
			return value;
		}
		
		/**
		 * Clamps before setting: with max 300, a value of 299 adjusted by +5 becomes 300. Returns
		 * the stored value.
		 */
		int adjust(int amount) {
			return set(Math.min(max, Math.max(0, value + amount)));
		}
		
		void zero() {
			set(0);
		}
		
		void max() {
			set(max);
			attention = 1f;
		}
		
		private int set(int newValue) {
			// value is stored before the branches, so only the transitions to and from zero change
			// the active list; a nonzero-to-nonzero change leaves the slot as it is.
			if ((value = newValue) == 0) {
				if (activeIndex != null) {
					// Example: with [overheat, turbo, gassy] active and turbo zeroed, length = 3 −
					// 1 − 1 = 1, so gassy moves to slot 1, its index is renumbered to 1, and
					// activeLength becomes 2.
					int length = activeLength - activeIndex - 1;
					if (length > 0) arraycopy(activeModifiers, activeIndex + 1, activeModifiers, activeIndex, length);
					for (int i = activeIndex; i < activeLength - 1; ++i) activeModifiers[i].activeIndex = i;
					--activeLength;
					activeIndex = null;
				}
			} else if (activeIndex == null) {
				assert activeLength < activeModifiers.length;
				activeModifiers[activeIndex = activeLength++] = this;
				// Starting oldValue at 0 makes the bar fill in from empty, and attention enlarges
				// the icon.
				oldValue = 0;
				attention = 1f;
			}
			return value;
		}
		
		Modifier(String texName, int max, float importance) {
			tex = TextureLib.tex(texName);
			this.max = max;
			this.importance = importance;
		}
		
		/**
		 * scale = importance × (1 + attention / 2): overheat with attention 1 shows at 0.75 and
		 * moves back toward 0.5 as approachDiv shrinks attention with divisor 4.
		 */
		void step() {
			oldValue = value;
			oldScale = scale;
			scale = importance + importance / 2f * attention;
			attention = Calc.approachDiv(attention, 0f, 4f);
		}
	}
	
	void modifierStep() {
		// Only active modifiers step, so inactive ones keep stale snapshots until set reactivates
		// them.
		for (int i = 0; i < activeLength; ++i) activeModifiers[i].step();
	}
}
