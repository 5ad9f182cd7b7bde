/*
 * Draws a cell-sized square split into a 4 by 4 grid of shards that drift outward from the grid's
 * centre, swelling and then shrinking. Each render call both advances every shard's animation and
 * draws it, so the motion is tied to render calls. The texture matrix is narrowed to one tile per
 * shard, so each shard shows its own piece of whatever texture is bound.
 */
package mini.sleuth.game;

import bogus.core.BogusCore;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;

public class Debris{
    private class Shard{
        private float scale = 1;
        private float scaleGoal = 1.5f + (float)Calc.random(0.5);
        private final float scaleEnd = 0.25f + (float)Calc.random(0.3f);
        
        private final float speed;
        
        private V2F at = new V2F();
        private final V2F goal;
        
        private Shard(float dir){
            // The travel distance is at least 4 pixels. Speed is set in proportion to it, so a
            // longer flight moves faster.
            float len = 4 + (float)Calc.random(13);
            // Adds jitter to the outward direction so the shards leave the exact radial lines.
            dir += (float)Calc.rangedRandom(0.5f);
            goal = new V2F(Calc.fastDirX(len, dir), Calc.fastDirY(len, dir));
            speed = len / (15f + (float)Calc.random(15f));
        }
        
        public void render(MatrixStack mv){
            // Once a shard reaches its goal, its scale freezes too, so it keeps being drawn at its
            // final size and spot.
            if(!at.equals(goal)){
                scaleGoal = Calc.approachDiv(scaleGoal, scaleEnd, speed * 4);
                scale = Calc.approachDiv(scale, scaleGoal, speed * 6);
                at.accelerateTowards(goal, speed);
            }
            
            mv.translatef(at.x(), at.y(), 0);
            mv.scalef(SHARD_SIZE * scale, SHARD_SIZE * scale, 1);
            // Shifts the scaled unit square by half its size on each axis, relative to the shard's
            // current point.
            mv.translatef(-0.5f, -0.5f, 0);
            
            BogusCore.egl.nwSquare.render();
        }
    }
    
    private final Shard[][] shards = new Shard[SHARD_DIVISIONS][SHARD_DIVISIONS];
    
    private final V2D pos;
    
    public Debris(V2D pos){
        // Each shard flies away from the centre of the shard grid
        for(int i = 0; i < SHARD_DIVISIONS; i++)
            for(int j = 0; j < SHARD_DIVISIONS; j++)
                shards[i][j] = new Shard((float)Calc.dir((SHARD_DIVISIONS - 1) * 0.5, (SHARD_DIVISIONS - 1) * 0.5, i, j));
        
        this.pos = pos;
    }
    
    private static final int SHARD_DIVISIONS = 4;
    /**
     * Shard edge in pixels: 32 / 4 = 8.
     */
    private static final float SHARD_SIZE = (float)CellEntity.GRID_SIZE / SHARD_DIVISIONS;
    /**
     * Texture-space width of one tile, which is one quarter.
     */
    private static final float SHARD_UNIT = 1f / SHARD_DIVISIONS;
    public void render(){
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        MatrixStack t = BogusCore.egl.textureMatrix();
        
        mv.push();
        mv.translated(pos.x(), pos.y(), 0);
        
        for(int i = 0; i < SHARD_DIVISIONS; i++)
            for(int j = 0; j < SHARD_DIVISIONS; j++){
                mv.push();
                // Each shard starts at its own 8-pixel slot; its drift offset is then added inside
                // Shard.render.
                mv.translatef(SHARD_SIZE * i, SHARD_SIZE * j, 0);
                t.push();
                // Picks tile (i, j) in texture space. For example, shard (2, 1) samples from (0.5,
                // 0.25) to (0.75, 0.5).
                t.translatef(SHARD_UNIT * i, SHARD_UNIT * j, 0);
                t.scalef(SHARD_UNIT, SHARD_UNIT, 1);
                
                shards[i][j].render(mv);
                
                t.pop();
                mv.pop();
            }
        
        mv.pop();
    }
}
