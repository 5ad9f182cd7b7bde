/*
 * Holds a drawing's finished strokes, one in-progress temporary stroke, and an undo/redo history.
 * A stroke being drawn is set as temporary and then bound into the list, which empties the redo
 * history. Undo moves the newest stroke onto the redo list and redo moves it back; while a
 * temporary stroke exists, both discard it instead and return false. Rendering binds the paint
 * texture and draws the finished strokes in order, with the temporary one on top.
 */
package loc.dmv;

import bogus.core.BogusCore;

import java.util.ArrayList;

import owg.util.euclidian.Compass;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class StrokeCollection
    {
    
    private ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * Used as a stack: its last element is the next stroke that redo restores.
     */
    private ArrayList<Stroke> redo = new ArrayList<Stroke>();
    
    /**
     * The stroke in progress; it is not part of the history until it is bound.
     */
    private Stroke temporary = null;
    
    private final Tex texture = TextureLib.tex("paint");
    
    public static final Compass paintOrigin = Compass.CENTER;
    
    public void setTemporaryStroke(Stroke s)
        {
        temporary = s;
        }
    
    public boolean canBind()
        {
        if( temporary != null )
            {
            return true;
            }
        return false;
        }
    
    public boolean isEmpty()
        {
        if( strokes.size() == 0 )
            {
            return true;
            }
        return false;
        }
    
    public boolean bindTemporaryStroke()
        {
        if( canBind() )
            {
            // Binding a new stroke empties the redo history, so undone strokes cannot return after
            // new painting.
            redo.clear();
            strokes.add(temporary);
            temporary = null;
            return true;
            }
        // Returns false with a message when there is no temporary stroke to bind.
        System.err.println("Attempted to bind null temporary stroke!");
        return false;
        }
    
    public void clear()
        {
        temporary = null;
        redo.clear();
        // Cleared strokes go onto the redo list, so redo() brings them back one at a time, oldest
        // first.
        for( int i = strokes.size() - 1; i >= 0; i-- )
            {
            redo.add(strokes.get(i));
            }
        strokes.clear();
        }
    
    public boolean undo()
        {
        // With a stroke in progress, undo only cancels that stroke and leaves the bound strokes
        // untouched.
        if( temporary == null && strokes.size() > 0 )
            {
            redo.add(strokes.remove(strokes.size() - 1));
            return true;
            }
        temporary = null;
        return false;
        }
    
    public boolean redo()
        {
        if( temporary == null && redo.size() > 0 )
            {
            strokes.add(redo.remove(redo.size() - 1));
            return true;
            }
        temporary = null;
        return false;
        }
    
    public void render(boolean onlyTemporary)
        {
        BogusCore.egl.enableTexture2D(texture, 0);
        // With onlyTemporary set, the bound strokes are skipped and only the stroke in progress is
        // drawn.
        if( !onlyTemporary )
            {
            for( Stroke s : strokes )
                {
                s.render();
                }
            }
        if( temporary != null )
            {
            temporary.render();
            }
        }
    
    }
