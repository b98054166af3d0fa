// Stand-in for VulkanMod: the fixed-function state the next draw uses.
package net.vulkanmod.vulkan;

public final class VRenderSystem {
    private static boolean depthTest;
    private static int depthFunc;
    private static boolean depthMask;
    private static boolean blend;
    private static boolean cull = true;
    private static int topology;

    private VRenderSystem() {
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void depthFunc(int function) {
        depthFunc = function;
    }

    public static void depthMask(boolean write) {
        depthMask = write;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void enableCull() {
        cull = true;
        System.out.println("[vulkanmod] cull on");
    }

    public static void disableCull() {
        cull = false;
    }

    public static void setPrimitiveTopologyGL(int mode) {
        topology = mode;
    }

    /** The state as a draw uses it; functions and topologies are OpenGL's codes. */
    static String describe() {
        return "depth test " + depthTest + " func 0x" + Integer.toHexString(depthFunc) + " write " + depthMask
                + ", blend " + blend + ", cull " + cull + ", topology " + topology;
    }
}
