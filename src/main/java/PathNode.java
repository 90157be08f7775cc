/*
 * Keeps line segments in a shared pool of 512 and lets callers join them into doubly linked chains
 * that actors move along and probe. create appends a node and returns its index, and link joins
 * two nodes. findInRect, findInBounds and findNearest scan forward from the node after the one
 * they are called on. They report the nearest hit through GameCanvas.hitX, GameCanvas.hitY and
 * ActorManager.pathLayer. moveAlong advances a position along a segment and recurses onto
 * neighbours, writing position and a status code into an out array. reset clears the pool and must
 * run before a new set of nodes is created, since create appends at count.
 */
import javax.microedition.lcdui.Graphics;

public class PathNode {
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	/**
	 * Caller bits, plus 65536 when enabled. Bits 16, 1024 and 4096 steer moveAlong, and 1024 also
	 * advances the layer count in findInRect.
	 */
	private int flags;
	private PathNode next;
	private PathNode prev;
	/**
	 * Next free pool slot. After 512 creates without a reset, the next create throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static int count = 0;
	static PathNode[] nodes = new PathNode[512];

    private void addFlag(int flag) {
        this.flags |= flag;
    }

    public boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public boolean isEnabled() {
        return this.hasFlag(65536);
    }

    private PathNode() {
    }

    /**
     * Drops every pooled node and restarts numbering at index 0.
     */
    public static void reset() {
        for(int iterator = 0; iterator < nodes.length; ++iterator) {
            nodes[iterator] = null;
        }

        count = 0;
    }

    /**
     * A zero-length segment at the origin, always enabled.
     */
    public static int createSimple(int flags) {
        return create(0,0,0,0, flags, true);
    }

    /**
     * Returns count from before the increment, so on a fresh pool the first call returns 0 and
     * leaves count at 1. flags are ORed in, so a flags value containing 65536 enables the node
     * even when enabled is false.
     */
    public static int create(int x1, int y1, int x2, int y2, int flags, boolean enabled) {
        PathNode node = new PathNode();
        nodes[count++] = node;
        node.x1 = x1;
        node.x2 = x2;
        node.y1 = y1;
        node.y2 = y2;
        node.addFlag(flags);
        if(enabled) {
        	node.addFlag(65536);
        }

        return count - 1;
    }

    /**
     * No range check: an index at or past count gives null, and one past 511 throws.
     */
    public static PathNode get(int index){
    	return nodes[index];
    }
    
    /**
     * Makes a doubly linked pair, so moveAlong can walk the chain in either direction. next
     * must not be null.
     */
    public void link(PathNode next) {
        this.next = next;
        next.prev = this;
    }

    public PathNode getNext() {
        return this.next;
    }

    public void update() {
        if(isEnabled()) {
        }
    }

    /**
     * Follows next links to the end of the chain, so a cycle of links would loop forever.
     */
    public void updateChain() {
        PathNode node = this;

        while(node != null) {
            node.update();
            node = node.next;
        }
    }

    /**
     * Debug drawing: the segment, an end marker, a 20-pixel direction tick and the label.
     */
    public void draw(Graphics graphics, int camera_x, int camera_y, int label) {
    	graphics.setColor(toColorBits(flags));
        GameCanvas.drawLine(graphics, this.x1 - camera_x, this.y1 - camera_y, x2 - camera_x, y2 - camera_y);
        GameCanvas.drawRect(graphics, x2 - camera_x, y2 - camera_y, 2, 2);

        // The tick direction follows getRelativeAngle, so it turns with GameCanvas.angleOffset.
        int angle = getRelativeAngle();
        int d = 20;
        graphics.setColor(0xFFFF00FF);
        int[] xy = ActorManager.polarOffset(d, angle);
        
        GameCanvas.drawLine(graphics, this.x1 - camera_x, this.y1 - camera_y, this.x1 + xy[0] - camera_x, this.y1 + xy[1] - camera_y);
        int tip_x = this.x1 + xy[0] - camera_x;
        int tip_y = this.y1 + xy[1] - camera_y;
        GameCanvas.drawTriangle(graphics, tip_x, tip_y, tip_x + 4, tip_y, tip_x, tip_y - 4);
        graphics.drawString(String.valueOf(label), tip_x, tip_y, 0);
    }
    
    // debug color built from the low byte of the flags
    private int toColorBits(final int flagBits) {
        // Only the low byte affects the colour.
        final int masked = flagBits & 0xFFFF;
        // Low bits of the flags are read from bit 0 up to the highest set bit. Set bit i adds bits
        // 3i and 3i+1, and clear bit i adds bit 23 - 3i. Flags 5 (binary 101) give 3 | 1 << 20 |
        // 0xC0 = 0x1000C3, and zero flags give 0.
        final short lowByte = (short)(masked & 0xFF);
        int bits = lowByte;
        int bitIndex = 0;
        int color = 0;
        while (bits != 0) {
            if ((bits & 0x1) == 0x0) {
                color |= 1 << 23 - bitIndex * 3;
            }
            else {
                color |= (1 << bitIndex * 3 + 1 | 1 << bitIndex * 3);
            }
            bits >>= 1;
            ++bitIndex;
        }
        return color;
    }

    /**
     * Probes a vertical line at posX from posY - above to posY + below.
     */
    public PathNode findNearest(ActorManager actor, int above, int below) {
        // The probe is a vertical segment: both x values are posX.
        return this.findInRect(actor.posX, actor.posY - above, actor.posX, actor.posY + below, false);
    }

    /**
     * Starts at the node after this one, so this node acts as a chain head and is never tested.
     * Distance runs from the hit point to (x2, y1). Strict less-than keeps the earliest of equally
     * near nodes.
     */
    public PathNode findInRect(int x1, int y1, int x2, int y2, boolean check_ignore) {
        PathNode node = getNext();
        int best_dist = 2147483647;
        PathNode best = null;
        int best_x = 0;
        int best_y = 0;
        int layer = 0;

        while(node != null) {
            // layer counts 1024-flagged nodes met so far, the current one included.
            if(node.hasFlag(1024)) {
                ++layer;
            }

            boolean should_check = !check_ignore;
            if(GameCanvas.allLayers) {
                should_check = true;
            }

            // The player's properties[6] matters only when neither check_ignore being false nor
            // GameCanvas.allLayers forces the test.
            if((should_check || ActorManager.player.properties[6] == layer) && node.hitTest(x1, y1, x2, y2)) {
                int d = ActorManager.distance(GameCanvas.hitX - x2, GameCanvas.hitY - y1);
                if(d < best_dist) {
                    best_dist = d;
                    best = node;
                    best_x = GameCanvas.hitX;
                    best_y = GameCanvas.hitY;
                    ActorManager.pathLayer = layer;
                }
            }

            node = node.getNext();
        }

        // Puts the best hit back into hitX and hitY, since later tests overwrite them. When
        // nothing hits, they keep whatever the last test wrote.
        if(best != null) {
            GameCanvas.hitX = best_x;
            GameCanvas.hitY = best_y;
            return best;
        } else {
            return null;
        }
    }

    public PathNode findInBounds(int[] bounds) {
        PathNode node = this.getNext();
        int best_dist = 2147483647;
        PathNode best = null;
        int best_x = 0;
        int best_y = 0;
        int index = 0;

        while(node != null) {
            if(node.fitsBounds(bounds)) {
                // Measures from the centre of bounds; bounds {0, 0, 100, 40} give (50, 20).
                int d = ActorManager.distance(GameCanvas.hitX - (bounds[0] + bounds[2] >> 1), GameCanvas.hitY - (bounds[1] + bounds[3] >> 1));
                if(d < best_dist) {
                    best_dist = d;
                    best = node;
                    best_x = GameCanvas.hitX;
                    best_y = GameCanvas.hitY;
                    // index never changes, so a hit always sets pathLayer to 0.
                    ActorManager.pathLayer = index;
                }
            }

            node = node.getNext();
        }

        if(best != null) {
            GameCanvas.hitX = best_x;
            GameCanvas.hitY = best_y;
            return best;
        } else {
            return null;
        }
    }

    public boolean fitsBounds(int[] bounds) {
        return ActorManager.segmentInRect(this.x1, this.y1, this.x2, this.y2, bounds);
    }

    public boolean hitTest(int x, int y, int w, int h) {
        // A result of -1 is a hit at the probe corner (x, y), 1 is a hit with hitX and hitY left
        // as they are, and any other value misses.
        int result = GameCanvas.intersect(this.x1, this.y1, this.x2, this.y2, x, y, w, h);
        if(result == -1) {
            GameCanvas.hitX = x;
            GameCanvas.hitY = y;
            return true;
        } else {
            return result == 1;
        }
    }

    // moves dist along the path, continuing onto linked nodes; out receives x, y and a result code
    public PathNode moveAlong(int x, int y, int dist, int[] out, boolean reversed) {
        // reversed walks from (x2, y2) toward (x1, y1) and takes neighbours from prev instead of
        // next. out needs at least three slots.
        int start_x = this.x1;
        int start_y = this.y1;
        int end_x = this.x2;
        int end_y = this.y2;
        if(reversed) {
            start_x = this.x2;
            start_y = this.y2;
            end_x = this.x1;
            end_y = this.y1;
        }

        int dx = end_x - start_x;
        int dy = end_y - start_y;
        int len = ActorManager.distance(dx, dy);
        // x and y are on the toFixed scale, so the end points are converted to it before
        // measuring. The results are converted back and later compared with dist through toFixed.
        int end_dist = ActorManager.fromFixed(ActorManager.distance(ActorManager.toFixed(end_x) - x, ActorManager.toFixed(end_y) - y));
        int start_dist = ActorManager.fromFixed(ActorManager.distance(ActorManager.toFixed(start_x) - x, ActorManager.toFixed(start_y) - y));
        // Rounds dist x dx / len. For dist 512, dx 3, len 5: (1536 + 128) >> 8 = 6, << 8 = 1536,
        // << 1 = 3072, / 5 = 614, + 1 = 615, >> 1 = 307. The segment needs a non-zero len, since
        // it divides.
        int norm_x = (int)(((long)(int)((long)dist * dx + (1 << 8 - 1) >> 8) << 8 << 1) / len + 1L) >> 1;
        int norm_y = (int)(((long)(int)((long)dist * dy + (1 << 8 - 1) >> 8) << 8 << 1) / len + 1L) >> 1;
        int norm_len = ActorManager.distance(norm_x, norm_y);
        // Leaves this segment when the step reaches the end point, when the projected step does,
        // or when the position already lies at least len from the start.
        if(
               dist != 0 && dist >= ActorManager.toFixed(end_dist)
            || norm_len != 0 && norm_len >= ActorManager.toFixed(end_dist) 
            || dist != 0 && norm_len != 0 && start_dist >= len
        ) {
            PathNode next_node;
            if(reversed) {
                next_node = this.prev;
            } else {
                next_node = this.next;
            }

            // An enabled neighbour is passed over and the node beyond it is taken instead; that
            // node is not checked again.
            if(next_node != null && next_node.isEnabled()) {
                if(reversed) {
                    next_node = next_node.prev;
                } else {
                    next_node = next_node.next;
                }
            }

            // With no neighbour the step applies unclipped with code 1. A horizontal segment with
            // x2 <= x1 gives code 6 instead and adds the player's box height to y.
            if(next_node == null) {
                out[0] = x + norm_x;
                out[1] = y + norm_y;
                if(!isFacingRight() && this.y1 == this.y2) {
                    out[2] = 6;
                    out[1] += ActorManager.toFixed(ActorManager.player.bounds[3] - ActorManager.player.bounds[1]);
                } else {
                    out[2] = 1;
                }

                return null;
            } else {
                start_x = next_node.x1;
                start_y = next_node.y1;
                end_x = next_node.x2;
                end_y = next_node.y2;
                if(reversed) {
                    start_x = next_node.x2;
                    start_y = next_node.y2;
                    end_x = next_node.x1;
                    end_y = next_node.y1;
                }

                // dist loses the part used to reach this segment's end, and the rest carries into
                // the recursive call.
                dist -= ActorManager.toFixed(end_dist);
                dx = end_x - start_x;
                dy = end_y - start_y;
                len = ActorManager.distance(dx, dy);
                norm_x = (int)(((long)(int)((long)(dist % 8) * dx + (1 << 8 - 1) >> 8) << 8 << 1) / len + 1L) >> 1;
                norm_y = (int)(((long)(int)((long)(dist % 8) * dy + (1 << 8 - 1) >> 8) << 8 << 1) / len + 1L) >> 1;
                x = ActorManager.toFixed(start_x) + norm_x;
                y = ActorManager.toFixed(start_y) + norm_y;
                // A 16-flagged neighbour stops the walk at this segment's far end with code 2
                // while the gate is closed, returning this node.
                if(next_node.hasFlag(16) && !ActorManager.isGateOpen()) {
                    out[0] = ActorManager.toFixed(reversed ? this.x1 : this.x2);
                    out[1] = ActorManager.toFixed(reversed ? this.y1 : this.y2);
                    out[2] = 2;
                    return this;
                } else {
                    return next_node.moveAlong(x, y, dist, out, reversed);
                }
            }
        } else {
            // Still on this segment: code 0, or 3 going forward and 4 reversed on a 1024-flagged
            // node.
            out[0] = x + norm_x;
            out[1] = y + norm_y;
            out[2] = 0;
            if(this.hasFlag(1024)) {
                if(reversed) {
                    out[2] = 4;
                } else {
                    out[2] = 3;
                }
            }

            // On a 4096-flagged node without flag 16, code 5 replaces the earlier code only when
            // the step moved nothing. With flag 16 and a closed gate, the code is 7.
            if(this.hasFlag(4096)) {
                if(!this.hasFlag(16)) {
                    if(norm_x != 0 || norm_y != 0) {
                        return this;
                    }

                    out[2] = 5;
                    return this;
                }

                if(!ActorManager.isGateOpen()) {
                    out[2] = 7;
                    return this;
                }
            }

            return this;
        }
    }

    public int getAngle() {
        return computeAngle();
    }

    public int computeAngle() {
        return ActorManager.angleOf(x2 - x1, y2 - y1);
    }

    public int getRelativeAngle() {
        // One added fullAngle brings any result from -fullAngle up into range, so angle 10 with
        // offset 30 becomes fullAngle - 20.
        int angle = getAngle() - GameCanvas.angleOffset;
        if(angle < 0) {
            angle += GameCanvas.fullAngle;
        }

        return angle;
    }

    public boolean isFacingRight() {
        // Vertical segments and ones drawn right to left both count as not facing right.
        return this.x2 > this.x1;
    }
}
