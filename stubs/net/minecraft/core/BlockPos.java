// Stand-in for Minecraft's BlockPos: only what the canjuanzhi mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos {
    protected int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; }                       // getX
    public int m_123342_() { return y; }                       // getY
    public int m_123343_() { return z; }                       // getZ

    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); } // offset
    public BlockPos m_7494_() { return m_6630_(1); }            // above
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); } // above(n)
    public BlockPos m_7495_() { return m_6625_(1); }            // below
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); } // below(n)
    public BlockPos m_121945_(Direction d) { return m_7918_(d.dx, d.dy, d.dz); } // relative
    public BlockPos m_7949_() { return this; }                  // immutable

    // containing: the block a point lies in
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    // asLong / of(long): x and z in 26 bits, y in 12 bits
    public long m_121878_() {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    // betweenClosed: every position in the box spanned by the two corners
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        // Builds a list of separate positions; Minecraft's version yields one reused mutable
        // position, so its results must be copied with immutable before being kept.
        List<BlockPos> out = new ArrayList<>();
        for (int ix = Math.min(a.x, b.x); ix <= Math.max(a.x, b.x); ix++)
            for (int iy = Math.min(a.y, b.y); iy <= Math.max(a.y, b.y); iy++)
                for (int iz = Math.min(a.z, b.z); iz <= Math.max(a.z, b.z); iz++)
                    out.add(new BlockPos(ix, iy, iz));
        return out;
    }

    @Override public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; } // set
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
