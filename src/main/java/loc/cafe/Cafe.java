/*
 * Runs the café minigame. It builds fonts, a shader and ambient patron textures up front. In init2
 * it sets up Jython, an 864×486 camera, the editor for the level file and an orthographic HUD
 * projection for depths -2000 to -1000. Entering play mode creates the avatar, action display and
 * mouse and places them; starting a map launches the level's scripts. Returning to edit mode, or
 * disposing the minigame, disposes every registered event resource.
 */
package loc.cafe;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;
import fenlanix.ScaledGLFont;
import fenlanix.entity.py.JythonInitializer;
import fenlanix.entity.py.SimplePythonScriptPlaceableUtils;
import fenlanix.tmgc.Tamagotchi;
import fenlanix.tmgc.TamagotchiManager;
import fenlanix.tmgc.TamagotchiTex;
import fenlanix.util.InstanceListUtils;
import fenlanix.util.LerpedCamera2D;
import fenlanix.util.tex.TexMetadataRepository;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import loc.Bogusona;

import mini.owg.OwgMinigame;

import owg.util.ComponentDimensionSupplier;
import owg.util.data.IOrderHashSet;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;

import world.Global;

public class Cafe extends OwgMinigame implements Editor2D.EditorListener {
	
	public static final int HUD_MAX_DEPTH = -1000;
	public static final int HUD_MIN_DEPTH = -2000;
	
	private final ArrayList<Tex> ambientPatronTextures;
	
	public Bogus bogus;
	
	public LerpedCamera2D camera;
	
	public Editor2D editor;
	
	protected Bogusona bogusona = new Bogusona();
	
	private final TTFFontRenderer dosisBold = new TTFFontRenderer(TTFFontRenderer.getFont("Dosis-Bold").deriveFont(Font.PLAIN, 32f), 1.3f, ColorF.BLACK, true);
	
	private final TTFFontRenderer ubuntoMono = new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-R").deriveFont(Font.PLAIN, 44f), 2.0f, ColorF.BLACK, true);
	
	private static final float CONVERSATION_FONT_SCALE = 0.5f;
	
	protected final GLFont actionDisplayFontRenderer = new ScaledGLFont(dosisBold, new V2F(0.5f, 0.5f));
	
	public final GLFont conversationFontRenderer = new ScaledGLFont(ubuntoMono, v2f(CONVERSATION_FONT_SCALE));
	
	/**
	 * Responses and event text reuse the same mono font, at scales 0.425 and 0.72.
	 */
	public final GLFont responseFontRenderer = new ScaledGLFont(ubuntoMono, v2f(CONVERSATION_FONT_SCALE * 0.85f));
	
	public final GLFont eventFontRenderer = new ScaledGLFont(ubuntoMono, v2f(CONVERSATION_FONT_SCALE * 1.44f));
	
	public String getConversationFontConstrainedText(String text, int maxWidth, GLFont.LineBreakListener lineBreakListener) {
		// maxWidth is in scaled units, so it is divided by the 0.5 font scale before measuring
		// with the unscaled font: a 300-wide box is measured as 600.
		return ubuntoMono.getConstrainedText(text, (int) (maxWidth / CONVERSATION_FONT_SCALE), lineBreakListener);
	}
	
	public final TexMetadataRepository<PatronTexMetadata, PatronSubimageMetadata> patronTexMetadataRepository = PatronTexMetadata.makeRepository();
	
	public final ShaderProgram alphaMask;
	
	public Cafe() {
		this.ambientPatronTextures = computeAmbientPatronTextures();
		this.alphaMask = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/alphaMask.frag"), false);
	}
	
	@Override
	protected void init2() {
		JythonInitializer.initializeJython();
		
		// The camera views an 864×486 area, the same size as the HUD projection below.
		this.camera = new LerpedCamera2D(list, new V2D(), new V2D(864, 486), new ComponentDimensionSupplier(BogusCore.panel), true, -1, 1, BogusCore::getInterp);
		this.editor = newEditor(camera, Global.contentRelative("levels/wtf.dat"), CafeRoomSettings.class);
		
		InstanceListUtils.makeOrthographicProjectionInDepthRange(list, HUD_MIN_DEPTH, HUD_MAX_DEPTH, new Dimension(864, 486), true);
	}
	
	@Override
	protected void getEditorPackages(ArrayList<String> dst) {
		dst.add("fenlanix.entity");
		dst.add("loc.cafe.placeable");
	}
	
	public Tex getAmbientPatronTexture(int hash) {
		// Expects a non-negative hash, since Java's % keeps the sign. With 16 textures, hash 37
		// picks index 5.
		return ambientPatronTextures.get(hash % ambientPatronTextures.size());
	}
	
	public void applyOverworld() {
		camera.setPosition(V2D.ZERO);
		// 432 is half the 864-wide view, which centres the avatar horizontally.
		bogus.setPosition(new V2F(432f, 380f));
		bogus.scale = 0.9f;
	}
	
	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag flag) {
		//Called when an editor changes state
		
		if(flag == Editor2D.Flag.EDIT_MODE_STARTED) {
			disposeEventResources(true);
			Audio.stopMusic(0);
		}else if(flag == Editor2D.Flag.PLAY_MODE_STARTED) {
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			
			// Each play-mode start creates a fresh avatar and action display.
			bogus = new Bogus(list, new V2F());
			actionDisplay = new ActionDisplay(list, new V2F(432, 442), actionDisplayFontRenderer);
			
			new Mouse(list);
			
			applyOverworld();
			
		}else if(flag == Editor2D.Flag.MAP_STARTED) {
			SimplePythonScriptPlaceableUtils.startScripts(editor.worldObjectsImmutable);
		}
	}
	
	public void setActionDisplayText(String text) {
		// Usable only after play mode has started, since actionDisplay is created there.
		this.actionDisplay.setText(text);
	}
	
	@Override
	public void completed() {
	
	}
	
	private final Collection<Disposable> disposables = new IOrderHashSet<>();
	
	private ActionDisplay actionDisplay;
	
	public void addDisposable(Disposable disposable) {
		disposables.add(disposable);
	}
	
	private void disposeEventResources(boolean isGLThread) {
		// Removing through the iterator after each dispose empties the collection, so a resource
		// is not disposed twice unless it is added again.
		for(Iterator<Disposable> iterator = disposables.iterator(); iterator.hasNext(); ) {
			iterator.next().dispose(isGLThread);
			iterator.remove();
		}
	}
	
	@Override
	protected void dispose2(boolean isGLThread) {
		super.dispose2(isGLThread);
		
		disposeEventResources(isGLThread);
	}
	
	private static ArrayList<Tex> computeAmbientPatronTextures() {
		TamagotchiManager tamagotchiManager = new TamagotchiManager();
		
		Tamagotchi[] patronTamagotchis = computeAmbientPatronTamagotchis(tamagotchiManager);
		
		ArrayList<Tex> textures = TamagotchiTex.generateTex(tamagotchiManager, patronTamagotchis);
		
		// The generated textures are registered as content sprites before the manager that made
		// them is disposed.
		Global.addContentSprites(textures);
		
		tamagotchiManager.dispose();
		
		return textures;
	}
	
	private static Tamagotchi[] computeAmbientPatronTamagotchis(TamagotchiManager tamagotchiManager) {
		Tamagotchi[] tamagotchis = new Tamagotchi[16];
		
		for(int i = 0; i < tamagotchis.length; i++) tamagotchis[i] = new Tamagotchi(tamagotchiManager);
		
		return tamagotchis;
	}
	
	private static V2F v2f(float components) {
		return new V2F(components, components);
	}
	
}
