// Stand-in for Minecraft's VoxelShape: only what the canjuanzhi mod calls.
package net.minecraft.world.phys.shapes;

// The stand-in's block shapes are either a full block or nothing.
public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);

    private final boolean empty;

    private VoxelShape(boolean empty) { this.empty = empty; }

    public boolean m_83281_() { return empty; }                 // isEmpty
}
