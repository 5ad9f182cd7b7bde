/*
 * Finds and clears completed patterns on the board. Each cell with the shape flag is tried against
 * every placement of its target shape whose other cells all share one colour; gold cells instead
 * clear every cell matching the cell below them. Placements that cover other shape cells depend on
 * those cells also having a surviving placement, and candidates are pruned until that holds. The
 * remaining candidates are cleared from the board, and their outlines are reported.
 */
package mini.tetris;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class PatternMatcher {
    /**
     * One way a shape cell can resolve. dependencies are other shape cells inside the placement,
     * which need candidates of their own; eliminations are the plain cells it clears.
     */
    static class Candidate {
        final ArrayList<Point> dependencies;
        final ArrayList<Point> eliminations;
        final boolean isGold;
        final int shapeCellX;
        final int shapeCellY;
        final Outline outline;
        public Candidate(int shapeCellX, int shapeCellY, boolean isGold,
                Outline outline,
                ArrayList<Point> dependencies, ArrayList<Point> eliminations) {
            this.shapeCellX = shapeCellX;
            this.shapeCellY = shapeCellY;
            this.isGold = isGold;
            this.outline = outline;
            this.dependencies = dependencies;
            this.eliminations = eliminations;
        }
        /**
         * Adds the shape cell itself as well as everything it covers.
         */
        public void addDestructions(HashSet<Point> set) {
            set.add(new Point(shapeCellX, shapeCellY));
            set.addAll(dependencies);
            set.addAll(eliminations);
        }
    }
    
    /**
     * destroyedPoints holds every cleared cell; nonGoldPoints holds only those cleared by non-gold
     * candidates.
     */
    public static class PResult {
        public Collection<Point> destroyedPoints;
        public Collection<Point> nonGoldPoints;
    }

    /**
     * permaBlocks is indexed [y][x] with h rows and w columns, and is cleared in place. outlines
     * may be null when no outlines are wanted.
     */
    public static PResult eliminate(
                byte[][] permaBlocks, int w, int h,
                HashSet<Outline> outlines
            ) {
        HashMap<Point, ArrayList<Candidate>> candidates = new HashMap<>();
        
        //// COLLECT CANDIDATES ////
        for(int scy = 0; scy < h; scy++) {
            for(int scx = 0; scx < w; scx++) {
                // Bytes are signed, so the 0x80 flag makes the value negative, and the mask test
                // passes for any flagged cell.
                if((permaBlocks[scy][scx] & 0xFFFFFF80) == 0) continue;
                // --- Bit 0x80 set marks a shape cell.
                int shapeIndex = permaBlocks[scy][scx] & 0x1F;
                if(shapeIndex == 0x1F) {
                    // --- If bits of 0x1F are all set, goldblock.
                    byte[][] mask = new byte[h][w];
                    mask[scy][scx] = 1;
                    ArrayList<Point> eliminations = new ArrayList<Point>();
                    // ---- Vaporize every block matching the one directly below.
                    if(scy != h - 1) {
                        // The rotation bits 0x60 are masked off, so every cell with the same
                        // remaining bits matches whatever its orientation. A gold cell on the
                        // bottom row clears only itself.
                        int destructionID = permaBlocks[scy + 1][scx] & ~0x60;
                        // ---- ...ignoring orientation.
                        for(int j = 0; j < h; j++) {
                            for(int i = 0; i < w; i++) {
                                if((permaBlocks[j][i] & ~0x60) == destructionID) {
                                    mask[j][i] = 1;
                                    eliminations.add(new Point(i, j));
                                }
                            }
                        }
                    }
                    // Gold candidates eliminate everything
                    // they destroy, immediately.
                    Candidate c = new Candidate(scx, scy, true,
                            new Outline(0, 0, 0, mask),
                            new ArrayList<>(),
                            eliminations);
                    candidates.put(new Point(scx, scy),
                            new ArrayList<>(Collections.singleton(c)));
                    continue;
                }
                // Rotation takes 0 to 3, and odd rotations swap width and height. A mask of 2 rows
                // by 3 columns becomes 2 wide and 3 high at rotation 1.
                int shapeRotation = (permaBlocks[scy][scx] & 0x60) >>> 5;
                byte[][] undeformedShape = Shapes.targetShapes[shapeIndex];
                                
                int shapeWidth = shapeRotation % 2 == 1 ?
                                    undeformedShape.length : undeformedShape[0].length;
                int shapeHeight = shapeRotation % 2 == 0 ?
                                    undeformedShape.length : undeformedShape[0].length;

                byte[][] shape = new byte[shapeHeight][shapeWidth];
                for(int j = 0; j < shapeHeight; j++) {
                    for(int i = 0; i < shapeWidth; i++) {
                        shape[j][i] = Shapes.transform(undeformedShape, null, i, j, shapeRotation);
                    }
                }

                // The range of top-left corners for which the shape still covers (scx, scy) and
                // stays inside the board. For scx = 1, width 3 and w = 10, this gives bx from 0 to
                // 1.
                int minX = Math.max(0, scx - shapeWidth + 1);
                int minY = Math.max(0, scy - shapeHeight + 1);
                int maxX = Math.min(scx, w - shapeWidth);
                int maxY = Math.min(scy, h - shapeHeight);
                for(int by = minY; by <= maxY; by++) { // top-left corner of the shape placement
                    for(int bx = minX; bx <= maxX; bx++) {
                        // Placements where the shape cell would land on an empty part of the mask
                        // are skipped.
                        if(shape[scy - by][scx - bx] == 0) continue;
                        boolean win = true;
                        ArrayList<Point> dependencies = new ArrayList<>();
                        ArrayList<Point> eliminations = new ArrayList<>();
                        int color = 0;
                        shapeRows: for(int j = 0; j < shapeHeight; j++) {
                            int jy = by + j;
                            for(int i = 0; i < shapeWidth; i++) {
                                int ix = i + bx;
                                // The shape cell itself is excluded. Other flagged cells in the
                                // footprint become dependencies instead of being colour-checked.
                                if((ix != scx || jy != scy)
                                        && shape[j][i] != 0) {
                                    if((permaBlocks[jy][ix] & 0xFFFFFF80) != 0) {
                                        dependencies.add(new Point(ix, jy));
                                        continue;
                                    }
                                    // Every other covered cell must be nonzero and equal to the
                                    // first colour seen; any empty or mismatched cell rejects the
                                    // placement.
                                    int cColor = permaBlocks[jy][ix];
                                    if(cColor == 0) {
                                        win = false;
                                        break shapeRows;
                                    }
                                    if(color == 0) {
                                        color = cColor;
                                    } else if(color != cColor) {
                                        win = false;
                                        break shapeRows;
                                    }
                                    eliminations.add(new Point(ix, jy));
                                }
                            }
                        }
                        // A shape cell can collect several valid placements, and all of them are
                        // kept.
                        if(win) {
                            Candidate c = new Candidate(scx, scy, false,
                                    new Outline(color, bx, by, shape),
                                    dependencies,
                                    eliminations);
                            Point scpt = new Point(scx, scy);
                            ArrayList<Candidate> cs = candidates.get(scpt);
                            if(cs == null) {
                                cs = new ArrayList<>();
                                candidates.put(scpt, cs);
                            }
                            cs.add(c);
                        }
                    }
                }
            }
        }
        //// ELIMINATE UNRESOLVED CANDIDATES ////
        // Remove all candidates that depend on
        // candidates that were already removed.
        boolean more = true;
        // Repeats until a pass removes no whole entry. Only removing a key can make other
        // candidates' dependencies fail, so emptying a list is what triggers another pass.
        while(more) {
            more = false;
            Iterator<Map.Entry<Point, ArrayList<Candidate>>> candsIt = candidates.entrySet().iterator();
            while(candsIt.hasNext()) {
                Map.Entry<Point, ArrayList<Candidate>> entry = candsIt.next();
                ArrayList<Candidate> list = entry.getValue();
                Iterator<Candidate> listIt = list.iterator();
                candidateList: while(listIt.hasNext()) {
                    Candidate cand = listIt.next();
                    for(Point dep : cand.dependencies) {
                        if(!candidates.containsKey(dep)) {
                            listIt.remove();
                            if(list.isEmpty()) {
                                candsIt.remove();
                                more = true;
                                break candidateList;
                            }
                            continue candidateList;
                        }
                    }
                }
            }
        }

        //// FULLY ELIMINATE & REPORT REMAINING CANDIDATES ////
        HashSet<Point> forDestruction = new HashSet<Point>();
        HashSet<Point> nonGold = new HashSet<Point>();
        // Every surviving candidate of every cell contributes, and overlapping cells merge in the
        // sets.
        for(ArrayList<Candidate> list : candidates.values()) {
            for(Candidate c : list) {
                if(outlines != null) outlines.add(c.outline);
                c.addDestructions(forDestruction);
                if(!c.isGold) c.addDestructions(nonGold);
            }
        }
        // The board is cleared only after all candidates are collected, so the matching above
        // always sees the original board.
        for(Point pt : forDestruction) {
            permaBlocks[pt.y][pt.x] = 0;
        }
        PResult result = new PResult();
        result.destroyedPoints = forDestruction;
        result.nonGoldPoints = nonGold;
        return result;
    }

}
