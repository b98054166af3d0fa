// Stand-in for Minecraft: the level the client has joined.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
