// Stand-in for Minecraft 26.1's main class, not part of the mod: runs the stand-in game on the
// distances read from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.minecraft.client.Minecraft;

public class Main {
    public static void main(String[] args) throws IOException {
        new Minecraft().run(new BufferedReader(new InputStreamReader(System.in)));
    }
}
