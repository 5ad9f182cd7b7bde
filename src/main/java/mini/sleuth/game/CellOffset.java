/*
 * Defines the four grid directions, each carrying its step in cells and the same step in pixels,
 * which is the cell step times GRID_SIZE. Every constant overrides the rotation, axis and index
 * methods. The y axis grows downward, which is why NORTH is (0, -1) and turning cw from EAST gives
 * SOUTH. Following cw four times from any constant returns to it: EAST, SOUTH, WEST, NORTH, EAST.
 */
package mini.sleuth.game;

import java.awt.Point;

import mini.sleuth.game.entities.CellEntity;

import owg.util.euclidian.V2D;

public enum CellOffset{
    EAST(1, 0){
        @Override
        public CellOffset cw(){
            return SOUTH;
        }

        @Override
        public CellOffset ccw(){
            return NORTH;
        }
        
        // True only for the two directions on the horizontal axis, including EAST itself.
        @Override
        public boolean parallelTo(CellOffset c){
            if(c == EAST || c == WEST)
                return true;
            else
                return false;
        }
        
        // The indices 0 to 3 follow declaration order, going counterclockwise from EAST.
        @Override
        public int asInt(){
            return 0;
        }
    },
    NORTH(0, -1){
        @Override
        public CellOffset cw(){
            return EAST;
        }

        @Override
        public CellOffset ccw(){
            return WEST;
        }
        
        @Override
        public boolean parallelTo(CellOffset c){
            if(c == NORTH || c == SOUTH)
                return true;
            else
                return false;
        }
        
        @Override
        public int asInt(){
            return 1;
        }
    },
    WEST(-1, 0){
        @Override
        public CellOffset cw(){
            return NORTH;
        }

        @Override
        public CellOffset ccw(){
            return SOUTH;
        }
        
        @Override
        public boolean parallelTo(CellOffset c){
            if(c == EAST || c == WEST)
                return true;
            else
                return false;
        }
        
        @Override
        public int asInt(){
            return 2;
        }
    },
    SOUTH(0, 1){
        @Override
        public CellOffset cw(){
            return WEST;
        }

        @Override
        public CellOffset ccw(){
            return EAST;
        }
        
        @Override
        public boolean parallelTo(CellOffset c){
            if(c == NORTH || c == SOUTH)
                return true;
            else
                return false;
        }
        
        @Override
        public int asInt(){
            return 3;
        }
    };
    
    public final V2D off;
    public final Point cellOff;
    
    private CellOffset(int xOff, int yOff){
        // Pixel offset, for example SOUTH (0, 1) becomes (0, 32) with GRID_SIZE 32.
        off = new V2D(xOff * CellEntity.GRID_SIZE, yOff * CellEntity.GRID_SIZE);
        cellOff = new Point(xOff, yOff);
    }
    
    public CellOffset cw(){
        return null;
    }
    
    public CellOffset ccw(){
        return null;
    }
    
    public boolean parallelTo(CellOffset c){
        return false;
    }
    
    public int asInt(){
        return -1;
    }
}
